/*
 * Reduces words to coarser forms by per-character mapping, with all methods static and sharing no
 * state. Two folding tables put plain and accented Latin letters into groups: getGeneralizedChar
 * uses ten groups and getMoreGeneralizedChar uses six. The string methods run one of these tables
 * over each character. The Rev methods go the other way and list the plain letters of a group.
 * getNormalizedChar strips accents, and the consonant helpers build on it; two further helpers
 * collapse repeated characters and drop repeated words.
 */
package com.selnovel.dictgen;

import java.util.HashSet;

public class Stringology {

	public static String getGeneralizedString(String word) {
		// The result has exactly one character per input character, so its length equals the input
		// length; only the letters listed in getGeneralizedChar change, and case is lowered.
		StringBuilder sb = new StringBuilder(word.length());
		char[] chars = word.toCharArray();
		for (char c : chars) {
			sb.append(getGeneralizedChar(c));
		}
		return sb.toString();
	}
	
	public static String getMoreGeneralizedString(String word) {
		StringBuilder sb = new StringBuilder(word.length());
		char[] chars = word.toCharArray();
		for (char c : chars) {
			sb.append(getMoreGeneralizedChar(c));
		}
		return sb.toString();
	}

	/**
	 * Lists, in alphabetical order, the plain lowercase letters whose group representative is c;
	 * for example 's' gives "ads". A char that is not a representative, such as 'a', gives "", and
	 * accented letters never appear in the result.
	 */
	public static String getGeneralizedCharRev(char c) {
		StringBuilder sb = new StringBuilder();
		for (char cc : "abcdefghijklmnopqrstuvwxyz".toCharArray()) {
			if (getGeneralizedChar(cc) == c) {
				sb.append(cc);
			}
		}

		return sb.toString();
	}
	
	/**
	 * Same as getGeneralizedCharRev but over the coarser table; for example 'd' gives "adfgs" and
	 * 'e' gives "eqrtw".
	 */
	public static String getMoreGeneralizedCharRev(char c) {
		StringBuilder sb = new StringBuilder();
		for (char cc : "abcdefghijklmnopqrstuvwxyz".toCharArray()) {
			if (getMoreGeneralizedChar(cc) == c) {
				sb.append(cc);
			}
		}

		return sb.toString();
	}

	// Maps a letter (accented ones included) to one representative of its group of neighbouring keys
	public static char getGeneralizedChar(char c) {
		// Lowering first lets uppercase letters reach the same cases. A char matching no case,
		// such as a digit, is returned lowercased and otherwise unchanged. The 26 plain letters
		// fall into ten groups whose representatives are s, c, e, g, u, k, n, p, q and z.
		c = Character.toLowerCase(c);
		switch (c) {
		case 'a':
		case 'd':
		case 's':
		case 'à':
		case 'á':
		case 'â':
		case 'ã':
		case 'ä':
		case 'å':
		case 'æ':
		case 'ð':
		case 'ā':
		case 'ă':
		case 'ą':
		case 'ď':
		case 'đ':
		case 'ś':
		case 'ŝ':
		case 'ş':
		case 'š':
		case 'ǻ':
		case 'ǽ':
			c = 's';
			break;
		case 'b':
		case 'c':
		case 'v':
		case 'ç':
		case 'ć':
		case 'ĉ':
		case 'ċ':
		case 'č':
			c = 'c';
			break;
		case 'e':
		case 'r':
		case 't':
		case 'è':
		case 'é':
		case 'ê':
		case 'ë':
		case 'ē':
		case 'ě':
		case 'ŕ':
		case 'ŗ':
		case 'ř':
		case 'ţ':
		case 'ť':
		case 'ŧ':
			c = 'e';
			break;
		case 'f':
		case 'g':
		case 'h':
		case 'ğ':
		case 'ġ':
		case 'ĥ':
		case 'ħ':
			c = 'g';
			break;
		case 'i':
		case 'u':
		case 'y':
		case 'ì':
		case 'í':
		case 'î':
		case 'ï':
		case 'ù':
		case 'ú':
		case 'û':
		case 'ü':
		case 'ý':
		case 'ÿ':
		case 'ĩ':
		case 'ī':
		case 'ĭ':
		case 'į':
		case 'ı':
		case 'ũ':
		case 'ū':
		case 'ŭ':
		case 'ů':
		case 'ű':
		case 'ų':
		case 'ŷ':
		case 'ỳ':
			c = 'u';
			break;
		case 'j':
		case 'k':
		case 'l':
		case 'ĵ':
		case 'ķ':
		case 'ĺ':
		case 'ļ':
		case 'ľ':
		case 'ŀ':
		case 'ł':
			c = 'k';
			break;
		case 'm':
		case 'n':
		case 'ñ':
		case 'ń':
		case 'ņ':
		case 'ň':
			c = 'n';
			break;
		case 'o':
		case 'p':
		case 'ò':
		case 'ó':
		case 'ô':
		case 'õ':
		case 'ö':
		case 'ō':
			c = 'p';
			break;
		case 'q':
		case 'w':
		case 'ŵ':
		case 'ẁ':
		case 'ẃ':
		case 'ẅ':
			c = 'q';
			break;
		case 'x':
		case 'z':
		case 'ź':
		case 'ż':
		case 'ž':
			c = 'z';
			break;
		default:
			break;
		}
		return c;
	}
	
