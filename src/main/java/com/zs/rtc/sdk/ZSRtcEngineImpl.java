/*
 * Wraps one shared RtcClient behind the public engine API, adding argument checks, logging and a
 * token handshake before joining. joinRoom stores the app and room identities and calls
 * fetchAuthToken. A successful reply stores an access token in AuthTokenHolder and calls
 * joinWithNewToken, whose success passes the room token to core.joinRoom. Expired-token replies go
 * through refreshToken, whose numeric code tells handleAuthTokenResult which step to resume.
 * Failures reach the room listener as errors 100, 102 or 104, and once destroy clears core the
 * other methods return -1 or false, or do nothing.
 */
package com.zs.rtc.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import com.zs.rtc.sdk.listener.ZSRtcEngineEventListener;
import com.zs.rtc.sdk.config.AuthTokenHolder;
import com.zs.rtc.sdk.config.CaptureResolution;
import com.zs.rtc.sdk.config.RoomProfileConfig;
import com.zs.rtc.sdk.log.LogFileManager;
import com.zs.rtc.sdk.log.Logger2;
import com.zs.rtc.sdk.log.TimeUtils;

import internal.rtc.core.http.HttpCallback;
import internal.rtc.core.http.TokenApi;
import internal.rtc.core.setup.SdkSetup;

import org.json.JSONException;
import org.json.JSONObject;
import org.sfhrtc.BGMMixer;
import org.sfhrtc.RendererCommon;
import org.sfhrtc.voiceengine.WebRtcAudioRecord;

/**
 * 音视频通话服务
 */
public final class ZSRtcEngineImpl extends ZSRtcEngine  {

    /**
     * Shared client that does the media work. It is set from RtcClient.getInstance in the
     * constructor and nulled by destroy, which is why each forwarding method checks it first.
     */
    private RtcClient core;

    /**
     * Credentials kept from joinRoom for the later token requests; appSecret is sent both when
     * fetching and when refreshing the access token.
     */
    private String appId;
    private String appSecret;
    /**
     * Room and user identities from joinRoom, read by joinWithNewToken and cleared by destroy.
     */
    private String roomId = null;
    private String userId = null;
    /**
     * Prefix for every log line written by this class.
     */
    private String tag = ZSRtcEngineImpl.class.getSimpleName();
    /**
     * The context is held only weakly, so once it is collected contextRef.get() yields null for
     * the token requests made later.
     */
    private WeakReference<Context> contextRef;

    public ZSRtcEngineImpl(Context context) {

        // A null context is rejected here, before any SDK setup runs.
        if (context == null) {
            throw new IllegalArgumentException("Context can not be null");
        }

        this.contextRef = new WeakReference<Context>(context);
        // Setup is prepared before the shared client is fetched, and logging is then pointed at
        // the directory from TimeUtils.getLogDirectory.
        SdkSetup.prepare();

        this.core = RtcClient.getInstance(contextRef.get());
        setLogFile(TimeUtils.getLogDirectory());
    }


    /**
     * Logs an authentication failure and forwards it to the room listener as error 100; once core
     * is cleared it only logs.
     */
    private void reportAuthError(final String error) {

        Logger2.logError(tag + "[authJsonError]" + error);
        if (core != null) {

            core.getEventListener().onError(100, error);
        }
    }

    /**
     * Requests the room token for the stored appId, roomId and userId, and on success joins core
     * to roomId with it. It is reached from handleAuthTokenResult with code 1, so an access token
     * is already in AuthTokenHolder.
     */
    private void joinWithNewToken() {

        Logger2.logInfo(tag + "createTokenAndJoin method");
        TokenApi.createToken(contextRef.get(), appId, true, roomId, userId, new HttpCallback() {

            @Override
            public void onFailure(Exception e) {
                reportCreateTokenError("createToken api http request error");

            }

            @Override
            public void onSuccess(String result) {

                Logger2.logInfo(tag + "createToken succeed");

                try {

                    JSONObject jsonObject = new JSONObject(result);


                    // The reply must carry a data field, whose string value is used unchanged as
                    // the room token; a missing field or malformed JSON reports error 102.
                    if (jsonObject.has("data")) {

                        final String newToken = jsonObject.getString("data");
                        Logger2.logInfo("trigger client join room");

                        if (core != null) {
                            core.joinRoom(newToken, roomId);
                        }

                    } else {
                        reportCreateTokenError("createToken api data is null");
                    }

                } catch (JSONException e) {

                    reportCreateTokenError("createToken api parse json error");

                }

            }

            // On an expired token, refresh with code 1 so that the refreshed access token leads
            // back into this same createToken request.
            @Override
            public void onTokenExpired() {
                refreshToken(1);
            }

        });
    }

