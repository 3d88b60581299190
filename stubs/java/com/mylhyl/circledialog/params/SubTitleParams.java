// Stand-in for CircleDialog's subtitle style (com.mylhyl:circleDialog, not served on Maven Central).
package com.mylhyl.circledialog.params;

public class SubTitleParams {
    /** Subtitle text size in sp. */
    public int textSize = 14;
}
