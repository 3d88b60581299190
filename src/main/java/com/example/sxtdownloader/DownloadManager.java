/*
 * Routes download requests through a lazily created singleton to one of two DownloadHandler
 * implementations that share a single listener list. The default OkDownloadHandler configures
 * OkDownload's block counts. Then, on a pool of ten threads, it picks a target directory and a
 * non-colliding file name for a chat attachment, a cloud FileInfo or the upgrade package, writes
 * the name and path back to the record, and starts either an OkDownload task or the project's own
 * DownloadTask. Requests whose server address is a proxy are handed to FileDownloaderHandler. Both
 * handlers register the same reflectively loaded status listener.
 */
package com.example.sxtdownloader;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.Chat;
import com.example.bean.FileInfo;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.CloudFileUtil;
import com.example.service.smack.ChatServiceApi;
import com.liulishuo.okdownload.core.download.DownloadStrategy;

import app.download.DownloadCallbacks;
import app.download.DownloadStatusHelper;
import app.core.download.FileDownloaderManager;
import app.download.SxtDownloadListener;
import download.task.BlockSizeVersion;
import download.task.DownloadTask;
import app.core.task.DownloadTaskManager;
import download.task.TaskState;
import app.util.FileUtils;
import app.util.ImageUtils;
import app.util.ServerChecks;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocketFactory;

import android.util.Log;
import org.wlf.filedownloader.file_download.base.SSLSocketFactoryProvider;

/**
 * 下载管理器
 */
public class DownloadManager {

    /**
     * Created once by getInstance; its constructor builds the default handler, which in turn
     * configures the global OkDownload singleton.
     */
    private static DownloadManager instance;
    /**
     * Shared by both handlers, whose add, remove and get methods all work on this one list.
     * Copy-on-write lets the list be read while listeners register from other threads. Field
     * initializers run before the constructor body, so the list already exists when the handler
     * adds the status listener.
     */
    private final List<DownloadStatusChangeListener> listeners = new CopyOnWriteArrayList<>();
    private DownloadHandler handler;
    /**
     * Cached result of loadStatusListener; it stays null if the reflective load fails, and then
     * neither handler registers a status listener.
     */
    private DownloadStatusChangeListener statusListener;

    /**
     * Set from outside through setService; the fallback handler asks it for per-server SSL
     * settings and proceeds without them while it is null.
     */
    private ChatServiceApi xmppService;

    /**
     * The handler field has no setter, so every request through getHandler goes to the
     * OkDownload-based handler.
     */
    private DownloadManager() {
        handler = new OkDownloadHandler();  // 默认使用OkDownload下载
    }


