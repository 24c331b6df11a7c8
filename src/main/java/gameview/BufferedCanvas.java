package gameview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.SparseArray;

import de.peldatec.common.game.android.PaintCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Game canvas that records the draw operations of a frame, so that a rendering thread can replay
 * them onto the screen's canvas. The game thread records a frame and commits it; the committed
 * frame stays in {@link #buffer} until the next commit.
 */
public class BufferedCanvas implements PaintCanvas {

    /**
     * strings of the numbers drawn so far, so that drawing a number creates no new string
     */
    public static final SparseArray<String> numberStrings = new SparseArray<>();

    /**
     * paint filling the screen before a frame is replayed
     */
    public final Paint backgroundPaint = new Paint();
    /**
     * the committed frame
     */
    public final FrameBuffer buffer = new FrameBuffer();
    /**
     * number of operations of the committed frame
     */
    public int operationCount;
    /**
     * width of the screen's canvas
     */
    public int width;
    /**
     * height of the screen's canvas
     */
    public int height;

    /**
     * operations of the frame being recorded; the objects are reused from frame to frame
     */
    private List<DrawOperation> recording = new ArrayList<>();
    /**
     * number of operations recorded for the current frame
     */
    private int recordedCount;

    /**
     * Create a canvas with a black background
     */
    public BufferedCanvas() {
        this.backgroundPaint.setColor(Color.BLACK);
    }

    /**
     * The operations of a committed frame
     */
    public static final class FrameBuffer {
        /**
         * the operations, in drawing order; replaying locks this list
         */
        public List<DrawOperation> operations = new ArrayList<>();
    }

    /**
     * Get the next operation object of the frame being recorded
     *
     * @param type  type of the operation
     * @param paint paint to use, null for none
     * @return operation to fill in
     */
    private DrawOperation record(final int type, final Paint paint) {
        if (this.recordedCount == this.recording.size()) {
            this.recording.add(new DrawOperation(this));
        }

        final DrawOperation operation = this.recording.get(this.recordedCount++);

        operation.type = type;
        operation.copyPaint(paint);

        return operation;
    }

    /**
     * Hand the recorded frame over for replaying and start recording the next one
     */
    public void commitFrame() {
        synchronized (this.buffer.operations) {
            final List<DrawOperation> committed = new ArrayList<>(this.buffer.operations);

            // the committed operations become the pool for the next frame; the list itself is kept
            this.buffer.operations.clear();
            this.buffer.operations.addAll(this.recording);
            this.operationCount = this.recordedCount;
            this.recording = committed;
            this.recordedCount = 0;
        }
    }

    @Override
    public void drawBitmap(final Bitmap bitmap, final float x, final float y) {
        final DrawOperation operation = record(1, null);

        operation.bitmap = bitmap;
        operation.x = x;
        operation.y = y;
    }

    @Override
    public void drawTile(final int tileId, final float cx, final float cy, final Paint paint) {
        drawNumber(tileId, cx, cy, paint);
    }

    @Override
    public void setTransform(final Matrix matrix) {
        final DrawOperation operation = record(9, null);

        operation.useMatrix = matrix != null;
        if (matrix != null) {
            operation.matrix.set(matrix);
        }
    }

    @Override
    public void clear() {
        record(10, null).value = getColor();
    }

    @Override
    public void drawString(final String text, final float cx, final float cy, final Paint paint) {
        final DrawOperation operation = record(4, paint);

        operation.text = text;
        operation.x = cx;
        operation.y = cy;
    }

    @Override
    public int getColor() {
        return this.backgroundPaint.getColor();
    }

    @Override
    public void drawBitmapWithMatrix(final Bitmap bitmap, final Matrix matrix, final Paint paint) {
        final DrawOperation operation = record(3, paint);

        operation.bitmap = bitmap;
        operation.useMatrix = matrix != null;
        if (matrix != null) {
            operation.matrix.set(matrix);
        }
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void drawRect(final float x1, final float y1, final float x2, final float y2, final Paint paint) {
        final DrawOperation operation = record(5, paint);

        operation.x = x1;
        operation.y = y1;
        operation.width = x2 - x1;
        operation.height = y2 - y1;
    }

    @Override
    public void drawNumber(final int number, final float x, final float y, final Paint paint) {
        final DrawOperation operation = record(6, paint);

        operation.value = number;
        operation.x = x;
        operation.y = y;
    }
}
