package nlk.code.dme.dsm;

public class ExcludeAction extends SelectAction {

  public ExcludeAction(String selectValue, int [] cols) {
    super(selectValue,cols);
    _actionType = "Exclude";
  }

  public ExcludeAction(String selectValue) {
    super(selectValue);
    _actionType = "Exclude";
  }

  /**
   * Returns the value when the select does not match and null when it matches, inverting
   * SelectAction.
   */
  String evaluate(String value, int column) {
    String ret = super.evaluate(value, column);
    if (ret == null) {
      // A value compared by its local name is written as that local name.
      if (useLocalNames) {
        int hash = value.indexOf("#");
        if (hash < 0) {
          //local default namespace
          return value;
        }
        return value.substring(hash+1);
      }
      return value;
    }
    return null;
  }
}
