package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A strip of square icons, read from the custom icon folder (option 43) or from the resources.
 * A missing strip gives no icons.
 */
public final class ImageHolder {
	private Image strip;
	private int size;

	public ImageHolder(String resource) {
		String folder = Options.getString(43);
		InputStream in = null;
		try {
			if (!folder.equals("/")) {
				FileAccess file = new FileAccess();
				file.open(folder + resource);
				in = file.openInputStream();
				strip = Image.createImage(in);
				file.close();
			}
		} catch (Exception e) {
			strip = null;
		}
		try {
			if (strip == null && (in = getClass().getResourceAsStream("/" + resource)) != null) {
				strip = Image.createImage(in);
			}
		} catch (Exception e) {
			strip = null;
		}
		size = strip == null ? 0 : strip.getHeight();
	}

	public final ImageRegion get(int i) {
		if (strip == null || i < 0 || (i + 1) * size > strip.getWidth()) {
			return null;
		}
		return new ImageRegion(strip, i * size, 0, size, size);
	}

	public final int getWidth() {
		return size;
	}

	public final int getHeight() {
		return size;
	}
}
