package unnamed;

/**
 * Takes the key caught by an InputScreen as the new key of the options' key map and opens the
 * action picker for it.
 */
public final class EncodingInput {
	private final OptionsForm form;

	public EncodingInput(OptionsForm form) {
		this.form = form;
	}

	public final void keyEntered(int keyCode) {
		OptionsForm.setPendingEncoding(form, keyCode);
		OptionsForm.showEncodingPicker(form);
	}
}
