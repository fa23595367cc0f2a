package unnamed;

/**
 * Receives the key, selection and show events of a screen set with setScreenListener.
 */
public interface ScreenListener {
	void onKeyEvent(BaseScreen screen, int keyCode, int keyType, int action);

	void onShow(BaseScreen screen);

	void onSelect(BaseScreen screen);
}
