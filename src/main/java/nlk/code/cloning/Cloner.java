/*
 * Runs Decloner's task unchanged except that any exception escaping it is printed as a stack
 * trace; overriding msg makes the inherited progress messages print with a "Cloner:" prefix.
 */
package nlk.code.cloning;

import nlk.cmap.CMapWnd;

public class Cloner extends Decloner {

    // the constructor just passes all the buck to the superclass.
    public Cloner (CMapWnd parentWindow_, String taskName_, String messageString_,
		   boolean isCancelable_, int ticks_, int intervalms_)
    {

	super(parentWindow_, taskName_, messageString_, isCancelable_, ticks_, intervalms_);
    }

    public void doTask ()
    {
	try {
	    super.doTask();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected void msg (String m)
    {System.out.println("Cloner: " + m);}
}
