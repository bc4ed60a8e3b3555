package nlk.code;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.Ontology;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndOpenedEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.code.gui.NewOntologyDialog;
import nlk.code.inst.InstancePropositionHelper;
import nlk.code.nssp.NameSpaceSidePanel;
import nlk.code.oc.JTreeOntologyContents;
import nlk.code.owlimport.NameSpaceTable;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.code.CodeNodesTaggedEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.UserInfo;

public class CodeModHelper
{
    public static final String COPIED_NAMESPACE_TABLE = "copiedNamespaceTable";

    // Namespace mappings of the map the last copy was taken from.
    private NameSpaceTable pastedNameSpaceTable = null;

    /** 
     * construct the CodeModHelper with the core and codeMod and i18N packages
     * 
     * @param core the core object
     * @param codeMod the codeMod object
     * @param i18N the i18N object
     */

    public CodeModHelper( Core core, CodeMod codeMod, I18N i18N )
    {
	if ( core == null ) {
	    throw new NullPointerException( "core" );
	}

	if ( codeMod == null ) {
	    throw new NullPointerException( "codeMod" );
	}

	if ( i18N == null ) {
	    throw new NullPointerException( "i18N" );
	}

	_core    = core;
	_codeMod = codeMod;
	_i18N    = i18N;

	// This sheet is the template copied into every map made by openNewMap.
	_defaultStyleSheet = new StyleSheet();

	_defaultStyleSheet.setName( "Default" );
	GraphicalConceptMap.addDefaultStyles( _defaultStyleSheet );
	GraphicalConnection.addDefaultStyles( _defaultStyleSheet );
	GraphicalLinkingPhrase.addDefaultStyles( _defaultStyleSheet );
    }

