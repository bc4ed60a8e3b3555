package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.uwf.exception.GenericXcp;
import edu.uwf.net.proxy.URLProxyConn;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.swing.JComponent;

import nlk.base.MIMEType;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.URLModifier;

public class ExternalViewer implements ResourceViewer {
	protected ExternalViewerInterface trueEv = null;
	protected Core _core = null;

	// This is stored to optimize multiple viewer calls for the same resource.
	protected ResourceInfo _lastCheckedResource = null;
	protected boolean _lastResCheckResult = false;
	protected I18N _i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");

	// Surround them all with commas.
	public static final String executableFileExtensions =
		",386,3GR,ADD,API,APP,ASP,BAT,BIN,CAB,CHM,CMD,COM,CPL,DBX,DLL,DMD,DOT,DRV,EML,EXE,FLT,FON,FOT,HLP,HT,I13"
		+ ",IFS,INI,JS,JSE,LNK,MOD,MPD,MPP,MPT,MSO,NWS,OCX,OV,PDR,PIF,PL,POT,PRC,SCR,SH,SHB,SHS,SRC,SWF,SYS,VB?"
		+ ",VXD,WBK,X16,X32,XLM,XLT,XLV,";
	public static final String notWinExecutables = ",APP,BIN,SH,";
	public static final String notLinuxExecutables = ",APP,BAT,CMD,COM,EXE,";
	public static final String notSolarisExecutables = ",APP,BAT,CMD,COM,EXE,";
	public static final String notMacExecutables = ",BAT,CMD,COM,EXE,";

	// This is a list of resource file extensions which can be opened without confirmation.
	// Surround this list with commas.
	public static final String trustedFileExtensions =
		",URL,HTM,HTML,CHTM,PDF,DOC,PPT,PPS,XLS,PICT,DOCX,DOCM,DOTX,DOTM,XLSX,XLSM,XLTX,XLTM,XLSB,XLAM,PPTX,PPTM,POTX,"
		+ "POTM,PPAM,PPSX,PPSM,BMP,GIF,JPEG,JPG,PNG,TIF,TIFF,ASF,ASX,AVI,MOV,MPEG,MPG,WMV,WVX,MIDI,MP3,MP4,RAM,RMI,"
		+ "WAV,WMA,RTF,XML,XSL,ZIP,ODT,ODS,ODP,ODG,ODC,ODF,ODB,ODI,ODM,OTT,OTS,OTP,OTG,";

	public ExternalViewer(Core core) {
		_core = core;

		// Create the OS specific viewer -- this takes the place of opening the viewer.
		switch (SysUtils.currentOS()) {
		// For an OS value not listed, trueEv stays null.
		case 0:
		case 4:
			trueEv = new MacExternalViewer();
			break;
			// For the UNIX-like systems, the generic one should work.
		case 3:
		case 2:
			trueEv = new UnixExternalViewer();
			break;
		case 5:
		case 1:
			trueEv = new Win32ExternalViewer();
			break;
		default:
			break;
		}
	}

