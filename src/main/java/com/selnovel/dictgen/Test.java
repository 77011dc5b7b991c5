/*
 * Inspects and reshapes a SQLite word database through JDBC: the constructor opens the database,
 * and the methods then check stored word lengths against prefix-named tables, count words per
 * letter group, build and fill FTS3 tables, and test FTS offset strings. Every method runs its SQL
 * through the one Statement the constructor creates, so the constructor must run first, and
 * running a new query on that Statement closes the result set it returned before. Start runs only
 * the word-length check; the other methods are called one by one, and they report through standard
 * output.
 */
package com.selnovel.dictgen;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Test {
    public Test() throws ClassNotFoundException,
            SQLException {


        Class.forName("org.sqlite.JDBC");
        String file = "c:\\Temp\\Android8\\czech12.db";
        conn = DriverManager.getConnection("jdbc:sqlite:" + file);
        stat = conn.createStatement();
        stat.execute("PRAGMA synchronous = 0;");
    }

    public void Start() throws SQLException, NumberFormatException, IOException {

        // Only the length check runs here; makeTables, testSizes and the other helpers have to be
        // called directly.
        checkForShortWordsInLongWay();
    }

    /**
     * All table names from map are read into a list first, because running the per-table queries
     * on the shared Statement would close the map result set halfway through.
     */
    private void checkForShortWordsInLongWay() throws SQLException {
        String sql = "Select tablename FROM map ORDER BY prefix";
        ResultSet rs = stat.executeQuery(sql);
        ArrayList<String> tabs = new ArrayList<>();
        while (rs.next()) {
            String table = rs.getString("tablename");
            tabs.add(table);
        }

        ArrayList<StructCorrect> toRepair = new ArrayList<Test.StructCorrect>();

        for (String table : tabs) {
            // catch all words not longer than the table name
            String sqlTpl = String
                    .format("Select * FROM [%s] WHERE wrdlen <= %s AND suffix > 0", table, table.length());
            rs = stat.executeQuery(sqlTpl);
            while (rs.next()) {
                String word = rs.getString("wordbase");
                boolean isOk = isCorrectLength(tabs, word);

                StructCorrect sc = new StructCorrect();
                sc.table = table;
                sc.word = word;

                toRepair.add(sc);

                System.out.printf("table:%s word:%s isOk:%s\n", table, word, isOk);
            }
            rs.close();
        }
    }

    /**
     * Pairs a word with the name of the table it was read from.
     */
    class StructCorrect {
        public String word;
        public String table;
    }

    /**
     * Starts from the length of the built name (upper-cased first letter plus the generalized
     * rest) and raises it to the longest table name that starts with that name. The result is true
     * when that length is at most the word length. Example: if the built name has 3 characters and
     * tables of length 3 and 5 match it, len becomes 5, so a 4-letter word gives false.
     */
    private boolean isCorrectLength(List<String> tables, String word) {
        String contName = Character.toUpperCase(word.charAt(0)) + Stringology.getGeneralizedString(word.substring(1));
        int len = contName.length();
        for (String tbl : tables) {
            if (tbl.startsWith(contName)) {
                int tblLen = tbl.length();
                if (tblLen > len) { // longest matching table name
                    len = tbl.length();
                }
            }
        }
        return len <= word.length(); //this is correct length
    }

    private void makeTables() throws NumberFormatException, SQLException, IOException {
        // Runs for i = 500, 1000, ..., 14500, which makes 29 tables from C500 to C14500. Each one
        // gets the first i rows of COMPLETE whose wordbase matches 'n*'. Because createTable is
        // called without overwrite, this fails with an SQLException if one of the tables already
        // exists.
        for (int i = 500; i < 15000; i += 500) {
            String table = "C" + Integer.toString(i);
            createTable(table, false);
            String it = "INSERT INTO " + table + " "
                    +
                    "(wordbase, normwordbase, searchtext, gensearchtext,  swype, genswype, isbwu, suffix, cntr, wrdlen) ";
            String sqlt = it +
                    "select wordbase, normwordbase, searchtext, gensearchtext, swype,genswype, isbwu, suffix, cntr, wrdlen "
                    +
                    "FROM COMPLETE WHERE wordbase MATCH 'n*' LIMIT " + i;
            stat.execute(sqlt);
        }
    }

    /**
     * Builds an FTS3 virtual table with the word columns; the insert in makeTables leaves profil
     * unset. With overwrite true, any existing table of that name is dropped first.
     */
    private void createTable(String table, boolean overwrite) throws SQLException,
            NumberFormatException,
            IOException {
        String template = "CREATE VIRTUAL TABLE  \"%s\" USING fts3(\"wordbase\" TEXT NOT NULL UNIQUE, \"normwordbase\" TEXT NOT NULL, \"searchtext\" TEXT NOT NULL, \"gensearchtext\" TEXT NOT NULL,  \"swype\" TEXT NOT NULL, \"genswype\" TEXT NOT NULL, \"isbwu\" INTEGER NOT NULL, \"suffix\" INTEGER NOT NULL, \"cntr\" INTEGER INTEGER DEFAULT 0, \"wrdlen\" INTEGER NOT NULL, \"profil\" INTEGER );";

        String sql = null;
        if (overwrite) {
            sql = String.format("DROP TABLE IF EXISTS \"%s\"; ", table);
            stat.execute(sql);
        }

        sql = String.format(template, table);
        stat.executeUpdate(sql);
    }

    /**
     * Keeps the first len+1 characters fixed and makes one LIKE clause for each character that
     * getMoreGeneralizedCharRev returns for each of the trailing characters. Example: prefix
     * "abcd" with lenToKeep 2 gives len 2, fixed part "abc" and trailing "cd". If no clause is
     * produced, cutting off the last " OR " throws StringIndexOutOfBoundsException.
     */
    private String testStringy(String prefix, int lenToKeep) {
        int len = prefix.length() - lenToKeep;
        String fixPrefix = prefix.substring(0, len + 1);
        StringBuilder sb = new StringBuilder();
        char[] genPostfixy = prefix.substring(len).toCharArray();
        for (char c : genPostfixy) {
            String normPost = Stringology.getMoreGeneralizedCharRev(c);
            for (char cc : normPost.toCharArray()) {
                String q = "normwordbase LIKE '" + fixPrefix + cc + "%' OR ";
                sb.append(q);
            }
        }
        return sb.substring(0, sb.length() - " OR ".length());
    }

    /**
     * Counts the COMPLETE rows that match each letter A to Z. Letters with more than 1500 rows are
     * split further by testSubSize, starting at level 2.
     */
    private void testSizes() throws SQLException {
        String abeceda = "abcdefghijklmnopqrstuvwxyz".toUpperCase();

        final char[] chars = abeceda.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            String c = String.valueOf(chars[i]);
            String sql = String.format("Select COUNT(*) as pocet FROM COMPLETE WHERE normwordbase MATCH '%s*'", c);
            ResultSet rs = stat.executeQuery(sql);
            int pocet = 0;
            if (rs.next()) {
                pocet = rs.getInt(1);
                System.out.println(String.format("CHAR:%s Count:%S", c, pocet));
            }

            rs.close();
            if (pocet > 1500) {
                testSubSize(c.toLowerCase(), null, 2);
            }
        }
    }

    /**
     * A norm condition without a space is treated as a prefix and wrapped in a LIKE, while one
     * with a space is used as raw SQL. Rows are counted per genwordbase substring, which has the
     * given length. Groups above 2000 recurse with that group key as the gen prefix and level+1.
     * Smaller groups only print a SELECT ... INTO statement, which is never executed.
     */
    public void testSubSize(String whereNormWordCondition, String whereGenWordCondition, int level) throws SQLException {

        String whereToSQL = whereNormWordCondition;
        String whereToSQL2 = whereGenWordCondition;

        if (!whereToSQL.contains(" ")) {
            whereToSQL = "normwordbase LIKE '" + whereToSQL + "%'";
        }

        if (whereGenWordCondition != null)
            whereToSQL2 = "genwordbase LIKE '" + whereToSQL2 + "%'";

        String sql = null;

        if (whereGenWordCondition == null)
            sql = String
                    .format("Select COUNT(*) as pocet, substr(genwordbase,0,%s) as iq "
                            +
                            " FROM COMPLETE WHERE %s GROUP BY substr(genwordbase,0,%s)", level, whereToSQL, level);
        else
            sql = String
                    .format("Select COUNT(*) as pocet, substr(genwordbase,0,%s) as iq "
                            +
                            " FROM COMPLETE WHERE %s AND %s  GROUP BY substr(genwordbase,0,%s)", level, whereToSQL,
                            whereToSQL2, level);

        ResultSet rs = stat.executeQuery(sql);
        int pocet = 0;
        HashMap<String, Integer> mgm = new HashMap<String, Integer>();
        // Counts for a repeated key are summed, so a group key seen twice is not lost.
        while (rs.next()) {
            pocet = rs.getInt(1);
            String mgenVal = rs.getString(2);
            if (mgm.containsKey(mgenVal))
                mgm.put(mgenVal, mgm.get(mgenVal) + pocet);
            else
                mgm.put(mgenVal, pocet);
        }

        rs.close();

        System.out.println("-------MOREGEN-------");
        for (String s : mgm.keySet()) {
            int pct = mgm.get(s);
            System.out.println(String.format("CHAR:%s Count:%S", s, pct));
            if (pct > 2000)
                testSubSize(whereNormWordCondition, s, level + 1);

            else {
                String tbl = whereNormWordCondition.toUpperCase();
                String sqlq = null;
                if (whereGenWordCondition == null) {
                    String sqlt = "select wordbase, normwordbase, searchtext, gensearchtext, genmoresearchtext, isbwu, suffix, cntr, wrdlen INTO %s FROM COMPLETE WHERE %s ";
                    sqlq = String.format(sqlt, tbl, whereToSQL);
                } else {
                    String sqlt = "select wordbase, normwordbase, searchtext, gensearchtext, genmoresearchtext, isbwu, suffix, cntr, wrdlen INTO %s FROM COMPLETE WHERE %s AND %s ";
                    // The suffix is the gen prefix passed into this call, not the group key s, so
                    // every small group under prefix "x" prints the same target table "A-x".
                    tbl += "-" + whereGenWordCondition;
                    sqlq = String.format(sqlt, tbl, whereToSQL, whereToSQL2);
                }
                System.out.println(sqlq);
            }
        }

        System.out.println("-----END----------");

    }

    /**
     * Keeps the first occurrence of each character in order, for example "banana" becomes "ban".
     */
    public String getDistinctString(String source) {
        HashSet<Character> chars = new HashSet<Character>();
        StringBuilder sb = new StringBuilder();
        for (char c : source.toCharArray()) {
            if (!chars.contains(c)) {
                sb.append(c);
                chars.add(c);
            }
        }

        return sb.toString();
    }

    public void testSearch(String column, String test) throws SQLException {

        // Doubling single quotes keeps a quote in the search term inside the SQL literal, so
        // "d'oh" becomes 'd''oh*'.
        String tpl = "SELECT * FROM \"CNe\" WHERE " + column + " MATCH '" + test.replace("'", "''") + "*';";
        ResultSet rs = stat.executeQuery(tpl);
        while (rs.next()) {
            System.out.println(rs.getString(1) + ";" + rs.getString(2));
        }
        rs.close();
    }

    Connection conn = null;
    Statement stat = null;

    public void createTable() throws SQLException {
        // Uses the porter tokenizer, so FTS matches on this table work on stemmed words.
        String template = "CREATE VIRTUAL TABLE  \"Test\" USING fts3(\"wordbase\" TEXT NOT NULL, \"Code\" TEXT, tokenize=porter);";
        stat.execute(template);
    }

    public void fillTable() throws SQLException {
        // Clears the table first, so calling this again leaves one row per word rather than
        // duplicates.
        stat.execute("DELETE FROM Test");
        String[] s = new String[]{"ahoj", "kurva", "kokot", "kobliha", "frustrated"};
        String tpl = "INSERT INTO \"Test\" (\"wordbase\" , \"Code\") VALUES (\"%s\",\"%s\");";
        for (String word : s) {
            String sql = String.format(tpl, word, getCode(word));
            stat.execute(sql);
        }
    }

    public void testVypocet(String prefix) throws SQLException {
        ResultSet rs = stat.executeQuery(
                "SELECT wordbase,normwordbase,suffix,isbwu,searchtext, offsets(C112) as off FROM C112 WHERE C112 MATCH  \"'p e l e c h u' 'pele*'\"");
        // Spaces are removed before counting, so "p e l e c h u" gives 7, the number of prefix
        // letters that compareOffsets must chain.
        int prefixLen = prefix.replace(" ", "").length();
        while (rs.next()) {
            String offset = rs.getString("off");
            String word = rs.getString("normwordbase");
            String search = rs.getString("searchtext");

            boolean cmpr = compareOffsets(2, prefixLen, offset);
            if (cmpr) {
                System.out
                        .print(String.format("OK - Prefix:%s Word:%s SearchText:%s Compare:%s\n", prefix, word, search,
                                cmpr));
            }
        }
    }

    /**
     * Keeps groups of column index 2 and chains the term numbers in the second value of each
     * group. A term is accepted when it is one above the last accepted term. A later term whose
     * byte offset differs from the last accepted one rejects the row. Once the last accepted term
     * equals prefixLen-1, the result is true. Example: prefixLen 3 with "2 0 0 1 2 1 2 1 2 2 4 1"
     * skips term 0, accepts terms 1 and 2, and returns true. "2 1 2 1 2 3 6 1" returns false at
     * term 3.
     */
    public boolean compareOffsets(int columnIndex, int prefixLen, String offsets) {
        // offsets: groups of 4 values - column, term, byte offset, size
        prefixLen--;
        // An empty offsets string splits into one empty token, and parseInt then throws
        // NumberFormatException. A trailing incomplete group throws
        // ArrayIndexOutOfBoundsException.
        String[] aOffsets = offsets.split(" ");
        int n = aOffsets.length;

        int lastIndexOfTermToSearch = 0;
        int laststartIndexInSearchedTerm = 0;

        for (int i = 0; i < n; i += 4) {
            int column = Integer.parseInt(aOffsets[i]);
            // stop if we've passed our searched column.
            if (column > columnIndex) {
                break;
            }
            if (column == columnIndex) {
                // Comparing only same columns position indexes
                int indexOfTermToSearch = Integer.parseInt(aOffsets[i + 1]);
                int startIndexInSearchedTerm = Integer.parseInt(aOffsets[i + 2]);

                if (startIndexInSearchedTerm == 0 && indexOfTermToSearch == 0) {
                    continue;
                }

                if (startIndexInSearchedTerm > 0 && indexOfTermToSearch > 0) {
                    // 1st searched term could be next or even more,
                    if (indexOfTermToSearch == lastIndexOfTermToSearch + 1) {
                        // we have to handle case aaa bbb AND aaa bbb
                        // this will match aaa bbb also
                        lastIndexOfTermToSearch = indexOfTermToSearch;
                        laststartIndexInSearchedTerm = startIndexInSearchedTerm;
                    } else if (
                            indexOfTermToSearch >= lastIndexOfTermToSearch &&
                            startIndexInSearchedTerm != laststartIndexInSearchedTerm) {
                        return false;
                    }
                }

                if (lastIndexOfTermToSearch == prefixLen) {
                    return true;
                }

            }
        }
        // this will result in case when searching more words within fixed distance
        // smaller than 1st search phrase
        return true;
    }

    /**
     * The separator is added after every character, and trim only removes whitespace, so "ab"
     * becomes "aqwsz|bvghjn|". A character without a mapping adds just "|".
     */
    public String getCode(String word) {
        StringBuilder sb = new StringBuilder();
        for (char c : word.toCharArray()) {
            sb.append(getAroundKeys(c) + "|");
        }
        return sb.toString().trim();
    }

    /**
     * Only lowercase a to z have a string; anything else, including upper case, gets an empty
     * string.
     */
    public static String getAroundKeys(char c) {
        String result = "";
        if (c == 'a') {
            result = "aqwsz";
        } else if (c == 'b') {
            result = "bvghjn";
        } else if (c == 'c') {
            result = "cxdfgv";
        } else if (c == 'd') {
            result = "dserfcx";
        } else if (c == 'e') {
            result = "erfdsw";
        } else if (c == 'f') {
            result = "fdrtgvcx";
        } else if (c == 'g') {
            result = "gftyhbvc";
        } else if (c == 'h') {
            result = "hgyujnbv";
        } else if (c == 'i') {
            result = "iolkju";
        } else if (c == 'j') {
            result = "jhuikmnb";
        } else if (c == 'k') {
            result = "kjiolmn";
        } else if (c == 'l') {
            result = "lmkop";
        } else if (c == 'm') {
            result = "mnjkl";
        } else if (c == 'n') {
            result = "nbhjkm";
        } else if (c == 'o') {
            result = "oplki";
        } else if (c == 'p') {
            result = "pol";
        } else if (c == 'q') {
            result = "qwa";
        } else if (c == 'r') {
            result = "ertfd";
        } else if (c == 's') {
            result = "sawedxz";
        } else if (c == 't') {
            result = "rtyhgf";
        } else if (c == 'u') {
            result = "uyijh";
        } else if (c == 'v') {
            result = "vcfghb";
        } else if (c == 'w') {
            result = "qwesa";
        } else if (c == 'x') {
            result = "xzsdfc";
        } else if (c == 'y') {
            result = "tyuhg";
        } else if (c == 'z') {
            result = "asdxz";
        }
        return result;
    }

}
