package nlk.code.nssp;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.InfiniteProgressPanel;
import nlk.code.ShowOntologyTerm;
import nlk.code.lint.LintPellet;
import nlk.code.oc.OntologyContentsManager;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

public class NameSpaceSidePanel
{
    private JPanel mainPanel;
    private JTable namespaceTable;
    private JTextField newAbbrevField;
    private JTextField newURIField;
    private JButton addButton;
    private JButton removeButton;
    private JPanel topPanel;
    private JSplitPane mainSplitPane;
    private JScrollPane entitySP;
    private JPanel entityPanel;
    private JButton importToCOEMapButton;
    private JButton acceptChangesButton;
    private JLabel filterText;
    private JRadioButton flatRadioButton;
    private JRadioButton hierarchyRadioButton;
    private JTextField queryField;
    private JLabel prevResult;
    private JLabel nextResult;
    private JTree entityTree;
    private EventList _nsData; //data = strings in form of QNAME:URI
    private CMapComponent _cmc;
    private ConceptMap _cm;
    private static final int NS_ADD=0, NS_REM=1;
    InfiniteProgressPanel _infPane;
    int _rampTime = 300;
    JPopupMenu _jpum;
    Point _jpumPoint = new Point(0, 0);
    private String _treeType = "flat";
    private OntologyContentsManager myOntologyContentsManager; // ontology contents
    private String _oldAbbrev = "";
    private String _oldURI = "";

