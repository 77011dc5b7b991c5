/*
 * Checks how Params.parse maps /name=value arguments onto its fields, including an empty value,
 * values that are skipped, and the defaults of fields that are left unset.
 */
package com.selnovel.dictgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ParamsTest {

	@Test
	void emptyUserSourceMeansAnEmptyUserDatabase() {
		// An empty value is kept as "", not null.
		Params p = Params.parse(new String[] { "/dbOut=x.db", "/userSource=" });
		assertEquals("", p.userSourceFile);
		assertEquals("x.db", p.dbOutputFile);
	}

	@Test
	void unknownAndMalformedArgumentsAreIgnored() {
		// "/append" is not a known name, "garbage" has no '=', and "/words=a=b" has two '=', so
		// these three leave their fields at the defaults checked below.
		Params p = Params.parse(new String[] { "/append=true", "garbage", "/words=a=b", "/dbOut=x.db",
				"/suffixes=s.txt" });
		assertEquals("x.db", p.dbOutputFile);
		assertEquals("s.txt", p.suffixFile);
		assertEquals("", p.baseWordFile);
		assertFalse(p.appendToUserDB);
		assertNull(p.userSourceFile);
	}
}
