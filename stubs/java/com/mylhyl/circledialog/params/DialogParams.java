// Stand-in for CircleDialog's dialog style (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.params;

public class DialogParams {
    /** Colour of a list item while pressed (ARGB); 0 keeps the platform's. */
    public int backgroundColorPress;
}
