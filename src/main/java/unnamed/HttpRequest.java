/*
 * Builds a one-shot asynchronous HTTP call. The builder collects a URL and a ResultHandler, and
 * build clamps the timeout and gets a client from HttpClientFactory. get() validates the request,
 * turns the request bean into parameters, builds the request and enqueues it. Outcomes are routed
 * to the ResultHandler. The builder has no setter for timeout or the request bean, so build always
 * uses 30 seconds and execute falls back to a new BaseRequestBean.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.chinapnr.android.adapay.bean.requestbean.BaseRequestBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {

    private String url;
    private ResultHandler callback;
    private OkHttpClient client;
    private BaseRequestBean requestBean;

    public static class HttpRequestBuilder {
        private String url;
        private ResultHandler callback;
        private BaseRequestBean requestBean;
        private OkHttpClient client;
        private int timeout;

        public HttpRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder setCallback(ResultHandler callback) {
            this.callback = callback;
            return this;
        }

        public HttpRequest build() {
            // Values at or below 0 or above 60 become 30; timeout starts at 0, so an untouched
            // builder gets 30.
            if (timeout <= 0 || timeout > 60) {
                timeout = 30;
            }
            client = HttpClientFactory.getInstance().buildClient(timeout);

            return new HttpRequest(this);
        }
    }

    private HttpRequest(HttpRequestBuilder builder) {
    	url = builder.url;
		callback = builder.callback;
		client = builder.client;
		requestBean = builder.requestBean;
	}

    public Call get() {
        return execute("GET");
    }

	@SuppressWarnings("unchecked")
    private Call execute(final String requestMethod) {
        // A missing callback or an empty URL returns null without sending anything, so callers of
        // get() may receive null.
        if (callback == null) {
            Log.w("adapay_log", "networkCallback can't be null!");
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            Log.w("adapay_log", "url can not be empty!");
            return null;
        }
        if (requestBean == null) {
            requestBean = new BaseRequestBean();
        }
        Map<String, String> params = requestBean.buildParamsMap();
        final Request request;
        // Any method other than GET, including an unknown one, is sent as a form POST.
        switch (requestMethod) {
            case "POST":
                request = buildPostRequest(params);
                break;
            case "GET":
                request = buildGetRequest(params);
                break;
			default:
				request = buildPostRequest(params);
				break;
        }
        final Call call = client.newCall(request);
        // These callbacks run on an OkHttp worker thread; ResultHandler forwards results to its
        // own Handler thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.sendError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // An empty body is reported as an error without being parsed.
                if (response.body() == null) {
                    callback.sendError("返回信息为空");
                    return;
                }
                callback.handleResponse(response);
            }
        });
        return call;
    }

    private Request buildGetRequest(Map<String, String> params) {
		// Values are URL-encoded but keys are not, and a trailing '&' remains: {a=1} gives
		// "url?a=1&", and an empty map gives "url?".
		StringBuilder builder = new StringBuilder(url).append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
			String encode = "";
			try {
				encode = URLEncoder.encode(entry.getValue(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			builder.append(entry.getKey() + "=" + encode + "&");
		}
		return new Request.Builder().url(builder.toString())
					.addHeader("charset", "UTF-8")
					.get()
					.build();
	}

    /**
     * Parameters are sent as a form-encoded body to the plain URL.
     */
    private Request buildPostRequest(Map<String, String> params) {
		FormBody.Builder formBuilder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			formBuilder.add(entry.getKey(), entry.getValue());
		}
		FormBody body = formBuilder.build();
		return new Request.Builder().url(url)
				.addHeader("charset", "UTF-8")
				.post(body)
				.build();
	}

}
