// Stand-in for the host program's nlk.acl.xml.XmlProfileHelper: plain, only the members the modules call.
package nlk.acl.xml;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * The user's profile: the accounts he has on each server, kept in profile.xml (a properties XML
 * file with the keys "&lt;server id&gt;.account" and "&lt;server id&gt;.password") in a directory.
 * Every server is also asked as guest.
 */
public class XmlProfileHelper
{
	private File _file;

	private XmlProfileHelper(String dir)
	{
		_file = new File(dir, "profile.xml");
	}

	public static XmlProfileHelper getXmlProfileHelper(String dir)
	{
		return new XmlProfileHelper(dir);
	}

	/**
	 * @return the accounts for the server, as [account, password] Vectors, guest last
	 */
	public Vector getPrincipals(ObjectId serverId)
	{
		Vector accounts = new Vector();
		if (_file.exists()) {
			Properties p = new Properties();
			try {
				FileInputStream in = new FileInputStream(_file);
				p.loadFromXML(in);
				in.close();
			} catch (Exception e) {
				System.out.println("XmlProfileHelper: cannot read " + _file + ": " + e);
			}
			String account = p.getProperty(serverId + ".account");
			if (account != null)
				accounts.add(pair(account, p.getProperty(serverId + ".password", "")));
		}
		accounts.add(pair("guest", "guest"));
		return accounts;
	}

	private static Vector pair(String account, String password)
	{
		Vector v = new Vector();
		v.add(account);
		v.add(password);
		return v;
	}
}
