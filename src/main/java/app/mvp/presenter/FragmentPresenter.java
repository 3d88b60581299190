/*
 * Connects a pager screen (ServerPageView) with a ServerPagerView model built as TabPresenter. The
 * model creates the fragment for each position and handles tab selection, while the view sets the
 * current page and supplies its container id.
 */
package app.mvp.presenter;

import androidx.fragment.app.Fragment;

import app.view.ServerPagerView;
import app.presenter.TabPresenter;
import app.server.view.ServerPageView;

import com.example.mvp.base.BasePresenter;
import com.ljs.sxt.R;

public class FragmentPresenter extends BasePresenter<ServerPageView, ServerPagerView> {

    public Fragment getFragment(int position) {
        return model.createFragment(position);
    }

    public int getContentId() {
        ServerPageView view = getView();

        // With no view attached, the container id falls back to R.id.addressBokFragmentContent
        // instead of null.
        return view != null ? view.getContentId() : R.id.addressBokFragmentContent;
    }

    @Override
    protected ServerPagerView createModel() {
        return new TabPresenter(this);
    }

    public void setPage(int index) {
        ServerPageView view = getView();

        if (view != null) {
            view.setPage(index);
        }
    }

    public void showFragment(int prevIndex) {
        model.selectTab(prevIndex);
    }
}
