/*
 * Plugs clone and declone commands into the host Core as a Module. initialize stores the Core,
 * which addMenus and addEvtHandlers then use, so it has to be called before them. addMenus puts
 * both items under a "Tools" menu of "CMapWnd" windows, and addEvtHandlers binds the same item
 * paths to CloningHandler and DecloningHandler, which are named by string. Choosing Declone builds
 * a Decloner on the window the item was chosen in, while choosing Clone only logs.
 */
package nlk.code.cloning;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.cmap.CMapWnd;
import nlk.util.i18nWrapper;

//==============================================================================
//==============================================================================

public class CloningMod
    implements Module	
{
  // translations are looked up through this wrapper
  protected static i18nWrapper _i18n = new i18nWrapper("nlk.code.cloning.encodings.CloningMod");
  // Here we define language-translated message strings.
 public final static String CLONE_TXT = intl("clone");
 /**
  * Static initializers run in textual order, so _i18n must stay declared above these constants;
  * otherwise intl would run while _i18n is still null. The translated text also forms the menu
  * path, so both items' paths follow the current translation.
  */
 public final static String DECLONE_TXT = intl("declone");


    
    //==========================================================================
    // Declare private fields..
    
  private Core _core = null;
  private CMapWnd _cmapWnd;
  /**
   * Set by initialize and returned by getModule; it holds the most recently initialized instance
   * and is null before any initialize call.
   */
  protected static CloningMod _this;

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    // Here come the implementations of the methods defined in the Module
    // interface.
  
    //--------------------------------------------------------------------------
  public Core getCore ()
  {return _core;}


  public static Module getModule()
  {
	  return (Module) _this;
  }

    //--------------------------------------------------------------------------
  public void initialize (Core core_)
    throws Exception
  {
    // Basic module initialization
    _core = core_;
	_this = this;

	}

    //--------------------------------------------------------------------------
  public void registerDSTypes ()
    throws Exception
  {
  }

    //--------------------------------------------------------------------------
 public void registerPopupTypes ()
    throws Exception
  {
  }

    //--------------------------------------------------------------------------
  public void addMenus () 
    throws Exception
  {
    String menuName = null;
    MenuParams parms = null;
	MenuItemParams itemParams = null;
    Object res = null;

    // If need be, define the top menu...
    menuName = "Tools"; 
    // A failure while adding the Tools menu is swallowed, so the two items below are still added.
    try {
      parms = new MenuParams(menuName, 8500);
	  res = _core.addWndMenu (this, "CMapWnd", menuName, parms);
    } 
	catch (Exception ignore) {}


  // obtain a normalized menu item parameters object...

  itemParams = new MenuItemParams (CLONE_TXT,
		           560);

  // The path "Tools/" + CLONE_TXT must match the one passed in addEvtHandlers, since the handler
  // is registered against this path string.
  res = _core.addWndMenuItem
		 (this, "CMapWnd", "Tools/" + CLONE_TXT, itemParams);

  itemParams = new MenuItemParams (DECLONE_TXT,
		           561);

  res = _core.addWndMenuItem
		 (this, "CMapWnd", "Tools/" + DECLONE_TXT, itemParams);

  
  }

    //--------------------------------------------------------------------------
  public void addEvtHandlers () 
    throws Exception
  {


  // register the clone and declone menu items with their handler methods.

  _core.registerForWndMenuItemEvt (this, "CMapWnd", "Tools/" + 	CLONE_TXT , new MenuItemChosenEvt (),
                                       this,  "CloningHandler",
				       17);

	// Only the clone item gets this enable-voting registration; the declone item has none.
	_core.registerForWndMenuItemEnableVoting (this, "CMapWnd", "Tools/" + CLONE_TXT, false);

	  // The handler is named by a string, so renaming DecloningHandler means changing this
	  // argument too.
	  _core.registerForWndMenuItemEvt (this, "CMapWnd", "Tools/" + DECLONE_TXT , new MenuItemChosenEvt (),
                                       this,  "DecloningHandler",
				       17);

  }

    //--------------------------------------------------------------------------
  public void addDSInstances () 
    throws Exception
  {

	  }

    //--------------------------------------------------------------------------
  public void getFromCore () 
    throws Exception
  {
  }

    //--------------------------------------------------------------------------
  public void initCompleted ()
  {
  }
  //--------------------------------------------------------------------------
    
  public String getName ()
  {return "CloningMod";}

    //--------------------------------------------------------------------------
  public String getVersion ()
  {return "1.0";}

    //--------------------------------------------------------------------------
  public String getDescription ()
  {return intl("module_description");}

    //--------------------------------------------------------------------------
  public boolean okToTerminate ()
  {return true;}

    //--------------------------------------------------------------------------
  public void preliminaryCleanup ()
    throws Exception
  {
  }

    //--------------------------------------------------------------------------
  public void finalCleanup ()
  {
  }

    //--------------------------------------------------------------------------
  public String getAuthorAddress ()
  {
    return "author@mail.example;";
  }


 
 public synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt e) {  
	msg("Running CMapWndOpenedEvtHanlder");
}

 public synchronized void CMapWndClosedEvtHandler(WndClosedEvt e) {
	 msg("Running CMapWndClosedEvtHanlder");
 }

 
 public synchronized void CloningHandler(MenuItemChosenEvt e) {
	 msg("Running CloningHandler");
 }
 
 public synchronized void DecloningHandler(MenuItemChosenEvt e) {
	 msg("Running DecloningHandler");
	 // The cast relies on the item being registered only for "CMapWnd" windows; the task is marked
	 // cancelable and given zero ticks and a zero interval, all passed on to MonitoredTask.
	 Decloner d = new Decloner( (CMapWnd)e.menuContainer, "Decloning",
								"Creating Equivalent Decloned Cmap...", true, 0, 0);
		
 }

 
  //==========================================================================
    //--------------------------------------------------------------------------
    // translation lookup
   public static String intl(String m)
   {
       // Static, so it also serves the constant initializers above; it returns whatever the
       // wrapper's getstr gives for the key.
       return _i18n.getstr(m);
   }
   
 protected void msg (String m)
 { System.out.println("CloningMod: " + m); }

 /**
  * Unlike msg, prints the text with no class prefix.
  */
 protected void msgnoh (String m)
 { System.out.println(m); }

  //==========================================================================
}


//==============================================================================
//==============================================================================
