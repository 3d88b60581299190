/*
 * Downloads hot-patch files and records which ones were taken in. A PATCHES_UPDATE message's JSON
 * content becomes a name-to-URL map. applyPatches skips names already stored in
 * UpgradePreferences, downloads each new one into the patches directory and gives it to SyimApp's
 * patch manager. A name is recorded only when both steps succeed, and the record is written once
 * at the end of each run. clear empties the record. A single instance per process holds the
 * application context.
 */
package app.patch;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.example.app.SyimApp;
import com.example.bean.PatchMessage;
import com.example.data.sp.UpgradePreferences;
import com.huawei.okhttp.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.util.FileUtils;
import log.Logger2;
import okhttp3.Response;

/**
 * 热补丁文件的下载与记录：补丁（名称 -> 地址）下载到补丁目录并交给 AndFix（它保存并加载，下次启动时再加载），已下载的名称记在升级设置里
 */
public class PatchManager2 {
    private static final String TAG = "PatchManager2";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static PatchManager2 instance;
    private final Context context;

    private PatchManager2(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // a short-lived context such as an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized PatchManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PatchManager2(context);
        }
        return instance;
    }

    /**
     * 推送来的补丁消息：PU（补丁更新）的内容是补丁名称到下载地址的 JSON
     */
    public void onPatchMessage(PatchMessage message) {
        if (PatchMessage.PATCHES_UPDATE.equals(message.getAction())) {
            Map<String, String> patches = new HashMap<>();
            Map<String, Object> content = JSON.parseObject(message.getContent());
            for (Map.Entry<String, Object> entry : content.entrySet()) {
                // String.valueOf turns non-string JSON values into text, and a JSON null becomes
                // the string "null".
                patches.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            applyPatches(patches);
        }
    }

    /**
     * 下载尚未下载过的补丁
     */
    public void applyPatches(Map<String, String> patches) {
        Map<String, String> applied = UpgradePreferences.getPatchesNames();
        // The stored map is copied, or an empty one is made when it is null, and only the copy
        // changes until the final save.
        Map<String, String> names = applied != null ? new HashMap<>(applied) : new HashMap<String, String>();
        for (Map.Entry<String, String> patch : patches.entrySet()) {
            // A recorded name is skipped even if its URL has changed, so a new URL under an old
            // name is never fetched until clear resets the record.
            if (names.containsKey(patch.getKey())) {
                continue;
            }
            // The file takes the patch key as its name, so a repeated download under the same name
            // overwrites the earlier file.
            File file = new File(FileUtils.getPatchesDir(), patch.getKey());
            // Because of &&, addToAndFix runs only after a successful download. A name that fails
            // either step stays unrecorded and is tried again with the next message that lists it.
            if (download(patch.getValue(), file) && addToAndFix(file)) {
                names.put(patch.getKey(), patch.getValue());
            }
        }
        // The whole map is written back even when nothing new was added.
        UpgradePreferences.setPatchesNames(names);
    }

    /**
     * 忘记已下载的补丁（补丁文件由调用方删除）
     */
    public void clear() {
        // Only the record is reset, so the next applyPatches with the same names downloads them
        // again.
        UpgradePreferences.setPatchesNames(new HashMap<String, String>());
    }

    /** Hands the downloaded patch to AndFix, which keeps and loads it (and loads it again at each start). */
    private boolean addToAndFix(File file) {
        try {
            // Any exception from the patch manager is logged and turned into false, so the name is
            // not recorded.
            SyimApp.getPatchManager().addPatch(file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "补丁加载失败：" + file + "，" + e.getMessage());
            return false;
        }
    }

    private boolean download(String url, File file) {
        // try-with-resources closes the response on every path, including the early non-200
        // return.
        try (Response response = HttpClient.getInstance().executeRequest(HttpClient.getInstance().createRequest(url))) {
            // Only status 200 counts; for example, a 404 logs the code and returns false.
            if (response.code() != 200) {
                Logger2.error(TAG, "补丁下载失败：" + url + "，" + response.code());
                return false;
            }
            // The body is written in 8 KB chunks. An error midway falls through to the outer catch
            // and returns false, so the name stays unrecorded and a later attempt overwrites the
            // file.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "补丁下载失败：" + url + "，" + e.getMessage());
            return false;
        }
    }
}
