package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Process-wide settings of the file picker: where it starts (storage root, the WeChat and QQ
 * receive folders, the private cloud folder), its image loader and the size limit of a pick.
 */
public class FilePickerManager {
    private static FilePickerManager instance;

    private ImageLoader imageLoader;
    private boolean crop;
    private boolean multiMode;
    /**
     * Read by FileListActivity, which starts at external storage when this is empty or unset.
     */
    private String storageRoot;
    private String wechatDir;
    private String qqDir;
    private String cloudDir;
    private long maxSize;

    private FilePickerManager() {
    }

    /**
     * Created lazily under the class lock, so every caller shares one settings object.
     */
    public static synchronized FilePickerManager getInstance() {
        if (instance == null) {
            instance = new FilePickerManager();
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public String getStorageRoot() {
        return storageRoot;
    }

    public void setStorageRoot(String storageRoot) {
        this.storageRoot = storageRoot;
    }

    public void setWechatDir(String wechatDir) {
        this.wechatDir = wechatDir;
    }

    public void setQqDir(String qqDir) {
        this.qqDir = qqDir;
    }

    public void setCloudDir(String cloudDir) {
        this.cloudDir = cloudDir;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /** Largest file a pick may hold, in bytes; 0 means no limit. */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }
}
