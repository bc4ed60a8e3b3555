// Stand-in for the host program's nlk.resio.PrivServer: plain, only the members the modules call.
package nlk.resio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import edu.uwf.utils.AppSettings;
import nlk.base.ExtDate;
import nlk.base.LogicalOperationInfo;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;
import nlk.util.ThumbnailElement;
import nlk.util.ThumbnailList;

/**
 * The local server: it serves the store, a folder of this machine
 * (CMapSettings.getCMapSettings().getStoreDirectory()). Folders are folders; each resource is a
 * file, its ResourceInfo is kept beside it in "name.info" (a folder's in ".folder.info" inside
 * it). A map is a CXL file "name.cxl". When a resource is saved again, its earlier contents are
 * kept beside it as "name.v1", "name.v2"... each with its own info and id, so that they can be
 * listed (getResourceVersions) and opened. Files put into the store by hand get an info (and an
 * id) when the store is read. A saved map gets its thumbnail "name.thumb.png" beside it. The
 * registered CMapServerListeners are told of every change.
 */
public class PrivServer
{
	/** MIME type of folders */
	public static final MIMEType FOLDER_MIMETYPE = new MIMEType("x-nlk-project", "x-binary");
	/** MIME type of maps */
	public static final MIMEType CMAP_MIMETYPE = new MIMEType("x-cmap", "x-storable");

	protected static final String FOLDER_INFO = ".folder.info";
	protected static final String INFO = ".info";
	protected static final String CXL = ".cxl";
	protected static final String VERSION = ".v";

	private static PrivServer _privServer = null;

	protected File _storeDir;
	protected ObjectId _serverId;
	protected ObjectId _rootFolderId;
	/** id -> ResourceEntry of every folder and resource (not versions) */
	protected ResourceTable _resourceTable = new ResourceTable();
	/** id -> ResourceEntry of the kept versions */
	protected Hashtable _versionTable = new Hashtable();
	/** id -> ResourceInfo of everything in both tables */
	protected Hashtable _resourceInfos = new Hashtable();
	/** File -> id of the resources and folders */
	protected Hashtable _idsByFile = new Hashtable();
	protected Vector _listeners = new Vector();
	/** token -> Token of the open readers */
	protected Hashtable _tokens = new Hashtable();

	/** An open reader: the file and how far it was read. */
	protected static class Token
	{
		File _file;
		ObjectId _folderId;
		ObjectId _resourceId;
		byte[] _data;
		int _pos;
	}

	protected PrivServer(File storeDir)
	{
		_storeDir = storeDir;
		// A new store gets its root folder and the root's access list as a server's first run does.
		if (!_storeDir.exists()) {
			try {
				InitUtils.ensureRootFolderExists(_storeDir.getPath(), getAppSettings());
			}
			catch (ResioXcp xcp) {
				System.out.println("PrivServer: the store " + _storeDir + " has no access list: " + xcp.getMessage());
			}
		}
		_storeDir.mkdirs();
		_serverId = readServerId();
		// The maps are read from their CXL text (SBResourceReader's "xmltext" part).
		AppSettings settings = getAppSettings();
		if (settings.get("cmap.representation") == null)
			settings.put("cmap.representation", "xml");
		readStore();
	}

	/**
	 * @return the local server, reading the store the first time
	 */
	public static synchronized PrivServer getPrivServer()
	{
		if (_privServer == null) {
			_privServer = new PrivServer(CMapSettings.getCMapSettings().getStoreDirectory());
			Thread thumbnails = new Thread("Thumbnails") {
				public void run()
				{
					makeThumbnails();
				}
			};
			thumbnails.setDaemon(true);
			thumbnails.start();
		}
		return _privServer;
	}

	public static AppSettings getAppSettings()
	{
		return CMapSettings.getCMapSettings();
	}

