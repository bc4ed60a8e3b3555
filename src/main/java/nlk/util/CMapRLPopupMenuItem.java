/*
 * Shows one resource link's name as a clickable row of a popup menu. The constructor takes font
 * and background settings from the drawing context, resolved against the link's style sheet, and
 * sizes the row to fit the name; paintComponent draws that name. The inner mouse listener
 * highlights the row while the pointer is over it. On a click it sends one ActionEvent to every
 * listener registered through addActionListener, whose list is created on the first add.
 */
package nlk.util;

import core.base.CoreCnt;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalResourceLink;
import nlk.base.ResourceLink;
import nlk.base.StyleSheet;

/**
  * A component which is a graphical representation of a ResourceLink
  * suitable for inclusion into the Link popup menu.
  */
public class CMapRLPopupMenuItem extends CoreCnt {

  protected GraphicalResourceLink _grl;

  public CMapRLPopupMenuItem(GraphicalResourceLink a_grl, 
                                          DrawingContext a_dc) {
    super();
    _grl = a_grl;

    ResourceLink rl = _grl.getResourceLinkRef();
    StyleSheet a_style_sheet = _grl.getStyleSheet();

    //** get drawing context
    ExtColor bg_color = (ExtColor) a_dc.get("nlk.base.graphicalresourcelink.background.color",
                                                     a_style_sheet); 
    // Each setting may come back null; the lines below then fall back to a plain 10-point sans
    // serif font.
    String fontName = (String) a_dc.get("nlk.base.graphicalresourcelink.text.font.name",
                                         a_style_sheet);
    Integer fontSize = (Integer) a_dc.get("nlk.base.graphicalresourcelink.text.font.size",
                                          a_style_sheet);
    Integer fontStyle = (Integer) a_dc.get("nlk.base.graphicalresourcelink.text.font.style",
                                           a_style_sheet);

    //use some defaults if these are null
    if (fontName == null) fontName = "SanSerif";
    if (fontSize == null) fontSize = new Integer(10);
    if (fontStyle == null) fontStyle = new Integer(Font.PLAIN);

    Font font = new Font(fontName, fontStyle.intValue(), fontSize.intValue());
    setFont(font);

    //** set tool tip
    String description = rl.getResourceDescription();
    if(description != null && description.length() > 0) {
      setToolTipText(description);
    }

    //** set background
    if (bg_color != null && !bg_color.isTransparent())
      setBackground(bg_color);

    //** set colors and cursor
    setForeground(SystemColor.textText);
    setBackground(SystemColor.text);
    Cursor c = new Cursor(Cursor.HAND_CURSOR);
    setCursor(c);

    //** compute the preferred size of the menu item
    FontMetrics fm = getFontMetrics(font);
    Dimension d = new Dimension();
    d.width = fm.stringWidth(rl.getResourceName());
    d.height = fm.getHeight();

    // Adds 3 pixels of padding on each side, which paintComponent relies on by drawing the text at
    // x = 3; a name 80 pixels wide with a font height of 13 gives a preferred size of 86 by 19.
    d.width += 6; 
    d.height += 6;
    setPreferredSize(d);
    setMinimumSize(d);

    setFocusable(true);

    addMouseListener(new MyMouseListener());
  }

  public void paintComponent(Graphics g) {
    Dimension d = getSize();

    //draw background of full width of viewport
    FontMetrics fm = getFontMetrics(getFont());

    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(getForeground());
    g.setFont(getFont());

    // The baseline is 3 pixels down plus the line height less the maximum descent, so with a
    // height of 13 and a descent of 3 the baseline is at y = 13.
    g.drawString(_grl.getResourceLinkRef().getResourceName(), 
       3, 3 + fm.getHeight() -  fm.getMaxDecent());
  }

  public GraphicalResourceLink getGraphicalResourceLinkRef() {
    return _grl;
  }

  public class MyMouseListener extends MouseAdapter {

    /**
     * Focus and highlight colours follow the pointer; mouseExited restores the normal text colours
     * set in the constructor.
     */
    public void mouseEntered(MouseEvent e) {
      JComponent comp = (JComponent)e.getSource();
      comp.requestFocus();

      setForeground(SystemColor.textHighlightText);
      setBackground(SystemColor.textHighlight);
    }

    public void mouseExited(MouseEvent e) {
      setForeground(SystemColor.textText);
      setBackground(SystemColor.text);
    }

    public void mouseClicked(MouseEvent me) {
    
      //the only action performed here is to call the actionPerformed()
      //methods that have subscribed to this action event.
      if (_vActionListeners != null) {

        // The event source is the clicked component, and each listener receives the same event in
        // the order it was added.
        ActionEvent ae = new ActionEvent(me.getSource(), 
                                  ActionEvent.ACTION_PERFORMED, "Selected");

        for(Enumeration enums = _vActionListeners.elements();
                                enums.hasMoreElements();) {
          ActionListener al = (ActionListener) enums.nextElement();
          al.actionPerformed(ae);
        }
      }    
    }
  }

  /**
    * Action events generated when user clicks on an item
    */
  public void addActionListener(ActionListener al) {
    if (al == null) 
      throw new NullPointerException("ActionListener == null");
    if (_vActionListeners == null) 
      _vActionListeners = new Vector(2);
    // A listener added twice is called twice per click; removeActionListener drops one occurrence
    // at a time.
    _vActionListeners.add(al);
  }

  public void removeActionListener(ActionListener al) {
    if (al == null || _vActionListeners == null) 
      return;
    _vActionListeners.remove(al);
  }

  /**
   * Stays null until the first listener is added, which is why mouseClicked and
   * removeActionListener check for null.
   */
  protected Vector _vActionListeners = null;

} //end of CMapRLPopupMenuItem
