package dateselecter.chs.com.dateselecter.wheelview.g;

import android.content.Context;

/**
 * Stand-in for the date-selector wheel library's array adapter (dateselecter.chs.com.dateselecter, not on
 * Maven Central; the code calls it by these short names): the items, their formatter, the colours of the
 * current and the other items, and the text size in sp.
 */
public class c<T> {
    private final Context context;
    private final T[] items;
    private d_2<T> formatter;
    private int textColor = 0xFF000000;
    private int secondColor = 0xFF999999;
    private int textSizeSp = 15;

    public c(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /** Sets the formatter. */
    public void n(d_2<T> formatter) {
        this.formatter = formatter;
    }

    /** Sets the colour of the current item. */
    public void l(int textColor) {
        this.textColor = textColor;
    }

    /** Sets the colour of the other items. */
    public void m(int secondColor) {
        this.secondColor = secondColor;
    }

    /** Sets the text size in sp. */
    public void o(int textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    public int getCount() {
        return items == null ? 0 : items.length;
    }

    public String getText(int index) {
        T item = items[index];
        return formatter != null ? formatter.a(item) : String.valueOf(item);
    }

    public int getColor(boolean current) {
        return current ? textColor : secondColor;
    }

    public float getTextSizePx() {
        return textSizeSp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
