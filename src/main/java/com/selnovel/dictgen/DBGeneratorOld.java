package com.selnovel.dictgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Builds a SQLite file of FTS3 word tables, one per getNormalizedChar result plus CNe and CNej,
 * and a suffix table "suff". Every method uses the connection opened by initDbFile, so start must
 * run first.
 */
public class DBGeneratorOld {

	/**
	 * Every inserted word gets a counter of 0. The table name is formatted into the SQL text,
	 * while the four values are bound.
	 */
	final String insertTemplate = "INSERT INTO \"%s\" (\"wordbase\",\"srch\",\"scnd\",\"suffix\",\"cntr\") VALUES (?,?,?,?,0);";

	private String filesLocation = null;	//properties -> %s.dict
	private String dbFile = null;	//cesta k souboru databaze

	/**
	 * Limit pro max delku slov a suffixu
	 */
	private int lenLimit = 10;
	Connection conn = null;
	Statement stat = null;

	public DBGeneratorOld(String dbFile) {
		this.dbFile = dbFile;
	}

	public void start(String filesLocation) throws Exception {

		// Later calls put a char code or a literal name into %s. For example, 97 gives
		// "<location>97.dict" and "ne" gives "<location>ne.dict". The location is used as given,
		// so it needs its own trailing separator.
		this.filesLocation = filesLocation + "%s.dict";

		// The connection must exist before any table work. The suffix table is filled before the
		// word files, and a missing suffixes file throws there, so no word table gets built.
		initDbFile();
		createAndroidMetaData();
		createTableForSuffixes();
		fillSuffixTable();
		parseFiles();
	}

	/**
	 * Projde a otevre podle abecedy soubory uloz4 je do odpovidajiciho prefixu z onlineDB
	 */
	private void parseFiles() throws Exception {
		String abeceda = "aábcčdďeěéfghiíjklmnoópqrřsštťuúůvwxyzž";
		char[] abcd = abeceda.toCharArray();
		// Letters with an equal getNormalizedChar result share one table, because createTable
		// keeps an existing table and fillTable appends to it.
		for (int i = 0; i < abcd.length; i++) {
			char ch = abcd[i];
			char normalizedChar = Stringology.getNormalizedChar(ch);
			processTable(ch, normalizedChar);
		}
	}

	private void processTable(char ch, char normalizedChar) throws Exception {
		// 'n' is split three ways so that words starting with "ne" and "nej" are stored apart from
		// the other n-words.
		if (normalizedChar == 'n') {
			processTableN(ch, normalizedChar);
		} else {
			processTableNotN(ch, normalizedChar);
		}
	}

	private static int ACCEPT_PREFIX_ALL = 0;
	private static int ACCEPT_PREFIX_N_AND_NOT_NE_AND_NOT_NEJ = 1;
	private static int ACCEPT_PREFIX_NE_AND_NOT_NEJ = 2;
	private static int ACCEPT_PREFIX_NEJ = 3;

	private void processTableN(char ch, char normalizedChar) throws Exception {
		// table without NeJ, Ne
		String tableN = "C" + (int) normalizedChar;
		// Named by char code, so 'n' gives C110.
		createTable(tableN, false);
		// Reads 110.dict but stores only the words that do not start with "ne".
		fillTable(String.valueOf(ch), tableN, false, ACCEPT_PREFIX_N_AND_NOT_NE_AND_NOT_NEJ);

		// vytvorime ne tabulku a naplnime
		String tablecode = "Ne";
		tableN = "C" + tablecode;
		createTable(tableN, false);
		// ne.dict and nej.dict are read separately, and each keeps only lines with its own prefix.
		// A "nej" word found in ne.dict is dropped.
		fillTable("ne", tableN, false, ACCEPT_PREFIX_NE_AND_NOT_NEJ);

		// vytvorime nej tabulku a naplnime
		tablecode = "Nej";
		tableN = "C" + tablecode;
		createTable(tableN, false);
		fillTable("nej", tableN, false, ACCEPT_PREFIX_NEJ);
	}

