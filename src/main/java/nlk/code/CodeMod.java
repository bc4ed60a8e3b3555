/*
 * Adds ontology editing to the concept-map application as a Core module. It puts menu items on the
 * folder-browser and map windows and on several map popups. It binds those items, and a set of map
 * and folder events, to named handler methods on one CodeModHelper. It also answers drag-over
 * queries with the drop action a dragged flavor gets on the map entity under the pointer. addMenus
 * and addEvtHandlers read the core, the message bundle and the helper that initialize stores, so
 * they depend on initialize having run first. Each menu item is tied to its handler only by a
 * window or popup name plus a slash-separated path string, written once in addMenus and again in
 * addEvtHandlers.
 */
package nlk.code;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndOpenedEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.util.List;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.MIMEType;
import nlk.code.oc.JTreeOntologyContents;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEventAuthenticator;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.code.CodeTagNodesEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.CMapSettings;
import nlk.util.DragOverListener;

/**
 * Plays three roles: the Module that Core drives through its lifecycle callbacks, the
 * CMapEventAuthenticator, and the DragOverListener whose getDropAction is asked for a drop action.
 * initCompleted also passes this object when it builds the ignore events.
 */
public class CodeMod implements Module, CMapEventAuthenticator, DragOverListener
{
   /**
    * This singleton pattern is used as the CodeModHelper
    * needs to call functions in the CodeMod
    */
   public static CodeMod _mod;

   /**
    * Constructor. Stores this instance as the singleton and registers
    * it as a drag-over listener.
    */
   public CodeMod()
   {
      // Set before anything else, so the static reference points at this instance as soon as it
      // exists. Constructing a second instance replaces the reference with the newer one.
      _mod = this;

      // Register for the dragover evt to be notified when the pointer is over a node
      CMapListener.addDragOverListener(this);
   }

   /**
    * just grab core & create stuff
    */
   public void initialize(Core core) throws Exception
   {
      // A null core fails here at once. Otherwise it would fail later inside addMenus or
      // addEvtHandlers, which call through _core on nearly every line.
      if (core == null)
         throw new NullPointerException("core");

      // Stored before the helper is built, because the helper is handed this same core.
      _core = core;

      // The bundle name selects the localized strings that addMenus looks up by key. Those strings
      // give labels, mnemonics and shortcut keys, and the helper is given the same bundle.
      _i18N = new I18N("nlk.code.encodings.CodeMod");

      // The helper gets the core, this module and the bundle. It must exist before addEvtHandlers
      // runs, because every registration there passes _codeModHelper as the object whose named
      // method is called.
      _codeModHelper = new CodeModHelper(_core, this, _i18N);

      // Style setup runs inside initialize, so it has happened before any handler from
      // addEvtHandlers is registered.
      nlk.code.CodeStyles.init();

      // Saved ontology maps get their OWL as an extra part.
      nlk.cmap.CMapViewerMod.addPartWriter(new OntologyPartWriter());
   }

   /**
    * @return Returns name of the module.
    */
   public java.lang.String getName()
   {
      return "CODE module";
   }

   /**
    * Extracts the revision number from the revision keyword.
    */
   public String getVersion()
   {
      String revisionTag = "$Revision: 1.27 $";
      // Index 11 is the first character after the dollar sign, the word Revision, the colon and
      // the space. Length minus 2 drops the trailing space and dollar sign. For this 17-character
      // tag that is substring(11, 15), which yields 1.27. A keyword shorter than 13 characters
      // would make substring throw StringIndexOutOfBoundsException.
      return revisionTag.substring(11, revisionTag.length() - 2);
   }

   public String getDescription()
   {
      return "The module that implements general interface changes for CODE";
   }

   /**
    * Does nothing.
    * @see core.base.Module#registerDSTypes()
    */
   public void registerDSTypes() throws Exception
   {
   }

   /**
    * Registers the concept popup of the CMapWnd.
    */
   public void registerPopupTypes() throws Exception
   {
      // Of the four popup names this module adds items to, this is the only one it registers
      // itself.
      _core.registerPopupType("CMapWndConceptPopup");
   }

