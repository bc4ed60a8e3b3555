/*
 * Plugs the linking-phrase suggester into the core as a module. The core calls initialize first,
 * which builds one LPSuggesterModHelper that holds all of the module's state. addEvtHandlers then
 * routes concept-map editing events, resource-window-shown events, and activate and close events
 * of "CMapWnd" windows to named methods on that helper. All other lifecycle hooks do nothing, and
 * termination is never refused.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;

import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;

public class LPSuggesterMod implements Module
{

  /**
   * Must run before addEvtHandlers, because the helper created here is the handler object passed
   * to every registration.
   */
  public void initialize (Core core) throws Exception
  {
    _core = core;
    _thisMod = this;
    _lpSuggesterModHelper = new LPSuggesterModHelper(_core, _thisMod);
  }

  public String getName () {
    return "Linking Phrase Suggester Module";
  }

  /**
   * Cuts the 11-character "$Revision: " prefix and the trailing " $" off the keyword string, so
   * this returns the revision number alone, "1.1".
   */
  public String getVersion ()
  {
    String revision_id_str = "$Revision: 1.1 $";
    return revision_id_str.substring(11,revision_id_str.length() -2);
  }

  public String getDescription ()
  {
    return "This Module is responsible for suggesting appropriate linking phrases.";
  }

  public void registerDSTypes () throws Exception
  {
  }

  public void registerPopupTypes () throws Exception {}

  public void addMenus () throws Exception
  {
  }

  /**
   * All registrations share one priority. Each handler is given as a method name string on the
   * helper, so renaming a helper method means changing the string here too. The compiler will not
   * catch a mismatch.
   */
  public void addEvtHandlers () throws Exception
  {

    int priority = 17;
    _core.registerForModuleEvt(_thisMod, new CMapKeyTypedEvt(), _lpSuggesterModHelper
                                        , "cmapKeyTypedEvtHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new CMapKeyPressedEvt(), _lpSuggesterModHelper
                                , "cmapKeyPressedEvtHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new CMapStopTextEditNodeEvt(), _lpSuggesterModHelper
                                , "cmapStopTextNodeEvtsHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new CMapStartTextEditNodeEvt(), _lpSuggesterModHelper
                                , "cmapStartTextNodeEvtHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new CMapEntityLocationModifiedEvt(), _lpSuggesterModHelper
                                , "cmapEntityLocationModifiedEvtHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new CMapDeselectEntityEvt(), _lpSuggesterModHelper
                                , "cmapDeselectEntityEvtHdlr", priority);
    _core.registerForModuleEvt(_thisMod, new ResourceWndShownEvt(), _lpSuggesterModHelper
                                , "resourceWndShownEvtHdlr", priority);
    // The two window registrations are limited to the "CMapWnd" window type. The helper's window
    // handlers rely on this when they cast the event's window to CMapWnd.
    _core.registerForWndEvt(_thisMod, "CMapWnd", new WndActivatedEvt(), _lpSuggesterModHelper, "cmapWndActivatedEvtHdlr", priority);
    _core.registerForWndEvt(_thisMod, "CMapWnd", new WndClosedEvt(), _lpSuggesterModHelper, "cmapWndClosedEvtHdlr", priority);
  }


  public void addDSInstances () throws Exception {
  }

  public void getFromCore () throws Exception {}

  public void initCompleted () {
  }

  /**
   * Always allows shutdown, since the module keeps nothing that needs saving.
   */
  public boolean okToTerminate () {
    return true;
  }

  public void preliminaryCleanup () throws Exception {
  }

  public void finalCleanup () {
  }

  public String getAuthorAddress() { return "developer@mail.example";}

  private Core _core;
  private Module _thisMod = this;
  private LPSuggesterModHelper _lpSuggesterModHelper;

}
