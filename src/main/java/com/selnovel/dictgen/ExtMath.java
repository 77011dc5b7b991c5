package com.selnovel.dictgen;

import java.util.ArrayList;

/**
 * Angles are in degrees measured from the positive x axis.
 */
public class ExtMath {

	public enum Smer {
		S, SV, V, JV, J, JZ, Z, SZ, START
	};

	public static double getLength(PointF from, PointF to) {
		double l = 0;

		double m = to.x - from.x;
		double n = to.y - from.y;
		m = Math.pow(m, 2);
		n = Math.pow(n, 2);
		l = Math.sqrt(m + n);

		return l;
	}

	/**
	 * uhel ve stupnich v rozsahu <-180, 180>, pro y > 0 zaporny
	 */
	public static double getAngleSpecial(PointF from, PointF to) {

		// For example, (0,0) to (1,1) gives -45 and (0,0) to (1,-1) gives 45. Equal points divide
		// 0 by 0 and give NaN.
		double x1 = 1d;
		double y1 = 0d;
		double x2 = to.x - from.x;
		double y2 = to.y - from.y;

		// uhel od osy X
		double cosFi = (x1 * x2 + y1 * y2)
				/ (Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2)) * Math
						.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2)));

		double angle = Math.acos(cosFi);
		angle = 180 * angle / Math.PI;
		int subResult = (int) (angle * 1000);
		// This is integer division, so 45.678 degrees becomes 45678 / 1000 = 45. The result is
		// whole degrees truncated toward zero.
		double result = subResult / 1000;

		// pokud y > 0, uhel je zaporny
		if (y2 > 0) {
			result *= -1;
		}

		if (result == 360) {
			result = 0;
		}

		return result;
	}

	public static double getAngle(PointF from, PointF to) {

		double x1 = 1d;
		double y1 = 0d;
		double x2 = to.x - from.x;
		double y2 = to.y - from.y;

		// uhel od osy X
		double cosFi = (x1 * x2 + y1 * y2)
				/ (Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2)) * Math
						.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2)));

		double angle = Math.acos(cosFi);
		angle = 180 * angle / Math.PI;
		int subResult = (int) (angle * 1000);

		double result = subResult / 1000;

		// pokud y > 0, prevest na <180, 360>
		if (y2 > 0) {
			// (0,0) to (1,1) gives 315 here. Truncation can leave 0 while y2 > 0, for example at
			// 0.4 degrees; that becomes 360 and is mapped back to 0 below.
			result = 360 - result;
		}

		if (result == 360) {
			result = 0;
		}

		return result;
	}

	/**
	 * Zjednodusi lomenou caru na body, kde se meni smer
	 * 
	 * @param points
	 *            seznam bodu
	 * @param angleLimit
	 * @param text
	 *            text pro vykresleni
	 * @return seznam vybranych bodu
	 */
	public static ArrayList<PointF> getSimpleMutliLine(ArrayList<PointF> points,
			int angleLimit, String text) {

		// points needs at least one element, since get(0) throws on an empty list. A single point
		// is returned twice.
		int cnt = points.size();
		PointF minuly = points.get(0);

		ArrayList<PointF> result = new ArrayList<PointF>();

		Smer s1 = Smer.START;
		Smer s2 = Smer.START;

		// vlozim prvni bod
		result.add(points.get(0));

		for (int i = 1; i < cnt - 1; i++) {
			PointF nyni = points.get(i);
			PointF dalsi = points.get(i + 1);

			double uhelDoNyni = getAngleSpecial(minuly, nyni);
			s1 = getSmer(uhelDoNyni);
			double uhelDoDalsi = getAngleSpecial(nyni, dalsi);

			double diff = Math.abs(uhelDoDalsi - uhelDoNyni);

			// Wraps the difference across ±180, so 170 and -170 differ by 20, not 340.
			if (diff > 180) {
				diff = 360 - diff;
			}

			if (diff > angleLimit) {
				// zjistime smer do dalsiho bodu a pokud se zmeni, pridame bod
				s2 = getSmer(uhelDoDalsi);
				// A point is kept only when the turn exceeds angleLimit and the direction class
				// also changes.
				if (s2 != s1) {
					result.add(nyni);
				}
			}

			minuly = nyni;
		}

		// posledni bod vkladam vzdy
		int top = points.size() - 1;
		PointF nyni = points.get(top);

		result.add(nyni);
		return result;
	}

	public static Smer getSmer(double uhel) {
		Smer r = Smer.START;

		switch ((int) uhel) {
		case 0:
			r = Smer.V;
			break;
		case -90:
			r = Smer.J;
			break;
		case 90:
			r = Smer.S;
			break;
		case 180:
			r = Smer.Z;
			break;
		default:
			break;
		}

		// 0-90
		if (uhel > 0 && uhel < 90) {
			r = Smer.SV;
		}

		// 90-180
		if (uhel > 90 && uhel < 180) {
			r = Smer.SZ;
		}

		// -90-0
		if (-uhel > 0 && -uhel < 90) {
			r = Smer.JV;
		}

		// -180 - -90
		if (-uhel > 90 && -uhel < 180) {
			r = Smer.JZ;
		}

		return r;
	}

}