	private void processTableNotN(char ch, char normalizedChar) throws Exception {
		String table = getTableName(String.valueOf(normalizedChar));
		createTable(table, false);
		fillTable(String.valueOf(ch), table, false, ACCEPT_PREFIX_ALL);
	}

	/**
	 * Otevre pripojeni k fyzickemu souboru pro naplneni
	 * 
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 */
	private void initDbFile() throws ClassNotFoundException, SQLException {
		// Throws ClassNotFoundException when the SQLite JDBC driver is not on the classpath.
		Class.forName("org.sqlite.JDBC");
		conn = DriverManager.getConnection(String.format("jdbc:sqlite:%s", dbFile));
		// Synchronous is set to 0 next, so SQLite does not wait for disk syncs on inserts. A run
		// that is cut off may leave an unusable file, which then has to be generated again.
		stat = conn.createStatement();
		// set asynch mod
		stat.execute("PRAGMA synchronous = 0;");
	}

	/**
	 * Vytvori v databazi tabulku android meta data
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	private void createAndroidMetaData() throws SQLException, NumberFormatException, IOException {
		// vytvor tabulku metaadat
		String sql = "DROP TABLE IF EXISTS \"android_metadata\";";
		// Dropped and recreated so there is exactly one locale row per run. Android's
		// SQLiteDatabase reads this table when it opens the file.
		stat.execute(sql);
		sql = "CREATE TABLE android_metadata (locale TEXT)";
		stat.executeUpdate(sql);
		sql = "INSERT INTO android_metadata (locale) VALUES (\"en_US\")";
		stat.executeUpdate(sql);
	}

	/**
	 * Vytvori tabulku pokud neexistuje, overwrite = true => pouze smaze tabulku (drop table)
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	private void createTable(String table, boolean overwrite) throws SQLException, NumberFormatException, IOException {

		// def. struktura tabulky
		String template = "CREATE VIRTUAL TABLE  \"%s\" USING fts3(\"wordbase\" TEXT NOT NULL, \"srch\"  TEXT NOT NULL, "
				+ "\"scnd\" INTEGER NOT NULL,  \"suffix\" INTEGER NOT NULL, \"cntr\" INTEGER INTEGER DEFAULT 0);";

		String sql = null;

		if (overwrite) {
			sql = String.format("DROP TABLE IF EXISTS \"%s\"; ", table);
			stat.execute(sql);
		} else {
			// zkusit vytvorit tabulku, pokud neexistuje
			if (!existsTable(table)) {
				// Virtual FTS3 tables are listed in sqlite_master with type 'table', so
				// existsTable finds them. A repeated call therefore appends instead of failing.
				sql = String.format(template, table);
				stat.executeUpdate(sql);
			}
		}
	}

	private void createTableForSuffixes() throws SQLException, NumberFormatException, IOException {

		// def. struktura tabulky
		String template = "CREATE TABLE  \"suff\" (\"id\" INTEGER PRIMARY KEY  NOT NULL  UNIQUE, \"suffix\" TEXT);";

		// Dropped every run, so ids restart at 1 without key collisions.
		String sql = "DROP TABLE IF EXISTS \"suff\";";
		stat.execute(sql);
		stat.executeUpdate(template);
	}

	public boolean existsTable(String tablename) throws SQLException {
		boolean result = false;
		// zjistit, zda tabulka existuje
		String sql = "select COUNT(*) as p from sqlite_master where type = 'table' AND name='%s'";
		// The name is formatted into the SQL rather than bound. A COUNT query always yields
		// exactly one row.
		PreparedStatement ps = conn.prepareStatement(String.format(sql, tablename));
		ps.execute();
		ResultSet rs = ps.getResultSet();
		if (rs.getInt(1) == 0) {
			result = false;
		} else {
			result = true;
		}
		rs.close();
		ps.close();
		return result;
	}

	/**
	 * Only single characters arrive here from processTableNotN, so the result is "C" plus the char
	 * code; for example, "ž" gives "C382".
	 */
	private String getTableName(String baseword) throws Exception {
		String result = "C%s";
		if (baseword.startsWith("ne") && !baseword.startsWith("nej")) {
			result = String.format(result, "Ne");
		} else if (baseword.startsWith("nej")) {
			result = String.format(result, "Nej");
		} else {
			result = String.format(result, (int) baseword.charAt(0));
		}
		return result;
	}