    /**
     * Reports a room-token failure as error 102 to the room listener while core is still set.
     */
    private void reportCreateTokenError(final String error) {
        Logger2.logError(tag + "[createTokenError]" + error);
        if (core != null) {
            core.getEventListener().onError(102, error);
        }
    }

    /**
     * First step of joining: exchanges appId and appSecret for an access token and hands the reply
     * to handleAuthTokenResult with code 1, which means continue to joinWithNewToken.
     */
    private void fetchAuthToken() {

        Logger2.logInfo(tag + "[getAuthToken]");
        TokenApi.getAuthToken(contextRef.get(), appId, appSecret, new HttpCallback() {

            @Override
            public void onFailure(Exception e) {

                reportAuthError("authToken http request error");
            }

            @Override
            public void onSuccess(String result) {
                handleAuthTokenResult(result, 1);

            }

            // Code 0 makes a successful refresh call fetchAuthToken again, restarting the
            // handshake from this first step.
            @Override
            public void onTokenExpired() {
                refreshToken(0);
            }
        });

    }

    /**
     * Parses an auth or refresh reply, stores its access_token in the static AuthTokenHolder and
     * picks the next step by code: 0 repeats fetchAuthToken, 1 runs joinWithNewToken, and any
     * other value stops after storing. For example, a refresh made after createToken expired
     * arrives with code 1 and retries the room-token request.
     */
    private void handleAuthTokenResult(final String response, final int code) {

        Logger2.logInfo(tag + "getAuthToken succeed");
        try {

            JSONObject jsonObject = new JSONObject(response);


            // The data value is read as a string and parsed again as a JSON object; if that object
            // lacks access_token, getString throws and the parse-error branch reports it.
            if (jsonObject.has("data")) {

                String data = jsonObject.getString("data");
                JSONObject dataObject = new JSONObject(data);

                AuthTokenHolder.accessToken = dataObject.getString("access_token");

                // An empty token reports error 100 instead of continuing to the next step.
                if (!TextUtils.isEmpty(AuthTokenHolder.accessToken)) {

                    switch (code) {

                        case 0:
                            fetchAuthToken();
                            break;

                        case 1: {

                            joinWithNewToken();
                            break;

                        }


                    }


                } else {

                    reportAuthError("getAuthToken has no access_token");

                }

            } else {
                reportAuthError("getAuthToken api has no code or data");
            }
        } catch (JSONException e) {

            reportAuthError("getAuthToken api parse json  error");

        } catch (Exception e) {

            // Any other exception, including one thrown while starting the next step from the
            // switch, is also reported as error 100 instead of escaping to the HTTP callback.
            reportAuthError("handleAuthTokenResult  error");
        }
    }

    /**
     * Asks for a new access token by sending the stored one, then resumes through
     * handleAuthTokenResult with the caller's code.
     */
    private void refreshToken(final int code) {
        Logger2.logInfo(tag + "refreshToken method");
        TokenApi.refreshToken(contextRef.get(), appId, appSecret, AuthTokenHolder.accessToken, new HttpCallback() {

            @Override
            public void onFailure(Exception e) {

                reportRefreshTokenError("refresh token api http request error");
            }

            @Override
            public void onSuccess(String result) {
                handleAuthTokenResult(result, code);

            }

            // An expired reply here ends the chain with no retry and no error report, so refreshes
            // cannot call one another in a loop.
            @Override
            public void onTokenExpired() {
            }
        });

    }


    /**
     * Reports a refresh failure as error 104, skipping the report when core or its listener is
     * absent.
     */
    private void reportRefreshTokenError(final String error) {

        Logger2.logError(tag + "[refreshTokenError]" + error);

        if (core != null && core.getEventListener() != null) {
            core.getEventListener().onError(104, error);
        }

    }

    /**
     * Hands the caller's listener to core; the error reports above reach a listener through
     * core.getEventListener().
     */
    private void setRoomEventListener(ZSRtcEngineEventListener listener) {

        Logger2.logInfo(tag + "[setRtcRoomEventListener]" + listener);
        if (core != null) {
            core.setRoomEventListener(listener);
        }
    }


