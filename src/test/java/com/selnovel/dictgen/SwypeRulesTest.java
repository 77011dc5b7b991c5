/*
 * Tests the keyboard geometry and text helpers used to build swype strings. It loads layouts and
 * looks up keys by position, checks angle and direction values, simplifies polylines at a turn
 * limit, and strips diacritics.
 */
package com.selnovel.dictgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SwypeRulesTest {

	private static PointF point(float x, float y) {
		PointF p = new PointF();
		p.x = x;
		p.y = y;
		return p;
	}

	/**
	 * Reads the values as x,y pairs, so it expects an even count; an odd count makes xy[i + 1] go
	 * out of range.
	 */
	private static ArrayList<PointF> line(float... xy) {
		ArrayList<PointF> list = new ArrayList<PointF>();
		for (int i = 0; i < xy.length; i += 2) {
			list.add(point(xy[i], xy[i + 1]));
		}
		return list;
	}

	@Test
	void swypeTextFollowsTheKeyboardLayout() throws Exception {
		// A generator with default Params is used here only to load layouts and compute swype
		// text, and it is closed in finally.
		DBGenerator g = new DBGenerator(new Params());
		try {
			Keyboard qwerty = g.loadKeyboardXML("qwerty.xml");
			Keyboard qwertz = g.loadKeyboardXML("qwertz.xml");
			// z lies on the top row of qwertz, between e and i
			assertEquals("mezi", g.getSwypeText("mezi", 55, qwerty));
			assertEquals("mei", g.getSwypeText("mezi", 55, qwertz));
		} finally {
			g.close();
		}
	}

	@Test
	void anglesAndDirections() {
		PointF o = point(0, 0);
		// The y axis points down, as on a screen, so (0, -10) is 90 degrees and (10, 10) is 315.
		assertEquals(0, ExtMath.getAngle(o, point(10, 0)));
		assertEquals(90, ExtMath.getAngle(o, point(0, -10)));
		assertEquals(180, ExtMath.getAngle(o, point(-10, 0)));
		assertEquals(270, ExtMath.getAngle(o, point(0, 10)));
		assertEquals(315, ExtMath.getAngle(o, point(10, 10)));

		// getSmer accepts negative angles and maps each multiple of 45 to its own Smer constant.
		assertSame(ExtMath.Smer.V, ExtMath.getSmer(0));
		assertSame(ExtMath.Smer.S, ExtMath.getSmer(90));
		assertSame(ExtMath.Smer.Z, ExtMath.getSmer(180));
		assertSame(ExtMath.Smer.J, ExtMath.getSmer(-90));
		assertSame(ExtMath.Smer.SV, ExtMath.getSmer(45));
		assertSame(ExtMath.Smer.SZ, ExtMath.getSmer(135));
		assertSame(ExtMath.Smer.JV, ExtMath.getSmer(-45));
		assertSame(ExtMath.Smer.JZ, ExtMath.getSmer(-135));
	}

	@Test
	void simpleLineKeepsOnlyTheTurnsSharperThanTheLimit() {
		// A straight run collapses to its two end points. A 90-degree turn is kept at a limit of
		// 55 but dropped at 120, and a full reversal is kept.
		ArrayList<PointF> straight = line(0, 0, 10, 0, 20, 0);
		List<PointF> s = ExtMath.getSimpleMutliLine(straight, 55, "");
		assertEquals(List.of(straight.get(0), straight.get(2)), s);

		ArrayList<PointF> turn = line(0, 0, 10, 0, 10, 10);
		assertEquals(turn, ExtMath.getSimpleMutliLine(turn, 55, ""));
		assertEquals(2, ExtMath.getSimpleMutliLine(turn, 120, "").size());

		ArrayList<PointF> downAndUp = line(0, 0, 0, 10, 0, 0);
		assertEquals(downAndUp, ExtMath.getSimpleMutliLine(downAndUp, 55, ""));
	}

	@Test
	void keysAreFoundByPosition() throws Exception {
		DBGenerator g = new DBGenerator(new Params());
		Keyboard k = g.loadKeyboardXML("qwerty.xml");
		g.close();

		// Upper-case Q still finds the q key, and '1' has no key in this layout and adds no point,
		// so only two points come back.
		ArrayList<PointF> points = k.getPoints("Q1m");
		assertEquals(2, points.size());
		assertEquals('q', k.getKey(points.get(0).x, points.get(0).y).c);
		assertEquals('m', k.getKey(points.get(1).x, points.get(1).y).c);
		// A position outside every key returns null.
		assertNull(k.getKey(1000, 25));
	}

	@Test
	void normalisationAndGeneralisation() {
		// Normalisation strips diacritics but keeps case and spaces; generalisation also
		// lower-cases.
		assertEquals("Zlutoucky kun", Stringology.getNormalizedString("Žluťoučký kůň"));
		assertEquals("scek", Stringology.getGeneralizedString("ŠČŘĽ"));
	}
}
