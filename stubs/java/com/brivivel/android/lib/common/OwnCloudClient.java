package com.brivivel.android.lib.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.brivivel.android.lib.common.network.NetworkUtils;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.resources.files.RemoteFile;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.Okio;
import okio.Source;

/**
 * Stand-in for the file-sync client library's client and its file operations (the library, with
 * ReadFolderRemoteOperation, UploadFileRemoteOperation, DownloadFileRemoteOperation and RemoveFileRemoteOperation,
 * is not in the first commit): WebDAV on the account's root, baseUrl + WEBDAV_PATH, with HTTP basic
 * authentication. Each call blocks (run it off the main thread) and answers a RemoteOperationResult: OK (a folder's
 * entries as RemoteFile data), UNAUTHORIZED on 401/403, FILE_NOT_FOUND on 404, else the HTTP code.
 */
public class OwnCloudClient {
    public static final String WEBDAV_PATH = "/remote.php/webdav";

    private final String baseUrl;
    private final OwnCloudCredentials credentials;
    private final OkHttpClient http;

    public OwnCloudClient(Context context, String baseUrl, OwnCloudCredentials credentials) throws Exception {
        this.baseUrl = baseUrl;
        this.credentials = credentials;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (baseUrl.startsWith("https:")) {
            NetworkUtils.KnownServersTrustManager trust = new NetworkUtils.KnownServersTrustManager(NetworkUtils.getKnownServersStore(context));
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trust}, null);
            builder.sslSocketFactory(ssl.getSocketFactory(), trust);
        }
        this.http = builder.build();
    }

    /** The client of a stored account: its base URL (user data oc_base_url), user (oc_id) and password. */
    public static OwnCloudClient forAccount(Context context, Account account) throws Exception {
        AccountManager manager = AccountManager.get(context);
        String user = manager.getUserData(account, "oc_id");
        if (user == null) {
            user = account.name.substring(0, account.name.lastIndexOf('@'));
        }
        return new OwnCloudClient(context, manager.getUserData(account, "oc_base_url"),
                OwnCloudCredentialsFactory.newBasicCredentials(user, manager.getPassword(account)));
    }

    private String url(String remotePath) {
        StringBuilder url = new StringBuilder(baseUrl).append(WEBDAV_PATH).append('/');
        int root = url.length();
        for (String segment : remotePath.split("/")) {
            if (!segment.isEmpty()) {
                url.append(Uri.encode(segment)).append('/');
            }
        }
        // a file's path keeps no trailing slash
        if (!remotePath.endsWith("/") && url.length() > root) {
            url.setLength(url.length() - 1);
        }
        return url.toString();
    }

    private Request.Builder request(String remotePath) {
        return new Request.Builder().url(url(remotePath)).header("Authorization", credentials.toAuthorizationHeader());
    }

    private static RemoteOperationResult failure(Response response) {
        int code = response.code();
        if (code == 401 || code == 403) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.UNAUTHORIZED, code);
        }
        if (code == 404) {
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.FILE_NOT_FOUND, code);
        }
        return new RemoteOperationResult(RemoteOperationResult.ResultCode.UNHANDLED_HTTP_CODE, code);
    }

    /** The entries of the folder (not the folder itself), as RemoteFile data. */
    public RemoteOperationResult readFolder(String folderPath) {
        String folder = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        Request request = request(folder).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(MediaType.parse("application/xml"),
                        "<?xml version=\"1.0\"?><d:propfind xmlns:d=\"DAV:\"><d:allprop/></d:propfind>")).build();
        try (Response response = http.newCall(request).execute()) {
            if (response.code() != 207) {
                return failure(response);
            }
            RemoteOperationResult result = new RemoteOperationResult(RemoteOperationResult.ResultCode.OK, 207);
            ArrayList<Object> files = new ArrayList<>();
            for (RemoteFile file : parseMultistatus(response.body().string())) {
                if (!file.getRemotePath().equals(folder)) {
                    files.add(file);
                }
            }
            result.setData(files);
            return result;
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        }
    }

    /**
     * Puts the stream's bytes at remotePath (a file of the account's folders), replacing what was there. The bytes
     * are read first, so the request carries its length and can be sent again on a new connection.
     */
    public RemoteOperationResult uploadFile(InputStream in, String remotePath, String mimeType) {
        try {
            Buffer bytes = new Buffer();
            try (Source source = Okio.source(in)) {
                bytes.writeAll(source);
            }
            RequestBody body = RequestBody.create(MediaType.parse(mimeType == null ? "application/octet-stream" : mimeType),
                    bytes.readByteArray());
            try (Response response = http.newCall(request(remotePath).put(body).build()).execute()) {
                return response.isSuccessful() ? new RemoteOperationResult(RemoteOperationResult.ResultCode.OK, response.code()) : failure(response);
            }
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        }
    }

    /** Saves the file at remotePath into target. */
    public RemoteOperationResult downloadFile(String remotePath, File target) {
        try (Response response = http.newCall(request(remotePath).get().build()).execute()) {
            if (!response.isSuccessful()) {
                return failure(response);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return new RemoteOperationResult(RemoteOperationResult.ResultCode.OK, response.code());
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        }
    }

    /** Deletes the file or folder at remotePath. */
    public RemoteOperationResult removeFile(String remotePath) {
        try (Response response = http.newCall(request(remotePath).delete().build()).execute()) {
            return response.isSuccessful() ? new RemoteOperationResult(RemoteOperationResult.ResultCode.OK, response.code()) : failure(response);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        }
    }

    /** The responses of a PROPFIND multistatus, each with its path below the account's root. */
    static ArrayList<RemoteFile> parseMultistatus(String xml) throws Exception {
        ArrayList<RemoteFile> files = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        String href = null, type = null, tag = null;
        long length = 0, modified = 0;
        boolean folder = false;
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("response".equals(tag)) {
                    href = type = null;
                    length = modified = 0;
                    folder = false;
                } else if ("collection".equals(tag)) {
                    folder = true;
                }
            } else if (event == XmlPullParser.TEXT && tag != null) {
                String text = parser.getText().trim();
                if ("href".equals(tag)) {
                    href = Uri.decode(text);
                } else if ("getcontentlength".equals(tag) && !text.isEmpty()) {
                    length = Long.parseLong(text);
                } else if ("getcontenttype".equals(tag)) {
                    type = text;
                } else if ("getlastmodified".equals(tag) && !text.isEmpty()) {
                    modified = rfc1123.parse(text).getTime();
                }
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
                if ("response".equals(parser.getName()) && href != null) {
                    int root = href.indexOf(WEBDAV_PATH);
                    String path = root < 0 ? href : href.substring(root + WEBDAV_PATH.length());
                    files.add(new RemoteFile(path.isEmpty() ? "/" : path, length, modified, type, folder));
                }
            }
        }
        return files;
    }
}
