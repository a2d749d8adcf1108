/*
 * Loads a shared table of pictures once from numbered PNG resources, and pairs an id with a name
 * so each Sprite finds its picture by id in that table. loadImages must run before getImage or
 * getImageAt return anything but null.
 */
package Obnedor;

import javax.microedition.lcdui.Image;

public final class Sprite
{
    private int id;
    private String name;
    private static Image images[] = new Image[72];

    public static void loadImages(FlashcardCanvas canvas)
    {
        try
        {
            // Slot 0 is never filled, and the check below leaves slots 40 to 62 null as well.
            for(int i = 1; i < images.length; i++)
            {
                if(i >= 40 && i <= 62)
                {
                    continue;
                }
                // Single digits get a leading zero, so 7 loads "/07.png" while 15 loads "/15.png".
                if(i <= 9)
                {
                    images[i] = Image.createImage("/0" + String.valueOf(i) + ".png");
                }  else
                {
                    images[i] = Image.createImage("/" + String.valueOf(i) + ".png");
                }
            }

            return;
        }
        catch(Exception exception)
        {
            // The first failed load ends the loop, so every later slot stays null while the
            // pictures already loaded are kept.
            canvas.showErrorScreen(" ERROR, chyba pri nacitani obrazku:" + exception.toString());
        }
    }


    public static Image getImageAt(int i)
    {
        return images[i];
    }


    public Sprite(int i, String s)
    {
        this.id = i;
        this.name = s;
    }


    public final int getId()
    {
        return id;
    }

    public final Image getImage()
    {
        // An id outside 0 to 71 throws ArrayIndexOutOfBoundsException, and an id whose slot was
        // never filled returns null.
        return images[id];
    }

    public final String getName()
    {
        return name;
    }

    public final void setId(int i)
    {
        this.id = i;
    }

    public final void setName(String s)
    {
        this.name = s;
    }
}