   /**
    * @see core.base.Module#addMenus()
    */
   public void addMenus() throws Exception
   {
      // Window menu items in this form get three bundle lookups: the label, a mnemonic turned into
      // a key code by SysUtils.getKeyCode, and a shortcut turned into a key stroke by
      // SysUtils.getKeyStroke.
      MenuItemParams newOntologyMenuItem = new MenuItemParams(
         _i18N.getString("New_Ontology"), 500,
         SysUtils.getKeyCode(_i18N.getString("New_Ontology_Mnemonic")),
         SysUtils.getKeyStroke(_i18N.getString("New_Ontology_ShortCutKey")));
      // File/newOntology is the same path addEvtHandlers uses to bind hndlNewOntologyReqEvt and to
      // register enable voting. Changing the string in one place means changing it in the other.
      _core.addWndMenuItem(this, "FolderBrowserWnd", "File/newOntology", newOntologyMenuItem);

      MenuItemParams cloneMenuItem = new MenuItemParams(_i18N.getString("Clone"),
         3050,
         SysUtils.getKeyCode(_i18N.getString("Clone_Mnemonic")),
         SysUtils.getKeyStroke(_i18N.getString("Clone_ShortCutKey")));
      // The numbers given to the Edit entries rise in the order they are added here: 3050 for
      // clone, 3060 for unclone, 3100 for the separator and 3200 for the Change submenu. Those
      // under Edit/Change run 3250 to 3700, then 3800 to 3950 back at Edit level.
      _core.addWndMenuItem(this, "CMapWnd", "Edit/clone", cloneMenuItem);
      
      MenuItemParams unCloneMenuItem = new MenuItemParams(_i18N.getString("Unclone"),
          3060,
          SysUtils.getKeyCode(_i18N.getString("Unclone_Mnemonic")),
          SysUtils.getKeyStroke(_i18N.getString("Unclone_ShortCutKey")));
       _core.addWndMenuItem(this, "CMapWnd", "Edit/unclone", unCloneMenuItem);

      MenuSeparatorParams separator = new MenuSeparatorParams(3100);
      // Separators are named by a --N-- path segment. The popups below use --20-- and --30-- the
      // same way.
      _core.addWndMenuItem(this, "CMapWnd", "Edit/--10--", separator);

      MenuParams changeMenu = new MenuParams(
         "Change", 3200);
      // Created ahead of the five items whose paths begin with Edit/Change/.
      _core.addWndMenu(this, "CMapWnd", "Edit/Change", changeMenu);

      // The type-change items use the three-argument form with null. The clone, unclone and
      // new-ontology items above instead pass a key code and a key stroke from the bundle.
      MenuItemParams changeToClass = new MenuItemParams(
         _i18N.getString("Change_To_Class"), 3250,
         null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToClass", changeToClass);

      MenuItemParams changeToIndividual = new MenuItemParams(
         _i18N.getString("Change_To_Individual"),
         3300, null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToIndividual",
         changeToIndividual);

      MenuItemParams changeToLiteral = new MenuItemParams(
         _i18N.getString("Change_To_Literal"), 3400,
         null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToLiteral",
         changeToLiteral);

      MenuItemParams changeToThingsWhich = new MenuItemParams(
         _i18N.getString("Change_To_ThingsWhich"),
         3600, null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/changeToThingsWhich",
         changeToThingsWhich);

      // showtags
      MenuItemParams showtagsItem = new MenuItemParams("Show tags",
         3700, null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/Change/showtags", showtagsItem);

      MenuItemParams nameThisClass = new MenuItemParams(
         _i18N.getString("Name_this_Class"), 3800,
         null);
      // Name this Class sits directly under Edit, outside the Change submenu, as do the two
      // connection items that follow.
      _core.addWndMenuItem(this, "CMapWnd", "Edit/nameThisClass", nameThisClass);

      MenuItemParams changeToPropertyConn = new MenuItemParams(
         _i18N.getString("Change_To_Property_Conn"),
         3900, null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/changeToPropertyConn",
         changeToPropertyConn);

      MenuItemParams changeToClassConn = new MenuItemParams(
         _i18N.getString("Change_To_Class_Conn"),
         3950, null);
      _core.addWndMenuItem(this, "CMapWnd", "Edit/changeToClassConn",
         changeToClassConn);

      MenuItemParams changeToShowinontology = new MenuItemParams(
         _i18N.getString("ShowInOntology"), 1550, null);
      // Show in ontology goes only to the concept popup; the multiple-entities popup does not get
      // it.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "showinontology",
         changeToShowinontology);

      MenuItemParams cloneToPopupMenuItem = new MenuItemParams(
         _i18N.getString("Clone"), 1600, null);
      // From here on, most popup entries go to both the single-concept popup and the
      // multiple-entities popup. One MenuItemParams object is passed to both calls.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "clone",
         cloneToPopupMenuItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "clone",
            cloneToPopupMenuItem);
      
      MenuItemParams uncloneToPopupMenuItem = new MenuItemParams(
            _i18N.getString("Unclone"), 1700, null);
         _core.addPopupMenuItem(this, "CMapWndConceptPopup", "unclone",
            uncloneToPopupMenuItem);
         _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "unclone",
            uncloneToPopupMenuItem);

