package com.km.healingbrush.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.km.healingbrush.bean.Region;

/**
 * Shows the image through the image-to-view matrix, clipped to the image's rectangle, with the
 * stroke the user draws round an area. Stroke points arrive in image coordinates.
 */
public class DrawView extends View {

    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    private RectF mClipRect;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.RED);
    }

    public void setbitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setMatrix(Matrix matrix) {
        mMatrix = matrix;
    }

    public void setClipRect(RectF clipRect) {
        mClipRect = clipRect;
        invalidate();
    }

    public void downPoint(float[] point) {
        mPath.moveTo(point[0], point[1]);
    }

    /**
     * pts holds count (x, y) points, the most recent first.
     */
    public void movePoint(float[] pts, int count) {
        for (int i = count - 1; i >= 0; i--) {
            mPath.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
    }

    /**
     * Ends the stroke and closes it round the area.
     */
    public void upPoint(float[] point) {
        mPath.lineTo(point[0], point[1]);
        mPath.close();
    }

    /**
     * Drops the last stroke; the view holds one stroke at a time.
     */
    public void undo() {
        clearDrawables();
    }

    public void clearDrawables() {
        mPath.reset();
    }

    /**
     * Returns the area inside the stroke in image pixels, with a ring of its surroundings in its
     * bounds, or null when the stroke has no area or the ring leaves the image.
     */
    public Region getRegion(Bitmap image) {
        RectF stroke = new RectF();
        mPath.computeBounds(stroke, true);
        Rect bounds = new Rect();
        stroke.roundOut(bounds);
        bounds.inset(-1, -1);
        if (stroke.isEmpty()
                || !new Rect(0, 0, image.getWidth(), image.getHeight()).contains(bounds)) {
            return null;
        }
        int bw = bounds.width();
        int bh = bounds.height();
        Bitmap maskImage = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskImage);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawPath(mPath, new Paint());
        int[] pixels = new int[bw * bh];
        maskImage.getPixels(pixels, 0, bw, 0, 0, bw, bh);
        boolean[] mask = new boolean[bw * bh];
        boolean any = false;
        for (int i = 0; i < pixels.length; i++) {
            mask[i] = pixels[i] != 0;
            any |= mask[i];
        }
        return any ? new Region(mask, bounds) : null;
    }

    public Bitmap getResultImage() {
        return mBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        if (mClipRect != null) {
            canvas.clipRect(mClipRect);
        }
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }
}
