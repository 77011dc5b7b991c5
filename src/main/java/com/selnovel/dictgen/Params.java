/*
 * Holds the generator's command-line options, filled by parse from arguments of the form
 * name=value.
 */
package com.selnovel.dictgen;

public class Params {

	public String dbOutputFile;
	public String baseWordFile;
	public String suffixFile;
	public String userSourceFile;
	public boolean appendToUserDB;

	public Params() {
		dbOutputFile = "";
		baseWordFile = "";
		suffixFile = "";
		userSourceFile = null;
		appendToUserDB = false;
	}

	public static Params parse(String[] args) {
		Params p = new Params();

		for (String arg : args) {
			// A value containing "=" splits into more than two parts and the whole argument is
			// ignored.
			String[] arr = arg.split("=");
			if (arr.length == 1 && arr[0].equals("/userSource")) {
				// A bare /userSource becomes an empty value, which Program treats as a request for
				// an empty user database.
				arr = new String[] { "/userSource", "" };
			} else if (arr.length != 2) {
				System.err.printf("%s ignoring...\n", arg);
				continue;
			}

			String param = arr[0];
			String paramVal = arr[1];

			if (param.equals("/dbOut")) {
				p.dbOutputFile = paramVal;
			} else if (param.equals("/words")) {
				p.baseWordFile = paramVal;
			} else if (param.equals("/suffixes")) {
				p.suffixFile = paramVal;
			} else if (param.equals("/userSource")) {
				p.userSourceFile = paramVal;
			} else if (param.equals("/appendToUserDB")) {
				p.appendToUserDB = Boolean.parseBoolean(paramVal);
			} else
				System.err.printf("Unknown param %s => ignoring...\n", arg);
		}

		return p;
	}

}
