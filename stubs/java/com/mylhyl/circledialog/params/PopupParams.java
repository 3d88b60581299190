// Stand-in for CircleDialog's popup item style (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.params;

public class PopupParams {
    /** Item text colour (ARGB). */
    public int textColor = 0xFF333333;
    /** Item text size in sp. */
    public int textSize = 16;
}
