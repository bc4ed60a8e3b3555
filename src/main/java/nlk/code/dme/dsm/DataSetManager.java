/*
 * Copies a comma-separated data file into a sibling file with "Out" inserted before its extension,
 * passing each data field through the registered actions. The constructor settles the input path,
 * addAcceptanceAction registers actions in order, and process or processold then read the input
 * once. Lines up to and including "END_HEADER", plus the line after it, are copied unchanged. The
 * rows kept, which are also printed to standard output, depend on which actions matched. Each
 * method returns the output file's URL, or null after an I/O error.
 */
package nlk.code.dme.dsm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class DataSetManager {

  private String _baseDataName;
  Vector _acceptanceActions;


  /**
   * A name that is not an existing file is read as a URL, and its path is used if that file
   * exists: "file:/tmp/a.csv" becomes "/tmp/a.csv". Otherwise, including a malformed URL, the name
   * is kept as given.
   */
  public DataSetManager(String dataName) {
    _baseDataName = dataName;
    _acceptanceActions = new Vector();

    try {
      File testFile = new File(dataName);
      if (!testFile.exists()) {
        URL dataURL = new URL(dataName);
        String filePath = dataURL.getFile();
        testFile = new File(filePath);
        if (testFile.exists()) {
          _baseDataName = filePath;
        }
      }
    }
    catch (MalformedURLException e) {
      e.printStackTrace();  
    }
  }

  public void addAcceptanceAction(DataSetAction action) {
    _acceptanceActions.add(action); 
  }

  public URL process() throws FileNotFoundException {
    BufferedReader dataReader = new BufferedReader(new FileReader(_baseDataName));
    try {
    // The name must contain a dot: "data.csv" gives "dataOut.csv".
    int lastDot = _baseDataName.lastIndexOf(".");
    String _outFileName = _baseDataName.substring(0,lastDot) + "Out" + 
      _baseDataName.substring(lastDot);
    File outFile = new File(_outFileName);
    BufferedWriter dataWriter = new BufferedWriter(new FileWriter(outFile));

    String line = dataReader.readLine();
    dataWriter.write(line + "\n");

    // The header must end with a line exactly equal to "END_HEADER".
    while (!(line.equals("END_HEADER"))) {
      line = dataReader.readLine();
      dataWriter.write(line + "\n");
    }

    // The line after the header, such as column names, bypasses the actions.
    line = dataReader.readLine();
    dataWriter.write(line + "\n");

    boolean changesMade = false;
    // With a select or substitute action, only rows where one of them matched are written.
    boolean selectors = false;
    // Set when any registered action is not an ExcludeAction.
    for (int i=0; i < _acceptanceActions.size(); i++)
      selectors |= !(_acceptanceActions.elementAt(i) instanceof ExcludeAction);
    
    // Rows where an exclude matched are dropped from the output.
    while (null != ((line = dataReader.readLine()))) {
      String outLine = "";
      changesMade = false;
      boolean selected = false, excluded = false;

      int col = 0;
      line = line + ",";  // so the last field goes through the actions too
      int nextComma = line.indexOf(",");
      // Splitting by indexOf keeps empty fields, so "a,,b" gives "a", "", "b" at columns 0, 1, 2.
      while (nextComma >= 0) {
        String field = line.substring(0,nextComma);
        line = line.substring(nextComma+1);
        String newField = null;
        // Every action sees the field, and the last non-null answer wins. In main, "safi" at
        // column 0 gets "safi" from the select and then "SuperSafi" from the substitute.
        for (int i=0; i < _acceptanceActions.size(); i++) {
          String replacement = ((DataSetAction)_acceptanceActions.elementAt(i)).evaluate(field,col);
          if (replacement == null && _acceptanceActions.elementAt(i) instanceof ExcludeAction) {
            excluded = true;  // an exclude answers null on its value
          }
          else if (replacement != null) {
            newField = replacement;
            selected |= !(_acceptanceActions.elementAt(i) instanceof ExcludeAction);
          }
        }
        if (!outLine.equals("")) {
          outLine = outLine + ",";
        }
        if (newField != null) {
          outLine = outLine + newField;
          changesMade = true;
        }
        else {
          outLine = outLine + field;
        }
        col++;
        nextComma = line.indexOf(",");
      }
      if (!excluded && (selected || !selectors)) {
        dataWriter.write(outLine + "\n");
        System.out.println(outLine);
      }
    }
  
    // The streams are closed only on this success path.
    dataReader.close();
    dataWriter.close();
    return outFile.toURL();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same header handling as process, but excludes get no special treatment.
   */
  public URL processold() throws FileNotFoundException {
    BufferedReader dataReader = new BufferedReader(new FileReader(_baseDataName));
    try {
    int lastDot = _baseDataName.lastIndexOf(".");
    String _outFileName = _baseDataName.substring(0,lastDot) + "Out" + 
      _baseDataName.substring(lastDot);
    File outFile = new File(_outFileName);
    BufferedWriter dataWriter = new BufferedWriter(new FileWriter(outFile));

    String line = dataReader.readLine();
    dataWriter.write(line + "\n");

    while (!(line.equals("END_HEADER"))) {
      line = dataReader.readLine();
      dataWriter.write(line + "\n");
    }

    line = dataReader.readLine();
    dataWriter.write(line + "\n");

    boolean changesMade = false;
    
    while (null != ((line = dataReader.readLine()))) {
      String outLine = "";
      changesMade = false;
      // StringTokenizer skips empty fields, so in "a,,b" the field "b" is counted as column 1.
      StringTokenizer st = new StringTokenizer(line,",");
      int col = 0; 
      while (st.hasMoreTokens()) {
        String field = st.nextToken();
        String newField = null;
        for (int i=0; i < _acceptanceActions.size(); i++) {
          String replacement = ((DataSetAction)_acceptanceActions.elementAt(i)).evaluate(field,col);
          if (replacement != null) {
            newField = replacement;
          }
        }
        if (!outLine.equals("")) {
          outLine = outLine + ",";
        }
        if (newField != null) {
          outLine = outLine + newField;
          changesMade = true;
        }
        else {
          outLine = outLine + field;
        }
        col++;
      }
      // A row is written only if some field was replaced.
      if (changesMade) {
        dataWriter.write(outLine + "\n");
        System.out.println(outLine);
      }
    }
  
    dataReader.close();
    dataWriter.close();
    return outFile.toURL();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Sample run that selects "safi" and renames it "SuperSafi" in columns 0 and 1.
   */
  public static void main(String[] args) {
    DataSetManager dsm = new DataSetManager ("c:\\cmap\\nlkExec\\ali1.csv");

    try {
      SelectAction sa = new SelectAction("safi",null);
      SubstituteAction sua = new SubstituteAction("safi","SuperSafi",new int[] {0,1});

      dsm.addAcceptanceAction(sa);
      dsm.addAcceptanceAction(sua);

      dsm.process();
    }
    catch (FileNotFoundException e) { 
      e.printStackTrace();
    }
  }
}
