package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rectangle of an image, such as one icon of a strip.
 */
public class ImageRegion {
	/** The least height of a menu row. */
	public static int minHeight = 0;
	/** How far the background is dimmed, 0..96 (option 245). */
	public static int alpha = 0;

	private final Image image;
	private final int x, y;
	protected int width, height;

	public ImageRegion(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final Image getImage() {
		return image;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public void draw(Graphics g, int left, int top) {
		g.drawRegion(image, x, y, width, height, 0, left, top, Graphics.TOP | Graphics.LEFT);
	}
}