    public void hndlShowTags( MenuItemChosenEvt evt ) 
	throws Exception
    {
	CMapComponent cmapComp = null;

	// get the cmap component for the mi chosen
	if(( evt.menuContainer instanceof CorePopup ) == true ) {
	    cmapComp = 
	       (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();
	}
	else if(( evt.menuContainer instanceof CMapComponentWndInterface ) == true ) {
	    CMapComponentWndInterface i = (CMapComponentWndInterface )evt.menuContainer;

	    cmapComp = i.getCMapComponentInFocus();
	}
	else
	    return;

	// print the types of all the selected nodes
	Enumeration graphNodes = cmapComp.getSelectedGraphicalEntitys();
	for( ; graphNodes.hasMoreElements() == true ; ) {
	    Object ge = graphNodes.nextElement();
	    
	    if(( ge instanceof GraphicalNode ) == true ) {
		Node n = (( GraphicalNode )ge ).getNodeRef();
		ExtVector v = getNodeType( n );
		System.out.println( n.getLabel() + ": " + v );
	    }
	}
    }
    
    public void hndlCMapWndOpened( WndOpenedEvt evt )
    {
	CMapComponent cmapComp = 
	    (( CMapComponentWndInterface )evt._coreWnd ).getCMapComponentInFocus();
	
	// Set the map edit mode to 4.
	CMapSetMapEditModeEvt tEvt = 
	    new CMapSetMapEditModeEvt( _codeMod );
	tEvt._cmapComp = cmapComp;
	tEvt._editMode = 4;
	tEvt._evtAuthenticator = _codeMod;

	try {
	    _core.postModuleEvt( tEvt );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	// Add the style if this is a new CMap.
	Integer trans = 
	    (Integer)cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().
				getTrans( "SAVED_ONCE" );
	// Maps with no SAVED_ONCE value, or already saved, keep their styles.
	if( trans != null ) {
	    if( trans.intValue() == 0 ) {
		cmapComp.getGraphicalConceptMapRef().getConceptMapRef().put( "IS_ONTOLOGY_CMAP", "TRUE" );
		
		// Set the connection direction style
		StyleSheet styles = new StyleSheet();
		styles.put( "nlk.base.graphicalconnection.direction", new Integer( 5 ) );

		CMapAddStylesEvt sEvt = new CMapAddStylesEvt( _codeMod );
		sEvt._actionId = CMapEvt.ignoreActionId;
		sEvt._bModifyDefault = false;
		sEvt._cmapComp = cmapComp;
		sEvt._ge = cmapComp.getGraphicalConceptMapRef();
		sEvt._styles = styles;

		try {
		    _core.postModuleEvt( sEvt );
		}
		catch( Exception e ) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /** 
     * handleCMapEntityEvtTextModified method
     * Stores the node's URI built from its qname prefix and updates
     * its 'things which' tag.
     * @param evt the CMapEntityTextModifiedEvt
     */
    public void hndlEntityTextModifiedEvt( CMapEntityTextModifiedEvt evt )
    {
	// get the ConceptMap
	ConceptMap cmap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

	// get the namespace and reversenamespace
	ExtHashtable namespaceTable = 
	    (ExtHashtable)cmap.get( "<namespace>" ); 
	ExtHashtable reverseNamespaceTable = 
	    (ExtHashtable)cmap.get( "<reversenamespace>" ); 

	// Check if the GraphicalEntity is a GraphicalNode.
	if(( evt._ge instanceof GraphicalNode ) == true ) {
	    GraphicalNode gNode = ( GraphicalNode )evt._ge;
	    String text = evt._text;
	    String qName = "";
	    String comment = "";
	    boolean containsQName = false;
	    int colonIndx = text.indexOf( ":" );
	    int crIndx = text.indexOf( "\n" );

	    // Check if there is a namespace prefix in the first line of the 
	    // concept text.
	    if(( colonIndx >= 0 ) &&
	       ( colonIndx < ( ( crIndx >= 0 ) ? crIndx : text.length() ) ) ) {
		containsQName = true;
		qName = text.substring( 0, colonIndx );
		comment = text.substring( colonIndx + 1 );
	    } else {
		containsQName = false;
		comment = text;
	    }
	    
	    // Strip a leading '(' from the prefix.
	    if( qName.startsWith( "(" ) ) {
		qName = qName.substring( 1 );
	    }

	    // Get the uri of the comment
	    String uri = (String)gNode.getNodeRef().get( "COMMENT_DISPLAY" );
	    String newVal = null;

	    // Get the namespace uri of the prefix.
	    String nodeQName = ( namespaceTable != null ) ? (String)namespaceTable.get( qName ) : null;

	    // If the qName was not found in the namespaceTable.  And a qname
	    // was added.  Then warn the user.
	    if( ( nodeQName == null ) &&
		( namespaceTable != null ) ) {
		if( containsQName == true ) {
		CoreOptionPane.showMessage("Warning adding node", 
					   "could not find qname "+qName+
					   ".  You should choose a new qname", JOptionPane.ERROR_MESSAGE);
		}
		// An unknown or missing prefix falls back to the map's "" namespace, then to "default".
		nodeQName = (String)namespaceTable.get("");
		if (nodeQName == null) {
		    nodeQName = (String)namespaceTable.get("default");
		}
	    }
	    
	    // Create the uri.
	    uri = nodeQName + comment;

	    newVal = uri;

	    // Attach this uri to the comment when a namespace was found.
	    if( nodeQName != null ) {
		gNode.getNodeRef().put( "COMMENT_DISPLAY", newVal );
	    }
	    
	    // Update the 'things which' tag
	    Node n = gNode.getNodeRef();
	    if( n instanceof Concept ) {		

		ExtVector tmp = getNodeType( (Concept)gNode.getNodeRef() );
    
		// If the changed node is of class type
		if( containsType( (Concept)n, "Class" ) == true && 
		    ( text.equalsIgnoreCase( "Things which" ) ||
		      text.equalsIgnoreCase( "Things\nwhich" ) ) ) {
		    
		    // Tag the node as things which
		    addNodeType( (Concept)n, "things which" );
		}

		// If the node is of individual type and has the text Thing
		else if( containsType( (Concept)n, "individual" ) == true &&
			 text.equalsIgnoreCase( "Thing" ) ) {
		
		    addNodeType( (Concept)n, "things which" );
		}
		
		// Otherwise turn off the things which tag
		else if ( containsType((Concept)n, "things which" ) == true ) {
		    remType( (Concept)n, "things which" );
		}
	    }
	}
    }

    /** 
     * hndlCMapEntityStylesAdded method
     * 
     * If text styles are set on a GraphicalNode then this method
     * will apply the same text styles to the label node inside it.
     *
     * @param evt the CMapEntityStylesAddedEvt
     */
    public void hndlEntityStylesAddedEvt( CMapEntityStylesAddedEvt evt )
    {

	// If the module that posted this event is the codeMod then ignore
	// this event.
	if( evt.getOriginatingModule() == _codeMod ) {
	    return;
	}
	// Check if the GraphicalEntity is a GraphicalNode.
	if(( evt._ge instanceof GraphicalNode ) == true ) {
	    GraphicalNode gNode = null;
	    Node n = (( GraphicalNode )evt._ge ).getNodeRef();
	    Enumeration label = n.getNodeWithinBigNodeRefs();

	    // This loop will try to find the label of the current node
	    for( ; label.hasMoreElements(); ) {
		Entity e = ( Entity )label.nextElement();

		// Check if the Entity is a Node and that is has the key associated with
		// a label.
		if(( e instanceof Node ) &&
		   ( e.get( "code.nn.label" ) != null ) ) {
		    try {
			gNode = 
			    ( GraphicalNode )e.getGraphicalRepRef(
						   evt._cmapComp.getGraphicalConceptMapRef().
						   getId() );
		    }
		    catch( Exception ex ) {
			ex.printStackTrace();
		    }

		    // Once the GraphicalNode was found stop looking for it.
		    break;
		}
	    }

	    // If a GraphicalNode is found then add the same styles to it, 
	    // as the other GraphicalNode has.
	    if( gNode != null ) {
		StyleSheet styles = new StyleSheet();
		String[] styleKeys = gNode.getStyleSheetKeys();
		int indx;

		for( Enumeration keys = evt._styles.getAllKeys(); 
		     keys.hasMoreElements(); ) {
		    String k = ( String )keys.nextElement();
		    indx = -1;
		    String matchStr = "";		    String key = null;

		    // Only text related styles are used for the label.
		    if( ( indx = k.indexOf( ".text.font" ) ) == -1 ) {
			// Try another string if the other match fails.
			indx = k.indexOf( ".text.color" );
		    }

		    // If a match was found than look for corrospondening
		    // Style keys in the GraphicalNode.
		    if( indx != -1 ) {
			matchStr = k.substring( indx );
		    } else {
			continue;
		    }

		    // Loop threw all the keys in GraphicalNode.
		    for( int kIndx = 0; kIndx < styleKeys.length; kIndx++ ) {
			key = styleKeys[kIndx];

			// Determine a match was found between the key in the GraphicalEntity
			// and the key in the GraphicalNode.
			if( key.indexOf( matchStr ) != -1 ) {

			    // Get the property from the passed in StyleSheet and place
			    // it in styles.
			    styles.put( styleKeys[kIndx], 
					evt._styles.get( k ) );
			}
		    }   
		}

		// If the styles are set on the GraphicalNode than add them.
		if( styles.getAllKeys().hasMoreElements()  ) {
		    // Create a new CMapAddStylesEvt with the styles
		    CMapAddStylesEvt cEvt = new CMapAddStylesEvt( _codeMod );
		    cEvt._actionId = CMapEvt.ignoreActionId;
		    cEvt._bModifyDefault = false;
		    cEvt._cmapComp = evt._cmapComp;
		    cEvt._ge = gNode;
		    cEvt._name = evt._name;
		    cEvt._styles = styles;

		    try {
			_core.postModuleEvt( cEvt );
		    }
		    catch( Exception e ) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    /** 
     * hndlNewOntologyReqEvt method
     *
     * @param evt the MenuItemChosenEvt
     */
    public void hndlNewOntologyReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
	FolderBrowserWnd fbw = null;

	// get the folder browser window for the mi chosen
	if(( evt.menuContainer instanceof CorePopup ) == true ) {
	    fbw = ( FolderBrowserWnd )(( CorePopup )evt.menuContainer).getComponentsWindow();
	}
	else if(( evt.menuContainer instanceof CoreWnd ) == true ) {
	    fbw = ( FolderBrowserWnd )evt.menuContainer;
	}
	else
	    return;

	//get the user info
	if ( ( _cmapSettings == null ) || ( _cmapSettings == null) ) {
	    _cmapSettings = (CMapSettings) _core.getAppSettings();
	}	
	UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
	String ownerName = 
	    ( userInfo != null ) ? userInfo.getName() :
	                         _i18N.getString( "Default_Creator" );

	//figure some default things
	FolderFetcher folderFetcher = new FolderFetcher( _core, _codeMod );	    
	if( _localInfo == null ) {
	    _localInfo = folderFetcher.getLocalInfo();
	}
	ObjectId serverId = _localInfo.getCachedServerId();
	ObjectId parentId = _localInfo.getResourceId();

	//get the default permissions from the server
	GetDefaultProjectAclInfoEvt reqEvt =
	   new GetDefaultProjectAclInfoEvt( _codeMod, serverId, parentId, "guest", "guest", null);
        EventSynchronizer es = new EventSynchronizer( _core, _codeMod );
        es.addEventToPost( reqEvt );
        es.addExpectedReplyEvent( new GetDefaultProjectAclInfoRepEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0L, 17 );
        
	//get the reply
	GetDefaultProjectAclInfoRepEvt repEvt = 
		(GetDefaultProjectAclInfoRepEvt) es.getReplyEvent();
	// A failed permissions request shows an error and creates nothing.
	if (repEvt._exception != null){
	   handleException(_i18N.getString("getDefaultPermsErrorTitle"),
			   _i18N.getString("getDefaultPermsErrorText"),
			   repEvt._exception, fbw);
	   return;
	}
	ProjectAclInfo projectAclInfo = repEvt._defaultProjectAclInfo;
	//force this to be the current user
	if( userInfo != null )
	projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());   
		
	ResourceReference resRef =
		new ResourceReference( serverId, parentId, parentId );
	
	Vector namespaces = new Vector();
	Vector imports    = new Vector();
	
	NewOntologyDialog nd = new NewOntologyDialog( namespaces, imports, 
						      ownerName, 
						      new Date(), new Date() , 
						      folderFetcher, resRef, 
						      projectAclInfo, 
						      fbw );
	SysUtils.centerDialog( nd );
        // Any result other than 1 means the dialog was dismissed.
        if ( nd.showDlg() != 1 )
            return;

        // If we get here OK was selected.
        NewOntologyDialog.Properties props = nd.getInput();

        // create folder action; the new map goes into the new folder
        ObjectId folderId = parentId;
        try {
            folderId = createFolder( userInfo, 
			  props._ontologyName, 
			  props._namespaces, 
			  props._imports, 
			  serverId, 
			  parentId, 
			  props._projectAclInfo ).getResourceId();
        } catch( ResioXcp ex ) {
            handleException( _i18N.getString( "errorCreatingFolderTitle" ),
			     _i18N.getString( "errorCreatingFolderText", 
					      new String[] { props._ontologyName } ),
			     ex, fbw );
        }
      	openNewMap( serverId, folderId, ownerName, props._ontologyName, props._namespaces );
    }

    /**
     * Method to see if two vectorsare equivalent
     * When we create a new type of node, we can set up something like:
     * enum node_types { individual, class, defined class}
     * And there would be no need for this
     * @param v a vector in one arg
     * @param w a vector in the other arg
     * @return true if both vectors are equal
     */
    public boolean areEquivalent( ExtVector v, ExtVector w )
    {
	// The two vectors are equivalent when each contains every element of the other. Order and
	// duplicates are ignored, so ["a","a"] equals ["a"].
	return ( allAinB( v, w ) &&
		 allAinB( w, v ) );
    }

    private boolean allAinB( ExtVector v, ExtVector w )
    {
	for(Enumeration e = v.elements() ; e.hasMoreElements() ;) {
	    if (( w.contains((String)e.nextElement() )) != true) {
		return false;
	    }
	}
	return true;
    }

    /**
     * gets the node type as a vector
     * if it is a simple string, we make a vector with one entry
     * @param n the node to get the type from
     * @return the node type as a vector
     */
    public ExtVector getNodeType( Node n )
    {
	Object val = null;
	// "node_type" may hold a single String or an ExtVector; both are returned as a vector. A
	// missing value gives a new empty vector.
	if ((val = n.get( "node_type")) == null) {
	    return new ExtVector();
	} else if (val instanceof String) {
	    ExtVector v = new ExtVector();
	    v.addElement(val);
	    return v;
	} else if (val instanceof ExtVector) {
	    // This is the stored vector itself, so callers that add to it change the node directly.
	    return (ExtVector)val;
	}
	// Any other stored value type yields null, and callers that iterate the result without a check
	// would fail on it.
	return null;
    }
    
    /**
     * set the node type 
     * @param n the node to set the types on
     * @param val the vector that represents the type
     * To simplify this, we should do it like
     * enum nodetype {foo, super-group, disease}
     * n.put(node_type, disease); n.add(node_type, super-group)
     */
    public void setNodeType( Node n, ExtVector val )
    {
	n.put("node_type", val);
    }

    /**
     * appends the type onto the existing node type
     * @param n the node to append onto
     * @param type the type to append
     */
    public void addNodeType( Node n, String type )
    {
	ExtVector vector = getNodeType(n);
	ExtVector newVect = new ExtVector();
	Set compulsory = new HashSet();
	compulsory.add("individual");
	compulsory.add("Class");
	compulsory.add("owl class");
	compulsory.add("literal");
	
	// if the type is individual or class or something
	// then clear out the existing typed 
	if ( ( type.equals("individual") || type.equals("Class") || type.indexOf("class") > 0 || type.equals("literal") ) == true ) {
	    for (Enumeration e = vector.elements() ; e.hasMoreElements() ;) {
		// Iterate through the old vector and add to the new vector
		// other types
		String oldType = (String)e.nextElement();
		if (( compulsory.contains(oldType) ) != true) 
		    newVect.addElement(oldType);
	    }
	    newVect.addElement((Object) type);
	    setNodeType(n, newVect);
	} else {
	    // heres where we append the type onto the existing types
	    if ( containsType( n, type ) != true )  {
		// For a stored ExtVector this mutates the node's own vector; setNodeType then stores it
		// again. A stored String was wrapped in a new vector, so the put is what persists the
		// change.
		vector.addElement((Object) type);
		setNodeType(n, vector);
	    }
	}
    }

    /**
     * determines if a node has a tag of this type
     */
    public boolean containsType( Node n, String type )
    {
	ExtVector v = getNodeType( n );
	for (int i = 0; i < v.size(); i++) {
	    // The match ignores case, so "Class", "class" and "CLASS" all count as the same type.
	    if ((((String) v.elementAt(i)).toLowerCase()).equalsIgnoreCase(type))
		return true;
	}
	return false;
    }

    /**
     * removes the specified type (if present)
     * @param n the node to change
     * @param type the string to remove
     */
    public void remType( Node n, String type ) {
	ExtVector v = getNodeType(n);

	// Removal first tries the exact spelling and then the all-lowercase one. So "Class" removes
	// "Class" or "class", but not other mixed spellings.
	if ((v.removeElement(type)) != true) {
	    v.removeElement(type.toLowerCase());
	}
	setNodeType( n, v);
    }
    
    /** 
     * hndlCMapAddConcept method
     *
     * @param evt the CMapAddConceptEvt
     */
    public void hndlCMapAddConceptEvt( CMapAddConceptEvt evt )
    {
        ExtVector tmp;
	GraphicalConcept gc = ( GraphicalConcept )evt._ge;
	Concept c = gc.getConceptRef();
	String uri;
	
	// Concepts whose label starts with '<' are ignored.
	String label = c.getLabel();
	
	// Labels beginning with '<' get neither a URI nor a default type.
	if ( label.startsWith( "<" ) == true ) {
	    return;
	}
	
	// If the concept does not yet have a uri, build one from
	// its qname prefix.
	if( (String)c.get( "COMMENT_DISPLAY" ) == null ) {
	    ConceptMap cMap = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
	    ExtHashtable namespaceTable = 
		(ExtHashtable)cMap.get( "<namespace>" ); 
	    ExtHashtable reverseNamespaceTable = 
		(ExtHashtable)cMap.get( "<reversenamespace>" ); 
	    if( namespaceTable != null ) {
		if ( label.indexOf(':') >= 0 ) {
		    String labelQname = label.substring(0, label.indexOf(':'));
		    if (namespaceTable.get( labelQname ) != null) {
			uri = namespaceTable.get( labelQname ) + label.substring( label.indexOf(':') + 1 );
		    } else {
			System.out.println( "Prefix for " + label + " is " + labelQname + " but is not in the Namespacetable" );
			// An unmapped prefix leaves the concept without a URI and without a default type.
			return;
		    } 
		    
		} else if (namespaceTable.get ("") != null) {
		    uri = namespaceTable.get( "" ) + label;
		} else if (namespaceTable.get ("default") != null) {
		    uri = namespaceTable.get( "default" ) + label;
		} else {
		    System.out.println( "Prefix for " + label + " can not be found in the Namespacetable" );
		    return;
		}
		// Finally attach this uri to the ConceptsRef.
		c.put( "COMMENT_DISPLAY", uri );
	    } else {
		System.out.println( "Namespacetable is null " );
	    }
	}
	
	tmp = getNodeType( c );
	// Concepts already typed as literal, individual, one-of, any-of or "things which" keep their
	// type. Every other concept gets "Class" appended.
	if( ( tmp != null ) &&
	    ( ( tmp.contains( "literal" ) == true ) || 
	      ( tmp.contains("individual") == true ) || 
	      ( tmp.contains("AnyOfClass") == true ) ||
	      ( tmp.contains("things which") == true ) ||
	      ( tmp.contains("OneOfClass") == true ) ) ) {
	    return;
	}

	// Appending to the returned vector also changes the node's stored vector when one exists.
	// setNodeType covers the String and empty cases.
	tmp.addElement( "Class" );	
	setNodeType( c, tmp );
    }
 
    public void hndlCMapMousePressedEvt( CMapMousePressedEvt evt )
    {
	// remember this point, cause it might have the new node
	_lastMousePos = evt._mevt.getPoint();

	// A double-click with Shift creates an individual; with Ctrl it creates a literal. Single
	// clicks only record the position used later by the popup menu handlers.
	boolean shiftClick = (( evt._mevt.getClickCount() == 2 ) && ( evt._mevt.isShiftDown() == true ));
	boolean ctrlClick = (( evt._mevt.getClickCount() == 2 ) && ( evt._mevt.isControlDown() == true ));

	if (( shiftClick == true ) || ( ctrlClick == true )) {
	    CMapComponent cmapComp = evt._cmapComp;
	    
	    Point mp = cmapComp.ComponentToMap( evt._mevt.getPoint() );
	    ObjectId actionId = new ObjectId();
	    StyleSheet styles = null;
            GraphicalConcept gc = null;
            if (shiftClick) {
                styles = CodeStyles.getIndividualNodeStyles();
                gc = createGraphicalConcept( cmapComp,
                                                           _i18N.getString("Default_New_Individual_Text"), 
                                                           styles, mp, actionId,
                                                           "individual" );
            } else if (ctrlClick) {
                styles = CodeStyles.getLiteralNodeStyles();
                gc = createGraphicalConcept( cmapComp,
                                                           _i18N.getString("Default_New_Literal_Text"), 
                                                           styles, mp, actionId,
                                                           "literal" );
            
            } else {
                System.out.println( "CodeMod: Unexpected error in hndlCMapMousePressedEvt()" );
                return;
            }
            
            // The new node is created, the selection is cleared, and the node is selected, all
            // under one action id.
            CMapEntityEvt deselectAllEntitiesEvt = new CMapDeselectAllEntitiesEvt( _codeMod );
            deselectAllEntitiesEvt._actionId = actionId;
            deselectAllEntitiesEvt._ge = gc;
            deselectAllEntitiesEvt._cmapComp = cmapComp;

	    try {
		_core.postModuleEvt( deselectAllEntitiesEvt );
	    }
	    catch( Exception e ) {
		System.out.println( "CodeMod: Cannot deselect entities." );
		e.printStackTrace();
	    }

            CMapEntityEvt selectConceptEvt = new CMapSelectConceptEvt( _codeMod );
            selectConceptEvt._actionId = actionId;
            selectConceptEvt._ge = gc;
            selectConceptEvt._cmapComp = cmapComp;

	    try {
		_core.postModuleEvt( selectConceptEvt );
	    }
	    catch( Exception e ) {
		System.out.println( "CodeMod: Cannot select new entity." );
		e.printStackTrace();
	    }
	}
    }

    /** 
     * hndlShowInOntology method
     * @param evt the MenuItemChosenEvt
     */
    public void hndlShowInOntology( MenuItemChosenEvt evt )
    {
        CMapComponent cmapComp = null;
	CoreWnd w = null;
	
	if( evt.menuContainer instanceof CorePopup ) {
	    CorePopup cp = ( CorePopup )evt.menuContainer;

            cmapComp = (CMapComponent)cp.getPopupComponent();
	    w = cp.getComponentsWindow();
	}
	else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
        }
        else
            return;

	Vector v = getSelectedNodes( cmapComp );
	if (( v != null ) &&
	    ( v.size() > 0 )) {
	    // Get the URI of the node.
	    String uri = (String) 
		(( GraphicalConcept )
		 v.firstElement() ).getConceptRef().
		get( "COMMENT_DISPLAY" );

	    if( uri != null ) {
		new ShowOntologyTerm( _core, _codeMod ).showURI( uri );
	    }
	}
    }

    /** 
     * hndlCloneReq method
     * @param evt the MenuItemChosenEvt
     */
    public void hndlCloneReqEvt( MenuItemChosenEvt evt )
    {
        Vector v;
        CoreWnd w;
        CMapComponent cmapComp = null;
	
	if( evt.menuContainer instanceof CorePopup ) {
	    CorePopup cp = ( CorePopup )evt.menuContainer;

            cmapComp = ( CMapComponent )cp.getPopupComponent();
	    w = cp.getComponentsWindow();
	}
	else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
        }
        else
            return;

	v =  getSelectedNodes( cmapComp );
	
	for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
	    cloneNode( (GraphicalConcept)e.nextElement(),
		       cmapComp );
	}
    }

    /** 
     * hndlUncloneReq method
     * @param evt the MenuItemChosenEvt
     */
    public void hndlUncloneReqEvt( MenuItemChosenEvt evt )
    {
        Vector v;
        CoreWnd w;
        CMapComponent cmapComp = null;
	
	if( evt.menuContainer instanceof CorePopup ) {
	    CorePopup cp = ( CorePopup )evt.menuContainer;

            cmapComp = (CMapComponent)cp.getPopupComponent();
	    w = cp.getComponentsWindow();
	}
	else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
        }
        else
            return;

	v =  getSelectedNodes( cmapComp );
	
	for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
	    uncloneNode( (GraphicalConcept) e.nextElement(),
			 cmapComp );
	}
    }

    /** 
     * hndlTypeChangeReq method
     * @param evt the MenuItemChosenEvt
     * @throws Exception if the menu item is unknown
     */
    public void hndlTypeChangeReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
        CMapComponent cmapComp = null;

	if( evt.menuContainer instanceof CorePopup ) {
            cmapComp =
                (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();
	}
	else if( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
	}
	else
	    return;

	Vector v = getSelectedNodes( cmapComp );
	ObjectId actionId = null;       
	StyleSheet styles = null;
	String type;	

	if(( evt.menuSpec.equalsIgnoreCase( "Edit/Change/changeToClass" ) == true ) ||
	   ( evt.menuSpec.equalsIgnoreCase( "Change/changeToClass" ) == true ) ) {
	    type = "Class";
	}
	else if ( (evt.menuSpec.equalsIgnoreCase( "Edit/Change/changeToIndividual" ) == true) ||
	     ( evt.menuSpec.equalsIgnoreCase( "Change/changeToIndividual" ) == true ) ) {
	    type = "individual";
	}
	else if ( (evt.menuSpec.equalsIgnoreCase( "Edit/Change/changeToLiteral" ) == true) ||
	     ( evt.menuSpec.equalsIgnoreCase( "Change/changeToLiteral" ) == true ) ) {
	    type = "literal";
	}
	else if ( (evt.menuSpec.equalsIgnoreCase( "Edit/Change/changeToThingsWhich" ) == true) ||
	     ( evt.menuSpec.equalsIgnoreCase( "Change/changeToThingsWhich" ) == true ) ) {
	    type = "things which";
	}
	else
	    throw new Exception(); // We should never get here.


	actionId = new ObjectId();

	Hashtable oldTypes = new Hashtable();

	for( Enumeration e = v.elements() ; e.hasMoreElements(); ) {
	    GraphicalConcept c = ( GraphicalConcept )e.nextElement();

	    Concept ref = c.getConceptRef();
	    ExtVector nodeTypeVector = getNodeType( (Concept)c.getConceptRef() );

	    // If no type is tagged, determine the node type and store it
	    if ( nodeTypeVector.isEmpty() ) {
		// Untagged nodes get their type inferred first, so the "individual" check below can choose
		// "Thing" instead of "Things\nwhich".
		nodeTypeVector = Util.determineNodeType( c );
		if (nodeTypeVector != null)
		    setNodeType(ref, nodeTypeVector);
	    }

	    // Each node id maps to a copy of its tags before the change. They are put back below, so
	    // the CodeTagNodesEvt handler records them as the undo values.
	    ExtVector oldTags = new ExtVector();
	    oldTags.addAll( getNodeType( ref ) );
	    oldTypes.put( c.getId(), oldTags );

	    // Set for the correct Styles for the passed in type.
	    styles = CodeStyles.getNodeStyles( type );

	    // Every style, type and text change for the selection carries the same action id as the
	    // final tag event.
	    actionId = changeNodeType( c, cmapComp, styles, type, actionId );
	    
	    if ( type.equals("AnyOfClass") == true ) {
		// change the text
		actionId = changeNodeText( c, cmapComp, "any of", actionId );
	    } else if ( type.equals("things which") == true ) {
		if (( nodeTypeVector.contains("individual")) == true ) {
		    actionId = changeNodeText( c, cmapComp, "Thing", actionId );
		} else {
		    actionId = changeNodeText( c, cmapComp, "Things\nwhich", actionId );
		}
	    } else if ( type.equals("OneOfClass") == true ) {
		// change the text
		actionId = changeNodeText( c, cmapComp, "one of", actionId );
	    }

	}

	// The new tags go into the CodeTagNodesEvt, and the old ones back on the nodes until it runs.
	Hashtable newTypes = new Hashtable();
	for( Enumeration e = v.elements() ; e.hasMoreElements(); ) {
	    GraphicalConcept c = ( GraphicalConcept )e.nextElement();
	    newTypes.put( c.getId(), getNodeType( c.getConceptRef() ) );
	    setNodeType( c.getConceptRef(), ( ExtVector )oldTypes.get( c.getId() ) );
	}

	// Post a CodeTagNodesEvt to track the tag changes.
	CodeTagNodesEvt cEvt = new CodeTagNodesEvt( _codeMod );
	cEvt._actionId = actionId;
	cEvt._gEntitiesToChange = v;
	cEvt._tagType = "node_type";
	cEvt._tagValues = newTypes;
	cEvt._cmapComp = cmapComp;

	_core.postModuleEvt( cEvt );
    }
    
    /** 
     * hndlConnChangeReq method
     * @param evt the MenuItemChosenEvt
     * @throws Exception if the menu item is unknown
     */
    public void hndlConnChangeReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
	CMapComponent cmapComp = null;

	if( evt.menuContainer instanceof CorePopup ) {
	    cmapComp = 
	       (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();
	}
	else if( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
	}
	else
	    return;

	Vector v = getSelectedConnections( cmapComp );
	ObjectId actionId = null;
	StyleSheet styles = null;
	
	if(( evt.menuSpec.equalsIgnoreCase( "Edit/changeToPropertyConn" ) == true ) ||
	   ( evt.menuSpec.equalsIgnoreCase( "changeToPropertyConn" ) == true ) ) {
	    styles = CodeStyles.getDomainRangeConnectionsStyles();
	}
	else if(( evt.menuSpec.equalsIgnoreCase( "Edit/changeToClassConn" ) == true ) ||
	   ( evt.menuSpec.equalsIgnoreCase( "changeToClassConn" ) == true ) ) {
	    styles = CodeStyles.getClassConnectionsStyles();
	}
	else
	    throw new Exception(); // We should never get here.


	actionId = new ObjectId();

	for( Enumeration e = v.elements() ; e.hasMoreElements(); ) {

	    CMapAddStylesEvt sEvt = new CMapAddStylesEvt( _codeMod );
	    sEvt._cmapComp = cmapComp;
	    sEvt._ge = (GraphicalEntity)e.nextElement();
	    sEvt._styles = styles;
	    sEvt._actionId = actionId;
	    sEvt._bModifyDefault = false;

	    try {
		_core.postModuleEvt( sEvt );
	    }
	    catch( Exception ex ) {
		ex.printStackTrace();
	    }
	}
    }

    /** 
     * Get rid of the parentheses and any other quantities
     * 
     * @param s a string to be stripped
     * @return the string minus the parentheses and any other quantities
     */
    private String removeParens( String s ) 
    {
	int i;

	// Check if there is a parenthesis in the label.
	if( ( ( i = s.indexOf( "(" ) ) > 0 ) ) {

	    // Verify that the close parentheses is present.
	    if( s.indexOf( ")" ) < 0 ) {
		System.out.println( "Open paren, but no close" );
		return s;
	    }

	    // Return the concept without the parentheses.
	    return s.substring( 0, i ).trim();
	}
	return s;
    }


    /** 
     * hndlCMapLangReq method
     * @param evt the MenuItemChosenEvt
     * @throws Exception if the event cannot be handled
     */
    public void hndlLangReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
        CMapComponent cmapComp =
            (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();

	Point mp = cmapComp.ComponentToMap(_lastMousePos);

	final String intro = "Literal/Lang/";
	// The language is the rest of the menu spec; "Literal/Lang/fr" gives "fr". Non-literals are
	// skipped.
	String language = evt.menuSpec.substring( intro.length() );
	System.out.println( "Language is " + language );

	Vector v = getSelectedNodes( cmapComp );
	ObjectId actionId = new ObjectId();
	for ( int i = 0; i< v.size(); ++i) {
	    GraphicalConcept c = ( GraphicalConcept )v.elementAt(i);
	    ExtVector nodeTypeVector = Util.determineNodeType( c );
	    if (nodeTypeVector.contains("literal") != true) {
		System.out.println("Node was not a literal");
		continue;
	    }
	    
	    
	    String nodeString = c.getNodeLabel();
	    String nodeShortString = removeParens(nodeString);
	    
	    // The text is the label without its parenthesised tail, plus the language on a new line.
	    // "hello (en)" with "fr" becomes "hello\n(fr)".
	    String text = nodeShortString + "\n(" + language + ")";
	    changeNodeText( c, cmapComp, text, actionId );
	}


    }

    /** 
     * hndlTypeReqEvt method
     * @param evt the MenuItemChosenEvt
     * @throws Exception if the event cannot be handled
     */
    public void hndlTypeReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
        CMapComponent cmapComp =
            (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();

	Point mp = cmapComp.ComponentToMap(_lastMousePos);

	final String intro = "Literal/Type/";
	String type = evt.menuSpec.substring( intro.length() );
	System.out.println( "Type is " + type );

	Vector v = getSelectedNodes( cmapComp );
	ObjectId actionId = new ObjectId();
	for ( int i = 0; i< v.size(); ++i) {
	    GraphicalConcept c = ( GraphicalConcept )v.elementAt(i);
	    ExtVector nodeTypeVector = Util.determineNodeType( c );
	    // if not a literal, just set this as the whole node value
	    if (nodeTypeVector.contains("literal") != true) {
		changeNodeText( c, cmapComp, type, actionId ); 
		continue;
	    }
	    
	    String nodeString = c.getNodeLabel();
	    String nodeShortString = removeParens(nodeString);
	    
	    String text = nodeShortString + "\n(" + type + ")";
	    changeNodeText( c, cmapComp, text, actionId );
	}


    }



    /** 
     * hndlNewEntityReq method
     * @param evt the MenuItemChosenEvt
     * @throws Exception if the request is unknown
     */
    public void hndlNewEntityReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
	CMapComponent cmapComp =
	    (CMapComponent)(( CorePopup )evt.menuContainer).getPopupComponent();

	Point mp = cmapComp.ComponentToMap(_lastMousePos);

	String text;
	StyleSheet styles = null;
	GraphicalConcept gc;
	ObjectId actionId;
	String nodeType = null;
	
	if( evt.menuSpec.equalsIgnoreCase( "New/newClass" ) == true ) {
	    text = _i18N.getString( "Default_New_Class_Text" );
	    nodeType = "Class";
	    styles = CodeStyles.getClassNodeStyles();
	}
	else if( evt.menuSpec.equalsIgnoreCase( "New/newIndividual" ) == true ) {
	    text = _i18N.getString( "Default_New_Individual_Text" );
	    nodeType = "individual";
	    styles = CodeStyles.getIndividualNodeStyles();
	}
	else if( evt.menuSpec.equalsIgnoreCase( "New/newLiteral" ) == true ) {
	    text = _i18N.getString( "Default_New_Literal_Text" );
	    nodeType = "literal";
	    styles = CodeStyles.getLiteralNodeStyles();
	}
	else if( evt.menuSpec.equalsIgnoreCase( "New/newThingsWhich" ) == true ) {
	    // A class with this text; the text-modified handler tags it "things which".
	    text = "Things\nwhich";
	    nodeType = "Class";
	    styles = CodeStyles.getClassNodeStyles();
	}
        else
            throw new Exception( "CodeModHelper: Unknown request." );


	actionId = new ObjectId();
	gc = createGraphicalConcept( cmapComp, text, styles,
					       mp, actionId, nodeType );

	changeNodeText( gc, cmapComp, text, actionId );
    }

    /** 
     * hndlNameClassReq method
     * @param evt the MenuItemChosenEvt
     */
    public void hndlNameClassReqEvt( MenuItemChosenEvt evt )
	throws Exception
    {
        Vector v;
        CMapComponent cmapComp = null;
	
	if( evt.menuContainer instanceof CorePopup ) {
	    CorePopup cp = ( CorePopup )evt.menuContainer;

            cmapComp = ( CMapComponent )cp.getPopupComponent();
	}
	else if ( evt.menuContainer instanceof CMapComponentWndInterface ) {
            CMapComponentWndInterface i =
                ( CMapComponentWndInterface )evt.menuContainer;

            cmapComp = i.getCMapComponentInFocus();
        }
        else
            return;

	v =  getSelectedNodes( cmapComp );

        for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
            nestInBigNode( cmapComp, (GraphicalConcept) e.nextElement() );
        }
    }