	/** This is called to confirm opening a resource in an external viewer. <br>
 * It will give a "Do you want to open the resource in an external viewer?" prompt
 * of differing strength for executable and other resources.  If the reporter is
 * a core dialog, it will use it for its prompt.  
	 */
	protected boolean UserApprovedOpenResource(ResourceInfo resI, ProgressReporter rptr) {
		// Trusted types return before the cache is touched, so they never replace the remembered
		// answer.
		if (isTrustedResourceType(resI)) {
			return true;
		}

		// Reuse the previous answer for the same resource.
		if (_lastCheckedResource == resI) {
			return _lastResCheckResult;
		}

		_lastCheckedResource = resI;

		CoreDialog cd = null;
		if (rptr != null) {
			if (rptr instanceof CoreDialog) {
				cd = (CoreDialog) rptr;
			}
		}

		CoreOptionPane cop = null;
		String title = _i18N.getString("externalViewer");
		String message;
		String[] params = { resI.getFilename() };
		String[] responses =
			{ _i18N.getString("yes"), _i18N.getString("no") };

		if (isExecutableResourceType(resI)) {
			message = _i18N.getString("openExternalViewerStrong", params);

			// We can lose our too strong argument if we can tell it's for the wrong OS.
			if (isExecutableWrongForOS(resI)) {
				message = _i18N.getString("wrongOSforFileType", params);
			}

			if (cd != null) {
				// Executables default to "no" and other types default to "yes", so simply pressing
				// the default button errs on the side of caution for executables.
				cop =
					new CoreOptionPane(title, message, cd, responses, _i18N.getString("no"));
			} else {
				cop = new CoreOptionPane(title, message, responses, _i18N.getString("no"));
			}
		} else {
			message = _i18N.getString("openExternalViewerWeak", params);
			if (cd != null) {
				cop =
					new CoreOptionPane(title, message, cd, responses, _i18N.getString("yes"));
			} else {
				cop = new CoreOptionPane(title, message, responses, _i18N.getString("yes"));
			}
		}

		if (cd != null) {
			// The progress dialog is hidden so the modal prompt is not covered by it.
			cd.setVisible(false);
		}

		// Delayed progress dialogs are turned off only while the prompt is showing, so none can
		// pop up over it, and then turned back on.
		CoreProgressDialog.setEnableDelayedDialogs(false);
		int response = cop.showMessage();
		CoreProgressDialog.setEnableDelayedDialogs(true);

		// Index 0 is the first entry of responses, "yes". Any other value, including a closed
		// prompt, counts as a refusal and is cached as such.
		if (response == 0) {
			_lastResCheckResult = true;
			return true;
		} else {
			_lastResCheckResult = false;
			return false;
		}
	}

	/** Returns true if the resource type is an executable one. */
	protected boolean isExecutableResourceType(ResourceInfo resI) {
		return isFileExtensionInList(resI, executableFileExtensions) ? true : false;
	}

	/**  Returns true if the resource type is an executable one that
 * does not run on this operating system.  */
	protected boolean isExecutableWrongForOS(ResourceInfo resI) {
		String extensionList = null;
		switch (SysUtils.currentOS()) {
		case 0:
		case 4:
			extensionList = notMacExecutables;
			break;
		case 2:
			extensionList = notLinuxExecutables;
			break;
		case 3:
			extensionList = notSolarisExecutables;
			break;
		// Any OS value not listed here is treated as Windows.
		default:
			extensionList = notWinExecutables;
			break;
		}

		if (isFileExtensionInList(resI, extensionList)) {
			return true;
		}
		return false;
	}

	/**  Returns true if the resource type is one that is regarded as 
 * safe to be opened without confirmation. */
	protected boolean isTrustedResourceType(ResourceInfo resI) {

		// OK the MenuAction Web Preview window.
		if (resI.getResourceName().equals("MenuActionFiredPreviewWebPage")) {
			if (resI.getResourceOwner().equals("IHMC")) {
				return true;
			}
		}
		
		//OK resources types from the CMapWebSite.
		if (resI.getResourceName().equals("CMapWebSite")) {
			if (resI.getResourceOwner().equals("IHMC")) {
				return true;
			}
		}

		if (isFileExtensionInList(resI, trustedFileExtensions)) {
			return true;
		}
		return false;
	}

	/*  This is a utility function for the type checks above.  It takes
 * a list of comma-separated-types-surrounded-by-commas and returns true 
 * if the resource's file extension is in the given list.
	 */
	protected boolean isFileExtensionInList(ResourceInfo resI, String exts) {
		String file = null;

		String fullExtension;
		file = resI.getFilename();

		// Find the file extension.
		int pos = file.lastIndexOf('.');
		if (pos == -1) {
			return false;
		}

		// Wrapping the extension in commas makes it match whole list entries only, so "a.js"
		// (",JS,") does not match ",JSE,". Only the text after the last dot counts, upper-cased,
		// so "report.v2.Pdf" becomes ",PDF,". A name with no dot is never in any list.
		fullExtension = "," + file.substring(pos + 1).toUpperCase() + ",";

		if (exts.indexOf(fullExtension) != -1) {
			return true;
		}
		return false;
	}

