package nlk.code;

import core.base.CoreJWindow;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
  * A popup window holding a sorted list of suggestions.  Registered
  * SuggestionListeners are told when a suggestion is selected or chosen.
  */

public class SuggestionBox
{
    /**
      * Instantiates a new SuggestionBox
      */

    public SuggestionBox()
    {
	this(null);
    }

    /**
      * Instantiates an already populated SuggestionBox
      */

    public SuggestionBox(Vector suggestions)
    {
	_listeners = new Vector(2);

	// The suggestions list will be the contents for the scroll pane

	DefaultListModel model = new DefaultListModel();
	// Holds the original strings in step with the list model, which holds the displayed labels.
	// Both must be changed at the same index together, since listeners receive the entry from this
	// vector.
	_suggestions = new Vector();
	_suggestionsList = new JList(model);
	_suggestionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	_suggestionsList.setVisibleRowCount(VISIBLE_SUGGESTIONS);
	_suggestionsList.addMouseListener(
				new MouseAdapter()
				{
				    public void mouseClicked(MouseEvent me)
				    {
				    // A plain single click reports the row as selected and a double click reports
				    // it as chosen. Clicks with Alt or Meta held are ignored.
				    if((me.getClickCount() == 1)
					&& (me.isAltDown() == false)
					&& (me.isMetaDown() == false))
				    {
					// The index is -1 when nothing is selected, so the guard below skips
					// notification.
					int index = _suggestionsList.getSelectedIndex();
					if(index >= 0)
					{
					    suggestionSelected((String)_suggestions.elementAt(index));
					}
				    }
				    else if((me.getClickCount() == 2)
					&& (me.isAltDown() == false)
					&& (me.isMetaDown() == false))
					{
					    int index = _suggestionsList.getSelectedIndex();
					    if(index >= 0)
					    {
						String selection = (String)_suggestions.elementAt(index);
						suggestionChosen(selection);
					    }
					}
				    }
				}
	    );
        _suggestionsList.addKeyListener(
                                new KeyAdapter()
                                {
                                    public void keyPressed(KeyEvent ke)
                                    {
                                    // Enter or Space chooses the selected row, and Escape closes
                                    // the popup.
                                    if((ke.getKeyCode() == KeyEvent.VK_ENTER)
                                        || (ke.getKeyCode() == KeyEvent.VK_SPACE))
                                    {
                                        int index = _suggestionsList.getSelectedIndex();
                                        if(index >= 0)
                                        {
                                            String selection = (String)_suggestions.elementAt(index);
                                            suggestionChosen(selection);
                                        }
                                    }
                                    else if(ke.getKeyCode() == KeyEvent.VK_ESCAPE)
                                    {
                                        hideAndDispose();
                                    }
                                    }
                                }
            );
	// Added after the listeners are registered but before any window exists; adding does not
	// notify listeners.
	addAllSuggestions(suggestions);

	_scrollPane = new JScrollPane();
	_scrollPane.getViewport().setView(_suggestionsList);
	_scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
	JScrollBar hScrollBar = _scrollPane.getHorizontalScrollBar();
	Dimension hDim = hScrollBar.getPreferredSize();
	// Sets the scrollbar thickness to 10 pixels; the vertical bar gets the same value as its width
	// below.
	hDim.height = MAX_SCROLLBAR_WIDTH;
	hScrollBar.setPreferredSize(hDim);
	_scrollPane.setHorizontalScrollBar(hScrollBar);
	JScrollBar vScrollBar = _scrollPane.getVerticalScrollBar();
	Dimension vDim = vScrollBar.getPreferredSize();
	vDim.width = MAX_SCROLLBAR_WIDTH;
	vScrollBar.setPreferredSize(vDim);
	_scrollPane.setVerticalScrollBar(vScrollBar);
	Dimension dim = _scrollPane.getPreferredSize();
	// Width is fixed at 250 pixels, while the height comes from the list's six visible rows.
	dim.width = MAX_BOX_WIDTH;

	_scrollPane.setPreferredSize(dim);
    }

    public void clearSuggestions()
    {
        DefaultListModel model = (DefaultListModel)_suggestionsList.getModel();
        model.clear();
	_suggestions.clear();
    }

