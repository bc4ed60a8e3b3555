/*
 * Keeps four Hashtables keyed by folder ObjectId: the folder's ACL link, its authenticator, its
 * name, and a cached flag telling whether the guest account may read it. Permission checks start
 * at a folder and climb through each link's parent folder id, matching the principals the folder's
 * authenticator accepts for the given accounts against that folder's ACL. The constructor, addACL
 * and remACL set the _hasChanged flag, and only setHasChanged clears it.
 */
package nlk.indexer;

import java.io.Serializable;
import java.security.Principal;
import java.security.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.acl.PermissionImpl;
import nlk.acl.PrincipalImpl;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAuthenticator;
import nlk.exception.resio.ResioXcp;
import nlk.resio.ProjectManager;

public class MasterACL implements Serializable
{
    ObjectId _serverId;
    Hashtable _folderACLLinks;
    Hashtable _folderAuth;
    Hashtable _folderName;
    /**
     * Values are the strings "true" or "false", filled by addACL; a missing key means no guest
     * result has been stored for that folder.
     */
    Hashtable _folderHasEveryoneRead;
    boolean _hasChanged = false;
    
    private static final long serialVersionUID = 234323314869822309L;
    
    public MasterACL(ObjectId serverId)
    {
        _serverId = serverId;
        _folderACLLinks = new Hashtable();
        _folderAuth = new Hashtable();
        _folderName = new Hashtable();
        _folderHasEveryoneRead = new Hashtable();
        _hasChanged = true;
    }
    
    public boolean hasChanged()
    {
        return _hasChanged;
    }

    public void setHasChanged(boolean hasChanged)
    {
        _hasChanged = hasChanged;
    }
    
    /**
     * True once addACL has stored a guest-read result for the folder, whether that result was
     * "true" or "false".
     */
    public boolean hasReadData(ObjectId folderId)
    {
        if (_folderHasEveryoneRead.get(folderId) != null)
            return true;
        else
            return false;
    }
    
    /**
     * Uses the flag cached by addACL. When there is none, it runs the guest check against the
     * locally held links and does not store the answer, so the check runs again on each call.
     */
    public boolean everyoneCanRead(ObjectId folderId)
    {
        String tmp = null;
        if (_folderHasEveryoneRead != null)
            tmp = (String)_folderHasEveryoneRead.get(folderId);
        if (tmp == null)
        {
            // An account entry is a Vector of two strings, and the list here holds only the guest
            // entry.
            Vector accountsList = new Vector();
            // Add READ (guest) account
            Vector readAccount = new Vector();
            readAccount.addElement("guest");
            readAccount.addElement("guest");
            accountsList.addElement(readAccount);
            if (checkPermissionRead(accountsList, folderId))
                tmp = "true";
            else
                tmp = "false";
        }
        
        if (tmp != null && tmp.equals("true"))
            return true;
        return false;   
    }
    
    /**
     * Stores the link, name and authenticator only when all three are present; otherwise nothing
     * changes and the failure is printed. The guest-read flag is then worked out through
     * NewCmapACLManager, not through the local links.
     */
    public void addACL(ObjectId folderId, ProjectACLLink link, String folderName)
    {
        String logMsg = "MasterACL::addACL: ";
        ProjectAuthenticator auth = null;
        
        try
        {
            auth = ProjectManager.getProject(folderId).getProjectAuthenticator();
            
            if (link != null && folderName != null && auth != null)
            {
                // Add the ACL link
                _folderACLLinks.put(folderId, link);
                _folderName.put(folderId, folderName);
                _folderAuth.put(folderId, auth);
                _hasChanged = true;
                
                // Add READ (guest) account
                // Do this so we can determine which lucene documents can
                // be shared immediately by guests.
                Vector readAccount = new Vector();
                readAccount.addElement("guest");
                readAccount.addElement("guest");
                
                Vector accountsList = new Vector();
                accountsList.addElement(readAccount);
                Principal foundP = null;
                try
                {
                    // A ResioXcp with code 55 counts as "guest cannot read". Any other code goes
                    // to the outer catch, which leaves the link, name and authenticator stored and
                    // _hasChanged set but records no new read flag.
                    foundP = NewCmapACLManager.checkPermission(accountsList, "read", folderId);
                }
                catch (ResioXcp rex)
                {
                    // Just continue, foundP will be null below
                    if (rex.getCode() != 55)
                        throw rex;
                }
                if (foundP != null)
                    _folderHasEveryoneRead.put(folderId, "true");
                else
                    _folderHasEveryoneRead.put(folderId, "false");
            }
            else
            {
                System.out.println(logMsg + "Could not add ACL for " + folderName + "(" + folderId + ")");
            }
        }
        catch (Exception ex)
        {
            System.out.println(logMsg + "Could not add ACL for " + folderName + "(" + folderId + ")");
            ex.printStackTrace();
        }
    }
    
