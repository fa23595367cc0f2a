package unnamed;

/**
 * Receives the entry chosen in Screens.showChoice: its index, the count, and its label.
 */
public interface ChoiceListener {
	void onChoice(int index, int count, Object label);
}