    public NameSpaceSidePanel()
    {
        $$$setupUI$$$();
        _rampTime = 150;
        _infPane = new InfiniteProgressPanel("Loading ontology...", 14, 0.7f, 15, _rampTime);
        _nsData = new SortedList(new BasicEventList());
        queryField.setVisible(false);
        prevResult.setVisible(false);
        nextResult.setVisible(false);
        hierarchyRadioButton.setEnabled(false);

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String uri = newURIField.getText();
                addNewQnameURIPair(uri, newAbbrevField.getText() + ":" + uri);
            }
        });

        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String qname = newAbbrevField.getText() + ":" + newURIField.getText();
                System.out.println("Removing " + qname);
                _nsData.remove(namespaceTable.getSelectedRow());
                updateMapNamespaceTables(qname, NameSpaceSidePanel.NS_REM);
            }
        });

        namespaceTable.addMouseListener(new MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    namespaceElementContents();
                }
                else
                {
                    int row = namespaceTable.getSelectedRow();
                    String qname = (String) namespaceTable.getModel().getValueAt(row, 0);
                    String uri = (String) namespaceTable.getModel().getValueAt(row, 1);
                    newAbbrevField.setText(qname);
                    newURIField.setText(uri);
                    _oldAbbrev = qname;
                    _oldURI = uri;
                }

            }
        });

        acceptChangesButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("You selected accept Changes");

                //Get the values
                String qname = newAbbrevField.getText();
                String uri = newURIField.getText();
                //Are they changed from the original?
                boolean qnameChanged = false;
                boolean uriChanged = false;
                if (!qname.equals(_oldAbbrev))
                {
                    qnameChanged = true;
                }
                if (!uri.equals(_oldURI))
                {
                    uriChanged = true;
                }
                //Change them...
                //Both were changed....
                if (qnameChanged && uriChanged)
                {
                    addNewQnameURIPair(uri, qname + ":" + uri);

                }
                //Just the qname was changed...
                else if (qnameChanged)
                {
                    changeQName(_oldAbbrev, qname);
                    // Now make sure we use the new qname...
                    updateNameSpaceSPTable();
                    _oldAbbrev = qname;

                }
                //Just the URL, of a chosen row...
                else if (uriChanged && !_oldURI.equals(""))
                {
                    changeURL(_oldURI, uri);
                    updateNameSpaceSPTable();
                    _oldURI = uri;
                }

            }

        });

        importToCOEMapButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("You selected import map");
                Thread tImport = new Thread()
                {
                    public void run()
                    {
                        importNamespaceElement();
                    }
                };
                tImport.start();
            }
        });

        newURIField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("You pressed return in the URI textfield");
            }
        });

        newAbbrevField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                System.out.println("You press return in the qname textfield");
            }
        });

        flatRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _treeType = "flat";
            }
        });

        hierarchyRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _treeType = "hierarchy";
            }

        });

        queryField.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                super.keyTyped(e);
                if (e.getKeyChar() == '\n')
                {
                    queryOntologyComponent(queryField.getText());
                }
            }
        });

        nextResult.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                super.mouseClicked(e);
                System.out.println("Get the next Result");
            }
        });


        prevResult.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                super.mouseClicked(e);
                System.out.println("Get the previous Result");
            }
        });
    }

    public void queryOntologyComponent(String query)
    {
        System.out.println("Querying with " + query);

    }

    public void addNewQnameURIPair(String uri, String qname)
    {
        //if the QName:URI pair has no #, add one
        String qnameNew = qname;
        if (qname.indexOf("#") < 0)
        {
            qnameNew = qname + "#";
        }
        // makes sure the added QName:URI pair is not in the Table or JList
        System.out.println("Adding " + uri);
        if (!_nsData.contains(qnameNew))
        {
            _nsData.add(qnameNew);
            updateMapNamespaceTables(qnameNew, NameSpaceSidePanel.NS_ADD);
        }
    }

    private void importNamespaceElement()
    {
        int rows[] = namespaceTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
        {
            String url = (String) namespaceTable.getValueAt(rows[i], 1);
            System.out.println("Show the ontology for " + url);
            new ShowOntologyTerm(RefactorMod.getRefactorMod()._core, RefactorMod.getRefactorMod()).showURI(url);
        }

    }

    // this function displays the ontology contents of the selected namespaces
    public void namespaceElementContents()
    {
        if (_cmc != null)
        {
            _cmc.getContainingCoreWnd().setGlassPane(_infPane);
            _infPane.start();
        }
        Thread ontBuilder = new Thread()
        {

            @Override
            public void run()
            {

                try
                {
                    Set urls = new HashSet();
                    String jtreeTitle = "";
                    int rows[] = namespaceTable.getSelectedRows();
                    for (int i = 0; i < rows.length; i++)
                    {
                        jtreeTitle = (String) namespaceTable.getModel().getValueAt(rows[i], 0);
                        String url = (String) namespaceTable.getModel().getValueAt(rows[i], 1);
                        newAbbrevField.setText(jtreeTitle);
                        newURIField.setText(url);
                        entityPanel.removeAll();
                        urls.add(url);
                    }
                    if (rows.length > 1)
                    {
                        jtreeTitle = "Selected Ontologies";
                    }
                    JComponent jtree = myOntologyContentsManager.getOntologyContents("jtree", jtreeTitle, _treeType, urls);
                    jtree.setVisible(true);
                    JScrollPane jsp = new JScrollPane(jtree);
                    jsp.setVisible(true);
                    entityPanel.add(jsp, BorderLayout.CENTER);
                    entityPanel.revalidate();
                    mainPanel.revalidate();
                } catch (Exception e)
                {
                    System.out.println("Exception getting ontology contents " + e);
                    e.printStackTrace();
                }

                // FOR THE BUSY GLASS PANE
                if (_cmc != null)
                {
                    try
                    {
                        Thread.sleep(_rampTime + 50);

                    } catch (InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }
                    // TODO better way to remove it when we've determined we are done rendering?
                    _infPane.stop();
                }

            }
        };
        ontBuilder.start();
    }

    //Performs the cmap updates necessary to adjust the namespace
    // operation = NS_ADD, NS_REM
    private void updateMapNamespaceTables(String qnameUri, int operation)
    {
        NameSpaceTable nsTable = NameSpaceTable.getMappingsFromCmap(_cm);
        String qname = qnameUri.substring(0, qnameUri.indexOf(":"));
        String uri = qnameUri.substring(qnameUri.indexOf(":") + 1);
        if (operation == NS_ADD)
        {
            nsTable.addMapping(qname, uri);
            NameSpaceTable.addMappingsToCmap(nsTable, _cm);
            myOntologyContentsManager.addNamespaceToSemanticSpace(uri);
        }
        else
        {
            String tmpURI = nsTable.getMapping("");
            changeQName(qname, "");
            changeURL(uri, tmpURI);
        }
        setCmapModified();
    }


    private void setCmapModified()
    {
        try
        {
            CMapDSChangedEvt evt = new CMapDSChangedEvt();
            evt._cmapComp = _cmc;
            evt._ge = null;
            RefactorMod.getRefactorMod()._core.postModuleEvt(evt);
        } catch (EvtHandlersFailedXcp eyHandFailed)
        {
            eyHandFailed.printStackTrace();
        } catch (InvalidParameterXcp invalPar)
        {
            invalPar.printStackTrace();
        }
    }

    public NameSpaceSidePanel(CMapComponent cmc)
    {
        this();
        _cmc = cmc;
        _cm = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
        updateNameSpaceSPTable();

        setSplitPane(.75);
    }

    private void clearData()
    {
        _nsData.clear();
    }

    public void updateNameSpaceSPTable()
    {
        clearData();
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        Enumeration abbrevs = nst.getKeys();
        while (abbrevs.hasMoreElements())
        {
            String abbrev = (String) abbrevs.nextElement();
            String url = nst.getMapping(abbrev);
            if (url != null)
            {
                addData(abbrev + ":" + url);
            }
            else
            {
                System.out.println("URL for key " + abbrev + " is null ");
            }
        }
    }


    public JPanel getMainPanel()
    {
        return mainPanel;
    }

    public void addData(String data)
    {
        _nsData.add(data);
    }

    public void setSplitPane(int t)
    {
        mainSplitPane.setDividerLocation(t);
    }

    public void setSplitPane(double p)
    {
        mainSplitPane.setDividerLocation(p);
    }

    public void init()
    {
        EventTableModel emtModel = new EventTableModel(_nsData, new NamespaceTableFormat());
        namespaceTable.setModel(emtModel);
        namespaceTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        TableComparatorChooser tableSorter = new TableComparatorChooser(namespaceTable, (SortedList) _nsData, true);
        //Now build the ontology contents for the sidebar...
        myOntologyContentsManager = new OntologyContentsManager(new HashSet(_nsData));
    }

    // This only handles node labels, so a name change in a document header will not be
    // brought to light.
    public void changeQName(String original, String modified)
    {
        // Change the link in the namespacetable first, so the relabelled nodes find their prefix
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String url = nst.getMapping(original);
        nst.removeMapping(original);
        nst.addMapping(modified, url);
        NameSpaceTable.addMappingsToCmap(nst, _cm);

        // go through each concept and linking phrase
        // if it starts with original:, replace with modified:

        // for concepts
        for (Enumeration e = _cm.getConceptRefs(); e.hasMoreElements();)
        {
            Concept c = (Concept) e.nextElement();
            updateNodeQname(c, original, modified);
        }

        // for linking phrases
        for (Enumeration e = _cm.getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            LinkingPhrase lp = (LinkingPhrase) e.nextElement();
            updateNodeQname(lp, original, modified);
        }

        setCmapModified();
        _cmc.repaint();
    }

    private void updateNodeQname(Node n, String original, String modified)
    {
        String nodeTxt = n.getLabel();
        //In Node Label, do not replace if any simple property is involved.
        for (int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++)
        {
            if (nodeTxt.startsWith(Constants.SIMPLE_PROPERTIES[i]))
                return;
        }
        if (nodeTxt.startsWith(original + ":")
                || ((original.equals("") && nodeTxt.indexOf(":") < 0)))
        {
            // Do string replacement
            if (original.equals(""))
            {
                modified = modified + ":";
            }
            String modifiedNodeLabel = nodeTxt.replaceFirst(original, modified);
            System.out.println("Changing " + nodeTxt + " to " + modifiedNodeLabel);
            if (modifiedNodeLabel.startsWith(":"))
            {
                modifiedNodeLabel = modifiedNodeLabel.substring(1);
            }

            modifyNodeText(n, modifiedNodeLabel);
            // Now change what is on the screen
            GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRefs().nextElement();
            gn.computeGraphicalData(new DrawingContext());
        }
    }


    /**
     * Sets the node label and posts a text modification event for its graphical node.
     */
    @SuppressWarnings("deprecation")
    private void modifyNodeText(Node node, String text)
    {
        node.setLabel(text);
        GraphicalNode gn = (GraphicalNode) node.getGraphicalRepRefs().nextElement();
        CMapModifyEntityTextEvt mete = new CMapModifyEntityTextEvt(RefactorMod.getRefactorMod());

        mete._cmapComp = _cmc;
        mete._ge = gn;
        mete._text = text;
        try
        {
            RefactorMod.getRefactorMod()._core.postModuleEvt(mete);
        }
        catch (EvtHandlersFailedXcp eyHandFailed)
        {
            eyHandFailed.printStackTrace();
        }
        catch (InvalidParameterXcp invalPar)
        {
            invalPar.printStackTrace();
        }
    }


    /**
     * This procedure replaces the URL of a single node. It uses the COMMENT_DISPLAY in the node map.
     */
    private void updateNodeUrl(Node n, String original, String modified)
    {
        String commentDisplay = (String) n.get("COMMENT_DISPLAY");
        if (commentDisplay != null && !commentDisplay.equals(""))
        {
            // Check to see if the URL is at the beginning of the comment display
            if (commentDisplay.startsWith(original))
            {
                String modifiedCommentDisplay = commentDisplay.replaceFirst(original, modified);
                System.out.println("Changing " + commentDisplay + " to " + modifiedCommentDisplay);
                n.put("COMMENT_DISPLAY", modifiedCommentDisplay);
            }
            // Check for the "null" nodes and add the modified attribute
            else if (commentDisplay.startsWith("null"))
            {
                String modifiedCommentDisplay = commentDisplay.replaceFirst("null", modified);
                System.out.println("Changing " + commentDisplay + " to " + modifiedCommentDisplay);
                n.put("COMMENT_DISPLAY", modifiedCommentDisplay);
            }
            else
            {
                System.out.println("Can't change this URL |" + commentDisplay + "| from " + original + " to " + modified);
            }
        }
        // create URL from the node label and namespace mappings
        else
        {
            // Get the mappings
            NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);


            int ci = n.getLabel().indexOf(":");
            String qname;
            String lname;
            if (ci < 0)
            {
                qname = "";
                lname = n.getLabel();
            }
            else
            {
                qname = n.getLabel().substring(0, ci);
                lname = n.getLabel().substring(ci + 1);
            }

            String url = nst.getMapping(qname);

            n.put("COMMENT_DISPLAY", url + lname);
        }
    }

    public String withoutQname(String sin)
    {
        int ci = sin.indexOf(":");
        if (ci < 0)
        {
            return sin;
        }
        return sin.substring(ci + 1);
    }

    public void changeURL(String original, String modified)
    {
        // go through every concept in the map
        for (Enumeration e = _cm.getConceptRefs(); e.hasMoreElements();)
        {
            Concept c = (Concept) e.nextElement();
            updateNodeUrl(c, original, modified);
        }
        // go through every linking phrase in the map
        for (Enumeration e = _cm.getLinkingPhraseRefs(); e.hasMoreElements();)
        {
            LinkingPhrase lp = (LinkingPhrase) e.nextElement();
            updateNodeUrl(lp, original, modified);
        }

        // Now remap the url in the Cmap table
        // TODO create a better mechanism for this to happen
        NameSpaceTable nst = NameSpaceTable.getMappingsFromCmap(_cm);
        String qname = nst.getPrefix(original);

        if (qname != null)
        {
            // if the qname already has mapping, remove it from hashtable
            nst.removeMapping(qname);
            nst.addMapping(qname, modified);
        }

        NameSpaceTable.addMappingsToCmap(nst, _cm);
        setCmapModified();

        _cmc.repaint();
    }

    public Model getModel()
    {
        return myOntologyContentsManager.getOntologyContents();
    }

    public OntologyContentsManager getOntologyContentsManager()
    {
        return myOntologyContentsManager;
    }

    public static void main(String args[])
    {
        JFrame jf = new JFrame();
        jf.setSize(600, 800);
        NameSpaceSidePanel nsspd = new NameSpaceSidePanel();
        nsspd.setSplitPane((int) (jf.getHeight() * .75));
        nsspd.addData("ns1:http://www.maker.example/xml/cmap.dtd");
        nsspd.addData("ns2:http://golf.example/xml/golf.owl");
        nsspd.init();
        jf.getContentPane().add(nsspd.mainPanel);
        jf.setVisible(true);
    }

    public Set getSuperClasses(String ocURI)
    {
        OntModel oMod = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = oMod.getOntClass(ocURI);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if ((lp != null) && (oc != null))
        {
            return lp.getSuperClasses(oc);
        }
        //We don't have a lintPellet or an ontClass, so return null
        else
        {
            return null;
        }
    }

    public Set getInstances(String ocURI)
    {
        OntModel oMod = (OntModel) myOntologyContentsManager.getOntologyContents();
        OntClass oc = oMod.getOntClass(ocURI);
        LintPellet lp = myOntologyContentsManager.getLintPellet();
        if ((lp != null) && (oc != null))
        {
            return lp.getInstances(oc);
        }
        else
        {
            return null;
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$()
    {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(10, 10, 10, 10), -1, -1));
        mainSplitPane = new JSplitPane();
        mainSplitPane.setDividerLocation(275);
        mainSplitPane.setDividerSize(6);
        mainSplitPane.setOrientation(0);
        mainSplitPane.setResizeWeight(0.75);
        mainPanel.add(mainSplitPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(200, 200), null, 0, false));
        topPanel = new JPanel();
        topPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainSplitPane.setLeftComponent(topPanel);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(5, 5, 5, 5), -1, -1, true, false));
        topPanel.add(panel1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("QName:");
        CellConstraints cc = new CellConstraints();
        panel2.add(label1, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newAbbrevField = new JTextField();
        panel2.add(newAbbrevField, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JLabel label2 = new JLabel();
        label2.setText("Full URI:");
        panel2.add(label2, cc.xy(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        newURIField = new JTextField();
        panel2.add(newURIField, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JScrollPane scrollPane1 = new JScrollPane();
        topPanel.add(scrollPane1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        namespaceTable = new JTable();
        scrollPane1.setViewportView(namespaceTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow"));
        topPanel.add(panel3, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        importToCOEMapButton = new JButton();
        importToCOEMapButton.setText("Import to COE Map");
        panel3.add(importToCOEMapButton, cc.xy(1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
        panel3.add(new Spacer(), cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        flatRadioButton = new JRadioButton();
        flatRadioButton.setSelected(true);
        flatRadioButton.setText("Flat");
        panel3.add(flatRadioButton, cc.xy(5, 1));
        hierarchyRadioButton = new JRadioButton();
        hierarchyRadioButton.setSelected(false);
        hierarchyRadioButton.setText("Hierarchy");
        panel3.add(hierarchyRadioButton, cc.xy(7, 1));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow"));
        topPanel.add(panel4, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        removeButton = new JButton();
        removeButton.setText("Remove");
        panel4.add(removeButton, cc.xy(5, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        addButton = new JButton();
        addButton.setText("Add");
        panel4.add(addButton, cc.xy(7, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        acceptChangesButton = new JButton();
        acceptChangesButton.setText("Accept Changes");
        panel4.add(acceptChangesButton, cc.xy(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        panel4.add(new Spacer(), cc.xy(3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1));
        mainSplitPane.setRightComponent(panel5);
        final JPanel panel6 = new JPanel();
        panel6.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        panel5.add(panel6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        filterText = new JLabel();
        filterText.setText("Entities in selected ontology");
        panel6.add(filterText, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        queryField = new JTextField();
        panel6.add(queryField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        nextResult = new JLabel();
        nextResult.setText("+");
        panel6.add(nextResult, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        prevResult = new JLabel();
        prevResult.setText("-");
        panel6.add(prevResult, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        entityPanel = new JPanel();
        entityPanel.setLayout(new BorderLayout(0, 0));
        panel5.add(entityPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        entitySP = new JScrollPane();
        entityPanel.add(entitySP, BorderLayout.CENTER);
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(flatRadioButton);
        buttonGroup1.add(hierarchyRadioButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()
    {
        return mainPanel;
    }

    public class NamespaceTableFormat implements WritableTableFormat
    {
        String [] _cols = null;
        public int getColumnCount()
        {
            return 2;
        }

        public String getColumnName(int column)
        {
            switch (column)
            {
                case 0:
                    return "QName";
                case 1:
                    return "URL";
            }
            return "";
        }

        public Object getColumnValue(Object baseObject, int column)
        {
            String sBO = (String)baseObject;
            String qname = sBO.substring(0, sBO.indexOf(":"));
            String url = sBO.substring(sBO.indexOf(":") + 1);

            if (column == 0)
            {
                return qname;
            }
            else
            {
                return url;
            }
        }

        public boolean isEditable(Object baseObject, int column)
        {
            return false;
        }

        public Object setColumnValue(Object baseObject, Object editedValue, int column)
        {
            String sBO = (String)baseObject;
            String qname = sBO.substring(0, sBO.indexOf(":"));
            String url = sBO.substring(sBO.indexOf(":") + 1);
            String modifiedObject = (String)editedValue;

            // We modified something, so lets get the map marked as modified.
            setCmapModified();
            // Change the qname or url if they were actually modified
            if(column == 0)
            {
                changeQName(qname, modifiedObject);
                return modifiedObject + ":" + url;
            }
            else
            {
                changeURL(url, modifiedObject);
                return qname + ":" + modifiedObject;
            }
        }
    }
}
