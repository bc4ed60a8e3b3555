/*
 * Holds one shared stack of pending thumbnail jobs: addElement pushes a job, marks its resource
 * pending and wakes waiters, while nextElement blocks until a job exists and returns the newest
 * first.
 */
package nlk.util;

import java.util.Stack;

import nlk.resio.ProjectManager;

public class ThumbnailList {

  public static synchronized ThumbnailList getInstance() {
    if(_instance == null) {
      _instance = new ThumbnailList();
    }
    return _instance;
  }

  public synchronized ThumbnailElement nextElement()  {
    // Re-checks after each wake, since another waiter may pop first.
    while (_stack.empty()) {
      try {
        wait();
      } catch (InterruptedException e) {
          //silent catch
      }
    }
    return(ThumbnailElement)_stack.pop();
  }

  public synchronized void addElement(ThumbnailElement te) {
    _stack.push(te); 
    ProjectManager.setPendingThumbnail(te.getResourceId(), true);
    notifyAll();
  }
  
  public synchronized boolean stackEmpty() {
     return _stack.empty();
  }

  private Stack _stack = new Stack();
  private static ThumbnailList _instance = null;

}
