/*
 * Models a keyboard as rows of keys, so a pixel position can be resolved to a key and a text can
 * be turned into a list of key-center points. Rows and keys are filled in by callers through the
 * public lists and fields. Lookups by character are linear scans that return the first match, so a
 * character placed on two keys always resolves to the earlier one.
 */
package com.selnovel.dictgen;

import java.util.ArrayList;

public class Keyboard {

	public ArrayList<Row> rows;

	public Keyboard() {
		rows = new ArrayList<Keyboard.Row>();
	}

	public int getRowIndex(char c) {
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			if (r.getIndexOfKey(c) > -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * mereno od leveho horniho rohu v px
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Key getKey(float x, float y) {

		// ziskat radek
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			// je mys v radku?
			if (r.isInY(y)) {
				for (int j = 0; j < r.keys.size(); j++) {
					Key k = r.keys.get(j);
					if (k.isInX(x)) {
						return k;
					}
				}
			}
		}
		return null;
	}

	public ArrayList<PointF> getPoints(String text){
		ArrayList<PointF> list = new ArrayList<PointF>();
		
		// Text is lowercased first, and characters found on no key are skipped, so the result can
		// be shorter than the text.
		for (char c : text.toLowerCase().toCharArray()) {
			int rowIndex = getRowIndex(c);
			if(rowIndex == -1)
				continue;
			
			Row row = rows.get(rowIndex);
			int keyIndex = row.getIndexOfKey(c);
			Key k = row.keys.get(keyIndex);
			
			PointF p = new PointF();
			// Assumes every row above has this row's height and ignores top; for example, rowIndex
			// 2 with height 40 gives y = 80 + 20 = 100.
			p.y = (rowIndex * row.height) + (row.height/2);
			p.x = k.getCenterX();
			list.add(p);
		}
		return list;
	}

	public class Row {
		ArrayList<Key> keys;
		public float top;
		public float height;

		public Row() {
			keys = new ArrayList<Key>();

		}

		public int getIndexOfKey(char c) {
			for (int i = 0; i < keys.size(); i++) {
				Key k = keys.get(i);
				if (k.c == c) {
					return i;
				}
			}
			return -1;
		}

		public boolean isInY(float y) {
			// Both bounds are exclusive, so a y exactly on a row edge falls in no row and getKey
			// returns null.
			if (top < y && y < top + height) {
				return true;
			}
			return false;
		}

	}

	public class Key {

		public char c;
		public float width;
		public int code;
		public int x, y;
		public float left;

		public Key() {

		}

		public float getCenterX() {
			return this.left + (this.width / 2);
		}

		public boolean isInX(float x) {
			if (x > left && x < left + width) {
				return true;
			}
			return false;
		}

	}
}
