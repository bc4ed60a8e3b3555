package nlk.mom;

import core.base.CoreWnd;
import core.util.CoreOptionPane;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.code.Cancelable;
import nlk.util.i18nWrapper;

/* The class is responsible for:
 * create a FolderRecurser
 * retrieve a notification from the FolderRecurser
 * make decisions accordingly
 */

/* The MomControlBlock object must be created as the starting point of a new MOM process
 * The constructor refuses to be created with null pointers in the required parameters
 * some instance variables are only set and not used
 */
public class MomControlBlock implements Cancelable {

    /* This class is used for accessing locale dependant words*/
    private i18nWrapper _i18n = new i18nWrapper("nlk.mom.encodings.MomControlBlock");

    /* Refers to the session that will handle the MOM exercise */
    private MomSessionManager _session = null;

    /* Requesting wnd */
    private CoreWnd   _reqwnd    = null;

    /* ResFolInfo of the folder "requested" to have associated a MOM
     * It is not used for anything in the momCtrlBlock
     * ResInfo of the resource shown in that folder, passed on when opening the Mom
     */ 
    private ResourceInfo _resfolinfo = null;
    private ResourceInfo _resinfo    = null;

    /* ResFolInfo and ResInfo of Mom represented in the Foldr Browser
     * _mominfo is set once the Mom is saved
     */ 
    private ResourceInfo _momfolinfo = null;
    private ResourceInfo _mominfo    = null;

    /* Title for the dialog in case something goes wrong */
    private String _dlgtitle = null;

    /* The object used to create the MOM resource
     * It is initialized to null by default and set once the recursion has created the Mom
     */
    private CMapWrapper _momWrapper = null;

    /* Dialog shown while the newly created mom is being saved */
    private RecursionProgressDlg _saveDlg = null;
    private boolean _dlgVis = false;

    /* The only parameters NOT to be null are _session, _reqwnd, _resinfo, and _momfolinfo
     */
    public MomControlBlock(MomSessionManager s, CoreWnd r, 
                           ResourceInfo rsf, ResourceInfo rs, 
                           ResourceInfo mf,  ResourceInfo m) {
        // _resfolinfo and _mominfo may be null, since a null _mominfo selects the orphan folder
        // path in processMomRequest.
        if (s == null  ||  
            r == null  ||  
            rs == null ||
            mf == null) {
            throw new IllegalArgumentException("Null parameter creating MomControlBlock");
        }
        _session    = s;
        _reqwnd     = r;
        _resfolinfo = rsf;
        _resinfo    = rs;
        _momfolinfo = mf;
        _mominfo    = m;
        // Needs _momfolinfo already assigned and non-null, which the check above guarantees.
        _dlgtitle = i18n("mom_for_res") + " \"" +_momfolinfo.getResourceName() +"\"";
        showValues("Creating MomControlBlock:");
    }


    public MomSessionManager getSession() { return _session; }
    public CoreWnd getRequestingWindow() { return _reqwnd; }
    public ResourceInfo getResResInfo() { return _resinfo; }
    public ResourceInfo getMomFolInfo() { return _momfolinfo; }
    public ResourceInfo getMomResInfo() { return _mominfo; }
    private String i18n(String s) { return _i18n.getstr(s); }

    /* Runs the orphan folder logic when there is no Mom yet, otherwise the mom in folder logic */
    protected void processMomRequest() throws Exception {
        msg("Processing Mom Request");
        /* Orphan Folder Logic: */
        if (_mominfo == null) {
            orphanFolderLogic();
        }
        /* Mom in folder Logic: */
        else { 
            momInFolderLogic();
        }
    }

