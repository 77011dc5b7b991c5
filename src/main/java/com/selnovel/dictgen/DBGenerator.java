/*
 * Builds an SQLite dictionary file made of FTS3 virtual tables from plain-text word lists, storing
 * for each word its normalized form, a letter-by-letter search text and swype key sequences for
 * two keyboard layouts. The constructor must run first: it loads both layouts and opens the one
 * shared connection and statement that every other method uses. startGenDefaultDB loads suffixes
 * into memory and into the suff table, stages all base words in a COMPLETE table, and splits
 * COMPLETE into prefix-named tables that are registered in a map table. It then drops COMPLETE and
 * runs repair passes driven by the map rows. startGenUserDB instead writes sorted user lines into
 * one table per letter A to Z. Suffix ids link words to the suff rows, and the suffixy and
 * normSuffixy maps must hold an id before any word that refers to it is inserted.
 */
package com.selnovel.dictgen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the connection, the loaded layouts and the in-memory table and suffix caches for one
 * generation run, so a single instance is meant to build one output file.
 */
public class DBGenerator {

    /**
     * Placeholders run in the same order as the arguments passed to executeWithValues: wordbase,
     * normwordbase, searchtext, gensearchtext, swype, genswype, isbwu, suffix, wrdlen, while cntr
     * is fixed at 0; the table name is filled in after escapeIdentifier.
     */
    private final String insertTemplate = "INSERT OR IGNORE INTO \"%s\" (\"wordbase\",\"normwordbase\",\"searchtext\",\"gensearchtext\", \"swype\", \"genswype\", \"isbwu\",\"suffix\",\"cntr\", \"wrdlen\") VALUES   (?      ,?          ,?        ,?           , ?   , ?      , ?       , ?       ,   0    ,?);";

    /**
     * Same as insertTemplate but with genwordbase as the third value, which only the COMPLETE
     * staging table has; both callers pass the name COMPLETE.
     */
    private final String insertCompleteTemplate = "INSERT INTO \"%s\" (\"wordbase\",\"normwordbase\",\"genwordbase\",\"searchtext\",\"gensearchtext\", \"swype\", \"genswype\" ,\"isbwu\",\"suffix\",\"cntr\", \"wrdlen\") "
                                                          + "\t\t\t\t\t\t\t\t\t\t\tVALUES(?      ,?          ,?         ,?        ,?           , ?   , ?       ,?        ,?       ,  0     ,?);";

    /**
     * A prefix group with more than this many COMPLETE rows is split into longer prefixes by
     * fillTablesSub; a group at or below it becomes a single table.
     */
    private int maxRecordsInTable = 5000;

    private int aggreggLimit = 50;

    /**
     * Words longer than this are skipped by both file loaders; in generateDatabaseCompleteFile the
     * length is taken after hyphens are removed.
     */
    private int lenLimit = 99;

    /**
     * Both layouts are replaced in the constructor by the XML-loaded versions and are only read
     * afterwards, by getSwypeText.
     */
    private Keyboard keyboard_qwerty = new Keyboard();
    private Keyboard keyboard_qwertz = new Keyboard();

    /**
     * Maps a prefix to a table name and also serves as the record of tables created in this run,
     * so handleCreateTable creates each name once; every put except insertIntoTableMap uses the
     * same string as key and value.
     */
    private HashMap<String, String> tableMap = new HashMap<String, String>();

    /**
     * Suffix id to the raw suffix set, whose suffixes are separated by spaces;
     * handleShortWordsWithSuffis splits it back into single suffixes.
     */
    private HashMap<Integer, String> suffixy = new HashMap<Integer, String>();
    /**
     * Suffix id to the normalized suffix set, read when building search text; both maps are filled
     * together by fillSuffixTable and insertUserSuffix.
     */
    private HashMap<Integer, String> normSuffixy = new HashMap<Integer, String>();

    /**
     * Shared by every method and replaced by resetConnection, so any ResultSet or statement taken
     * from the old pair becomes unusable after a reset.
     */
    Connection conn = null;
    Statement stat = null;

    Params params = null;

    /**
     * Loads the layouts before opening the database; throws ClassNotFoundException when the SQLite
     * JDBC driver is not on the classpath.
     */
    public DBGenerator(Params params) throws ClassNotFoundException, SQLException {
        this.params = params;
        keyboard_qwerty = loadKeyboardXML("qwerty.xml");
        keyboard_qwertz = loadKeyboardXML("qwertz.xml");
        initDbFile();
    }

    public void close() throws SQLException {
        stat.close();
        conn.close();
    }

    /**
     * Recreates android_metadata, then creates one dictionary table per letter A to Z plus the
     * suff table; CREATE VIRTUAL TABLE fails when a table of that name already exists, which is
     * why startGenUserDB calls this only when not appending.
     */
    public void createEmptyUserDatabase() throws ClassNotFoundException, SQLException, NumberFormatException, IOException {
        createAndroidMetaData();

        String SQL_CREATE_DICTIONARY_TABLE = "CREATE VIRTUAL TABLE  [%s] USING fts3"
                                                     + "(\"wordbase\" TEXT PRIMARY KEY NOT NULL UNIQUE, "
                                                     + "\"normwordbase\" TEXT NOT NULL, "
                                                     + "\"searchtext\" TEXT NOT NULL, "
                                                     + "\"gensearchtext\" TEXT NOT NULL, "
                                                     + " \"swype\" TEXT NOT NULL, "
                                                     + "\"genswype\" TEXT NOT NULL, "
                                                     + "\"isbwu\" INTEGER NOT NULL, "
                                                     + "\"suffix\" INTEGER NOT NULL, "
                                                     + "\"cntr\" INTEGER INTEGER DEFAULT 0, "
                                                     + "\"wrdlen\" INTEGER NOT NULL, "
                                                     + "\"profil\" INTEGER "
                                                     + ");";

        String SQL_CREATE_COUNTER_TABLE = "CREATE VIRTUAL TABLE  [cntrs_%s] USING fts3(\"wordbase\" TEXT NOT NULL UNIQUE, \"user\" INTEGER NOT NULL, \"cntr\" INTEGER NOT NULL);";

        String SQL_CREATE_SUFFIX_TABLE = "CREATE VIRTUAL TABLE \"suff\" USING fts3(\"id\" INTEGER PRIMARY KEY UNIQUE NOT NULL, \"suffix\" TEXT NOT NULL, \"normsuffix\" TEXT NOT NULL);";

        // Upper-case single letters match the table names insertUserWord picks, which is the first
        // character of the normalized word in upper case.
        char[] alphabet = "abcdefghijklmnopqrstuvwxyz".toUpperCase().toCharArray();

        String sql = null;
        for(char c : alphabet) {
            sql = String.format(SQL_CREATE_DICTIONARY_TABLE, c);
            stat.execute(sql);

            sql = String.format(SQL_CREATE_COUNTER_TABLE, c);
        }

        stat.execute(SQL_CREATE_SUFFIX_TABLE);
    }