	// Like getGeneralizedChar, but with fewer and larger groups
	public static char getMoreGeneralizedChar(char c) {
		// The six representatives are d, n, c, e, k and i. Some accented letters land in a
		// different group than in getGeneralizedChar; for example 'ĥ' goes to 'k' here but to 'g'
		// there.
		c = Character.toLowerCase(c);
		switch (c) {
		case 'a':
		case 'd':
		case 'f':
		case 'g':
		case 's':
		case 'à':
		case 'á':
		case 'â':
		case 'ã':
		case 'ä':
		case 'å':
		case 'æ':
		case 'ð':
		case 'ā':
		case 'ă':
		case 'ą':
		case 'ď':
		case 'đ':
		case 'ğ':
		case 'ġ':
		case 'ś':
		case 'ŝ':
		case 'ş':
		case 'š':
		case 'ǻ':
		case 'ǽ':
			c = 'd';
			break;
		case 'b':
		case 'm':
		case 'n':
		case 'ñ':
		case 'ń':
		case 'ņ':
		case 'ň':
			c = 'n';
			break;
		case 'c':
		case 'v':
		case 'x':
		case 'z':
		case 'ç':
		case 'ć':
		case 'ĉ':
		case 'ċ':
		case 'č':
		case 'ź':
		case 'ż':
		case 'ž':
			c = 'c';
			break;
		case 'e':
		case 'q':
		case 'r':
		case 't':
		case 'w':
		case 'è':
		case 'é':
		case 'ê':
		case 'ë':
		case 'ē':
		case 'ě':
		case 'ŕ':
		case 'ŗ':
		case 'ř':
		case 'ţ':
		case 'ť':
		case 'ŧ':
		case 'ŵ':
		case 'ẁ':
		case 'ẃ':
		case 'ẅ':
			c = 'e';
			break;
		case 'h':
		case 'j':
		case 'k':
		case 'l':
		case 'ĥ':
		case 'ħ':
		case 'ĵ':
		case 'ķ':
		case 'ĺ':
		case 'ļ':
		case 'ľ':
		case 'ŀ':
		case 'ł':
			c = 'k';
			break;
		case 'i':
		case 'o':
		case 'p':
		case 'u':
		case 'y':
		case 'ì':
		case 'í':
		case 'î':
		case 'ï':
		case 'ò':
		case 'ó':
		case 'ô':
		case 'õ':
		case 'ö':
		case 'ù':
		case 'ú':
		case 'û':
		case 'ü':
		case 'ý':
		case 'ÿ':
		case 'ĩ':
		case 'ī':
		case 'ĭ':
		case 'į':
		case 'ı':
		case 'ō':
		case 'ũ':
		case 'ū':
		case 'ŭ':
		case 'ů':
		case 'ű':
		case 'ų':
		case 'ŷ':
		case 'ỳ':
			c = 'i';
			break;
		default:
			break;
		}
		return c;
	}

	
	public static String getNormalizedString(String word) {
		StringBuilder sb = new StringBuilder(word.length());
		char [] chars = word.toCharArray();
		for(char c : chars){
			sb.append(getNormalizedChar(c));
		}
		return sb.toString();
	}
	
