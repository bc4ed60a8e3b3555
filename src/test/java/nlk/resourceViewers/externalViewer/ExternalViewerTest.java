package nlk.resourceViewers.externalViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import nlk.Program;
import nlk.util.CMapSettings;

/**
 * Resources opened from the folder browser that no viewer of the program shows go to the
 * desktop's opener; a stand-in opener script records what it was given.
 */
public class ExternalViewerTest
{
	/** @return the file the stand-in opener writes its argument to */
	static File standInOpener() throws Exception
	{
		File dir = Files.createTempDirectory("we-opener").toFile();
		File opened = new File(dir, "opened.txt");
		File opener = new File(dir, "opener.sh");
		// The script writes its first argument into opened.txt, so it needs a POSIX shell.
		Files.write(opener.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n").getBytes());
		opener.setExecutable(true);
		// External opening is sent to the script instead of the desktop's opener.
		CMapSettings.getCMapSettings().put("external.viewer.opener", opener.getPath());
		return opened;
	}

	/** A PDF of the store opens in the desktop's viewer without a prompt. */
	@Test
	public void pdfOpensInDesktopViewer() throws Exception
	{
		File opened = standInOpener();
		Program.folderBrowser().openResource(Program.resource("Util/report.pdf"));
		// The opener runs as its own process, so this polls up to 10 s for its output.
		for (int i = 0; i < 100 && opened.length() == 0; i++)
			Thread.sleep(100);
		File pdf = new File(System.getProperty("cmap.store"), "Util/report.pdf");
		// The opener gets the file's URI, not its path; trim drops the newline that echo adds.
		assertEquals(pdf.toURI().toString(), new String(Files.readAllBytes(opened.toPath())).trim());
	}

	/** A script gets the strong prompt; answering No opens nothing. */
	@Test
	public void scriptNeedsConsent() throws Exception
	{
		File opened = standInOpener();
		Program.folderBrowser().openResource(Program.resource("Util/tool.sh"));
		Program.press(Program.dialog("is a program or script"), "No");
		// When nothing opens there is no event to wait for, so this waits a fixed second.
		Thread.sleep(1000);
		// opened.txt exists only if the script ran; standInOpener never creates it.
		assertFalse(opened.exists());
	}
}
