/*
 * Turns an Observable's integer action argument into onStart, onStop or onCancel calls; subclasses
 * override these hooks.
 */
package app.notify.listener;

import java.util.Observable;
import java.util.Observer;

public class ActionObserver implements Observer {
    @Override
    public void update(Observable observable, Object o) {
        if (o == null) {
            return;
        }

        // The argument is read through its string form, so both an Integer and the text "1" work.
        // Non-integer text throws NumberFormatException out of update.
        int action = Integer.valueOf(o.toString());

        //一些特殊行为处理
        if (action == -1){
            // A cancel (-1) is dispatched before canHandle is checked, so it runs even when the
            // subclass refuses other actions. Values other than -1, 0 and 1 are ignored.
            onCancel();
            return;
        }
        if (!canHandle()){
            return;
        }

        if (action == 1) {
            onStart();
        } else if (action == 0) {
            onStop();
        }

    }

    /**
     * 被观察者执行的行为
     */
    protected void onStop() {

    }

    /**
     * 判断观察者是否符合处理行为的要求,比如是否登录，服务是否已经启动，由子类实现
     */
    protected boolean canHandle() {
        // An observer with no requirement of its own handles every action.
        return true;
    }

    /**
     * 被观察者取消了之前执行的行为
     */
    protected void onCancel() {

    }

    /**
     * 被观察者执行的行为
     */
    protected void onStart() {
    }
}
