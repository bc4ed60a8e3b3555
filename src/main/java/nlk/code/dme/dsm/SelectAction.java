package nlk.code.dme.dsm;

public class SelectAction extends DataSetAction {

  String _selectValue;
  int [] _cols;
  boolean useLocalNames = false;

  public SelectAction() {
    _actionType = "Select";
    _selectValue = null;
    _cols = null;
  }

  public SelectAction(String selectValue, int [] cols) {
    _selectValue = selectValue;
    _cols = cols;
  }

  public SelectAction(String selectValue) {
    _selectValue = selectValue;
    _cols = null;
  }

  String evaluate(String value, int column) {
    boolean ret = false;
    useLocalNames = false;
    // A null column list means every column is tested.
    if (_cols != null) {
      for (int i=0; i < _cols.length; i++) {
        if (column == _cols[i]) {
          ret = true;
          break;
        }
      }
    }
    else {
      ret = true;
    }

    if (ret) {
      String selectValue = _selectValue;
      String testValue = value;

      // When exactly one side has a "#", only the part after the last-found "#" on that side is
      // compared, so "ns#a" matches "a". The flag tells the subclasses so for this value only.
      int selectHash = _selectValue.indexOf("#");
      int valueHash = value.indexOf("#");
      if (selectHash >= 0) {
        if (valueHash >= 0) {
          //nothing special
        }
        else {
          //select value external but this value is local
          useLocalNames = true;
          selectValue = _selectValue.substring(selectHash+1);
        }
      }
      else {
        if (valueHash >= 0) {
          //select value local but this value is external
          useLocalNames = true;
          testValue = value.substring(valueHash+1);
        }
        else {
          //do regular comparison
        }
      }
      // The original value is returned unchanged on a match, not the trimmed one.
      if (selectValue.equals(testValue)) {
        return value;
      }
      return null;
    }

    return null;
  }
}
