package nlk.code.dme.dsm;

public class SubstituteAction extends SelectAction {

  String _newVal;

  public SubstituteAction (String selectValue, String newVal) {
    super(selectValue);
    _newVal = newVal;
    _actionType = "Substitute";
  }

  public SubstituteAction (String selectValue, String newVal, int [] cols) {
    super(selectValue,cols);
    _newVal = newVal;
    _actionType = "Substitute";
  }

  String evaluate(String value, int column) {
    String ret = super.evaluate(value, column);
    // On a match the new value replaces the field; on a match by local names, it is cut to the
    // part after its "#".
    if (ret != null) {
      //include this in output
      System.out.println("Substituting " + _newVal + " for " + _selectValue);
      if (useLocalNames) {
        int hash = _newVal.indexOf("#");
        if (hash < 0) {
          //local default namespace
          return _newVal;
        }
        return _newVal.substring(hash+1);
      }
      return _newVal;
    }
    return null;
  }
}
