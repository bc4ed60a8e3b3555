package nlk.code.dme.dsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The rules of DataSetManager.process on a copy of src/test/resources/nlk/code/dme/chat.csv.
 */
public class DataSetManagerTest
{
	/** Select keeps rows, exclude drops them, substitute keeps and rewrites them, on any column. */
	@Test
	public void selectExcludeSubstitute() throws Exception
	{
		File in = File.createTempFile("chat", ".csv");
		Files.copy(new File("src/test/resources/nlk/code/dme/chat.csv").toPath(), in.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		DataSetManager dsm = new DataSetManager(in.getPath());
		dsm.addAcceptanceAction(new SelectAction("alice"));
		dsm.addAcceptanceAction(new ExcludeAction("bob"));
		dsm.addAcceptanceAction(new SubstituteAction("power outage", "blackout"));
		List rows = Files.readAllLines(new File(dsm.process().toURI()).toPath());
		assertEquals("[END_HEADER, sender,receiver,time,topic, dave,carol,12,blackout, alice,carol,21,water power]",
			rows.subList(1, rows.size()).toString());

		dsm = new DataSetManager(in.getPath());
		dsm.addAcceptanceAction(new ExcludeAction("water supply"));
		assertEquals(9, Files.readAllLines(new File(dsm.process().toURI()).toPath()).size());
		// a value is cut to its local name only when it was compared by local name, whatever came before
		Files.write(in.toPath(), "h\nEND_HEADER\nsender,receiver\nalice,ns#carol\n".getBytes());
		dsm = new DataSetManager(in.getPath());
		dsm.addAcceptanceAction(new ExcludeAction("ns#bob"));
		assertEquals("alice,ns#carol", Files.readAllLines(new File(dsm.process().toURI()).toPath()).get(3));
		try {
			new DataSetManager(in.getPath() + ".gone").process();
			fail();
		}
		catch (FileNotFoundException expected) {
		}
	}
}
