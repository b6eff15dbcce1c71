/*
 * Reads the shape, border and corner settings for BaseImageView from XML attributes. The
 * one-argument constructor reads none, so the fields keep Java defaults: shape 0, which matches no
 * case when drawing, and onlyDrawBorder false.
 */
package com.cn.belnotix.baselib.view.shape_imgview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cn.belnotix.baselib.R;

public class CustomShapeImageView extends BaseImageView {

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
        // 默认为圆形
        shape = a.getInt(R.styleable.CustomShapeImageView_imageShape, 1);
        borderColor = a.getColor(R.styleable.CustomShapeImageView_borderColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_imageBorderWidth, 0);
        roundRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_roundRadius, 0);
        // -1 marks an unset corner, which then takes roundRadius. A corner given as 0 stays 0, so
        // roundRadius 8px with leftTopRadius 0 leaves only that corner square.
        leftTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftTopRadius, -1);
        if (leftTopRadius == -1) leftTopRadius = roundRadius;
        rightTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightTopRadius, -1);
        if (rightTopRadius == -1) rightTopRadius = roundRadius;
        rightBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightBottomRadius, -1);
        if (rightBottomRadius == -1) rightBottomRadius = roundRadius;
        leftBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftBottomRadius, -1);
        if (leftBottomRadius == -1) leftBottomRadius = roundRadius;
        // Defaults to true, so unless the attribute says otherwise ImageView draws the image
        // unclipped and only the border follows the shape.
        onlyDrawBorder = a.getBoolean(R.styleable.CustomShapeImageView_onlyDrawBorder, true);
        // recycle must come after the last read; the TypedArray cannot be used afterwards.
        a.recycle();
    }
}
