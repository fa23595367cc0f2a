package unnamed;

/**
 * Receives the key, selection and show events of a screen set with setStateSource.
 */
public interface ItemStateSource {
	void onKeyEvent(BaseScreen2 screen, int keyCode, int keyType, int action);

	void onShow(BaseScreen2 screen);

	void onSelect(BaseScreen2 screen);
}