	/**
	 * Normalizing first means accented vowels are removed too; for example "Crème" becomes "Creme"
	 * and then "Crm". Here 'y' counts as a consonant and is kept.
	 */
	public static String getConsonants(String word) {
		StringBuilder sb = new StringBuilder(word.length());
		word = getNormalizedString(word);
		char [] chars = word.toCharArray();
		for(char c : chars){
			if(c=='a' || c=='e' || c=='i' ||  c=='o' ||c=='u'){
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	// Drops vowels except for the first and the last character
	public static String getSearchForConsonants(String word) {
		StringBuilder sb = new StringBuilder(word.length());
		word = getNormalizedString(word);
		char [] chars = word.toCharArray();
		for(int i = 0;i <chars.length;i++){
			char c = chars[i];
			c = getNormalizedChar(c);
			if(i>0 && i<chars.length - 1){
				if(c=='a' || c=='e' || c=='i' || c=='y' ||  c=='o' ||c=='u'){
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	// Strips diacritics, keeping the case of the character
	public static char getNormalizedChar(char c) {
		// Any char that isn't lowercase, including digits and punctuation, takes the upper path.
		// This is harmless because toUpperCase leaves such chars unchanged.
		boolean upper = true;
		if(Character.isLowerCase(c)){
			upper = false;
		}else{
			c = Character.toLowerCase(c);
		}
		// Each case collapses to a single char, so a ligature such as 'æ' becomes just 'a'. Chars
		// not listed, such as 'ı', pass through with only their case restored; for example 'É'
		// goes to 'é', then 'e', then 'E'.
		switch (c) {
		case 'a':
		case 'à':
		case 'á':
		case 'â':
		case 'ã':
		case 'ä':
		case 'å':
		case 'æ':
		case 'ā':
		case 'ă':
		case 'ą':
		case 'ǻ':
		case 'ǽ':
			c ='a';
			break;
		case 'e':
		case 'è':
		case 'é':
		case 'ê':
		case 'ë':
		case 'ē':
		case 'ě':
			c ='e';
			break;
		case 'i':
		case 'ì':
		case 'í':
		case 'î':
		case 'ï':
		case 'ĩ':
		case 'ī':
		case 'ĭ':
		case 'į':
			c ='i';
			break;
		case 'o':
		case 'ò':
		case 'ó':
		case 'ô':
		case 'õ':
		case 'ö':
		case 'ō':
			c ='o';
			break;
		case 'u':
		case 'ù':
		case 'ú':
		case 'û':
		case 'ü':
		case 'ũ':
		case 'ū':
		case 'ŭ':
		case 'ů':
		case 'ű':
		case 'ų':
			c ='u';
			break;
		case 'y':
		case 'ÿ':
		case 'ŷ':
		case 'ỳ':
		case 'ý':
			c ='y';
			break;
		case 'c':
		case 'ç':
		case 'ć':
		case 'ĉ':
		case 'ċ':
		case 'č':
			c ='c';
			break;
		case 'd':
		case 'ð':
		case 'ď':
		case 'đ':
			c ='d';
			break;
		case 's':
		case 'ŝ':
		case 'š':
		case 'ş':
		case 'ś':
			c ='s';
			break;
		case 't':
		case 'ţ':
		case 'ť':
		case 'ŧ':
			c ='t';
			break;
		case 'z':
		case 'ź':
		case 'ż':
		case 'ž':
			c ='z';
			break;
		case 'g':
		case 'ğ':
		case 'ġ':
			c ='g';
			break;
		case 'h':
		case 'ĥ':
		case 'ħ':
			c ='h';
			break;
		case 'r':
		case 'ŕ':
		case 'ŗ':
		case 'ř':
			c ='r';
			break;
		case 'l':
		case 'ĺ':
		case 'ļ':
		case 'ľ':
		case 'ŀ':
		case 'ł':
			c ='l';
			break;
		case 'j':
		case 'ĵ':
			c ='j';
			break;
		case 'k':
		case 'ķ':
			c ='k';
			break;
		case 'w':
		case 'ŵ':
		case 'ẁ':
		case 'ẃ':
		case 'ẅ':
			c ='w';
			break;
		case 'n':
		case 'ñ':
		case 'ń':
		case 'ņ':
		case 'ň':
			c ='n';
			break;
		}
		if(!upper){
			return c;
		}
		return Character.toUpperCase(c);
	}

	public static String removeDuplicateCharacters(String source) {
		// Without this early return, reading chars[0] would throw on an empty string.
		if(source.length()==0){
			return source;
		}
		StringBuilder sb = new StringBuilder();
		char[] chars = source.toCharArray();
		char lastchar = chars[0];
		sb.append(lastchar);
		// Only adjacent repeats are collapsed, not all duplicates; for example "aabba" gives
		// "aba".
		for(int i = 1; i < chars.length; i++){
			char ch = chars[i];
			if(ch != lastchar){
				sb.append(ch);
				lastchar = ch;
			}
		}
		return sb.toString();

	}
	
	public static String getDistinctWords(String text){
		HashSet<String> hs = new HashSet<String>();
		// Splitting on a single space means two spaces in a row produce an empty token; it is kept
		// once, like any other word. Matching is case-sensitive.
		String [] words = text.split(" ");
		StringBuilder sb = new StringBuilder();
		// Keeps the first occurrence of each word in input order and appends a space after each
		// kept word; for example "the cat the dog" gives "the cat dog".
		for(String w : words){
			w = w.trim();
			if(hs.contains(w))
				continue;
			else
				sb.append(w + " ");
			hs.add(w);
		}
		// Drops the trailing space left by the last appended word.
		return sb.substring(0, sb.length() - 1);
	}

}
