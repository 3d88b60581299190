package internal.rtc.core.http;

/**
 * Stand-in for the RTC SDK core's answer of its token HTTP API: the body on success, the error
 * on failure, or word that the access token has expired (HTTP 401).
 */
public interface HttpCallback {

    void onFailure(Exception e);

    void onSuccess(String result);

    void onTokenExpired();
}