      MenuSeparatorParams popupSeparator = new MenuSeparatorParams(2000);
      // The same separator object is added at 2000 to both popups, under the name --20--.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "--20--", popupSeparator);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "--20--", popupSeparator);

      MenuParams popupChangeMenu = new MenuParams("Change", 2050);
      // Both popups get a Change submenu. Their change items use paths under Change/, unlike the
      // window menu, where the paths start with Edit/Change/.
      _core.addPopupMenu(this, "CMapWndConceptPopup", "Change", popupChangeMenu);
      _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Change", popupChangeMenu);

      MenuItemParams changeToClassToPopupMenuItem = new MenuItemParams(
         _i18N.getString("Change_To_Class"), 2100, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Change/changeToClass",
         changeToClassToPopupMenuItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToClass",
            changeToClassToPopupMenuItem);

      MenuItemParams changeToIndividualToPopupMenuItem = new MenuItemParams(
         _i18N.getString("Change_To_Individual"), 2200, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Change/changeToIndividual",
         changeToIndividualToPopupMenuItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToIndividual",
            changeToIndividualToPopupMenuItem);

      MenuItemParams changeToLiteralToPopupMenuItem = new MenuItemParams(
         _i18N.getString("Change_To_Literal"), 2300, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Change/changeToLiteral",
         changeToLiteralToPopupMenuItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToLiteral",
            changeToLiteralToPopupMenuItem);

      MenuItemParams changeToThingsWhichToPopupMenuItem = new MenuItemParams(
         _i18N.getString("Change_To_ThingsWhich"), 2400, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Change/changeToThingsWhich",
         changeToThingsWhichToPopupMenuItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/changeToThingsWhich",
            changeToThingsWhichToPopupMenuItem);

