/*
 * Tests whether a point lies inside or on a circle around center, comparing squared distances so
 * no square root is taken.
 */
package app.common.util;

public final class RadiusFilter {
	public final Point2 center;
	public final int radius;

	public RadiusFilter(Point2 center, int radius) {
		this.center = center;
		this.radius = radius;
	}

	public final boolean isWithin(Point2 point) {
		return point.squaredDistanceTo(this.center) <= this.radius * this.radius;
	}
}
