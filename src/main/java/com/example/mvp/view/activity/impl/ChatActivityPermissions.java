/*
 * Runs three permission flows for ChatActivity. Camera (code 3) and recording (code 4) remember
 * what to run after a grant in a static pending request, while calling (code 5) only asks and then
 * starts the call. Each request method acts at once when the permission is held, or shows a
 * rationale, or asks the system. The activity must pass its results to onChatPermissionResult,
 * which runs the pending grant or reports never-ask-again or denial. The pending request is
 * cleared after every code 3 or 4 result, whatever the outcome.
 */
package com.example.mvp.view.activity.impl;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ChatActivityPermissions {
    private static final String[] cameraPermissions = new String[]{"android.permission.CAMERA"};
    /**
     * Camera request to replay after the system grants; set by requestCameraWithCode and cleared
     * by onChatPermissionResult. Only one is kept, so a second request before the answer replaces
     * the first.
     */
    private static GrantableRequest pendingCameraRequest;
    private static final String[] recordAudioPermissions = new String[]{"android.permission.RECORD_AUDIO"};
    private static GrantableRequest pendingAudioRequest;
    /**
     * Same permission as recordAudioPermissions, used only by the call flow under code 5.
     */
    private static final String[] audioPermissionsForRationale = new String[]{"android.permission.RECORD_AUDIO"};

    /**
     * Carries the caller's requestCode so that grant hands the same code back to
     * performPermittedAction once the camera is allowed.
     */
    private static final class ChatCameraPermissionRequest implements GrantableRequest {
        private final WeakReference<ChatActivity> weakTarget;
        private final int requestCode;

        private ChatCameraPermissionRequest(@NonNull ChatActivity target, int requestCode) {
            this.weakTarget = new WeakReference<>(target);
            this.requestCode = requestCode;
        }

        @Override
        public void grant() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                target.performPermittedAction(this.requestCode);
            }
        }

        @Override
        public void proceed() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, ChatActivityPermissions.cameraPermissions, 3);
            }
        }

        @Override
        public void cancel() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                target.onCameraDenied();
            }
        }
    }

    /**
     * Keeps chatId so that after a grant onRecordPermitted receives the same chat the recording
     * was asked for.
     */
    private static final class ChatAudioPermissionRequest implements GrantableRequest {
        private final WeakReference<ChatActivity> weakTarget;
        private final long chatId;

        private ChatAudioPermissionRequest(@NonNull ChatActivity target, long chatId) {
            this.weakTarget = new WeakReference<>(target);
            this.chatId = chatId;
        }

        @Override
        public void grant() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                target.onRecordPermitted(this.chatId);
            }
        }

        @Override
        public void proceed() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, ChatActivityPermissions.recordAudioPermissions, 4);
            }
        }

        @Override
        public void cancel() {
            ChatActivity target = this.weakTarget.get();
            if (target != null) {
                target.onMicDenied();
            }
        }
    }

    static void requestCameraWithCode(@NonNull ChatActivity target, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.performPermittedAction(requestCode);
        } else {
            // Stored before asking because the system answer arrives later through
            // onChatPermissionResult, which reads it from this field.
            pendingCameraRequest = new ChatCameraPermissionRequest(target, requestCode);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                target.showCameraRationale(pendingCameraRequest);
            } else {
                ActivityCompat.requestPermissions(target, cameraPermissions, 3);
            }
        }
    }

    static void onChatPermissionResult(@NonNull ChatActivity target, int requestCode, int[] grantResults) {
        GrantableRequest request;
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    request = pendingCameraRequest;
                    // The null check covers a result arriving when no request is stored, such as
                    // one already cleared by an earlier result.
                    if (request != null) {
                        request.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
                    target.onCameraNeverAsk();
                } else {
                    target.onCameraDenied();
                }
                // Cleared on every outcome so that a later grant cannot replay an old action.
                pendingCameraRequest = null;
                return;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    request = pendingAudioRequest;
                    if (request != null) {
                        request.grant();
                    }
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, recordAudioPermissions)) {
                    target.onRecordNeverAsk();
                } else {
                    target.onMicDenied();
                }
                pendingAudioRequest = null;
                return;
            // Code 5 has no stored request: a grant means startCall.
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startCall();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, audioPermissionsForRationale)) {
                    target.onRecordNeverAsk();
                } else {
                    target.onMicDenied();
                }
                return;
            default:
                return;
        }
    }

    /** A call needs the microphone: startCall once it may be used (request code 5). */
    static void requestCallWithPermission(@NonNull ChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, audioPermissionsForRationale)) {
            target.startCall();
        } else {
            ActivityCompat.requestPermissions(target, audioPermissionsForRationale, 5);
        }
    }

    static void requestAudioWithId(@NonNull ChatActivity target, long chatId) {
        if (PermissionUtils.hasSelfPermissions(target, recordAudioPermissions)) {
            target.onRecordPermitted(chatId);
        } else {
            // Example: requestAudioWithId(activity, 42) without the permission stores a request
            // holding 42; when code 4 comes back granted, grant calls onRecordPermitted(42).
            pendingAudioRequest = new ChatAudioPermissionRequest(target, chatId);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, recordAudioPermissions)) {
                target.showMicRationale(pendingAudioRequest);
            } else {
                ActivityCompat.requestPermissions(target, recordAudioPermissions, 4);
            }
        }
    }
}
