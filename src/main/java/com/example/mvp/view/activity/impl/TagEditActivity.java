/*
 * Screen that both creates a roster tag (type 1 from the caller) and edits an existing one (type
 * 2, the default when no extra is given). The members live in rostersAdapter. In create mode,
 * additions and removals stay local until onConfirm sends the whole list through saveTagMembers.
 * In edit mode, each added batch or removed member goes to the service at once, and the list is
 * reloaded from it. Every service call runs on SyimApp.executeAsync and hands its result back
 * through runOnUiThread, and returning RESULT_OK tells the caller to refresh its tag list.
 */
package com.example.mvp.view.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.adapter.OnItemClickListener;
import com.example.adapter.TagRostersAdapter;
import com.example.app.SyimApp;
import com.example.bean.Roster;
import com.example.bean.Utils.RosterUtil;
import com.example.mvp.base.MvpNothingActivity;
import com.example.view.EditText.ClearEditText;
import com.example.view.RecyclerView.FilteredDividerItemDecoration;
import com.ljs.sxt.R;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.base.Log;

public class TagEditActivity extends MvpNothingActivity {

    @BindView(R.id.cetTagName)
    ClearEditText  cetTagName;
    @BindView(R.id.rvTagRemember)
    RecyclerView   rvTagRemember;
    @BindView(R.id.btnDeleteTag)
    Button         btnDeleteTag;
    @BindView(R.id.tvMember)
    TextView       tvMember;
    /**
     * Holds the members shown in the five-column grid plus its add and cancel cells; its roster
     * list is the source both for the selector's preselection and for the create request.
     */
    private TagRostersAdapter rostersAdapter;
    /**
     * Name the service knows the tag by; in edit mode it comes from the intent and keys rename,
     * member add/remove and delete, and it changes only after a rename succeeds. In create mode it
     * is set from the input just before saving.
     */
    private String            tagName;

    /**
     * Names already in use, sent by the list screen; only checked in create mode, and null skips
     * the check.
     */
    private List<String> existTagNames;
    // 类型——是编辑还是创建 2为编辑
    private int          type;

    /**
     * Passed unchanged to every service call made by this screen.
     */
    private String serverId;

