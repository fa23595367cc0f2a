package unnamed;

/**
 * Gives the colour chosen in a ColorPicker to the options' colour list.
 */
public final class ColorPickerCallback {
	private final OptionsForm form;

	public ColorPickerCallback(OptionsForm form) {
		this.form = form;
	}

	public final void colorChosen(int color) {
		form.setColorAt(color);
	}
}
