package app.common.util;

import java.util.ArrayList;

/**
 * A line on the screen, described by its two end points
 *
 */
public final class Line {
   public final Point2 start;
   public final Point2 end;

   /**
    * Create a line by its two end points
    * @param start the line's start point
    * @param end the line's end point
    */
   public Line(final Point2 start, final Point2 end) {
      this.start = start;
      this.end = end;
   }

   /**
    * Get all points of this line
    * @return list of points covered by the line
    */
   public ArrayList<Point2> toPoints() {
      // Capacity is the point count: the larger axis difference plus one, e.g. 5 for (0,0) to
      // (4,2).
      final ArrayList<Point2> result = new ArrayList<Point2>(Math.max(Math.abs(this.start.x - this.end.x), Math.abs(this.start.y - this.end.y)) + 1);
      for (LineIterator iter = new LineIterator(this); iter.hasNext();) {
         result.add((Point2) iter.next());
      }
      return result;
   }

   public boolean equals(final Object o) {
      if (o == this) return true;
      if (!(o instanceof Line)) return false;
      final Line other = (Line)o;
      final Point2 this$start = this.start;
      final Point2 other$start = other.start;
      // Start and end are compared in order, so a line never equals its reversal even though both
      // cover the same end points.
      if (this$start == null ? other$start != null : !this$start.equals(other$start)) return false;
      final Point2 this$end = this.end;
      final Point2 other$end = other.end;
      if (this$end == null ? other$end != null : !this$end.equals(other$end)) return false;
      return true;
   }

   public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Point2 $start = this.start;
      // 59 and 43 make the hash depend on order and give null ends a fixed share. This is
      // consistent with equals.
      result = result * PRIME + ($start == null ? 43 : $start.hashCode());
      final Point2 $end = this.end;
      result = result * PRIME + ($end == null ? 43 : $end.hashCode());
      return result;
   }
}