    // 加载状态监听器
    private synchronized DownloadStatusChangeListener loadStatusListener() {
        // Loads only once, so later calls, including the one from the fallback handler's
        // constructor, get the same instance; the handlers' contains check then keeps it from
        // being added twice.
        if (statusListener == null) {
            // Edition 1 picks the Pro listener and every other edition the MiniBox one. Both are
            // created by class name, so each needs an accessible no-argument constructor; any
            // failure prints the stack trace and leaves the field null.
            if (AppConfigHolder.getInstance().getConfig().getEdition() == 1) {
                try {
                    Class<?> name = Class.forName("com.example.sxtdownloader.ProDownloadStatusChangeListener");
                    statusListener = (DownloadStatusChangeListener) name.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Class<?> name = Class.forName("com.example.sxtdownloader.MiniBoxDownloadStatusChangeListener");
                    statusListener = (DownloadStatusChangeListener) name.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusListener;
    }


    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner one stops two threads that both saw null from building two managers.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadHandler getHandler() {
        return handler;
    }

    /**
     * Returns the live shared list, not a copy, so callers see later registrations.
     */
    public List<DownloadStatusChangeListener> getListeners() {
        return handler.getListeners();
    }

    public ChatServiceApi getService() {
        return xmppService;
    }

    public void setService(ChatServiceApi xmppService) {
        this.xmppService = xmppService;
    }

    // 只保留文件名部分，去掉其中的目录
    private static String toLocalName(String name) {
        // Keeps only the last path segment so the file lands directly in the chosen directory,
        // e.g. "docs/a/b.pdf" becomes "b.pdf"; null stays null.
        return name == null ? null : new File(name).getName();
    }


    /** 使用OkDownload下载 */
    private class OkDownloadHandler implements DownloadHandler {

        /**
         * Serializes the name-selection and task-start part of enqueue across pool threads, so the
         * existence checks, in-use checks and recording of a chosen name run as one step per
         * request.
         */
        private Lock lock;

        /**
         * Ten worker threads; enqueue returns at once, and requests beyond ten wait in the pool's
         * unbounded queue.
         */
        private Executor executor;

        /**
         * Receives requests whose server is a proxy address; it is built after OkDownload is
         * configured.
         */
        private FileDownloaderHandler fallbackHandler;

        OkDownloadHandler() {
            lock = new ReentrantLock();
            executor = Executors.newFixedThreadPool(10); // 创建一个固定线程数量的线程池

            // Uses the cached edition listener, so the fallback handler built below registers the
            // same object.
            DownloadStatusChangeListener statusListener = loadStatusListener();
            if (statusListener != null) {
                addOnSxtDownloadStatusChangeListener(statusListener);
            }

            // These settings reach downloads only through the singleton installed at the end of
            // this builder chain.
            com.liulishuo.okdownload.OkDownload.Builder builder = new com.liulishuo.okdownload.OkDownload.Builder(SyimApp.getAppInstance());
            // 自定义下载线程数量
            builder.downloadStrategy(new DownloadStrategy() {
                @Override
                public int determineBlockCount(@NonNull com.liulishuo.okdownload.DownloadTask task, long totalLength) {
                    // The block count sets how many connections OkDownload opens for one file; it
                    // stays 1 only when the edition is not 1 and the tag has no parsable chat
                    // content.
                    int threadCount = 1; // 默认线程数量为1
                    OfflineFileMessageContent messageContent = null;
                    Chat chat = null;
                    long fileSize = 0;

                    // The size comes from the tag, not from totalLength: from a chat's parsed
                    // content or the FileInfo's size. It stays 0 when the chat content cannot be
                    // parsed.
                    if (task.getTag() != null && task.getTag() instanceof Chat) {
                        chat = (Chat) task.getTag();
                        messageContent = OfflineFileMessageContent.parseByString(chat.getContent());
                        if (messageContent != null) {
                            fileSize = messageContent.getSize();
                        }
                    } else if (task.getTag() != null && task.getTag() instanceof FileInfo) {
                        fileSize = ((FileInfo) task.getTag()).getFileSize();
                    }

                    // 根据配置，决定使用多少个线程下载
                    if (AppConfigHolder.getInstance().getConfig().getEdition() == 1) {
                        // 默认块大小设置为1M
                        long blockSize = 1024 * 1024;
                        // 非消息文件默认3个线程
                        int estimatedCount = 3;
                        // 计算预估的线程数量
                        if (chat != null) {
                            // Ceiling of size over 1 MiB, minimum 1: e.g. 2,621,440 bytes is 2
                            // full blocks plus a remainder, giving 3, while 50 MiB gives 50, which
                            // is then capped to 10. Non-chat tags, upgrades included, keep the
                            // estimate of 3.
                            estimatedCount = (int) (fileSize <= blockSize ? 1 : (fileSize % blockSize == 0 ? fileSize / blockSize : (fileSize / blockSize + 1)));
                        }
                        // 最大上限为10个
                        threadCount = Math.min(estimatedCount, 10);

                    } else if (messageContent != null) {
                        // In other editions only chat content gets more than one block:
                        // thumbnails, found by the same URL test enqueue uses, stay at 1 and
                        // everything else gets 2.
                        String fileName = task.getUrl();
                        // 是否是缩略图
                        boolean isThumb = chat.getMessageType() == 3 && fileName.contains("small_") ||
                                        chat.getMessageType() == 8 && fileName.contains("jpg");

                        if (!isThumb) {
                            threadCount = 2;
                        }
                    }
                    return threadCount;
                }
            });
            // Installs the connection factory OkDownload uses for its HTTP connections.
            builder.connectionFactory(new DownloadCallbacks.DefaultListener());
            // Must happen before the first OkDownload task or call creates a default singleton;
            // the tasks built in enqueue rely on this strategy and factory.
            com.liulishuo.okdownload.OkDownload.setSingletonInstance(builder.build());

            // 创建下载任务处理兜底
            fallbackHandler = new FileDownloaderHandler();

            // 多文件下载管理
            DownloadTaskManager.getInstance().setEnabled(true);
        }

        @Override
        public void addOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener) {
            // Ignores null and already registered listeners, so registering the cached status
            // listener from both handlers leaves one entry.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }

        @Override
        public List<DownloadStatusChangeListener> getListeners() {
            return listeners;
        }

        /**
         * Entry point without SSL settings, used by startDownload.
         */
        public void enqueueDownload(String url, Object tag, boolean canOverWrite) {
            SSLSocketFactoryProvider sslProvider = null;
            enqueue(url, tag, sslProvider, canOverWrite);
        }

        @Override
        public void enqueue(String url, Object tag, SSLSocketFactoryProvider sslProvider, boolean canOverWrite) {
            // 使用线程池来执行下载任务
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 判断是否是代理地址 -> 采用兜底的下载
                    if (tag != null) {
                        // Proxy routing is decided before taking the lock, so proxied requests
                        // never wait for local name resolution; tags of other types pass a null
                        // address and port 0 to the check.
                        String serverUrl = null;
                        int port = 0;
                        if (tag instanceof Chat) {
                            serverUrl = ((Chat) tag).getServerUrl();
                            port = ((Chat) tag).getPort();
                        } else if (tag instanceof FileInfo) {
                            serverUrl = ((FileInfo) tag).getServerUrl();
                            port = ((FileInfo) tag).getPort();
                        }
                        boolean isProxyServer = fallbackHandler != null && ServerChecks.isProxyAddress(serverUrl, port);
                        // Proxied downloads are delegated entirely, and none of the local
                        // directory or naming logic below applies to them.
                        if (isProxyServer) {
                            fallbackHandler.enqueue(url, tag, sslProvider, canOverWrite);
                            return;
                        }
                    }

                    try {
                        // Every exit passes through the finally that releases the lock, including
                        // the early return for unparsable content and any exception.
                        lock.lock(); // 锁住执行语句块

                        // The project's own task; it stays null for thumbnails and upgrades, which
                        // use downloadTask from OkDownload instead.
                        DownloadTask task = null;
                        File parentDir = null;
                        String fileName = null;
                        boolean isImage = false;
                        boolean isThumb = false;

                        com.liulishuo.okdownload.DownloadTask downloadTask = null;
                        if (tag instanceof Chat) {
                            Chat chat = (Chat) tag;
                            // A thumbnail is an image message (type 3) whose URL contains "small_"
                            // or a type 8 message whose URL contains "jpg"; && binds tighter than
                            // ||, so each pair is tested on its own.
                            isThumb = chat.getMessageType() == 3 && url.contains("small_") ||
                                      chat.getMessageType() == 8 && url.contains("jpg");
                            SSLSocketFactory sslSocketFactory = sslProvider == null ? null : sslProvider.getSSLSocketFactory();
                            // Registers this download's SSL socket factory and trust managers
                            // under the URL's host and port before any request is made; both are
                            // null without a provider.
                            SxtDownloadListener.getInstance().putSslConfig(SxtDownloadListener.getHostPort(url), sslSocketFactory,
                                    sslProvider == null ? null : sslProvider.getTrustManagers());
                            // 更新消息状态为下载中
                            if (chat.getMessageType() == 3 || chat.getMessageType() == 8) {
                                // Status written: 211 for thumbnails of types 3 and 8 and for type
                                // 4 messages, 215 for full type 3 and 8 downloads; other types are
                                // left unchanged.
                                if (isThumb) {
                                    ChatUtil.updateChatMessageStatus(chat.getPackageID(), 211);
                                } else {
                                    ChatUtil.updateChatMessageStatus(chat.getPackageID(), 215);
                                }
                            } else if (chat.getMessageType() == 4) {
                                ChatUtil.updateChatMessageStatus(chat.getPackageID(), 211);
                            }
                            // 判断是不是图片文件
                            isImage = chat.getMessageType() == 3;
                            // Thumbnails, full images (type 3) and all other chat files go to
                            // three separate directories.
                            if (isThumb) {
                                parentDir = ImageUtils.getDownloadThumbDir();
                            } else {
                                parentDir = isImage ? ImageUtils.getDownloadImagesDir() : FileUtils.getDownloadDir();
                            }
                            OfflineFileMessageContent content = OfflineFileMessageContent.parseByString(chat.getContent());
                            // Without parsable content there is no size or name to use, so the
                            // request is dropped after the status update above.
                            if (content == null) {
                                return;
                            }
                            long fileLength = content.getSize();
                            // The block size follows the content's version, while OkDownload's own
                            // block count comes from the strategy in the constructor.
                            long blockSize = BlockSizeVersion.toBlockSize(content.getVersion());
                            // 创建下载任务
                            if (!isThumb) {  // 缩略图不使用其他库进行下载
                                // Thumbnails skip this builder, so task stays null for them; the
                                // condition after it tests isThumb first, so getState is never
                                // called on null.
                                DownloadTask.DownloadTaskBuilder builder = new DownloadTask.DownloadTaskBuilder(url, fileLength, blockSize,
                                        sslProvider == null ? null : sslProvider.getSSLSocketFactory(),
                                        sslProvider == null ? null : sslProvider.getHostnameVerifier());
                                builder.setBufferSize(300);
                                builder.setName(chat.getPackageID());
                                builder.setTag(tag);
                                task = builder.build();
                            }
                            // 检查本地文件是否已经存在
                            if (isThumb || task.getState() == TaskState.UNKNOWN) {
                                // 创建下载任务, 查询本地数据库中是否存在未完成的记录
                                String localName = toLocalName(content.getName());
                                // Reached for thumbnails or when the built task reports UNKNOWN
                                // state; any other state goes to the else branch, which keeps the
                                // path the task already has. An OkDownload task is created for the
                                // same URL, directory and name only to look up its queue status.
                                com.liulishuo.okdownload.DownloadTask oldTask = DownloadStatusHelper.createTask(url, parentDir.getPath(), localName);
                                com.liulishuo.okdownload.StatusUtil.Status queueStatus = DownloadStatusHelper.getQueueStatus(oldTask);
                                fileName = localName;
                                // Type 8 messages whose URL contains "jpg" are named from the
                                // content ID through replaceExtensionWithJpg instead of the
                                // content name.
                                if (chat.getMessageType() == 8 && url.contains("jpg")) {
                                    fileName = toLocalName(FileUtils.replaceExtensionWithJpg(content.getId()));
                                }
                                // 是否重新生成新的文件名字(本地已存在，不管是下载中的或已下载的，都不进行覆盖，生成一个新的名字避免下载冲突)
                                boolean isNameTaken = false;
                                // A pending OkDownload task with the same file name counts as
                                // taken even before the file exists on disk; otherwise the disk is
                                // checked.
                                if (queueStatus == com.liulishuo.okdownload.StatusUtil.Status.PENDING) {
                                    isNameTaken = TextUtils.equals(oldTask.getFilename(), fileName);
                                }
                                if (!isNameTaken) {
                                    isNameTaken = new File(parentDir, fileName).exists();
                                }
                                // 此文件已经下载或正在下载，需生成新的文件名
                                if (isNameTaken || SxtDownloadListener.getInstance().isFileNameUsed(fileName)) {
                                    // A taken name gets a "(n)" suffix, e.g. "photo.jpg" becomes
                                    // "photo(1).jpg" if that is free.
                                    fileName = FileNameUtil.resolveUniqueName(parentDir, fileName);
                                }
                                // 需要新的缩略图名字
                                String newThumbName = isThumb ? new File(parentDir, fileName).getAbsolutePath() : null;
                                // Recorded while the lock is still held, so the next request's
                                // in-use checks run only after this name is stored.
                                SxtDownloadListener.getInstance().recordFileName(url, fileName);
                                File currentFile = new File(parentDir, fileName);

                                // newThumbName holds the absolute path only for thumbnails; full
                                // downloads instead rename the content so the stored message
                                // carries the possibly changed name.
                                if (newThumbName == null) {
                                    // 新的文件名 -> 更新文件名
                                    content.setName(fileName);
                                }
                                String newContent = content.toString();

                                // Full downloads store the local path and the new content;
                                // thumbnails store only the thumbnail path, passing null for path
                                // and content.
                                int updateResult = ChatUtil.updateChatFileTypeContent(chat.getPackageID(),
                                        TextUtils.isEmpty(newThumbName) ? currentFile.getAbsolutePath() : null,
                                        newThumbName, TextUtils.isEmpty(newThumbName) ? newContent : null);
                                // The in-memory chat is changed only when the database update
                                // reports at least one affected row.
                                if (updateResult > 0) {
                                    // 更新内存中缓存的消息内容
                                    chat.setContent(newContent);
                                    chat.setFileLocalPath(currentFile.getAbsolutePath());
                                }
                                // 设置文件存储路径
                                if (!isThumb) {
                                    // Thumbnails get their path from the OkDownload builder below
                                    // instead.
                                    String filePath = new File(parentDir, fileName).getAbsolutePath();
                                    task.setFilePath(filePath);
                                }
                            } else {
                                // The task already carries a path, so its file name is reused and
                                // no new name is chosen or recorded.
                                String filePath = task.getFilePath();
                                fileName = new File(filePath).getName();
                            }
                        } else if (tag instanceof FileInfo) {
                            FileInfo info = (FileInfo) tag;
                            // Cloud files all go to one directory with the default block size (no
                            // version) and are named by their download key.
                            parentDir = FileUtils.getPcfDir();
                            long blockSize = BlockSizeVersion.toBlockSize(null);
                            DownloadTask.DownloadTaskBuilder builder = new DownloadTask.DownloadTaskBuilder(
                                    url, info.getFileSize(), blockSize,
                                    sslProvider == null ? null : sslProvider.getSSLSocketFactory(),
                                    sslProvider == null ? null : sslProvider.getHostnameVerifier());
                            builder.setBufferSize(300);
                            builder.setName(info.getDownloadKey());
                            builder.setTag(tag);
                            task = builder.build();

                            // 新的文件名字
                            fileName = toLocalName(info.getFileName());
                            // 重命名下载的文件
                            if (AppConfigHolder.getInstance().getConfig().shouldRenameDownloads() &&
                                info.getUserAction() == 0) {
                                // With renaming enabled and user action 0, the name is first
                                // replaced by a generated one, and that name is still checked for
                                // collisions below.
                                fileName = FileUtils.generateUniqueName(fileName);
                            }
                            // 是否重新生成新的文件名字(本地已存在，不管是下载中的或已下载的，都不进行覆盖，生成一个新的名字避免下载冲突)
                            boolean isFileExists = new File(parentDir, fileName).exists();
                            // Unlike chat files, only the disk and in-use checks apply here; there
                            // is no pending OkDownload check, since these files run on the
                            // project's task.
                            if (isFileExists || SxtDownloadListener.getInstance().isFileNameUsed(fileName)) {
                                // 重新生成一个新的文件名
                                fileName = FileNameUtil.resolveUniqueName(parentDir, fileName);
                            }
                            String filder = new File(parentDir, fileName).getAbsolutePath();
                            // The path is set before the file record is marked with status 1 and
                            // before execute starts the task.
                            task.setFilePath(filder);

                            // 更新本地文件状态
                            CloudFileUtil.updateFileInfoStatus(info, 1);
                        } else {  // Upgrade
                            // Reached when tag is null, the upgrade case; the name starts as
                            // "upgrade.apk" and gets a "(n)" suffix if taken.
                            parentDir = FileUtils.getUpgradesDir();
                            fileName = FileNameUtil.resolveAvailableName(parentDir, "upgrade.apk");
                        }

                        // Thumbnails and upgrades go through OkDownload with the name chosen
                        // above; other chat and cloud files run the project's task.
                        if (isThumb || tag == null) {  // 缩略图或升级包使用OkDownload库
                            com.liulishuo.okdownload.DownloadTask.Builder builder = new com.liulishuo.okdownload.DownloadTask.Builder(url, parentDir);
                            builder.setFilename(fileName);
                            // Progress callbacks come at most every 400 ms and off the UI thread,
                            // and an already completed file is downloaded again rather than
                            // reported as done.
                            builder.setMinIntervalMillisCallbackProcess(400);
                            builder.setPassIfAlreadyCompleted(false);
                            builder.setAutoCallbackToUIThread(false);
                            builder.setPriority(10);
                            downloadTask = builder.build();
                            // The tag is set on the built task, so listener callbacks receive the
                            // Chat, or null for upgrades.
                            downloadTask.setTag(tag);
                            // 缩略图或升级包直接开始下载
                            downloadTask.enqueue(SxtDownloadListener.getInstance());
                            Log.d("TAG","下载ID:"+downloadTask.getId());
                        } else {
                            // 其他文件使用自定义的下载任务
                            task.execute(SxtDownloadListener.getInstance());
                        }
                    } catch (Exception e) {
                        // Failures are only printed; no listener is notified from here.
                        e.printStackTrace();
                    }finally {
                        lock.unlock();
                    }
                }
            });

        }

        @Override
        public void cancel(String url, Object tag) {

        }

        @Override
        public void startDownload(String url, boolean canOverWrite) {
            // With no tag this always takes the upgrade path, without an SSL provider.
            enqueueDownload(url, null, canOverWrite);
        }

        /**
         * 判断指定的URL是否正在下载
         *
         * @param url 文件下载地址
         * @param tag 附加数据
         * @return true 表示指定文件正在下载，false 表示未下载或已结束
         */
        @Override
        public boolean isDownloading(String url, Object tag) {
            // Answered by SxtDownloadListener for the URL alone; the tag does not affect the
            // result.
            return SxtDownloadListener.getInstance().isActive(url);
        }

        @Override
        public void resetTask(Object tag) {
        }

        /**
         * Clears the tasks held by DownloadTaskManager, which the constructor enabled.
         */
        @Override
        public void stopAll() {
            // 停止
            DownloadTaskManager.getInstance().clearAll();
        }

    }


