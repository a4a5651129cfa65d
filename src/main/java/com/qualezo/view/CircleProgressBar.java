/*
 * Draws a round progress indicator in three passes that share one Paint: a full grey ring, then a
 * blue part for the progress starting at twelve o'clock and running clockwise, then the percentage
 * as text in the centre. Each setter only stores its value and calls invalidate(), so onDraw reads
 * all the state again on every frame.
 */
package com.qualezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualezo.util.DensityUtils;

/**
 * Round progress indicator with the percentage in the middle. Style 0 draws the progress as an
 * arc along a ring, style 1 as a filled sector.
 */
public class CircleProgressBar extends View {

    /**
     * Any style other than this one draws the ring arc; the default 0 is one such.
     */
    private static final int STYLE_SECTOR = 1;

    private int style = 0;
    private int progress = 0;
    private int progressTextColor = Color.parseColor("#333333");
    /**
     * Starts at 3dp, converted to pixels in the constructor. It sets both the ring's thickness and
     * how far the oval is inset.
     */
    private float progressStrokeWidth;
    /**
     * Reused for all three passes, so each pass must set style, width and colour itself before it
     * draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressStrokeWidth = DensityUtils.dpToPx(context, 3);
    }

    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        this.progressTextColor = color;
        invalidate();
    }

    /**
     * Width of the ring in pixels.
     */
    public void setProgressStrokeWidth(int width) {
        this.progressStrokeWidth = width;
        invalidate();
    }

    /**
     * 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressStrokeWidth / 2;
        // A stroke is centred on the oval's edge, so insetting by half the width keeps it inside
        // the view: a 3px stroke on a 100px view gives an oval from 1.5 to 98.5.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // For example, progress 25 gives 360 * 25 / 100 = 90 degrees.
        float sweep = 360f * progress / 100;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressStrokeWidth);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawOval(oval, paint);

        paint.setColor(Color.parseColor("#2E9BE6"));
        if (style == STYLE_SECTOR) {
            // Half transparent, so the picture under the bar stays visible.
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(0x88);
            // An angle of -90 is twelve o'clock, since 0 points right. useCenter true closes the
            // arc into a wedge.
            canvas.drawArc(oval, -90, sweep, true, paint);
        } else {
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // setColor brings back the text colour's own alpha, so the 0x88 from the sector does not
        // carry over to the text.
        paint.setColor(progressTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        // A quarter of the shorter side: a 200x160 view gets 40px text.
        paint.setTextSize(Math.min(getWidth(), getHeight()) / 4f);
        // The ascent is negative and the descent positive, so half their sum moves the baseline
        // down to centre the glyphs: ascent -30 and descent 8 put it 11px below the middle.
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, paint);
    }
}
