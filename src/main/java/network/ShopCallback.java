/*
 * OkHttp callback that also handles unauthorized responses and exposes its request handler.
 */
package network;

import okhttp3.Callback;

public interface ShopCallback extends Callback {
    void onUnauthorized();


    RequestHandler getHandler();
}