      MenuItemParams showtagsToPopupItem = new MenuItemParams("Show Tags", 2500, null);
      // Show Tags goes under Change/showtags in the concept and multiple-entities popups. In the
      // linking-phrase popup, where no Change submenu is added, its path is plain showtags.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Change/showtags",
         showtagsToPopupItem);
      _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "showtags",
            showtagsToPopupItem);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Change/showtags",
      showtagsToPopupItem);

      // The Literal submenu holds two submenus, Type at 2501 and Lang at 2550, which the two loops
      // below fill.
      MenuParams popupLiteralMenu = new MenuParams("Literal", 2500);
      _core.addPopupMenu(this, "CMapWndConceptPopup", "Literal", popupLiteralMenu);
      _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal", popupLiteralMenu);

      MenuParams popupLiteralTypeMenu = new MenuParams("Type", 2501);
      _core.addPopupMenu(this, "CMapWndConceptPopup", "Literal/Type", popupLiteralTypeMenu);
      _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal/Type", popupLiteralTypeMenu);

      MenuParams popupLiteralLangMenu = new MenuParams("Lang", 2550);
      _core.addPopupMenu(this, "CMapWndConceptPopup", "Literal/Lang", popupLiteralLangMenu);
      _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Literal/Lang", popupLiteralLangMenu);

      // Adds one item per _types entry, numbered 2502 plus its index. rdfs:Literal gets 2502 and
      // rdf:List gets 2503. The 37th entry, xsd:NCName, gets 2538, still below the 2550 of the
      // Lang submenu. The type string is both the label and the last path segment, so an entry
      // with a slash would add an extra path level.
      for (int typeIndex = 0; typeIndex < _types.length; typeIndex++)
      {
         String type = _types[typeIndex];
         MenuItemParams typeMenuItem = new MenuItemParams(type, 2502 + typeIndex, null);
         _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Literal/Type/" + type, typeMenuItem);
         _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Literal/Type/" + type, typeMenuItem);
      }

      // Same scheme for _langs, starting at 2551, so usa gets 2551 and ber gets 2554. Each code is
      // both the label and the path segment under Literal/Lang/.
      for (int langIndex = 0; langIndex < _langs.length; langIndex++)
      {
         String lang = _langs[langIndex];
         MenuItemParams langMenuItem = new MenuItemParams(lang, 2551 + langIndex, null);
         _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Literal/Lang/" + lang, langMenuItem);
         _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Literal/Lang/" + lang, langMenuItem);
      }

      MenuItemParams nameThisClassPopup = new MenuItemParams(
         _i18N.getString("Name_this_Class"), 2700, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "nameThisClass",
         nameThisClassPopup);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "nameThisClass",
            nameThisClassPopup);

      MenuItemParams changeToPropertyConnPopup = new MenuItemParams(_i18N.getString("Change_To_Property_Conn"), 2800, null);
      // The property-connection and class-connection items, 2800 and 2900, go to both popups at
      // top level, like nameThisClass at 2700.
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "changeToPropertyConn",
         changeToPropertyConnPopup);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "changeToPropertyConn",
            changeToPropertyConnPopup);

      MenuItemParams changeToClassConnPopup = new MenuItemParams(
          _i18N.getString("Change_To_Class_Conn"),
          2900, null);
      _core.addPopupMenuItem(this, "CMapWndConceptPopup", "changeToClassConn",
         changeToClassConnPopup);
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "changeToClassConn",
            changeToClassConnPopup);

      MenuSeparatorParams multipleconnSeparator = new MenuSeparatorParams(2800);
      // This separator goes only to the multiple-entities popup, under the name --30--.
      _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "--30--", multipleconnSeparator);

      MenuParams cmapNewSubMenu = new MenuParams("New", 2810);
      // The New submenu and its four items go only to CMapWndNoSelectionNoBackgroundPopup. Their
      // numbers, 210 to 240, are separate from the 2000-range entries of the other popups.
      _core.addPopupMenu(this, "CMapWndNoSelectionNoBackgroundPopup", "New", cmapNewSubMenu);
      
      MenuItemParams newClassMenuItem = new MenuItemParams(
         _i18N.getString("New_Class"), 210, null);
      _core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "New/newClass", newClassMenuItem);
      
      MenuItemParams newIndividualMenuItem = new MenuItemParams(
         _i18N.getString("New_Individual"), 220, null);
      _core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "New/newIndividual", newIndividualMenuItem);
      
      MenuItemParams newLiteralMenuItem = new MenuItemParams(
            _i18N.getString("New_Literal"), 230, null);
         _core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "New/newLiteral", newLiteralMenuItem);
         
      MenuItemParams newThingsWhichMenuItem = new MenuItemParams(
            _i18N.getString("New_ThingsWhich"), 240, null);
         _core.addPopupMenuItem(this, "CMapWndNoSelectionNoBackgroundPopup", "New/newThingsWhich", newThingsWhichMenuItem);

   }

   /**
    * @see core.base.Module#addEvtHandlers()
    */
   public void addEvtHandlers() throws Exception
   {
      // Shared priority for most registrations below. Copy, paste and drop handling are registered
      // with 5 instead.
      int evtHandlerPriority = 17;

      // handle copy
      _core.registerForModuleEvt(this, new CMapCopyEntityEvt(), _codeModHelper,
         "hndlCopy", 5);
         
      // handle paste
      _core.registerForModuleEvt(this, new CMapEntityAddedEvt(), _codeModHelper,
         "hndlPasteFromClipboard", 5);

      // Registered as a window event for CMapWnd opening, not as a module event like the others.
      _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), _codeModHelper,
         "hndlCMapWndOpened", evtHandlerPriority);

      // Handles events when the entity text is modified
      _core.registerForModuleEvt(this, new CMapEntityTextModifiedEvt(),
         _codeModHelper, "hndlEntityTextModifiedEvt", evtHandlerPriority);

      // Each module event type here is bound to its own differently named helper method. The name
      // is passed as a string, so it must match a method on CodeModHelper exactly.
      _core.registerForModuleEvt(this, new CMapEntityStylesAddedEvt(),
         _codeModHelper, "hndlEntityStylesAddedEvt", evtHandlerPriority);

      // Handles select & deselect events of nodes in the FolderBrowserWnd
      _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), _codeModHelper,
         "hndlViewNodeSelectedEvt", evtHandlerPriority);
      _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), _codeModHelper,
         "hndlViewNodeDeselectedEvt", evtHandlerPriority);

      _core.registerForModuleEvt(this, new CMapAddConceptEvt(),
         _codeModHelper, "hndlCMapAddConceptEvt", evtHandlerPriority);

      _core.registerForModuleEvt(this, new CMapMousePressedEvt(),
         _codeModHelper, "hndlCMapMousePressedEvt", evtHandlerPriority);

      // For tagging nodes
      _core.registerForModuleEvt(this, new CodeTagNodesEvt(),
         _codeModHelper, "hndlCodeTagNodesEvt", evtHandlerPriority);

      _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(),
         _codeModHelper, "hndlEntitySelectionEvt", evtHandlerPriority);

      // The drop handler's name begins with handle rather than the hndl prefix of the other
      // handlers. The string here must still match the helper's method name.
      _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(),
         _codeModHelper, "handleCMapDroppedObjectEvt", 5);

      // One instance is passed to every menu item registration below and is not changed
      // afterwards. Registrations differ only in window or popup, path, and handler name.
      MenuItemChosenEvt prototypicalMenuItemChosenEvt = new MenuItemChosenEvt();
      
      // Each path here must match, character for character, a path added in addMenus for the same
      // window.
      _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd",
         "File/newOntology", prototypicalMenuItemChosenEvt, _codeModHelper,
         "hndlNewOntologyReqEvt", evtHandlerPriority);
         
      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/clone", prototypicalMenuItemChosenEvt, _codeModHelper,
         "hndlCloneReqEvt", evtHandlerPriority);
         
      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/unclone", prototypicalMenuItemChosenEvt, _codeModHelper,
         "hndlUncloneReqEvt", evtHandlerPriority);

      // The four Change items on the map window all go to hndlTypeChangeReqEvt. The two connection
      // items below both go to hndlConnChangeReqEvt.
      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/Change/changeToClass", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/Change/changeToIndividual", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/Change/changeToLiteral", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/Change/changeToThingsWhich", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      // Show tags gets a handler but, unlike the other window items, no enable voting registration
      // below.
      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/Change/showtags", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlShowTags", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/nameThisClass", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlNameClassReqEvt", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/changeToPropertyConn", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);

      _core.registerForWndMenuItemEvt(this, "CMapWnd",
         "Edit/changeToClassConn", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);

      // Enable voting

      _core.registerForWndMenuItemEnableVoting(
         this, "FolderBrowserWnd", "File/newOntology", true);

      // Enable voting is registered for each window item bound above except Edit/Change/showtags.
      // The flag is true for File/newOntology and the two connection items, and false for clone,
      // unclone, the four type changes and nameThisClass.
      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/clone", false);
      
      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/unclone", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/Change/changeToClass", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/Change/changeToIndividual", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/Change/changeToLiteral", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/Change/changeToThingsWhich", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/nameThisClass", false);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/changeToPropertyConn", true);

      _core.registerForWndMenuItemEnableVoting(this, "CMapWnd",
         "Edit/changeToClassConn", true);

      // Popups

      _core.registerForPopupEvt(this, "CMapWndConceptPopup",
         new PopupOpeningEvt(), _codeModHelper, "hndlPopupOpeningEvt",
         evtHandlerPriority);
      // hndlPopupOpeningEvt is registered for the concept and multiple-entities popups only. The
      // linking-phrase and background popups get no opening handler here.
      _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup",
          new PopupOpeningEvt(), _codeModHelper, "hndlPopupOpeningEvt",
          evtHandlerPriority);

      // Bound only on the concept popup, the one popup where addMenus added showinontology.
      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "showinontology", prototypicalMenuItemChosenEvt, _codeModHelper,
         "hndlShowInOntology", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "clone", prototypicalMenuItemChosenEvt, _codeModHelper,
         "hndlCloneReqEvt", evtHandlerPriority);
      
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
          "clone", prototypicalMenuItemChosenEvt, _codeModHelper,
          "hndlCloneReqEvt", evtHandlerPriority);
      
      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "unclone", prototypicalMenuItemChosenEvt, _codeModHelper,
            "hndlUncloneReqEvt", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
          "unclone", prototypicalMenuItemChosenEvt, _codeModHelper,
          "hndlUncloneReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "Change/changeToClass", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "Change/changeToClass", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "Change/changeToIndividual", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);
      
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "Change/changeToIndividual", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "Change/changeToLiteral", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "Change/changeToLiteral", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "Change/changeToThingsWhich", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "Change/changeToThingsWhich", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlTypeChangeReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "Change/showtags", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlShowTags", evtHandlerPriority);

      // The linking-phrase path is plain showtags, matching the top-level item added to that popup
      // in addMenus.
      _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup",
         "showtags", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlShowTags", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "Change/showtags", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlShowTags", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "nameThisClass", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlNameClassReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
         "nameThisClass", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlNameClassReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "changeToPropertyConn", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "changeToPropertyConn", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
         "changeToClassConn", prototypicalMenuItemChosenEvt,
         _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);        
         
      _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
            "changeToClassConn", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlConnChangeReqEvt", evtHandlerPriority);
            
      // Every "New" item of the background popup routes to the same handler.
      _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
            "New/newClass", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlNewEntityReqEvt", evtHandlerPriority);
            
      _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
            "New/newIndividual", prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlNewEntityReqEvt", evtHandlerPriority);
            
      _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
               "New/newLiteral", prototypicalMenuItemChosenEvt,
               _codeModHelper, "hndlNewEntityReqEvt", evtHandlerPriority);

      _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup",
               "New/newThingsWhich", prototypicalMenuItemChosenEvt,
               _codeModHelper, "hndlNewEntityReqEvt", evtHandlerPriority);

      // Binds hndlTypeReqEvt to each Literal/Type/ path built in addMenus from the same array.
      // Items and bindings stay paired only while _types is unchanged between the two calls.
      for (int typeIndex = 0; typeIndex < _types.length; typeIndex++)
      {
         String type = _types[typeIndex];
         _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Literal/Type/" + type, prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlTypeReqEvt", evtHandlerPriority);
         _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
               "Literal/Type/" + type, prototypicalMenuItemChosenEvt,
               _codeModHelper, "hndlTypeReqEvt", evtHandlerPriority);
      }

      // Binds hndlLangReqEvt the same way to each Literal/Lang/ path built from _langs.
      for (int langIndex = 0; langIndex < _langs.length; langIndex++)
      {
         String lang = _langs[langIndex];
         _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup",
            "Literal/Lang/" + lang, prototypicalMenuItemChosenEvt,
            _codeModHelper, "hndlLangReqEvt", evtHandlerPriority);
         _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup",
               "Literal/Lang/" + lang, prototypicalMenuItemChosenEvt,
               _codeModHelper, "hndlLangReqEvt", evtHandlerPriority);
      }

      // On the popups, clone and unclone vote true on the concept popup and false on the
      // multiple-entities popup. nameThisClass is false on both, and the type and connection
      // changes are true on both. showinontology, showtags, the New items and the literal items
      // get no voting registration.
      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "clone", true);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "clone", false);
      
      _core.registerForPopupMenuItemEnableVoting(this,
            "CMapWndConceptPopup", "unclone", true);
           
      _core.registerForPopupMenuItemEnableVoting(this,
            "CMapWndMultipleEntitiesPopup", "unclone", false);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "Change/changeToClass", true);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "Change/changeToClass", true);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "Change/changeToIndividual", true);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "Change/changeToIndividual", true);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "Change/changeToLiteral", true);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "Change/changeToLiteral", true);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "Change/changeToThingsWhich", true);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "Change/changeToThingsWhich", true);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "nameThisClass", false);
        
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "nameThisClass", false);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "changeToPropertyConn", true);
     
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "changeToPropertyConn", true);

      _core.registerForPopupMenuItemEnableVoting(this,
         "CMapWndConceptPopup", "changeToClassConn", true);
      
      _core.registerForPopupMenuItemEnableVoting(this,
          "CMapWndMultipleEntitiesPopup", "changeToClassConn", true);
   }

   /**
    * Does nothing; no data structure assistants need to be defined.
    *
    * @throws Exception in case something prohibits
    *         the method from executing successfully.
    */
   public void addDSInstances() throws Exception
   {
   }

   /**
    * Does nothing; no facilities need to be obtained from Core.
    *
    * @throws Exception in case something prohibits
    *         the method from executing successfully.
    */
   public void getFromCore() throws Exception
   {
   }

   /**
    * Disables the edit intention listener and tells the CMap drop handling
    * to ignore the ontology class and property flavors.
    */
   public void initCompleted()
   {
      // The cast expects the application settings to be a CMapSettings. A null result only skips
      // the flag; the ignore events are posted either way.
      CMapSettings settings = (CMapSettings) _core.getAppSettings();
      if(settings != null){
         settings.put("edit.intention.listener.enabled.key", new Boolean(false));
      }
      // All three posts share one try block. An exception from the first skips the other two and
      // is only printed, so initCompleted never throws.
      try
      {
         // Each ignore event carries this module and one MIME type read from a
         // JTreeOntologyContents flavor. Three are posted: the class flavor and the two property
         // flavors. The individual flavor, which getDropAction accepts on the map background, is
         // not among them.
         IgnoreMIMETypeForCMapDroppedObjectEvt ignoreClass
         = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
         ignoreClass._mimeType
         = new MIMEType(JTreeOntologyContents.OntologyClassURLFlavor.getMimeType());
         _core.postModuleEvt(ignoreClass);
         
         IgnoreMIMETypeForCMapDroppedObjectEvt ignoreDatatypeProperty
         = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
         ignoreDatatypeProperty._mimeType
         = new MIMEType(JTreeOntologyContents.OntologyDatatypePropertyURLFlavor.getMimeType());
         _core.postModuleEvt(ignoreDatatypeProperty);
         
         IgnoreMIMETypeForCMapDroppedObjectEvt ignoreObjectProperty
         = new IgnoreMIMETypeForCMapDroppedObjectEvt(this);
         ignoreObjectProperty._mimeType
         = new MIMEType(JTreeOntologyContents.OntologyObjectPropertyURLFlavor.getMimeType());
         _core.postModuleEvt(ignoreObjectProperty);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
   }

   /**
    * This module does not mind when Core terminates it.
    *
    * @return <i>true</i> if this module state is save for termination.
    */
   public boolean okToTerminate()
   {
      return true;
   }

   /**
    * Does nothing.
    *
    * @throws Exception in case something prohibits
    *         the method from executing successfully.
    */
   public void preliminaryCleanup() throws Exception
   {
   }

   /**
    * Does nothing.
    */
   public void finalCleanup()
   {
   }

   /**
    * @return Returns the author's e-mail address.
    */
   public String getAuthorAddress()
   {
      return "author@mail.example";
   }

   /**
    * This module is a friend with anyone so this method allows any event.
    *
    * @param evt the event in question.
    * @return Returns always <i>true</i>.
    */
   public boolean isEventAllowed(ModuleEvt evt)
   {
      return true;
   }

   

   // Determines whether the dragged object may be dropped on the entity under the pointer
   public int getDropAction(DropTargetDragEvent dtde)
   {
      // Flavors offered by the drag source. The map and linking-phrase branches test them; the
      // concept branch accepts any flavor.
      List dataFlavors = dtde.getCurrentDataFlavorsAsList();
      
      // Are we dragging over a Graphical  node?
      DropTarget target = (DropTarget) dtde.getSource();
      Component ancestor = target.getComponent();
      // The drop target's component is cast to CMapComponent, so this listener expects drags over
      // a map component. Any other component type raises ClassCastException.
      CMapComponent cmc = (CMapComponent) ancestor;
      // Find the entity at the dragOver position
      GraphicalEntity gecc = cmc.getEntityAt(cmc.ComponentToMap(dtde.getLocation()));
      // The pointer location is converted from component to map coordinates before the hit test.
      // If the hit is the GraphicalConceptMap itself, only a class or individual flavor gets
      // ACTION_COPY. For example, dragging only an object property over the background falls
      // through to ACTION_NONE at the end.
      if(gecc instanceof GraphicalConceptMap)
      {
         if(dataFlavors.contains(JTreeOntologyContents.OntologyClassURLFlavor) ||
               dataFlavors.contains(JTreeOntologyContents.OntologyIndividualURLFlavor))
            return java.awt.dnd.DnDConstants.ACTION_COPY;
         
      }
      // Any flavor may be dropped on a concept
      else if(gecc instanceof GraphicalConcept)
      {
         return java.awt.dnd.DnDConstants.ACTION_COPY;
      }
      else if(   gecc instanceof GraphicalLinkingPhrase
              && (dataFlavors.contains(JTreeOntologyContents.OntologyObjectPropertyURLFlavor) 
                  || dataFlavors.contains(JTreeOntologyContents.OntologyDatatypePropertyURLFlavor)))
      {
    	  // A linking phrase takes a drop only when an object or datatype property flavor is
    	  // offered. A class dragged over a linking phrase gets ACTION_NONE.
    	  return java.awt.dnd.DnDConstants.ACTION_COPY;
      }
      // Reached when the hit test returns null, or an entity of another type, or a map or linking
      // phrase whose offered flavors did not match.
      return java.awt.dnd.DnDConstants.ACTION_NONE;
   }

   // reference to the Core:
   protected Core _core                       = null;
   /**
    * Created in initialize. Every handler registration in addEvtHandlers targets this one helper.
    */
   protected CodeModHelper _codeModHelper     = null;
   /**
    * Bundle for nlk.code.encodings.CodeMod, set in initialize. addMenus reads labels, mnemonics
    * and shortcut keys from it.
    */
   protected I18N _i18N                       = null;

   public static final String CODE_NN_LABEL = "code.nn.label";

   // Represent the popups for the CMapWnd
   protected static final String LP_POPUP = "CMapWndLinkingPhrasePopup";
   /**
    * These constants hold the same popup names that addMenus and addEvtHandlers write out as
    * literal strings. Editing a constant alone does not change those calls.
    */
   protected static final String CONCEPT_POPUP = "CMapWndConceptPopup";
   protected static final String CMAP_POPUP = "CMapWndNoSelectionNoBackgroundPopup";
   protected static final String MULTIPLE_ENTITIES_POPUP = "CMapWndMultipleEntitiesPopup";

   /**
    * RDF, RDFS and XML Schema datatype names, in array order. Each becomes a popup label, a
    * segment under Literal/Type/, and a binding to hndlTypeReqEvt, numbered 2502 plus its index.
    */
   String[] _types = { "rdfs:Literal", "rdf:List", "xsd:string", "xsd:normalizedString",
      "xsd:boolean", "xsd:decimal", "xsd:float", "xsd:double",
      "xsd:integer", "xsd:positiveInteger", "xsd:negativeInteger",
      "xsd:nonPositiveInteger", "xsd:nonNegativeInteger",
      "xsd:long", "xsd:int", "xsd:short", "xsd:byte",
      "xsd:unsignedLong", "xsd:unsignedInt", "xsd:unsignedShort",
      "xsd:unsignedByte", "xsd:hexBinary", "xsd:base64Binary",
      "xsd:dateTime", "xsd:time", "xsd:date", "xsd:gYearMonth",
      "xsd:gYear", "xsd:gMonthDay", "xsd:gDay", "xsd:gMonth",
      "xsd:anyURI", "xsd:token", "xsd:language", "xsd:NMTOKEN",
      "xsd:Name", "xsd:NCName"                           };

   /**
    * Four language labels used the same way under Literal/Lang/, bound to hndlLangReqEvt and
    * numbered from 2551.
    */
   String[] _langs = { "usa", "fra", "ger", "ber"    };
}