    /** 
     * handle a CodeTagNodesEvt, in which the nodes do something with the tags
     */
    public void hndlCodeTagNodesEvt( CodeTagNodesEvt rEvt )
    {
	Hashtable oldTag = new Hashtable();

	for( Enumeration cg = rEvt._gEntitiesToChange.elements(); 
	     cg.hasMoreElements() == true; ) {
	    GraphicalConcept gc = ( GraphicalConcept )cg.nextElement();
	    Concept c = gc.getConceptRef();
	    Object tag = null;

	    // Get the old tag for the node.
	    if(( tag = c.get( rEvt._tagType ) ) != null ) {
		oldTag.put( gc.getId(), tag );
	    }

	    // Get the new tag value for the node.
	    tag = rEvt._tagValues.get( gc.getId() );

	    if( tag != null ) {
		// In the case of the nodetype property special care must
		// be taken.
		if ( rEvt._tagType.equals( "node_type" ) == true ) {
		    if( tag instanceof String ) {
			addNodeType(c, (String)tag);
		    } else if (tag instanceof ExtVector) {
			setNodeType(c, (ExtVector)tag);
		    }

		} else {
		    // In all other cases just set the property.
		    c.put( rEvt._tagType, tag );
		}
	    } else {
		// A missing value removes any other tag, but never removes "node_type".
		if ( rEvt._tagType.equals("node_type") != true) 
		    c.remove( rEvt._tagType );
	    }
	}
	        
	// Construct a CodeNodesTaggedEvt in order to signal that a
	// node tag was set.
	CodeNodesTaggedEvt nEvt = new CodeNodesTaggedEvt( _codeMod );
	nEvt._actionId = rEvt._actionId;
        nEvt._cmapComp = rEvt._cmapComp;

	// Construct a CodeTagNodesEvt in order to undo the previous set.
	CodeTagNodesEvt undoEvt = new CodeTagNodesEvt( _codeMod );
	undoEvt._actionId = rEvt._actionId;
	undoEvt._cmapComp = rEvt._cmapComp;
	undoEvt._gEntitiesToChange = rEvt._gEntitiesToChange;
	undoEvt._tagType = rEvt._tagType;
	undoEvt._tagValues = oldTag;

	// Add this undo to the nodesTaggedEvt
	nEvt._undoEvents.add( undoEvt );

	// Reply with the evt.
	rEvt.reply( nEvt );
    }

