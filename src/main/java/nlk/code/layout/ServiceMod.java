/*
 * Plugs the layout service into the host core as a module. initialize loads the service
 * description from an XML file, addMenus turns each menu it declares into a window menu item, and
 * addEvtHandlers wires each item to a handler object created by reflection. initialize must run
 * before addMenus and addEvtHandlers, since both read layoutService and addMenus writes into
 * serviceOptions, which initialize creates. serviceOptions is static and keyed by menu name, so
 * other classes fetch a menu's options through getServiceOptions.
 */
package nlk.code.layout;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.StyleSheet;
import nlk.resio.CMapServerListener;
import nlk.util.CMapSettings;

public class ServiceMod implements Module
{
	//////////////////////////////////////////////////////////////////////
	// Member data
	//////////////////////////////////////////////////////////////////////
	static public StyleSheet defaultStyleSheet = new StyleSheet();
	public CmapService layoutService;
	public static Hashtable serviceOptions;
	public Core _core;
    /**
     * Set in initialize and returned by getLayoutMod; before initialize runs it is null.
     */
    public static ServiceMod _this;
	private Hashtable _listeners = new Hashtable();
	
	/**
	 * Tries sources in a fixed order and stops at the first that parses: the LayoutOptions.xml
	 * resource next to this class on the classpath, then paths under the app working directory,
	 * then a relative source-tree path, and last LayoutOptions.xml in the current directory. A
	 * failure of that last attempt reaches the outer handler, which only logs it.
	 */
	public void initialize (Core core) throws Exception
	{
		try
		{
			_core = core;
            _this = this;
			
			ServiceParser parser = new ServiceParser();

			InputStream istream = ServiceMod.class.getResourceAsStream("LayoutOptions.xml");

			try
			{
				if (istream == null)
				{
					// Throwing here sends a missing resource into the same fallback chain as a
					// parse failure.
					throw new Exception("File not found");
				}
				layoutService =  parser.parse(istream);
				System.out.println("LayoutOptions FOUND in JAR location!");
			}
			catch (Exception e)
			{
				System.out.println("LayoutOptions NOT FOUND in JAR location");
				CMapSettings appSettings = (CMapSettings) _core.getAppSettings();
				// TRY BUILD
				try
				{
					String stylesFilename = appSettings.getWorkingDirectory() + File.separator;
					System.out.println("Trying " + stylesFilename);
					layoutService = parser.parse(stylesFilename);
					System.out.println("LayoutOptions FOUND in Build location!" + stylesFilename);
				}
				catch (Exception e2)
				{
					System.out.println("Styles file not in Build location:\n" + e2);
					// TRY MAC BUNDLE
					try
					{
						String stylesFileName = appSettings.getWorkingDirectory() + File.separator;
						layoutService = parser.parse(stylesFileName);
						System.out.println("LayoutOptions FOUND in Mac Bundle location!!");
					}
					catch (Exception e3)
					{
						System.out.println("LayoutOptions not in Mac Bundle location:\n" + e3);
						// TRY CVS
						try
						{
							layoutService = parser.parse(".." + File.separator + "nlk" + File.separator + "code"
									+ File.separator + "styles" + File.separator);
							System.out.println("LayoutOptions FOUND in cvs location!!");						
						}
						catch (Exception e5)
						{
							System.out.println("LayoutOptions not in cvs location");
							// TRY BINARY
							layoutService = parser.parse("LayoutOptions.xml");
							System.out.println("LayoutOptions FOUND in binary location!!");
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Could not load the layoutsettings file from jar location.");
		}
		
		// A new table replaces the old one on every initialize, so entries from an earlier
		// instance are discarded; it is created even when loading failed.
		serviceOptions = new Hashtable();
	}
	
	/**
	 * Returns null when addMenus registered no menu under this name. It throws
	 * NullPointerException if initialize has not run, since the table is then still null.
	 */
	public static ServiceOptions getServiceOptions(String id) 
	{
		System.out.println("Getting service options for " + id);
		return ((ServiceOptions)serviceOptions.get(id));
	}
	
	public String getName ()
	{
		return "Layout";
	}

	public String getVersion ()
	{
		return "Service Loader Module - Version 0.1.0";
	}

	public String getDescription ()
	{
		return "Services functions for cmaps.";
	}

	public void registerDSTypes () throws Exception
	{
	}

	public void registerPopupTypes () throws Exception
	{
	}

	/**
	 * Each menu gets its own ServiceOptions, but all of them wrap the same parsed layoutService
	 * and so build identical dialogs. A repeated menu name replaces the earlier entry.
	 */
	public void addMenus () throws Exception
	{
		int id = 31100;
		MenuItemParams mip;
		
		Vector menuVector = layoutService.getMenus();
		Menu menu;
		Enumeration en = menuVector.elements();
		while (en.hasMoreElements())
		{
			menu = (Menu) en.nextElement();
			mip = new MenuItemParams(menu.getLabel(),id);
			_core.addWndMenuItem(this, menu.getType(),menu.getMenuname(),mip);
			System.out.println("Setting service options for " + menu.getMenuname());
			serviceOptions.put(menu.getMenuname(),new ServiceOptions(layoutService));
		}
	}

	/**
	 * For each menu, loads the class named in the XML and makes an instance through its
	 * no-argument constructor. That instance is registered with the core together with the method
	 * name from the XML. A missing class or constructor throws out of this method, leaving later
	 * menus unregistered.
	 */
	public void addEvtHandlers () throws Exception
	{
		int id = 18;
		int menuItemChosenEvtHandlerID = 17;
		MenuItemChosenEvt wmie = new MenuItemChosenEvt();
		
		Vector menuVector = layoutService.getMenus();
		Menu menu;
		Enumeration en = menuVector.elements();
		while (en.hasMoreElements())
		{
			menu = (Menu) en.nextElement();
			Class c = Class.forName(menu.getClassname());
			_core.registerForWndMenuItemEvt(this,menu.getType(), menu.getMenuname(), wmie,c.newInstance(), menu.getMethodname(),menuItemChosenEvtHandlerID);
		}
	}

	public void handleCoreInitCompletedEvt (CoreInitCompletedEvt ciEvt) throws Exception
	{
		System.out.println("++++++++++++++++++++Core inits have been completed in Layout Module++++++++++++++++++++++++++++++++");
	}

	public void addDSInstances ()  throws Exception
	{
	}

	public void getFromCore () throws Exception
	{
	}

	public void initCompleted ()
	{
		System.out.println("Done. \n" + "<Layout Module> Hello. Init is completed.");
	}

	public boolean okToTerminate ()
	{
		return true;
	}

	public void preliminaryCleanup () throws Exception
	{
	}

	public void finalCleanup ()
	{
	}

	public String getAuthorAddress ()
	{
		return "maintainer@layout.example";
	}

	/**
	 * The listener is both key and value, so adding the same listener twice keeps a single entry.
	 */
	public void addListener(CMapServerListener listener)
	{
		_listeners.put(listener,listener);
	}
    /**
     * Get the current module.
     * @return the module instance
     */
    public static ServiceMod getLayoutMod(){
        return _this;
    }
}