    /**
     * Routes a grid click by cell kind: the add cell leaves delete mode if it is on, else opens
     * the selector; the cancel cell toggles delete mode; a member cell is removed in delete mode
     * or opens its detail screen otherwise.
     */
    private OnItemClickListener<Roster> itemClickListener = new OnItemClickListener<Roster>() {
        @Override
        public void onItemClick(int position, Roster roster) {
            if (rostersAdapter.isAddItem(position)) {
                if (rostersAdapter.isDeleteMode()) {
                    rostersAdapter.toggleDeleteMode();
                } else {
                    Log.d("TAG", "跳转挑选好友界面");
                    openRosterSelector();
                }
            } else if (rostersAdapter.isCancelItem(position)) {
                rostersAdapter.toggleDeleteMode();
            } else {
                if (rostersAdapter.isDeleteMode()) {
                    Log.d("TAG", "删除指定标签下好友:" + roster);
                    // 如果为编辑模式  调用网络对roster移除
                    if (isEditMode()) {
                        // In edit mode the member leaves the grid only after the service confirms;
                        // see removeRoster.
                        removeRoster(position, roster);
                    } else {
                        // 移除指定position
                        rostersAdapter.removeRoster(position);
                        // Recount after the local removal so the member label matches the grid.
                        tvMember.setText(getString(R.string.member, rostersAdapter.getRosterCount()));
                    }
                } else {
//                    跳转好友详情界面
                    Intent intent = new Intent(TagEditActivity.this, RosterInfoActivity.class);
                    intent.putExtra("rosterInfo", roster);
                    intent.putExtra("adminInfo", true);
                    intent.putExtra("fromChatAct", false);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Sends the given jids to the service as members of tagName; create mode uses this same call
     * for the new tag. On success, edit mode reloads members from the service so the grid shows
     * the server's view, while create mode returns RESULT_OK and closes. On failure only a toast
     * is shown and the screen stays open.
     */
    private void saveTagMembers(List<String> rostersJid) {
        // Loading dialog id 1 pairs with dismissLoadingDialog(1) in the UI callback below.
        showLoadingDialogWithRes(1, isEditMode() ? R.string.add_ing : R.string.create_ing);
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; the result is kept in a final local so the UI
                // runnable can read it.
                final boolean success = getService().addRostersToGroup(serverId, tagName, rostersJid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog(1);
                        if (success) {
                            if (isEditMode()) {
                                showToastWithRes(R.string.add_member_succeed);
                                loadMembers();
                            } else {
                                showToastWithRes(R.string.create_succeed);
                                // 需要刷新标签列表界面
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            showToastWithRes(isEditMode() ? R.string.add_member_fail : R.string.create_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Collects the grid members' jids; a null or empty list stops with a toast, so no tag is
     * created without members. The field tagName is assigned only after that check passes.
     */
    private void createTag(String tagName) {
        List<String> rostersJid = RosterUtil.getRosterJid(rostersAdapter.getRosters());
        // 为空时提示
        if (rostersJid == null || rostersJid.isEmpty()) {
            showToastWithRes(R.string.add_member);
            return;
        }
        this.tagName = tagName;
        saveTagMembers(rostersJid);
    }

    /**
     * 弹出进度条 并删除该 tag
     */
    private void deleteTag() {
        // Dialog id 3 pairs with dismissLoadingDialog(3) below.
        showLoadingDialogWithRes(3, R.string.deleting);
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Deletes by the name the screen was opened with, not by the text currently in the
                // input.
                final boolean deleted = getService().deleteRosterGroup(serverId, tagName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog(3);
                        if (deleted) {
                            showToastWithRes(R.string.delete_succeed);
                            // 需要刷新标签列表界面
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastWithRes(R.string.delete_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新 tag name
     */
    private void updateTagName(final String newName) {
        // An unchanged name closes the screen at once; a new one closes it once the rename is done.
        if (TextUtils.equals(tagName, newName)) {
//            没有做任何更改
            setResult(RESULT_OK);
            finish();
        } else {
            // Dialog id 0 is dismissed in the callback whatever the outcome.
            showLoadingDialogWithRes(0, R.string.setting);
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    // The old tagName is the key here; it is replaced only on success, so after a
                    // failure the next attempt is still keyed on the old name.
                    final boolean renamed = getService().renameRosterGroup(serverId, tagName, newName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog(0);
                            if (renamed) {
                                // 需要刷新标签列表界面
                                tagName = newName; // 更新标签名称
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToastWithRes(R.string.failed);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only 2 means edit; any other value, including the 1 the list screen sends for creation,
     * counts as create.
     */
    private boolean isEditMode() {
        return type == 2;
    }

    /**
     * Replaces the grid with the tag's members from the service and refreshes the count; runs once
     * the service binds in edit mode and again after members are added.
     */
    private void loadMembers() {
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final List<Roster> rosters = getService().getGroupRosters(serverId, tagName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rostersAdapter.setRosters(rosters);
                        tvMember.setText(getString(R.string.member, rostersAdapter.getRosterCount()));
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tag_edit;
    }

    // the layout's title bar carries the title, back and the confirm action (onConfirm)
    @Override
    protected boolean needsTitleBar() {
        return true;
    }

    @Override
    public String getTitleText() {
        if (type == 2)
            return getString(R.string.edit_tag);
        else
            return getString(R.string.create_tag);
    }

    @Override
    public boolean shouldShowBackButton() {
        return true;
    }

    @Override
    public String getConfirmText() {
        if (type == 2)
            return getString(R.string.accomplish);
        else
            return getString(R.string.create);
    }

    @Override
    public int getLeftActionType() {
        return 0;
    }

    @Override
    public boolean shouldBindService() {
        return true;
    }

    /**
     * Validates the typed name. An empty name stops with a toast, and in create mode so does a
     * name already in existTagNames (an exact List.contains match). Edit mode then renames; create
     * mode creates the tag with the grid's members.
     */
    @Override
    public void onConfirm() {
        hideKeyboard();
//        发送 tag名称 rostersJid
        String tagName = cetTagName.getText().toString();
        if (TextUtils.isEmpty(tagName)) {
            showToastWithRes(R.string.tag_name_not_be_empty);
            return;
        }
//        标签名是否存在
        if (!isEditMode() && existTagNames != null && existTagNames.contains(tagName)) {
            showToastWithRes(R.string.exits_tag_name);
            return;
        }
        if (isEditMode()) updateTagName(tagName);
        else createTag(tagName);
    }

    @OnClick(R.id.btnDeleteTag)
    public void onViewClicked() {
        // Request code 0 comes back to onDialogResult, which deletes only when the user confirms.
        showSnackOrDialogWithRes(0, R.string.hint, R.string.delete_tag_hint);
    }

    /**
     * 跳转挑选好友界面
     */
    public void openRosterSelector() {
//        跳转时需要 获取上一次 tag 的 rosters
        ArrayList<String> existRostersJid = null;
        List<Roster> rosters = rostersAdapter.getRosters();
        if (rosters != null && !rosters.isEmpty()) {
            existRostersJid = new ArrayList<>(rosters.size());
            for (Roster r : rosters) {
                existRostersJid.add(r.getJid());
            }
        }
//      执行跳转
        Intent intent = new Intent(this, SelectorRosterActivity.class);
        intent.putExtra("existRostersJid", existRostersJid);
        // Request code 2 in edit mode and 1 in create mode; onActivityResult uses it to choose
        // between saving now and merging locally.
        startActivityForResult(intent, isEditMode() ? 2 : 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
//        编辑
        if (requestCode == 2
                && resultCode == RESULT_OK && data != null) {
            // Edit mode: the selection is saved to the service right away, and saveTagMembers then
            // reloads the members.
            ArrayList<String> rostersJid = data.getStringArrayListExtra("selectedRostersJid");
            saveTagMembers(rostersJid);
        }

//       创建
        if (requestCode == 1
                && resultCode == RESULT_OK && data != null) {
            // Create mode: the selection plus the earlier jids returned by the selector are
            // resolved into Roster objects for the grid; nothing is sent until onConfirm.
            ArrayList<String> selectedRostersJid = data.getStringArrayListExtra("selectedRostersJid");
            ArrayList<String> existRostersJid = data.getStringArrayListExtra("existRostersJid");

            if (existRostersJid != null) {
                selectedRostersJid.addAll(existRostersJid);
            }
            addSelectedRosters(selectedRostersJid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so type is already set if the base class asks for the title
        // or confirm text during creation; a missing extra gives 2, edit mode.
        type = getIntent().getIntExtra("type", 2);
        super.onCreate(savedInstanceState);
//        获取 tagName & serverId
        tagName = getIntent().getStringExtra("tagName");
        serverId = getIntent().getStringExtra("serverId");
        existTagNames = getIntent().getStringArrayListExtra("existTagName");
        // In create mode the list screen sends no tagName, so this is null and the input starts
        // empty.
        cetTagName.setText(tagName);
        rostersAdapter = new TagRostersAdapter();
        rostersAdapter.setOnItemClickListener(itemClickListener);
        // Five members per row, with the add and cancel cells taking grid positions as well.
        rvTagRemember.setLayoutManager(new GridLayoutManager(this, 5));
        FilteredDividerItemDecoration decorator = new FilteredDividerItemDecoration(this, GridLayoutManager.VERTICAL);
        decorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_divider_line));
        rvTagRemember.setAdapter(rostersAdapter);

//        非编辑模式
        if (!isEditMode()) {
            // Deleting applies only to an existing tag.
            btnDeleteTag.setVisibility(View.GONE);
        }
        // The adapter is still empty here, so this shows the starting count before any members
        // load.
        tvMember.setText(getString(R.string.member, rostersAdapter.getRosterCount()));
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
//        编辑初始化 数据
        if (type == 2) {
            loadMembers();
        }
    }

    @Override
    public void onDialogResult(int requestCode, boolean isConfirmed) {
        super.onDialogResult(requestCode, isConfirmed);
        // 0 is the delete-confirmation request opened by onViewClicked.
        if (requestCode == 0 && isConfirmed) {//“确认删除”弹框——确认删除
            deleteTag();
        }
    }

    /**
     * 添加指定roster
     *
     * @param rostersJid
     */
    private void addSelectedRosters(final ArrayList<String> rostersJid) {
        // Resolves jids into Roster objects using the jid and getP5222() value of the user found
        // by findUserByJid(serverId). setRosters then replaces the grid content rather than
        // appending to it, which is why onActivityResult merges the earlier jids in first.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final List<Roster> rosters = RosterUtil.getRosters(getService().findUserByJid(serverId).getJid(), getService().findUserByJid(serverId).getServerInfo().getP5222(), rostersJid);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
//                      对rostersAdapter 添加内容
                        rostersAdapter.setRosters(rosters);
                        tvMember.setText(getString(R.string.member, rostersAdapter.getRosterCount()));
                    }
                });
            }
        });
    }

    /**
     * 移除指定roster
     *
     * @param position
     * @param roster
     */
    private void removeRoster(final int position, final Roster roster) {
        // Removes the member on the service first; the grid drops it only on success, so a failed
        // call leaves it visible. position is the one captured when the cell was clicked.
        SyimApp.executeAsync(new Runnable() {
            @Override
            public void run() {
                final boolean removed = getService().removeRosterFromGroup(serverId, tagName, roster.getJid());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (removed) {
                            // 移除指定position
                            rostersAdapter.removeRoster(position);
                            tvMember.setText(getString(R.string.member, rostersAdapter.getRosterCount()));
                        } else {
                            showToastWithRes(R.string.failed);
                        }
                    }
                });
            }
        });
    }
}
