package unnamed;

/**
 * The icon strips the screens use.
 */
public final class Icons {
	public static ImageHolder common, clients, groupIcons, statusIcons;

	static {
		reloadCustom();
	}

	/** Reads the strips again, from the folder of option 43 when it is not "/". */
	public static void reloadCustom() {
		common = new ImageHolder("icons.png");
		clients = new ImageHolder("clients.png");
		groupIcons = new ImageHolder("groups.png");
		statusIcons = new ImageHolder("status.png");
	}
}
