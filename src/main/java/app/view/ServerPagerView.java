package app.view;

import androidx.fragment.app.Fragment;

import com.example.mvp.base.Releasable;
import com.example.mvp.view.fragment.impl.MainServerFragment;
import com.example.mvp.view.fragment.impl.SubServerFragment;

/**
 * 服务Fragment接口
 */
public interface ServerPagerView extends Releasable {
    /**
     * 服务页Fragment类型
     */
    Class<? extends Fragment>[] fragmentClasses = new Class[]{MainServerFragment.class, SubServerFragment.class};

    /**
     * 选择标签
     */
    void selectTab(int type);

    /**
     * 创建Fragment
     */
    Fragment createFragment(int index);
}