	/**
	 * Naplni tabulku slovy ze slovnikoveho souboru, prvni radek se vzdy preskakuje
	 * 
	 * @param file
	 *            - nazev souboru bez pripony s dictionary
	 * @param table
	 *            - nazev databazove tabulky (C + kod znaku, CNe, CNej)
	 * @throws Exception
	 * 
	 */
	public void fillTable(String file, String table, boolean skipFirstLine, int acceptedPrefix) throws Exception {
		String sql = "";
		// pocitadlo radku
		int cntr = 1;
		// The parameter is reassigned, so every file loses its first line whatever the caller
		// passes.
		skipFirstLine = true;
		char ch = '0';
		// A one-character name becomes its char code, so "á" reads 225.dict. Longer names such as
		// "nej" are used as text, and ch stays '0', which appears only in the progress output.
		if (file.length() == 1) {
			ch = file.charAt(0);
			file = String.format(filesLocation, (int) ch);
		} else {
			file = String.format(filesLocation, file);
		}

		// A missing file is skipped without notice, and its table stays empty.
		if (!new File(file).exists()) {
			return;
		}

		// pro cteni ze souboru
		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		BufferedReader br = new BufferedReader(in);
		if (skipFirstLine) {
			br.readLine();
		}

		String line = null;
		while ((line = br.readLine()) != null) {

			// Field 0 is the word and field 2 the suffix id. A line with fewer than three ';'
			// fields throws ArrayIndexOutOfBoundsException and ends the run.
			String[] atoms = line.split(";");
			String baseword = atoms[0];
			// Words longer than lenLimit (10) are dropped before any prefix handling and are not
			// counted in cntr.
			if (baseword.length() > lenLimit) {
				continue;
			}

			// doplneni do tabulky
			int charcode = '0';// default pro tabulky CNe a CNej

			// scnd receives the code of the first letter after the table's prefix, taken from the
			// original case. For example, "kolo" gives 'o' = 111 and "nejvic" in CNej gives 'v' =
			// 118. Words too short for this keep '0' = 48.
			String lower = baseword.toLowerCase();
			if (acceptedPrefix == ACCEPT_PREFIX_ALL) {
				charcode = baseword.length() > 1 ? baseword.charAt(1) : charcode;
				if (baseword.length() > lenLimit) {
					continue;
				}
			} else if (acceptedPrefix == ACCEPT_PREFIX_N_AND_NOT_NE_AND_NOT_NEJ) {
				if (!lower.startsWith("ne")) {
					charcode = baseword.length() > 1 ? baseword.charAt(1) : charcode;
					if (baseword.length() > lenLimit) {
						continue;
					}
				}
			} else if (acceptedPrefix == ACCEPT_PREFIX_NEJ) {
				if (lower.startsWith("nej")) {
					charcode = baseword.length() > 3 ? baseword.charAt(3) : charcode;
					if (baseword.length() + 3 > 17) {
						continue;
					}
				}

			} else if ((acceptedPrefix == ACCEPT_PREFIX_NE_AND_NOT_NEJ)) {
				if (lower.startsWith("ne") && !lower.startsWith("nej")) {
					// A "ne" word is kept only if its length plus 2 fits lenLimit, which means at
					// most 8 characters.
					if (baseword.length() + 2 > lenLimit) {
						continue;
					} else {
						charcode = baseword.length() > 2 ? baseword.charAt(2) : charcode;
					}
				}
			}

			// A non-numeric suffix field throws NumberFormatException and stops the run.
			int suffixID = Integer.parseInt(atoms[2]);
			String normWord = Stringology.getGeneralizedString(baseword);
			PreparedStatement ps = null;
			sql = String.format(insertTemplate, table);
			// pokud ne, tak nezpracovavam a zahazuju
			if (acceptedPrefix == ACCEPT_PREFIX_ALL
					|| (acceptedPrefix == ACCEPT_PREFIX_N_AND_NOT_NE_AND_NOT_NEJ && (!lower
							.startsWith("ne")))
					|| (acceptedPrefix == ACCEPT_PREFIX_NEJ && lower.startsWith("nej"))
					|| ((acceptedPrefix == ACCEPT_PREFIX_NE_AND_NOT_NEJ) && lower.startsWith("ne") && !lower
							.startsWith("nej"))) {
				// The same prefix rule as above decides the insert. A word rejected here is still
				// counted in cntr.
				ps = conn.prepareStatement(sql);
				ps.setString(1, baseword);
				ps.setString(2, normWord);
				ps.setInt(3, charcode);
				ps.setInt(4, suffixID);
				ps.execute();
			}

			cntr++;
			// cntr starts at 1, so the first progress line comes after 9 counted lines.
			if (cntr % 10 == 0) {
				System.out.println(String.format("Processed file:%s.dict, RecNum:%s", ch, cntr));
			}
		}
		br.close();
	}

