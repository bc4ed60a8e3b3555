package nlk.code.dme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import nlk.Program;
import nlk.cmap.CMapWnd;

public class DMEModTest
{
	static void run(String map) throws Exception
	{
		CMapWnd wnd = Program.openMap(map);
		Vector before = Program.windows("CMapWnd");
		Program.core().chooseMenuItem(wnd, "Tools/Call DME");
		Vector now = Program.windows("CMapWnd");
		now.removeAll(before);
		System.out.println("NEW " + now);
		for (java.awt.Window w : java.awt.Window.getWindows()) if (w.isShowing()) System.out.println("WIN " + w.getClass() + " " + Program.text(w).replace('\n','|'));
	}
	@Test
	public void callDME() throws Exception
	{
		run("Refactor/Experiment.cxl");
		run("Refactor/Filtered.cxl");
	}
}
