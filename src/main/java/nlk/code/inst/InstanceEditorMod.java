package nlk.code.inst;

import core.base.Core;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Image;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.cmap.CMapWnd;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Module that registers the instance MIME type, its ".inst" extension, its icons and the editor
 * that views resources of that type.
 */
public class InstanceEditorMod implements Module {

    // MIMETYPE type info
    public static final String MIMETYPE_TEMPLATE_MAJOR_TYPE = "x-inst";
    public static final String MIMETYPE_TEMPLATE_MINOR_TYPE = "x-storable";
    public static final MIMEType MIMETYPE_TEMPLATE = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);

    /**
     * Set by initialize, so getinstanceMod returns null until the core has initialized this
     * module; a later initialize replaces it.
     */
    private static InstanceEditorMod _instanceMod;

    public static InstanceEditorMod getinstanceMod() {
        return _instanceMod;
    }

    CMapComponent _gCmc = null;
    CMapWnd _gCw = null;

    /**
     * Initialize this module.
     */
    public void initialize(Core core) throws Exception {
        _i18N = new I18N("nlk.code.encodings.InstanceEditorMod");
        _core = core;
        _instanceMod = this;
    }

    /**
     * Returns null when the image cannot be found, so every icon passed on from here may be null.
     */
    private ExtImageIcon getExtImageIcon(String filename) {
        try {
            byte[] fileBytes = ImageLoader.getImageAsByteArray(this, filename, "icons");
            ExtImageIcon eii = new ExtImageIcon(fileBytes);
            return eii;
        } catch (ImageNotFoundXcp infe) {
            System.out.println("The file was not found for the specified filename");
            return null;
        }
    }

    /**
     * Returns the name of this module.
     **/
    public String getName() {
        return "Instance Module";
    }

    /**
     * Returns the version of this module.
     **/
    public String getVersion() {
        String rcsRev = "$Revision: 1.5 $";
        // Strips the 11-character "$Revision: " prefix and the trailing " $": the string has
        // length 16, and substring(11, 14) gives "1.5".
        String version = rcsRev.substring(11, rcsRev.length() - 2);
        return version;
    }

    /**
     * Return the description of this module.
     **/
    public String getDescription() {
        return "The Instance mod sets up the mimetypes and editors for the instance type";
    }

    /**
     * Registers the instance editor as the viewer for the instance MIME type
     * and picks up the icon associated with that type.
     */
    public void initCompleted() {
        // register instance MIMETYPE with an icon with the ResourceViewerFactory
        MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);
        // The lookup only finds an icon if registerDSTypes has already mapped this type's key;
        // otherwise _icon stays null.
        ExtImageIcon eii = IconMapper.getAssociatedIcon(IconMapper.getAssociatedResourceGroupKey(mt.toString()));
        if (eii != null)
            _icon = eii.getImage();
        RegisterResourceViewerEvt rvEvt = new RegisterResourceViewerEvt();
        rvEvt.mt = mt;
        // The editor is initialized before it is posted. If initialize throws, the trace is
        // printed and the editor is still registered.
        ManageInstMod manageInstEditor = new ManageInstMod(); //New Instance of the Instance Editor
        try {
            manageInstEditor.initialize(_core);
        }
        catch (Exception e) { e.printStackTrace(); }
        rvEvt.resViewer = manageInstEditor;
        try {
            _core.postModuleEvt(rvEvt);
        }
        catch (Exception e) {
            System.out.println("Exception while trying to register the Organizer Viewer with the ResourceViewerFactory.");
            e.printStackTrace();
        }
    }

    /**
     * Returns the email address of the author of this module.
     **/
    public String getAuthorAddress() {
        return "module.author@mail.example";
    }

    /**
     * Checks whether it is okay to terminate the module.
     **/
    public boolean okToTerminate() {
        return true;
    }

    /**
     * Add the menu items that will be handled by this module.
     * No menu items yet.
     */
    public void addMenus() throws Exception {
    }

    /**
     * No event handlers are registered yet.
     */
    public void addEvtHandlers() throws Exception {
        int prev, next;
        prev = next = 17;
        new MenuItemChosenEvt();
    }
// register all DSTYpes from here.

    /**
     * Register MTs to collections here
     */
    public void registerDSTypes() throws Exception {
        //Register the instance editor
        MIMEType mt = new MIMEType(MIMETYPE_TEMPLATE_MAJOR_TYPE, MIMETYPE_TEMPLATE_MINOR_TYPE);
        //Add the instance icons
        ExtImageIcon instImage = this.getExtImageIcon("instance.gif");
        // Each call loads the image again, so the two group icons and instImage are separate
        // objects.
        IconMapper.mapResourceGroupIcons("Instances", "Instances", getExtImageIcon("instance.gif"), getExtImageIcon("instance.gif"));
        // mt.toString() is the key that initCompleted uses to look the icon up again.
        IconMapper.mapIconToMimeType(mt.toString(), "Instances", instImage, "Instances");
        //Register the instance file extension
        MIMETypeFileInfoMapper.addMIMETypeInfo(mt.toString(), ".inst");
    }

    /**
     * Add any necessary popuptypes
    */
    public void registerPopupTypes() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public void addDSInstances() throws Exception {
    }

    protected Core _core;
    protected Image _icon = null;

    private I18N _i18N;
}
