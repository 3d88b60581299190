/*
 * Base for typed HTTP result callbacks. handleResponse runs on the OkHttp thread, parses the body
 * into T and posts a message to a Handler: 0 for success, 1 for error, 2 for failure. The
 * subclass's handleMessage then calls onSuccess, onError or onFailure on the thread that created
 * the handler. T is read by reflection from the subclass's generic superclass. Subclasses must
 * therefore extend ResultHandler with a concrete type argument, as new
 * ResultHandler<PayResultRespBean>(){...} does.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.chinapnr.android.adapay.bean.responsebean.BaseRespBean;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class ResultHandler<T extends BaseRespBean> implements ResultCallback<T> {

    static class MessageHandler<T extends BaseRespBean> extends Handler {
        /**
         * A weak reference, so queued messages do not keep the result handler alive; if it has
         * been collected, the message is dropped.
         */
        private WeakReference<ResultHandler<T>> reference;

        private MessageHandler(ResultHandler<T> resultHandler) {
            reference = new WeakReference<>(resultHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResultCallback<T> handler = reference.get();
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    //noinspection unchecked
                    handler.onSuccess((T) msg.obj);
                    break;
                case 1:
                    handler.onError((String) msg.obj);
                    break;
                case 2:
                    //noinspection unchecked
                    handler.onFailure((T) msg.obj);
                    break;
                default:
                    handler.onError("网络错误，请稍后再试");
                    break;
            }
        }
    }

    /**
     * Built in the constructor with the constructing thread's Looper, so a ResultHandler must be
     * created on a thread that has one.
     */
    private Handler handler = new MessageHandler<>(this);

    protected ResultHandler() { }

    void sendError(String msg) {
        postMessage(1, msg);
    }

    private void postMessage(int what, Object object) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    void handleResponse(Response response) {
        // 获取ResultHandler泛型的具体类型，也就是 T
        java.lang.reflect.Type type = ParameterizedType.class.cast(getClass().getGenericSuperclass());
        if (type == null) {
            postMessage(2, "数据解析错误");
            return;
        }
        // For ResultHandler<PayResultRespBean>, the first type argument is PayResultRespBean, the
        // class the JSON is parsed into.
        Class clz = (Class) ParameterizedType.class.cast(type).getActualTypeArguments()[0];
        T bean;
        try {
            if (response.body() == null) {
                sendError("返回数据为空");
                return;
            }
            // 把String转换为泛型中的具体类型，比如BaseRespBean
            bean = (T) JSON.parseObject(response.body().string(), clz);

        } catch (Exception e) {
            e.printStackTrace();
            sendError("数据解析错误");
            return;
        }
        if (bean == null) {
            sendError("返回内容为空");
            return;
        }
        // Only HTTP 200 counts as success; any other status with a parseable body goes to
        // onFailure with the parsed bean.
        if (response.code() == 200) {
            postMessage(0, bean);
        } else {
            postMessage(2, bean);
        }
    }

}
