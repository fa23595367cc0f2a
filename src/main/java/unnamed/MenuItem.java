package unnamed;

/**
 * One row of a PopupMenu; width and height stay -1 until the menu measures them.
 */
public final class MenuItem {
	public final String label;
	public final ImageRegion[] icons;
	public final byte type;
	public int width = -1;
	public int height = -1;

	public MenuItem(String label, ImageRegion[] icons, byte type) {
		this.label = label;
		this.icons = icons;
		this.type = type;
	}
}
