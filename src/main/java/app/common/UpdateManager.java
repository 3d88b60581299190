/*
 * Checks a server version file for a newer app build, downloads it with the shared DownloadManager
 * and passes the APK to installApk, showing each step as a progress notification. checkUpdate
 * fetches and parses the XML through SyimApp.executeAsync; for a newer release it records that
 * release as the pending update with status 1. startDownload then fetches its URL, and the
 * listener moves the status to 2 when the download starts and to 3 when it completes. The status
 * and the pending UpdateInfo are persisted in UpgradePreferences and restored by the constructor,
 * so a found or downloaded update lasts across restarts until resetStatus returns the status to 0.
 */
package app.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import log.Logger2;
import app.patch.PatchManager2;
import com.example.app.AppConfigHolder;
import com.example.app.SyimApp;
import com.example.bean.UpdateInfo;
import com.example.data.sp.UpgradePreferences;
import com.example.sxtdownloader.DownloadManager;
import com.example.sxtdownloader.DownloadStatusChangeListener;
import com.huawei.okhttp.HttpClient;
import com.ljs.sxt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateManager {
    private static final String TAG = "m";
    private static UpdateManager instance;
    private final String baseUrl;
    private final String updatePath;
    private Context context;
    /**
     * 0 means nothing is pending, 1 an update was found, 2 its download started and 3 the APK was
     * downloaded; it changes only through setStatus, which persists it.
     */
    private int status;
    /**
     * The update being tracked. Its URL is the key that every listener callback matches, and
     * setStatus(0) clears it in place.
     */
    private UpdateInfo pendingUpdate;
    /**
     * Stops startDownload from starting twice; it goes back to false on completion, in
     * checkDownloadResult and in isDownloadable.
     */
    private boolean downloading;
    /**
     * The DownloadManager reports every download to this listener, so each callback first checks
     * that the path equals the pending update's URL and ignores everything else.
     */
    private DownloadStatusChangeListener downloadListener = new DownloadStatusChangeListener() {
        // The last percent shown. It starts at -1 so that 0% is shown, and it sets the bar
        // position for the paused and failed notifications (0 while it is still -1).
        private int lastProgress = -1;

        @Override
        public void onDownloadStarted(final String filepath, final Object extra) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                String msg = SyimApp.getAppInstance().getString(R.string.download_connected);
                // State 0 at 0%: the connecting, waiting and connected steps share this state and
                // differ only in their text.
                NotificationHelper.getInstance(context).showProgressNotification(msg, 0, 0);
                UpdateManager.this.setStatus(2);
            }
        }

        @Override
        public boolean checkDownloadResult(final String filepath, final Object extra, final String requestHash, String checksum) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                downloading = false;
                // State 4 shows the failed text at the last percent reached and clears the
                // downloading flag, so startDownload can try again.
                NotificationHelper.getInstance(context).showProgressNotification(SyimApp.getAppInstance().getString(R.string.download_failed), 4, lastProgress < 0 ? 0 : lastProgress);
            }

            return false;
        }

        @Override
        public void onDownloadPaused(final String filepath, final Object extra) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                String msg = SyimApp.getAppInstance().getString(R.string.download_waiting);
                NotificationHelper.getInstance(context).showProgressNotification(msg, 0, 0);
            }
        }

        @Override
        public boolean isDownloadable(final String filepath, final Object extra) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                downloading = false;
                // State 2 shows the paused text at the last percent; downloading is cleared so
                // that a later startDownload starts it again.
                NotificationHelper.getInstance(context).showProgressNotification(SyimApp.getAppInstance().getString(R.string.download_paused), 2, lastProgress < 0 ? 0 : lastProgress);
            }

            return false;
        }

        @Override
        public void onDownloadPreparing(final String filepath, final Object extra) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                String msg = SyimApp.getAppInstance().getString(R.string.download_connecting);
                NotificationHelper.getInstance(context).showProgressNotification(msg, 0, 0);
            }
        }

        @Override
        public void onDownloadCompleted(final String oldPath, final Object extra, final String path) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(oldPath)) {
                downloading = false;
                String msg = SyimApp.getAppInstance().getString(R.string.download_succeed);
                // State 3 at 100%. The APK path is stored in the pending info and persisted before
                // installApk, so a status of 3 restored after a restart still knows the file.
                NotificationHelper.getInstance(context).showProgressNotification(msg, 3, 100);
                UpdateManager.this.setStatus(3);
                pendingUpdate.setApkFilePath(path);
                UpgradePreferences.setUpdateInfo(pendingUpdate);
                SyimApp.installApk(path);
            }
        }

        @Override
        public void onProgressChanged(final String filepath, final long downloadBytes, final long totalBytes, final Object extra) {
            if (pendingUpdate != null && pendingUpdate.getUrl() != null && pendingUpdate.getUrl().equals(filepath)) {
                // The whole percent is computed, so 5,300,000 of 10,000,000 bytes gives 53; a
                // notification is posted only when the percent rose by at least one since the last
                // one.
                int progress = (int)(downloadBytes * 100L / totalBytes);
                if (progress - lastProgress >= 1) {
                    lastProgress = progress;
                    String msg = SyimApp.getAppInstance().getString(R.string.download_downloading);
                    NotificationHelper.getInstance(context).showProgressNotification(msg, 1, progress);
                }
            }
        }

        @Override
        public boolean isActive() {
            return true;
        }
    };

    private UpdateManager(Context context) {
        this.context = context;
        this.baseUrl = AppConfigHolder.getInstance().getConfig().getDownloadUrl();
        this.updatePath = AppConfigHolder.getInstance().getConfig().getVersionFileName();
        // Registers the listener with the shared download handler for the lifetime of this
        // singleton.
        DownloadManager.getInstance().getHandler().addOnSxtDownloadStatusChangeListener(this.downloadListener);
        // Restores the state saved by setStatus and checkUpdate in an earlier run.
        this.status = UpgradePreferences.getUpdateStatusType();
        this.pendingUpdate = UpgradePreferences.getUpdateInfo();
        // an update found before and installed by now (this is its first start) is no longer pending
        if (status != 0 && pendingUpdate.getVersion() <= (float) SyimApp.getVersionCode()) {
            setStatus(0);
        }
    }

    /**
     * Creation is double-checked under the class lock; the first context is kept as passed, and
     * later contexts are ignored.
     */
    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized(UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Reads the children of the root element. Missing elements keep the defaults below: version 0,
     * available 5, not released, minlevel 0 and no patches.
     */
    private UpdateInfo parseUpdateInfo(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DTDs so that external entities are never resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not know this feature
        }
        factory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
        Document document = documentBuilder.parse(inputStream);
        Element appEl = document.getDocumentElement();
        NodeList childNodes = appEl.getChildNodes();
        float version = 0.0F;
        float available = 5.0F;
        String name = null;
        String updateinfo = null;
        String url = null;
        boolean release = false;
        int minlevel = 0;
        Map<String, String> byIdlePatches = null;

        for(int i = 0; i < childNodes.getLength(); ++i) {
            Node node = childNodes.item(i);
            // Type 1 is ELEMENT_NODE, so text and whitespace nodes between the elements are
            // skipped.
            if (node.getNodeType() == 1) {
                Element el = (Element)node;
                if ("version".equals(el.getNodeName())) {
                    // An empty version or available element has no first child and throws here,
                    // and checkUpdate then reports no update.
                    version = Float.parseFloat(el.getFirstChild().getNodeValue());
                } else if ("available".equals(el.getNodeName())) {
                    available = Float.parseFloat(el.getFirstChild().getNodeValue());
                }

                // This is a second chain; version and available fall through it because none of
                // its names match them.
                if ("minlevel".equals(el.getNodeName())) {
                    try {
                        // A non-numeric minlevel is logged and leaves 0, which checkUpdate treats
                        // as no requirement.
                        minlevel = Integer.parseInt(el.getFirstChild().getNodeValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("release".equals(el.getNodeName())) {
                    release = false;

                    try {
                        // Boolean.valueOf is true only for "true" in any letter case. Anything
                        // else leaves release false, and checkUpdate ignores unreleased versions.
                        release = Boolean.valueOf(el.getFirstChild().getNodeValue());
                    } catch (Exception ignored) {
                    }
                } else if ("name".equals(el.getNodeName())) {
                    name = el.getFirstChild().getNodeValue();
                } else if ("url".equals(el.getNodeName())) {
                    url = el.getFirstChild().getNodeValue();
                } else if ("updateinfo".equals(el.getNodeName())) {
                    if (el.getFirstChild() != null) {
                        updateinfo = el.getFirstChild().getNodeValue();
                    }

                    if (!TextUtils.isEmpty(updateinfo)) {
                        updateinfo = new String(updateinfo.getBytes(), "UTF-8");
                    }
                } else if ("patches".equals(el.getNodeName())) {
                    // Each patch element maps its name attribute to its text. A later patch with
                    // the same name replaces the earlier one, and a second patches element starts
                    // a new map.
                    byIdlePatches = new HashMap<>();
                    NodeList patches = node.getChildNodes();

                    for(int j = 0; j < patches.getLength(); ++j) {
                        Node pNode = patches.item(j);
                        if ("patch".equals(pNode.getNodeName())) {
                            byIdlePatches.put(pNode.getAttributes().getNamedItem("name").getNodeValue(), pNode.getTextContent());
                        }
                    }
                }
            }
        }

        UpdateInfo info = new UpdateInfo(name, updateinfo, url, version, available, release);
        info.setPatchesNames(byIdlePatches);
        info.setMinLevel(minlevel);
        return info;
    }

    /**
     * Synchronized with getStatus. It writes to UpgradePreferences only when the status really
     * changes, and status 0 drops both the stored and the in-memory pending update.
     */
    private synchronized void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            UpgradePreferences.setUpdateStatusType(status);
            if (status == 0) {
                UpgradePreferences.setUpdateInfo((UpdateInfo)null);
                this.pendingUpdate.clear();
            }
        }

    }

    public void checkUpdate(final UpdateCheckCallback callback) {
        // Queries the server only while nothing is pending; with any other status the callback
        // hears true at once, from the calling thread.
        if (status == 0) {
            // The request and the parsing are handed to SyimApp.executeAsync, and the callback is
            // invoked from inside this runnable.
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    String url = baseUrl + updatePath;
                    Response response = null;

                    try {
                        response = HttpClient.getInstance().executeRequest(HttpClient.getInstance().createRequest(url));
                        if (response.code() != 200) {
                            if (callback != null) {
                                callback.onResult(false);
                            }

                        } else {
                            UpdateInfo info = parseUpdateInfo(response.body().byteStream());
                            Logger2.debug(TAG, info.toString());
                            // A nonzero minlevel above the device's SDK level rejects the update;
                            // for example, minlevel 26 on SDK 24 gives false.
                            if (info.getMinLevel() != 0 && Build.VERSION.SDK_INT < info.getMinLevel()) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }

                            } else {
                                int localVersionCode = SyimApp.getPackageInfo2().versionCode;
                                if (!info.isRelease()) {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }

                                } else if (info.getVersion() > (float)localVersionCode) {
                                    setStatus(1);
                                    pendingUpdate = info;
                                    UpgradePreferences.setUpdateInfo(info);
                                    if (callback != null) {
                                        callback.onResult(true);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onResult(false);
                                    }

                                    // same version: only the listed patches are applied
                                    if (info.getVersion() == (float)localVersionCode && info.getPatchesNames() != null) {
                                        PatchManager2.getInstance(context).applyPatches(info.getPatchesNames());
                                        // The finally block still runs on this return and closes
                                        // the response.
                                        return;
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any failure, parse errors included, reports false.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(false);
                        }

                    } finally {
                        // Closed on every path, including the return after the patches are
                        // applied.
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });

        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Forgets the pending update by setting the status to 0, so the next checkUpdate queries the
     * server again.
     */
    public void resetStatus() {
        setStatus(0);
    }

    public synchronized int getStatus() {
        return status;
    }

    public UpdateInfo getPendingUpdate() {
        return pendingUpdate;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Synchronized so that two callers cannot both start the download; progress then arrives
     * through the listener, keyed by the same URL.
     */
    public synchronized void startDownload() {
        if (!downloading) {
            downloading = true;
            DownloadManager.getInstance().getHandler().startDownload(pendingUpdate.getUrl(), false);
        }
    }

    /**
     * Receives true when an update is newly found or one is already pending; otherwise, including
     * on errors, it receives false.
     */
    public interface UpdateCheckCallback {
        void onResult(boolean hasUpdate);
    }
}