    /**
     * Called by ZSRtcEngine.destroyInstance: closes the log file, forgets the room identity and
     * destroys core. Clearing core afterwards makes later calls on this object return -1 or false,
     * or do nothing.
     */
    public void destroy() {
        Logger2.logInfo(tag + "on destroy impl");
        LogFileManager.getInstance().close();
        this.roomId = null;
        this.userId = null;
        core.destroy();

        this.core = null;
    }

    /**
     * Starts logging into the given path through Logger2; the constructor calls this with the
     * TimeUtils directory.
     */
    public void setLogFile(String logFile) {

        Logger2.logInfo(tag + "[setLogFile]" + logFile);
        Logger2.initLogging(logFile);

    }


    /**
     * Stops background-music mixing through the static BGMMixer, independently of core, and
     * returns its result.
     */
    public int stopAudioMixing() {

        return BGMMixer.StopAudioMixing();
    }

    @Override
    public void enableAudio(boolean enabled) {
        Logger2.logInfo(tag + "[enableAudio]" + enabled);
        if (core != null) {
            core.enableAudio(enabled);
        }

    }
    @Override
    public void enableVideo(boolean enable) {
        Logger2.logInfo(tag + "enableVideo" + enable);
        if (core != null) {
            core.enableVideo(enable);
        }

    }


    /**
     * Validates the inputs, saves them and starts the asynchronous token handshake. The room join
     * itself happens later in joinWithNewToken, so returning from here does not mean the room is
     * joined.
     */
    @Override
    public void joinRoom(String appId, String appSecret, String roomId, String userId, ZSRtcEngineEventListener listener) {

        Logger2.logInfo(tag + "[joinRoom]"
                + " appID:" + appId + " roomID:" + roomId + " userID:" + userId + " listener:" + listener);

        // TextUtils.isEmpty rejects empty strings as well as null; appSecret is not checked.
        if (TextUtils.isEmpty(roomId)) {

            throw new IllegalArgumentException("roomID can not be null");
        }
        if (TextUtils.isEmpty(userId)) {

            throw new IllegalArgumentException("userID can not be null");
        }

        if (TextUtils.isEmpty(appId)) {

            throw new IllegalArgumentException("appID can not be null");
        }

        this.appId = appId;
        this.appSecret = appSecret;
        this.roomId = roomId;
        this.userId = userId;
        // The listener is set before the token request, so errors raised during the handshake can
        // reach it through core.
        setRoomEventListener(listener);
        fetchAuthToken();
    }

    /**
     * Tears down in order: background mixing, every subscription, the local publish, then the room
     * itself, returning core's result. Returns false once destroyed.
     */
    @Override
    public boolean leaveRoom() {

        Logger2.logInfo(tag + "leave room");

        if (core != null) {
            stopAudioMixing();
            core.unSubscribeAll();
            core.stopPublish();
            return core.leaveRoom();

        }

        return false;
    }

    @Override
    public boolean isConnected() {
        // False after destroy as well as whenever core reports no connection.
        return core != null && core.isConnected();
    }

    /**
     * true maps to core.muteLocalAudio and false to core.unMuteLocalAudio; returns -1 once core is
     * cleared.
     */
    @Override
    public int muteLocalAudio(boolean isMute) {
        Logger2.logInfo(tag + "[muteLocalAudio]" + isMute);
        if (core != null) {
            if (isMute) {

                return core.muteLocalAudio();
            }

            return core.unMuteLocalAudio();
        }


        return -1;
    }
    /**
     * true maps to core.muteLocalVideo and false to core.unMuteLocalVideo; returns -1 once core is
     * cleared.
     */
    @Override
    public int muteLocalVideo(boolean isMute) {
        Logger2.logInfo(tag + "[muteLocalVideo]" + isMute);
        if (core != null) {
            if (isMute) {

                return core.muteLocalVideo();
            }

            return core.unMuteLocalVideo();
        }


        return -1;
    }



    @Override
    public int muteRemoteAudioStream(String userID) {
        Logger2.logInfo(tag + "[muteRemoteAudioStream]" + userID);
        if (core != null) {

            return core.muteRemoteAudioStream(userID);
        }


        return -1;
    }

    @Override
    public int muteRemoteVideoStream(String userID) {
        Logger2.logInfo(tag + "[muteRemoteVideoStream]" + userID);
        if (core != null) {

            return core.muteRemoteVideoStream(userID);
        }


        return -1;
    }


