/*
 * Suggests linking phrases while the user edits a linking-phrase node in a concept map. A set of
 * default phrases, read from a text resource, is merged with each map window's existing
 * linking-phrase labels into one list per window. That list is kept in a table keyed by window and
 * swapped into the shared SuggestionBox when the window is activated. Starting a text edit on a
 * linking phrase records the node and edit action and shows the box. Key events move or pick
 * entries. A selected or chosen entry is merged into the node's label by getNewLabel and posted
 * back as a text-modify event carrying the recorded action id. Stopping the edit adds the final
 * label to the window's list.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.util.CMapComponent;

public class LPSuggesterModHelper implements SuggestionListener
{

  /**
   * Defaults are loaded from the bundled resource file. The helper registers itself as the box's
   * listener, so suggestionSelected and suggestionChosen are called back from the box.
   */
  public LPSuggesterModHelper(Core core, Module module)
  {
    _core = core;
    _module = module;
    _suggestions = new Hashtable(31);
    _defaultSuggestions = getDefaultSuggestions();
    _suggestionBox = new SuggestionBox();
    _suggestionBox.addSuggestionListener(this);
  }

  /**
   * Uses the caller's set as the defaults and fills the box with them up front. cleanupSuggestions
   * keeps any entry found in this set.
   */
  public LPSuggesterModHelper(Core core, Module module, HashSet lpSuggestions)
  {
    _core = core;
    _module = module;
    _suggestions = new Hashtable(31);
    _defaultSuggestions = lpSuggestions;
    Vector suggestions = new Vector(lpSuggestions);
    _suggestionBox = new SuggestionBox(suggestions);
    _suggestionBox.addSuggestionListener(this);
  }

  /**
   * Ignored unless a linking phrase is being edited. The box scrolls to the node's current label,
   * so the list follows what the user has typed so far.
   */
  public void cmapKeyTypedEvtHdlr(CMapKeyTypedEvt evt)
  {
    if (_currentSelectedGNode != null) {
      if (evt._kevt.getKeyCode() != KeyEvent.VK_ENTER) {
        _suggestionBox.scrollTo(_currentSelectedGNode.getNodeLabel());
      }
    }
  }

  /**
   * Tab picks the highlighted entry, and Up and Down move the highlight. Every key except Tab and
   * Escape also repositions the box, including Up and Down.
   */
  public void cmapKeyPressedEvtHdlr(CMapKeyPressedEvt evt)
  {
    if (_currentSelectedGNode != null) {
      if (evt._kevt.getKeyCode() == KeyEvent.VK_TAB) {
        _suggestionBox.selectCurrent();
      } else {
        if (evt._kevt.getKeyCode() == KeyEvent.VK_UP) {
          _suggestionBox.selectionUp();
        } else if (evt._kevt.getKeyCode() == KeyEvent.VK_DOWN) {
          _suggestionBox.selectionDown();
        }
        if (evt._kevt.getKeyCode() != KeyEvent.VK_ESCAPE)
          _suggestionBox.resetLocation();
      }
    }
  }

  /**
   * Reacts only to the node whose edit opened the box. The finished label is appended to the
   * current window's list. That Vector is the same object stored in _suggestions, so the phrase is
   * offered again later in that window. Clearing the node and action id makes the key handlers
   * inert until the next edit starts.
   */
  public void cmapStopTextNodeEvtsHdlr(CMapStopTextEditNodeEvt evt)
  {
    if (evt._ge.equals(_currentSelectedGNode)) {
      _suggestionBox.hideAndDispose();
      String label = _currentSelectedGNode.getNodeLabel();
      if (_currentSuggestions != null && !_currentSuggestions.contains(label)) {
        _currentSuggestions.addElement(label);
      }
      _currentSelectedGNode = null;
      _actionId = null;
    }
  }

  /**
   * Only linking-phrase nodes get suggestions. Concept nodes are ignored.
   */
  public void cmapStartTextNodeEvtHdlr(CMapStartTextEditNodeEvt evt)
  {
    if (evt._ge instanceof GraphicalLinkingPhrase) {
      showBoxAtNode(evt);
    }
  }

  /**
   * The action id is kept so that every label change posted during this edit carries the same
   * action as the edit itself.
   */
  public void showBoxAtNode(CMapStartTextEditNodeEvt evt)
  {
    _currentSelectedGNode = (GraphicalNode)evt._ge;
    _actionId = evt._actionId;
    _suggestionBox.show((CMapWnd)evt._cmapComp.getContainingCoreWnd(),
                        _currentSelectedGNode);
  }

  public void cmapEntityLocationModifiedEvtHdlr(CMapEntityLocationModifiedEvt evt)
  {
    if (evt._ge != null && evt._ge.equals(_currentSelectedGNode)) {
      _suggestionBox.resetLocation();
    }
  }

  /**
   * Unlike the stop-edit handler, this keeps _actionId and does not add the label to the list.
   */
  public void cmapDeselectEntityEvtHdlr(CMapDeselectEntityEvt evt)
  {
    if (_currentSelectedGNode != null) {
      _suggestionBox.hideAndDispose();
      _currentSelectedGNode = null;
    }
  }

  /**
   * Builds the window's list. Defaults come first in the set's iteration order, followed by each
   * linking-phrase label in the map that is not already present, so duplicates are skipped. The
   * list is stored under the window and also becomes the current list.
   */
  public void resourceWndShownEvtHdlr(ResourceWndShownEvt evt)
  {
    if (evt.resWnd instanceof CMapWnd) {
      ConceptMap cMapRef = (((CMapWnd) evt.resWnd).getCMapComponentInFocus()).
                                   getGraphicalConceptMapRef().getConceptMapRef();
      Enumeration linkingPhrases = cMapRef.getLinkingPhraseRefs();
      Vector suggestions = new Vector(_defaultSuggestions);
      if (linkingPhrases.hasMoreElements()) {
        while (linkingPhrases.hasMoreElements()) {
          LinkingPhrase lp = (LinkingPhrase)linkingPhrases.nextElement();
          String label = lp.getLabel();
          if (!suggestions.contains(label)) {
            suggestions.addElement(label);
          }
        }
      }
      _suggestions.put(evt.resWnd, suggestions);
      _suggestionBox.addAllSuggestions(suggestions);
      _currentSuggestions = suggestions;
    }
  }

  /**
   * Switches to the activated window's list, first pruning labels that are neither defaults nor
   * still used in the map. If the window has no stored list yet, the box is left empty and
   * _currentSuggestions stays null.
   */
  public void cmapWndActivatedEvtHdlr(WndActivatedEvt evt)
  {
    CMapWnd cmapWnd = (CMapWnd) evt._coreWnd;
    _cmapComp = cmapWnd.getCMapComponentInFocus();
    _currentSuggestions = (Vector)_suggestions.get(cmapWnd);
    _suggestionBox.clearSuggestions();
    if (_currentSuggestions != null) {
      cleanupSuggestions(_currentSuggestions, _cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
      _suggestionBox.addAllSuggestions(_currentSuggestions);
    }
  }

  /**
   * Drops the closed window's list. It also clears the current component and list, even if another
   * window remains open.
   */
  public void cmapWndClosedEvtHdlr(WndClosedEvt evt)
  {
    _suggestions.remove(evt._coreWnd);
    _cmapComp = null;
    _currentSuggestions = null;
  }

  /**
   * Called while the user browses entries. It rewrites the node's label without hiding the box, so
   * the change can be seen before committing. A failed post is printed and the label is left as it
   * was.
   */
  public void suggestionSelected(String slctdSugg)
  {
    if (_currentSelectedGNode != null && slctdSugg != null) {
      String nodeLabel = getNewLabel(slctdSugg);
      CMapModifyConceptTextEvt cmapAddTextEvt = new CMapModifyConceptTextEvt(_module);
      cmapAddTextEvt._actionId = _actionId;
      cmapAddTextEvt._cmapComp = _cmapComp;
      cmapAddTextEvt._ge = _currentSelectedGNode;
      cmapAddTextEvt._text = nodeLabel;
      try {
          _core.postModuleEvt(cmapAddTextEvt);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  public Core get_core() {
    return _core;
  }
  
  public void set_core(Core core) {
    _core = core;
  }
  
  public CMapComponent getCmapComp() {
    return _cmapComp;
  }
  
  public void setCmapComp(CMapComponent component) {
    _cmapComp = component;
  }
 
  /**
   * Commits an entry: hides the box, returns focus to the map component, and posts the merged
   * label. When the helper's type is "individual", every graphical view of the node also gets the
   * individual style.
   */
  public void suggestionChosen(String slctdSugg)
  {
    if (_currentSelectedGNode != null && slctdSugg != null) {
      _suggestionBox.hideAndDispose();
			String nodeLabel = getNewLabel(slctdSugg);
      CMapModifyConceptTextEvt cmapAddTextEvt = new CMapModifyConceptTextEvt(_module);
      cmapAddTextEvt._actionId = _actionId;
      cmapAddTextEvt._cmapComp = _cmapComp;
      cmapAddTextEvt._ge = _currentSelectedGNode;
      cmapAddTextEvt._text = nodeLabel;
      _cmapComp.requestFocus();
      try {
          _core.postModuleEvt(cmapAddTextEvt);
      } catch (Exception e) {        
      e.printStackTrace();
      }
      // nodes edited in "individual" mode get the individual node style
      if ("individual".equals(_type))
      {
        changeStyle(_currentSelectedGNode.getNodeRef(), CodeStyles.getIndividualNodeStyles());
        
      }
    }
  }
  
  // marks the nodes connected to the given linking phrase as literals
  private void changeChildrenToLiterals(GraphicalNode gnode, ObjectId lpNodeId) {
    Vector v_gnodes = new Vector();
    if (gnode instanceof GraphicalLinkingPhrase) {
      LinkingPhrase lpNode = ((GraphicalLinkingPhrase)gnode).getLinkingPhraseRef();
      Enumeration inConnections = lpNode.getOutgoingConnectionRefs();
      while (inConnections.hasMoreElements()) {
        Connection inconnection = (Connection)inConnections.nextElement();
        if (inconnection.getFirstNodeRef().equals(lpNode)) {
          inconnection.getSecondNodeRef().put("node_type", "literal");
          changeStyle(inconnection.getSecondNodeRef(), CodeStyles.getLiteralNodeStyles());
          v_gnodes.add(inconnection.getSecondNodeRef());
        } else if (inconnection.getSecondNodeRef().equals(lpNode)) {
          inconnection.getFirstNodeRef().put("node_type", "literal");
          changeStyle(inconnection.getFirstNodeRef(), CodeStyles.getLiteralNodeStyles());
          v_gnodes.add(inconnection.getFirstNodeRef());
        }
      }
      CMapRepaintAllEntitiesEvt cmapRepaintAllEvt = new CMapRepaintAllEntitiesEvt(_module);
      cmapRepaintAllEvt._cmapComp = _cmapComp;
      try {
        _core.postModuleEvt(cmapRepaintAllEvt);
      } catch(Exception e) {
          System.out.println("stack trace in LPSuggesterModHelper::changeChildrenToLiterals");
          e.printStackTrace();
      }
    }
  } 

  /**
   * Gives every graphical representation of the model node the same style sheet, so all views of
   * the node change together.
   */
  private void changeStyle(Node node, StyleSheet stylesheet) {
    Enumeration gnodes = node.getGraphicalRepRefs();
    while (gnodes.hasMoreElements()) {
      GraphicalNode gnode = (GraphicalNode)gnodes.nextElement();
      gnode.setStyleSheet(stylesheet);
    }
  }
 
  /**
   * Merges the chosen phrase into the current label, which is split on newlines into up to three
   * parts. Example: label "has\nmust be" with "at least" gives line1 "has", line2 "must be" and an
   * empty line3. "must be" is a two-line phrase, so it joins line1, and an empty line3 becomes
   * "<n>", giving "has\nmust be\nat least\n<n>". Label "is a" with "can be" gives "<property>\ncan
   * be". Any phrase outside the three lists replaces the whole label.
   */
  private String getNewLabel(String slctdSugg)
  {
			String label = _currentSelectedGNode.getNodeLabel();
			int lineBreak, lineBreak2, threeLineBreak;
			label.length();
			// The first and last newline bound the middle part. With exactly one newline, both
			// indexes are equal, and the label counts as two lines.
			lineBreak = label.indexOf("\n");
			threeLineBreak = label.lastIndexOf("\n");
			String line1, line2, line3;
			boolean lineThreeEmpty = false;
			
			if (lineBreak < 0) {
				line1 = label;
				line2 = "";
				line3 = "";
			} else {
				line1 = label.substring(0,lineBreak);
				if (threeLineBreak > lineBreak) {
					line2 = label.substring(lineBreak+1, threeLineBreak);
					lineBreak2 = line2.indexOf("\n");
					// For a label such as "a\nb\nc\nd", line2 is "b\nc". Choosing a three-line
					// phrase moves "b" up into line1.
					if (lineBreak2 > 0 && isThreeLineLabel(slctdSugg)) {
						line1 += "\n" + line2.substring(0, lineBreak2);
						line2 = line2.substring(lineBreak2+1);
					}
					line3 = label.substring(threeLineBreak+1);
					// Choosing a two-line phrase instead pushes the later middle line down into
					// line3. The flag records this so the two-line branch keeps line3.
					if (lineBreak2 > 0 && isTwoLineLabel(slctdSugg)) {
						line3 = line2.substring(lineBreak2+1) + "\n" + line3;
						line2 = line2.substring(0, lineBreak2);
						lineThreeEmpty = true;
					}
				} else {
					line2 = label.substring(lineBreak+1);
					line3 = "";
				}
			} if (isThreeLineLabel(slctdSugg)) {
					if (isTwoLineLabel(line2)) { // two words or phrase becomes property
						line1 += "\n" + line2;
					} if (isOneLineLabel(line1)) { // one word or global phrase becomes property
						line1 = "<property>";
					}
					line2 = "\n" + slctdSugg;
					if (line3.equals("")) {
						line3 = "\n" + "<n>";
					} else {
						line3 = "\n" + line3;
					}
				} else if (isTwoLineLabel(slctdSugg)) {
					if (isOneLineLabel(line1)) { // one word becomes property
						line1 = "<property>";
					}
					line2 = "\n" + slctdSugg;
					if (lineThreeEmpty == true) {
						line3 = "\n" + line3;
					} else
						line3 = "";
				} else {
					line1 = slctdSugg;
					line2 = "";
					line3 = "";
				}
			slctdSugg = line1+line2+line3;
			return slctdSugg;
			}
		
		/**
		 * All three phrase-type checks are exact, case-sensitive matches against fixed lists.
		 * Labels with extra spaces or different case fall through to plain replacement.
		 */
		private boolean isOneLineLabel(String line1) {
			if (line1.equals("????") ||
					line1.equals("are") || line1.equals("is a") 
					|| line1.equals("exact opposite of") 
					|| line1.equals("different from")) {
				return true;
			}
			return false;
		}
			
		private boolean isTwoLineLabel(String line) {
			if (line.equals("must be") || line.equals("must be exactly") 
					|| line.equals("can be") || line.equals("(>>=)") || line.equals("(=<<)")
						|| line.equals("(<=>)") || line.equals("(=>=>)") || line.equals("(ObjectProperty)") 
											|| line.equals("(DataTypeProperty)") || line.equals("cannot be")) {
				return true;
			} else
				return false;
		}
	
		/**
		 * Cardinality phrases need a third line for the count, which getNewLabel fills with "<n>"
		 * when the label has none.
		 */
		private boolean isThreeLineLabel(String line) {
			if (line.equals("at least") || line.equals("at most") 
								|| line.equals("exactly")) {
				return true;
			} else
				return false;
		}

  public GraphicalNode getCurrentSelectedGNode()
  {
    return _currentSelectedGNode;
  }

  public void setCurrentSelectedGNode(GraphicalNode gnode)
  {
    _currentSelectedGNode = gnode;
  }


  private Core _core;
  private Module _module;
  private SuggestionBox _suggestionBox;
  private HashSet _defaultSuggestions;
  /**
   * Maps each map window to its Vector of suggestion strings. Entries are added when a window is
   * shown and removed when it closes.
   */
  private Hashtable _suggestions;
  /**
   * Points to the active window's Vector in _suggestions rather than a copy, so additions made
   * here are kept.
   */
  private Vector _currentSuggestions;
  private GraphicalNode _currentSelectedGNode = null;
  private ObjectId _actionId = null;
  private CMapComponent _cmapComp = null;
  private static final String LP_SUGGESTIONS = "lpSuggestions.txt";

  /**
   * Walks the list with a manual index that advances only on keeps, so removing an element does
   * not skip the one that slides into its place. A label survives if it is a default or still a
   * linking-phrase label in the map.
   */
  private void cleanupSuggestions(Vector suggestions, ConceptMap cMapRef)
  {
    HashSet lps = new HashSet();
    Enumeration lpsRef = cMapRef.getLinkingPhraseRefs();
    String label;
    while (lpsRef.hasMoreElements()) {
     label = ((LinkingPhrase)lpsRef.nextElement()).getLabel();
     label.replaceAll("\n","");
     label.replaceAll("\t", "");
     lps.add(label);
    }
    for (int i = 0; i < suggestions.size();) {
      if (_defaultSuggestions.contains(suggestions.elementAt(i))) {
        i++;
      } else if (lps.contains(suggestions.elementAt(i))) {
        i++;
      } else {
        suggestions.removeElementAt(i);
      }
    }
  }

  /**
   * The file name is relative, so it is looked up in this class's package on the classpath. Each
   * line is trimmed and added. A missing file is reported and yields an empty set. A read error
   * keeps whatever lines were read before it.
   */
  private HashSet getDefaultSuggestions()
  {
    HashSet suggestions = new HashSet();
    URL url = LPSuggesterModHelper.class.getResource(LP_SUGGESTIONS);
    if (url == null) {
      System.err.println("Missing linking phrase file '" + LP_SUGGESTIONS + "'");
    } else {
      try {
        InputStreamReader isr = new InputStreamReader(url.openStream());
        BufferedReader br = new BufferedReader(isr);

        String line;
        while ( (line = br.readLine()) != null) {
          suggestions.add(line.trim());
        }
        br.close();
      } catch (Exception E) {
        E.printStackTrace();
      }
    }
    return suggestions;
  }

  protected static void msg(String s) {
    System.out.println("(LPSuggesterMod) "+s);
  }
	
  /**
   * Only the value "individual" changes behaviour, in suggestionChosen.
   */
  public void setType(String string) {
		_type = string;
	}
  
	private String _type = null;

}
