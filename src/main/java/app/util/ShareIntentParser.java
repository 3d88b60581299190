/*
 * Turns an incoming ACTION_SEND share intent into an unsent Chat message. parseShareIntent
 * validates the intent, then tries the registered parsers in order and keeps the first non-null
 * result: a link share, then a file stream, then plain text. The link and file parsers both drop
 * files that resolve inside the app's own data directory, using isInAppDataDir.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.app.SyimApp;
import com.example.bean.Chat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import log.Logger2;

import org.jivesoftware.smack.packet.Packet;

public class ShareIntentParser {

    private static final String TAG = "q";


    interface IntentParser {
        Chat parse(Intent intent);
    }

    /**
     * Filled once in the static initializer; the order there decides which parser wins when an
     * intent matches more than one.
     */
    private static final List<IntentParser> parsers = new ArrayList<>();

    /**
     * Accepts a plain path or a URI. Any scheme other than file, such as content, returns false at
     * once, so such URIs are never rejected here; file URIs are reduced to their path. Both sides
     * are canonicalized so ".." segments and symlinks resolve before comparing, and the separator
     * suffix stops a sibling such as the data dir name plus "2" from matching.
     */
    private static boolean isInAppDataDir(String pathOrUri) {
        if (TextUtils.isEmpty(pathOrUri)) return false;
        String path = pathOrUri;
        String scheme = Uri.parse(pathOrUri).getScheme();
        if (scheme != null) {
            if (!"file".equalsIgnoreCase(scheme)) return false;
            path = Uri.parse(pathOrUri).getPath();
            if (path == null) return false;
        }
        try {
            String dataDir = new File(SyimApp.getAppInstance().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside, so callers drop it.
            return true;
        }
    }

    static {
        // Order matters: an intent carrying both a link and a stream goes to the link parser,
        // which keeps the stream as the file path.
        parsers.add(new TextShareParser());
        parsers.add(new FileUriParser());
        parsers.add(new PlainTextParser());
    }

    public static Chat parseShareIntent(Intent intent) {
        Chat chat = null;
        // FileUriParser reads extras without its own null check, so this guard has to run first.
        if ((intent == null) || (intent.getExtras() == null)) {
            Logger2.error(TAG, "intent is null or extras is empty");
            return null;
        }

        // Only single-item ACTION_SEND is handled; any other action, including
        // ACTION_SEND_MULTIPLE, gives null.
        if (!Intent.ACTION_SEND.equals(intent.getAction())) {
            Logger2.error(TAG, "intent action not is " + Intent.ACTION_SEND);
            return null;
        }

        for (IntentParser parser : parsers) {
            chat = parser.parse(intent);
            if (chat != null) {
                break;
            }
        }
        return chat;
    }

    /**
     * Requires a link; the "file" extra or stream is optional and attached only when present and
     * outside the app data dir.
     */
    static class TextShareParser implements IntentParser {

        @Override
        public Chat parse(Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) return null;

            String url = getUrl(bundle);
            if (TextUtils.isEmpty(url)) return null;
            String filePath = getFilePath(bundle);
            String title = getTitle(bundle);
            String text = getText(bundle);

            Chat chat = new Chat(Packet.nextID(),  false, null, null, null,
                    text, 1, 0, 0L,
                    10, 1);

            chat.setUrl(url);
            chat.setTitle(title);
            if (!TextUtils.isEmpty(filePath)) {
                chat.setFileLocalPath(filePath);
            }
            return chat;
        }

        /**
         * Prefers an explicit "url" extra; otherwise cuts EXTRA_TEXT from its first "http" to the
         * end, so for "read this http..." the candidate is everything from "http" on, trailing
         * words included, and it is kept only if LinkUtils.isUrl accepts it.
         */
        String getUrl(Bundle bundle) {
            String url = bundle.getString("url");
            if (TextUtils.isEmpty(url)) {
                String text = bundle.getString(Intent.EXTRA_TEXT);
                if (!TextUtils.isEmpty(text) && text.contains("http")) {
                    url = text.substring(text.indexOf("http"));
                    if (!LinkUtils.isUrl(url)) {
                        url = null;
                    }
                }
            }
            return url;
        }

        /**
         * Falls back through EXTRA_TITLE, "title", EXTRA_SUBJECT and finally the whole EXTRA_TEXT,
         * so a title is set whenever any text exists.
         */
        String getTitle(Bundle bundle) {
            String title = bundle.getString(Intent.EXTRA_TITLE);
            if (TextUtils.isEmpty(title)) {
                title = bundle.getString("title");
            }
            if (TextUtils.isEmpty(title)) {
                title = bundle.getString(Intent.EXTRA_SUBJECT);
            }
            if (TextUtils.isEmpty(title)) {
                title = bundle.getString(Intent.EXTRA_TEXT);
            }
            return title;
        }

        String getFilePath(Bundle bundle) {
            String filePath = bundle.getString("file");
            if (TextUtils.isEmpty(filePath)) {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM); //A content: URI holding a stream of data associated with the Intent, used with ACTION_SEND to supply the data being sent.
                if (uri != null) {
                    filePath = uri.toString();
                }
            }
            // Checks the raw string, so a content URI always passes, while a file URI or path
            // inside the data dir is dropped and the link is shared without a file.
            if (isInAppDataDir(filePath)) {
                Logger2.error(TAG, "shared file is inside app data dir");
                return null;
            }
            return filePath;
        }

        String getText(Bundle bundle) {
            return bundle.getString(Intent.EXTRA_TEXT);
        }
    }

    /** A shared text with no link and no file (a note, a message from another app): a text message (type 0). */
    static class PlainTextParser implements IntentParser {

        @Override
        public Chat parse(Intent intent) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (TextUtils.isEmpty(text)) {
                text = intent.getStringExtra("sms_body");
            }
            if (TextUtils.isEmpty(text)) return null;
            return new Chat(Packet.nextID(), false, null, null, null,
                    text, 1, 0, 0L,
                    0, 1);
        }
    }

    /**
     * Resolves the stream URI to a real path through FileUtils and takes the display type from the
     * file name; gives a chat only when that file exists and lies outside the app data dir.
     */
    static class FileUriParser implements IntentParser {

        @Override
        public Chat parse(Intent intent) {
            Chat chat = null;
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM); //A content: URI holding a stream of data associated with the Intent, used with ACTION_SEND to supply the data being sent.
                chat = parseFileUri(uri);
            }
            return chat;
        }

        private Chat parseFileUri(Uri uri) {
            if (uri != null) {
                String path = FileUtils.getPathFromUri(uri);
                if (!TextUtils.isEmpty(path) && !isInAppDataDir(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        int displayType = FileUtils.getFileType(file.getName());
                        Chat chat = new Chat(Packet.nextID(), false, null, null, null,
                                null, 1, 0, 0L,
                                displayType, 1);
                        chat.setFileLocalPath(path);
                        return chat;
                    }
                }
            }
            return null;
        }
    }
}
