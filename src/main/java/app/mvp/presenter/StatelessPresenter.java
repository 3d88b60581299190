/*
 * A single shared presenter with no model: the instance is created once when the class loads, and
 * the private constructor stops other code from making more.
 */
package app.mvp.presenter;

import com.example.mvp.base.BasePresenter;
import com.example.mvp.base.MvpView;
import com.example.mvp.base.Releasable;

public class StatelessPresenter extends BasePresenter<MvpView, Releasable> {

        private static final StatelessPresenter instance = new StatelessPresenter();

        private StatelessPresenter() {
        }

        public static StatelessPresenter getInstance() {
            return instance;
        }

    @Override
    protected Releasable createModel() {
            return null;
    }
}
