/*
 * Releasable view contract whose only added method asks the view to close.
 */
package app.view;

import com.example.mvp.base.Releasable;

public interface CloseView extends Releasable {
    /**
     * 关闭
     */
    void close();
}
