/*
 * Draws an ImageView's content clipped to a circle, a rounded rectangle or an oval, as chosen by
 * shape, and strokes a border of the same shape on top. When onlyDrawBorder is false, onDraw turns
 * the drawable into a bitmap, sets it as a stretched bitmap shader on fillPaint, fills the shape
 * with that paint, then draws the border. When it is true, ImageView draws the drawable as usual
 * and only the border is added. Subclasses set the shape, border and radius fields.
 */
package com.cn.belnotix.baselib.view.shape_imgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn.belnotix.baselib.AppHolder;

public abstract class BaseImageView extends ImageView {

    protected Context context;
    /**
     * Rebuilt from the current bitmap on every draw; drawShapeFill paints with it through
     * fillPaint.
     */
    private Shader shader;
    private Paint fillPaint, borderPaint;

    protected int borderColor;
    protected int borderWidth;
    // 1: 圆形, 2: 圆角矩形, 3: 椭圆
    protected int shape;

    /**
     * round radius
     */
    protected int roundRadius;

    /**
     * Just for the round rect shape
     */
    protected int leftTopRadius;
    protected int rightTopRadius;
    protected int rightBottomRadius;
    protected int leftBottomRadius;

    /**
     * When true, ImageView draws the image unclipped and only the border follows the shape.
     */
    protected boolean onlyDrawBorder;

