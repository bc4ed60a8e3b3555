package nlk.resio;

import edu.uwf.utils.AppSettings;

import java.io.File;
import java.security.Principal;
import java.util.Vector;

import nlk.acl.PrincipalImpl;
import nlk.base.Authentication;
import nlk.base.ExtDate;
import nlk.base.Project;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

//  This static class does the work necessary when a cmap package is first run.
//  Needs to make sure the server has a root folder with Admin account(s).

public class InitUtils {

	// Ensure that the specified root folder exists.
	public static void ensureRootFolderExists (String rootFolder, AppSettings appSettings)
	throws ResioXcp {
		
		// Flags that end in "AlreadyExists" describe what was on disk before this call. Flags that
		// start with "wheresThe" mark what this call is responsible for, so that only those things
		// are removed on failure.
		String logPrefix = "InitUtils::ensureRootFolderExists: ";
		
		boolean rootFolderExistsAlready = true;
		boolean projectIdxExistsAlready = true;

		Project project = null; // returned by getProjectFromFolder
		ProjectAclInfo projectAclInfo = null; // derived from 'project'
		boolean wheresTheRootFolder = false, wheresTheProjectIdx = false;
		ResioXcp exceptionIfAny = null;

		// A plain file at this path counts as missing. mkdirs then returns false and startup stops
		// with code 10.
		rootFolderExistsAlready = folderExists (rootFolder);
		
		if (rootFolderExistsAlready == false) {

			System.out.println (logPrefix + "Trying to create root folder " + rootFolder);
			boolean createDirsSucceeded = createFolder (rootFolder);
			
			if (createDirsSucceeded == false) {
				complain ("Cannot start the CmapServer. Cannot create root folder " + rootFolder);
				throw new ResioXcp (10, "Could not create root folder " + rootFolder);
			}
			
			// Lets the failure branches delete the folder again. Existing folders are never
			// deleted.
			wheresTheRootFolder = true;
		}
		else {
			System.out.println (logPrefix + "root folder " + rootFolder + " already exists. Don't have to create it.");
		}
		
		projectIdxExistsAlready = projectIdxExists (rootFolder);

		if (projectIdxExistsAlready == true) {
			
			System.out.println (logPrefix + "project.idx in root folder " + rootFolder + " already exists. Don't have to create it.");
// Read the existing project from the folder.
			project = ProjectManager.getProjectFromFolder(rootFolder);
			// The ACL read from an existing project.idx may be null. That case is handled by the
			// check below.
			projectAclInfo = project.getProjectAclInfo();
		}
		else {
			System.out.println (logPrefix + "Have to create project.idx in root folder " + rootFolder);
// Create an empty ProjectAclInfo; remember that the project.idx is new so we can clean up on failure.
			wheresTheProjectIdx = true;
			projectAclInfo = ProjectAclInfo.createEmptyRootProjectAclInfo();
		}

		// On a null ACL, only a root folder made by this call is removed. File.delete succeeds
		// only on an empty directory.
		if (projectAclInfo == null) {
			if (wheresTheRootFolder == true) {
				boolean deleteRootFolderSucceeded = deleteFolder(rootFolder);

				if (deleteRootFolderSucceeded == false) {
					System.out.println ("Error: We just created the root folder " + rootFolder + " but now we cannot delete it.");
				}
			}

			complain ("Cannot start the CmapServer. Cannot create file " + rootFolder + File.separator + "project.idx");
			throw new ResioXcp (10, "Could not create root folder " + rootFolder);
		}

// Check whether there are any accounts that, based on the .config file,
// should be added to the root folder as admins.

		if (projectAclInfo.getNumberOfAdminPrincipals() == 0 ||
			appSettings instanceof CMapServerSettings) {
			// Config accounts are merged when the root has no admins, or on every start for
			// CMapServerSettings. A ResioXcp is kept rather than thrown, so the cleanup and
			// decision code below still runs.
			try {
				System.out.println (logPrefix + "Before calling addExtraAdminEntriesFromConfigFile, pai.getNumberOfAdminPrincipals() == " + projectAclInfo.getNumberOfAdminPrincipals());
				addExtraAdminEntriesFromConfigFile (projectAclInfo, appSettings);
				System.out.println (logPrefix + "addExtraAdminEntriesFromConfigFile returned.");
				
				{
					if (projectAclInfo.getNumberOfAdminPrincipals() == 0) {
						System.out.println (logPrefix + "But still pai.getNumberOfAdminPrincipals() == 0");
					}
				
					else {
						System.out.println (logPrefix + "And now pai.getNumberOfAdminPrincipals() == " + projectAclInfo.getNumberOfAdminPrincipals());
					}
				}
			}
			catch (ResioXcp xcp) {
				exceptionIfAny = xcp;
				xcp.printStackTrace();
			}
		}

		// Zero admins after the merge is treated as an error, even when the merge itself threw
		// nothing.
		if (exceptionIfAny == null &&
			projectAclInfo.getNumberOfAdminPrincipals() == 0) {
// Still no admins in the root folder: report it as a problem.
			exceptionIfAny = new ResioXcp (10, "There are no permissions in the root folder.");
		}

		// Saving happens only with no error and at least one admin. Otherwise nothing is written.
		if (exceptionIfAny == null &&
			projectAclInfo.getNumberOfAdminPrincipals() > 0) {
			String comment = "An artificially created project.";

			// A null project means there was no project.idx. Guest entries are only added to a new
			// root project, never to an existing one.
			if (project == null) {
// There was no project.idx file, so create the project here.
// Add guest (and, in directory mode, directory_guest) entries if they are missing.
				if (Authentication.modeSupported (Authentication.AUTHENTICATION_STANDARD)) {
					Vector permissionsVector;
					// An existing guest entry is left as it is.
					if (projectAclInfo.getPermissionsForEntry ("guest") == null) {
						System.out.println (logPrefix + "Adding " + "read" + " and " + "add_folder" + " permission for " + "guest");
						permissionsVector = new Vector();
						permissionsVector.addElement ("read");
						permissionsVector.addElement ("add_folder");
						projectAclInfo.addEntry ("guest", "guest", permissionsVector);
					}
				}
				
				else { // directory authentication mode
					Vector permissionsVector;
					if (projectAclInfo.getPermissionsForEntry ("guest") == null) {
						System.out.println (logPrefix + "Adding " + "read" + " permission for " + "guest");
						permissionsVector = new Vector();
						permissionsVector.addElement ("read");
						projectAclInfo.addEntry ("guest", "guest", permissionsVector);
					}
					if (projectAclInfo.getPermissionsForEntry ("directory_guest") == null) {
						System.out.println (logPrefix + "Adding " + "read" + " and " + "add_folder" + " permission for " + "directory_guest");
						permissionsVector = new Vector();
						permissionsVector.addElement ("read");
						permissionsVector.addElement ("add_folder");
						projectAclInfo.addEntry ("directory_guest", "directory_guest", permissionsVector);
					}
				}

				// The label is the last path element, e.g. "/srv/cmaps/root" gives "root".
				String label = new File(rootFolder).getName();

				project = new Project (
					label,
					comment,
					"unknown", // folderBuilder
					"unknown", // defaultTemplateUrl
					new ExtDate(),
					projectAclInfo);
			}

			System.out.println ("Calling saveProject for folder path " + rootFolder);
			ProjectManager.saveProject (rootFolder, project, true);
		}
// Otherwise there are problems; clean up what we created.
		else {
			// Reached on an error or when there are zero admins.
			System.out.println ("pai.getNumberOfAdminPrincipals() == " + projectAclInfo.getNumberOfAdminPrincipals());

			// Only removes what this call was responsible for. An existing root folder or
			// project.idx is kept.
			if (wheresTheProjectIdx == true) {
				deleteProjectIdx(rootFolder);
			}
			if (wheresTheRootFolder == true) {
				// File.delete fails if the folder is not empty. Its result is ignored here.
				deleteFolder (rootFolder);
			}

			// Startup is refused only when this call had to create the root or its project.idx. A
			// pre-existing setup starts anyway, with a warning.
			if (wheresTheRootFolder == true ||
				wheresTheProjectIdx == true) {
// We created something when there wasn't a project.idx. Now there still isn't, so we cannot start.
				if (projectAclInfo.getNumberOfAdminPrincipals() == 0) {
					complain ("Cannot start the CmapServer. There are no Admin accounts in the root folder.");
				}
				else {
					// Here the admin count is above zero, so the else branch was reached through
					// an exception, and exceptionIfAny is non-null.
					complain ("Cannot start the CmapServer. " + exceptionIfAny.getMessage());
				}
				if (exceptionIfAny != null) {
					throw exceptionIfAny;
				}
				else {
					throw new ResioXcp (10, "Could not create an ADMIN account in the root folder " + rootFolder);
				}
			}
			
			else {
// There was a project.idx and there was a problem creating admin accounts in it.
				complain ("Starting the CmapServer, even though we have experienced some problems." +
					((exceptionIfAny == null || exceptionIfAny.getMessage() == null) ?
					" " : (" " + exceptionIfAny.getMessage())));
			}
		}
	}

//////// File-folder handling.
	public static boolean folderExists (String fold) {
		File foldFile = new File (fold);
		// Both checks are needed: a regular file with this name does not count as the folder.
		boolean foldExists = foldFile.exists() && foldFile.isDirectory();
		return foldExists;
	}

