package nlk.mom;

import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.code.Cancelable;
import nlk.code.owlexport.AbstractFolderRecurser;

/**
 *
 * FolderRecurser
 *
 * FolderRecurser is an abstract class for the recursive
 * folder system traversal engine.  FolderRecurser
 * must be extended for each thing you want to do.
 *
 * A FolderRecurser object is instantiated with a
 * reference to the starting point for recursion and a
 * reference to the session manager.
 *
 * Herein lies the recursive traversal loop.
 *
 */
public abstract class FolderRecurser extends AbstractFolderRecurser implements Cancelable {

	/**
	 * Subclasses define visitResource, and optionally returnedFromRecursion, to do their work on
	 * each entry of the tree.
	 */
	protected ResourceInfo  _folinfo   = null;
	protected MomSessionManager    _session  = null;
	protected RecursionProgressDlg _rdlg      = null;
	protected RecurserThread       _thread    = null;
	protected boolean       _dlgVis   = false;
	/**
	 * _mprogress is the progress maximum given to the dialog. _cprogress counts each folder
	 * entered and each resource visited.
	 */
	protected int           _mprogress = 0;
	protected int           _cprogress = 0;
	private   volatile boolean _cancelled = false;


	private static final String PROCESSING = MomMod.i18n("processing");


	//------------------------------------------------------------------------
	//--	ctor
	//------------------------------------------------------------------------

	protected FolderRecurser(MomSessionManager bsm, ResourceInfo folInfo, int mprogress) {

		if ((bsm == null) || (folInfo == null)) {
			throw new IllegalArgumentException("Null parameter creating FolderRecurser object");
		}

		_session   = bsm;
		_folinfo   = folInfo;
		_dlgVis    = false;
		_cancelled = false;
		_mprogress = mprogress;

	} // ctor

	//=========================================================================

	//------------------------------------------------------------------------
	//--	instance methods
	//------------------------------------------------------------------------

	///
	///  when recursing into a child folder, will return from the
	///  recursion into the folder to the overload of this
	///  method that the recurser makes for the custom thing.
	///
	@Override
	protected void returnedFromRecursion() { }


	//------------------------------------------------------------------------
	//--	getFolderResInfo()
	//------------------------------------------------------------------------

	public ResourceInfo getFolderResInfo() {
		return _folinfo;
	}


	//------------------------------------------------------------------------
	//--	getMomSessionMgr()
	//------------------------------------------------------------------------

	public MomSessionManager getMomSessionMgr() {
		return _session;
	}


	//------------------------------------------------------------------------
	//--	startRecursion()
	//--	note that this method must only be called once per instance
	//------------------------------------------------------------------------

