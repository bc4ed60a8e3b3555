package nlk.util;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;

/**
  * A class containing static methods for retrieving URL strings
  * from Projects or ResourceLinks.
  */
public class URLFormatter {

  /**
    * Generates an URL string to intending to access a resource stored
    * by a server designated by its unique ServerId. If the ServerId
    * is the local one, a file URL is generated. If the ServerId
    * does not correspond to a known server, generates the
    * URL to some ResourceServer from which the resource can be
    * fetched.<p>
    *
    * @param urlSID the SID to be embedded in the URL as a resource
    * location.
    * @param resourceId the ResourceId to be embedded in the URL as the
    * resource id.
    * @param resourceFilename optional filename to be appended to
    * the URL as a suggestion to a client browser for the URL.
    * @param dev_version the developer version determining the URL format;
    * old style URLs are generated for versions up to 5.
    *
    * @return the URL string, or <code>null</code> if no file exists
    * for a local resource.
    */
  public static String generateURL(ObjectId urlSID, ObjectId resourceId,
				   String resourceFilename, int dev_version) {
    ServerInfo si;
    StringBuffer sb;

    //** get server info to determine what needs to be present in the URL

    if (urlSID == null)
      throw new NullPointerException("urlSID");

    //**check for local resource
    //use file://  for local resource
    if (_privServer.isRemote() == false && 
                     urlSID.equals(_privServer.getServerId()) == true) {
      // A local resource gives a file URL, or null when no path is found; dev_version and the
      // filename are not used.
      return generateFileURLFromResourceId(resourceId);
    }    
   
    //** retrieve server info
    si = ServerList.getServerList().getServerInfo(urlSID);
    if (si == null) {
      return generateUnknownLongURL(urlSID, resourceId, resourceFilename);
    }

    sb = new StringBuffer();
    sb.append(si.getServerURL());

    //** create an old style URL for old versions
    if(dev_version <= 5) {
      // Old style, for versions up to 5: rid goes in a query string, and a .cmap name adds
      // &partName=htmltext while a .url name adds &redirect. The filename itself is not put in the
      // URL.
      sb.append("/servlet/SBReadResourceServlet?rid=");
      sb.append(resourceId.toString());

      if(resourceFilename != null) {
          //add &partName=htmltext if a cmap or &redirect if a url
          if(resourceFilename.endsWith(".cmap")) 
            sb.append("&partName=htmltext");
          else if(resourceFilename.endsWith(".url"))
            sb.append("&redirect");
      }
    }
    else {
    //DEFAULT ACTION
        sb.append("/rid=");
        sb.append(resourceId.toString());

        if(resourceFilename == null || resourceFilename.equals(""))
            //nothing to append
            ;
        else {
            String enc_resname = URLUTF8Encoder.encode(resourceFilename, false, true);
            sb.append("/");
            sb.append(enc_resname);

            //handling of redirect for a url
            if(resourceFilename.endsWith(".url"))
                sb.append("?redirect");
        }
    }

    return sb.toString();
  }

  /**
    * Generates a local file URL for a local resource.
    * @param resourceId the ResourceId of a local resource.
    * @return the file URL to the resource, or <code>null</code>
    * if no file exists for the resoure.
    */
  public static String generateFileURLFromResourceId(ObjectId resourceId) {
    if (resourceId == null)
      throw new NullPointerException("resourceId");
      
    String remote_path = ProjectManager.findResourcePathname(resourceId);
    
    return generateFileURL(remote_path);
  }

  /**
   * Generates a file URL for the given local path name. 
   */
  public static String generateFileURL(String a_path) {
    if (a_path == null)
      return null;
 
    StringBuffer sb = new StringBuffer(128);
    sb.append("file:///");
    sb.append(a_path.replaceAll("\\\\","/").replaceFirst("^/", ""));  // a Unix path's own slash would make a fourth

    return sb.toString();
  }

  /**
    * Generates an HTTP URL for a resource given the downloadHostName,
    * portNumber, downloadResourceId and filename suffix for the
    * resource.
    * @param downloadHostName the host part of a URL possibly containing
    * also the port (<i>e.g.</i>, "myfile" or "myfile:8081").
    * @param downloadPort the port number in String format.
    * @param downloadResourceId the ResourceId to be embedded in the URL
    * @param filenameSuffix the filename suffix to be appended. For
    * example "myCmap.cmap".
    */
  public static String generateHttpURL(String downloadHostName, 
                                       String downloadPort,
  				                           String downloadResourceId, 
                                       String filenameSuffix) {
    StringBuffer buf = new StringBuffer(128);

    buf.append("http://"); 
    buf.append(downloadHostName);

    if (!downloadPort.equals("80")) {
      buf.append(":");
      buf.append(downloadPort);
    }

    buf.append("/");
    buf.append("rid=" + downloadResourceId);

    String enc_filename_suffix = URLUTF8Encoder.encode(filenameSuffix, false, true);
    if (enc_filename_suffix != null && !enc_filename_suffix.equals("")) {
      buf.append("/");
      buf.append(enc_filename_suffix);
    }
    return buf.toString();
  }

