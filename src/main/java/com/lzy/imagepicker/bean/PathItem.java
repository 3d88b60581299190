package com.lzy.imagepicker.bean;

/**
 * One step of the file picker's path bar: a folder's name and its absolute path.
 */
public class PathItem {
    /**
     * Immutable: FileListActivity rebuilds the whole path list on each open rather than editing
     * items.
     */
    private final String name;
    private final String path;

    public PathItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