    /** 使用FileDownloader下载 */
    private class FileDownloaderHandler implements DownloadHandler {

        public FileDownloaderHandler() {
            // Gets the same cached listener as the default handler, so the shared list still holds
            // it once.
            DownloadStatusChangeListener listener = loadStatusListener();
            if (listener != null) {
                addOnSxtDownloadStatusChangeListener(listener);
            }
            // Initialized with the beta-feature flag and a download directory under the storage
            // root.
            FileDownloaderManager.getInstance().init(SyimApp.isBetaFeatureEnabled(),
                    new File(FileUtils.getStorageRootDir(), "/download/").getAbsolutePath(),
                    100, 3, 15);
        }


        @Override
        public void addOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener) {
            // Same rules as the default handler, applied to the same shared list.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeOnSxtDownloadStatusChangeListener(DownloadStatusChangeListener listener) {
            if (listener != null) {
                listeners.remove(listener);
            }
        }

        @Override
        public List<DownloadStatusChangeListener> getListeners() {
            return listeners;
        }

        /**
         * The tag's server ID selects the SSL provider from the chat service; with no service set,
         * the download goes out without one. isOCDownload arrives as canOverWrite.
         */
        public void downloadByServerId(String downloadUrl, Object tag, boolean isOCDownload) {
            String serverId = null;
            if (tag instanceof Chat) {
                serverId = ((Chat) tag).getServerId();
            } else if (tag instanceof FileInfo) {
                serverId = ((FileInfo) tag).getServerId();
            }
            SSLSocketFactoryProvider provider = getService() != null ? getService().getSslSocketFactory(serverId) : null;
            enqueue(downloadUrl, tag, provider, isOCDownload);
        }

        @Override
        public void enqueue(String url, Object tag, SSLSocketFactoryProvider sslProvider, boolean canOverWrite) {
            // Downloads here are keyed by URL, as pause and getTask below also are; the tag and
            // SSL provider are handed on.
            FileDownloaderManager.getInstance().startDownload(url, tag, sslProvider);
        }

        @Override
        public void cancel(String url, Object tag) {
            // Cancelling pauses the URL's download rather than removing it.
            FileDownloaderManager.getInstance().pause(url);
        }

        @Override
        public void startDownload(String url, boolean canOverWrite) {
            // With a null tag the server ID is null too.
            downloadByServerId(url, null, canOverWrite);
        }

        /**
         * 判断指定的URL是否正在下载
         *
         * @param url 文件下载地址
         * @param tag 附加数据
         * @return true 表示指定文件正在下载，false 表示未下载或已结束
         */
        @Override
        public boolean isDownloading(String url, Object tag) {
            // Counts as downloading whenever the manager still holds a task for the URL, whatever
            // the tag.
            return FileDownloaderManager.getInstance().getTask(url) != null;
        }

        @Override
        public void resetTask(Object tag) {
        }

        @Override
        public void stopAll() {
        }
    }

}