	/** Not Supported: components are not provided by the External Viewer */
	@Override
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType s,
			ProgressReporter p, String fileEncoding, Hashtable params) {
		return null;
	}

	@Override
    public JComponent getComponentWithDisplayedResource(Resource r, ResourceInfo i,
			ProgressReporter p, String fileEncoding, Hashtable params) {
		return null;
	}

	@Override
    public JComponent getComponentWithDisplayedResource(ResourceReader rr,
			ProgressReporter p, String fileEncoding, Hashtable params) {
		return null;
	}

	@Override
    public JComponent getComponentWithDisplayedResource(Resource r, MIMEType s,
			ProgressReporter p, String fileEncoding, Hashtable params) {
		return null;
	}
    
    @Override
    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resI,
	    ProgressReporter p, String fileEncoding, Hashtable params)
    {
	    return null;
    }

	/** Opens the resource at the given URL in the OS specific external viewer,
 * after the user has approved it. For "text/x-url" resources, the URL stored
 * in the link file is opened instead. Always returns null.
	 */
	@Override
    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resI,
			ProgressReporter rptr, String fileEncoding, Hashtable cntnrOpts)
			throws GenericXcp {

		if (!UserApprovedOpenResource(resI, rptr)) {
			return null;
		}
		try {
			try {
				url = URLModifier.addExternalQueryParam(url);
				url = URLModifier.fixResourceURL(url);
			} catch (Exception e) {
				System.out.println("External Viewer: Error getting url for resource."
						+ e);
				throw e;
			}

			String mimeType = resI.getResourceMIMETypeRef().toString();

			if (mimeType.equalsIgnoreCase("text/x-url")) {
				URLConnection urlConn = URLProxyConn.openConnection(url);
				BufferedInputStream is = new BufferedInputStream(urlConn
						.getInputStream());

				// Read data -The size of the upload will probably be unknown.
				// Each read waits for bytes to arrive, and the loop ends when the stream ends.
				int numRead;
				byte[] block = new byte[4096];
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				// Every chunk is appended, so after the loop content holds all that was read.
				while ((numRead = is.read(block, 0, block.length)) != -1) {
					content.write(block, 0, numRead);
				}

				String theURLName =
					SysUtils.getURLInURLFile(new InputStreamReader(new ByteArrayInputStream(
							content.toByteArray())));

				if (theURLName.startsWith("http://sparce:")) {
					theURLName = theURLName.substring(7);
				}

				trueEv.showURL(theURLName);

				return null;

			} else {
				// This is the last chance to abort before the external program is launched.
				if (rptr != null) {
					if (rptr.checkAbort()) {
						return null;
					}
				}

				trueEv.showURL(url.toString());
			}

		} catch (Exception e) {
			// This prevents this stuff from having to 
			//be done from one of these threads again.
			e.printStackTrace();
			// GenericXcp is rethrown as it is, and any other exception is wrapped, so callers only
			// ever see GenericXcp.
			if (e instanceof GenericXcp) {
				throw (GenericXcp) e;
			} else {
				throw new GenericXcp(e);
			}

		}
		return null;
	}

	/** Not Supported for the External Viewer */
	@Override
    public ResourceWnd getWindowWithDisplayedResource(Resource r, ResourceInfo i,
			ProgressReporter p, String fileEncoding, Hashtable params) {
		return null;
	}

	//Downloads the resource and calls the show Window		
	@Override
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader theResource,
			ProgressReporter rptr, String fileEncoding, Hashtable cntnrOpts)
			throws GenericXcp {

		if (!UserApprovedOpenResource(theResource.getResourceInfo(), rptr)) {
			return null;
		}

		try {

			ResourceInfo resInfo = theResource.getResourceInfo();

			URL theURL = theResource.getURLToResource();
			MIMEType theMimeType = resInfo.getResourceMIMETypeRef();

			// Local files and these types go directly to this viewer.
			if (!theURL.getProtocol().equalsIgnoreCase("file")
					&& theMimeType.toString().indexOf("html") == -1
					&& theMimeType.toString().indexOf("video") == -1
					&& theMimeType.toString().indexOf("audio") == -1
					&& theMimeType.toString().indexOf("image") == -1
					&& theMimeType.toString().indexOf("xml") == -1
					&& theMimeType.toString().indexOf("flash") == -1
					&& theMimeType.toString().indexOf("pdf") == -1) {

				theURL = downloadToTempFile(theResource, rptr);
			}

			// This delegates to the URL overload, which asks for approval again. That second check
			// reuses the cached answer when getResourceInfo() returns the same object.
			return getWindowWithDisplayedResource(theURL, resInfo, rptr, fileEncoding,
					cntnrOpts);

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof GenericXcp) {
				throw (GenericXcp) e;
			} else {
				throw new GenericXcp(e);
			}
		}

	}

	// Copies the resource into a temporary folder in the working directory.
	private URL downloadToTempFile(ResourceReader theResource,
			ProgressReporter rptr) throws MalformedURLException, ResioXcp {
		ResourceInfo resInfo = theResource.getResourceInfo();

		String cmapWorkDir =
			((CMapSettings) (_core.getAppSettings())).getWorkingDirectory();
		String nlbVersionDirName = "rvTmp";
		String tmpDirStr = cmapWorkDir + File.separator + nlbVersionDirName;
		String lname = tmpDirStr + File.separator + resInfo.getFilename();

		File dirAlreadyThere = new File(tmpDirStr);

		try {
			// Succeeds silently when the folder already exists.
			dirAlreadyThere.mkdirs();
		} catch (Exception e) {
			System.out
					.println("Error: Unable to Create the temp folder in the working directory:");
			System.out.println("      " + tmpDirStr);
			throw new ResioXcp(e);
		}

		File fileAlreadyThere = new File(lname);
		// The file name comes from the resource, so the canonical path is checked to keep names
		// containing ".." or separators from writing outside the temp folder.
		checkInsideFolder(dirAlreadyThere, fileAlreadyThere);

		// Handle any inability to overwrite for any reason (usually different copy
		// is already open, and Windows doesn't allow that).
		int numCopies = 1;
		// If an existing file cannot be deleted (for example, because it is open), the loop tries
		// "Name (1).ext", then "Name (2).ext", and so on. It ends once a name is free or its old
		// file has been deleted.
		while (fileAlreadyThere.exists()) {
			try {
				if (!fileAlreadyThere.delete()) {
					// Try an alternate file name ..
					lname =
						tmpDirStr + File.separator + resInfo.getResourceName() + " ("
								+ numCopies + ")"
								+ MIMETypeFileInfoMapper.getFileExtension(resInfo
										.getResourceMIMETypeRef());
					fileAlreadyThere = new File(lname);
					numCopies++;
				}
			} catch (Exception e) {
				// It is deleteOnExit() below anyway ...
				e.printStackTrace();
			}
			// Every alternate name is checked again, because it is built from the resource name
			// rather than the file name.
			checkInsideFolder(dirAlreadyThere, fileAlreadyThere);
		}

		URL lurl = null;
		try {
			lurl = new URL("file://" + fileAlreadyThere.getAbsolutePath());
			if (rptr != null) {
				if (rptr.checkAbort()) {
					// Returns null on abort before anything is downloaded. The caller then passes
					// that null URL on.
					return null;
				}
			}
			theResource.readResource(lname);
		} catch (Exception e) {
			System.out.println("Error: Unable to download the resource to the following file:");
			System.out.println("      " + lname);
			throw new ResioXcp(e);
		}

		// The copy is made read-only and removed when the JVM exits, so the temp folder does not
		// keep downloads between runs.
		fileAlreadyThere.setReadOnly();
		fileAlreadyThere.deleteOnExit();
		return lurl;
	}

	// Makes sure the given file lies within the given folder.
	private void checkInsideFolder(File dir, File f) throws ResioXcp {
		try {
			String dirPath = dir.getCanonicalPath();
			// Without the trailing separator, a sibling such as "rvTmpOther" would pass the prefix
			// test against "rvTmp".
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			if (!f.getCanonicalPath().startsWith(dirPath)) {
				throw new IOException("File name is outside the temp folder: " + f.getPath());
			}
		} catch (IOException e) {
			throw new ResioXcp(e);
		}
	}
}