    /* Execute logic for folder without a mom:
     * See if an ancestor has a mom. If it has and the user declines, open that mom
     * If there are no resources in the folder, nothing is built
     */
    private void orphanFolderLogic() throws Exception {
        msg("Running orphanFolderLogic()");
        String foldername = _momfolinfo.getResourceName();
        ResourceInfo parentsMomInfo = null;
        // A failed lookup is treated like no ancestor Mom, so creation goes ahead for this folder.
        try {
            parentsMomInfo = _session.findMomForResource(_momfolinfo);
        }
        catch (Exception ignore) {}
        /***** CHECK IF CURR FOLDER IS IN THE MAP OF MAPS ******/
        boolean reqFolinMOM = false;
        // Computed but not read further in this method.
        if (_momfolinfo.get("mapOfMapsRef") != null) reqFolinMOM = true;
        int userConf = -1;
        String addText = "";
        /***** 1. FIND PARENT'S MOM *****/
        if (parentsMomInfo != null) {
            String parFolName = _session.getParentFolderInfo(parentsMomInfo).getResourceName();
            String [] options = new String [] {" " + i18n("yes") + " ", " " + i18n("no") + " "};
            String messg = i18n("ancestor_of") + " \"" + foldername + "\", \n" +
                i18n("folder") + " \"" + parFolName + "\", \n" +
                i18n("already_has_mom") + ".\n\n" +
                i18n("confirm_mom_crea_for") + "  \"" + foldername + "\" ?  \n\n";
            // options[1] ("no") is the default, so any answer other than index 0, including
            // closing the dialog, opens the ancestor's Mom instead.
            userConf = CoreOptionPane.showMessage(_reqwnd, _dlgtitle, messg, options, options[1]);
            /* THE USER CHOSE _NOT_ TO CREATE A MOM
             * MUST OPEN PARENT'S MOM
             * CHECKUP MUST BE PERFORMED _AFTER_ OPENING THE MOM (which is parent's mom)
             */ 
            if (userConf != 0) {
                // The ancestor's Mom may be stale for this folder, so it is checked after opening.
                _session._checkMomAfterOpening = true;
                _session.openMom(parentsMomInfo, _resinfo);
                return;
            }
        }
        /***** 2. IF FOLDER ITSELF HAS CMAPS *****/
        RecurserResCounter rsc = new RecurserResCounter(_session, _momfolinfo);
        if (rsc.wasCancelled()) return;
        int numCmaps = rsc.getNumCMaps();
        int numfol   = rsc.getNumSubfolders();
        int numothr  = rsc.getNumOther();
        String sum = i18n("summary_of") + "  \"" + foldername + "\" :  \n\n" +
             "   " + i18n("cmaps") + " = " + numCmaps + "\n" +
             "   " + i18n("sfols") + " = " + numfol + "\n\n";
        /* IF THERE ARE NO RESOURCES, NOTHING IS BUILT: */
        if (numCmaps + numothr == 0) {
            String messg = addText + sum + i18n("no_resources_for") + " \"" + foldername + "\"\n\n";
            return;
        }
        /**** 3. CONFIRM CREATION **********/
        else {
            String messg = addText + sum + i18n(addText.equals("") ? "please_confirm" : "please_confirm_new") + " :  \n\n";
            String [] options = new String[] {i18n("yes"), i18n("no")};
            /* The confirmation dialog is not shown; creation always proceeds
             */
            if (JOptionPane.YES_OPTION != 0) {
                return;
            }
        }
        /**** 4.	RUN RECURSETOGENERATEMOM ******/
        msg( "Green light for MOM Creation!!!"); 
        msg( "About to create Mom"); 
        // Null id and name mean a new Mom is created; the subfolder table and progress carry over
        // from the counting pass.
        buildMom(null, null, rsc.getTableOfSubfolderIds(), 
                 rsc.getLastProgress());
    }


    private void momInFolderLogic() throws Exception {
        String foldername = _momfolinfo.getResourceName();
        String resname    = _resinfo.getResourceName();
        msg( "Running momInFolderLogic() for:\n\tFolder   [" + foldername + "]" +
             (_resinfo == _momfolinfo ? "" : "\n\tResource [" + resname + "]"));
        RecurserMomChecker rmc = new RecurserMomChecker(_session, _mominfo, _momfolinfo);
        if (rmc.wasCancelled()) return;
        /***** GET LIST OF CHANGES IN THE FOLDER (if any) *****/
        Vector changes = rmc.getChanges();
        /***** IF THERE ARE CHANGES, THEN  *****/
        if (changes.size() > 0) {
            msg( "\n\n===== Changes after Mom was created: =====\n" + changes + "\n==================");
            /***** THEN CONSULT USER (notif/confirm win) *****/
            MomChangesDlg confirmDlg = null;
            // Falls back to the folder browser window when no requesting window is known.
            confirmDlg = new MomChangesDlg((_reqwnd != null) ? 
                                           _reqwnd : 
                                           _session.getFolderBrowserWnd(),
                                           _momfolinfo.getResourceName(),
                                           RecurserMomChecker.readableExtDate(_mominfo.getTimeResourceAddedRef()),
                                           changes);
            // Blocks here because the dialog is modal.
            confirmDlg.setVisible(true);
            if (confirmDlg.rebuildMom()) {
                /***** RUN RECURSETOGENERATEMOM INCLUDING UPDATE OF EXISTING MOM *****/
                buildMom(_mominfo.getResourceId(), _mominfo.getResourceName(), 
                         rmc.getTableOfSubfolderIds(),
                         rmc.getLastProgress());
            }
            else { 
                /***** GREEN LIGHT FOR OPENING EXISTING MOM *****/
                _session._checkMomAfterOpening = false;
                _session.openMom(_mominfo, _resinfo); 
            }
        }
        /***** OTHERWISE *****/
        else {
            /***** GREEN LIGHT FOR OPENING EXISTING MOM *****/
            msg( "\n\n  NO CHANGES have occurred that would trigger the automatic MOM reconstruction\n");
            _session._checkMomAfterOpening = false;
            _session.openMom(_mominfo, _resinfo); 
        }
    }

