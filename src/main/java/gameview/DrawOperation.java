package gameview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Used to store the draw operations.
 * A draw operation stores all necessary informaton about a canvas operation,
 * e.g. the current paint information if needed etc.
 *
 * 用来储存绘制操作
 * 一个绘制操作储存所有的关于画布操作必备的信息
 * 例如，当前绘制的信息如果被需要等
 */
public final class DrawOperation {

    /**
     * Painter object
     * 粉刷对象
     */
    public final Paint paint;
    /**
     * Do we have a custom paint object?
     * 是否有自定义的粉刷对象？
     */
    public boolean paintEnabled;

    /**
     * Type of operation
     * 操作的类型
     */
    public int type;
    /**
     * X coordinate for the operation
     * 操作的X坐标
     */
    public float x;
    /**
     * Y coordinate for the operation
     * 操作的Y坐标
     */
    public float y;
    /**
     * Optional width to use for the operation
     * 选择宽的
     */
    public float width;
    /**
     * Optional height to use for the operation
     * 选择高的
     */
    public float height;

    /**
     * Text to display as part of the operation
     * 一部分显示的文本
     */
    public String text;
    /**
     * Integer value of the operation, e.g. a number to draw or a color
     * 操作的整数值，例如要绘制的数字或颜色
     */
    public int value;

    /**
     * Was a matrix operation requested?
     * 是否有一个矩阵操作
     */
    public boolean useMatrix;
    /**
     * Matrix to use
     * 使用的矩阵
     */
    public final Matrix matrix;
    /**
     * Image for image operations
     * 图片操作的图片
     */
    public Bitmap bitmap;

    /**
     * Reference to the canvas from which this Draw operation was created
     * 参照绘制的画布，这个绘制操作被创造
     */
    public final BufferedCanvas owner;

    /**
     * Paint and matrix are created once per operation and then mutated in place, never replaced.
     */
    public DrawOperation(BufferedCanvas owner) {
        this.owner = owner;
        this.paint = new Paint();
        this.matrix = new Matrix();
    }

    /**
     * Return the paint object to use
     *
     * @return null if no paint object should be used or one of our custom ones
     *
     * 返回要使用的绘制对象
     * 如果不应使用绘制对象则返回null，否则返回我们自定义的
     */
    public Paint getPaint() {
        // A null paint is returned when disabled. Text and rectangle operations therefore need
        // copyPaint with a non-null paint first.
        return this.paintEnabled ? this.paint : null;
    }

    /**
     * Copy painter object values into our custom painter
     * 复制绘制对象的值到我们的自定义的粉刷
     *
     * @param paint painter object to copy values from, <code>null</code> for no painter
     *
     * @param paint 绘制 copy一个值，"null"表示没有绘制
     */
    public void copyPaint(final Paint paint) {
        if (paint != null) {
            this.paintEnabled = true;

            final Paint targetPaint = this.paint;
            // Only these seven attributes are copied. Anything else, such as shader, stroke width
            // or text alignment, keeps this object's previous value.
            targetPaint.setColor(paint.getColor());
            targetPaint.setColorFilter(paint.getColorFilter());
            targetPaint.setFlags(paint.getFlags());
            targetPaint.setStyle(paint.getStyle());
            targetPaint.setTextScaleX(paint.getTextScaleX());
            targetPaint.setTextSize(paint.getTextSize());
            targetPaint.setTypeface(paint.getTypeface());
        } else {
            // The old attributes stay in the paint, but getPaint ignores them while it is
            // disabled.
            this.paintEnabled = false;
        }
    }
}
