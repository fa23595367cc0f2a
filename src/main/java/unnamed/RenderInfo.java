package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * What one row of an ItemListScreen shows, filled by the decorator's decorateItem.
 */
public final class RenderInfo {
	public Font font;
	public ImageRegion icon;
	public Image image;
	public String text;
}