    /**
     * Order matters: the schema has to exist before parseUserFile inserts, and the file is sorted
     * first so identical lines and words sharing a prefix are handled next to each other.
     */
    public void startGenUserDB() throws Exception {
        if (!params.appendToUserDB)
            createEmptyUserDatabase();

        parseUserFile(getSortedUserFile());
        echoRecordCount();
        System.out.print("Done...");
    }

    /**
     * Reads the whole user file into memory with the platform default charset, since no charset is
     * given, and sorts the lines with String natural order, which compares the word first because
     * it leads each line.
     */
    private ArrayList<String> getSortedUserFile() throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        Reader in = new InputStreamReader(new FileInputStream(params.userSourceFile));
        BufferedReader br = new BufferedReader(in);

        String line = null;
        while((line = br.readLine()) != null) {
            list.add(line);
        }

        Collections.sort(list);
        return list;
    }

    /**
     * Each line is "word flag suffix suffix ...", split on single spaces; a line with fewer than
     * two tokens throws ArrayIndexOutOfBoundsException and ends the run. tempSuffixes caches
     * suffix text to id so each distinct suffix set is looked up or inserted once; a line without
     * suffixes yields a null key, which HashMap accepts, so it is also resolved only once.
     */
    private void parseUserFile(List<String> rows) throws NumberFormatException, IOException, SQLException {
        HashMap<String, Integer> tempSuffixes = new HashMap<String, Integer>();
        for (String line : rows) {
            String suffix = getSuffixesFromUserLine(line);
            int idSuffix = 0;
            if (tempSuffixes.containsKey(suffix)) {
                idSuffix = tempSuffixes.get(suffix);
            } else {
                idSuffix = insertUserSuffix(suffix);
                tempSuffixes.put(suffix, idSuffix);
            }

            String[] arr = line.split(" ");
            String word = arr[0].toLowerCase();
            String usbw = arr[1];

            insertUserWord(word, usbw, idSuffix);
        }
    }

    /**
     * Builds the six swype strings from three angle limits on two layouts and merges them with
     * getDistinctWords, keeping only the first copy of each, then writes one row into the table
     * named by the first letter. Integer.valueOf throws NumberFormatException when the flag token
     * is not a number.
     */
    private void insertUserWord(String baseword, String usbw, int suffixID) throws SQLException {
        String normWord = Stringology.getNormalizedString(baseword);
        int angleLimit = 55;
        int angleLimit2 = 90;
        int angleLimit3 = 120;
        String ssy = getSwypeText(normWord, angleLimit, keyboard_qwerty);
        String ssyl = getSwypeText(normWord, angleLimit3, keyboard_qwerty);
        String ssyl2 = getSwypeText(normWord, angleLimit2, keyboard_qwerty);

        String ssz = getSwypeText(normWord, angleLimit, keyboard_qwertz);
        String sszl = getSwypeText(normWord, angleLimit3, keyboard_qwertz);
        String sszl2 = getSwypeText(normWord, angleLimit2, keyboard_qwertz);

        String swypeValue = getDistinctWords(String.format("%s %s %s %s %s %s", ssy, ssyl, ssz, sszl, ssyl2, sszl2));
        String genSwypeValue = Stringology.getGeneralizedString(swypeValue);
        // An empty normalized word makes substring throw here, so each word must normalize to at
        // least one character.
        String table = normWord.substring(0, 1).toUpperCase();
        String sql = null;

        int basewordlen = baseword.length();

        // Suffix id 0 with no map entry adds nothing to the search text; any non-zero id is
        // expected in normSuffixy, which insertUserSuffix fills whenever it returns one.
        String suff = normSuffixy.get(suffixID);
        String searchText = getSpaceSeparatedWord(normWord);
        if ((suff != null || suffixID != 0)) {
            searchText += " " + getSearchableSuffix(suff);
        }

        String genSearchText = Stringology.getGeneralizedString(searchText);
        sql = String.format(insertTemplate, escapeIdentifier(table));
        executeWithValues(sql, baseword, normWord, searchText, genSearchText, swypeValue, genSwypeValue, Integer.valueOf(usbw),
                suffixID, basewordlen);
    }

    /**
     * Returns the id of an existing suff row whose suffix text matches exactly, otherwise inserts
     * a new row with the next id; both paths cache the id in the two maps. Any exception returns
     * 0, the same id used for a word with no suffix.
     */
    private int insertUserSuffix(String suffix) {

        int suffId = -1;
        ResultSet rs = null;

        try {
            PreparedStatement qs = conn.prepareStatement("SELECT id FROM suff where suffix = ?");
            qs.setString(1, suffix);
            rs = qs.executeQuery();
            if (rs.next()) {
                suffId = rs.getInt("id");
                suffixy.put(suffId, suffix);
                normSuffixy.put(suffId, Stringology.getNormalizedString(suffix));
            }
            rs.close();
            qs.close();

            if (suffId == -1) {
                // MAX over an empty table is NULL, which getInt reads as 0, so the first new id is
                // 1; with ids 1 to 40 present the new id is 41.
                rs = stat.executeQuery("SELECT MAX(id) as maxid FROM suff");
                if (rs.next()) {
                    suffId = rs.getInt("maxid") + 1;
                }
                rs.close();

                String insertTemplate = "INSERT INTO \"suff\" (\"id\",\"suffix\", \"normsuffix\") VALUES (?,?,?);";

                String normSuffix = Stringology.getNormalizedString(suffix);

                executeWithValues(insertTemplate, suffId, suffix, normSuffix);

                suffixy.put(suffId, suffix);
                normSuffixy.put(suffId, normSuffix);
            }
        } catch (Exception e) {
            suffId = 0;
        }
        return suffId;
    }

    /**
     * Takes tokens from the third one onward, sorts them and joins them with single spaces, so the
     * same suffix set written in any order gives the same key; for "word 1 y a y" the joined text
     * is "a y y" before Stringology.getDistinctWords. Returns null when the line has fewer than
     * three tokens.
     */
    private String getSuffixesFromUserLine(String line) {
        String[] atoms = line.split(" ");
        if (atoms.length < 3)
            return null;

        ArrayList<String> suffy = new ArrayList<String>();
        for (int i = 2; i < atoms.length; i++) {
            suffy.add(atoms[i]);
        }
        Collections.sort(suffy);
        StringBuilder sb = new StringBuilder();
        for(String suff : suffy) {
            sb.append(suff + " ");
        }
        String suffix = sb.substring(0, sb.length() - 1);
        suffix = Stringology.getDistinctWords(suffix);
        return suffix;
    }

    /**
     * Suffixes must be loaded before parseFile because word insertion reads normSuffixy and
     * suffixy; the three passes after it read the map table, which parseFile fills.
     */
    public void startGenDefaultDB() throws Exception {
        createAndroidMetaData();
        createMapTable();
        createSuffixTable();
        fillSuffixTable();

        parseFile();

        echoRecordCount();

        checkForShortWordsInLongWay();
        moveShortBaseWordsToParentNode();
        updateMapTable();

        System.out.print("Done...");
    }

    /**
     * Finds rows with a suffix whose base word is no longer than the name of the table holding it
     * and for which isCorrectLength reports that a longer prefix table exists; each one is deleted
     * and re-inserted as its full word forms. Changes are collected first, so no table is altered
     * while the scan is still reading tables.
     */
    private void checkForShortWordsInLongWay() throws SQLException {
        String sql = "Select tablename FROM map ORDER BY prefix";
        ResultSet rs = stat.executeQuery(sql);
        ArrayList<String> tabs = new ArrayList<String>();
        String table = "";

        while (rs.next()) {
            table = rs.getString("tablename");
            tabs.add(table);
        }

        ArrayList<StructCorrect> toRepair = new ArrayList<StructCorrect>();
        for (String tableName : tabs) {
            // For table "Kos" this selects words of at most 3 characters that carry a suffix id
            // greater than 0.
            String sqlTpl = String.format("Select * FROM [%s] WHERE wrdlen <= %s AND suffix > 0", tableName, tableName.length());
            rs = stat.executeQuery(sqlTpl);
            while (rs.next()) {
                String w = rs.getString("wordbase");
                int idSuffix = rs.getInt("suffix");
                boolean isbwu = rs.getInt("isbwu") == 1;

                boolean isOk = isCorrectLength(tabs, w);

                StructCorrect sc = new StructCorrect();
                sc.table = tableName;
                sc.word = w;
                sc.idSuffix = idSuffix;
                sc.isbwu = isbwu;

                if (!isOk)
                    toRepair.add(sc);
            }
            rs.close();
        }

        for (StructCorrect sc : toRepair) {
            sql = String.format("DELETE FROM [%s] WHERE wordbase=?", sc.table);
            executeWithValues(sql, sc.word);

            // A null target table lets handleShortWordsWithSuffis place each generated form with
            // getCorrectTable against the same table list.
            handleShortWordsWithSuffis(sc.word, sc.isbwu, sc.idSuffix, null, tabs);
        }
    }

    /**
     * For each table whose name is longer than 2 characters, copies the rows whose word length
     * equals the name length into the parent table named without the last character; for table
     * "Kost" the word "kost" is copied into "Kos". Rows are copied with INSERT SELECT and stay in
     * the source table.
     */
    private void moveShortBaseWordsToParentNode() throws SQLException, NumberFormatException, IOException {
        String sql = "Select tablename FROM map ORDER BY prefix";
        ResultSet rs = stat.executeQuery(sql);
        ArrayList<String> tabs = new ArrayList<String>();
        String table = "";

        while (rs.next()) {
            table = rs.getString("tablename");
            tabs.add(table);
        }

        ArrayList<StructCorrect> toRepair = new ArrayList<StructCorrect>();
        for (String tableName : tabs) {
            // Skipping names of 1 or 2 characters keeps every parent name at least 2 characters
            // long.
            if (tableName.length() <= 2)
                continue;

            String sqlTpl = String.format("Select * FROM [%s] WHERE wrdlen = %s", tableName, tableName.length());
            String newTable = tableName.substring(0, tableName.length() - 1);

            if (!tabs.contains(newTable)) {
                // handleCreateTable creates the parent only when it is not already in tableMap,
                // and the message on stderr reports each parent that had to be made.
                handleCreateTable(newTable);
                System.err.printf("Je potreba %s\n", newTable);
            }
            rs = stat.executeQuery(sqlTpl);

            while (rs.next()) {
                String w = rs.getString("wordbase");
                int idSuffix = rs.getInt("suffix");
                boolean isbwu = rs.getInt("isbwu") == 1;

                StructCorrect sc = new StructCorrect();
                sc.newTable = newTable;
                sc.table = tableName;
                sc.word = w;
                sc.idSuffix = idSuffix;
                sc.isbwu = isbwu;

                toRepair.add(sc);
                System.out.printf("table:%s word:%s \n", tableName, w);
            }
            rs.close();
        }

        for (StructCorrect sc : toRepair) {
            // Selected rows have wrdlen equal to the table name length, and wrdlen is the stored
            // word length, so this yields the table name minus its last character, the same value
            // kept in sc.newTable.
            String newTable = sc.table.substring(0, sc.word.length() - 1);
            sql = String.format("INSERT INTO [%s] SELECT * FROM [%s] WHERE wordbase=?", newTable, sc.table);
            executeWithValues(sql, sc.word);
        }
    }

    /**
     * One row scheduled by a repair pass; newTable is set only by moveShortBaseWordsToParentNode.
     */
    class StructCorrect {
        public String word;
        public String table;
        public String newTable;

        public int idSuffix;
        public boolean isbwu;

        @Override
        public String toString() {
            return String.format("%s [%s] (%s)", word, table, idSuffix);
        }
    }

    /**
     * contName is the upper-cased first letter followed by the generalized rest; len grows to the
     * longest table name starting with contName, and the word passes only if it is at least that
     * long. If contName is "Ab" and table "Abcd" exists, len becomes 4, so the word "ab" fails.
     */
    private boolean isCorrectLength(List<String> tables, String word) {
        String contName = Character.toUpperCase(word.charAt(0)) + Stringology.getGeneralizedString(word.substring(1));
        int len = contName.length();
        for (String tbl : tables) {
            if (tbl.startsWith(contName)) {
                int tblLen = tbl.length();
                if (tblLen > len) {
                    len = tbl.length();
                }
            }
        }
        return len <= word.length();
    }

    /**
     * Tries prefixes of the normalized word with the first letter upper-cased and the rest
     * generalized and lower-cased, longest first, and returns the first that is a table name, or
     * "" when none matches; with tables "Ko" and "Kos", the prefix "Kost" returns "Kos". An empty
     * word makes charAt throw.
     */
    private String getCorrectTable(List<String> tables, String word) {
        String normalizedPrefix = Stringology.getNormalizedString(word);
        int len = normalizedPrefix.length();
        normalizedPrefix = Character.toUpperCase(normalizedPrefix.charAt(0))
                                   + Stringology.getGeneralizedString(normalizedPrefix.substring(1, len)).toLowerCase();
        String substr = null;
        for (int i = len; i > 0; i--) {
            substr = normalizedPrefix.substring(0, i);
            if (tables.contains(substr))
                return substr;
        }
        return "";
    }

    /**
     * Stores each table's row count in map.recnt; the update runs only when the table has at least
     * one row, so empty tables keep a NULL recnt.
     */
    private void updateMapTable() throws SQLException {
        String sql = "Select tablename FROM map ORDER BY prefix";
        String sqlct = "Select normwordbase FROM [%s] ORDER BY wordbase LIMIT 1 ";
        String sqlct2 = "Select COUNT(*) FROM [%s]";

        ResultSet rs = stat.executeQuery(sql);
        ResultSet rs2 = null;
        ArrayList<String> tabs = new ArrayList<String>();
        String table = "";

        while (rs.next()) {
            table = rs.getString("tablename");
            tabs.add(table);
        }

        for (String tableName : tabs) {
            String sqlt = "UPDATE map SET recnt = ? WHERE tablename = ?";

            String sqlc = String.format(sqlct, tableName);

            String sqlc2 = String.format(sqlct2, tableName);
            ResultSet rs3 = stat.executeQuery(sqlc2);

            int recnt = 0;

            if (rs3.next()) {
                recnt = rs3.getInt(1);
                rs3.close();
            }

            rs2 = stat.executeQuery(sqlc);
            if (rs2.next()) {
                PreparedStatement ups = conn.prepareStatement(sqlt);
                ups.setInt(1, recnt);
                ups.setString(2, tableName);
                ups.executeUpdate();
                ups.close();
            }
        }
    }

    /**
     * fillTables reads COMPLETE, so the drop has to follow it; VACUUM then rebuilds the file to
     * give back the space COMPLETE used.
     */
    private void parseFile() throws Exception {
        generateDatabaseCompleteFile(params.baseWordFile, false);

        // Now processing... (fill the tables)
        fillTables();

        // droping COMPLETE
        stat.executeUpdate("DROP TABLE COMPLETE;");
        stat.executeUpdate("VACUUM;");
    }

    /**
     * The empty catch discards any SQLException from the insert, so the caller carries on whether
     * or not the map row was written.
     */
    private void fillTableMap(String key) throws SQLException {
        try {
            String sql = "INSERT INTO map (prefix, tablename) VALUES (?,?)";
            executeWithValues(sql, key, tableMap.get(key));
        } catch (SQLException se) {
        }
    }

    /**
     * Registers every sqlite_master entry of type table with a name shorter than 8 characters,
     * except map and suff, both in tableMap and as a map row.
     */
    private void fillTableMapComplete() throws SQLException, NumberFormatException, IOException {
        String sql = "SELECT tbl_name FROM sqlite_master where type ='table' And length(tbl_name) < 8 and tbl_name <> 'map' and tbl_name <> 'suff'";
        ArrayList<String> tables = new ArrayList<String>();
        ResultSet rs = stat.executeQuery(sql);
        String tbl = "";
        while (rs.next()) {
            tbl = rs.getString("tbl_name");
            tables.add(tbl);
        }
        rs.close();

        for (String t : tables) {
            tableMap.put(t, t);
            fillTableMap(t);
        }
    }

    /**
     * synchronous = 0 makes SQLite hand writes to the OS without waiting for them to reach disk,
     * and cache_size sets the page cache; both are per connection, so resetConnection reapplies
     * them by calling this method.
     */
    private void initDbFile() throws ClassNotFoundException, SQLException {
        Class.forName("org.sqlite.JDBC");
        conn = DriverManager.getConnection(String.format("jdbc:sqlite:%s", params.dbOutputFile));
        stat = conn.createStatement();
        stat.execute("PRAGMA synchronous = 0;");
        stat.execute("PRAGMA cache_size = 10000;");
    }

    /**
     * Android's SQLite API reads the locale from android_metadata; dropping the table first leaves
     * exactly one row even on a database that already had it.
     */
    private void createAndroidMetaData() throws SQLException, NumberFormatException, IOException {
        String sql = "DROP TABLE IF EXISTS \"android_metadata\";";
        stat.execute(sql);

        sql = "CREATE TABLE android_metadata (locale TEXT)";
        stat.executeUpdate(sql);

        sql = "INSERT INTO android_metadata (locale) VALUES (\"en_US\")";
        stat.executeUpdate(sql);
    }

    /**
     * Creates one table per tableMap value with a schema that has no swype, genswype or profil
     * columns; with overwrite each table is dropped first, and progress is printed for the 1st,
     * 101st, 201st table and so on.
     */
    @Deprecated
    private void createTables(boolean overwrite) throws SQLException, NumberFormatException, IOException {
        String template = "CREATE VIRTUAL TABLE  \"%s\" USING fts3"
                                  + "(\"wordbase\" TEXT NOT NULL UNIQUE, "
                                  + "\"normwordbase\" TEXT NOT NULL, "
                                  + "\"searchtext\" TEXT NOT NULL, "
                                  +"\"gensearchtext\" TEXT NOT NULL, "
                                  + " \"isbwu\" INTEGER NOT NULL, "
                                  + "\"suffix\" INTEGER NOT NULL, "
                                  + "\"cntr\" INTEGER INTEGER DEFAULT 0, "
                                  + "\"wrdlen\" INTEGER NOT NULL" +
                                  ");";

        String sql = null;
        Set<String> tables = tableMap.keySet();
        int cntr = 0;
        for (String key : tables) {
            String table = tableMap.get(key);
            if (overwrite) {
                sql = String.format("DROP TABLE IF EXISTS \"%s\"; ", table);
                stat.execute(sql);
            }
            if (!existsTable(table)) {
                sql = String.format(template, table);
                stat.executeUpdate(sql);
            }

            if ((cntr++) % 100 == 0) {
                System.out.println(String.format("Tbl:%s i:%s / %s", table, cntr, tables.size()));
            }
        }
    }

    /**
     * The schema has the columns of insertTemplate plus profil. With overwrite, a table of the
     * same name is dropped first, so existsTable then returns false and the table is always
     * created fresh.
     */
    private void createTable(String table, boolean overwrite) throws SQLException, NumberFormatException, IOException {
        String template = "CREATE VIRTUAL TABLE  \"%s\" USING fts3"
                                  + "(\"wordbase\" TEXT NOT NULL UNIQUE, "
                                  + "\"normwordbase\" TEXT NOT NULL, "
                                  + "\"searchtext\" TEXT NOT NULL, "
                                  + "\"gensearchtext\" TEXT NOT NULL, "
                                  + " \"swype\" TEXT NOT NULL, "
                                  + "\"genswype\" TEXT NOT NULL, "
                                  + "\"isbwu\" INTEGER NOT NULL, "
                                  + "\"suffix\" INTEGER NOT NULL, "
                                  + "\"cntr\" INTEGER INTEGER DEFAULT 0, "
                                  + "\"wrdlen\" INTEGER NOT NULL, "
                                  + "\"profil\" INTEGER "
                                  +
                                  ");";

        String sql = null;
        if (overwrite) {
            sql = String.format("DROP TABLE IF EXISTS \"%s\"; ", escapeIdentifier(table));
            stat.execute(sql);
        }

        if (!existsTable(table)) {
            sql = String.format(template, escapeIdentifier(table));
            stat.executeUpdate(sql);
        }
    }

    /**
     * genwordbase exists only here and is what fillTablesSub groups prefixes by; there is no DROP
     * before the create, so a COMPLETE left from a failed earlier run makes this throw.
     */
    private void createCompleteTable() throws SQLException, NumberFormatException, IOException {
        String template = "CREATE VIRTUAL TABLE  \"COMPLETE\" USING fts3"
                                  + "(\"wordbase\" TEXT NOT NULL UNIQUE, "
                                  + "\"normwordbase\" TEXT NOT NULL, "
                                  + "\"genwordbase\" TEXT NOT NULL,"
                                  + "\"searchtext\" TEXT NOT NULL, "
                                  + "\"gensearchtext\" TEXT NOT NULL, "
                                  + "\"swype\" TEXT NOT NULL, "
                                  + " \"genswype\" TEXT NOT NULL, "
                                  + "\"isbwu\" INTEGER NOT NULL, "
                                  + "\"suffix\" INTEGER NOT NULL, "
                                  + "\"cntr\" INTEGER INTEGER DEFAULT 0, "
                                  + "\"wrdlen\" INTEGER NOT NULL" +
                                  ");";

        stat.executeUpdate(template);
    }

    /**
     * Rebuilt empty on every default run; fillSuffixTable supplies each id explicitly from the
     * suffix file.
     */
    private void createSuffixTable() throws SQLException, NumberFormatException, IOException {
        String template = "CREATE VIRTUAL TABLE  \"suff\" USING fts3"
                                  + "(\"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                  + "\"suffix\" TEXT NOT NULL, "
                                  + "\"normsuffix\" TEXT NOT NULL);";

        String sql = "DROP TABLE IF EXISTS \"suff\";";
        stat.execute(sql);

        stat.executeUpdate(template);
    }

    /**
     * One row per table, with prefix and tablename; recnt is filled later by updateMapTable.
     */
    private void createMapTable() throws SQLException, NumberFormatException, IOException {
        String template = "CREATE VIRTUAL TABLE \"map\" " + "USING fts3" + "(" + "\"prefix\" TEXT NOT NULL UNIQUE, "
                                  + "\"tablename\" TEXT NOT NULL, " +
                                  "recnt INTEGER);";

        String sql = "DROP TABLE IF EXISTS \"map\";";
        stat.execute(sql);

        stat.executeUpdate(template);
    }

    /**
     * Counts sqlite_master entries of type table with that name, after removing single quotes, and
     * bound as a parameter; any count other than 0 means the table exists.
     */
    public boolean existsTable(String tablename) throws SQLException {
        boolean result = false;
        tablename = tablename.replace("'", "");
        String sql = "select COUNT(*) as p from sqlite_master where type = 'table' AND name=?";
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, tablename);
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
     * Doubles embedded double quotes so the name stays one identifier inside "..."; a"b becomes
     * a""b. This applies only where the result is placed between double quotes.
     */
    private static String escapeIdentifier(String name) {
        return name.replace("\"", "\"\"");
    }

    /**
     * Binds values by position starting at 1 with setObject, so argument order must match the
     * placeholders; the statement is closed in finally even when execute throws, and the exception
     * still propagates.
     */
    private void executeWithValues(String sql, Object... values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
        } finally {
            ps.close();
        }
    }

    /**
     * Returns without error when the file is missing. Each UTF-8 line is "word;suffixId;flag";
     * words shorter than 4 characters without a suffix are skipped, and every other word gets a
     * table named after the whole word, created before the length limit is checked.
     */
    public void generateDatabaseFile(String file, boolean skipFirstLine) throws Exception {
        if (!new File(file).exists())
            return;

        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        BufferedReader br = new BufferedReader(in);
        int cntr = 1;

        if (skipFirstLine) {
            br.readLine();
        }

        String line = null;
        while((line = br.readLine()) != null) {
            String[] atoms = line.split(";");
            String baseword = atoms[0];
            int basewordlen = baseword.length();
            // An empty second field means suffix id 0; a line like "word;" splits into a single
            // element, because split drops trailing empty strings, so atoms[1] throws.
            int suffixID = (atoms[1].length() > 0) ? Integer.parseInt(atoms[1]) : 0;

            if ((basewordlen < 4) && (suffixID == 0)) {
                continue;
            }
            String table = handleCreateTable(baseword);

            if (baseword.length() > lenLimit)
                continue;

            int usbw = Integer.parseInt(atoms[2]);

            // For "dom;;0" both values are 0, so the flag is stored as 1; every row without a
            // suffix therefore carries flag 1.
            if ((suffixID == 0) && (usbw == 0)) {
                usbw = 1;
            }

            String normWord = Stringology.getNormalizedString(baseword);

            String sql = null;

            String suff = normSuffixy.get(suffixID);

            String searchText = getSpaceSeparatedWord(normWord);
            if ((suff != null || suffixID != 0)) {
                searchText += " " + getSearchableSuffix(suff);
            }

            String genSearchText = Stringology.getGeneralizedString(searchText);
            String swypeValue = getDistinctWords(String.format("%s %s %s %s %s %s", getSwypeText(normWord, 55, keyboard_qwerty),
                    getSwypeText(normWord, 120, keyboard_qwerty), getSwypeText(normWord, 55, keyboard_qwertz),
                    getSwypeText(normWord, 120, keyboard_qwertz), getSwypeText(normWord, 90, keyboard_qwerty),
                    getSwypeText(normWord, 90, keyboard_qwertz)));
            String genSwypeValue = Stringology.getGeneralizedString(swypeValue);
            sql = String.format(insertTemplate, escapeIdentifier(table));
            executeWithValues(sql, baseword, normWord, searchText, genSearchText, swypeValue, genSwypeValue, usbw,
                    suffixID, basewordlen);

            cntr++;
            if ((cntr % 10) == 0) {
                System.out.println(String.format("RecNum:%s", cntr));
            }
        }
        br.close();
    }

    /**
     * Loads every line into COMPLETE; a failure on one line is printed and the loop moves on, so a
     * malformed line is skipped without ending the load. The counter starts at 1 and rises only
     * after a successful insert, driving progress output every 100 and a connection reset every
     * 50000.
     */
    public void generateDatabaseCompleteFile(String file, boolean skipFirstLine) throws Exception {
        FileInputStream fs = new FileInputStream(file);
        Reader in = new InputStreamReader(fs, "UTF-8");
        BufferedReader br = new BufferedReader(in);
        int cntr = 1;

        if (skipFirstLine) {
            br.readLine();
        }

        createCompleteTable();

        String line = null;
        while((line = br.readLine()) != null) {
            try {
                String[] atoms = line.split(";");
                String baseword = atoms[0];
                // Hyphens are removed before any length check, so "a-b" counts as 2 characters.
                baseword = baseword.replace("-", "");

                int basewordlen = baseword.length();
                if (basewordlen > lenLimit)
                    continue;

                int suffixID = (atoms[1].length() > 0) ? Integer.parseInt(atoms[1]) : 0;

                // "a;;1" is skipped, while "ab;;1" is kept here, unlike generateDatabaseFile,
                // which needs 4 characters.
                if ((basewordlen < 2) && (suffixID == 0)) {
                    continue;
                }

                // Short words with a suffix are stored only as their full forms: with suffix 12
                // held in suffixy as "a y" and flag 1, "pes;12;1" inserts "pes", "pesa" and "pesy"
                // into COMPLETE.
                if (basewordlen < 4 && suffixID > 0) {
                    boolean isbwu = Integer.parseInt(atoms[2]) == 1;
                    handleShortWordsWithSuffis(baseword, isbwu, suffixID, "COMPLETE", null);
                    continue;
                }

                String table = "COMPLETE";

                int usbw = Integer.parseInt(atoms[2]);

                if ((suffixID == 0) && (usbw == 0)) {
                    usbw = 1;
                }

                String normWord = Stringology.getNormalizedString(baseword);

                int angleLimit = 55;
                int angleLimit2 = 90;
                int angleLimit3 = 120;

                String ssy = getSwypeText(normWord, angleLimit, keyboard_qwerty);
                String ssyl = getSwypeText(normWord, angleLimit3, keyboard_qwerty);
                String ssyl2 = getSwypeText(normWord, angleLimit2, keyboard_qwerty);

                String ssz = getSwypeText(normWord, angleLimit, keyboard_qwertz);
                String sszl = getSwypeText(normWord, angleLimit3, keyboard_qwertz);
                String sszl2 = getSwypeText(normWord, angleLimit2, keyboard_qwertz);

                String swypeValue = getDistinctWords(String.format("%s %s %s %s %s %s", ssy, ssyl, ssz, sszl, ssyl2, sszl2));
                String genSwypeValue = Stringology.getGeneralizedString(swypeValue);

                String sql = null;

                String suff = normSuffixy.get(suffixID);

                String searchText = getSpaceSeparatedWord(normWord);
                if ((suff != null || suffixID != 0)) {
                    searchText += " " + getSearchableSuffix(suff);
                }

                String genNormWord = Stringology.getGeneralizedString(normWord);

                String genSearchText = Stringology.getGeneralizedString(searchText);
                sql = String.format(insertCompleteTemplate, escapeIdentifier(table));
                executeWithValues(sql, baseword, normWord, genNormWord, searchText, genSearchText,
                        swypeValue, genSwypeValue, usbw, suffixID, basewordlen);

                cntr++;
                if (cntr % 100 == 0) {
                    System.out.println(String.format("RecNum:%s", cntr));
                }

                if (cntr % 50000 == 0) {
                    resetConnection();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        br.close();
    }

    /**
     * Returns the first of the shortest space-separated tokens, so ties keep the earlier one; ""
     * returns "".
     */
    public String getShortestWord(String text) {
        if (text.length() == 0)
            return "";

        String[] words = text.split(" ");
        String result = words[0];
        for (int i = 1; i < words.length; i++) {
            String newOne = words[i];
            if (newOne.length() < result.length()) {
                result = newOne;
            }
        }
        return result;
    }

    /**
     * Closes the statement before its connection and then opens a new pair from params, so every
     * caller must re-run any query it needs afterward.
     */
    private void resetConnection() throws SQLException, ClassNotFoundException {
        stat.close();
        conn.close();
        initDbFile();
    }

    /**
     * Splits the raw suffix set from suffixy, prepends "" when isbwu is true so the bare base is
     * stored too, and inserts each base+suffix form as a complete word. idSuffix must be present
     * in suffixy, otherwise get returns null and split throws NullPointerException.
     */
    private void handleShortWordsWithSuffis(String baseWord, boolean isbwu, int idSuffix, String toTable, List<String> tables)
                                                                                                                               throws SQLException {
        String[] arrr = suffixy.get(idSuffix).split(" ");
        List<String> sufy = new ArrayList<String>();

        for (String s : arrr) {
            sufy.add(s);
        }

        // Each generated form is a finished word, so it is stored with suffix id 0, flag 1 and a
        // search text without suffix letters.
        int suffixID = 0;
        if (isbwu) {
            sufy.add(0, "");
        }

        int usbw = 1;

        for (String suf : sufy) {
            String baseword = baseWord + suf;
            String normWord = Stringology.getNormalizedString(baseword);

            int angleLimit = 55;
            int angleLimit2 = 90;

            String table = toTable;
            if (table == null) {
                table = getCorrectTable(tables, baseword);
            }

            String ssy = getSwypeText(normWord, angleLimit, keyboard_qwerty);
            String ssyl = getSwypeText(normWord, 120, keyboard_qwerty);
            String ssyl2 = getSwypeText(normWord, angleLimit2, keyboard_qwerty);

            String ssz = getSwypeText(normWord, angleLimit, keyboard_qwertz);
            String sszl = getSwypeText(normWord, 120, keyboard_qwertz);
            String sszl2 = getSwypeText(normWord, angleLimit2, keyboard_qwertz);

            String swypeValue = getDistinctWords(String.format("%s %s %s %s %s %s", ssy, ssyl, ssz, sszl, ssyl2, sszl2));
            String genSwypeValue = Stringology.getGeneralizedString(swypeValue);

            String sql = null;

            String searchText = getSpaceSeparatedWord(normWord);
            String genNormWord = Stringology.getGeneralizedString(normWord);
            String genSearchText = Stringology.getGeneralizedString(searchText);
            // COMPLETE has the extra genwordbase column and needs the longer template; any other
            // table takes the standard one.
            if (table.equals("COMPLETE")) {
                sql = String.format(insertCompleteTemplate, escapeIdentifier(table));
                executeWithValues(sql, baseword, normWord, genNormWord, searchText, genSearchText,
                        swypeValue, genSwypeValue, usbw, suffixID, baseword.length());
            } else {
                sql = String.format(insertTemplate, escapeIdentifier(table));
                executeWithValues(sql, baseword, normWord, searchText, genSearchText, swypeValue, genSwypeValue,
                        usbw, suffixID, baseword.length());
            }
        }
    }

    /**
     * Keeps the first copy of each space-separated token in order: "ab cd ab" becomes "ab cd". An
     * empty swype string leaves an empty token, which is kept once like any other.
     */
    private String getDistinctWords(String text) {
        HashSet<String> hs = new HashSet<String>();
        String[] words = text.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!hs.contains(w)) {
                sb.append(w + " ");
                hs.add(w);
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * "dom" becomes "d o m"; an empty word makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    private String getSpaceSeparatedWord(String word) {
        StringBuilder sb = new StringBuilder();
        for(char c : word.toCharArray()) {
            sb.append(c + " ");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * For each letter, the FTS MATCH 'X*' prefix query counts COMPLETE rows; groups over the limit
     * go to fillTablesSub at level 2, and the rest are copied whole into a table named by the
     * letter. The connection is reset before each copy.
     */
    private void fillTables() throws SQLException, NumberFormatException, IOException, ClassNotFoundException {

        String abeceda = "abcdefghijklmnopqrstuvwxyz".toUpperCase();// A-Z
        char[] chars = abeceda.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            String c = String.valueOf(chars[i]);

            // Test for number of records for starting particla

            String sql = "Select COUNT(*) as pocet FROM COMPLETE WHERE normwordbase MATCH '%s*'";

            sql = String.format(sql, c);
            ResultSet rs = stat.executeQuery(sql);
            int pocet = 0;

            if (rs.next()) {
                pocet = rs.getInt(1);
            }
            rs.close();

            if (pocet > maxRecordsInTable) {
                fillTablesSub(c.toLowerCase(), null, 2);
            } else {
                String tbl = c;// c->table
                String sqlq = null;
                stat.executeUpdate("DROP TABLE IF EXISTS " + tbl);
                // SQLite LIKE ignores case for ASCII letters, so the upper-case letter here still
                // matches lower-case normalized words.
                String whereToSQL = "normwordbase LIKE '" + c + "%'";
                String it = "INSERT INTO [%s] (wordbase, normwordbase, searchtext, gensearchtext,  swype, genswype, isbwu, suffix, cntr, wrdlen) ";
                String sqlt = it
                                      + "select wordbase, normwordbase, searchtext, gensearchtext, swype,genswype, isbwu, suffix, cntr, wrdlen "
                                      + "FROM COMPLETE WHERE %s ";

                handleCreateTable(tbl);

                sqlq = String.format(sqlt, tbl, whereToSQL);
                System.out.println(tbl);
                resetConnection();
                stat.executeUpdate(sqlq);
            }
        }
    }

    /**
     * Recursively splits one starting letter by longer prefixes of genwordbase: a plain prefix
     * becomes a LIKE condition, while text containing a space is used as a raw SQL condition. Each
     * group is either recursed into at level+1 or copied into a table named by the upper-cased
     * prefix plus the group without its first character. With "k" at 12000 rows, group "ka" at
     * 3000 goes to table "Ka", while "ko" at 6000 recurses and may yield "Kos".
     */
    public void fillTablesSub(String whereNormWordCondition, String whereGenWordCondition, int level) throws SQLException,
                                                                                                     NumberFormatException,
                                                                                                     IOException,
                                                                                                     ClassNotFoundException {
        String whereToSQL = whereNormWordCondition;
        String whereToSQL2 = whereGenWordCondition;

        // plain prefix -> LIKE condition
        if (!whereToSQL.contains(" ")) {
            whereToSQL = "normwordbase LIKE '" + whereToSQL + "%'";
        }

        // where generalized word
        if (whereGenWordCondition != null) {
            whereToSQL2 = "genwordbase LIKE '" + whereToSQL2 + "%'";
        }

        String sql = null;
        if (whereGenWordCondition == null) {
            // alone condition
            sql = "Select COUNT(*) as pocet, substr(genwordbase,1,%s) as iq  FROM COMPLETE WHERE %s GROUP BY substr(genwordbase,1,%s)";
            sql = String.format(sql, level, whereToSQL, level);
        } else {
            // two conditions
            sql = "Select COUNT(*) as pocet, substr(genwordbase,1,%s) as iq  FROM COMPLETE WHERE %s AND %s  GROUP BY substr(genwordbase,1,%s)";
            sql = String.format(sql, level, whereToSQL, whereToSQL2, level);
        }

        ResultSet rs = stat.executeQuery(sql);
        int pocet = 0;

        HashMap<String, Integer> mgm = new HashMap<String, Integer>();

        while (rs.next()) {
            pocet = rs.getInt(1);
            String mgenVal = rs.getString(2);
            // Groups containing any non-letter character, such as a digit or apostrophe, are
            // reported and left out of every table.
            if (isCorrectWord(mgenVal)) {
                if (mgm.containsKey(mgenVal)) {
                    mgm.put(mgenVal, mgm.get(mgenVal) + pocet);
                } else {
                    mgm.put(mgenVal, pocet);
                }
            } else {
                System.err.printf("Incorrect word:'%s' for prefix! (SKIPPING)\n", mgenVal);
            }
        }

        rs.close();

        for (String s : mgm.keySet()) {
            int pct = mgm.get(s);
            if (pct > maxRecordsInTable) {
                fillTablesSub(whereNormWordCondition, s, level + 1);
            } else {
                String it = "INSERT INTO [%s] (wordbase, normwordbase, searchtext, gensearchtext,  swype, genswype, isbwu, suffix, cntr, wrdlen) ";
                String tbl = whereNormWordCondition.toUpperCase();
                stat.executeUpdate("DROP TABLE IF EXISTS " + tbl);

                String sqlt;
                String sqlq = null;

                // A group shorter than the level holds only words that end at the prefix, so the
                // copy is limited to wordbase of exactly that length; otherwise longer words
                // sharing the prefix would be copied too.
                if (s.length() < level) {
                    sqlt = it
                                   + "select wordbase, normwordbase, searchtext, gensearchtext,  swype, genswype, isbwu, suffix, cntr, wrdlen "
                                   + "FROM COMPLETE WHERE %s AND genwordbase LIKE '%s%%' AND LENGTH(wordbase) = " + s.length();
                    tbl = tbl + s.substring(1);
                    sqlq = String.format(sqlt, tbl, whereToSQL, s);
                } else {
                    sqlt = it
                                   + "select wordbase, normwordbase, searchtext, gensearchtext,  swype, genswype, isbwu, suffix, cntr, wrdlen "
                                   + "FROM COMPLETE WHERE %s AND genwordbase LIKE '%s%%'";
                    tbl = tbl + s.substring(1);
                    sqlq = String.format(sqlt, tbl, whereToSQL, s);
                }
                System.out.println(tbl + " " + pct);
                // A reset before each copy starts every bulk INSERT SELECT on a fresh connection,
                // matching fillTables.
                resetConnection();
                handleCreateTable(tbl);
                stat.executeUpdate(sqlq);
            }
        }
    }

    /**
     * True when every character passes Character.isLetter, which includes letters outside ASCII;
     * an empty string returns true.
     */
    private boolean isCorrectWord(String text) {
        for(char c : text.toCharArray()) {
            if (!Character.isLetter(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each UTF-8 line is "id;suffix,suffix,..." with commas turned into spaces, so "12;a,y" stores
     * suffix "a y" under id 12 in the suff table and in both maps.
     */
    public void fillSuffixTable() throws NumberFormatException, IOException, SQLException {
        Reader in = new InputStreamReader(new FileInputStream(params.suffixFile), "UTF-8");
        BufferedReader br = new BufferedReader(in);
        String insertTemplate = "INSERT INTO \"suff\" (\"id\",\"suffix\", \"normsuffix\") VALUES (?,?,?);";

        String line = null;
        int cntr = 1;
        while((line = br.readLine()) != null) {
            String[] atoms = line.split(";");
            int id = Integer.parseInt(atoms[0]);
            String suffix = atoms[1].replace(',', ' ');
            String normSuffix = Stringology.getNormalizedString(suffix);

            executeWithValues(insertTemplate, id, suffix, normSuffix);

            normSuffixy.put(id, normSuffix);
            suffixy.put(id, suffix);
            cntr++;
            if ((cntr % 10) == 0) {
                System.out.println(String.format("Processed suffixfile, RecNum:%s", cntr));
            }
        }
        br.close();
    }

    /**
     * Builds a prefix from the normalized first one, two and three characters and returns the
     * table for the longest prefix present in tableMap; it returns "" when none matches, and for
     * "kosti" it checks the normalized forms of "k", "ko" and "kos".
     */
    public String getTableName1(String word) {
        int len = word.length();
        if (len > 3)
            len = 3;

        String substr = "";
        String tableName = "";

        for (int i = 0; i < len; i++) {
            substr = substr + Stringology.getNormalizedString(word.substring(i, i + 1));
            if (tableMap.containsKey(substr)) {
                tableName = tableMap.get(substr);
            }
        }

        return tableName;
    }

    /**
     * Creates the table with overwrite, dropping any same-named table, only when tableMap does not
     * hold the name yet, then records it in tableMap and in map. tableMap lives only in memory, so
     * a table left in the file by an earlier run is dropped and rebuilt the first time it is
     * requested.
     */
    public String handleCreateTable(String tbl) throws NumberFormatException, SQLException, IOException {

        try {
            if (!tableMap.containsKey(tbl)) {
                createTable(tbl, true);

                tableMap.put(tbl, tbl);
                fillTableMap(tbl);
            }
        } catch (StringIndexOutOfBoundsException se) {
            se.printStackTrace();
        }
        return tbl;
    }

    /**
     * Keeps each character's first occurrence in order: "banana" becomes "ban".
     */
    public String getDistinctString(String source) {
        HashSet<Character> chars = new HashSet<Character>();
        StringBuilder sb = new StringBuilder();

        for(char c : source.toCharArray()) {
            if (!chars.contains(c)) {
                sb.append(c);
                chars.add(c);
            }
        }

        return sb.toString();
    }

    /**
     * Points every given prefix at one table; a prefix already present is repointed.
     */
    private void insertIntoTableMap(String tableName, String[] prefixes) {
        for(String key : prefixes) {
            tableMap.put(key, tableName);
        }
    }

    /**
     * Rebuilds tableMap from the map table keyed by table name, so handleCreateTable treats those
     * tables as already created.
     */
    private void loadTableMap() throws SQLException {

        String sql = "select * FROM map";

        PreparedStatement ps = conn.prepareStatement(sql);
        ps.execute();

        ResultSet rs = ps.getResultSet();

        while (rs.next()) {
            String tbl = rs.getString("tablename");
            tableMap.put(tbl, tbl);
        }

        rs.close();
        ps.close();

    }

    /**
     * Lists the distinct table names in the sorted order of their keys and prints each row count;
     * the while loop keeps the last value read, and COUNT returns one row.
     */
    private void echoRecordCount() throws SQLException {
        String sqlt = "Select Count(*) as x FROM [%s]";

        // key -> prefix, value -> table name
        List<String> keys = new ArrayList<String>(tableMap.keySet());
        Collections.sort(keys);

        List<String> tables = new ArrayList<String>();
        for (String key : keys) {
            String table = tableMap.get(key);
            if (!tables.contains(table)) {
                tables.add(table);
            }
        }

        for (String table : tables) {
            String sql = String.format(sqlt, table);
            ResultSet rs = stat.executeQuery(sql);
            int pocet = 0;
            while (rs.next()) {
                pocet = rs.getInt(1);
            }
            System.out.println(String.format("Table: %s  RecordCount: %s", table, pocet));
        }
    }

    /**
     * Keeps the first copy of each character, separated by spaces; a space is skipped once one has
     * been appended, so the gaps between suffixes disappear: "em ami" becomes "e m a i". An empty
     * suffix makes substring throw.
     */
    private String getSearchableSuffix(String suffix) {
        StringBuilder sb = new StringBuilder();

        for(char c : suffix.toCharArray()) {
            if (sb.indexOf(String.valueOf(c)) == -1)
                sb.append(c + " ");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Lower-cases the word and passes it through Stringology.removeDuplicateCharacters, maps the
     * result to key positions on the given layout, reduces that path with ExtMath using
     * angleLimit, and turns each remaining point back into the character of the key under it.
     */
    public String getSwypeText(String normalizedWord, int angleLimit, Keyboard keyboard) {
        String text = Stringology.removeDuplicateCharacters(normalizedWord.toLowerCase());

        ArrayList<PointF> l = keyboard.getPoints(text);
        ArrayList<PointF> simple = ExtMath.getSimpleMutliLine(l, angleLimit, text);
        StringBuilder sb = new StringBuilder();
        for(PointF p : simple) {
            Keyboard.Key k = keyboard.getKey(p.x, p.y);
            sb.append(k.c);
        }
        return sb.toString();
    }

    /**
     * Reads the layout from the classpath under the package folder: each Row element gives a row
     * 50 units high and the next row starts 51 units lower. Keys are laid out left to right on a
     * total width of 320; on any exception the trace is printed and the keyboard built so far is
     * returned.
     */
    public Keyboard loadKeyboardXML(String sfile) {
        Keyboard keyboard = new Keyboard();
        int completeWidth = 320;
        float defaultWidth = 0.100f;

        try {
            String file = String.format("/com/selnovel/dictgen/%s", sfile);
            InputStream isr = this.getClass().getResourceAsStream(file);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turning off external general and parameter entities keeps the parser from resolving
            // entities that point outside the resource.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(isr);

            doc.getDocumentElement().normalize();

            NodeList nl = doc.getElementsByTagName("Row");

            int cnt = nl.getLength();
            int top = 0;
            for (int i = 0; i < cnt; i++) {
                Node n = nl.item(i);

                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) n;
                    NodeList keys = el.getElementsByTagName("Key");
                    int cntkeys = keys.getLength();

                    // Row and Key are inner classes, so each one is created through this keyboard
                    // instance.
                    Keyboard.Row r = keyboard.new Row();
                    r.height = 50;
                    int left = 0;
                    for (int j = 0; j < cntkeys; j++) {
                        Node chn = keys.item(j);

                        if (chn.getNodeType() == Node.ELEMENT_NODE) {
                            Element key = (Element) chn;
                            String codes = key.getAttribute("android:codes");

                            // only the first code of a key is used
                            String[] aCodes = codes.split(",");
                            // Only the first comma-separated code is read; its decimal value is
                            // cast to the UTF-16 character stored as both k.c and k.code.
                            int code = Integer.parseInt(aCodes[0]);
                            char c = (char) code;

                            Keyboard.Key k = keyboard.new Key();
                            k.c = c;
                            k.code = c;

                            if (key.hasAttribute("android:keyWidth")) {
                                String prc = key.getAttribute("android:keyWidth");
                                prc = prc.replace("%p", "");
                                prc = prc.replace("%", "");

                                // "10%p" loses its "%p" and becomes 0.10, giving a width of 0.10 *
                                // 320 = 32; a key without the attribute also gets 32.
                                float f = Float.parseFloat(prc) / 100f;
                                k.width = completeWidth * f;
                            } else {
                                k.width = completeWidth * defaultWidth; // default
                            }
                            k.left = left;
                            r.keys.add(k);
                            // left is an int, so the compound assignment truncates the fractional
                            // width: after keys 32.5 wide, left advances to 32, then 64, not 65.
                            left += k.width;

                        }
                    }
                    r.top = top;
                    top += r.height + 1;
                    keyboard.rows.add(r);
                }
            }
            return keyboard;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyboard;
    }

}
