package unnamed;

/**
 * Marks that the options changed what the main view shows; the main view lays itself out again
 * the next time it is shown.
 */
public final class UiState {
	static boolean changed;

	public static void setChanged(boolean value) {
		changed = value;
	}
}