	/**
	 * @return the folder where the server keeps its own files (index, rules...): "serverdata"
	 *         in the program's working directory
	 */
	public static String getWorkingDirectory()
	{
		File dir = new File(CMapSettings.getCMapSettings().getWorkingDirectory(), "serverdata");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	// ------------------------------------------------------------------ identity and settings

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public String getServerIdStr()
	{
		return _serverId.toString();
	}

	public String getServerName()
	{
		return "Local store (" + _storeDir.getName() + ")";
	}

	public String getServerIPAddr()
	{
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/** @return true when the setting "server.remote" is "true": the store is served as a server's */
	public boolean isRemote()
	{
		return "true".equals(getSetting("server.remote"));
	}

	/** @return the value of a setting (settings fall back to system properties), or null */
	public String getSetting(String key)
	{
		Object value = getAppSettings().get(key);
		return value == null ? null : value.toString();
	}

	public void addListener(CMapServerListener listener)
	{
		_listeners.addElement(listener);
	}

	/**
	 * Tells the listeners that the table of the store is built.
	 */
	public void reindexingComplete()
	{
		Object[] listeners = _listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((CMapServerListener)listeners[i]).reindexingComplete(_resourceTable);
	}

	/** @return the table of the resources and folders of the store */
	public ResourceTable getResourceTable()
	{
		return _resourceTable;
	}

	/** The server keeps its id in the working directory, so that ids stay the same between runs. */
	private ObjectId readServerId()
	{
		File idFile = new File(getWorkingDirectory(), "server.id");
		try {
			if (idFile.exists())
				return new ObjectId(new String(readFile(idFile), "UTF-8").trim());
			ObjectId id = new ObjectId();
			writeFile(idFile, id.toString().getBytes("UTF-8"));
			return id;
		}
		catch (Exception xcp) {
			throw new RuntimeException("Cannot read or write " + idFile, xcp);
		}
	}

	// ------------------------------------------------------------------ reading the store

	/** Reads the whole store into the tables. */
	protected synchronized void readStore()
	{
		_resourceTable.clear();
		_versionTable.clear();
		_resourceInfos.clear();
		_idsByFile.clear();
		ResourceInfo rootInfo = loadInfo(new File(_storeDir, FOLDER_INFO), _storeDir, null, true);
		_rootFolderId = rootInfo.getResourceId();
		// The root folder counts as its own folder.
		rootInfo.cacheProjectId(_rootFolderId);
		register(_resourceTable, rootInfo, _storeDir, null);
		readFolder(_storeDir, _rootFolderId);
	}

	protected void readFolder(File dir, ObjectId folderId)
	{
		String[] names = dir.list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (!isResourceFileName(names[i]))
				continue;
			File file = new File(dir, names[i]);
			if (file.isDirectory()) {
				ResourceInfo info = loadInfo(new File(file, FOLDER_INFO), file, folderId, true);
				register(_resourceTable, info, file, folderId);
				readFolder(file, info.getResourceId());
			}
			else {
				ResourceInfo info = loadInfo(infoFile(file), file, folderId, false);
				register(_resourceTable, info, file, folderId);
				for (int v = 1; new File(dir, names[i] + VERSION + v).exists(); v++) {
					File vFile = new File(dir, names[i] + VERSION + v);
					register(_versionTable, loadInfo(infoFile(vFile), vFile, folderId, false), vFile, folderId);
				}
			}
		}
	}

	/** @return false for the files the store keeps for itself (infos, versions, folder ACLs...) */
	protected static boolean isResourceFileName(String name)
	{
		return !(name.startsWith(".") || name.endsWith(INFO) || name.equals("project.idx")
			|| name.endsWith(".thumb.png") || name.matches(".*\\.v[0-9]+"));
	}

	protected static File infoFile(File file)
	{
		return file.isDirectory() ? new File(file, FOLDER_INFO) : new File(file.getPath() + INFO);
	}

	protected void register(Hashtable table, ResourceInfo info, File file, ObjectId folderId)
	{
		table.put(info.getResourceId(), new ResourceEntry(info.getResourceName(), folderId, file));
		_resourceInfos.put(info.getResourceId(), info);
		if (table == _resourceTable)
			_idsByFile.put(file, info.getResourceId());
	}

	/**
	 * Reads the info of a resource or folder; one that is missing (a file put there by hand) or
	 * unreadable is made from the file and written.
	 */
	protected ResourceInfo loadInfo(File infoFile, File file, ObjectId folderId, boolean isFolder)
	{
		ResourceInfo info = null;
		if (infoFile.exists()) {
			try {
				info = readInfo(infoFile);
			}
			catch (Exception xcp) {
				System.out.println("PrivServer: cannot read " + infoFile + " (" + xcp + "), making a new one");
			}
		}
		if (info == null) {
			String name = file.getName();
			MIMEType mime = isFolder ? FOLDER_MIMETYPE : mimeTypeOf(name);
			if (!isFolder && name.endsWith(CXL))
				name = name.substring(0, name.length() - CXL.length());
			info = new ResourceInfo(name, "", "", "", mime);
			ExtDate time = new ExtDate(file.lastModified());
			info.setTimeResourceAddedRef(time);
			info.setTimeResourceModifiedRef(time);
			info.cacheServerId(_serverId);
			info.cacheProjectId(folderId);
			storeInfo(infoFile, info);
		}
		info.cacheServerId(_serverId);
		info.cacheProjectId(folderId);
		return info;
	}

	/**
	 * Writes the info of a resource as properties: its fields, its keywords ("keyword.N"), its
	 * string properties ("attr.KEY") and its other properties, serialized ("obj.KEY", Base64).
	 */
	protected void storeInfo(File infoFile, ResourceInfo info)
	{
		Properties props = new Properties();
		props.setProperty("id", info.getResourceId().toString());
		setProperty(props, "name", info.getResourceName());
		setProperty(props, "description", info.getResourceDescription());
		setProperty(props, "creator", info.getResourceCreator());
		setProperty(props, "owner", info.getResourceOwner());
		setProperty(props, "othertypeinfo", info.getResourceOtherTypeInfo());
		if (info.getResourceMIMETypeRef() != null)
			props.setProperty("mimetype", info.getResourceMIMETypeRef().getMajorType() + "/"
				+ info.getResourceMIMETypeRef().getMinorType());
		if (info.getTimeResourceAddedRef() != null)
			props.setProperty("added", String.valueOf(info.getTimeResourceAddedRef().getTime()));
		if (info.getTimeResourceModifiedRef() != null)
			props.setProperty("modified", String.valueOf(info.getTimeResourceModifiedRef().getTime()));
		Vector keywords = info.getKeywords();
		for (int i = 0; keywords != null && i < keywords.size(); i++)
			props.setProperty("keyword." + i, String.valueOf(keywords.elementAt(i)));
		for (Enumeration e = info.getKeys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			Object value = info.get(key);
			if (!(key instanceof String) || key.equals("_keywords"))
				continue;
			if (value instanceof String)
				props.setProperty("attr." + key, (String)value);
			else {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(value);
					out.close();
					props.setProperty("obj." + key, Base64.getEncoder().encodeToString(bytes.toByteArray()));
				}
				catch (Exception xcp) {
					System.out.println("PrivServer: the property " + key + " of " + info.getResourceName()
						+ " cannot be kept: " + xcp);
				}
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(infoFile);
			props.store(out, "ResourceInfo");
			out.close();
		}
		catch (Exception xcp) {
			System.out.println("PrivServer: cannot write " + infoFile + ": " + xcp);
		}
	}

	private static void setProperty(Properties props, String key, String value)
	{
		if (value != null)
			props.setProperty(key, value);
	}

	/** Reads an info written by storeInfo. */
	protected ResourceInfo readInfo(File infoFile) throws Exception
	{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(infoFile);
		props.load(in);
		in.close();
		ResourceInfo info = new ResourceInfo(new ObjectId(props.getProperty("id")));
		info.setResourceName(props.getProperty("name", ""));
		info.setResourceDescription(props.getProperty("description", ""));
		info.setResourceCreator(props.getProperty("creator", ""));
		info.setResourceOwner(props.getProperty("owner", ""));
		if (props.getProperty("othertypeinfo") != null)
			info.setResourceOtherTypeInfo(props.getProperty("othertypeinfo"));
		String mime = props.getProperty("mimetype", "application/octet-stream");
		info.setResourceMIMETypeRef(new MIMEType(mime.substring(0, mime.indexOf('/')),
			mime.substring(mime.indexOf('/') + 1)));
		if (props.getProperty("added") != null)
			info.setTimeResourceAddedRef(new ExtDate(Long.parseLong(props.getProperty("added"))));
		if (props.getProperty("modified") != null)
			info.setTimeResourceModifiedRef(new ExtDate(Long.parseLong(props.getProperty("modified"))));
		for (int i = 0; props.getProperty("keyword." + i) != null; i++)
			info.addKeyword(props.getProperty("keyword." + i));
		for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			if (key.startsWith("attr."))
				info.put(key.substring(5), props.getProperty(key));
			else if (key.startsWith("obj.")) {
				try {
					ObjectInputStream oin = new ObjectInputStream(new java.io.ByteArrayInputStream(
						Base64.getDecoder().decode(props.getProperty(key))));
					info.put(key.substring(4), oin.readObject());
					oin.close();
				}
				catch (Exception xcp) {
					System.out.println("PrivServer: the property " + key.substring(4) + " in " + infoFile
						+ " cannot be read: " + xcp);
				}
			}
		}
		return info;
	}

