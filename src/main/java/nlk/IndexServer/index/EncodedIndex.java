/*
 * Packs a Lucene index directory into a jar file. When CMIndex._removeHiddenBeforeSend is set,
 * encode copies the index into a temporary tmp/cmindex.luc directory, strips hidden documents
 * there with prepareIndex, jars the copy and then deletes it. Otherwise it takes the master ACL
 * from CMIndex, or deserializes one found under the working directory, writes it to macl.obj
 * beside the index, and jars the index files plus that file. The jar name, index directory and sid
 * live in fields set by the constructor or the setters, and encode fills in jarName when it is
 * null.
 */
package nlk.IndexServer.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import nlk.indexer.CMIndex;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.MasterACL;
import nlk.util.GeneralUtils;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

/**
 * <p>
 * Description: The actual encoding code of the index
 * </p>
 */

public class EncodedIndex
{

	private String jarName;

	private String dirName;

	private String sid;

	public EncodedIndex(String dname, String sid, String jarFileName)
	{
		dirName = dname;
		// Colons in the jar name become 'a', so "c:idx.jar" is stored as "caidx.jar".
		jarName = jarFileName.replace(':', 'a');
		this.sid = sid;
	}

	/**
	 * Copies each entry listed directly in src, byte for byte through FileChannel.transferTo,
	 * without descending into subdirectories.
	 */
	public void copyDirectory(File src, File dest) throws IOException
	{

		// if destination directory does not exist, create it:
		if (!dest.exists())
		{

			dest.mkdirs();

		}

		// Checked again after mkdirs so that a directory that could not be created is reported
		// here rather than as a failed open later.
		if (!dest.exists())
		{

			throw new IOException("Could not create " + dest);

		}

		// list all files in source directory:
		String[] files = src.list();

		String src_file_name, dest_file_name;

		for (int i = 0; i < files.length; i++)
		{

			src_file_name = src.getAbsolutePath() + File.separator + files[i];

			dest_file_name = dest.getAbsolutePath() + File.separator + files[i];

			FileInputStream fis = new FileInputStream(src_file_name);
			FileChannel source = fis.getChannel();

			FileOutputStream fos = new FileOutputStream(dest_file_name);
			FileChannel destination = fos.getChannel();

			source.transferTo(0, source.size(), destination);

			source.close();
			destination.close();

		}
	}

	/**
	 * The reader must be closed before the IndexWriter opens the same directory; the false flag
	 * keeps the existing index instead of creating a new one. Any Throwable is logged and
	 * swallowed, so encode goes on to jar the copy in whatever state it is left.
	 */
	public void prepareIndex(String encodeDirName)
	{
		String syncPoint = "EncodedIndex::prepareIndex: ";

		try
		{

			IndexReader ir = IndexReader.open(encodeDirName);
			Term term = new Term("readStatus", "hidden");
			int numDeleted = ir.deleteDocuments(term);
			System.out.println(syncPoint + "Deleted term " + term.toString()
					+ " (found it in " + numDeleted + " documents).");
			ir.close();

			// Optimizing merges segments and drops the deleted documents, so it only runs when
			// something was actually removed.
			if (numDeleted > 0)
			{
				GeneralUtils.log("Preparing Index Start", "EncodedIndex");

				IndexWriter iw = new IndexWriter(encodeDirName,
						new CMapAnalyzer(), false);
				iw.optimize();
				iw.close();
				GeneralUtils.log("Preparing Index Finish", "EncodedIndex");
			}

		}
		catch (Throwable t)
		{

			GeneralUtils.log("Caught a throwable in prepareIndex",
					"EncodedIndex::prepareIndex");
		}

	}

	///Search the directory tree for the macl.obj file. 
	public String findDeepMacl(String indexDir)
	{
		// For each top-level entry, a directory is searched deeply with findMaclAux and a file is
		// added to fileList, and after every entry the files gathered so far are checked for
		// macl.obj. With entries [sub, macl.obj], a macl.obj inside sub is returned before the
		// top-level one is reached.
		File d = new File(indexDir);
		File[] dirList = d.listFiles();
		String maclFile = null;
		Vector fileList = new Vector();
		for (int i = 0; i < dirList.length; i++)
		{
			if (dirList[i].isDirectory())
			{
				maclFile = findMaclAux(dirList[i].getPath());
			}//if
			else
			{
				fileList.add(dirList[i]);
			}
			if (maclFile != null)
			{
				return maclFile;
			}
			//now run through the current File list
			for (int q = 0; q < fileList.size(); q++)
			{
				File currI = (File) fileList.elementAt(q);

				if (currI.getName().equals("macl.obj"))
				{
					maclFile = currI.getPath();
				}//if
				if (maclFile != null)
				{
					return maclFile;
				}

			}//for
		}//for
		return null;
	}

	public String findMaclAux(String indexDir)
	{
		// Depth-first in listFiles order: a matching name is returned before that entry is
		// descended into, and null is returned when no entry matches.
		File d = new File(indexDir);
		File[] dirList = d.listFiles();
		String maclFile = null;
		Vector fileList = new Vector();
		for (int i = 0; i < dirList.length; i++)
		{
			if (dirList[i].getName().equals("macl.obj"))
			{
				return dirList[i].getPath();
			}//if
			if (dirList[i].isDirectory())
			{
				maclFile = findMaclAux(dirList[i].getPath());
			}
			if (maclFile != null)
			{
				return maclFile;
			}
		}
		return null;
	}

