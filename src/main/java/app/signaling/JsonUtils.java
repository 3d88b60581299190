/*
 * JSON readers that return a default, or null, instead of throwing JSONException. Preconditions
 * checks mark the keys that must be present.
 */
package app.signaling;

import android.text.TextUtils;

import app.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            // A null default marks the key as required, and its absence is flagged through
            // checkState.
            if (defaultValue == null) {
                Preconditions.checkState(json.has(key));
            }
            if (json.has(key)) {
                defaultValue = json.getString(key);
            }
        } catch (JSONException ignored) {
        }
        return defaultValue;
    }
    public static String getStringOrNull(JSONObject json, String key) {
        return getStringOrDefault(json, key, null);
    }
    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJsonObjectChecked(json, key, /*requireExist=*/false);
    }
    public static JSONObject getJsonObjectChecked(JSONObject json, String key, boolean requireExist) {
        Preconditions.checkNotNull(json);
        Preconditions.checkNotNull(key);
        // A null json or an empty key yields null. A missing key or a value that is not an object
        // is caught and also yields null.
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            if (requireExist) {
                Preconditions.checkState(json.has(key));
            }
            return json.getJSONObject(key);
        } catch (JSONException ignored) {
            return null;
        }
    }
    public static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            if (json.has(key)) {
                defaultValue = json.getInt(key);
            }
        } catch (JSONException e) {
            Preconditions.reportError(e);
        }
        return defaultValue;
    }
}
