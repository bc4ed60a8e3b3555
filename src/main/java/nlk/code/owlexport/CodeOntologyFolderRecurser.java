package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.code.Cancelable;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

/**.
*******************************************************************************
*CodeFolderRecurser is a concrete class that will recurse into a folder and
* runs a CodeCmapParser on every cmap inside the directory,
* which populates the OM ontModel with code from each cmap.
* Instance table files found in the folder are merged into the ontModel too.
*******************************************************************************
*/
public class CodeOntologyFolderRecurser extends AbstractFolderRecurser
   implements Cancelable
{
   /** Recursion dialog insets. */
   static public final int INSETX = 7, INSETY = 8;
   /** the recursion progress dialog's default Button Size. */
   public static final Dimension BUTTON_SIZE = GeneralUtils.BUTTON_SIZE;

// fields ------------------------------------------------------------------- /
   /** folder information. */
   protected ResourceInfo _folinfo = null;

   /** export session manager. */
   protected ExportSessionManager _session = null;

   /** the FileOutputStream we use write the file. */
   protected FileOutputStream _fos = null;

   /** recursion progress dialog. */
   protected RecursionProgressDlg _rdlg = null;

   /** thread that does the recursion into the folder. */
   public RecurserThread _thread = null;

   /** flag determining if we should show the recursion dialog. */
   protected boolean _dlgVis = false;

   /**
    * Set by cancel() on the UI thread and read by the recursion thread; it is not volatile, so the
    * recursion thread may see the change late and finish the current resource first.
    */
   private boolean _cancelled = false;
   /**
    * Built by parseHeaderInfo() before recursion starts and shared by every CodeCmapParser, so all
    * cmaps resolve prefixes against the same table.
    */
   private NameSpaceTable _nstable = null;
   /**
    * Created once per run in STEP 1; visitResource() adds to it for instance tables and hands it
    * to the cmap parser, so it is null until the thread has started.
    */
   private OntModel _om = null;
   /**
    * Passed to every CodeCmapParser and then to ExportErrorsDlg; a non-empty table after recursion
    * is what brings up the error dialog instead of the success message.
    */
   private Hashtable _xcps = null; //exceptions
   /** the format that we will use to write the ontModel output. */
   String _ontologyFormat = "RDF/XML-ABBREV";

   /**.
   ====================================================================
   * Creates a FolderRecurser object.
   * @param session Export session manager.
   * @param folinfo information about the folder.
   * @param fos the file output stream we will use to write the file
   * @param format the format we should use when writing out the ontModel
   * @exception IllegalArgumentException if a NULL reference is passed for
   * session or folinfo.
   *====================================================================
   */
   public CodeOntologyFolderRecurser(ExportSessionManager session, ResourceInfo folinfo, FileOutputStream fos, String format)
   {
      // fos and format are not checked here; a null fos only fails later in run(), when the model
      // is written, inside the export try block.
      if(session == null || folinfo == null)
         throw new IllegalArgumentException("Null parameter creating FolderRecurser object");

      _folinfo = folinfo;
      _session = session;
      _fos = fos; //the file in which we will store the exported ontModel
      _dlgVis = false;
      _cancelled = false;
      _xcps = new Hashtable();
      _ontologyFormat = format;
   }

   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * base class invokes this method every time it returns from a recursion
   * into a subfolder, so we want this to be a no-op.
   *====================================================================
   */
   @Override
   protected void returnedFromRecursion() {}

   // PUBLIC METHODS ----------------------------------------------------------
   public ResourceInfo getFolderResInfo() { return(_folinfo); }
   public ExportSessionManager getExportSessionMgr() { return(_session); }

   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * Starts the recursion thread and shows the progress dialog, which
   * lets the user cancel the recursion process.
   * @param title is the desired title for the recursion dialog.
   *====================================================================
   */
   @Override
   public synchronized void startRecursion(String title)
   {
      msg(title);

      // The thread is created before the dialog so cancel() always has a thread to interrupt once
      // the dialog can be used.
      _thread = new RecurserThread(this);

      //create and configure dialog
      _dlgVis = true;
      // The dialog is built before the thread starts, because the thread hides it (and done()
      // disposes it) and would hit a null dialog if it ran first.
      _rdlg = new RecursionProgressDlg(_session.getFolderBrowserWnd(), this, title, true, 0);

      //start the thread, then show the dialog
      _thread.start();

      // The dialog is modal, so this call blocks the caller until the thread's done() or a cancel
      // hides it.
      if(_rdlg != null)
         _rdlg.setVisible(_dlgVis);
   }

   // -----------------------------------------------------------------------
   //Cancelable interface
   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * implements Cancelable.
   * Cancels the recursion into the folder: sets the cancel flag,
   * interrupts the recursion thread and closes the progress dialog.
   *====================================================================
   */
   public void cancel()
   {
      msg("Recursion into folder was cancelled");
      _cancelled = true;
      // Setting the flag before the interrupt means a resource that catches InterruptedException
      // sees the export as cancelled and the write in STEP 3 is skipped.
      _thread.interrupt();

      msg("\n\nFolder Recurser Thread has been interrupted!\n\n\n");
      // done() may also be called again by the thread when run() exits, so the dialog can be
      // hidden and disposed twice.
      done();              //close progress dialog
   }

   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * The visitor thread will invoke this method when it exits.
   *====================================================================
   */
   public void done()
   {
      _dlgVis = false;
      _rdlg.setVisible(false);
      _rdlg.dispose();
   }

   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * @return whether the recursion was cancelled.
   *====================================================================
   */
   protected boolean wasCancelled() { return(_cancelled); }

   // RECURSE THREAD CLASS ///////////////////////////////////////////////////
   public class RecurserThread extends Thread
   {
      CodeOntologyFolderRecurser _fr = null;

      //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      // constructors
      //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      public RecurserThread(CodeOntologyFolderRecurser fr)
      {
         super();
         if(fr == null)
            throw new IllegalArgumentException("Null parameter(s) creating Recurser Thread in Folder Recurser");

         _fr = fr;
      }

      //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      // PUBLIC METHODS
      //:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
      /**.
      ====================================================================
      * This method implements the run() method for the RecurserThread
      * class.
      *====================================================================
      */
      @Override
      public void run()
      {
         try
         {
            // Time starts before header parsing, so the reported seconds include namespace setup
            // as well as the folder walk.
            long sTime= System.currentTimeMillis();

            //===========================================================
            //STEP 1: set the namespaces
            //===========================================================
            //read the folder's keywords to get the namespaces
            parseHeaderInfo();
            // The namespace table must be filled first, because its prefixes are copied into this
            // new model right away.
            _om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, null);
            CodeCmapParser.addNameSpacesToModel(_om, _nstable, false);

            //===========================================================
            //STEP 2: recurse into the folder and parse the resources
            //===========================================================
            msg("Starting folder recursion...");        //recurse
            // Returns early when _cancelled is set, so a cancelled run reaches this point quickly
            // and skips the write below.
            _fr.recurseIntoFolder(_fr._folinfo);

            long eTime = System.currentTimeMillis();
            double elapsedTime = (eTime - sTime) / 1000.0;

            msg("Recursion into folder took " + elapsedTime + " secs");

            //===========================================================
            //STEP 3: write out the ontModel that the cmap parser populated
            //===========================================================
            if(!_fr.wasCancelled())
            {
               boolean writeOk = false;
               try
               {
                  // The model is written only once the whole tree is walked; writing it again to
                  // System.out is for console output and does not touch the file.
                  _om.write(_fos, _ontologyFormat);
                  _om.write(System.out, _ontologyFormat);
                  msg("============================");
                  msg("Export to file successful!!! ");
                  msg("============================");
                  // The stream is closed only on success; if a write fails, the exception is
                  // caught and the file stays open.
                  _fos.close();
                  msgnoh("");
                  writeOk = true;
               }
               catch(Exception e)
               {
                  msg("Exception exporting:"); e.printStackTrace();
               }
               catch(Error e)
               {
                  msg("Error exporting:"); e.printStackTrace();
               }

               msg("Folder recurser finished executing");

               //================================================================================
               //invoke the Exception List Display
               //================================================================================
               boolean successPanel = true;
               // The progress dialog is hidden before any result dialog appears, so the two modal
               // windows do not stack.
               _rdlg.setVisible(false);

               //display the Error Panel
               if(_xcps.size() > 0)
               {
                  msg("# Exceptions: " + _xcps.size());
                  ExportErrorsDlg eedlg = new ExportErrorsDlg(_session.getFolderBrowserWnd(), _xcps, null);
                  // The panel can list fewer rows than table keys, for example if a key has no
                  // messages; with zero rows the run still counts as a success.
                  if(eedlg._eep.getNumListedExceptions() == 0)
                     successPanel = true;
                  else
                  {
                     eedlg.setVisible(true);
                     successPanel = false;
                  }
               }

               if(successPanel && writeOk)
               {
                  String str = "Ontology Folder Export finished successfully!";
                  msg(str);
                  if(_session != null && _session.getFolderBrowserWnd() != null)
                     JOptionPane.showMessageDialog(_session.getFolderBrowserWnd().getDialogParentFrame(), str, "Message", JOptionPane.INFORMATION_MESSAGE);
               }
            }   //if(!_fr.wasCancelled())
         }

         catch(Exception e) { msg("Xcp recursing into folder:"); e.printStackTrace(); }

         // This runs on every exit from run(), cancelled or failed, so the modal progress dialog
         // always closes and the caller is released.
         _fr.done();  // let the calling thread know that it's done
      }  //public void run()

      // -----------------------------------------------------------------------
      // PRIVATE METHODS --------------------------------------------------------
      // -----------------------------------------------------------------------
      private void parseHeaderInfo()
      {
         //the folder's _keywords hold the namespaces
         Object keywords = _fr._folinfo.get("_keywords");
         _nstable = new NameSpaceTable();

         // With no keywords the table stays empty but not null, so later calls such as size()
         // still work.
         if(keywords == null) return;

         msgnoh("\nParsing header info:");

         //parse all keywords and pull out the namespaces
         final String startTag = "<namespace>";
         final int startTagLen = startTag.length();

         final String impTag = "<import>";

         Object obj;
         for(Enumeration keys = ((ExtVector) keywords).elements(); keys.hasMoreElements();)
         {
            obj = keys.nextElement();
            if(!(obj instanceof String)) continue;

            String s = (String) obj;
            if(s.startsWith(startTag))
            {
               try
               {
                  String subStr = s.substring(startTagLen);
                  int col = subStr.indexOf(':');
                  // With no colon, indexOf returns -1 and substring throws; the catch skips that
                  // entry and keeps parsing the rest.
                  String key = subStr.substring(0, col);
                  String val = subStr.substring(col + 1, subStr.length());

                  _nstable.addMapping(key, val);
               }
               catch(Exception e) { e.printStackTrace(); }
            }
            else if(s.startsWith(impTag))
            {
               //import entries are not handled here
            }
            //else we will ignore keywords that are not <namespace> or <import> entries
         }

         _nstable.dump();
         msgnoh("\n");
      }
   }  //public class RecurserThread extends Thread

   // -----------------------------------------------------------------------
   // FOLDER RECURSION METHODS  ---------------------------------------------
   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * This is an internal recursive method that recurses into a folder,
   * calling visitResource() for every resource in it and recursing
   * into every project subfolder.
   *====================================================================
   */
   private void
   recurseIntoFolder(ResourceInfo folinfo)
      throws Exception
   {
      ResourceInfo rinfo, folResInfo;
      ObjectId folServId;
      ObjectId folResId;
      int size, i;
      MIMEType mime;
      String rname;   //saves us from calling getResourceName over and over

      folResInfo = folinfo;
      folServId = folResInfo.getCachedServerId();
      folResId = folResInfo.getResourceId();

      //get the folder's TOC
      Vector v = _session.getFolderTOC(folServId, folResId, null);
      if(v == null)
      {
         msg("Null TOC for folder \"" + folinfo.getResourceName() + "\", fid= " + folResId.toString());
         return;
      }

      size = v.size();

      for(i = 0; i < size; i++)
      {
         // Checked for each entry so a cancel stops the walk between resources, not only between
         // folders.
         if(_cancelled) return;

         rinfo = (ResourceInfo) v.elementAt(i);
         mime = rinfo.getResourceMIMETypeRef();
         rname = '"' + rinfo.getResourceName() + '"'; //saves us a call to getResourceName() over & over

          // 1) visit every resource
         visitResource(rinfo);

         // Only "x-nlk-project" entries are treated as subfolders; every entry is visited first,
         // folders included.
         if(mime.getMajorType().equals("x-nlk-project") && !_cancelled)
         {
            // A failure in one subfolder is logged and the walk goes on with the next sibling
            // rather than ending the export.
            try {   recurseIntoFolder(rinfo);   } catch(Exception e) { msg("Xcp recursing into folder " + rname); e.printStackTrace(); }

            if(_cancelled) return;

            // 2) only invoke this method for folders
            try {  returnedFromRecursion();   }  catch(Exception e) { msg("Xcp returning from recursion in folder " + rname); e.printStackTrace(); }
         }
      }  //for(i
   }  //recurseIntoFolder


   // overrides abstract visitResource in AbstractFolderRecurser ------------
   // -----------------------------------------------------------------------
   /**.
   ====================================================================
   * Instance table files are read and added to the ontModel; cmaps are
   * loaded and handed to a CodeCmapParser, and their concepts are counted.
   * Other resources are ignored.
   *
   * @param rinfo The resource info that describes the resource to visit<br />
   *====================================================================
   */
   @Override
   protected
   void visitResource(ResourceInfo rinfo)
   {
      MIMEType mtype = rinfo.getResourceMIMETypeRef();

      if(mtype.getMajorType().equals("x-inst"))
      {
         System.out.println("Exporting Instance table file " + rinfo.getResourceName());

         try
         {
            // The instance file is read with its own document manager that has import processing off,
            // so no owl:imports are fetched while reading it.
            String xml = _session.loadInstFile(rinfo);

            OntDocumentManager dm = new OntDocumentManager();
            dm.setProcessImports(false);
            // Jena 2.6 always uses the declared prefixes; it has no setUseDeclaredPrefixes.

            OntModelSpec s = new OntModelSpec( OntModelSpec.OWL_MEM );
            s.setDocumentManager( dm );
            OntModel m = ModelFactory.createOntologyModel( s, null );

            // getBytes() uses the platform default charset, so non-ASCII content relies on that
            // matching the XML's encoding.
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
            m.read( bais, null, "RDF/XML");
            // The instance statements are merged into the shared model and the cmap parser is not run
            // for this resource.
            _om.add(m);
         }
         catch(Exception e) { msg("Exception reading instance table [" + rinfo.getResourceName() + "]:\n"); e.printStackTrace(); }
         return;
      }
      else if(!mtype.getMajorType().equals("x-cmap"))
         return;

      msgnoh("Using nstable (size=" + _nstable.size() + ") from visitResource");
      try
      {
         ConceptMap cmapr =_session.loadCMap(rinfo);
         // The constructor itself fills _om and _xcps; the object is not used after that.
         CodeCmapParser cmp = new CodeCmapParser(cmapr, _nstable, _om, _xcps);

         int nc = 0;
         Concept c;
         // The loop only counts concepts for the log line below.
         for(Enumeration eccnt = cmapr.getConceptRefs(); eccnt.hasMoreElements();)
         {
            c = (Concept) eccnt.nextElement();
            nc++;
         }

         msg("Visiting cmap: " + rinfo.getResourceName() + "  #concepts=" + nc);
         // The short sleep gives an interrupt from cancel() a point to surface as
         // InterruptedException, which then marks the run as cancelled.
         Thread.sleep(1);
      }
      catch(InterruptedException e) { Thread.currentThread().interrupt();   _cancelled = true; }
      catch(Exception e) { msg("Exception loading/exploring cmap [" + rinfo.getResourceName() + "]:\n"); e.printStackTrace(); }
      catch(Error e) { msg("Error loading/exploring cmap [" + rinfo.getResourceName() + "]:\n"); e.printStackTrace(); }
   }  //visitResource()

   private static void msg(String s)
   {
      msgnoh("CodeFolderRecurser: " + s);
   }

   //no msg prefix
   private static void msgnoh(String s)
   {
      System.out.println(s);
   }
}  //class CodeOntologyFolderRecurser
// END OF FILE ***************************************************************
// ***************************************************************************