	/** @return the MIME type of a file by its extension */
	protected static MIMEType mimeTypeOf(String fileName)
	{
		String name = fileName.toLowerCase();
		String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("cxl"))
			return CMAP_MIMETYPE;
		if (ext.equals("inst"))
			return new MIMEType("x-inst", "x-storable");
		if (ext.equals("owl") || ext.equals("rdf"))
			return new MIMEType("application", "rdf+xml");
		if (ext.equals("xml"))
			return new MIMEType("text", "xml");
		if (ext.equals("txt") || ext.equals("n3") || ext.equals("nt") || ext.equals("ttl"))
			return new MIMEType("text", "plain");
		if (ext.equals("url"))
			return new MIMEType("text", "x-url");
		if (ext.equals("html") || ext.equals("htm"))
			return new MIMEType("text", "html");
		if (ext.equals("png"))
			return new MIMEType("image", "png");
		if (ext.equals("jpg") || ext.equals("jpeg"))
			return new MIMEType("image", "jpeg");
		if (ext.equals("gif"))
			return new MIMEType("image", "gif");
		if (ext.equals("pdf"))
			return new MIMEType("application", "pdf");
		return new MIMEType("application", "octet-stream");
	}

	// ------------------------------------------------------------------ folders and infos

	public ObjectId getRootFolderId() throws ResioXcp
	{
		return _rootFolderId;
	}

	public ResourceInfo getRootResourceInfo()
	{
		return (ResourceInfo)_resourceInfos.get(_rootFolderId);
	}

	/** @return the ResourceEntry of a resource, folder or version, or null */
	public ResourceEntry getEntry(ObjectId id)
	{
		ResourceEntry entry = (ResourceEntry)_resourceTable.get(id);
		return entry != null ? entry : (ResourceEntry)_versionTable.get(id);
	}

	protected ResourceEntry getExistingEntry(ObjectId id) throws ResioXcp
	{
		ResourceEntry entry = id == null ? null : getEntry(id);
		if (entry == null)
			throw new ResioXcp(38, "No resource with the id " + id + " in the store");
		return entry;
	}

	/** @return the info of a resource, folder or version */
	public ResourceInfo getResourceInfo(ObjectId id) throws ResioXcp
	{
		getExistingEntry(id);
		return (ResourceInfo)_resourceInfos.get(id);
	}

	public ResourceInfo getResourceInfo(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		return getResourceInfo(id);
	}

	/** @return the infos of the resources and folders of a folder, sorted by name */
	public Vector getFolderTOC(ObjectId folderId) throws ResioXcp
	{
		ResourceEntry folder = getExistingEntry(folderId);
		Vector toc = new Vector();
		String[] names = folder.getFile().list();
		if (names == null)
			return toc;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			ObjectId id = findIdOfFile(new File(folder.getFile(), names[i]));
			if (id != null)
				toc.addElement(_resourceInfos.get(id));
		}
		return toc;
	}

	public Vector getRootFolderTOC() throws ResioXcp
	{
		return getFolderTOC(_rootFolderId);
	}

	protected ObjectId findIdOfFile(File file)
	{
		return (ObjectId)_idsByFile.get(file);
	}

	/** @return the id of the resource of that name and MIME type in the folder, or null */
	public ObjectId findResourceIdByNameAndMIMEType(ObjectId folderId, String name, MIMEType mimeType)
		throws ResioXcp
	{
		Vector toc = getFolderTOC(folderId);
		for (int i = 0; i < toc.size(); i++) {
			ResourceInfo info = (ResourceInfo)toc.elementAt(i);
			if (info.getResourceName().equals(name) && info.getResourceMIMETypeRef().equals(mimeType))
				return info.getResourceId();
		}
		return null;
	}

	/**
	 * @return the ids of the folders holding the resource, from its own folder up to the root
	 */
	public Vector getFolderIdPathToResource(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		Vector path = new Vector();
		ObjectId parent = getExistingEntry(id).getParentId();
		while (parent != null) {
			path.addElement(parent);
			parent = getExistingEntry(parent).getParentId();
		}
		return path;
	}

	/**
	 * @return the infos of the folders holding the resource, from its own folder up to the root
	 */
	public Vector getResourceInfoPathToResource(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		Vector ids = getFolderIdPathToResource(folderId, id);
		Vector path = new Vector();
		for (int i = 0; i < ids.size(); i++)
			path.addElement(_resourceInfos.get(ids.elementAt(i)));
		return path;
	}

	/**
	 * @return the names of the folders holding the resource, from its own folder up to the root
	 */
	public Vector getKnowledgeModelPathToResource(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		Vector infos = getResourceInfoPathToResource(folderId, id);
		Vector path = new Vector();
		for (int i = 0; i < infos.size(); i++)
			path.addElement(((ResourceInfo)infos.elementAt(i)).getResourceName());
		return path;
	}

	/**
	 * @return the paths on disk of the folders holding the resource, from its own folder up to
	 *         the root (a folder counts as holding itself)
	 */
	public Vector getFolderPathToResource(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		Vector path = new Vector();
		ResourceEntry entry = getExistingEntry(id);
		if (entry.getFile().isDirectory())
			path.addElement(entry.getFile().getAbsolutePath());
		Vector ids = getFolderIdPathToResource(folderId, id);
		for (int i = 0; i < ids.size(); i++)
			path.addElement(getEntry((ObjectId)ids.elementAt(i)).getFile().getAbsolutePath());
		return path;
	}

	/** @return the file URL of a resource */
	public String getURLString(ResourceInfo info) throws ResioXcp
	{
		try {
			return getExistingEntry(info.getResourceId()).getFile().toURI().toURL().toString();
		}
		catch (java.net.MalformedURLException xcp) {
			throw new ResioXcp(38, xcp);
		}
	}

	/** @return the thumbnail image kept beside the resource ("name.thumb.png"), or null */
	public byte[] getThumbnail(ObjectId id)
	{
		ResourceEntry entry = getEntry(id);
		if (entry == null)
			return null;
		File thumb = new File(entry.getFile().getPath() + ".thumb.png");
		try {
			return thumb.exists() ? readFile(thumb) : null;
		}
		catch (Exception xcp) {
			return null;
		}
	}

	/**
	 * @return the infos of the kept earlier versions of a resource, the latest first
	 */
	public Vector getResourceVersions(ObjectId id) throws ResioXcp
	{
		ResourceEntry entry = getExistingEntry(id);
		Vector versions = new Vector();
		for (int v = 1; ; v++) {
			File vFile = new File(entry.getFile().getPath() + VERSION + v);
			if (!vFile.exists())
				break;
			for (Enumeration e = _versionTable.keys(); e.hasMoreElements(); ) {
				ObjectId vId = (ObjectId)e.nextElement();
				if (((ResourceEntry)_versionTable.get(vId)).getFile().equals(vFile))
					versions.insertElementAt(_resourceInfos.get(vId), 0);
			}
		}
		return versions;
	}

	// ------------------------------------------------------------------ reading resources

	/**
	 * @return a reader of the resource; a map's or template's reader also offers its CXL text as
	 *         the "xmltext" part
	 */
	public ResourceReader getResourceReader(ObjectId folderId, ObjectId id) throws ResioXcp
	{
		ResourceEntry entry = getExistingEntry(id);
		ResourceInfo info = getResourceInfo(id);
		String url = getURLString(info);
		long length = entry.getFile().length();
		SBResourceReader reader = new SBResourceReader(url, openToken(entry, id), _serverId,
			entry.getParentId(), info, "cmap", length);
		// Templates (x-tpl) are maps too, stored as CXL text like them.
		if (CMAP_MIMETYPE.equals(info.getResourceMIMETypeRef())
			|| "x-tpl".equals(info.getResourceMIMETypeRef().getMajorType())) {
			Hashtable parts = new Hashtable();
			parts.put("xmltext", new SBResourceReader(url, openToken(entry, id), _serverId,
				entry.getParentId(), info, "xmltext", length));
			reader.putSecondaryResourceReaders(parts);
		}
		fire("reader", entry.getParentId(), id);
		return reader;
	}

	public ResourceReader getResourceReader(ObjectId folderId, ObjectId id, String suffix, boolean local)
		throws ResioXcp
	{
		return getResourceReader(folderId, id);
	}

	protected ObjectId openToken(ResourceEntry entry, ObjectId id)
	{
		Token token = new Token();
		token._file = entry.getFile();
		token._folderId = entry.getParentId();
		token._resourceId = id;
		ObjectId tokenId = new ObjectId();
		_tokens.put(tokenId, token);
		return tokenId;
	}

	protected Token getToken(ObjectId tokenId) throws ResioXcp
	{
		Token token = (Token)_tokens.get(tokenId);
		if (token == null)
			throw new ResioXcp(38, "The resource token " + tokenId + " is not open");
		if (token._data == null) {
			try {
				token._data = readFile(token._file);
			}
			catch (Exception xcp) {
				throw new ResioXcp(38, xcp);
			}
		}
		return token;
	}

	/** @return the next bytes (at most len) of the resource, or null at its end */
	public byte[] readResourceBytes(ObjectId tokenId, int len) throws ResioXcp
	{
		Token token = getToken(tokenId);
		int n = Math.min(len, token._data.length - token._pos);
		if (n <= 0)
			return null;
		byte[] bytes = new byte[n];
		System.arraycopy(token._data, token._pos, bytes, 0, n);
		token._pos += n;
		return bytes;
	}

	/** @return all the bytes of the resource not read yet */
	public byte[] readResourceBytes(ObjectId tokenId) throws ResioXcp
	{
		Token token = getToken(tokenId);
		byte[] bytes = new byte[token._data.length - token._pos];
		System.arraycopy(token._data, token._pos, bytes, 0, bytes.length);
		token._pos = token._data.length;
		fire("read", token._folderId, token._resourceId);
		return bytes;
	}

	public long getResourceLength(ObjectId tokenId) throws ResioXcp
	{
		Token token = (Token)_tokens.get(tokenId);
		if (token == null)
			throw new ResioXcp(38, "The resource token " + tokenId + " is not open");
		return token._file.length();
	}

	public void releaseResourceToken(ObjectId tokenId)
	{
		Token token = (Token)_tokens.remove(tokenId);
		if (token != null)
			fire("released", token._folderId, token._resourceId);
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Saves the contents of a resource into a folder. A resource of the same id, or of the same
	 * name and MIME type in that folder, is replaced; its earlier contents and info are kept as
	 * the next version ("name.vN").
	 *
	 * @return the info as stored
	 */
	public synchronized ResourceInfo saveResource(ObjectId folderId, ResourceInfo info, byte[] data,
		boolean overwrite) throws ResioXcp
	{
		ResourceEntry folder = getExistingEntry(folderId);
		ResourceEntry old = (ResourceEntry)_resourceTable.get(info.getResourceId());
		if (old != null && (old.getFile().isDirectory() || !folderId.equals(old.getParentId()))) {
			// Saved into another folder: a new resource there, the first one stays.
			info.setNewResourceId(new ObjectId());
			old = null;
		}
		ObjectId oldId = info.getResourceId();
		if (old == null) {
			ObjectId sameName = findResourceIdByNameAndMIMEType(folderId, info.getResourceName(),
				info.getResourceMIMETypeRef());
			if (sameName != null) {
				if (!overwrite)
					throw new ResioXcp(ResioXcp.EXISTS, "A resource named " + info.getResourceName() + " exists");
				old = (ResourceEntry)_resourceTable.get(sameName);
				oldId = sameName;
			}
		}
		File file = old != null ? old.getFile() : new File(folder.getFile(), fileNameFor(info));
		if (old == null && file.exists())
			file = new File(folder.getFile(), System.currentTimeMillis() + " " + file.getName());
		try {
			if (old != null && file.exists())
				keepVersion(file, oldId, old.getParentId());
			writeFile(file, data);
		}
		catch (Exception xcp) {
			throw new ResioXcp(10, xcp);
		}
		ExtDate now = new ExtDate();
		if (info.getTimeResourceAddedRef() == null)
			info.setTimeResourceAddedRef(now);
		info.setTimeResourceModifiedRef(now);
		info.cacheServerId(_serverId);
		info.cacheProjectId(folderId);
		if (old != null && !oldId.equals(info.getResourceId()))
			_resourceTable.remove(oldId);
		storeInfo(infoFile(file), info);
		register(_resourceTable, info, file, folderId);
		// A map's thumbnail is made first, so the listeners (the index) find it.
		if (CMAP_MIMETYPE.equals(info.getResourceMIMETypeRef())) {
			ThumbnailList.getInstance().addElement(new ThumbnailElement(info.getResourceId()));
			ProjectManager.waitForThumbnail(info.getResourceId());
		}
		if (old == null)
			fire("add", folderId, info.getResourceId());
		else if (!oldId.equals(info.getResourceId())) {
			fire("delete", old.getParentId(), oldId);
			fire("add", folderId, info.getResourceId());
		}
		else
			fire("modify", folderId, info.getResourceId());
		return info;
	}

	/** Keeps the contents and info of a resource as its next version, with an id of its own. */
	protected void keepVersion(File file, ObjectId id, ObjectId folderId) throws Exception
	{
		int v = 1;
		while (new File(file.getPath() + VERSION + v).exists())
			v++;
		File vFile = new File(file.getPath() + VERSION + v);
		writeFile(vFile, readFile(file));
		ResourceInfo info = (ResourceInfo)((ResourceInfo)_resourceInfos.get(id)).clone();
		info.setNewResourceId(new ObjectId());
		storeInfo(infoFile(vFile), info);
		register(_versionTable, info, vFile, folderId);
	}

	protected static String fileNameFor(ResourceInfo info)
	{
		String name = info.getResourceName().replace('/', '_').replace(File.separatorChar, '_');
		if (CMAP_MIMETYPE.equals(info.getResourceMIMETypeRef()) && !name.endsWith(CXL))
			name += CXL;
		return name;
	}

	/**
	 * Records the info of a resource in a folder before its contents are saved; the info of
	 * another resource of that file name stays.
	 */
	public synchronized void addResourceInfoToFolder(ObjectId folderId, ResourceInfo info) throws ResioXcp
	{
		ResourceEntry folder = getExistingEntry(folderId);
		info.cacheServerId(_serverId);
		info.cacheProjectId(folderId);
		ResourceEntry old = (ResourceEntry)_resourceTable.get(info.getResourceId());
		File file = old != null ? old.getFile() : new File(folder.getFile(), fileNameFor(info));
		if (old != null || !file.exists())
			storeInfo(infoFile(file), info);
		_resourceInfos.put(info.getResourceId(), info);
	}

	/**
	 * Replaces the stored info of a resource or folder (its id stays).
	 */
	public synchronized ResourceInfo setResourceInfo(ObjectId id, ResourceInfo info) throws ResioXcp
	{
		ResourceEntry entry = getExistingEntry(id);
		info.cacheServerId(_serverId);
		info.cacheProjectId(entry.getParentId() == null ? id : entry.getParentId());
		storeInfo(infoFile(entry.getFile()), info);
		if (_resourceTable.get(id) != null)
			register(_resourceTable, info, entry.getFile(), entry.getParentId());
		else
			register(_versionTable, info, entry.getFile(), entry.getParentId());
		fire("info", entry.getParentId(), id);
		return info;
	}

	/**
	 * Creates a folder inside a folder.
	 *
	 * @return the info of the new folder
	 */
	public synchronized ResourceInfo createFolder(ObjectId parentId, String name, String description,
		Vector keywords, String creator, String owner) throws ResioXcp
	{
		ResourceEntry parent = getExistingEntry(parentId);
		File dir = new File(parent.getFile(), name.replace('/', '_').replace(File.separatorChar, '_'));
		if (dir.exists())
			throw new ResioXcp(ResioXcp.EXISTS, "A folder named " + name + " exists");
		if (!dir.mkdirs())
			throw new ResioXcp(10, "Could not create the folder " + dir);
		ResourceInfo info = new ResourceInfo(name, description == null ? "" : description,
			owner == null ? "" : owner, creator == null ? "" : creator, FOLDER_MIMETYPE);
		if (keywords != null)
			for (int i = 0; i < keywords.size(); i++)
				info.addKeyword((String)keywords.elementAt(i));
		ExtDate now = new ExtDate();
		info.setTimeResourceAddedRef(now);
		info.setTimeResourceModifiedRef(now);
		info.cacheServerId(_serverId);
		info.cacheProjectId(parentId);
		storeInfo(infoFile(dir), info);
		register(_resourceTable, info, dir, parentId);
		fire("add", parentId, info.getResourceId());
		return info;
	}

	/**
	 * Deletes a resource (with its info, thumbnail and versions) or a folder with all it holds;
	 * the listeners are told of each resource and folder deleted.
	 */
	public synchronized void deleteResource(ObjectId id) throws ResioXcp
	{
		File file = getExistingEntry(id).getFile();
		Vector gone = new Vector(), parents = new Vector();
		for (Enumeration e = _resourceTable.keys(); e.hasMoreElements(); ) {
			ObjectId other = (ObjectId)e.nextElement();
			if (getEntry(other).getFile().toPath().startsWith(file.toPath())) {
				gone.addElement(other);
				parents.addElement(getEntry(other).getParentId());
			}
		}
		try {
			Vector files = filesOf(file);
			for (int i = 0; i < files.size(); i++)
				if (((File)files.elementAt(i)).exists())
					java.nio.file.Files.walk(((File)files.elementAt(i)).toPath()).sorted(java.util.Comparator.reverseOrder())
						.forEach(p -> p.toFile().delete());
		}
		catch (java.io.IOException xcp) {
			throw new ResioXcp(10, xcp);
		}
		finally {
			readStore();
		}
		for (int i = 0; i < gone.size(); i++)
			fire("delete", (ObjectId)parents.elementAt(i), (ObjectId)gone.elementAt(i));
	}

	/**
	 * Moves a resource (with its info, thumbnail and versions) or a folder with all it holds into
	 * another folder, and tells the listeners.
	 */
	public synchronized void moveResource(ObjectId id, ObjectId toFolderId) throws ResioXcp
	{
		ResourceEntry entry = getExistingEntry(id);
		File toDir = getExistingEntry(toFolderId).getFile();
		if (new File(toDir, entry.getFile().getName()).exists())
			throw new ResioXcp(37, "The folder already holds " + entry.getFile().getName());
		try {
			Vector files = filesOf(entry.getFile());
			for (int i = 0; i < files.size(); i++) {
				File f = (File)files.elementAt(i);
				if (f.exists())
					java.nio.file.Files.move(f.toPath(), new File(toDir, f.getName()).toPath());
			}
		}
		catch (java.io.IOException xcp) {
			throw new ResioXcp(10, xcp);
		}
		finally {
			readStore();
		}
		ObjectId fromId = entry.getParentId();
		Hashtable hashtable = new Hashtable();
		hashtable.put("logical.operation.info", new LogicalOperationInfo("move", "local",
			new ResourceReference(_serverId, fromId, id), new ResourceReference(_serverId, toFolderId, id)));
		Object[] listeners = _listeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			try {
				((CMapServerListener)listeners[i]).resourceMoved(_serverId, fromId, toFolderId, id, hashtable);
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}

	/** @return the files of a resource: itself, its info, its thumbnail, its versions with their infos */
	protected static Vector filesOf(File file)
	{
		Vector files = new Vector();
		files.addElement(file);
		if (file.isDirectory())
			return files;
		files.addElement(infoFile(file));
		files.addElement(new File(file.getPath() + ".thumb.png"));
		for (int v = 1; new File(file.getPath() + VERSION + v).exists(); v++) {
			files.addElement(new File(file.getPath() + VERSION + v));
			files.addElement(infoFile(new File(file.getPath() + VERSION + v)));
		}
		return files;
	}

	/**
	 * Tells the listeners that the access list of a folder changed.
	 */
	public void folderAclModified(ObjectId folderId)
	{
		Object[] listeners = _listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((CMapServerListener)listeners[i]).projectAclModified(_serverId, folderId);
	}

	/**
	 * Tells the listeners of a change. The logical operation goes into the Hashtable under
	 * "logical.operation.info".
	 */
	protected void fire(String operation, ObjectId folderId, ObjectId id)
	{
		Object[] listeners = _listeners.toArray();
		if (listeners.length == 0)
			return;
		ResourceReference ref = new ResourceReference(_serverId, folderId, id);
		Hashtable hashtable = new Hashtable();
		hashtable.put("logical.operation.info", new LogicalOperationInfo(operation, "local", ref, ref));
		for (int i = 0; i < listeners.length; i++) {
			CMapServerListener listener = (CMapServerListener)listeners[i];
			try {
				if (operation.equals("add"))
					listener.resourceAdded(_serverId, folderId, id, hashtable);
				else if (operation.equals("delete"))
					listener.resourceDeleted(_serverId, folderId, id, hashtable);
				else if (operation.equals("modify"))
					listener.resourceModified(_serverId, folderId, id, hashtable);
				else if (operation.equals("info"))
					listener.resourceInfoChanged(_serverId, folderId, id, hashtable);
				else if (operation.equals("reader"))
					listener.resourceReaderRequested(_serverId, folderId, id, hashtable);
				else if (operation.equals("read"))
					listener.resourceRead(_serverId, folderId, id, hashtable);
				else if (operation.equals("released"))
					listener.resourceTokenReleased(_serverId, folderId, id, hashtable);
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------------------ thumbnails

	/** The largest width or height of a thumbnail */
	protected static final int THUMBNAIL_SIZE = 160;

	/**
	 * Makes the thumbnails of the maps saved, one at a time as the ThumbnailList hands them out:
	 * the map is read from its file and drawn small into "name.thumb.png" beside it (what
	 * getThumbnail reads); then its pending flag is cleared, made or not.
	 */
	protected static void makeThumbnails()
	{
		while (true) {
			ObjectId id = ThumbnailList.getInstance().nextElement().getResourceId();
			PrivServer server = getPrivServer();
			ResourceEntry entry = server.getEntry(id);
			try {
				InputStream in = new FileInputStream(entry.getFile());
				nlk.base.ConceptMap map = nlk.xml.CXLImporter.getDecodedMap(in);
				in.close();
				nlk.base.GraphicalConceptMap gcm = (nlk.base.GraphicalConceptMap)map.getSelectedGraphicalRepRef();
				nlk.util.SimpleCMapComp comp = new nlk.util.SimpleCMapComp(gcm != null ? gcm
					: new nlk.base.GraphicalConceptMap(map));
				comp.redrawMap();
				comp.setSize(comp.getPreferredSize());
				double scale = Math.min(1.0, (double)THUMBNAIL_SIZE / Math.max(comp.getWidth(), comp.getHeight()));
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage((int)Math.ceil(comp.getWidth() * scale),
					(int)Math.ceil(comp.getHeight() * scale), java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = image.createGraphics();
				g.scale(scale, scale);
				comp.paint(g);
				g.dispose();
				javax.imageio.ImageIO.write(image, "png", new File(entry.getFile().getPath() + ".thumb.png"));
			}
			catch (Throwable xcp) {
				System.out.println("PrivServer: no thumbnail for " + id + ": " + xcp);
			}
			ProjectManager.setPendingThumbnail(id, false);
		}
	}

	// ------------------------------------------------------------------ files

	protected static byte[] readFile(File file) throws java.io.IOException
	{
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	protected static void writeFile(File file, byte[] data) throws java.io.IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