    /**
     * momId and mName are null for a new Mom and set when an existing Mom is rebuilt.
     */
    private void buildMom(ObjectId momId, String mName, 
                          Hashtable subResIds, 
                          int lastProgress) throws Exception {
        RecurserMomCreator rmc = null;
        /***** RUN RECURSION *****/
        rmc = new RecurserMomCreator(_session, _momfolinfo, subResIds, momId, mName, lastProgress);
        /**** GET THE MOM_CWW ******/
        if (rmc.wasCancelled()) return;
        _momWrapper = rmc.getMOMWrapper();
        showValues("MomControlBlock values right before saving Mom");
        /* Should not save empty mom    */
        if (0 == _momWrapper.getCMap().getNumConcepts()) {
            msg( "\n\n  No Cmaps to to include in the Map of Cmaps\n");
            String msg = i18n("no_cmaps_for_mom") + "  \"" + _momfolinfo.getResourceName() + "\"\n";
            MomSessionManager.msgDialog(_reqwnd, i18n("mom_message"), msg);
            return;
        }
        /* Here, I start the SaverThread to save the mom in a background process */
        SaverThread saverThread = new SaverThread(this);
        // Set before the thread starts so that an early done() from the thread can clear it.
        _dlgVis = true;
        saverThread.start();
        // _saveDlg is never assigned here, so it stays null and no dialog is shown by this class.
        if (_saveDlg != null) _saveDlg.setVisible(_dlgVis);
        //The Thread runs save() in the background
    }


    private static void msg(String m) {
        MomMod.msg("(MomCtrlBlock):\t" + m);
    }

    /* This method saves the Mom through the session and then opens it,
     * logging the time both steps took
     */
    protected void save() throws Exception {
        long a = System.currentTimeMillis();
        /* SAVE MOM, THEN OPEN MOM */
        _mominfo = _session.saveMom(_momfolinfo, _momWrapper, null);
        msg("MOM successfully created and saved");
        msg("IDs of the MOM = \n" + new ResIdCombo(_mominfo).toString());
        msg("Now Opening the MOM...");
        // A freshly saved Mom reflects the current folder, so no checkup follows opening it.
        _session._checkMomAfterOpening = false;
        _session.openMom(_mominfo, _resinfo);
        long b = System.currentTimeMillis();
        // Milliseconds divided by 1e3 gives seconds, e.g. 2500 ms is logged as 2.5 secs.
        msg("\n\tSaving and Opening the MOM took " + (b-a)/1e3 + " secs");
    }

    /************* BEGIN CLASS IMPLEMENTATION OF CANCELABLE INTERFACE **************/
    public synchronized void cancel() {
        done();
    }
    /**
     * Also called by SaverThread after save, whether it succeeded or threw.
     */
    public void done() {
        _dlgVis = false;
        if (_saveDlg != null) { 
            _saveDlg.setVisible(false);
            _saveDlg.dispose();
        }
    }
    /************** END CLASS IMPLEMENTATION OF CANCELABLE INTERFACE ***************/


    /************* BEGIN INNER CLASS SAVERTHREAD ************************************/
    class SaverThread extends Thread {
        MomControlBlock _mcb = null;
        public SaverThread(MomControlBlock m) {
            super();
            if (m == null)
                throw new IllegalArgumentException("Null parameter(s) creating Saver Thread in MomControlBlock");
            _mcb = m;
        }

        public void run() {
            try {
                _mcb.save();
            }
            catch (Exception e) {
                msg("Xcp in SaverThread trying to save Mom:");
                e.printStackTrace();
            }
            msg("Thread is done");
            _mcb.done();
            return;
        }
    }
    /****************** END INNER CLASS SAVERTHREAD *******************************/


    public void showValues(String m) {
        System.out.println();
        msg("_____________________________________________________");
        msg(m);
        msg("\n_resinfo    =\n" + (_resinfo == null ? "null" : new ResIdCombo(_resinfo).toString()));
        msg("\n_momfolinfo =\n" + (_momfolinfo == null ? "null" : new ResIdCombo(_momfolinfo).toString()));
        msg("\n_mominfo    =\n" + (_mominfo == null ? "null" : new ResIdCombo(_mominfo).toString()));
        msg("_____________________________________________________\n");
    }

} /* CLASS MOMCONTROLBLOCK */
