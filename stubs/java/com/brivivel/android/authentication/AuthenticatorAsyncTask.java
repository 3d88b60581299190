package com.brivivel.android.authentication;

import android.content.Context;
import android.os.AsyncTask;

import com.brivivel.android.lib.common.OwnCloudCredentials;
import com.brivivel.android.lib.common.UserInfo;
import com.brivivel.android.lib.common.network.CertificateCombinedException;
import com.brivivel.android.lib.common.network.NetworkUtils;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import org.json.JSONObject;

import java.io.IOException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the file-sync client's login task (scrambled com.brivivel.android.authentication.j, its
 * listener j.a_2 with callback u; the client is not in the first commit). execute(baseUrl, credentials)
 * checks the credentials with HTTP basic authentication against the server's user-info call
 * GET baseUrl + USER_INFO_PATH and hands the result to the listener on the main thread: success with the
 * UserInfo as data, UNAUTHORIZED on 401/403, a server fail on 5xx, SSL_RECOVERABLE_PEER_UNVERIFIED with the
 * server's certificate when it is neither trusted by the system nor in the known-servers store.
 */
public class AuthenticatorAsyncTask extends AsyncTask<Object, Void, RemoteOperationResult> {
    public static final String USER_INFO_PATH = "/ocs/v1.php/cloud/user";

    public interface OnAuthenticatorTaskListener {
        void onAuthenticatorTaskCallback(RemoteOperationResult result);
    }

    private final Context context;
    private final OnAuthenticatorTaskListener listener;

    public AuthenticatorAsyncTask(Context context, OnAuthenticatorTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected RemoteOperationResult doInBackground(Object... params) {
        String baseUrl = (String) params[0];
        OwnCloudCredentials credentials = (OwnCloudCredentials) params[1];
        String url = baseUrl + USER_INFO_PATH + "?format=json";
        NetworkUtils.KnownServersTrustManager trustManager = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (url.startsWith("https:")) {
                trustManager = new NetworkUtils.KnownServersTrustManager(NetworkUtils.getKnownServersStore(context));
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
            }
            Request request = new Request.Builder().url(url)
                    .header("Authorization", credentials.toAuthorizationHeader())
                    .header("OCS-APIRequest", "true")
                    .build();
            try (Response response = builder.build().newCall(request).execute()) {
                int httpCode = response.code();
                if (httpCode == 401 || httpCode == 403) {
                    return new RemoteOperationResult(RemoteOperationResult.ResultCode.UNAUTHORIZED, httpCode);
                }
                if (!response.isSuccessful()) {
                    return new RemoteOperationResult(RemoteOperationResult.ResultCode.UNHANDLED_HTTP_CODE, httpCode);
                }
                JSONObject data = new JSONObject(response.body().string()).getJSONObject("ocs").getJSONObject("data");
                RemoteOperationResult result = new RemoteOperationResult(RemoteOperationResult.ResultCode.OK, httpCode);
                result.setSingleData(new UserInfo(data.optString("id", credentials.getUsername()),
                        data.optString("display-name", credentials.getUsername())));
                String finalUrl = response.request().url().toString();
                if (!finalUrl.equals(url)) {
                    result.setRedirectedLocation(finalUrl);
                }
                return result;
            }
        } catch (IOException e) {
            if (trustManager != null && trustManager.getUntrusted() != null) {
                return new RemoteOperationResult(new CertificateCombinedException(trustManager.getUntrusted()));
            }
            return new RemoteOperationResult(e);
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        }
    }

    @Override
    protected void onPostExecute(RemoteOperationResult result) {
        if (listener != null) {
            listener.onAuthenticatorTaskCallback(result);
        }
    }
}