    /**
     * handleCMapEntitySelectionEvt method
     *
     * @param evt the CMapEntitySelectionEvt
     */
    public void hndlEntitySelectionEvt( CMapEntitySelectionEvt evt )
    {
	// See which menu items to enable or disable
	CMapWnd wnd = 
	    (CMapWnd)evt._cmapComp.getContainingCoreWnd();
	enableDisableMenuItems( wnd, evt._cmapComp.getSelectedGraphicalEntitys(), 
				evt._cmapComp.getGraphicalConceptMapRef() );
    }

    /**
     * handleViewNodeSelectedEvt method
     *
     * @param evt the ViewNodeSelectedEvt
     */
    public void hndlViewNodeSelectedEvt( ViewNodeSelectedEvt evt )
    {
	if ((evt._isLocal) && (evt._isRootFolder)) {
	    // See which menu items to enable or disable
	    FolderBrowserWnd fbw = 
		( FolderBrowserWnd )evt._folderBrowserWnd;
	    enableDisableMenuItems( fbw, true );
	} else {
	    // See which menu items to enable or disable
	    FolderBrowserWnd fbw = 
		( FolderBrowserWnd )evt._folderBrowserWnd;
	    enableDisableMenuItems( fbw, false );
	}
    }
    
    /**
     * handleViewNodeDeslectedEvt method
     *
     * @param evt the ViewNodeDeselectedEvt
     */
    public void hndlViewNodeDeselectedEvt( ViewNodeDeselectedEvt evt )
    {
	// See which menu items to enable or disable
	FolderBrowserWnd fbw = 
	    ( FolderBrowserWnd )evt._folderBrowserWnd;
	enableDisableMenuItems( fbw, false );
    }

    /** 
     * hndlPopupOpening method
     * @param evt the PopupOpeningEvt
     */
    public void hndlPopupOpeningEvt( PopupOpeningEvt evt )
    {
	CMapWnd cMapWnd = (CMapWnd)evt._corePopup.getComponentsWindow();

	try {
	    // Set the state for the clone menu item.
	    boolean state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/clone" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "clone", state );

	    // Set the state for the unclone menu item.
	    state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/unclone" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "unclone", state );

	    // Set the state for the changeToClass menu item.
	    state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/Change/changeToClass" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "Change/changeToClass", state );

	    // Set the state for the changeToIndividual menu item.
	    state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/Change/changeToIndividual" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "Change/changeToIndividual", state );

	    // Set the state for the changeToLiteral menu item.
	    state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/Change/changeToLiteral" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "Change/changeToLiteral", state );

	    // Set the state for the nameThisClass menu item.	   
	    state = 
		cMapWnd.getMenuItemEnableVote( _codeMod, "Edit/nameThisClass" );
	    evt._corePopup.setMenuItemEnableVote( _codeMod, "nameThisClass", state );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}
    }

    /** 
     * hndlCopy 
     * Remembers the namespace mappings of the map being copied from.
     * @param evt the CMapCopyEntityEvt
     */
    public void hndlCopy( CMapCopyEntityEvt evt )
    {
	// This table is used in hndlPasteFromClipboard.
	GraphicalConceptMap gcm = 
	    evt._cmapComp.getGraphicalConceptMapRef();
	ConceptMap cMap = 
	    gcm.getConceptMapRef();

	// The table is kept until the next copy and is read by hndlPasteFromClipboard to carry
	// prefixes into the target map.
	pastedNameSpaceTable = NameSpaceTable.getMappingsFromCmap( cMap );
    }

    /** 
     * hndlPasteFromClipboard method
     * @param evt the CMapEntityAddedEvt
     */
    public void hndlPasteFromClipboard( CMapEntityAddedEvt evt )
    {
	// If the evt.getOriginatingEvt is not a CMapPasteFromClipboardEvt
	// then return because this is not a copy and paste operation.
	if( ( evt.getOriginatingEvt() instanceof CMapPasteFromClipboardEvt ) 
	    == false ) {
	    return;
	}

	// This should be initialized to the mapping table acquired when
	// hndlCopy was called.  If has not been set then just return.
	if( pastedNameSpaceTable == null ) {
	    return;
	}

	boolean simpleT = false;
	Vector in = new Vector();
	String str;
	GraphicalNode gNode;
	NameSpaceTable table = new NameSpaceTable();

	// Single concept was added.
	if( evt._ge != null ) {
	    if ( evt._ge instanceof GraphicalNode ) {
		gNode = ( GraphicalNode )evt._ge;
		str = gNode.getNodeLabel();
		// Nodes whose labels contain a simple property, "????" or "is defined as" are left out of
		// prefix remapping.
		for( int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++ ) {
		    if( str.indexOf( Constants.SIMPLE_PROPERTIES[i] ) >= 0 ) {
			simpleT = true;
		    }
		}
		if ((str.indexOf( "????" ) >= 0) ||
		    (str.indexOf("is defined as") >= 0)) {
		    simpleT = true;
		}
		if( simpleT == false ) {
		    in.add( evt._ge );
		}
	    }
	}
	// Vector of concepts was added.
	else if ( evt instanceof CMapVectorOfEntitiesAddedEvt ) {
	    CMapVectorOfEntitiesAddedEvt entities =
		(CMapVectorOfEntitiesAddedEvt) evt;
	    if( entities._vEntities != null ) {
		for( Iterator i = entities._vEntities.iterator(); i.hasNext(); ) {
		    Object obj = i.next();
		    if( obj instanceof GraphicalNode ) {
			str = ( ( GraphicalNode )obj ).getNodeLabel();
			simpleT = false;
			for ( int k = 0; k < Constants.SIMPLE_PROPERTIES.length; k++ ) {
			    if ( str.indexOf(Constants.SIMPLE_PROPERTIES[k]) >= 0 ) {
				simpleT = true;
			    }
			}

			if( ( str.indexOf( "????" ) >= 0 ) ||
			    ( str.indexOf( "is defined as" ) >= 0 ) ) {
			    simpleT = true;
			}

			if( simpleT == false ) {
			    in.add( obj );
			}
		    }
		}
	    }
	}

	if( in.size() > 0 ) {
	    // Create a mapping table of the qnames to uris
	    for( Iterator i = in.iterator(); i.hasNext(); ) {
		gNode = ( GraphicalNode )i.next();
		str = gNode.getNodeLabel();
		String qname = "";
		// A prefix is taken only when the colon is past the first character. Otherwise the key is
		// "", the unprefixed mapping.
		if ( str.indexOf( ':' ) > 0 ) {
		    qname = str.substring( 0, str.indexOf( ':' ) );
		} 
		// Only prefixes known in the source map are carried over.
		if ( pastedNameSpaceTable.getMapping( qname ) != null ) {
		    table.addMapping( qname, pastedNameSpaceTable.getMapping( qname ) );
		}
	    }

	    // Get the map the nodes were pasted into.
	    CMapComponent cmapComp = 
		(CMapComponent)evt._cmapComp;
	    GraphicalConceptMap gcm = 
		cmapComp.getGraphicalConceptMapRef();
	    ConceptMap cMap = 
		gcm.getConceptMapRef();

	    // Combine the copied mappings with the map's current ones.
	    Map mapping = 
		NameSpaceTable.combineMappingsToCmap( table, cMap );

	    // Relabel the nodes whose qname was remapped.
	    if( mapping.isEmpty() == false ) {

		for ( Iterator i = in.iterator(); i.hasNext(); ) {
		    // Get the qname from the label
		    gNode = ( GraphicalNode )i.next();
		    str = gNode.getNodeLabel();
		    String qname = "";
		    if ( str.indexOf( ':' ) > 0 ) {
			qname = str.substring( 0, str.indexOf( ':' ) );
		    } 

		    // If the qname is in the mapping table then replace it.
		    if( mapping.containsKey( qname ) == true ) {
			// Remapped prefixes replace the old prefix. With "ex" mapped to "ex1", "ex:Dog"
			// becomes "ex1:Dog". An unprefixed "Dog" whose "" entry is remapped to "x" becomes
			// "x:Dog".
			if ( str.indexOf( ':' ) > 0 ) {
			    str = (String)mapping.get( qname ) +
				":" + str.substring( str.indexOf( ':' ) + 1, str.length() );
			} else {
			    str = (String)mapping.get( qname ) +
				":" + str;
			}
			gNode.getNodeRef().setLabel( str );
			cmapComp.redrawEntity( gNode );
		    }		    
		}
	    }
	    // Tell the name space side panel the table changed.
	    NameSpaceSidePanel nsspWnd =
		(NameSpaceSidePanel) cMap.getTrans( "nssp" );
	    if ( nsspWnd != null )
		nsspWnd.updateNameSpaceSPTable();
	}

    }
    
