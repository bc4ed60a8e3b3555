/*
 * Gives each concept map window's side panel a "Matching Propositions" button backed by a
 * PropSidePanel. initialize stores the core, and addEvtHandlers then registers
 * handleCMapSidePanelEvt for side panel events. Of these events, only creation events lead on to
 * addComponentToSidePanel. That method adds the button and its panel when the side panel has no
 * button of type BUTTON_TYPE yet, and records the panel under its window. The remaining Module
 * callbacks do nothing.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.indexer.PropSidePanel;

public class PropositionSidePanelMod implements Module {
    public PropositionSidePanelMod () {
    }

    // -- part of Module interface -- 

    public void initialize(Core c) throws Exception {
        _core = c;
    }

    /**
     * Needs initialize to have run first because it uses _core. The handler is passed by its name,
     * so renaming handleCMapSidePanelEvt breaks the registration.
     */
    public void addEvtHandlers() throws Exception {
		_core.registerForModuleEvt(this, new CMapSidePanelEvt(),
										this, "handleCMapSidePanelEvt", 
										18);
    }

    public void addMenus() throws Exception {
    }

    public String getName() {
        return "propositionSidePanelMod";
    }

    public String getVersion() {
        return "1.0";
    }

    public String getDescription() {
        return "propositionSidePanelMod";
    }

    public String getAuthorAddress() {
        return "maintainer@mail.example";
    }

    public boolean okToTerminate() {
        return true;
    }

    // from Module interface
    public void registerDSTypes() throws Exception {
    }

    // from Module interface
    public void registerPopupTypes() throws Exception {
    }

	// from Module interface
    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }
    

	/**
	 * Any other CMapSidePanelEvt is ignored.
	 */
	public void handleCMapSidePanelEvt(CMapSidePanelEvt e){
		if (e instanceof CMapSidePanelCreatedEvt){
			handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)e);
		}
	}
	
	public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt e){
		//adds the component to the document's side panel
		addComponentToSidePanel(e.getOwnerCMapWnd());
	}
	
	public static String BUTTON_TYPE = "PropositionSidePanel"; 
	
	/**
	 * The lookup by BUTTON_TYPE stops a second creation event for the same panel from adding a
	 * second button.
	 */
	private void addComponentToSidePanel(CMapWnd wnd){
		CMapSidePanel panel = wnd.getSidePanel();
		if ((panel.getSidePanelButton(BUTTON_TYPE))==null){
			PropSidePanel p = new PropSidePanel(_core, this);
			
			Class mySelf = PropositionSidePanelMod.class;
			try{
				// The same icon fills all three icon arguments. A DuplicateElementXcp from the
				// panel is ignored, and the window is then not recorded in _panelsControlTable.
				panel.addSidePanelButton(new ImageIcon(mySelf.getResource("images/icons/searchSP.gif")),
										new ImageIcon(mySelf.getResource("images/icons/searchSP.gif")),
										new ImageIcon(mySelf.getResource("images/icons/searchSP.gif")), 
										"Matching Propositions",
										BUTTON_TYPE,
										p, this,4500);
				_panelsControlTable.put(wnd, p);
			}catch(DuplicateElementXcp e) {}
		}
	}
	private Core _core;
	/**
	 * Maps each CMapWnd to the PropSidePanel added for it.
	 */
	private Hashtable _panelsControlTable = new Hashtable();
}
