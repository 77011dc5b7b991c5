/*
 * Mutable point with public float coordinates, used for key centers.
 */
package com.selnovel.dictgen;

public class PointF {
	public float x;
	public float y;
}