	@Override
	protected synchronized void startRecursion(String title) {

		msg(title);

		_thread = new RecurserThread(this);

		_dlgVis = true;

		// The dialog is created after the thread object exists and before it starts. This is
		// because recurseIntoFolder calls _rdlg.updateProgress and done() disposes the dialog.
		_rdlg = new RecursionProgressDlg(_session.getFolderBrowserWnd(),
		                                 this, title, true, _mprogress);
		// A worker that ends before the modal dialog blocks would leave it open: hide it until shown.
		javax.swing.Timer closer = new javax.swing.Timer(100, new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) { if (!_dlgVis) _rdlg.setVisible(false); }
		});
		_thread.start();


		 if (_rdlg != null) {
			// Shown after start(). If the dialog is modal, setVisible blocks here, which would be
			// why the worker is started first.
			closer.start();
			_rdlg.setVisible(_dlgVis);
			closer.stop();
		}

	} // startRecursion


	//------------------------------------------------------------------------
	//--	cancel()
	//------------------------------------------------------------------------

	public void cancel() {

	  // The worker checks the cancel flag and ends before its next visit.
	  // Meanwhile, done() closes the dialog from the calling thread. Not synchronized:
	  // startRecursion holds the lock while its modal dialog shows.
	  msg("Recursion into folder was cancelled");

	  _cancelled = true;

	  msg("\n\nFolder Recurser Thread has been asked to stop!!!\n\n\n");

	  done();

	} // cancel()


	//------------------------------------------------------------------------
	//--	done()
	//--	final cleanup code when recursion completes
	//------------------------------------------------------------------------

	public void done() {

		// Called both at the end of run() and by cancel(). The dialog must already exist, so this
		// must only happen after startRecursion.
		_dlgVis = false;
		_rdlg.setVisible(false);
		_rdlg.dispose();

	}


	//------------------------------------------------------------------------
	//--  wasCancelled()
	//------------------------------------------------------------------------

	protected boolean wasCancelled() {
		return _cancelled;
	}

	//================================================================================
	//--	Inner class recurserthread -- context for the recursion loop
			class RecurserThread extends Thread {

				FolderRecurser _fr = null;

				public RecurserThread(FolderRecurser vr) {

					if (vr == null) {
						throw new IllegalArgumentException(
							"Null parameter(s) creating Recurser Thread in Folder Recurser");
					}

					_fr = vr;

				} // ctor


				@Override
				public void run() {

					try {

						long startTime = System.currentTimeMillis();

						msg("Starting folder recursion...");

						// Exceptions are caught, but Errors still end the thread. In that case
						// done() is skipped and the dialog stays open.
						_fr.recurseIntoFolder(_fr._folinfo);

						long endTime = System.currentTimeMillis();

						msg("Recursion into folder took " +
						    (((double) (endTime - startTime)) / 1000.0) + " secs");
					}
					catch (Exception xcp) {
						msg("Xcp recursing into folder:");
						xcp.printStackTrace();
					}

					msg("Thread is done");

					_fr.done();

				} // run

			} // end of inner class RecurserThread

	//================================================================================
	//--	recurseIntoFolder()
	//--	the method that recursively walks folder trees

		private void recurseIntoFolder(ResourceInfo folinfo) throws Exception {

			ObjectId SID = folinfo.getCachedServerId();
			ObjectId FID = folinfo.getResourceId();

			Vector toc = _session.getFolderTOC(SID, FID, null);
			if (toc == null) {
				msg("Null TOC for folder \"" + folinfo.getResourceName() + "\", fid= " + FID.toString());
				return;
			}

         // Counts the folder itself as one progress step, then each resource adds one more.
         _cprogress++;

			int numRes = toc.size();

			for (int i = 0; i < numRes; i++) {

				if (_cancelled) {
					return;
				}

				ResourceInfo resinfo = (ResourceInfo) toc.elementAt(i);

				MIMEType mt = resinfo.getResourceMIMETypeRef();

				String resName = "\"" + resinfo.getResourceName() + "\"";

      		_rdlg.updateProgress(_cprogress, PROCESSING + " " + resinfo.getResourceName());

				// visit the resource
				try {
				   visitResource(resinfo);
				}
				catch (Exception xcp) {		// if a resource visit fails we log it and do nothing else
					msg("Xcp visiting resource " + resName);
					xcp.printStackTrace();
				}

				_cprogress++;

				// Only entries whose MIME major type is "x-nlk-project" are folders and get
				// recursed into. Every other entry has already been visited above.
				if (!mt.getMajorType().equals("x-nlk-project")) {
					continue;
				}
				else {

					// recurse into the folder
					try {
						recurseIntoFolder(resinfo);
					}
					catch (Exception xcp) {
						msg("Xcp recursing into folder " + resName);
						xcp.printStackTrace();
					}

					// return from recusion into folder
					try {
						// Runs even when the recursion into the child failed, so subclasses can
						// rely on being told that the child ended.
						returnedFromRecursion();
					}
					catch (Exception xcp) {
						msg("Xcp returning from recursion in folder " + resName);
						xcp.printStackTrace();
					}
				}
			}	// for (i...)

		} // end of method recurseIntoFolder()


	//================================================================================
	//--	convenience method

		private void msg(String msg) {
			MomMod.msg("(FolderRecurser): " + msg);
		}

		protected int getLastProgress() {
		   return _cprogress;
		}

} // class FolderRecurser
