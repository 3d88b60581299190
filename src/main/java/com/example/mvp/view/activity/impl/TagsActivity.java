/*
 * Lists the roster groups (tags) for serverId and opens TagEditActivity to create or edit one.
 * Tags load off the UI thread from the bound service on every resume, on each rosterObserver
 * notification, and after an edit or create screen returns RESULT_OK. The observer is registered
 * in onServiceBound and removed in onUnbindService.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.example.adapter.OnItemClickListener;
import com.example.adapter.TagsAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.RecyclerView.FilteredDividerItemDecoration;
import com.ljs.sxt.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.jivesoftware.smack.RosterGroup;

public class TagsActivity extends MvpNothingActivity {

    @BindView(R.id.rvAllTags)
    RecyclerView rvAllTags;

    private TagsAdapter tagsAdapter;
    private String      serverId;


    /**
     * Row 0 is the adapter's create entry; any other row opens the edit screen for the clicked
     * group.
     */
    private OnItemClickListener<RosterGroup> itemClickListener = new OnItemClickListener<RosterGroup>() {
        @Override
        public void onItemClick(int position, RosterGroup rosterGroup) {
            if (position == 0) {
                openCreateTag();
            } else {
                openEditTag(rosterGroup);
            }
        }
    };

    // the server's roster pushes reach the roster observers: a renamed tag shows once the server has it
    private Observer rosterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            loadTags();
        }
    };

    /**
     * Fetches the groups in the background and hands them to the adapter on the UI thread; resume,
     * the observer and results can each trigger it, and every call replaces the adapter's list.
     */
    private void loadTags() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final List<RosterGroup> groups = getService().getRosterGroups(serverId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
//                      对适配器 添加内容
                        tagsAdapter.setGroups(groups);
                    }
                });
            }
        });
    }

    /**
     * type 1 puts TagEditActivity in create mode, and the current names go along so it can reject
     * a duplicate name; request code 2.
     */
    private void openCreateTag() {
        Intent intent = new Intent(TagsActivity.this, TagEditActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("existTagName", tagsAdapter.getGroupNames());
        //serverId
        intent.putExtra("serverId", serverId);
        startActivityForResult(intent, 2);
    }

    /**
     * type 2 selects edit mode, keyed by the group's name; request code 1.
     */
    private void openEditTag(RosterGroup rosterGroup) {
        Intent intent = new Intent(TagsActivity.this, TagEditActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("tagName", rosterGroup.getName());
        //标签名称与serverId
        intent.putExtra("serverId", serverId);
        intent.putExtra("existTagName", tagsAdapter.getGroupNames());
        startActivityForResult(intent, 1);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.all_tags);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tags;
    }

    // the layout's title bar carries the title, back and the confirm action (onConfirm)
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.create);
    }

    @Override
    public int getLeftActionType() {
        return 3;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        // The title bar's create action does the same as tapping row 0.
        openCreateTag();

    }

    /**
     * 列表刷新
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes only reload; a screen closed without RESULT_OK leaves the list as it
        // is.
        super.onActivityResult(requestCode, resultCode, data);
//        编辑标签成员时 返回
        if (requestCode == 1 &&
                resultCode == RESULT_OK) {
            loadTags();
        } else if (requestCode == 2 &&
                resultCode == RESULT_OK) {
            loadTags();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverId = getIntent().getStringExtra("serverId");
        rvAllTags.setLayoutManager(new LinearLayoutManager(this));
        FilteredDividerItemDecoration decorator = new FilteredDividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        decorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.inset_recyclerview_divider));
        rvAllTags.addItemDecoration(decorator);
        tagsAdapter = new TagsAdapter();
        tagsAdapter.setOnItemClickListener(itemClickListener);
        rvAllTags.setAdapter(tagsAdapter);
    }

    /**
     * 页面创建后 从其他界面跳转至该界面时
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen resumes (the first time once the service is bound)
        runWhenBound(new Runnable() {
            @Override
            public void run() {
                loadTags();
            }
        });
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Registered only once the service exists; onUnbindService removes it again.
        getService().addRosterObserver(rosterObserver);
    }

    @Override
    protected void onUnbindService() {
        super.onUnbindService();
        getService().removeRosterObserver(rosterObserver);
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }
}