    public ProjectACLLink getACL(ObjectId folderId)
    {
        return (ProjectACLLink)_folderACLLinks.get(folderId);
    }

    public ProjectACLLink getACL(String folderId)
    {
        return getACL(new ObjectId(folderId));
    }

    /**
     * Only the link and the read flag are removed; the stored name and authenticator remain, so
     * update can still rebuild the entry later.
     */
    public void remACL(ObjectId folderId)
    {
        _folderACLLinks.remove(folderId);
        _hasChanged = true;
        _folderHasEveryoneRead.remove(folderId);
    }

    /**
     * True when checkPermissionViaLinks finds, along the parent chain in this object's own tables,
     * a principal holding read, or admin.
     */
    public boolean checkPermissionRead(Vector accountsList, ObjectId folderId)
    {
        return (this.checkPermissionViaLinks(accountsList, "read",
        		folderId, _folderACLLinks, _folderAuth) != null);
    }
    
    /**
     * Walks from the folder up through its parents. At each level admin grants access, while read
     * grants it only until a folder that does not inherit from its parent has been passed. Unlike
     * checkPermissionViaLinks, any permission entry for the accounts at a level that does not
     * grant access ends the walk with false, and ancestors are not consulted. A missing link or
     * authenticator also gives false.
     */
    public boolean checkPermissionForQuery(Vector accountsList, String folderId)
    {
    	String logMsg = "MasterACL::checkPermissionsForQuery: ";
    	boolean inheritBlocked = false;
    	ObjectId curFolderId = new ObjectId(folderId);
    	
        PermissionImpl admin = new PermissionImpl("admin");
        PermissionImpl read = new PermissionImpl("read");
        
        while (curFolderId != null)
        {
        	Enumeration permissionsList;
        	Enumeration Aliases;
        	PrincipalImpl P;
        	Permission permission;
        	ProjectACL acLink = null;
        	ProjectAuthenticator auth = null;
        	
        	// Get current folder information
        	ProjectACLLink curLink = (ProjectACLLink)_folderACLLinks.get(curFolderId);
        	auth = (ProjectAuthenticator)_folderAuth.get(curFolderId);
        	// Procedure: check for permissions.  If found, also check for inheritFromParent.
        	// If not found, recurse to parent until
        	// parent is null.
        	
        	if (curLink != null)
        		acLink = curLink.getProjectACL();
        	else
        	{
        		System.out.println(logMsg + "ProjectACLLink is NULL for folder id: " + folderId + " (THIS SHOULD NOT HAPPEN!)");
        		return false;
        	}

        	if (acLink == null || auth == null)
        	{
        		if (acLink == null)
        		{
        			System.out.println(logMsg + "ProjectACL is NULL for folder id: " + folderId + " (THIS SHOULD NOT HAPPEN!)");
        		}
        		if (auth == null)
        		{
        			System.out.println(logMsg + "ProjectAuthenticator is NULL for folder id: " + folderId + " (THIS SHOULD NOT HAPPEN!)");
        		}
        		
        		return false;
        	}
        	
        	// Check for the existence of permissions in this folder
        	boolean permFound = false;
        	// Principals the folder's authenticator accepts for the supplied accounts; each is
        	// matched against this folder's ACL.
        	Aliases = auth.getValidPrincipals(accountsList).elements();
        	while (Aliases.hasMoreElements())
        	{
        		P = (PrincipalImpl)Aliases.nextElement();
        		permissionsList = acLink.getPermissions(P);
        		while (permissionsList.hasMoreElements())
        		{
        			permFound = true;
        			permission = (Permission)permissionsList.nextElement();
        			if (permission.equals(admin) || (!inheritBlocked && permission.equals(read)))
        			{
        				return true;
        			}
        		} // End of permission matching
        	} // End of matching-account loop
        	
        	// If we found permissions, we need to return false.
        	if (permFound)
        		return false;
        	
        	// Setup next iteration
    		if (!acLink.getInheritFromParentACL())
    		{
    			// The block takes effect from the parent onward. For example, with C inside B and
    			// C's ACL not inheriting, C is checked normally, then at B and above only admin
    			// grants access.
    			inheritBlocked = true;
    		}

    		curFolderId = curLink.getParentFolderId();
        }
        return false;
    }
    