    /**
     * Installs a static hook on WebRtcAudioRecord, so it does not depend on core and still works
     * after destroy.
     */
    @Override
    public void setAudioRecordCallback(final com.zs.rtc.sdk.callback.AudioDataListener listener) {
        Logger2.logInfo(tag + "[setAudioRecordCallback]" + listener);
        // A null listener clears the hook; otherwise each batch of recorded samples is forwarded
        // unchanged to listener.onAudioSamples.
        if (listener == null) {


            WebRtcAudioRecord.setOnAudioSamplesReady(null);

        } else {

            WebRtcAudioRecord.setOnAudioSamplesReady(new WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback() {
                @Override
                public void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples audioSamples) {
                    listener.onAudioSamples(audioSamples);
                }
            });

        }


    }

    @Override
    public void setAudioVolumeListener(com.zs.rtc.sdk.listener.AudioVolumeListener audioVolumeListener) {

        Logger2.logError(tag + "[setAudioVolumeListener]" + audioVolumeListener);

        if (core != null) {

            core.setAudioVolumeListener(audioVolumeListener);
        }
    }




    @Override
    public int setCaptureResolution(CaptureResolution captureResolution) {

        // The log call reads captureResolution.toString() before any check, so a null argument
        // throws NullPointerException.
        Logger2.logInfo(tag + "[setCaptureResolution]" + captureResolution.toString());

        if (core != null) {

            return core.setCaptureResolution(captureResolution);
        }


        return -1;
    }

    @Override
    public int setPreview(ZSRtcSurfaceView sfv) {

        Logger2.logInfo(tag + "[setPreview]" + sfv);
        if (core != null) {

            return core.setPreview(sfv);
        }

        return -1;
    }

    @Override
    public void setRoomProfileConfig(RoomProfileConfig roomProfileConfig) {

        Logger2.logInfo(tag + "[setRoomProfileConfig]" + roomProfileConfig);
        // A null config is ignored, as is any config after destroy.
        if (roomProfileConfig != null) {

            if (core != null) {

                core.setRoomProfileConfig(roomProfileConfig);
            }
        }

    }

    @Override
    public void setVideoScaleMode(RendererCommon.ScalingType scalingType) {

        Logger2.logInfo(tag + "[setVideoScaleMode]" + scalingType);
        if (core != null) {

            core.setVideoScaleMode(scalingType);
        }


    }


    @Override
    public int startPreview() {

        Logger2.logInfo(tag + "[startPreview]");
        if (core != null) {

            return core.startPreview();
        }


        return -1;
    }

    @Override
    public void startPublish(String streamId) {
        Logger2.logInfo(tag + "[startPublish]" + streamId);

        if (core != null) {

            core.startPublish(streamId);

        }

    }


    @Override
    public int stopPreview() {

        Logger2.logInfo(tag + "[stopPreview]");
        if (core != null) {

            return core.stopPreview();
        }
        return -1;
    }

    @Override
    public void stopPublish() {

        Logger2.logInfo(tag + "[stopPublish]");
        if (core != null) {

            core.stopPublish();

        }

    }


    /**
     * remoteSurfaceView may be null for audio-only playback and is passed through unchanged.
     */
    @Override
    public void subscribeStream(String streamId, ZSRtcSurfaceView remoteSurfaceView) {

        Logger2.logInfo(tag + "[subscribeStream]" + streamId + remoteSurfaceView);
        if (core != null) {
            core.subscribeStream(streamId, remoteSurfaceView);
        }
    }

    @Override
    public int setFrontCamera(boolean isFront) {

        Logger2.logInfo(tag + "[setFrontCamera]" + isFront);

        if (core != null) {

            return core.setFrontCamera(isFront);
        }
        return -1;
    }

    @Override
    public int unMuteRemoteAudioStream(String userID) {
        Logger2.logInfo(tag + "[unMuteRemoteAudioStream]" + userID);
        if (core != null) {

            return core.unMuteRemoteAudioStream(userID);
        }
        return -1;
    }

    @Override
    public int unMuteRemoteVideoStream(String userID) {
        Logger2.logInfo(tag + "[unMuteRemoteVideoStream]" + userID);
        if (core != null) {

            return core.unMuteRemoteVideoStream(userID);
        }
        return -1;
    }

    /**
     * Stops one subscription by stream ID; leaveRoom uses core.unSubscribeAll instead.
     */
    @Override
    public void unSubscribeStream(String streamId) {
        Logger2.logInfo(tag + "[unSubscribeStream]" + streamId);
        if (core != null) {

            core.unSubscribeStream(streamId);
        }
    }
}
