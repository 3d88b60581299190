/*
 * Holds one lazily created instance whose fields carry the picker's defaults until a setter
 * changes them; getInstance is synchronized so concurrent first calls still end up sharing one
 * object. Of these settings only the image loader and the selection limit have getters, and those
 * two are what the picture grid reads.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Process-wide settings of the image picker, set once at start-up (SyimApp) and read by the
 * picker's adapters.
 */
public class PickerManager {
    private static PickerManager instance;

    private ImageLoader imageLoader;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean showNumber;
    /**
     * Nine pictures at most by default; ImageGridActivity refuses a further pick once this many
     * are selected and shows the limit on its done button.
     */
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * Crop frame of 280 by 280 and output of 800 by 800 unless a setter overrides them; these four
     * values have setters only.
     */
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outPutX = 800;
    private int outPutY = 800;

    private PickerManager() {
    }

    public static synchronized PickerManager getInstance() {
        if (instance == null) {
            instance = new PickerManager();
        }
        return instance;
    }

    /**
     * Null until setImageLoader runs; the grid adapter calls through it without a check, so it
     * must be set before the picker opens.
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** Whether a picked picture shows its number in the selection. */
    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
