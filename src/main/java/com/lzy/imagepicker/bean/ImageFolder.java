package com.lzy.imagepicker.bean;

import java.util.ArrayList;

/**
 * A folder of pictures as the picker lists it: its name and path, the picture shown as its
 * cover and the pictures it holds.
 */
public class ImageFolder {
    /**
     * Plain public fields with no defaults; cover and images stay null until filled.
     */
    public String name;
    public String path;
    public MediaData cover;
    public ArrayList<MediaData> images;
}
