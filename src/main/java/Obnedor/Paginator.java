package Obnedor;

import java.util.Vector;

/**
 * The "Paginator" is a tool used to manage paginating of the image-based lists of items.
 */
public final class Paginator
{
	/** Max numbers of items on a page. */
	public static int pageSize;

	/** Index/position of the first visible item. */
	private int firstVisible = 0;

	/** Index/position of the cursor selection, counted from 1. */
	private int cursor = 1;

	/** Pageable images of items.  */
	private Vector items = new Vector();
	
	/** Number and level of the section. */
	private int number, level;

	/** Items title, subtitle, description and caption. */
	private String title, subtitle, description, caption;


	/**
	 * Constructs the list with initial items.
	 */
	public Paginator(int number, String title, String subtitle, String description, int level, String caption, ItemImage[] items)
	{
		if (items != null)for (int i = 0; i < items.length; i++) this.items.addElement(items[i]);
		this.number = number;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.level = level;
		this.caption = caption;
	}
	/**
	*** BASE METHODS OF THE CLASS ***
	*                                *
	**********************************
	*/
	/**
	 * Moves the selection up (-1) or down (-2). Does nothing on an empty list.
	 */
	public final void moveSelection(int keyCode)
	{
		if (items.isEmpty()) return;

		// If it's going up...
		if (keyCode == -1)
		{
			// If it's at the top (first item of the first page), move to the last item, if exists.
			if (cursor == 1)
			{
				if (items.size() <= pageSize)
				{
					firstVisible = 0;
					cursor = items.size();
				}
				else
				{
					firstVisible = items.size() - pageSize;
					cursor = items.size();
				}
			}
			// If it's moving from the second item to the first, no scrolling needed.
			else if (cursor == 2)
			{
				firstVisible = 0;
				cursor = 1;
			}
			// If the selection is on the current page...
			else if ((cursor > firstVisible) && (cursor <= (firstVisible + pageSize)))
			{
				// If it's moving from the first item of the current page, move the first item up as well.
				if (cursor == firstVisible + 1)
				{
					firstVisible -= 1;
				}
				// If it's moving from the second item of the current page, move the first item up, and the selection as well.
				else if (cursor == firstVisible + 2)
				{
					firstVisible -= 1;
					cursor -= 1;
				}
				// Otherwise just move selection up.
				else
				{
					cursor -= 1;
				}
			}
			// If we are jumping to the previous page of items.
			else
			{
				cursor -= 1;
				firstVisible = cursor - 2;
			}
		}
		// If it's going down...
		if (keyCode == -2)
		{
			// If it's at the bottom (last item) move to the first item.
			if (cursor == items.size())
			{
				firstVisible = 0;
				cursor = 1;
			}
			else if (cursor == items.size() - 1)
			{
				// If it's at the second-to-last item, move to the last item too. Note that the last item may be already visible...
				if (items.size() <= pageSize)
				{
					firstVisible = 0;
					cursor = items.size();
				}
				else
				{
					firstVisible = items.size() - pageSize;
					cursor = items.size();
				}
			}
			// If the selection is on the current page...
			else if ((cursor > firstVisible) && (cursor <= (firstVisible + pageSize)))
			{
				// If it's moving from the last item of the current page, move the first item as well.
				if (cursor == firstVisible + pageSize)
				{
					firstVisible += 1;
				}
				// If it's moving from the last but one item of the current page, move both the first and the selected item.
				else if (cursor == firstVisible + pageSize - 1)
				{
					firstVisible += 1;
					cursor += 1;
				}
				// Otherwise just move selection down.
				else
				{
					cursor += 1;
				}
			}
			// If we are jumping to the next page of items.
			else
			{
				cursor += 1;
				firstVisible = ArcAnimator.max(0, cursor - pageSize + 1);
			}
		}
	}

	/** Adds an item to the page. */
	public final void addItem(ItemImage item)
	{
		items.addElement(item);
	}
	/*
	*********************************
    *   CLASS GETTERS/SETTERS       *
    *                               *
	**********************************/
	public final int getFirstVisible()
	{
		return firstVisible;
	}

	public final int getCursor()
	{
		return cursor;
	}

	public final int getItemCount()
	{
		return items.size();
	}

	public final Vector getItems()
	{
		return items;
	}

	public final int getNumber()
	{
		return number;
	}

	public final int getLevel()
	{
		return level;
	}

	public final String getTitle()
	{
		return title;
	}

	public final String getSubtitle()
	{
		return subtitle;
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getCaption()
	{
		return caption;
	}

	public final void setCursor(int cursor)
	{
		this.cursor = cursor;
	}

	public final void setFirstVisible(int firstVisible)
	{
		this.firstVisible = firstVisible;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public final void setNumber(int number)
	{
		this.number = number;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setCaption(String caption)
	{
		this.caption = caption;
	}
}
