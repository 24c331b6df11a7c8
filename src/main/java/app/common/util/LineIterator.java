/*
 * Walks a Line from start to end one grid point at a time with an integer error term, building
 * each point through Point2.translate. The constructor fixes the step directions and the error
 * increments, and next() returns the current point and then advances it. Once the end point has
 * been returned, current becomes null and hasNext() turns false. A line whose start equals its end
 * yields just that one point.
 */
package app.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator to iterate over the points of a line
 *
 */
public final class LineIterator implements Iterator {
   public final Line line;
   /**
    * True when the x span is the larger one: x then moves every step and y moves only when error
    * turns positive.
    */
   public final boolean steep;
   public int error;
   public final int stepX;
   public final int stepY;
   public Point2 current;
   public final int errorIncrement;
   public final int errorDecrement;

   /**
    * Create an iterator for a given line
    * @param line the line to iterate over
    */
   public LineIterator(Line line) {
      this.line = line;
      this.current = line.start;
      int deltaX = line.end.x - line.start.x;
      int deltaY = line.end.y - line.start.y;
      this.stepX = deltaX > 0 ? 1 : -1;
      this.stepY = deltaY > 0 ? 1 : -1;
      deltaX = Math.abs(deltaX);
      deltaY = Math.abs(deltaY);
      this.steep = deltaY < deltaX;
      this.errorIncrement = 2 * (this.steep ? deltaY : deltaX);
      // Example (0,0) to (4,2): error starts at -4, the increment is 4 and the decrement is -8,
      // giving (0,0), (1,0), (2,1), (3,1), (4,2).
      this.error = this.steep ? -deltaX : -deltaY;
      this.errorDecrement = 2 * this.error;
   }

   public boolean hasNext() {
      if (this.current != null) {
         return true;
      } else {
         return false;
      }
   }

   public Object next() {
      if (this.hasNext()) {
         Point2 next = this.current;
         if ((this.steep && this.current.x != this.line.end.x) || (!this.steep && this.current.y != this.line.end.y)) {
            this.error += this.errorIncrement;
            int dx = this.stepX;
            int dy = this.stepY;
            if (this.steep) {
               this.current = this.current.translate(dx, this.error > 0 ? dy : 0);
            } else {
               this.current = this.current.translate(this.error > 0 ? dx : 0, dy);
            }

            if (this.error > 0) {
               this.error += this.errorDecrement;
            }

            return next;
         } else {
            this.current = null;
            return next;
         }
      } else {
         throw new NoSuchElementException();
      }
   }

}
