/*
 * Describes how one HTTP request's outcome is handled. The handler carries its URL and params, may
 * take over a raw response, and receives either a parsed result or an error. BaseRequestHandler
 * stores URL and params, sends transport failures into onError and intercepts nothing.
 * CallbackAdapter narrows results to a RequestCallback's success or error.
 */
package network;

import java.io.IOException;

import okhttp3.Call;

public interface RequestHandler {
    void setUrl(final String url);

    void setParams(final String params);

    /**
     * Returning true tells the caller the raw response is fully handled and no parsing should
     * follow.
     */
    boolean interceptResponse(Call call, final String responseJson);

    void onError(final Call call, final Exception err);

    void onFailure(final Call call, final IOException err);

    void onResult(final String responseTime, final int statusCode, final String statusMessage, final String resultJson);

    String getParams();

    String getUrl();


    abstract class BaseRequestHandler implements RequestHandler {
        private String url;
        private String params;

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void setParams(String params) {
            this.params = params;
        }

        @Override
        public String getParams() {
            return params;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onFailure(Call call, IOException err) {
            // Network failures reach the same onError path as other errors, so subclasses
            // implement only that one.
            this.onError(call, err);
        }

        @Override
        public boolean interceptResponse(Call call, String responseJson) {
            return false;
        }
    }

    class CallbackAdapter extends BaseRequestHandler {
        private RequestCallback callback;

        public CallbackAdapter(final RequestCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onError(Call call, final Exception err) {
            if (callback != null) {
                this.callback.onError(err.getMessage());
            }
        }

        @Override
        public void onResult(String responseTime, int statusCode, String statusMessage, String resultJson) {
            if (callback != null) {
                // Only status 200 counts as success. Any other status, for example 500, passes its
                // statusMessage to onError.
                if (statusCode == 200) {
                    this.callback.onSuccess();
                } else {
                    this.callback.onError(statusMessage);
                }
            }
        }
    }
}
