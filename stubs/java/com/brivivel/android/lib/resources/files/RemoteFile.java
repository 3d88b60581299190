package com.brivivel.android.lib.resources.files;

/**
 * Stand-in for the file-sync client library's remote file (the library is not in the first commit): one entry
 * of a folder on the file-sync server, as a WebDAV PROPFIND describes it.
 */
public class RemoteFile {
    private final String remotePath;
    private final long length;
    private final long modified;
    private final String mimeType;
    private final boolean folder;

    public RemoteFile(String remotePath, long length, long modified, String mimeType, boolean folder) {
        this.remotePath = remotePath;
        this.length = length;
        this.modified = modified;
        this.mimeType = mimeType;
        this.folder = folder;
    }

    /** The path below the account's root, "/" first ("/a.txt", "/photos/"). */
    public String getRemotePath() {
        return remotePath;
    }

    public String getName() {
        String path = remotePath.endsWith("/") ? remotePath.substring(0, remotePath.length() - 1) : remotePath;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public long getLength() {
        return length;
    }

    public long getModified() {
        return modified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isFolder() {
        return folder;
    }
}