	public static boolean projectIdxExists (String fold) {
		File projectIdxFile = new File (fold + File.separator + "project.idx");
		// A directory named project.idx does not count.
		boolean projectIdxExists = projectIdxFile.exists() && !projectIdxFile.isDirectory();
		return projectIdxExists;
	}

	public static boolean createFolder(String folderName) {
		File folder = new File (folderName);
		// mkdirs also creates missing parents. It returns false if the folder already exists or if
		// any level fails.
		boolean result = folder.mkdirs();
		return result;
	}

	/**
	 * Writes a project.idx with an empty ACL right away, named after the last path element of
	 * fold.
	 */
	public static Project createEmptyProjectIdx (String fold) throws ResioXcp {
		String name = new File (fold).getName();
		File projectIdxFile = new File (fold + File.separator + "project.idx");
		String comment = "An artificially created project.";
	
		ProjectAclInfo projectAclInfo = ProjectAclInfo.createEmptyRootProjectAclInfo();
	
		Project project = new Project (
			name,
			comment,
			"unknown", // folderBuilder
			"unknown", // defaultTemplateUrl
			new ExtDate(),
			projectAclInfo);

		System.out.println ("Calling saveProject for folder path " + fold);
		ProjectManager.saveProject (fold, project, true);
	
		return project;
	}