	/**
	 * Funkce bez scan, pouze pro plaintextove soubory se suffixy
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public void fillSuffixTable() throws NumberFormatException, IOException, SQLException {

		// Unlike the word files, a missing suffixes file throws FileNotFoundException.
		String file = String.format(filesLocation, "suffixes");

		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		BufferedReader br = new BufferedReader(in);
		String insertTemplate = "INSERT INTO \"suff\" (\"id\",\"suffix\") VALUES (?,?);";

		String line = null;
		int cntr = 1;

		// mame prvni radek se strukturou suffiku, vynechat
		br.readLine();
		while ((line = br.readLine()) != null) {
			// Commas are stored as ';'. The id is the 1-based line number after the header, so
			// reordering the file renumbers every suffix.
			line = line.replace(',', ';');
			// zkusit insertnout
			int id = cntr;
			PreparedStatement ps = conn.prepareStatement(insertTemplate);
			ps.setInt(1, id);
			ps.setString(2, line);
			ps.execute();

			cntr++;
			if (cntr % 10 == 0) {
				System.out.println(String.format("Processed suffixfile, RecNum:%s", cntr));
			}
		}
		br.close();
	}

	/**
	 * Funkce z puvodnich souboru slovniku
	 * 
	 * @throws SQLException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public void fillSuffixTable2() throws NumberFormatException, IOException, SQLException {

		String file = String.format(filesLocation, "suffixes");

		Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
		BufferedReader br = new BufferedReader(in);
		String insertTemplate = "INSERT INTO \"suff\" (\"id\",\"suffix\") VALUES (?,?);";

		String line = null;
		int cntr = 1;

		// mame prvni radek se strukturou suffiku, vynechat
		br.readLine();
		while ((line = br.readLine()) != null) {
			String[] atoms = line.split(",");
			// Here the id comes from the first comma field, and only the second field is stored. A
			// repeated id fails the insert because id is the primary key.
			int id = Integer.parseInt(atoms[0]);
			String suffix = atoms[1];

			// zkusit insertnout
			PreparedStatement ps = conn.prepareStatement(insertTemplate);
			ps.setInt(1, id);
			ps.setString(2, suffix);
			ps.execute();

			cntr++;
			if (cntr % 10 == 0) {
				System.out.println(String.format("Processed suffixfile, RecNum:%s", cntr));
			}
		}
		br.close();
	}

}
