package nlk.code.dme.dsm;

/**
 * One rule that DataSetManager applies to each field of a data set row.
 */
public abstract class DataSetAction {

  /** The kind of action: "Select", "Exclude" or "Substitute". */
  String _actionType;

  /**
   * Looks at one field of a row.
   * @param value the field's text
   * @param column the field's column, counted from 0
   * @return the text to write for the field, or null when this action has
   * nothing to say about it
   */
  abstract String evaluate(String value, int column);
}
