package com.lzy.imagepicker.view;

/**
 * The picker's crop view; the app uses only the shape of its crop frame.
 */
public class CropImageView {

    /**
     * This class holds only the crop frame shapes.
     */
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