    /**
     * Returns the first principal that holds admin at the folder or any ancestor, or holds the
     * named permission while inheritance is unblocked. Returns null when no principal does, or
     * when a folder on the way has no link. The tables are passed in, so callers can check against
     * tables other than this object's own. Every folder that has a link needs an authenticator
     * entry as well.
     */
    public Principal checkPermissionViaLinks(Vector accountsList,
			String permissionName,
			ObjectId resourceId,
			Hashtable aclLinks,
			Hashtable authenticators)
	{
		// Input validation.
		if (accountsList == null)
			throw new NullPointerException("accounts");
		if (permissionName == null)
			throw new NullPointerException("permission");
		if (resourceId == null)
			throw new NullPointerException("folderId");
		if (aclLinks == null)
			throw new NullPointerException("aclHash");
		if (authenticators == null)
			throw new NullPointerException("authenticatorHash");
		
		boolean inheritBlocked = false;
    	ObjectId curFolderId = resourceId;
    	
    	PermissionImpl admin = new PermissionImpl("admin");
        PermissionImpl anyUseful = new PermissionImpl(permissionName);
        
    	while (curFolderId != null)
    	{
			// Get current folder information
			ProjectACLLink curLink = (ProjectACLLink)aclLinks.get(curFolderId);
			if (curLink == null)
				return null;
			ProjectACL acLink = curLink.getProjectACL();
			// Get all aliases for the accounts we were provided (if any)
			ProjectAuthenticator auth = (ProjectAuthenticator)authenticators.get(curFolderId);
			Enumeration Aliases = auth.getValidPrincipals(accountsList).elements();
			PrincipalImpl P;

			// Iterate through permissions to see if user has needed perm
			while (Aliases.hasMoreElements())
			{
				P = (PrincipalImpl)Aliases.nextElement();
				Enumeration permissionsList = acLink.getPermissions(P);
				while (permissionsList.hasMoreElements())
				{
					Permission permission = (Permission)permissionsList.nextElement();
					if (permission.equals(admin) || (!inheritBlocked && permission.equals(anyUseful)))
					{
						// User had the permission.
						return P;
					}
				} // End of permission matching
			} // End of matching-account loop
			
			// Setup next iteration

			if (!acLink.getInheritFromParentACL())
			{
				inheritBlocked = true;
			}
				
			curFolderId = curLink.getParentFolderId();
			
    	}
		// No matching permission was found.
		return null;
	}
	
    /**
     * Rebuilds the folder's link from its id and re-adds it under the stored name. A folder that
     * was never added has no name, so addACL prints a failure and stores nothing.
     */
    public void update(ObjectId folderId)
    {
        String folderName = (String)_folderName.get(folderId);
        addACL(folderId, new ProjectACLLink(folderId), folderName);
    }
}
