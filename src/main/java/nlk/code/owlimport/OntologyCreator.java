package nlk.code.owlimport;

import core.base.CoreWnd;

import java.io.File;

import javax.swing.JOptionPane;

import nlk.code.MonitoredTask;

/**
 * The <code>OntologyCreator</code> class may be used to create ontology models in a monitored task
 */
public class OntologyCreator extends MonitoredTask
{
  String url;
  File f;
  OWLImportMod mod;

  /**
   * Creates a OntologyCreator
   * @param url - the OWL URL whose contents are to be imported
   * @param c - The window creating the task
   * @param mod - the OWL Import Mod to be used to create the model
   */
  public OntologyCreator (String url, CoreWnd c, OWLImportMod mod)
  {
    // With no File set, doTask reads from this URL.
    this(c, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod);
    this.url = url;
    _constructed = true;
  }

  /**
   * Creates a OntologyCreator
   * @param url - the OWL URL whose contents are to be imported
   * @param c - The window creating the task
   * @param mod - the OWL Import Mod to be used to create the model
   * @param showProgress - whether to show the progress window and error dialogs
   */
  public OntologyCreator(String url, CoreWnd c, OWLImportMod mod, boolean showProgress)
  {
    this(c, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod, showProgress);
    // The same flag also decides whether an exception is shown in a dialog.
    _showWindow = showProgress;
    this.url = url;
    _constructed = true;
  }


  /**
   * Creates a OntologyCreator
   * @param owlFile - the OWL file whose contents are to be imported
   * @param c - The window creating the task
   * @param mod - the OWL Import Mod to be used to create the model
   */
  public OntologyCreator(File owlFile, CoreWnd c, OWLImportMod mod)
  {
    // The URL is left null, so doTask reads this file instead.
    this(c, "Ontology Import", "Reading " + owlFile.getAbsolutePath(), true, 0, 0, mod);
    f = owlFile;
    _constructed = true;
  }

  /**
   * Creates a OntologyCreator
   * @param c - the CoreWnd to pass to super's constructor
   * @param title - the title of the dialog box to show
   * @param message - the initial message to display
   * @param showProgress - whether to show a progress bar
   * @param min - the minimum allowed progress
   * @param max - the maximum allowed progress
   */
  public OntologyCreator(CoreWnd c, String title, String message,
                           boolean showProgress, int min, int max,
                           OWLImportMod mod)
  {
    super(c, title, message, showProgress, min, max);
    this.mod = mod;
  }

  /**
   * Creates a OntologyCreator
   * @param c - the CoreWnd to pass to super's constructor
   * @param title - the title of the dialog box to show
   * @param message - the initial message to display
   * @param showProgress - whether to show a progress bar
   * @param min - the minimum allowed progress
   * @param max - the maximum allowed progress
   */
  public OntologyCreator(CoreWnd c, String title, String message,
                           boolean showProgress, int min, int max,
                           OWLImportMod mod, boolean showWindow)
  {
    super(c, title, message, showProgress, min, max, showWindow);
    this.mod = mod;
  }


  @Override
  public void doTask()
  {
    msg("Entering doTask()");
    long start = System.currentTimeMillis();
    try
    {
      OWLImportMod.Models ms = null;
      // super(...) starts this thread before the constructors above have set url, f and mod.
      while (!_constructed) Thread.sleep(10);

      {
        // A URL takes priority over a file when both are set.
        if (url != null) ms = OWLImportMod.readModel(url, this);
        else ms = OWLImportMod.readModel(f, this);
        // A cancel during reading skips building the cmap, so the result stays null.
        if (!isCancelled())
        {
          result = mod.createOntologyCmap2(start, ms, this, _showWindow, url, f);
        }
      }
    }
    catch (Exception e)
    {
      if (_showWindow) {
        JOptionPane.showMessageDialog (getProgressDlg(), e.getMessage(), "Ontology Import Exception", JOptionPane.ERROR_MESSAGE);
      }
      e.printStackTrace();
    }

    msg("Finished doTask()");
  }

  /**
   * Returns null if the task failed, was cancelled or has not run.
   */
  public Object getResult()
  {
    return result;
  }

  Object result = null;
  boolean _showWindow = true;
  /** Set last by the constructors; no initializer, so it is not reset after super(...) returns. */
  volatile boolean _constructed;

  @Override
  protected void msg(String msg)
  {
    System.out.println("OntologyCreator: " + msg);
  }

}