	private static void complain (String msg) {
		System.out.println ("InitUtils::complain: " + msg);
	}
	
//////////////// File Maintenance Methods ///////////////////
	private static boolean deleteFolder (String folderName) {
		File folder = new File (folderName);
		// Only removes an empty directory. Returns false otherwise.
		return folder.delete();
	}

	private static boolean deleteProjectIdx (String fold) {
		File projectFile = new File (fold + File.separator + "project.idx");
		return projectFile.delete();
	}

	private static void addExtraAdminEntriesFromConfigFile (ProjectAclInfo projectAclInfo,
														AppSettings appSettings)
	throws ResioXcp {

		String logPrefix = "InitUtils::addExtraAdminEntriesFromConfigFile: ";
//////////// Standard Accounts ///////////////////////////

		Vector permissionsVector = new Vector();
		// One vector holding just "admin" is shared by the standard entry and the LDAP entry.
		permissionsVector.addElement ("admin");

		boolean pwdAlreadyEncrypted = true;
		boolean haveToAddTheAcct = false;

// If we don't have an admin account in the folder, try to add the one from the .config file.
		if (projectAclInfo.getNumberOfAdminPrincipals() == 0) {
			haveToAddTheAcct = true;
		}

		// An unencrypted config password forces a re-add even when admins exist, so the stored
		// password is replaced by the configured one.
		pwdAlreadyEncrypted = appSettings.wasAlreadyEncrypted ("root.folder.password");

// Add the configured account if the folder has no admins, or if the password in the
// .config file was not yet encrypted.
		if (haveToAddTheAcct == true || pwdAlreadyEncrypted == false) {
			String rootFolderAccount = (String)appSettings.get ("root.folder.account");
			String rootFolderPassword = (String)appSettings.get ("root.folder.password");
			System.out.println (logPrefix + "value for key " + "root.folder.account" + " == " + rootFolderAccount);
			
			// All three conditions are required. Otherwise the standard account is skipped without
			// any message beyond the account log.
			if (rootFolderAccount != null &&
				rootFolderPassword != null &&
				Authentication.modeSupported (Authentication.AUTHENTICATION_STANDARD) == true) {
			
				System.out.println (logPrefix
					+ "Standard Authentication is enabled, so we will remove account '"
					+ rootFolderAccount
					+ "' if it exists and then re-add it with ADMIN perms and with the new password."
					);

				// Removing first means the account ends up with exactly ADMIN and the new
				// password, instead of being merged with older permissions.
				String addr = rootFolderAccount;

// Remove any existing permissions for this account.
				projectAclInfo.removeEntry (new PrincipalImpl (addr));
				
				// Now add the permissions so this account gets ADMIN perms.
				projectAclInfo.addEntry (rootFolderAccount, rootFolderPassword, permissionsVector);
				
				// And now verify that it worked.
				Vector pis = projectAclInfo.getPermissionsForEntry (rootFolderAccount);
				
				// This check only logs. A failed add does not throw.
				if (pis != null && ProjectAclInfo.hasAdmin (pis)) {
					System.out.println (logPrefix + "Successfully added Standard account '"
						+ rootFolderAccount + "' with ADMIN permissions to the root folder.");
				}
				else {
					System.out.println (logPrefix + "Tried to add Standard account '"
						+ rootFolderAccount + "' with ADMIN permissions to the root folder.\n"
						+ "But when we called pai.getPermissions(new PrincipalImpl ("
						+ rootFolderAccount + ")), we got " + pis);
				}
			}
		} // end Standard Authentication clause


//////////// LDAP Accounts ///////////////////////////
		int numAdminPis = projectAclInfo.getNumberOfAdminPrincipals();

		// The admin count is taken after the standard step. An account added there suppresses the
		// LDAP step unless the LDAP password is unencrypted.
		boolean ldapPwdAlreadyEncrypted = appSettings.wasAlreadyEncrypted ("ldap.root.folder.password");
		System.out.println (logPrefix + "rootFolderLDAPPasswordAlreadyEncrypted == " + ldapPwdAlreadyEncrypted);
			
		if (numAdminPis == 0 || ldapPwdAlreadyEncrypted == false) {
			String ldapAdminAcct = (String)appSettings.get ("ldap.root.folder.account");
			String ldapAdminPwd = (String)appSettings.get ("ldap.root.folder.password");

					boolean ldapAuthenticationSupported =
						Authentication.modeSupported (Authentication.AUTHENTICATION_LDAP);
					// The password is masked in the log. Only its presence is shown.
					System.out.println (logPrefix + "ldapAdminAcct == " + ldapAdminAcct
						+ " ldapAdminPwd == " + (ldapAdminPwd == null ? "null" : "********")
						+ " ldapAuthenticationSupported == " + ldapAuthenticationSupported);
			if (ldapAdminAcct != null &&
				ldapAdminPwd != null &&
				Authentication.modeSupported (Authentication.AUTHENTICATION_LDAP) == true) {
			
				System.out.println (logPrefix
					+ "LDAP Authentication is enabled, so if account '"
					+ ldapAdminAcct + "' is not already in the root folder, we will add it with ADMIN permissions."
					+ " But first we must authenticate '" + ldapAdminAcct + "' with the LDAP directory."
					);

				Principal ldapPrincipal = null;

				// The principal returned by the directory, not the configured name, becomes the
				// ACL key.
				try {
// Authenticate the configured account with the directory server.
					ldapPrincipal = Authentication.authenticateUser (ldapAdminAcct, ldapAdminPwd);
				}

				catch (Exception xcp) {
					System.out.println (logPrefix + "LDAP authentication failed for user " + ldapAdminAcct);
					if (xcp instanceof ResioXcp) {
						// Code 55 is swallowed and just means no LDAP admin is added. Any other
						// ResioXcp ends this method, and the caller records it as exceptionIfAny.
						// Non-ResioXcp exceptions are only printed.
						if (((ResioXcp)xcp).getCode() != 55) {
// An unexpected ResioXcp. throw it out to the caller
							System.out.println ("xcp == " + xcp + " and error code "
								+ ((ResioXcp)xcp).getCode());
							throw (ResioXcp)xcp;
						}
// For this code, don't throw it. It just means we don't have an LDAP admin account.
					}
					else {
						xcp.printStackTrace();
					}
				}

				if (ldapPrincipal != null) {
// Success!
					System.out.println (logPrefix + "Successfully authenticated "
						+ "'" + ldapAdminAcct + "'" + " with the LDAP directory. It returned ldapPrincipal " + ldapPrincipal);
					System.out.println (logPrefix + "We will remove ldapPrincipal'" + ldapPrincipal + "' if it is there, and then we will re-add it with ADMIN permissions.");

					// Remove-then-add leaves this principal with exactly ADMIN.
					projectAclInfo.removeEntry (ldapPrincipal);
					
					// Now add the permissions so this account gets ADMIN perms.
					projectAclInfo.addEntry (ldapPrincipal, permissionsVector);
					
					Vector perms = projectAclInfo.getPermissionsForEntry (ldapPrincipal);
					if (perms != null && ProjectAclInfo.hasAdmin (perms)) {
							System.out.println (logPrefix + "Successfully added ldapPrincipal '"
								+ ldapPrincipal + "' with ADMIN permissions to the root folder.");
					}
					else {
						System.out.println (logPrefix + "Tried to add LDAP account '"
							+ ldapPrincipal + "' with ADMIN permissions to the root folder.\n"
							+ "But when we called pai.getPermissionsForEntry("
							+ ldapPrincipal + ")), we got " + perms);
					}
				}  // end if ldapPrincipal != null
			} // end if LDAP Authentication clause
		}
	}
}
