package com.qualezo.photopicker.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo fitted to the view; where the finger moves, the mosaic texture is painted into it.
 * The painted picture is kept at the photo's own size and is what getMosaicBitmap returns.
 */
public class DrawMosaicView extends View {

    private Bitmap mosaicBitmap;
    private Canvas mosaicCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float brushWidth;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private float scale = 1;
    private final float[] point = new float[2];
    private float lastX;
    private float lastY;

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Decodes the photo at path to fit this view, shows it and returns it.
     */
    public Bitmap loadImage(String path) {
        Bitmap bitmap = MosaicGenerator.decodeForView(path, this);
        setMosaicBackgroundResource(bitmap);
        return bitmap;
    }

    /**
     * Shows a copy of bitmap to paint on; strokes made so far are dropped.
     */
    public void setMosaicBackgroundResource(Bitmap bitmap) {
        mosaicBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mosaicCanvas = new Canvas(mosaicBitmap);
        invalidate();
    }

    /**
     * The texture the brush paints, the size of the shown photo (MosaicTextures.create).
     */
    public void setMosaicResource(Bitmap texture) {
        brushPaint.setShader(new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    /**
     * Brush width in dp on screen, whatever the photo's scale.
     */
    public void setMosaicBrushWidth(int width) {
        brushWidth = width * getResources().getDisplayMetrics().density;
    }

    /**
     * The shown photo with the strokes painted in; null before a photo is set.
     */
    public Bitmap getMosaicBitmap() {
        return mosaicBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mosaicBitmap == null) {
            return;
        }
        // Fit centre: the whole photo shows, centred, as large as the view allows.
        scale = Math.min((float) getWidth() / mosaicBitmap.getWidth(), (float) getHeight() / mosaicBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - mosaicBitmap.getWidth() * scale) / 2,
                (getHeight() - mosaicBitmap.getHeight() * scale) / 2);
        matrix.invert(inverse);
        canvas.drawBitmap(mosaicBitmap, matrix, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mosaicBitmap == null) {
            return false;
        }
        // From view to photo coordinates, where the strokes are painted.
        point[0] = event.getX();
        point[1] = event.getY();
        inverse.mapPoints(point);
        brushPaint.setStrokeWidth(brushWidth / scale);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mosaicCanvas.drawPoint(point[0], point[1], brushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                mosaicCanvas.drawLine(lastX, lastY, point[0], point[1], brushPaint);
                break;
            default:
                return true;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }
}
