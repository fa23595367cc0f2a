package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Ties a form item to a tree node: index is the choice index of an option, -1 for a header.
 */
public final class ItemHolder {
	public Item item;
	public String text;
	public int index;
	public ImageRegion icon;
	public Image image;

	public ItemHolder(Item item, String text, ImageRegion icon) {
		this(item, text, -1, null, icon);
	}

	public ItemHolder(Item item, String text, int index, Image image, ImageRegion icon) {
		this.item = item;
		this.text = text;
		this.index = index;
		this.image = image;
		this.icon = icon;
	}
}
