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
	public ImageRegion data;
	public Image image;

	public ItemHolder(Item item, String text, ImageRegion data) {
		this(item, text, -1, null, data);
	}

	public ItemHolder(Item item, String text, int index, Image image, ImageRegion data) {
		this.item = item;
		this.text = text;
		this.index = index;
		this.image = image;
		this.data = data;
	}
}
