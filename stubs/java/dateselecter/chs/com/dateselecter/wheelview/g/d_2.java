package dateselecter.chs.com.dateselecter.wheelview.g;

/**
 * Stand-in for the date-selector wheel library's item formatter (dateselecter.chs.com.dateselecter, not on
 * Maven Central; the code calls it by these short names): the text shown for an item.
 */
public interface d_2<T> {
    String a(T data);
}
