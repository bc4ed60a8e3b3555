package nlk.util;

import EDU.oswego.cs.dl.util.concurrent.Mutex;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import core.util.CoreOptionPane;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;

/**
  * Runs a command in a separate thread and lets the calling
  * thread wait on the process to complete before
  * continuing. This allows a user to specify the number of
  * seconds given as a timeout until a confirm dialog box is prompted
  * containing an error prompt passed to this class and allowing the 
  * user to stop the process if necessary. 
  */

public class ProcessRunner {

    Component _parent = null;  // used for confirm dialog
    String _command = "";  // Command passed to exec
    int _timeout = 0;  // Time to wait before confirm dialog given
    String _errorMsg = ""; // message to show in confirm dialog
    boolean _runComplete = false; // turned to true if run Ok
    ProcessRunner _this = null;  // a reference to this runner
    Process _proc = null;  // A reference to the process (if still running)
    /**
     * Shared between the worker thread and run(): the worker holds it while the process runs, and
     * run() waits on it with a timeout.
     */
    Sync _lock;  // held by the running thread while the process runs
    volatile boolean _started = false;  // turned to true once the process is started (read by run() in a spin)

    public ProcessRunner(Component parent, String command,
                         int timeout, String errorMsg) {

      _parent = parent;
      _command = command;
      _timeout = timeout;
      _errorMsg = errorMsg;
      _this = this;
      _lock = new Mutex();
    }

    /**
     * A simpler constructor that can be used to avoid a confirm dialog
     * All parameters are here is the same as the previous constructor
     */
    
    public ProcessRunner(String command, int timeout) {
        this(null, command, timeout, null);
    }

  

  /**
   * This method actually creates the separate thread which runs the 
   * command given to it and holds the lock while the process runs.
   * The lock is released when the process ends, which lets the run()
   * method continue.
   */
  final private void runProcess() {
    // The lock is taken inside the new thread, so run() must not hold it when this starts or the
    // worker would block.
    new Thread() {
      public void run() {
        try {
          System.out.println("Aquiring lock");
          _lock.acquire();
          System.out.println("Process starting");
          _proc = Runtime.getRuntime().exec(_command);
          _proc.getOutputStream().close();
          drain(_proc.getInputStream());
          drain(_proc.getErrorStream());
          _started = true;
          _proc.waitFor();
          _runComplete = true;
          System.out.println("Process finished");
        }
        catch(IOException e) {
          e.printStackTrace();
        }
        catch(InterruptedException e) {
          e.printStackTrace();
        }
        finally {
          // Released on every path, including a failed exec, so a waiter on the lock is not left
          // blocked by the worker; a failed exec counts as started so that run() stops waiting.
          _started = true;
          _lock.release();
          System.out.println("Lock Released");
        }
      }
    }.start();

  }

  /**
   * Reads the given process stream to its end in a separate thread
   * and then closes it, so the process never blocks on a full pipe.
   */
  private static void drain(final InputStream in) {
    Thread t = new Thread() {
      public void run() {
        byte[] buf = new byte[4096];
        try {
          while(in.read(buf) != -1) {
          }
        }
        catch(IOException e) {
        }
        finally {
          try {
            in.close();
          }
          catch(IOException e) {
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }


  /**
   * This method should be called to get the calling thread to wait for
   * the process which is executed in the other thread to complete.
   * If the process does not finish by the set timeout, a confirm dialog
   * will be prompted allowing users to kill the process.
   * @return: the return indicates if the process completed correctly or
   * not to simplify the logic if further work continues after
   * the process has completed.
   */
  public boolean run() {
    boolean keepWaiting = true;
    // Releases before the first acquire; with a fresh Mutex this call runs before the worker has
    // taken the lock.
    _lock.release();
    runProcess();
    do {
    
        try {
          //wait until the process has been started
          if(!_started) {
            // Loops without sleeping until the worker sets _started (also after a failed exec).
            continue;
          }
          System.out.println("Attempting lock");
          // The timeout is in seconds, converted to milliseconds here; with 10 the wait is 10000
          // ms. When the attempt succeeds the lock is not released here.
          if(_lock.attempt(_timeout * 1000)) {
            System.out.println("Attempt success");
          }
          if(_runComplete == false) {
            // Any answer other than 0 destroys the process and returns false; answering 0 goes
            // round the loop and waits another timeout. With no one to ask, the timeout ends the run.
            if(_parent == null || _errorMsg == null || 0 != CoreOptionPane.showConfirmDialog(_parent, _errorMsg)) {
              keepWaiting = false;
              if(_proc != null) {
                _proc.destroy();
                _proc = null;
              }
              System.out.println("Returning false");
              return false;
            }
          }
          else if(_runComplete == true) {
            System.out.println("Run Complete returning true");
            return true;
          }
        }catch(InterruptedException e) {
          System.out.println("Wait was interrupted....");
        }
      }while(keepWaiting);
      return false;
  }
  /**
    * This main is for testing purposes.
    */
  public static void main(String []args)
  {
    JFrame jf = new JFrame("ProcessRunner");
    jf.setSize(200, 200);
    jf.setVisible(true);
    String cmd = "sleep 5";
    int to = 10;
    String msg = "LongRun did not complete. Continue Waiting?";
    ProcessRunner pr = new ProcessRunner(jf, cmd, to, msg);
    if(pr.run()) {
        System.out.println("Process finished correctly");
    }
    else {
        System.out.println("Process did not finish correctly");
    }
    System.out.println("Exiting.");
    System.exit(0);
  }
}