    /**
     * Keeps the list in ascending order of label by a linear scan, so each insertion costs O(n).
     * Two suggestions whose labels match, such as "a\nb" and "a b", count as duplicates, and only
     * the first is kept.
     */
    public void addSuggestion(String sug)
    {
        // Remove any line breaks.

        String label = sug.replaceAll("\n", " ");

        DefaultListModel model = (DefaultListModel)_suggestionsList.getModel();

        // Insert sorted
        int i = 0;
        boolean added = false;

        while(i < model.size())
        {
            int sortResult = label.compareTo((String)model.elementAt(i));
            if(sortResult < 0)
            {
                model.insertElementAt(label, i);
		_suggestions.insertElementAt(sug, i);
                added = true;
                break;
            }
            else if(sortResult == 0)
            {
                // Throw duplicates away
                return;
            }

	    i++;
        }

        if(!added)
        {
            model.addElement(label);
	    _suggestions.addElement(sug);
        }
    }

    public void addAllSuggestions(Vector sugs)
    {
	if(sugs == null)
	    return;

	int numSugs = sugs.size();
	for(int i = 0; i < numSugs; i++)
	{
	    addSuggestion((String)sugs.elementAt(i));
	}
    }

    /**
     * Appends without ordering or duplicate checks. A later addSuggestion assumes ascending order
     * when it picks its position.
     */
    public void addSuggestionNoSort(String sug)
    {
	// Remove any line breaks.

	String label = sug.replaceAll("\n", " ");

	DefaultListModel model = (DefaultListModel)_suggestionsList.getModel();
	model.addElement(label);
	_suggestions.addElement(sug);
    }

    public void addSuggestionListener(SuggestionListener listener)
    {
        _listeners.addElement(listener);
    }

    /**
      * Creates the popup window and shows it at the specified GraphicalNode
      * @param cwnd the parent CMapWnd
      * @param gn GraphicalNode at which the box appears
      */

    public void show(CMapWnd cwnd, GraphicalNode gn)
    {
        // Each call builds a new window; hideAndDispose releases it.
        _window = new CoreJWindow(cwnd);
	// The popup never takes keyboard focus, so showing it leaves focus where it was.
	_window.setFocusable(false);
	_window.setFocusableWindowState(false);

        _window.getContentPane().add(_scrollPane);
        // Placed after the window exists, because setLocation does nothing while _window is null.
        setLocation(cwnd, gn);
        _window.pack();
        _window.setVisible(true);
    }

    /**
      * It is good practice to always call this method on any SuggestionBox
      * you are done with.  This disposes of an underlying Window object.
      */

    public void hideAndDispose()
    {
        // A second call does nothing, because the window reference is cleared.
        if(_window != null)
        {
            _window.setVisible(false);
            _window.removeAll();
            _window.dispose();
            _window = null;
        }
    }

    /**
     * Sets the visibility of the SuggestionBox to <b>vis</b>.
     * @param vis visibility of this SB
     */

    public void setVisible(boolean vis)
    {
	if(_window != null)
	    _window.setVisible(vis);
    }

    /**
      * Selects the first suggestion in the list that starts with the given
      * parameter and scrolls it into view.
      * @param str beginning of a suggestion to find in the list
      */

    public void scrollTo(String str)
    {
        DefaultListModel model = (DefaultListModel)_suggestionsList.getModel();
        int i = 0;

        // i is advanced past each row as it is tested, so after a match it points one past the
        // hit. If no label starts with str, the method returns without changing the selection.
        while(i < model.size())
        {
            if(((String)model.elementAt(i++)).startsWith(str))
            {
                break;
            }
            if(i >= model.size())
                return;
        }
        // On an empty model the loop never runs and i becomes -1, which is why index 0 is
        // requested below.
        i--;

        if(i < 0)
            _suggestionsList.setSelectedIndex(0);
        else
            _suggestionsList.setSelectedIndex(i);

        // A match above the viewport is scrolled to directly. Otherwise the row five below it is
        // made visible, so the match lands at the top. With 20 rows and a match at 10, row 15 is
        // shown, giving rows 10 to 15; a match at 17 is clamped to row 19.
        if(_suggestionsList.getFirstVisibleIndex() > i)
            _suggestionsList.ensureIndexIsVisible(i);
        else
        {
            if((i + _suggestionsList.getVisibleRowCount() - 1) > (_suggestionsList.getModel().getSize() - 1))
                _suggestionsList.ensureIndexIsVisible(_suggestionsList.getModel().getSize() - 1);
            else
                _suggestionsList.ensureIndexIsVisible(i + _suggestionsList.getVisibleRowCount() - 1);
        }
    }

