/*
 * Draws a two-state toggle: a rounded track that fills the whole view, with a round thumb at its
 * left or right end. setChecked and setColors only store state and call invalidate, so the next
 * onDraw repaints with the chosen colors.
 */
package com.test.rommatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Switch extends View {

    /**
     * The paint and rect are reused across draws so onDraw allocates nothing; the color is reset
     * before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private int trackOnColor = 0xFFFF7A00;
    private int trackOffColor = 0xFFCCCCCC;
    private int thumbOnColor = 0xFFFFFFFF;
    private int thumbOffColor = 0xFFFFFFFF;

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setColors(int trackOnColor, int trackOffColor, int thumbOnColor, int thumbOffColor) {
        this.trackOnColor = trackOnColor;
        this.trackOffColor = trackOffColor;
        this.thumbOnColor = thumbOnColor;
        this.thumbOffColor = thumbOffColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The corner radius is half the height, so both ends are full semicircles; e.g. a 120×40
        // view gives r = 20.
        float r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(checked ? trackOnColor : trackOffColor);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(checked ? thumbOnColor : thumbOffColor);
        // When checked, the thumb center sits r in from the right edge, otherwise r in from the
        // left; a radius of 0.8r leaves a 4 px rim when r = 20.
        canvas.drawCircle(checked ? w - r : r, r, r * 0.8f, paint);
    }
}
