/*
 * Draws the letters evenly down its height and, while touched, highlights and reports the letter
 * under the finger. chosen holds the highlighted index (-1 for none), which onDraw colours blue.
 * The listener hears only changes of letter, and lifting or cancelling clears the highlight
 * without a report.
 */
package com.example.view.ListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index of letters beside a list; touching or sliding over it reports the letter under
 * the finger.
 */
public class LetterListView extends View {

    public interface TouchingLetterListener {
        void onTouchingLetterChanged(String s);
    }

    private String[] letters = new String[0];
    private TouchingLetterListener listener;
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterListView(Context context) {
        this(context, null);
    }

    public LetterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        chosen = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(TouchingLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Each letter gets an equal cell. Subtracting half of ascent plus descent centres the text
        // vertically in its cell.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.BLUE : Color.GRAY);
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // For example, height 260 with 26 letters and y 135 gives 13.5, truncated to 13.
        int index = (int) (event.getY() / getHeight() * letters.length);
        // The finger can slide above or below the view while the gesture lasts, which gives an
        // out-of-range index, so it is clamped to the first or last letter.
        index = Math.max(0, Math.min(index, letters.length - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                return true;
            default:
                // Down and move both land here, so sliding within one cell reports only once.
                if (index != chosen) {
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                    invalidate();
                }
                return true;
        }
    }
}