    /**
      * Moves the popup window back to the node it was last placed at.
      */

    public void resetLocation()
    {
	// Uses the window and node stored by the last setLocation call; before show it does nothing.
	setLocation(_cwnd, _gn);
    }

    /**
      * Gets the selected suggestion String and calls suggestionChosen
      */

    public void selectCurrent()
    {
        // Requires a selection; with none, elementAt(-1) throws.
        String selection = (String)_suggestions.elementAt(_suggestionsList.getSelectedIndex());
        suggestionChosen(selection);
    }

    /**
      * Scrolls up one row in the list.  Useful for programmatically
      * moving through the list.
      * @see #selectionDown
      */

    public void selectionUp()
    {
        int index = _suggestionsList.getSelectedIndex();
        // With no selection the index becomes -2, and at the top it becomes -1, so nothing changes
        // in either case.
        index--;
        if(index >= 0)
        {
            _suggestionsList.setSelectedIndex(index);
            _suggestionsList.ensureIndexIsVisible(index);
            suggestionSelected((String)_suggestions.elementAt(index));
        }
    }

    /**
      * Scrolls down one row in the list.  Useful for programmatically
      * moving through the list.
      * @see #selectionUp
      */

    public void selectionDown()
    {
        int index = _suggestionsList.getSelectedIndex();
        // With no selection the index becomes 0, so the first row is selected.
        index++;
        if (index < _suggestionsList.getModel().getSize())
        {
            _suggestionsList.setSelectedIndex(index);
            _suggestionsList.ensureIndexIsVisible(index);
            suggestionSelected((String)_suggestions.elementAt(index));
        }
    }

    // Private data

    private final int MAX_BOX_WIDTH = 250;
    private final int VISIBLE_SUGGESTIONS = 6;
    private final int MAX_SCROLLBAR_WIDTH = 10;
    private Vector _listeners;
    private Vector _suggestions;
    private JList _suggestionsList;
    private JScrollPane _scrollPane;
    private GraphicalNode _gn = null;
    private CMapWnd _cwnd = null;
    private CoreJWindow _window = null;

    /**
     * Places the popup window at the left edge of <b>gn</b>, halfway down
     * its height, and remembers the parameters for resetLocation.
     * Does nothing if the window has not been created.
     * @param cwnd the parent CMapWnd
     * @param gn context GraphicalNode
     */

    private void setLocation(CMapWnd cwnd, GraphicalNode gn)
    {
        // Make sure the window has already been instantiated
        if(_window == null)
            return;

	// Store some data to use for future re-instantiations
	_gn = gn;
	_cwnd = cwnd;

        // Set position of the popup
	CMapComponent cmc = cwnd.getCMapComponentInFocus();
        Point popupLoc = null;
        if(gn != null)
        {
            // The map point is the node's left edge at half its height, converted to component and
            // then to screen coordinates.
            popupLoc = cmc.MapToComponent(gn.getX(),
                gn.getY() + gn.getHeight()/2);

            SwingUtilities.convertPointToScreen(popupLoc, cmc);
            // Skips the move when the popup is already showing at that exact point.
            if(! (_window.isShowing()
                && _window.getLocationOnScreen().equals(popupLoc)))
            {
                _window.setLocation(popupLoc);
            }
        }
    }

    private void suggestionSelected(String sug)
    {
        if(_listeners.isEmpty())
            return;
        else
        {
            // Listeners are notified in registration order; size is reread on each pass, so a
            // listener added during dispatch is also called.
            for(int i = 0; i < _listeners.size(); i++)
            {
                SuggestionListener sl = (SuggestionListener)_listeners.elementAt(i);
                sl.suggestionSelected(sug);
            }
        }
    }

    private void suggestionChosen(String sug)
    {
        if(_listeners.isEmpty())
            return;
        else
        {
            for(int i = 0; i < _listeners.size(); i++)
            {
                SuggestionListener sl = (SuggestionListener)_listeners.elementAt(i);
                sl.suggestionChosen(sug);
            }
        }
    }
}
