package nlk.code;

import core.base.CoreWnd;

/**
 * This class is used as a container for spawning off threads that show dialogs
 * displaying progress to the user. Classes sub-classing MonitoredTask must
 * implement the doTask() method and simply call updateProgress() periodically
 * to notify the progress monitoring.
 *
 * Example Usage:
 *
 * class CalcConceptRank extends MonitoredTask
 * {
 * CalcConceptRank(CoreWnd parentWnd, String dlgTitle, String dlgLabel, boolean cancelButton, int maxProg, int dlgDelay)
 * {
 * super(parentWnd, dlgTitle, dlgLabel, cancelButton, maxProg, dlgDelay);
 * }
 * public void doTask()
 * {
 * for(int i = 0; i < 100; i++)
 * {
 * // do something that takes some time
 * updateProgress(i);
 * }
 * }
 * }
 *
 *
 * and it might get used this way:
 * <code>
 * MonitoredTask bc = new CalcConceptRank(this, "Title", "Label", true, 25, 0);
 * </code>
 */


public abstract class MonitoredTask implements Runnable, Cancelable {

	protected CoreWnd parentWnd;
	String dlgTitle;
	String dlgLabel;
	boolean cancelButton;
	int maxProgress;
	int dlgDelay;

	ProgressDlg progDlg;
	Thread taskThread;
	Thread dlgThread;

	boolean cancelled = false;
	boolean done = false;
	boolean showDialog = true;

	public MonitoredTask(CoreWnd parentWnd, String dlgTitle, String dlgLabel,
			boolean cancelButton, int maxProgress, int dlgDelay) {
		this(parentWnd, dlgTitle, dlgLabel, cancelButton, maxProgress,
				dlgDelay, true);
	}

	public MonitoredTask(CoreWnd parentWnd, String dlgTitle, String dlgLabel,
			boolean cancelButton, int maxProgress, int dlgDelay,
			boolean showDialog) {
		msg("Entering Constructor");

		this.parentWnd = parentWnd;
		this.dlgTitle = dlgTitle;
		this.dlgLabel = dlgLabel;
		this.cancelButton = cancelButton;
		this.maxProgress = maxProgress;
		this.dlgDelay = dlgDelay;
		this.showDialog = showDialog;

		// The dialog is built before the thread starts, so updateProgress calls from doTask always
		// find it.
		progDlg = new ProgressDlg(this.parentWnd, this, this.dlgTitle,
				this.dlgLabel, this.cancelButton, this.maxProgress);
		taskThread = new Thread(this);

		msg("Ending Constructor, about to start taskThread");
		// The task starts inside this constructor. Subclass constructors finish later, so doTask
		// must not rely on fields they assign.
		taskThread.start();
	}

	public final void run() {
		dlgThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The dialog appears only after dlgDelay ms, and only if the task is
					// unfinished, not cancelled and showDialog is set. Short tasks never show it.
					if (dlgDelay > 0) {
						Thread.sleep(dlgDelay);
					}
					progDlg.setVisible(!done && !cancelled && showDialog);
				} catch (Exception e) {
					System.out.println("\n\nInterrupted: ");
					e.printStackTrace();
				}
			}
		});
		// A daemon thread, so a pending delay never keeps the JVM running.
		dlgThread.setDaemon(true);
		dlgThread.start();

		try {
			doTask();
		} catch (Exception e) {
			// The dialog is hidden even when doTask throws.
			e.printStackTrace();
		}

		done = true;
		progDlg.setVisible(false);
		// After this point updateProgress may only be called from within doTask, and
		// getProgressDlg returns null.
		progDlg = null;
	}

	protected final void updateProgress(int newValue) {
		progDlg.updateProgress(newValue);
	}

	protected final void updateProgress(int newValue, String newNote) {
		progDlg.updateProgress(newValue, newNote);
	}

	public abstract void doTask();

	public final Thread getTaskThread() {
		return taskThread;
	}

	public final ProgressDlg getProgressDlg() {
		return progDlg;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Only sets a flag. doTask has to poll isCancelled to actually stop.
	 */
	public final void cancel() {
		cancelled = true;
	}

	protected void msg(String msg) {
		System.out.println("MonitoredTask: " + msg);
	}
}
