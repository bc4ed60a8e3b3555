package nlk.code;

/**
 * Told by a SuggestionBox about the suggestion the user moves to and the
 * one the user accepts.
 */
public interface SuggestionListener
{
	/**
	 * A suggestion was selected (previewed), e.g. with the Up and Down keys.
	 * @param suggestion the selected text
	 */
	public void suggestionSelected(String suggestion);

	/**
	 * A suggestion was chosen (accepted), e.g. with Tab or a double-click.
	 * @param suggestion the chosen text
	 */
	public void suggestionChosen(String suggestion);
}
