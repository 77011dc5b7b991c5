/*
 * Covers the two early exits of Program.main. With no arguments it prints a help text, captured
 * here by swapping System.out, and an existing output file without append mode must be left
 * untouched.
 */
package com.selnovel.dictgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramTest {

	@TempDir
	Path dir;

	@Test
	void noArgumentsPrintsTheHelp() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Auto-flush makes sure everything printed has reached buf before the assertions read it.
		System.setOut(new PrintStream(buf, true));
		try {
			Program.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests printing to the real console even if main
			// throws.
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Error in parameters!"));
		assertTrue(buf.toString().contains("/appendToUserDB=true"));
	}

	@Test
	void existingOutputFileIsRefusedWithoutAppend() throws Exception {
		Path db = dir.resolve("x.db");
		Files.createFile(db); // an empty file is an empty SQLite database

		Program.main(new String[] { "/dbOut=" + db, "/userSource=" });

		// A size still at 0 shows the program wrote nothing into the existing file.
		assertEquals(0, Files.size(db));
	}
}
