/*
 * Image view that, when adjustViewBounds is on, sizes itself to keep an aspect ratio taken from
 * the size given to setTargetSize or, when either target is zero, from the drawable's intrinsic
 * size. When only one dimension is exact, it computes the other from that ratio, capping it at the
 * spec size unless an ancestor counts as scrollable.
 */
package com.app.ultra.hd.image.downloader.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {
    /**
     * Mirrors the flag passed to setAdjustViewBounds so onMeasure can read it.
     */
    boolean adjustBounds;
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A zero in either dimension makes onMeasure fall back to the drawable's own size.
     */
    public void setTargetSize(int width, int height) {
        mTargetWidth = width;
        mTargetHeight = height;
    }

    @Override public void setAdjustViewBounds(boolean adjustViewBounds){
        this.adjustBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if ( adjustBounds) {
            int w;
            int h;

            if (mTargetWidth == 0 || mTargetHeight == 0){
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            } else {
                w = mTargetWidth;
                h = mTargetHeight;
            }

            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

            int heightMode  = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode  = View.MeasureSpec.getMode(widthMeasureSpec);

            // Exact height, free width, so width follows the ratio: a 400x300 ratio with height
            // 300 gives width 400.
            if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                int newWidth = w * heightSize / h;
                if (hasScrollableParent())
                    setMeasuredDimension(newWidth, heightSize);
                else
                    setMeasuredDimension(Math.min(newWidth, widthSize), heightSize);
            }
            else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                // Exact width, free height: a 400x300 target with width 600 gives height 450,
                // capped at the height spec size unless a scrollable ancestor exists.
                int newHeight = h * widthSize / w;
                if (hasScrollableParent())
                    setMeasuredDimension(widthSize, newHeight);
                else
                    setMeasuredDimension(widthSize, Math.min(newHeight, heightSize));
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Walks up the ViewGroup ancestors and returns true at the first one whose
     * shouldDelayChildPressedState() is true, which onMeasure treats as scrollable.
     */
    private boolean hasScrollableParent() {
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) return true;
            parent = parent.getParent();
        }
        return false;
    }
}
