package unnamed;

/**
 * Receives the type byte of the item chosen in a popup menu.
 */
public interface MenuListener {
	void onItemSelected(PopupMenu menu, byte type);
}
