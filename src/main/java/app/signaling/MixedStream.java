/*
 * Remote stream carrying a mixed layout. Besides the RemoteStream fields, its JSON needs an info
 * object whose layout array is parsed into LayoutRegion entries. Layout and active-input updates
 * go to those registered listeners that implement LayoutListener, and other listener types are
 * skipped.
 */
package app.signaling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.base.MediaStream2;
import app.base.Preconditions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MixedStream extends RemoteStream {
    public interface LayoutListener extends MediaStream2.Listener {
        void onLayoutChanged(List<LayoutRegion> layout);
        void onActiveInputChanged(String activeInput);
    }

    private List<LayoutRegion> layout;

    public static class LayoutRegion {
        /**
         * Holds each key of region.area as a string. For example, an area of
         * {"left":"0","top":"0"} gives left to "0" and top to "0". Without a region or an area the
         * map stays empty.
         */
        public final HashMap<String, String> attributes;
        LayoutRegion(JSONObject obj) {
            attributes = new HashMap<>();
            String stream = JsonUtils.getStringOrDefault(obj, "stream", "");

            JSONObject region = JsonUtils.getJsonObject(obj, "region");
            if (region != null) {
                String id = JsonUtils.getStringOrNull(region, "id");
                String shape = JsonUtils.getStringOrNull(region, "shape");

                JSONObject area = JsonUtils.getJsonObject(region, "area");
                Iterator<String> iterator = area != null ? area.keys() : new JSONObject().keys();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    attributes.put(key, JsonUtils.getStringOrNull(area, key));
                }
            }
        }
    }

    MixedStream(JSONObject json) throws JSONException {
        super(json);
        // info is required here, and a missing layout array makes getJSONArray throw JSONException
        // out of the constructor.
        JSONObject info = JsonUtils.getJsonObjectChecked(json, "info", true);
        String label = JsonUtils.getStringOrDefault(info, "label", "");
        String activeInput = JsonUtils.getStringOrDefault(info, "activeInput", "");
        layout = new ArrayList<>();
        JSONArray layoutArray = info.getJSONArray("layout");
        parseLayout(layoutArray);
    }

    void setActiveInput(String activeInput) {
        notifyActiveInput(activeInput);
    }

    void parseLayout(JSONArray layoutArray) {
        // The layout is replaced, not merged. If an entry is not an object, the regions read
        // before it are kept, the error is reported, and listeners are still notified. For
        // example, three entries with a bad second one leave one region.
        layout.clear();
        try {
            for (int i = 0; i < layoutArray.length(); i++) {
                JSONObject region = layoutArray.getJSONObject(i);
                layout.add(new LayoutRegion(region));
            }
        } catch (JSONException e) {
            Preconditions.reportError(e);
        }
        notifyLayoutChanged();
    }

    private void notifyLayoutChanged() {
        if (listeners != null) {
            for (MediaStream2.Listener listener : listeners) {
                // Listeners receive the live layout list, which the next parseLayout call clears
                // and refills.
                if (listener != null && listener instanceof MixedStream.LayoutListener) {
                    ((LayoutListener)listener).onLayoutChanged(layout);
                }
            }
        }
    }

    private void notifyActiveInput(String activeInput) {
        if (listeners != null) {
            for (MediaStream2.Listener listener : listeners) {
                if (listener != null && listener instanceof MixedStream.LayoutListener) {
                    ((LayoutListener)listener).onActiveInputChanged(activeInput);
                }
            }
        }
    }
}
