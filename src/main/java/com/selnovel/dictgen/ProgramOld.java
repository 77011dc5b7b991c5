/*
 * Entry point that only constructs a Test instance.
 */
package com.selnovel.dictgen;

import java.sql.SQLException;

public class ProgramOld {

	public static void main(String[] args) throws ClassNotFoundException, SQLException {

		new Test();
	}
}
