/*
 * Draws a text label centred on the SeekBar's thumb. init fixes the paint once: white, bold and
 * centred. setOverlayText stores the text and invalidates the view, so onDraw runs again and
 * redraws the label at the thumb's current position.
 */
package com.quaretix.myenergica.customcomp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar that draws the text given to setOverlayText on its thumb.
 */
public class ESeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String overlayText = "";

    public ESeekBar(Context context) {
        super(context);
        init();
    }

    public ESeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ESeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Converts 11sp to pixels with the display metrics, so the label follows the user's font
        // scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOverlayText(String text) {
        overlayText = text;
        // Triggers a redraw so the new text appears at once.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar and thumb are drawn first, so the text lands on top.
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        // Null text skips drawing; the default empty string draws nothing visible.
        if (thumb == null || overlayText == null)
            return;
        // SeekBar draws the thumb translated by (paddingLeft - thumbOffset, paddingTop)
        Rect bounds = thumb.getBounds();
        // The thumb's bounds are in its own coordinates, so the same shift the SeekBar applies
        // must be added.
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline until
        // the glyphs' middle sits on the centre. For ascent −10 and descent 3, y is the centre
        // plus 3.5.
        float y = getPaddingTop() + bounds.exactCenterY()
                - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(overlayText, x, y, textPaint);
    }
}