    public void handleCMapDroppedObjectEvt( CMapDroppedObjectEvt evt )
    {
	// If the event has been handled already don't try to do it again.
	if ( evt._bWasHandledAlready == true ) return;
	
	// check if the target of the drop is a node or cmap
	// if not a valid target for annotation, return 
	if ((evt._ge == null) ||
	    ((( evt._ge instanceof GraphicalNode ) != true ) && 
	     (( evt._ge instanceof GraphicalConceptMap ) != true ))) {
	    return;
	}

	// Get the transferSet
	Transferable t = evt._dtde.getTransferable();
	DataFlavor[] dfs = t.getTransferDataFlavors();

	// Determine the action.  If the action is unknwon return.
	int action = evt._dtde.getDropAction();
	// Only drops that include the copy action are handled.
	if (( action == DnDConstants.ACTION_NONE ) ||
	    (( DnDConstants.ACTION_COPY & action ) == 0 )) {
	    return;
	}
		
	// If the flavor is empty don't know what to do.
	if( dfs[0] == null ) {
	    return;
	}
	// The only flavors that can be handled are: 
	// Class or
	// Individual or
	// Datatype property or 
	// Object property 
	if( ( dfs[0] == JTreeOntologyContents.OntologyClassURLFlavor ) ||
	    ( dfs[0] == JTreeOntologyContents.OntologyIndividualURLFlavor ) ||
	    ( dfs[0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor ) ||
	    ( dfs[0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor ) ) {
	} else {
	    return;
	}

	String str = null;
	try {
	    str = (String)t.getTransferData( dfs[0] );
	} 
	catch ( UnsupportedFlavorException ex) {
	    // Do nothing if the object is no longer available.
	} 
	catch (IOException ex) {
	    // Do nothing if the object is no longer available.
	}

	if ( str == null ) {
	    return;
        }
	StringSelection ss = new StringSelection( str );
	
        try {
            String uri = SysUtils.getURLInTransferable( ss );
	    if( uri == null ) {
		return;
	    }	    
	    String str2 = uri;

	    // Split the uri into the namespace name (the last path segment
	    // before the '#', or before the last '/' when there is no '#')
	    // and the local name (after it).
	    int index = uri.indexOf( "#" );
	    if( index < 0 ) {
		index = uri.lastIndexOf( "/" );
	    }

	    String namespaceName = uri.substring( uri.lastIndexOf( "/", index - 1 ) + 1, index );
	    String localName = uri.substring( index + 1 );

	    // update the namespacetable of the cmap so that the labels
	    // get displayed in qname format.
            String qname 
		= updateMapNamespace( namespaceName, uri.substring( 0, index + 1 ),
				evt._cmc.getGraphicalConceptMapRef().getConceptMapRef() );
	    // If the qname is empty the label should be the localname
	    String label;
	    if ( qname.equals("") != true) 
		label = qname + ":" + localName;
	    else 
		label = localName;
			
	    CMapComponent cmapComp = evt._cmc;
	    GraphicalEntity ge = evt._ge;
	    ObjectId actionId = new ObjectId();
	    // A class or individual dropped on empty map space becomes a new concept at the drop
	    // point.
	    if (( ge instanceof GraphicalConceptMap ) &&
		(( dfs[0] == JTreeOntologyContents.OntologyClassURLFlavor ) ||
		 ( dfs[0] == JTreeOntologyContents.OntologyIndividualURLFlavor ) ) ) {

		int dropX = evt._dtde.getLocation().x;
		int dropY = evt._dtde.getLocation().y;

		// Then Construct a new GraphicalConcept using the uri as its 
		// label then post a CMapAddConceptEvt with this new GraphicalConcept.
		Point p = cmapComp.ComponentToMap( new Point( dropX, dropY) );
		Concept concept = new Concept( label );

		// Add the uri to the concept.
		concept.put( "COMMENT_DISPLAY", str2 );

		// Now create a GraphicalConcept representing this concept.
		GraphicalConcept gConcept = new GraphicalConcept( concept );

		try {
		    gConcept.setX( p.x );
		    gConcept.setY( p.y );
		}
		catch( Exception e ) {
		    e.printStackTrace();
		}

		StyleSheet sheet = null;
		if(dfs[0] == JTreeOntologyContents.OntologyClassURLFlavor ) {
		    sheet = CodeStyles.getClassNodeStyles();
		    // Set the node_type so that it is know that this concept 
 		    // is a Class.
 		    concept.put( "node_type", "Class" );
		} else {
		    sheet = CodeStyles.getIndividualNodeStyles();
		    // Set the node_type so that it is know that this concept 
 		    // is an individual.
 		    concept.put( "node_type", "individual" );
		}
		
		// Add the specific styles sheet if not null.
		if( sheet != null ) {
		    gConcept.setStyleSheet( sheet );
		}
		    
		// Post the CMapAddConceptEvt
		CMapAddConceptEvt cEvt = new CMapAddConceptEvt( _codeMod );
		cEvt._actionId = actionId;
		cEvt._ge = gConcept;
		cEvt._cmapComp = cmapComp;
		_core.postModuleEvt( cEvt );

		// Mark the drop as handled.
		evt._bWasHandledAlready = true;
	    } else if(( ge instanceof GraphicalConcept ) &&
		( (( dfs[0] == JTreeOntologyContents.OntologyClassURLFlavor ) ||
		  ( dfs[0] == JTreeOntologyContents.OntologyIndividualURLFlavor ) ) ) ) {
		// If the concept is dropped on a concept overwrite the concept's
		// label and add the URL to its properties.

		// The concept being dropped on.
		GraphicalConcept gConeceptBeingDroppedOn = ( GraphicalConcept )ge;
		Concept cConceptBeingDroppedOn = 
		    gConeceptBeingDroppedOn.getConceptRef();

		// Keep the uri of the drop target.
		cConceptBeingDroppedOn.put( "COMMENT_DISPLAY", str2 );
			
		// Change the label using the actionId and a CMapModifiedEntityTextEvt
		GraphicalNode ctext = ( GraphicalNode )ge;
		    
		CMapModifyEntityTextEvt accept = 
		    new CMapModifyEntityTextEvt();
		// Add the target graphical concept component.
		accept._cmapComp = cmapComp;
		// Add the target graphical entity
		accept._ge = ctext;
		// Add the new text.
		accept._text = label;
		// Add the action id
		accept._actionId = actionId;

 		// Post a CMapModifyEntityTextEvt to centralize the update of the
 		// target concepts text.
		_core.postModuleEvt( accept );
		
		// Mark the drop as handled.
		evt._bWasHandledAlready = true;
				
		StyleSheet sheet = null;
		    
		// Get the proper style sheet and type for the Concept.
		if(dfs[0] == JTreeOntologyContents.OntologyClassURLFlavor ) {
		    sheet = CodeStyles.getClassNodeStyles();
		    addNodeType( cConceptBeingDroppedOn, "Class" );
		} else {
		    sheet = CodeStyles.getIndividualNodeStyles();
		    addNodeType( cConceptBeingDroppedOn, "individual" );
		}
		    
		if( sheet != null ) {
		    CMapAddStylesEvt evt2 = new CMapAddStylesEvt( _codeMod );
		    evt2._actionId = actionId;
		    evt2._cmapComp = cmapComp;
		    evt2._ge = ge;
		    evt2._styles = sheet;
		    evt2._bModifyDefault = false;
		    _core.postModuleEvt( evt2 );
		}
	    } else if(( ge instanceof GraphicalConcept ) &&
		      ( (( dfs[0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor ) ||
		( dfs[0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor ) ) ) ) {
		GraphicalConcept gConcept = ( GraphicalConcept )ge;

		// Now using the InstancePropositionHelper insert a new proposition
		// That defines the property of the Concept.
		InstancePropositionHelper iph = 
		    new InstancePropositionHelper( cmapComp, _core );

		RDFNode range  = null;

		// Get the range of the property from the Model
		NameSpaceSidePanel nssp = 
		    (NameSpaceSidePanel)cmapComp.getGraphicalConceptMapRef().
		    getConceptMapRef().getTrans( "nssp" );
		if( nssp != null ) {
		    Model model = nssp.getModel();
		    Property p = 
			model.getProperty( "http://www.w3.org/2000/01/rdf-schema#range" );
		    
		    Statement statement =
			model.getProperty( str2 ).getProperty(p);
		    if( statement != null ) {
			range = statement.getObject();
		    }
		}

		String destLabel = "????";
		String rangeType = "class";

		// If a range was found set the destLabel, then resolve the 
		// namespace expression of the range.
		if( range != null ) {
		    
		    // Determine the nodeType from the rdf range.
		    if( range.isLiteral() ) {
			rangeType = "literal";
		    }
		    else if ( range.canAs( Individual.class ) ) {
			rangeType = "individual";
		    }
		    else if ( range.canAs( Ontology.class ) ) {
			rangeType = "class";
		    }

		    destLabel = range.toString();
		    // Here is where the namespace is changed to a qname.
		    int pos1 = destLabel.indexOf( '#' );
		    int pos2 = destLabel.lastIndexOf( "/" );
		    // A range URI is shortened to a qname only if its namespace is already mapped in this
		    // map. A "" prefix shows just the local name.
		    if (( pos1 > 0 ) && ( pos2 > 0 )) {
			String name_space = destLabel.substring( pos2 + 1, pos1 ); 
			String name_space_uri = destLabel.substring( 0, pos1 + 1 );
			String localname_uri = destLabel.substring( pos1 + 1 );
			
			// Get the qname for the namespace uri
			String name_space_qname = 
			    getQname(name_space_uri,
				     cmapComp.getGraphicalConceptMapRef().getConceptMapRef() );
			
			if ( name_space_qname != null) {
			    if ( name_space_qname.equals("") != true) {
				destLabel = name_space_qname + ":" + localname_uri;
			   } else {
			       destLabel = localname_uri;
			   }
			}
		    } 
		}

		Concept sConcept = gConcept.getConceptRef();

		// If the source of the new property is a class, the
		// property label gets "must be" appended.
		Object obj = sConcept.get( "node_type" );
		// From a class, the property reads as "must be"; for example, "ex:hasPart\nmust be".
		if ((( obj instanceof String ) &&
		    ( obj.equals( "Class" ) ) ) ||
		    (( obj instanceof ExtVector ) &&
		     ( (( ExtVector)obj).contains( "Class" ) == true ) )) { 
		    label = label + "\nmust be";
		}

		iph.insertProposition( sConcept, sConcept.getLabel(),
				       label, destLabel, rangeType, false );  
	    } else if ( ( ge instanceof GraphicalLinkingPhrase ) &&
                        ( (( dfs[0] == JTreeOntologyContents.OntologyDatatypePropertyURLFlavor ) ||
                   ( dfs[0] == JTreeOntologyContents.OntologyObjectPropertyURLFlavor ) ) ) ) {

                    // Change the label using the actionId and a CMapModifiedEntityTextEvt
                    GraphicalNode ctext = ( GraphicalNode )ge;

                    ( ( GraphicalLinkingPhrase )ge ).getLinkingPhraseRef().
		       put( "COMMENT_DISPLAY", str2 );

                    CMapModifyEntityTextEvt accept =
                        new CMapModifyEntityTextEvt();
                    // Add the target graphical concept component.
                    accept._cmapComp = cmapComp;
                    // Add the target graphical entity
                    accept._ge = ctext;
                    // Add the new text.
                    accept._text = label;
                    // Add the action id
                    accept._actionId = actionId;
		    
                    // Post a CMapModifyEntityTextEvt to centralize the update of the
                    // target concepts text.
                    _core.postModuleEvt( accept );

		    // Mark the drop as handled.
                    evt._bWasHandledAlready = true;
	    }
        }
        catch( EvtHandlersFailedXcp ex ) {
	   ex.printStackTrace();
	}
	catch( InvalidParameterXcp ex ) {
	   ex.printStackTrace();
	}
    }  

    private String getQname( String uri, ConceptMap cMap ) {
	// Get the reverse namespace ExTable
	ExtHashtable reverseNamespaceTable = 
	    (ExtHashtable)cMap.get( "<reversenamespace>" ); 
	// A map without a reverse table yields null, which callers treat as "no prefix".
	if( reverseNamespaceTable == null ) {
	    return null;
	}
	return (String)reverseNamespaceTable.get( uri );
    }

    private String updateMapNamespace( String namespaceName, String uri, 
				       ConceptMap cMap ) {

	// Get the namespace ExTable
	ExtHashtable namespaceTable = 
	    (ExtHashtable)cMap.get( "<namespace>" ); 
	// Every mapping has an entry in the Reverse namespace table
	// this is so that there can be quick qName lookup of via a uri
	ExtHashtable reverseNamespaceTable = 
	    (ExtHashtable)cMap.get( "<reversenamespace>" ); 
	if( namespaceTable == null ) {
	    namespaceTable = new ExtHashtable();
	}
	if( reverseNamespaceTable == null ) {
	    reverseNamespaceTable = new ExtHashtable();
	} else {
	    // Determine if the uri has already been set.
	    String oldQname = (String)reverseNamespaceTable.get( uri );
	    if( oldQname != null ) {
		return oldQname;
	    }
	}

	// Set the qname => uri and uri => qname mappings.
	namespaceTable.put( namespaceName, uri );
	reverseNamespaceTable.put( uri, namespaceName );
	// The tables are stored back because either one may have just been created.
	cMap.put( "<namespace>", namespaceTable );
	cMap.put( "<reversenamespace>", reverseNamespaceTable );

	return namespaceName;
    }

    protected Core _core = null;
    protected CodeMod _codeMod = null;
    protected I18N _i18N = null;
    protected CMapSettings _cmapSettings = null;
    protected ResourceInfo _localInfo = null;
    protected StyleSheet _defaultStyleSheet = null;
    protected Point _lastMousePos; 

    // returns a vector of GraphicalConcepts, which are the selected nodes
    private Vector getSelectedNodes( CMapComponent cmapComp )
    {
	Vector nodes = new Vector();

	for( Enumeration e = cmapComp.getSelectedGraphicalEntitys();
	     e.hasMoreElements(); ) {
	    GraphicalEntity ge = ( GraphicalEntity )e.nextElement();

	    if( ge instanceof GraphicalConcept ) {
		nodes.addElement( ge );
	    }
	}

	return nodes;
    }

    // returns a vector of GraphicalConnections, which are the selected connections
    private Vector getSelectedConnections( CMapComponent cmapComp )
    {
	Vector nodes = new Vector();

	for( Enumeration e = cmapComp.getSelectedGraphicalEntitys();
	     e.hasMoreElements(); ) {
	    GraphicalEntity ge = ( GraphicalEntity )e.nextElement();

	    if( ge instanceof GraphicalConnection ) {
		nodes.addElement( ge );
	    }
	}

	return nodes;
    }

    private void cloneNode( GraphicalConcept c, CMapComponent cmapComp )
    {
	ObjectId actionId = new ObjectId();
        Concept con = c.getConceptRef();
	ObjectId openGraphicalConceptMapId = c.getGraphicalContainerId();
	Enumeration out_connection = con.getOutgoingConnectionRefs();
	Enumeration in_connection = con.getIncomingConnectionRefs();

	// All clones made here share this id.
	String cloneIdVal = new ObjectId().toString();

	Vector vChanges = new Vector();
	try {
	    // Clone entities on the end of outgoing connections
	    while( out_connection.hasMoreElements() ) {

		Connection conn = ( Connection )out_connection.nextElement();

		GraphicalConnection gConnection = (GraphicalConnection)conn.getGraphicalRepRef( openGraphicalConceptMapId );

                // First arg is the first entity, Second arg is the second entity
		GraphicalNode oGNode = (GraphicalNode) conn.getSecondNodeRef().getGraphicalRepRef( openGraphicalConceptMapId );

                Point p = getLocation( c, oGNode, cmapComp );
		GraphicalConcept clone = createClone( c, p, cloneIdVal );

		vChanges.addElement( clone );

		GraphicalConnection gConn = makeConnection( clone, oGNode );
		vChanges.addElement( gConn );

	    }

	    // Clone entities on the end of ingoing connections
	    while( in_connection.hasMoreElements() ) {

		Connection conn = ( Connection )in_connection.nextElement();

		GraphicalConnection gConnection = 
		    (GraphicalConnection)conn.getGraphicalRepRef( openGraphicalConceptMapId );
                // First arg is the first entity, Second arg is the second entity
		GraphicalNode oGNode = (GraphicalNode) conn.getFirstNodeRef().getGraphicalRepRef( openGraphicalConceptMapId );

                Point p = getLocation( c, oGNode, cmapComp );
		GraphicalConcept clone = createClone( c, p, cloneIdVal );

		vChanges.addElement( clone );

		GraphicalConnection gConn = makeConnection( oGNode, clone);
		vChanges.addElement( gConn );
		
	    }
	    
	    CMapAddVectorOfEntitiesEvt cmapEvt = new CMapAddVectorOfEntitiesEvt( _codeMod );
            cmapEvt._actionId = actionId;
            cmapEvt._bRepaintRequested = true;
            cmapEvt._cmapComp = cmapComp;
            cmapEvt._vEntities = vChanges;

            _core.postModuleEvt( cmapEvt );

	    // Remove the original node.
	    Vector vOldEntities = new Vector();
	    vOldEntities.addElement( c );
	    CMapDeleteVectorOfEntitiesEvt sEvt = new CMapDeleteVectorOfEntitiesEvt( _codeMod );
	    sEvt._actionId = actionId;
	    sEvt._bRepaintRequested = true;
	    sEvt._cmapComp = cmapComp;
	    sEvt._vEntities = vOldEntities;

	    _core.postModuleEvt( sEvt );
	} 
	catch (Exception e) {
	    msg( "Cannot clone concept." );
	    e.printStackTrace();
	}
    }

    private void uncloneNode( GraphicalConcept c, CMapComponent cmapComp )
    {
	ObjectId openGraphicalConceptMapId = c.getGraphicalContainerId();

	Vector v = new Vector();
	ConceptMap cmap = c.getConceptRef().getConceptMapRef();
	String conceptText = c.getConceptRef().getLabel();
	
	try {
	    for (Enumeration e = cmap.getConceptRefs() ; e.hasMoreElements() ;) {
		Concept con = (Concept)e.nextElement();
		String lab = con.getLabel();

		
		// Every other concept with exactly the same label is merged into the chosen node, clones
		// or not.
		if ( ( lab.equals(conceptText)) == true) {
		    
		    GraphicalConcept node = (GraphicalConcept)con.getGraphicalRepRef( openGraphicalConceptMapId );
		    if (( node.getId().equals(c.getId())) != true)
			v.addElement(node);
		}
	    } 

	    CMapMergeNodesEvt mEvt = new CMapMergeNodesEvt( _codeMod );
	    mEvt._actionId = new ObjectId();
	    mEvt._bRepaintRequested = true;
	    mEvt._cmapComp = cmapComp;
	    mEvt._ge = c; // the merge target
	    mEvt._vNodesToMerge = v; // the other nodes with the same label
	    _core.postModuleEvt( mEvt );

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
	
    
private    GraphicalConcept createClone( GraphicalConcept c, Point p, String cId) throws Exception
    {
        ExtVector typeVector;
        typeVector = Util.determineNodeType( c );


	// Only Class, individual and literal nodes can be cloned; any other type throws and cancels
	// the whole clone.
	if ( typeVector == null )
	    throw new Exception( "cannot access node type" );

	StyleSheet styles = null;
        if ( typeVector.contains("Class") == true ) {
	    styles = CodeStyles.getClassNodeStyles();
        } else if ( typeVector.contains("individual") == true ) {
	    styles = CodeStyles.getIndividualNodeStyles();
        } else if ( typeVector.contains("literal") == true ) {
	    styles = CodeStyles.getLiteralNodeStyles();
        } else {
	    throw new Exception( "cannot assing type" );
	}
	

	// The copy gets fresh identity from the empty map. Styles are chosen above but not applied
	// here.
	GraphicalConcept gc = (GraphicalConcept) c.copyForGUICutCopyPaste( new Hashtable() );
	gc.setX( p.x );
	gc.setY( p.y );
	gc.getConceptRef().put( "cloneId", cId );
	return gc;
    }

private GraphicalConnection makeConnection( GraphicalNode startGN, GraphicalNode endGN ) throws Exception
    {
	Connection conn;
	GraphicalConnection gConnection;
	Node startConNode = startGN.getNodeRef();
	Node endConNode = endGN.getNodeRef();
	conn = new Connection( startConNode, endConNode );
	gConnection = new GraphicalConnection( conn );

        // Add the connection styles.
	gConnection.setStyleSheet( CodeStyles.getClassConnectionsStyles() );

	gConnection.setFirstGraphicalNodeRef( startGN );
	gConnection.setSecondGraphicalNodeRef( endGN );

	return gConnection;
    }

    private  Point getLocation( GraphicalConcept c, GraphicalNode oldClone, CMapComponent cmapComp )
    {
	try {
	    Rectangle oldBound 
		= oldClone.getBounds( cmapComp.getDrawingContext() ); 
	    Rectangle cloneBound = c.getBounds( cmapComp.getDrawingContext() );
	    // The clone goes one box-width to the left of its neighbour when the original lies left of
	    // it, and three widths to the right otherwise. For a neighbour at x=100, width 40, an
	    // original at x=50 gives x=60, and an original at x=200 gives x=220.
	    double magnitude = ( cloneBound.getX() < oldBound.getX() ) ? -1.0 : 3.0; 
 	    int x = (int)( oldBound.getX() + magnitude * oldBound.width );
	    // Vertically the clone sits half the neighbour's height below the neighbour's top edge, so
	    // y=80 and height 20 give y=90.
	    int y = (int)( oldBound.getY() + 1.0 * oldBound.height / 2.0 );
	    
	    Point p = new Point( x, y );
	    return p;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// If the bounds cannot be measured, the clone falls back to the fixed point (10,10).
	return new Point(10,10);
    }

    // Create GraphicalConcept with the passed in information and post an event.
    private GraphicalConcept createGraphicalConcept( CMapComponent cmapComp,
						   String text, StyleSheet styles,
						   Point p, ObjectId actionId,
                                                   String nodeType )
    {
        Concept concept = new Concept( text );
        GraphicalConcept graphicalConcept = new GraphicalConcept( concept );
        graphicalConcept.setStyleSheet( styles );
        
        // The type is set before the add event is posted, so hndlCMapAddConceptEvt sees it and
        // does not force "Class".
        addNodeType( concept, nodeType );

        // Keep the whole box inside the map.
        try {
            Rectangle b = graphicalConcept.getBounds( cmapComp.getDrawingContext() );

            // The position is the centre of the box. It is pushed right only when half the width
            // would cross the left edge: width 60 at p.x=20 gives 20-30<0, so x becomes 30. An x
            // of 40 is kept.
            graphicalConcept.setX(
                          (p.x - 1.0 * b.width / 2.0) < 0 ?
                                    b.width / 2 : p.x );
            // Same rule on the vertical axis, using half the height.
            graphicalConcept.setY(
                          (p.y - 1.0 * b.height / 2.0) < 0 ?
                                    b.height / 2 : p.y );
        }
        catch( Exception e ) {
	    msg( "Cannot create concept." );
            e.printStackTrace();
        }

	CMapAddConceptEvt evt = new CMapAddConceptEvt( _codeMod );
	evt._actionId = actionId;
	evt._ge = graphicalConcept;
	evt._cmapComp = cmapComp;

	try {
	    _core.postModuleEvt( evt );
	}
	catch( Exception e ) {
	    msg( "Cannot create concept" );
	    e.printStackTrace();
	}

	return graphicalConcept;
    }

    // Create the internal label and post an event for it.
    private GraphicalConcept createInternalLabel( CMapComponent cmapComp,
                                                  GraphicalConcept c,
                                                  ObjectId actionId )
    {
        Concept labelConcept;
        GraphicalConcept labelGraphical;
	
	labelConcept = new Concept( c.getNodeLabel() );
 	labelGraphical = new GraphicalConcept( labelConcept );
	StyleSheet styles = new StyleSheet();
	StyleSheet conceptStyles = c.getStyleSheet();
	StyleSheet nodeStyles = CodeStyles.getInternalNodeLabelStyles();

	// The label's own styles come first. The concept's text colour and font then override them, so
	// the label matches the big node's text.
	for( Enumeration e = nodeStyles.getAllKeys(); e.hasMoreElements(); ) {
	    String key = ( String )e.nextElement();
	    Object val = nodeStyles.get( key );

	    if( val != null ) {
		styles.put( key, val );
	    }
	}

        Object val = null;

        // Take over the text styles of the concept.
        if( conceptStyles != null ) {
            if( null != ( val = conceptStyles.get( "nlk.base.graphicalconcept.text.color" ) ) ) {
                styles.put( "nlk.base.graphicalconcept.text.color", val );
            }

            if( null != ( val = conceptStyles.get( "nlk.base.graphicalconcept.text.font.name" ) ) ) {
                styles.put( "nlk.base.graphicalconcept.text.font.name", val );
            }

            if( null != ( val = conceptStyles.get( "nlk.base.graphicalconcept.text.font.size" ) ) ) {
                styles.put( "nlk.base.graphicalconcept.text.font.size", val );
            }

            if( null != ( val = conceptStyles.get( "nlk.base.graphicalconcept.text.font.style" ) ) ) {
                styles.put( "nlk.base.graphicalconcept.text.font.style", val );
            }

        }

	labelGraphical.setStyleSheet( styles );

	// Use the inner node bounds if this node is part of a big node.
	Rectangle r = c.getBigNodeBounds( cmapComp.getDrawingContext() );
	// If the r is non-null then the GraphicalConcept is part of a 
	// big node.
	if( r == null ) {
	    r = c.getBounds( cmapComp.getDrawingContext() );
	}
	try {
	    // Set the label to the intended location.
	    labelGraphical.setX( r.x ); 
	    labelGraphical.setY( r.y );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	// Create the event to post the newly created internal label concept.
	CMapAddConceptEvt cEvt = new CMapAddConceptEvt( _codeMod );
	cEvt._actionId = actionId;
	cEvt._ge = labelGraphical;
	cEvt._cmapComp = cmapComp;

	// Post the cmap add concept event.
	try {
	    _core.postModuleEvt( cEvt );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	return labelGraphical;
    }

    private ObjectId changeNodeType( GraphicalConcept c, CMapComponent cmapComp, 
				StyleSheet styles, String newType, ObjectId actionId )
    {
	if ( actionId == null)
	    throw new NullPointerException( "actionId" );

        //Change nodestyle 
 	CMapAddStylesEvt aEvt = new CMapAddStylesEvt( _codeMod );
	aEvt._cmapComp = cmapComp;
	aEvt._ge = c;
	aEvt._styles = styles;
	aEvt._actionId = actionId;
	aEvt._bModifyDefault = false;
	try {
	    _core.postModuleEvt( aEvt );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	//Change node property
	Concept tc = c.getConceptRef();
	// The new type is added first and the conflicting types are removed after. "things which"
	// nodes get their text set to match the new kind, under a separate action id.
	addNodeType( tc, newType );
	if (newType.equals("Class") == true ) {
	    remType(tc, "individual");
	    remType(tc, "literal");
	    if ( containsType(tc, "things which") == true ) {
		changeNodeText( c, cmapComp, "Things\nwhich", new ObjectId() );
	    }
	}
	else if (newType.equals("individual") == true ) {
	    remType(tc, "Class");
	    remType(tc, "literal");
	    if (containsType( tc, "things which" ) == true) {
		changeNodeText( c, cmapComp, "Thing", new ObjectId() );
	    }
	} else if (newType.equals("literal") == true) {
	    remType(tc, "Class");
	    remType(tc, "individual");
	    if (containsType(tc, "things which") == true) {
		remType(tc, "things which");
	    }
	}
	ExtVector tmp= new ExtVector();
	tmp.addElement((Object)newType);
	// The menu items are updated for the new type at once, before a selection event arrives.
	setTypeChangeMenuItmes( cmapComp.getContainingCoreWnd(), tmp);

	return actionId;
    }

    // Edit the passed in GraphicalConcept's text.
    // Post whatever events
    private ObjectId changeNodeText( GraphicalConcept c,
				  CMapComponent cmapComp,
				  String newText,
				  ObjectId actionId )
    {
	if ( actionId == null) {
	    throw new NullPointerException( "actionId" );
        }

        // Construct the event to edit the GraphicalConcept's text.
        CMapModifyConceptTextEvt accept =
            new CMapModifyConceptTextEvt( _codeMod );

        accept._actionId = actionId;

        // Add the concept graphical component.
        accept._cmapComp = cmapComp;

        // Add the concept to be modified.
        accept._ge = c;

        accept._text = newText;

        // Post the CMapModifyConceptTextEvt
        try {
            _core.postModuleEvt( accept );
        }
        catch( Exception e ) {
	    e.printStackTrace();
        }

	return actionId;
    }

    private void nestInBigNode( CMapComponent cmapComp, GraphicalConcept gc )
    {
	Concept c = gc.getConceptRef();
	Point loc = new Point( gc.getX(), gc.getY() );
	GraphicalConcept geBigNode, geLabel;
        StyleSheet styles;
	ObjectId actionId = new ObjectId();
	
	// Create the graphical concept
	String text = _i18N.getString( "Default_New_Class_Text" );
	styles = CodeStyles.getClassNodeStyles();
	geBigNode = createGraphicalConcept( cmapComp, 
                                                      text, 
						      styles,
						      loc,
                                                      actionId,
                                                      "Class" );
	
	// Post an event to add the node to the big node.
	CMapAddNodeToBigNodeEvt cEvt = 
	    new CMapAddNodeToBigNodeEvt( _codeMod );
	cEvt._actionId = actionId;
	cEvt._ge = gc;
	cEvt._geBigNode = geBigNode;
	cEvt._cmapComp = cmapComp;
	
	try {
	    _core.postModuleEvt( cEvt );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}
	
	// Create the label associated with the big node.
	geLabel = 
	    createInternalLabel( cmapComp, geBigNode, actionId );
	( geLabel.getConceptRef() ).put( "code.nn.label", 
							  new Boolean( true ) );
	
	// Post an event to add the big node label.
	CMapAddNodeToBigNodeEvt lEvt =
	    new CMapAddNodeToBigNodeEvt( _codeMod );
	lEvt._actionId = actionId;
	lEvt._ge = geLabel;
	lEvt._geBigNode = geBigNode;
	lEvt._cmapComp = cmapComp;
	    
	try {
	    _core.postModuleEvt( lEvt );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}
    }

    private void enableDisableMenuItems( FolderBrowserWnd wnd, boolean cond ) 
    {
	try {
	     // Set the state for the newOntology menu item.
	    wnd.setMenuItemEnableVote( _codeMod, "File/newOntology", cond );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}
    }
   
    private void enableDisableMenuItems( CMapWnd wnd, Enumeration enu, GraphicalConceptMap gcm ) 
    {
	Concept c;
	GraphicalConcept cNode;
	ExtVector typeVector;
	ExtVector v1;
	GraphicalEntity ge;
	boolean same = false;
	boolean cloneable = false;
	boolean uncloneable = false;
	boolean nameThisClass = false;

        if ( wnd == null ) {
            return;
        }

	// With nothing selected, the type-change and name items are disabled. The clone items keep
	// their last state.
	if ( ( enu.hasMoreElements() ) != true ) {
	    // nothing selected
	    setAllTypeChangeMenuItems(wnd, false);
	    setNameThisClassMenuItems(wnd, false);
	    return;
	} else {
            // Get the first element.
            ge =  ( GraphicalEntity ) enu.nextElement();
        }
	
	
	// If the element is not a concept, the type items are disabled
	if ((ge instanceof GraphicalConcept )!= true) {
	    setAllTypeChangeMenuItems(wnd, false);
	    setNameThisClassMenuItems(wnd, false);
	    return;
	}

	
	cNode = (GraphicalConcept) ge;

	c = ( Concept )cNode.getConceptRef();
	// The first selected concept is the reference. The type items are restricted only when every
	// selected concept has an equivalent, non-empty type.
	typeVector = getNodeType( c );

	cloneable = isCloneable(c);
	uncloneable = isUncloneable(c);
	nameThisClass = isNameable(c);


	same = true;

	while ( enu.hasMoreElements() == true ) {
            // Get the next element.
            ge =  ( GraphicalEntity ) enu.nextElement();

	    // Any non-concept in the selection disables the items.
	    if ((ge instanceof GraphicalConcept )!= true) {
		setAllTypeChangeMenuItems(wnd, false);
		setUnCloneMenuItems(wnd, false, false);
		setNameThisClassMenuItems(wnd, false);
		return;
	    }

	    cNode = (GraphicalConcept) ge;
	    
	    c = ( Concept )cNode.getConceptRef();
	
	    v1 = getNodeType( c );

	    if ((typeVector == null) ||
		(typeVector.isEmpty())) {
		same = false;
	    } else {
		if (v1 == null) {
		    same = false;
		} else {
		    if (areEquivalent(typeVector, v1) != true) {
			same = false;
		    }
		}
	    }
	    // Clone, unclone and name stay enabled only if every selected concept allows them.
	    if ( nameThisClass == true ) {
		nameThisClass = isNameable(c);
	    }

	    if ( cloneable == true ) {
		cloneable = isCloneable(c);
	    }
	    if ( uncloneable == true ) {
		uncloneable = isUncloneable(c);
	    }
	}

	if ( (typeVector != null) &&
	     (same == true) ) { // this shuts off items for homogeneous groups
	    setTypeChangeMenuItmes(wnd, typeVector);
	} else {
	    // This turns them all on 
	    setAllTypeChangeMenuItems(wnd, true);
	}
	setUnCloneMenuItems(wnd, cloneable, uncloneable);
	setNameThisClassMenuItems(wnd, nameThisClass);
    }

    private boolean isCloneable( Concept c ) 
    {
	boolean cloneable = false;

	// The node is cloneable with more than one connection in total and no cloneId. Incoming links
	// are counted only if outgoing ones are not already enough.
	int count = 0;
	Enumeration out = c.getOutgoingConnectionRefs();

	// Example: one outgoing and one incoming connection gives a count of 2, so the node is
	// cloneable unless it already has a cloneId.
	while( out.hasMoreElements() ) {
	    count++;
	    out.nextElement();
	}
	if (!( count > 1)) {
	    Enumeration in = c.getIncomingConnectionRefs();
	    
	    while( in.hasMoreElements() ) {
		count++;
		in.nextElement();
	    }
	}
	cloneable = count > 1;

	if ( ( cloneable == true ) &&
	     ( c.get( "cloneId" ) == null ) ) {  
	    return true;
	}
	return false;
    }

    private boolean isUncloneable( Concept c ) 
    {
	if ((( c.get( "cloneId" ) ) != null) ) {
	    return true;
	}
	return false;
    }

    private boolean isNameable( Concept c )
    {
	ExtVector nodeVector = getNodeType( c );

	if (( nodeVector.isEmpty())  ) {
	    return false;
	    
	} 
	    
	if ( c.getParentBigNodeRef() != null) {
	    return false;
	}
		
	// The node is nameable only when it is typed, not already inside a big node, and tagged
	// any-of, one-of or "things which".
	if (nodeVector.contains("AnyOfClass") != true ) {
	    if ( ( nodeVector.contains("things which") != true) ) {
		if (nodeVector.contains("OneOfClass") != true ) {
		    return false;
		}
	    }
	}
	return true;
    }


    private void setAllTypeChangeMenuItems(CoreWnd wnd, boolean value 
					   )
    {
	try {
	    if (wnd != null) {
		    wnd.setMenuItemEnableVote( _codeMod, 
					       "Edit/Change/changeToClass" , value);
		    wnd.setMenuItemEnableVote( _codeMod, 
					       "Edit/Change/changeToIndividual", value );
		    wnd.setMenuItemEnableVote( _codeMod, 
					       "Edit/Change/changeToLiteral", value );
		    wnd.setMenuItemEnableVote( _codeMod, 
					       "Edit/Change/changeToThingsWhich", value );
		}
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void setTypeChangeMenuItmes(CoreWnd wnd, ExtVector v) 
    {
	ExtVector typeVector = v;
	
	// All items are enabled first, then only the item for the current type is disabled. "Class"
	// wins over "individual" if both are present.
	setAllTypeChangeMenuItems(wnd, true);
	
	try {
	    if ((typeVector.contains("Class")) == true) {
		wnd.setMenuItemEnableVote( _codeMod, 
					   "Edit/Change/changeToClass",
					   false );
	    } else if (typeVector.contains("individual") == true) {
		wnd.setMenuItemEnableVote( _codeMod, 
					   "Edit/Change/changeToIndividual",
					   false );
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void setUnCloneMenuItems( CoreWnd wnd, boolean cloneable,
				      boolean uncloneable ) 
    {
	try {
	    if (wnd != null) {
		wnd.setMenuItemEnableVote( _codeMod, "Edit/clone", cloneable );
		wnd.setMenuItemEnableVote( _codeMod, "Edit/unclone", uncloneable );
	    } 
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void setNameThisClassMenuItems( CoreWnd wnd, boolean cloneable) 
    {
	try {
	    if (wnd != null) {
		wnd.setMenuItemEnableVote( _codeMod, "Edit/nameThisClass", cloneable );
	    } 
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected ResourceInfo createFolder( UserInfo userInfo,
                                       String  folderName,
                                       Vector  namespaces,
                                       Vector  imports,
                                       ObjectId serverId,
                                       ObjectId parentId,
                                       ProjectAclInfo projectAclInfo ) throws Exception {

        String creator = ( userInfo != null ) ? userInfo.getName() : _i18N.getString( "Default_Creator" );
        String owner = creator;

	String account = "guest";
        String password = "guest";
	
        Vector header = Util.generateHeaderInfo( namespaces, imports );

        // folder creation event
        CreateFolderEvt cfe = new CreateFolderEvt( _codeMod,
                                                   serverId,
                                                   parentId,
                                                   folderName,
                                                   "",
                                                   header,
                                                   creator,
                                                   owner,
						   projectAclInfo,
                                                   account,
                                                   password,
                                                   null,
                                                   true
                                                 );

        // folder event synchronizer
        EventSynchronizer     es;
        CreateFolderRepEvt efer = null;

        es = new EventSynchronizer( _core, _codeMod );
        es.addEventToPost( cfe );
        es.addExpectedReplyEvent( new CreateFolderRepEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0L, 17 );

        efer = (CreateFolderRepEvt)es.getReplyEvent();
        if( efer == null ) {
            throw new NullPointerException( "FBHelper::createFolder:CreateFolderRepEvt" );
        }
        else if( efer._exception != null ) {
            // A failure reported by the server is rethrown to the caller as is.
            throw efer._exception;
        }

        return( efer._resourceInfo );
    }

    private void handleException( String             title, 
                                  String             text, 
                                  Exception          ex, 
                                  CoreWnd            wnd ) {
        // Errors carrying the message "cancelSelected", and ResioXcp code 37, are dropped without
        // a dialog.
        if ((ex.getMessage() != null) &&
            (ex.getMessage().equals("cancelSelected"))) {
            return;
	}    
        text += "\n";
        if( ex instanceof ResioXcp ) {
            if( ((ResioXcp)ex).getCode() == 37 ) {
                return;
            }
      
            text += ResioXcpHelper.getErrorMsg( (ResioXcp)ex );
        }
        else {
            ex.printStackTrace();
            text += _i18N.getString( "unexpectedClientError" );
        }
      
        String[] options = new String[1];
        options[0] = _i18N.getString("ok");
      
        //First display error message.
	// Prevents delayed progress dialog from showing.
	CoreProgressDialog.setEnableDelayedDialogs( false );
        try {
	    int result = 0;
            do {
	        result = CoreOptionPane.showMessage( wnd, title, text, options, options[0] );
        
                // Choosing option 1 asks for confirmation. Anything but "yes" shows the error
                // again.
                if (result == 1) {
                    //We got a request to cancel everything, so display a confirm dialog.
                    String[] optionsConfirm = new String[2];
                    optionsConfirm[0] = _i18N.getString("yes");
                    optionsConfirm[1] = _i18N.getString("no");
                    String confirmTitle = _i18N.getString("cancelConfirmTitle");
                    String confirmString = _i18N.getString("cancelConfirmTxt");
                    int answer = CoreOptionPane.showMessage( wnd,
                                                             confirmTitle, confirmString, 
                                                             optionsConfirm, optionsConfirm[1]);
                    if (answer == 0) { 
                        //We really got a request to cancel.
                        return;
                    }
                }
            } while (result == 1);
        } finally {
            CoreProgressDialog.setEnableDelayedDialogs( true );
        }
    }

    private void openNewMap( ObjectId serverId,
			     ObjectId folderId,
                             String ownerName, 
			     String folderName,
			     Vector namespaces ) throws Exception 
    {
	// Create the cMap
        ConceptMap map = new ConceptMap();

	// The map gets the dialog's "prefix:url" name spaces beside the well-known ones.
	NameSpaceTable nsTable = NameSpaceTable.getMappingsFromCmap( map );
	for( Enumeration e = namespaces.elements(); e.hasMoreElements(); ) {
	    String ns = ( String )e.nextElement();
	    nsTable.addMapping( ns.substring( 0, ns.indexOf( ':' ) ), ns.substring( ns.indexOf( ':' ) + 1 ) );
	}
	NameSpaceTable.addMappingsToCmap( nsTable, map );

	GraphicalConceptMap gMap = new GraphicalConceptMap( map );
        gMap.setCanvasWidth( 500 );
        gMap.setCanvasHeight( 500 );

	// Mark the map as an ontology map.
	map.put( "IS_ONTOLOGY_CMAP", "TRUE" );

	// Set the map's style
        StyleSheet styles = new StyleSheet();
        for( Enumeration e = _defaultStyleSheet.getAllKeys(); e.hasMoreElements(); ) {
	    String key = ( String )e.nextElement();
	    Object val = _defaultStyleSheet.get( key );

	    if( val != null ) {
		styles.put( key, val );
	    }
	}

	gMap.setStyleSheet( styles );

        ResourceInfo resInfo = new ResourceInfo( map, "Untitled", 
						 "Ontology CMap", ownerName, ownerName,
                                                 new MIMEType( "x-cmap", 
							       "x-storable" ) );

	resInfo.cacheProjectId( folderId );
	resInfo.cacheServerId( serverId );

	// SAVED_ONCE of 0 tells hndlCMapWndOpened that this map is new, so it gets the connection
	// direction style.
	resInfo.putTrans( "SAVED_ONCE", new Integer( 0 ) );
	map.setResourceInfoRef( resInfo );

        // open cmap action
        EventSynchronizer     es;
        ShowResourceInWnd_Res_ResInfoEvt cmapEv = 
	    new ShowResourceInWnd_Res_ResInfoEvt( _codeMod );

         cmapEv.resource = map;
         cmapEv.resInfo = map.getResourceInfoRef();

        es = new EventSynchronizer( _core, _codeMod );
        es.addEventToPost( cmapEv );
        es.addExpectedReplyEvent( new ResourceWndShownEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0L, 17 );
      
        ResourceWndShownEvt wse = (ResourceWndShownEvt)es.getReplyEvent();
        CMapWnd cMapWnd = (CMapWnd)wse.resWnd;

	CMapComponent cMapComp = cMapWnd.getCMapComponentInFocus();

	// Add the root node named after the ontology.
	Concept c = new Concept( folderName );

	// The root node is named after the ontology folder and tagged "root" at a fixed spot.
	addNodeType(c, "root");

	GraphicalConcept gRoot = new GraphicalConcept( c );

	gRoot.setStyleSheet( CodeStyles.getRootNodeStyles() );

	gRoot.setX( 80 );
	gRoot.setY( 30 );

	cMapComp.addGraphicalEntity( gRoot, gMap, false, true );
    }

    protected void printStyle( StyleSheet styles )
    {
        int x = (Integer) styles.get("nlk.base.graphicalconcept.border.shape");
        if (x == 2) {
            msg("Border shape: rounded");
        } else if (x == 1) {
            msg("Border shape: square");
        }
        
    }

    protected void printTypesOfNodes( ConceptMap cmap )
    {
       for (Enumeration e = cmap.getConceptRefs();
            e.hasMoreElements(); ) {
            
           Concept tconcept = (Concept) e.nextElement();
           
           msg("Type of concept " + tconcept.getLabel() + " is " +
                       tconcept.get("node_type"));
       }
   }

    protected static void msg( String s ) 
    {
        System.out.println("CodeModHelper: " + s);
    }
 
}
