/*
 * Handles download events for Chat messages and FileInfo cloud files, turning each completion,
 * failure or progress report into status, path and progress updates through ChatUtil and
 * CloudFileUtil, plus local broadcasts for some chat message types. The completion, failure and
 * progress callbacks each wrap their work in a Runnable passed to SyimApp.executeAsync. The
 * downloadRetryCounts map, keyed by URL, is shared by checkDownloadResult, isDownloadable and
 * onDownloadCompleted: failures and pause checks raise a URL's count, a count of 3 stops further
 * retries, and a successful completion removes the entry. A completed file of zero bytes is passed
 * back into checkDownloadResult as a failure, so it takes the same retry path as a reported error.
 */
package com.example.sxtdownloader;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.service.smack.SmackServiceImpl;

import log.Logger2;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.VideoThumbnailSaver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MiniBoxDownloadStatusChangeListener implements DownloadStatusChangeListener {
    private static final String LOG_TAG = MiniBoxDownloadStatusChangeListener.class.getSimpleName();
    /**
     * Every access synchronizes on the map itself, because a plain HashMap has no locking of its
     * own.
     */
    private final Map<String, Integer> downloadRetryCounts = new HashMap<>();

    @Override
    public void onDownloadStarted(String url, Object target) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onDownloadCompleted(final String url, final Object target, final String path) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                Chat chatMessage;
                FileInfo fileInfo;
                // Only Chat and FileInfo targets are handled; a target of any other type leaves
                // the Runnable without doing anything.
                if (target instanceof Chat) {
                    chatMessage = (Chat) target;
                    Logger2.debug(LOG_TAG, "下载完成，packageId=" + chatMessage.getPackageID() + ",Url=" + url);
                    try {
                        File newFile = new File(path);
                        // An empty file does not count as done. It is reported through
                        // checkDownloadResult, which counts it against the URL's retries, and the
                        // early return also skips clearing that count and the server-side delete.
                        if (newFile.length() == 0) {
                            checkDownloadResult(url, chatMessage, "已调用下载完成，但是文件大小为0字节", path);
                            return;
                        }
                        // Only type 3 messages can skip the server-side delete later, and only for
                        // the small_ URL; every other completed chat download asks the service to
                        // delete the file.
                        boolean needNotifyServerToDelFile = chatMessage.getMessageType() == 3;
                        boolean isSmallImgDownloaded = false;
                        // This is set on the in-memory message before branching because the type 3
                        // full-size branch reads it back to store the local path.
                        chatMessage.setFileLocalPath(newFile.getAbsolutePath());
                        // A type 8 URL containing jpg gets status 213 and nothing else. Any other
                        // type 8 URL gets status 209 and may have a thumbnail extracted from the
                        // downloaded file.
                        if (chatMessage.getMessageType() == 8) {
                            if (chatMessage.getMessageType() == 8 && url.contains("jpg")) {
                                ChatUtil.updateChatMessageStatus(chatMessage.getPackageID(), 213);
                            } else {
                                ChatUtil.updateChatMessageStatus(chatMessage.getPackageID(), 209);
                                // The stored row is read back instead of the in-memory message, so
                                // a thumbnail path already saved in the database decides whether
                                // extraction runs.
                                Chat dbChatMessage = ChatUtil.getChatByPackageId(chatMessage.getPackageID());
                                if (dbChatMessage != null && (TextUtils.isEmpty(dbChatMessage.getThumbnailPath())
                                        || !new File(dbChatMessage.getThumbnailPath()).exists())) {
                                    //若数据库中记录的缩略图不存在，则从下载的文件中提取缩略图
                                    String picPath = new File(ImageUtils.getCompressDir(), chatMessage.getPackageID() + "_" + DateUtils.getNow().getTime() + ".jpg")
                                            .getAbsolutePath();
                                    boolean result = VideoThumbnailSaver.saveVideoThumbnail(newFile, picPath);
                                    // The thumbnail path is written only when extraction reports
                                    // success; otherwise the row is left unchanged. The file name
                                    // joins the package ID and the current time in milliseconds.
                                    if (result) {
                                        ChatUtil.updateChatFileTypeContent(chatMessage.getPackageID(), null, picPath, null);
                                    }
                                }
                            }
                        } else {
                            if (chatMessage.getMessageType() == 3) {
                                // A URL containing small_ marks the thumbnail download. It sets
                                // status 213 and the flag that later spares the server-side file.
                                if (url.contains("small_")) {
                                    isSmallImgDownloaded = true;
                                    ChatUtil.updateChatMessageStatus(chatMessage.getPackageID(), 213);
                                    // The thumbnail path is written to the database only when it
                                    // differs, so a repeat completion for the same file causes no
                                    // update.
                                    if (!TextUtils.equals(chatMessage.getThumbnailPath(), newFile.getAbsolutePath())) {
                                        chatMessage.setThumbnailPath(newFile.getAbsolutePath());
                                        ChatUtil.updateChatFileTypeContent(chatMessage.getPackageID()
                                                , null, chatMessage.getThumbnailPath(), null);
                                    }
                                } else {
                                    // This branch runs once the full-size picture has arrived, so
                                    // the earlier thumbnail file is removed. Status 209 and the
                                    // full local path follow, and then a broadcast carries the
                                    // packageId.
                                    if (!TextUtils.isEmpty(chatMessage.getThumbnailPath())) {
                                        //删除已下载的小图文件
                                        File smallPicFile = new File(chatMessage.getThumbnailPath());
                                        if (smallPicFile.exists()) smallPicFile.delete();
                                    }
                                    ChatUtil.updateChatMessageStatus(chatMessage.getPackageID(), 209);
                                    ChatUtil.updateChatFileTypeContent(chatMessage.getPackageID(), chatMessage.getFileLocalPath(), null, null);
                                    Intent downloadCompleteIntent = new Intent("com.shsy.sxtpro.big_picture_downloaded");
                                    downloadCompleteIntent.putExtra("packageId", chatMessage.getPackageID());
                                    LocalBroadcastManager.getInstance(SyimApp.getAppInstance()).sendBroadcast(downloadCompleteIntent);
                                }
                            } else if (chatMessage.getMessageType() == 4) {
                                ChatUtil.updateChatMessageStatus(chatMessage.getPackageID(), 209);
                                Intent downloadCompleteIntent = new Intent("com.shsy.sxtpro.file_downloaded");
                                downloadCompleteIntent.putExtra("packageId", chatMessage.getPackageID());
                                LocalBroadcastManager.getInstance(SyimApp.getAppInstance()).sendBroadcast(downloadCompleteIntent);
                            }
                        }
                        // The URL's count is dropped on success, so a later failure of the same
                        // URL starts again at 1 instead of carrying over earlier attempts.
                        synchronized (downloadRetryCounts) {
                            downloadRetryCounts.remove(url);
                        }
                        // When no service is available, the delete is skipped without a log. A
                        // failing delete is only printed and does not undo the status already
                        // written.
                        if (DownloadManager.getInstance().getService() != null) {
                            if (needNotifyServerToDelFile && isSmallImgDownloaded) {
                                Logger2.debug(LOG_TAG, "图片消息，小图下载完成，不需要通知服务器删除文件");
                            } else {
                                try {
                                    DownloadManager.getInstance().getService().deleteFile(chatMessage.getServerId(), extractFileId(url));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (target instanceof FileInfo) {
                    // The fields are set on the instance returned by getCloneInstance, not on
                    // target itself. Progress is reset to 0 and status set to 2 before the record
                    // is saved and the file opened.
                    fileInfo = FileInfo.getCloneInstance((FileInfo) target);
                    Logger2.debug(LOG_TAG, "下载完成，downloadKey=" + fileInfo.getDownloadKey() + ",Url=" + url);
                    fileInfo.setLocalPath(path);
                    fileInfo.setProcess(0);
                    fileInfo.setStatus(2);
                    CloudFileUtil.updateFileInfo(fileInfo);
                    //file 为已经下载成功的文件
                    FileUtils.openFile(SyimApp.getAppInstance(), new File(path));
                }
            }
        });
    }

    /**
     * Returns the text between fileId= and the next &. For a?fileId=ab12&t=1, beginIndex+7 skips
     * the seven characters of fileId= to give ab12&t=1, and cutting at index 4 yields ab12. A null
     * or empty URL returns null.
     */
    private String extractFileId(String url) {
        if (!TextUtils.isEmpty(url)) {
            int beginIndex = url.indexOf("fileId=");
            url = url.substring(beginIndex + 7);
            int endIndex = url.indexOf("&");
            return url.substring(0, endIndex);
        }
        return null;
    }

    @Override
    public void onDownloadPreparing(final String url, final Object target) {
    }

    @Override
    public boolean checkDownloadResult(final String url, final Object target, final String failedReason, final String path) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                int retryCount;
                // The same map is shared with isDownloadable and onDownloadCompleted, so every read
                // and write locks on it. The count never goes above 3. The first failure stores 1,
                // and the next ones store 2 and then 3. Retries happen while the count is below 3,
                // which gives two further download attempts.
                synchronized (downloadRetryCounts) {
                    if (downloadRetryCounts.containsKey(url)) {
                        int count = downloadRetryCounts.get(url);
                        if (count < 3) {
                            retryCount = ++count;
                            downloadRetryCounts.put(url, count);
                        } else {
                            retryCount = count;
                        }
                    } else {
                        retryCount = 1;
                        downloadRetryCounts.put(url, 1);
                    }
                }
                Logger2.debug(LOG_TAG, "下载失败:" + failedReason + "，是否重试" + (retryCount < 3) + "，次数：" + retryCount);
                if (target instanceof Chat) {
                    Chat chattingMessage = (Chat) target;
                    try {
                        // The third failure of a URL is final for chat targets: a terminal status
                        // is written according to type, and the partial file is removed.
                        if (retryCount >= 3) {
                            if (chattingMessage.getMessageType() == 4) {
                                ChatUtil.updateChatMessageStatus(chattingMessage.getPackageID(), 210);
                            } else if (chattingMessage.getMessageType() == 3 || chattingMessage.getMessageType() == 8) {
                                // A type 3 small_ URL or a type 8 jpg URL gets status 210. Any
                                // other type 3 or 8 URL gets status 213 and a
                                // big_picture_download_failed broadcast.
                                if (chattingMessage.getMessageType() == 3 && url.contains("small_")
                                        || chattingMessage.getMessageType() == 8 && url.contains("jpg")) {
                                    ChatUtil.updateChatMessageStatus(chattingMessage.getPackageID(), 210);
                                } else {
                                    ChatUtil.updateChatMessageStatus(chattingMessage.getPackageID(), 213);
                                    Intent downloadFailedIntent = new Intent("com.shsy.sxtpro.big_picture_download_failed");
                                    downloadFailedIntent.putExtra("packageId", chattingMessage.getPackageID());
                                    LocalBroadcastManager.getInstance(SyimApp.getAppInstance()).sendBroadcast(downloadFailedIntent);
                                }
                            }
                            // The delete runs only when a path was given; an empty path leaves the
                            // disk untouched.
                            if (!TextUtils.isEmpty(path)) new File(path).delete(); //清空文档
                        } else {
                            //重新开启下载任务
                            //重试前等待1500毫秒
                            if (chattingMessage.getMessageType() == 3 || chattingMessage.getMessageType() == 8 && url.contains("jpg")) {
                                try {
                                    Thread.sleep(1500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The retry reuses the same URL and message, together with the socket
                            // factory for the message's server.
                            DownloadManager.getInstance().getHandler().enqueue(url, chattingMessage
                                    , SmackServiceImpl.getInstance().getSslSocketFactory(chattingMessage.getServerId()), true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (target instanceof FileInfo) {
                    // A final failure sets status 3 on the copy. A retry enqueues the original
                    // target rather than the copy.
                    FileInfo fileInfo = FileInfo.getCloneInstance((FileInfo) target);
                    if (retryCount >= 3) {
                        Logger2.debug(LOG_TAG, "下载失败，downloadKey=" + fileInfo.getDownloadKey() + ",Url=" + url);
                        fileInfo.setStatus(3);
                        CloudFileUtil.updateFileInfo(fileInfo);
                    } else {
                        //重新开启下载任务
                        DownloadManager.getInstance().getHandler().enqueue(url, target
                                , SmackServiceImpl.getInstance().getSslSocketFactory(fileInfo.getServerId()), true);
                    }
                }
            }
        });
        return false;
    }

    @Override
    public void onProgressChanged(final String remoteFilePath, final long downloaded, final long fileLength, final Object target) {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Multiplying before dividing keeps whole-percent precision: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25. A zero fileLength throws ArithmeticException, which
                    // the catch prints, so no progress is written.
                    int currentProgress = (int) (downloaded * 100 / fileLength);
                    if (target instanceof Chat) {
                        Chat chattingMessage = (Chat) target;
                        ChatUtil.updateChatFileProgress(chattingMessage.getPackageID(), currentProgress);
                    } else if (target instanceof FileInfo) {
                        FileInfo fileInfo = (FileInfo) target;
                        CloudFileUtil.updateFileInfoProgress(fileInfo, currentProgress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDownloadPaused(String url, Object target) {
    }

    @Override
    public boolean isDownloadable(String url, Object target) {
        boolean canDown;
        // A null target is refused without touching the retry counts.
        if (target == null) {
            canDown = false;
            Logger2.error(LOG_TAG, "下载暂停，但下载任务列表中没有该url:" + url);
        } else {
            int retryCount;
            synchronized (downloadRetryCounts) {
                // Successive calls for one URL give 1, 2 and 3; the first two allow the download
                // and the third does not. At 3 the entry is removed instead of raised, so the
                // fourth call also returns false and the fifth starts again at 1. Failures counted
                // by checkDownloadResult add to this same count.
                if (downloadRetryCounts.containsKey(url)) {
                    int retryTime = downloadRetryCounts.get(url);
                    if (retryTime < 3) {
                        retryCount = downloadRetryCounts.get(url) + 1;
                        downloadRetryCounts.put(url, retryCount);
                    } else {
                        retryCount = downloadRetryCounts.remove(url);
                    }
                } else {
                    retryCount = 1;
                    downloadRetryCounts.put(url, retryCount);
                }
            }
            canDown = retryCount < 3;
            Logger2.debug(LOG_TAG, "下载被暂停，是否重试" + canDown + "，次数：" + retryCount);
        }
        return canDown;
    }
}
