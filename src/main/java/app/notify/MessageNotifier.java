/*
 * Broadcasts a StatusEvent, which holds a kind, a count and a selection flag, to the observers of
 * this Observable.
 */
package app.notify;

import java.util.Observable;

public class MessageNotifier extends Observable {


    /**
     * setChanged must come first, because notifyObservers does nothing unless the changed flag is
     * set, and it clears that flag afterwards.
     */
    public void publish(StatusEvent statusEvent){
        this.setChanged();
        this.notifyObservers(statusEvent);
    }


    /**
     * Observers receive this same object, so a setSelected call made by one observer is seen by
     * the observers notified after it.
     */
    public static class StatusEvent {
        /**
         * 要记录的消息个数
         */
        int count;
        /**
         * 警告类型
         */
        int kind;
        /**
         * 默认不选中
         */
        boolean selected;

        public StatusEvent(int kind, int count) {
            this.kind = kind;
            this.count = count;
        }

        public int getKind() {
            return count;
        }

        public void setLabel(String label) {
        }

        public int getCount() {
            return kind;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }
}
