/*
 * Runs Program.main end to end on small word and suffix files written to a temporary directory,
 * then reads the SQLite database it produced through JDBC. The rows helper turns each result row
 * into one pipe-joined string, and count, tables and mapTable are built on it. Each test writes
 * its input, runs the generator once or twice, and then checks which tables exist, what rows they
 * hold, and whether the counts in the map table match the real row counts.
 */
package com.selnovel.dictgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DictionaryJobsTest {

	@TempDir
	Path dir;

	/**
	 * Writes the text into the per-test temporary directory and returns the path, so it can be
	 * passed straight into a program argument.
	 */
	private Path file(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text);
	}

	/**
	 * Opens a new connection for each query and joins the columns of each row with '|', so a
	 * two-column row such as searchtext "h r a d" and suffix 2 reads "h r a d|2".
	 */
	private List<String> rows(Path db, String sql) throws Exception {
		List<String> result = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
				Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder sb = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= n; i++) {
					sb.append('|').append(rs.getString(i));
				}
				result.add(sb.toString());
			}
		}
		return result;
	}

	private int count(Path db, String table) throws Exception {
		// Square brackets quote the table name as an identifier, and COUNT(*) always yields
		// exactly one row, so get(0) is the count.
		return Integer.parseInt(rows(db, "SELECT COUNT(*) FROM [" + table + "]").get(0));
	}

	private List<String> tables(Path db) throws Exception {
		return rows(db, "SELECT name FROM sqlite_master WHERE type = 'table'");
	}

	private Map<String, String> mapTable(Path db) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		// IFNULL turns a missing recnt into 0, so the value always parses as an integer in the
		// comparison below.
		for (String row : rows(db, "SELECT tablename, IFNULL(recnt, 0) FROM map")) {
			// String.split takes a regex, so the pipe must be escaped.
			String[] atoms = row.split("\\|");
			result.put(atoms[0], atoms[1]);
		}
		return result;
	}

	@Test
	void defaultDictionary() throws Exception {
		// As the assertions show, a third field of 1 keeps a base word with its suffix-set id,
		// while 0 expands the base into one word per suffix.
		Path words = file("words.txt", "čokoláda;;1\nhrad;2;1\nkup;3;0\n");
		Path suffixes = file("suffixes.txt", "2;u,y,em\n3;it,íme\n");
		Path db = dir.resolve("czech.db");

		Program.main(new String[] { "/dbOut=" + db, "/words=" + words, "/suffixes=" + suffixes });

		List<String> tables = tables(db);
		// One table per initial letter that occurs, plus the map, suff and android_metadata
		// tables.
		for (String t : new String[] { "A", "C", "H", "K", "Z", "map", "suff", "android_metadata" }) {
			assertTrue(tables.contains(t), t);
		}
		assertFalse(tables.contains("COMPLETE"));

		List<String> c = rows(db, "SELECT normwordbase, searchtext, swype FROM C WHERE wordbase = 'čokoláda'");
		assertEquals(1, c.size());
		String[] atoms = c.get(0).split("\\|");
		assertEquals("cokolada", atoms[0]);
		assertEquals("c o k o l a d a", atoms[1]);
		for (String swype : atoms[2].split(" ")) {
			// Every swype variant must still start on the first letter and end on the last letter
			// of the normalised word.
			assertTrue(swype.startsWith("c") && swype.endsWith("a"), swype);
		}

		// hrad is stored once, with suffix id 2, and its searchtext also spells out the suffix
		// letters u, y and em.
		assertEquals(List.of("h r a d u y e m|2"), rows(db, "SELECT searchtext, suffix FROM H"));
		// kup with flag 0 becomes kup+it and kup+íme, in the order of suffix set 3.
		assertEquals(List.of("kupit", "kupíme"), rows(db, "SELECT wordbase FROM K ORDER BY rowid"));

		Map<String, String> map = mapTable(db);
		// One entry for each letter A to Z, including letters with no words, and each recnt must
		// equal the real row count of its table.
		assertEquals(26, map.size());
		for (String table : map.keySet()) {
			assertEquals(count(db, table), Integer.parseInt(map.get(table)), table);
		}
	}

	@Test
	void crowdedLetterIsSplitIntoPrefixTables() throws Exception {
		// Adds 5000 generated words: even i gives "kab" and odd i gives "kar", each followed by
		// three letters from n = i/2 (0..2499), for example i = 3, n = 1 gives "karaab". Together
		// with the three seed words this makes 5003 k-words.
		StringBuilder sb = new StringBuilder("kolo;;1\nkar;;1\nkab;;1\n");
		for (int i = 0; i < 5000; i++) {
			int n = i / 2;
			sb.append(i % 2 == 0 ? "kab" : "kar").append((char) ('a' + n / 676)).append((char) ('a' + n / 26 % 26))
					.append((char) ('a' + n % 26)).append(";;1\n");
		}
		Path words = file("words.txt", sb.toString());
		Path suffixes = file("suffixes.txt", "1;a\n");
		Path db = dir.resolve("split.db");

		Program.main(new String[] { "/dbOut=" + db, "/words=" + words, "/suffixes=" + suffixes });

		Map<String, String> map = mapTable(db);
		for (String t : new String[] { "Kp", "Ksc", "Kse", "Ks" }) {
			assertTrue(map.containsKey(t), t);
		}
		// Once the letter is split, the plain K table no longer appears in the map.
		assertFalse(map.containsKey("K"));
		// The three tables Kp, Ksc and Kse together hold every k-word, while Ks holds only the
		// three-letter bases.
		assertEquals(5003, count(db, "Kp") + count(db, "Ksc") + count(db, "Kse"));
		assertEquals(List.of("kar"), rows(db, "SELECT wordbase FROM Kse WHERE wrdlen = 3"));
		assertEquals(List.of("kab", "kar"), rows(db, "SELECT wordbase FROM Ks ORDER BY wordbase"));
	}

	@Test
	void emptyUserDictionary() throws Exception {
		Path db = dir.resolve("user.db");

		// An empty /userSource value still creates suff and all 26 letter tables, each with no
		// rows.
		Program.main(new String[] { "/dbOut=" + db, "/userSource=" });

		List<String> tables = tables(db);
		assertTrue(tables.contains("suff"));
		assertEquals(0, count(db, "suff"));
		for (char c = 'A'; c <= 'Z'; c++) {
			assertTrue(tables.contains(String.valueOf(c)));
			assertEquals(0, count(db, String.valueOf(c)));
		}
	}

	@Test
	void userDictionaryFromFileAndAppended() throws Exception {
		// kock and rek list the same suffixes in a different order, and both get id 1 with the
		// sorted string "a ou u y". most has no suffixes and gets 0.
		Path user = file("user.txt", "pes 1 ovi a em\nkock 0 a y ou u\nrek 0 u ou y a\nmost 1\n");
		Path db = dir.resolve("user.db");

		Program.main(new String[] { "/dbOut=" + db, "/userSource=" + user });

		assertEquals(List.of("1|a ou u y", "2|a em ovi"), rows(db, "SELECT id, suffix FROM suff ORDER BY id"));
		assertEquals(List.of("kock|1"), rows(db, "SELECT wordbase, suffix FROM K"));
		assertEquals(List.of("rek|1"), rows(db, "SELECT wordbase, suffix FROM R"));
		assertEquals(List.of("pes|2"), rows(db, "SELECT wordbase, suffix FROM P"));
		assertEquals(List.of("most|0"), rows(db, "SELECT wordbase, suffix FROM M"));

		Path more = file("more.txt", "lev 1 em a ovi\nnora 0 y\n");
		// In append mode, lev's suffixes "em a ovi" reuse the existing id 2, nora's new set gets
		// id 3, and the earlier rows stay.
		Program.main(new String[] { "/dbOut=" + db, "/userSource=" + more, "/appendToUserDB=true" });

		assertEquals(List.of("lev|2"), rows(db, "SELECT wordbase, suffix FROM L"));
		assertEquals(List.of("nora|3"), rows(db, "SELECT wordbase, suffix FROM N"));
		assertEquals(List.of("pes|2"), rows(db, "SELECT wordbase, suffix FROM P"));
		assertEquals(3, count(db, "suff"));
	}
}