	public void encode() throws IOException
	{
		String syncPoint = "EncodedIndex::encode: ";
		GeneralUtils.log("Preparing Index Start", "EncodedIndex");

		File indexDir = new File(dirName);
		// The working directory keeps the trailing separator, so "/data/idx/cmindex.luc" gives
		// "/data/idx/"; a name with no separator gives "".
		String workingDir = dirName.substring(0, dirName
				.lastIndexOf(File.separator) + 1);

		System.out.println(syncPoint + "Working directory is " + workingDir);

		if (jarName == null)
		{
			System.out.println(syncPoint + "Jar file for " + dirName
					+ " goes to " + workingDir
					+ " index.jar "
					+ "li = "
					+ dirName.lastIndexOf("/"));
			jarName = workingDir + "index.jar";
		}

		File tempDir = null;
		File[] fileList = null;
		if (CMIndex._removeHiddenBeforeSend)
		{
			System.out.println(syncPoint
					+ "Removing hidden documents from index.");
			tempDir = new File(workingDir + File.separator + "tmp"
					+ File.separator + "cmindex.luc");
			System.out.println(syncPoint + "Temp directory is: " + tempDir);

			copyDirectory(indexDir, tempDir);

			prepareIndex(tempDir.getAbsolutePath());

			fileList = tempDir.listFiles();
		}
		else
		{

			// The ACL is written out even when none is found, in which case a serialized null goes
			// into macl.obj.
			MasterACL macl = CMIndex.masterAcl;

			if (macl != null)
			{
				System.out.println("MasterIndex is not null");
			}
			else
			{
				System.out.println("Master Index was null, finding existing one...");

				String maclPath = findDeepMacl(workingDir);
				if (maclPath != null)
				{
					System.out.println("Found it");
					try
					{
						macl = (MasterACL) new ObjectInputStream(
								new FileInputStream(maclPath)).readObject();
					}
					catch (Exception e)
					{
						System.out
								.println("Exception caching MACL for  :" + e);
						e.printStackTrace();
					}
				}
				else
				{
					System.out.println("Could not find it ");
				}
			}

			FileOutputStream fos = new FileOutputStream(workingDir
					+ "macl.obj");
			ObjectOutputStream oos = new ObjectOutputStream(fos);

			oos.writeObject(macl);
			oos.close();

			fileList = indexDir.listFiles();
			int tmpl = 0;
			if (fileList != null)
			{
				tmpl = fileList.length;
			}

			System.out.println(syncPoint + "Encoding " + tmpl
					+ " elements from index.");

			// One extra slot holds macl.obj at the end, so 5 index files give 6 entries with
			// macl.obj at index 5.
			int li = tmpl + 1;
			File[] sfl = new File[li];
			for (int i = 0; i < tmpl; i++)
			{
				sfl[i] = fileList[i];
			}
			sfl[li - 1] = new File(workingDir + "macl.obj");

			fileList = sfl;
		}

		// Create the jar file as an output stream
		FileOutputStream fileOutputStream = new FileOutputStream(jarName);
		JarOutputStream jarOutputStream = new JarOutputStream(fileOutputStream);
		String pathName = null;
		int count = 0;
		byte[] buffer = new byte[8192];
		for (int i = 0; i < fileList.length; i++)
		{
			// Entry names use '/' and lose a leading drive prefix, so "C:\idx\seg" becomes
			// "/idx/seg"; this stripped path is also the one opened for reading below.
			pathName = fileList[i].getPath().replace(File.separatorChar, '/');

			if (pathName.charAt(1) == ':')
			{
				pathName = pathName.substring(2);
			}

			System.out.println(syncPoint + "Jaring: " + pathName);
			jarOutputStream.putNextEntry(new JarEntry(pathName));
			FileInputStream fis = new FileInputStream(pathName);
			while ((count = fis.read(buffer)) != -1)
				jarOutputStream.write(buffer, 0, count);
			fis.close();
		}
		jarOutputStream.close();

		// The temporary copy is removed only after the jar stream is closed, since its files are
		// read while the jar is written.
		if (CMIndex._removeHiddenBeforeSend && tempDir != null)
		{
			deleteDirectory(tempDir);
			(new File(workingDir + File.separator + "tmp")).delete();
		}
		GeneralUtils.log("Preparing Index Finish", "EncodedIndex");
	}

	/**
	 * Deletes only the direct children of dir and then dir itself. It returns false if any of
	 * these deletes fails, which includes a child directory that is not empty.
	 */
	public boolean deleteDirectory(File dir)
	{
		boolean overallSuccess = true, deleteSucceeded;

		int filesDeleted = 1;

		File[] fileList = dir.listFiles();

		for (int i = 0; i < fileList.length; i++)
		{

			deleteSucceeded = fileList[i].delete();

			if (overallSuccess)
			{
				overallSuccess = deleteSucceeded;
			}

		}

		boolean dirDeleteSucceeded = dir.delete();

		return (overallSuccess && dirDeleteSucceeded);
	}

	public String getJarName()
	{
		return jarName;
	}

	public void setJarName(String jarName)
	{
		this.jarName = jarName;
	}

	public String getDirName()
	{
		return dirName;
	}

	public void setDirName(String dirName)
	{
		this.dirName = dirName;
	}

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	/**
	 * Jars the index directory named by args[0] into myindex.jar under the process's current
	 * directory, with sid "none".
	 */
	public static void main(String[] args)
	{
		EncodedIndex ei = new EncodedIndex(args[0], "none", "myindex.jar");
		try
		{
			ei.encode();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
