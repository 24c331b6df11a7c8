/*
 * Yields every point of a Rectangle row by row, left to right, through Point2.of. Each next()
 * advances x and wraps to the row start at maxX.
 */
package app.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator to iterate over points in a rectangle
 *
 */
public final class RectangleIterator implements Iterator {
   public final Rectangle rectangle;
   public int currentX;
   public int currentY;
   public final int maxX;
   public final int maxY;

   /**
    * Create an iterator
    * @param r the rectangle to iterate over
    */
   public RectangleIterator(Rectangle r) {
      this.rectangle = r;
      this.currentX = r.location.x;
      this.currentY = r.location.y;
      this.maxX = r.location.x + r.size.width;
      this.maxY = r.location.y + r.size.height;
   }

   public boolean hasNext() {
      // Both bounds are exclusive. A zero or negative width or height makes this false from the
      // start, and the walk ends once currentY reaches maxY.
      return this.currentX < this.maxX && this.currentY < this.maxY;
   }

   public Object next() {
      if (this.hasNext()) {
         final Point2 next = Point2.of(this.currentX++, this.currentY);
         if (this.currentX >= this.maxX) {
            this.currentX = this.rectangle.location.x;
            ++this.currentY;
         }

         return next;
      } else {
         throw new NoSuchElementException();
      }
   }
}