  /**
    * Similar to {@link #generateURL(nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String) generateURL},
    * but returns nothing if the server is not known.
    */
  public static String generateURLIfKnown(ObjectId urlSID, 
                                          ObjectId resourceId,
				                                  String resourceFilename) {
    //** verify urlSID is a valid server
    if (urlSID == null)
      throw new NullPointerException("urlSID");

    ServerInfo si;
    si = ServerList.getServerList().getServerInfo(urlSID);
    if (si == null) {
       return null;
    }
    int their_indicated_dev_version = si.getDeveloperVersion();
    // Caps the version at 6, so any newer server gets the version-6 new-style format.
    int dev_version = Math.min(their_indicated_dev_version, 6);
    return generateURL(urlSID, resourceId, resourceFilename, dev_version);
  }


  /**
    * Generates an URL for the given URL SID (i.e., the SID
    * of the server potentially having a copy of the resource)
    * and a known ResourceId.
    *
    * If the ServerId does not correspond to a known server, generates the
    * URL to a ResourceServer from which the resource can be fetched,
    * filling in the best known hostname for the unknown ResourceServer.
    *
    * A resourceFilename is optional, and is appended to the returned URL
    * as a suggestion to a client browser for the URL.<p>
    *
    * @param urlSID the SID to be embedded in the URL as a resource
    * location.
    * @param resourceId the ResourceId to be embedded in the URL as the
    * resource id.
    * @param resourceFilename optional filename to be appended to
    * the URL as a suggestion to a client browser for the URL.
    *
    * @return the URL string.
    */
  public static String generateURL(ObjectId urlSID, ObjectId resourceId,
                                  String resourceFilename) {
    ServerInfo si;

    //** verify urlSID is a valid server
    if (urlSID == null)
      throw new NullPointerException("urlSID");

    si = ServerList.getServerList().getServerInfo(urlSID);
    if (si == null) {
      return generateUnknownLongURL(urlSID, resourceId, resourceFilename);
    }
    int their_indicated_dev_version = si.getDeveloperVersion();
    int dev_version = 
    Math.min(their_indicated_dev_version, 6);

    return generateURL(urlSID, resourceId, resourceFilename, dev_version);
  }

  /**
    * Generates an URL for a ResourceLink, formatted for the
    * destination server dstSID. 
    */
  public static String generateURL(ObjectId dstSID, ResourceLink rl) {

    //** get resource reference info 

    ResourceReference rr = rl.getResourceReferenceRef();
    ObjectId svr_sid = rr.getServerId();
    ObjectId rid = rr.getResourceId();
      
    //**then determine what data to use for reference name
    //determine which MIME to use

    String resource_filename = getResourceFilenameFromResourceLink(rl);

    //attempt to create an URL from the origin server info

    String probable_url = generateURLIfKnown(dstSID, svr_sid, rid, 
                                             resource_filename);
    //** if no probable url, try to get one from the link
    if (probable_url == null) {
      // If the source server is unknown, the link's own URL string is used before an
      // unknown-server URL is built.
      probable_url = rl.getURLString();
      if (probable_url == null) {
	//** otherwise generate an URL without known origin server info
	probable_url = generateURL(dstSID, svr_sid, rid, resource_filename);
      }
    }

    return probable_url;
  }

  /**
    * Generates an URL to the resource at srcSID, formatted for the
    * destination server dstSID. New style URLs are generated only if
    * the destination server's developer version is above 5.
    *
    * @param dstSID the server ID of the destination the URL is meant for
    * @param srcSID the server ID holding the resource
    * @param rid  the resource id being referenced
    * @param resource_filename optional filename suggestion to be 
    *                 added to the end of the URL.
    *
    * @return  Returns a string representation of the URL contructed, 
    *               or null if no file exists for a local resource.
    */
  public static String generateURL(ObjectId dstSID, 
          ObjectId srcSID, ObjectId rid, String resource_filename) {

    ServerList sl = ServerList.getServerList();

    if (dstSID == null)
      throw new NullPointerException("dstSID");
    ServerInfo si;
    si = sl.getServerInfo(dstSID);

    // If the destination server is newer than version 5
    // then just generate a new style URL
    if(si != null && si.getDeveloperVersion() > 5)
      return generateURL(srcSID, rid, resource_filename);
    // otherwise use old style (version 5) URL generation
    return generateURL(srcSID, rid, resource_filename, 5);
  }