    public BaseImageView(Context context) {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void setOnlyDrawBorder(boolean onlyDrawBorder) {
        this.onlyDrawBorder = onlyDrawBorder;
    }

    private void init(Context context) {
        this.context = context;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (onlyDrawBorder) {
            super.onDraw(canvas);
        } else {
            Drawable drawable = getDrawable();
            // toBitmap returns null for a missing drawable, in which case only the border is
            // drawn.
            Bitmap bitmap = toBitmap(drawable);

            if (bitmap != null) {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float viewHeight = getHeight();
                float viewWidth = getWidth();
                drawBitmap(canvas, bitmap, bitmapWidth, bitmapHeight, viewWidth, viewHeight);
                drawShapeFill(canvas, viewWidth, viewHeight);
            }
        }

        drawBorder(canvas);

    }

    /**
     * With a shader set, a paint's colour only adds its alpha, so colour 0 makes the drawPaint
     * pass transparent. The visible image comes from drawShapeFill, which reuses the same shader
     * with opaque white.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, float bitmapWidth, float bitmapHeight, float viewWidth, float viewHeight) {
        //给画笔Paint设置着色器
        shader = new BitmapShader(
                bitmap,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
        );
        //设置位图的缩放以适应控件的大小
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the bitmap is stretched to the view and its aspect
        // ratio is not kept; a 200x100 bitmap in a 100x100 view gets scale 0.5 by 1.
        matrix.setScale(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        shader.setLocalMatrix(matrix);

        //设置填充色
        fillPaint.setColor(0);
        //设置填充paint的着色器为bitmap着色器
        fillPaint.setShader(shader);

        //将画笔paint涂料覆盖整个画布控件
        canvas.drawPaint(fillPaint);
    }

    private void drawShapeFill(Canvas canvas, float viewWidth, float viewHeight) {
        RectF rect = new RectF();
        // While the bitmap shader is still set, only the alpha of white matters, so the shape is
        // filled with the image at full opacity.
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // A shape value other than 1, 2 or 3 draws no shape here.
        switch (shape) {
            case 1:
                //圆形边框，两边会多出来borderWidth的距离
                float radius = Math.min(viewWidth, viewHeight);
                // radius is really the shorter side, that is the diameter, and each edge is pulled
                // in by half the border width using integer division. In a 200x100 view with
                // borderWidth 10 this gives left 55, top 5, right 145 and bottom 95, a 90x90
                // circle.
                rect.left = (viewWidth - radius) / 2 + borderWidth / 2;
                rect.top = (viewHeight - radius) / 2 + borderWidth / 2;
                rect.right = viewWidth - (viewWidth - radius) / 2 - borderWidth / 2;
                rect.bottom = viewHeight - (viewHeight - radius) / 2 - borderWidth / 2;
                canvas.drawArc(rect, 0, 360, true, fillPaint);
                break;
            case 2:
                //圆角矩形
                Path path = new Path();
                // The rect is inset by half the border width, matching the border rect in
                // drawBorder; the radii below are x,y pairs clockwise from the top-left corner.
                rect.left = borderWidth / 2;
                rect.top = borderWidth / 2;
                rect.right = viewWidth - borderWidth / 2;
                rect.bottom = viewHeight - borderWidth / 2;
                //添加圆角矩形
                path.addRoundRect(rect, new float[]{
                        leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius
                }, Path.Direction.CW);
                canvas.drawPath(path, fillPaint);
                break;
            case 3:
                //椭圆
                rect.left = borderWidth / 2;
                rect.top = borderWidth / 2;
                rect.right = viewWidth - borderWidth / 2;
                rect.bottom = viewHeight - borderWidth / 2;
                canvas.drawArc(rect, 0, 360, true, fillPaint);
                break;
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used at its own size; only other drawables are
            // downscaled below.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables with no intrinsic size (-1), such as a colour, take the view's size.
            int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            // RGB_565 has no alpha channel, so it is used only for opaque drawables.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            // pxToDp divides by density, so these sizes are in dp. At density 3, 960px becomes
            // 320, which is above 300, so the bitmap is 240px.
            int scaleWidth = pxToDp(intrinsicWidth);
            int scaleHeight = pxToDp(intrinsicHeight);
            //设置位图缩放，控制其宽和高至一个合理的范围
            if (scaleWidth > 300 || scaleHeight > 300) {
                intrinsicWidth /= 4;
                intrinsicHeight /= 4;
            } else if (scaleWidth > 150 || scaleHeight > 150){
                intrinsicWidth /= 2;
                intrinsicHeight /= 2;
            }

            // createBitmap throws IllegalArgumentException for a zero size, which a sizeless
            // drawable gets when the view has not been laid out yet.
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the reduced size, so the drawable is drawn scaled into the smaller
            // bitmap; drawBitmap later stretches it back to the view.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    // 按屏幕密度换算：value / density，四舍五入
    private int pxToDp(float value) {
        // Density comes from the application's resources via AppHolder, not from this view's
        // context.
        float scale = AppHolder.getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (value / scale + 0.5f);
    }


    private void drawBorder(Canvas canvas) {
        if (borderWidth == 0) return;//边界画笔的宽度为0的时候，不需要边界
        if (borderColor == 0) return;//边界颜色为0的时候，不需要边界

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);// 画框
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        switch (shape) {
            case 1:
                // A stroke is centred on its outline, so shrinking the diameter by borderWidth
                // keeps it inside the view. With a 100px short side and width 10, radius is 45 and
                // the stroke spans 40 to 50 from the centre. The maths is integer, so an odd
                // remainder rounds down.
                float radius = (Math.min(getWidth(), getHeight()) - borderWidth) / 2;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
                break;
            case 2:
                Path path = new Path();
                RectF rect = new RectF();
                rect.left = borderWidth / 2;
                rect.top = borderWidth / 2;
                rect.right = getWidth() - borderWidth / 2;
                rect.bottom = getHeight() - borderWidth / 2;
                path.addRoundRect(rect, new float[]{
                        leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius
                }, Path.Direction.CW);
                canvas.drawPath(path, borderPaint);
                break;
            case 3:
                //椭圆
                RectF rectF = new RectF();
                rectF.left = borderWidth / 2;
                rectF.top = borderWidth / 2;
                rectF.right = getWidth() - borderWidth / 2;
                rectF.bottom = getHeight() - borderWidth / 2;
                // useCenter is false, so the stroked oval gets no radius lines to its centre.
                canvas.drawArc(rectF, 0, 360, false, borderPaint);
                break;
        }
    }


    //******************** expose method ********************//

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
}
