package Obnedor;

import javax.microedition.lcdui.Image;

/**
 * The "ItemImage" class holds the image index and the caption text of an item.
 */
public final class ItemImage
{
	/** Images of individual items. */
	private static Image[] images = new Image[72];

	/** Items image index. */
	private int index;

	/** Text below the image. */
	private String text;


	/**
	 * Loads the item images from the resources, skipping indexes 40 to 62.
	 */
	public static void loadImages(MainCanvas canvas)
	{
		try
		{
			for (int i = 1; i < images.length; i++)
			{
				if ((i >= 40) && (i <= 62)) continue;
				
				if (i <= 9)images[i] = Image.createImage("/0" + String.valueOf(i) + ".png");
				else images[i] = Image.createImage("/" + String.valueOf(i) + ".png");
			}
		}
		catch (Exception e)
		{
			canvas.showError(" ERROR, chyba pri nacitani obrazku:" + e.toString());
		}
	}

	/**
	*** BASE METHODS OF THE CLASS ***
	*                                *
	**********************************
	*/
	public static Image imageAt(int index)
	{
		return images[index];
	}

	/**
	 * Full constructor of the class.
	 * 
	 * @param index - index of the image being used.
	 * @param text - caption under the image.
	 */
	public ItemImage(int index, String text)
	{
		this.index = index;
		this.text = text;
	}
	/**
	*********************************
	*   CLASS GETTERS/SETTERS       *
	*                               *
	*********************************
	*/
	public final int getIndex()
	{
		return index;
	}

	public final Image getImage()
	{
		return images[index];
	}

	/**
	 * Returns caption under the image.
	 * Returns text with '|' instead of '¶' as a breaking char.
	 */
	public final String getText()
	{
		return text.replace('¶', '|');
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}

	public final void setText(String text)
	{
		this.text = text;
	}
}
