package unnamed;

/**
 * Takes the key caught by an InputScreen as the new key of the options' key map and opens the
 * action picker for it.
 */
public final class KeyInput {
	private final OptionsForm form;

	public KeyInput(OptionsForm form) {
		this.form = form;
	}

	public final void keyEntered(int keyCode) {
		OptionsForm.setPendingKey(form, keyCode);
		OptionsForm.showActionPicker(form);
	}
}