 /**
    * Similar to {@link #generateURL(nlk.base.ObjectId, nlk.base.ObjectId, nlk.base.ObjectId, java.lang.String) generateURL},
    * but returns nothing if no server info obtainable.
    */
  public static String generateURLIfKnown(ObjectId dstSID,
      ObjectId srcSID, ObjectId rid, String resource_filename) {

    
    ServerList sl = ServerList.getServerList();

    if (dstSID == null)
      throw new NullPointerException("dstSID");
    ServerInfo si;
    // The check is on the source server, not the destination; the destination is only tested for
    // null here.
    si = sl.getServerInfo(srcSID);

    if(si == null) 
      return null;
    return generateURL(dstSID, srcSID, rid, resource_filename);
  }


  public static String generateUnknownLongURL(ObjectId urlSID, 
                                ObjectId resourceId, String resourceFilename) {
    StringBuffer sb = new StringBuffer();

    //** retrieve best guess for host
    String hostname= getHostname(urlSID);

    // Unknown servers always get the old servlet form on port 4747 with the best-guess host from
    // getHostname.
    sb.append("http://" + hostname + 
                          ":4747/servlet/SBReadResourceServlet?rid=");

    sb.append(resourceId.toString());
    
    if(resourceFilename != null) {
        //add &partName=htmltext if a cmap or &redirect if a url
        if(resourceFilename.endsWith(".cmap")) 
          sb.append("&partName=htmltext");
        else if(resourceFilename.endsWith(".url"))
          sb.append("&redirect");
    }
    return sb.toString();
  }


  /**
    * Returns a hostname / IP associated with a given ServerId.
    * @param sid the ServerId for which to obtain a hostname
    * @return the String reprsenting the hostname corresponding to sid,
    * or the string 'unknown.&lt;String version of server id&gt;' if no
    * host for sid is found.
    */
  public static String getHostname(ObjectId sid) {

    ServerInfo si = ServerList.getServerList().getServerInfo(sid);
    if (si == null)
      return "unknown."+sid.toString();
    // Order of preference is server org, then host name, then IP address; if none is set the
    // result is "unknown." followed by the id.
    if (si.getServerOrg() != null)
      return si.getServerOrg();
    if (si.getHostName() != null)
      return si.getHostName();
    if (si.getIPAddress() != null)
      return si.getIPAddress();
    return "unknown."+sid.toString();
  }

  /**
    * Gets the MIMEType of the resource 
    */
  public static MIMEType getMIMETypeFromResourceLink(ResourceLink rl) {
    MIMEType mime = rl.getCachedResourceMIMEType();

    if (mime == null) {
      try {
        // Falls back to an unknown MIME type when none is cached; if even that fails to construct,
        // null is returned.
        mime = new MIMEType("x-unknown/x-unknown");
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return mime;
  }

  /**
    * Retrieves the given resource's name or the string "unknown".
    * @param rl the ResourceLink for which to retrieve the
    * resource's name.
    * @return the String corresponding to the resource's name, or "unknown"
    * if no resource name can be found.
    */
  public static String getResourceNameFromResourceLink(ResourceLink rl) {
    String resource_name = rl.getCachedResourceName();

    //** set a default resource name if no resource name known
    if (resource_name == null)
      resource_name = "unknown";

    return resource_name;
  }

  /**
    * Retrieves the given resource's filename.  The resource name
    * is obtained from the ResourceLink's cached resource name, if available.
    * Filename suffixes are derived from the MIME type.
    */
  public static String getResourceFilenameFromResourceLink(ResourceLink rl) {

    MIMEType file_mime_type = getMIMETypeFromResourceLink(rl);
    String resource_name = getResourceNameFromResourceLink(rl);
    
    //** append a suffix as best as we can
    return resource_name + MIMETypeFileInfoMapper.getFileExtension(file_mime_type);
  }

/*----------------------------------------------------------------------
                     DATA MEMBERS
----------------------------------------------------------------------*/

private static PrivServer _privServer = PrivServer.getPrivServer();

} //end of URLFormatter
