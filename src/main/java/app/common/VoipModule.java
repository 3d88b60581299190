/*
 * Gatekeeper for the voice module. A single instance, built with a chat service connection on the
 * first request, tracks an init state and answers whether a host may be used. isAllowed first
 * requires the VOIP feature, then rejects only the failed state, then checks the host against a
 * table of allowed names. initialize moves the state from not ready to ready.
 */
package app.common;

import log.Logger2;
import com.example.service.smack.ChatServiceApi;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class VoipModule implements VoipController {
    private static final String TAG = "l";
    /**
     * The first getInstance argument is kept; later calls return this instance and ignore their
     * argument.
     */
    private static VoipController instance = null;
    private final Map<String, Integer> allowedHosts;
    /**
     * 0 before initialize, 1 ready, 2 failed; only the catch in initialize sets 2.
     */
    private int state;
    private ChatServiceApi connection;

    private VoipModule(ChatServiceApi messageService) {
        this.state = 0;
        this.connection = messageService;
        this.allowedHosts = new LinkedHashMap<>();
        this.initAllowedHosts();
    }

    private void initAllowedHosts() {
        this.allowedHosts.put("relay.service.example", 15256);
        this.allowedHosts.put("gateway.service.example", 0);
        this.allowedHosts.put("ALL", 0);
    }

    public static VoipController getInstance(ChatServiceApi messageService) {
        if (instance == null) {
            synchronized(VoipModule.class) {
                if (instance == null) {
                    instance = new VoipModule(messageService);
                }
            }
        }

        return instance;
    }

    private boolean isHostListed(String host, int port) {
        // an "ALL" entry lets every host through
        if (this.allowedHosts.containsKey("ALL")) {
            return true;
        } else {
            Iterator iterator = this.allowedHosts.entrySet().iterator();

            Entry entry;
            // Walks the entries in insertion order and returns true on the first key equal to
            // host; the stored port values are not compared.
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                entry = (Entry)iterator.next();
            } while(!((String)entry.getKey()).equals(host));

            return true;
        }
    }

    @Override
    public synchronized void initialize() {
        if (this.isReady()) {

        } else {
            try {
                this.state = 1;
            } catch (Exception e) {
                String s = "语音模块初始化异常...";
                Logger2.error(TAG, s);
                e.printStackTrace();
                this.state = 2;
            }
        }

    }

    @Override
    public boolean isAllowed(String host, int port) {
        if (!FeatureChecker.getInstance().supports(Feature.FeatureType.VOIP)) {
            return false;
        } else if (this.state == 2) {
            Logger2.error(TAG, "语音模块初始化失败");
            return false;
        } else {
            return this.isHostListed(host, port) ? true : false;
        }
    }

    @Override
    public boolean isReady() {
        return this.state == 1;
    }
}
