package unnamed;

/**
 * The size of the full-screen canvas.
 */
public final class ScreenSize {
	public static int getWidth() {
		return Device.getCanvas().getWidth();
	}

	public static int getHeight() {
		return Device.getCanvas().getHeight();
	}
}
