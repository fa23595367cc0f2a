/*
 * Keeps a gauge's value and maximum and draws them as a framed bar, filled in proportion to the
 * value, with a "value/maxValue" label centred on it. The height is at least the font height, so
 * the label fits.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a form gauge as a bar filled to value out of maxValue.
 */
public final class GaugeData extends ImageRegion {
	public int value;
	public final int maxValue;
	private final Font font;

	public GaugeData(int width, int height, int value, int maxValue, Font font) {
		super(null, 0, 0, width, Math.max(height, font.getHeight()));
		this.value = value;
		this.maxValue = maxValue;
		this.font = font;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void draw(Graphics g, int left, int top) {
		int w = width - 2;
		g.setColor(BaseScreen.getColor(1));
		g.drawRect(left, top + 1, w, height - 3);
		// With width 102, w is 100, so value 5 of 10 fills 98 * 5 / 10 = 49; a maxValue of 0 fills
		// nothing instead of dividing by zero.
		int filled = maxValue > 0 ? (w - 2) * value / maxValue : 0;
		BaseScreen.fillRect(g, left + 2, top + 3, filled - 1, height - 6, BaseScreen.getColor(5));
		g.setFont(font);
		g.setColor(BaseScreen.getColor(3));
		g.drawString(value + "/" + maxValue, left + w / 2, top + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
	}
}
