/*
 * Opens both score tables from item 3's menu and checks their defaults. It then writes a changed
 * first score into "4200" through RecordStore, and picks the reset item 7 twice, answering No and
 * then Yes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoreTablesTest {

	@Test
	public void showsBothTablesAndResetsThemOnlyWhenConfirmed() throws Exception {
		toMainMenu(false);
		choose(3);
		choose(11);
		waitFor("the classic table", () -> GameMenuCanvas.isHudDirty);
		assertEquals("defaults from b0", 10000, firstScore("4200"));
		press(RIGHT_SOFT);
		choose(17);
		waitFor("the second mode's table", () -> GameMenuCanvas.isHudDirty);
		DataInputStream table = new DataInputStream(new ByteArrayInputStream(record("4201")));
		assertEquals(5000, table.readInt());
		// Skips the other 19 of the first 20 ints to reach int 20, where the second mode keeps
		// times.
		table.skipBytes(19 * 4);
		assertEquals("the second mode keeps times", 300, table.readInt());
		press(RIGHT_SOFT);

		// Changes the table behind the game's back, so a No can be seen leaving a score that is
		// not a default.
		RecordStore store = RecordStore.openRecordStore("4200", false);
		byte[] changed = changedTable(store.getRecord(1));
		store.setRecord(1, changed, 0, changed.length);
		store.closeRecordStore();

		choose(7);
		press(RIGHT_SOFT);
		assertEquals("No leaves the tables", 123456, firstScore("4200"));
		choose(7);
		press(LEFT_SOFT);
		assertEquals("Yes resets them", 10000, firstScore("4200"));
	}

	/**
	 * The first int of a table record, the top score.
	 */
	private static int firstScore(String table) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(record(table))).readInt();
	}

	/**
	 * Rebuilds a table record with its first int set to 123456. As read here, the record is 50
	 * ints and then 20 UTF strings, and every other value is copied through in order.
	 */
	private static byte[] changedTable(byte[] table) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		in.readInt();
		out.writeInt(123456);
		for (int i = 1; i < 50; i++) {
			out.writeInt(in.readInt());
		}
		for (int i = 0; i < 20; i++) {
			out.writeUTF(in.readUTF());
		}
		return bytes.toByteArray();
	}
}
