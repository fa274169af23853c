/*
 * Shows the games the current account follows and handles unfollowing them. LoadFollowDataTask
 * loads the data on a worker into gameList, and InterestedGameAdapter displays it. A selection
 * controller over the ListView provides an edit mode with a bottom panel for select-all and batch
 * unfollow. Unfollow requests pass through a confirmation dialog, then run as DeleteSingleTask or
 * DeleteSelectedTask on a worker; their callbacks edit gameList under the static LOCK and post UI
 * updates back. The page listens on the event bus for follow data being deleted, inserted or
 * synced, and drops the delete subscription while one of its own deletes runs.
 */
package cn.lanvitor.biz.interested;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.ListViewSelectionController;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SelectionController;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.List;

public class InterestedGamePage extends BaseInflatedView implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        WebEventReceiver, MessageListener {
    /**
     * Package-visible so the task and callback classes can refresh it and ask whether it is empty.
     */
    InterestedGameAdapter adapter;
    ListView listView;
    View emptyView;
    Button editButton;
    private Button selectAllButton;
    /**
     * Tracks selection mode and the checked rows; initViews builds it over listView.
     */
    SelectionController selectionHelper = null;
    private View normalView;
    private View editView;
    private View loadingView;
    private View editPanel;
    private Button cancelFollowButton;// editPanel取消关注按钮

    /**
     * Created on the first unfollow request and reused after that.
     */
    private MessageBoxDialog unfollowDialog;
    /**
     * Created in the constructor; showLoading creates it again if it is ever null.
     */
    private SpinningDialog loadingDialog;
    /**
     * Followed games shown by the adapter. The loaders refill it, and the delete paths remove from
     * it under LOCK.
     */
    List gameList = new ArrayList();
    /**
     * Instance field initializers run after the superclass constructor, so context2 must already
     * be set by then.
     */
    private Resources resources = context2.getResources();
    /**
     * Static, so every page instance shares one lock. The delete callbacks and DeleteSingleTask
     * hold it while removing from gameList.
     */
    static final Object LOCK = new Object();

    public InterestedGamePage(Context context) {
        super(context, R.layout.more_my_instrested_game_page);
        // The context is cast to Activity, so the page must be created with an Activity context.
        loadingDialog = new SpinningDialog((Activity) context);
        initViews();
    }

    @Override
    public boolean isScrolledDown() {
        boolean needBottomShadow = false;

        // This assumes rows of equal height. First visible position 2, row height 100 and top -30
        // give 2*100+30 = 230 > 5, so the result is true; position 0 with top -3 gives 3, so
        // false. A list with no children gives false.
        if (listView.getChildCount() != 0) {
            View firstItem = listView.getChildAt(0);

            // 估算列表已滚动的距离，超过5像素视为已滚动
            needBottomShadow = listView.getFirstVisiblePosition()
                    * firstItem.getHeight() - firstItem.getTop() > 5;
        }

        return needBottomShadow;
    }

    @Override
    public void resetScroll() {
        super.resetScroll();

        // Jumps back to the top only when the estimate says the list has moved.
        if (isScrolledDown()) {
            listView.setSelection(0);
        }
    }

    private void initViews() {
        initHeader();
        findViewById2(R.id.btnBack).setOnClickListener(this);
        findViewById2(R.id.tvHeaderBarTitle).setOnClickListener(this);

        loadingView = findViewById2(R.id.loading);
        selectAllButton = (Button) findViewById2(R.id.btnSelectAll2);
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));

        emptyView = findViewById2(R.id.tvEmptyListNotice3);
        listView = (ListView) findViewById2(R.id.lvInterestGame);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        adapter = new InterestedGameAdapter(this);
        adapter.setItems(gameList);
        listView.setAdapter(adapter);

        selectionHelper = new ListViewSelectionController(listView);
        selectionHelper.setSelectionMode(false);

        editView = findViewById2(R.id.interestEditView);
        editPanel = findViewById2(R.id.rlInterestGameEditPanel);
        cancelFollowButton = (Button) findViewById2(R.id.btnCancelFollow);// 取消关注
        cancelFollowButton.setOnClickListener(this);
        // Runs last because it uses loadingView and emptyView, which are looked up above.
        loadFollowData();
    }

    private void initHeader() {
        normalView = findViewById2(R.id.myInterestNormalView);
        TextView headerBarTitle = (TextView) this
                .findViewById2(R.id.tvHeaderBarTitle);
        headerBarTitle.setOnClickListener(this);
        headerBarTitle.setText("我的关注");
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        // The header view btnSelectAll serves as the edit button. It starts visible with the edit
        // label and opens edit mode through EditClickListener.
        editButton = (Button) findViewById2(R.id.btnSelectAll);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(resources.getText(R.string.edit));
        editButton.setOnClickListener(new EditClickListener(this));
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(resources.getText(R.string.edit));
    }

    @Override
    public void onLoadData(Object arg) {
        super.onLoadData(arg);

        // Subscribes to the three follow-data events that handleMessage dispatches.
        eventBus.register(EventType.INTERESTED_GAME_DATA_DELETE, this);
        eventBus.register(EventType.INTERESTED_GAME_DATA_INSERT, this);
        eventBus.register(EventType.SYNC_FOLLOW_COMPLETE, this);
    }

    @Override
    public void onShown(Object arg) {
        if (adapter != null) {
            // The list is emptied before every reload, because LoadFollowDataTask leaves gameList
            // untouched when it finds no follows.
            gameList.clear();
            reloadList();
        }
    }

    private void loadFollowData() {
        // While the stored isSyncingFollow flag is true, only the inline loading view is shown.
        // The list is filled later, when SYNC_FOLLOW_COMPLETE reaches handleMessage.
        boolean isSyncingFollow = app.getSettingStore().getBoolean(
                "isSyncingFollow", false);
        if (isSyncingFollow) {
            Logger.info("Follow# getting follow data, please wait....");
            loadingView.setVisibility(View.VISIBLE);
        } else {
            Logger.info("Follow# not sync follow data");
            reloadList();
        }

    }

    private void reloadList() {
        // Both indicators are hidden here; LoadFollowDataDone decides afterwards whether the empty
        // notice comes back.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        TaskExecutor.execute(new LoadFollowDataTask(this));
    }

    /**
     * Must run on the UI thread, so worker callers post it through TaskExecutor.runOnUiThread. The
     * dialog cannot be cancelled by the user, so every path that shows it has to dismiss it.
     */
    void showLoading(String message) {

        Activity activity = (Activity) context2;
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog(activity);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        // Any exception from show, such as a window token that is no longer valid, is logged at
        // debug level and swallowed.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            Logger.debug("Interest#WindowManager$BadTokenException is occur# exception:"
                    + e);
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog is absent or already hidden, so several dismiss runnables
        // may run for one operation without effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss2();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvHeaderBarTitle:
            resetScroll();
            break;
        case R.id.btnHeaderBarBack:
            // Posts SLIDING_MENU_REBOUND with a null payload and argument 3, the same call
            // handleBackPressed makes.
            eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
            break;

        case R.id.btnCancelFollow:// editPanel删除
            // A null game tells UnfollowCallback to unfollow the checked rows instead of a single
            // game.
            showUnfollowDialog((FollowGame) null);
            break;
        case R.id.btnItemDelete:
            // A per-row delete button carries its FollowGame as the view tag; a button without a
            // tag is ignored.
            FollowGame holder = (FollowGame) v.getTag();
            if (holder != null) {
                showUnfollowDialog(holder);
            }
            break;

        case R.id.btnBack:
            setEditMode(false);
            break;
        case R.id.btnEditFavoriteBack:
            setEditMode(false);
            break;

        }
    }

    private void showUnfollowDialog(FollowGame follow) {
        if (unfollowDialog == null) {
            unfollowDialog = new MessageBoxDialog(context2);
        }
        unfollowDialog.setTitle("取消关注");
        unfollowDialog.setFirstButtonText("关闭");
        unfollowDialog.setSecondButtonText("确定");

        String stringText = context2
                .getString(R.string.unfollow_comfirm_notice);
        unfollowDialog.setMessageHtml(stringText);

        // A new listener is set on every call, so confirming acts on this call's game even though
        // the dialog is reused.
        unfollowDialog.setListener(new UnfollowCallback(this, follow));
        unfollowDialog.showWithOptions(true, false);
    }

    final void reloadAfterDelete() {
        // Starts the batch unfollow of the checked rows on a worker. The delete subscription is
        // dropped first, and DeleteSelectedSuccess restores it after a server-confirmed delete.
        eventBus.unregister(EventType.INTERESTED_GAME_DATA_DELETE, this);
        TaskExecutor.execute(new DeleteSelectedTask(this));
    }

    void deleteGame(FollowGame follow) {
        // Same pattern for one game: unsubscribe, then run DeleteSingleTask; DeleteSingleSuccess
        // restores the subscription.
        eventBus.unregister(EventType.INTERESTED_GAME_DATA_DELETE, this);
        TaskExecutor.execute(new DeleteSingleTask(this, follow));
    }

    final void exitEditMode() {
        // Leaves selection mode, then hides the panel and shows the normal view even if selection
        // mode was already off.
        setEditMode(false);
        hideEditPanel();
        normalView.setVisibility(View.VISIBLE);
    }

    public void setEditMode(boolean value) {
        boolean oldValue = selectionHelper.isSelectionMode();

        // Toggles only when the requested state differs, so repeated calls do nothing.
        if (value != oldValue) {
            toggleSelectAll();
        }
    }

    public void toggleSelectAll() {
        boolean oldValue = selectionHelper.isSelectionMode();

        // Checks are cleared before leaving selection mode, so entering it again starts with
        // nothing checked.
        if (oldValue) {
            selectionHelper.selectAll(false);
        }

        selectionHelper.setSelectionMode(!oldValue);
        updateEditPanel();
    }

    public void updateEditPanel() {
        boolean isSelectionMode = selectionHelper.isSelectionMode();

        if (isSelectionMode) {
            showEditPanel();

            if (selectionHelper.isAllChecked()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }

            // Three checked rows give the label 取消关注(3) with the button enabled; zero checked rows
            // disable the button.
            int checkedCount = selectionHelper.getCheckedCount();

            if (checkedCount > 0) {
                cancelFollowButton.setText("取消关注(" + checkedCount + ")");
                cancelFollowButton.setEnabled(true);
            } else {
                cancelFollowButton.setText("取消关注");
                cancelFollowButton.setEnabled(false);
            }
            normalView.setVisibility(View.GONE);
        } else {
            hideEditPanel();
            normalView.setVisibility(View.VISIBLE);
        }
    }

    private void showEditPanel() {
        boolean visible = (editView.getVisibility() == View.VISIBLE);

        // Animates in only when editView was hidden, so the calls made on every check change do
        // not replay the animation.
        if (!visible) {
            editView.setVisibility(View.VISIBLE);
            Animation in = JsonUtils.createAnimation();
            editPanel.startAnimation(in);
        }
        editPanel.setVisibility(View.VISIBLE);
    }

    private void hideEditPanel() {
        editPanel.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
    }

    @Override
    public boolean handleBackPressed() {
        boolean handled = false;
        // Returns true only when the back press was used to leave selection mode. Otherwise it
        // asks the sliding menu to rebound and returns false.
        if (selectionHelper.isSelectionMode()) {
            setEditMode(false);
            handled = true;
        } else {
            eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
        }
        return handled;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // In selection mode only the panel is refreshed; this method does not change the row's
        // checked state. Outside selection mode, a tap opens the game detail page.
        if (selectionHelper.isSelectionMode()) {
            updateEditPanel();
        } else {
            // 关注页点击列表项直接跳详情页
            FollowGame item = adapter.getItemAt(position);
            if (item != null) {
                String path = "file://" + app.getHtmlDir()
                        + "/game/detail.html?gameId=" + item.gameId;
                path = app.getUrlMapper().mapUrl(path);
                app.getEventBus().postWithArg(EventType.SWITCH_PAGE,
                        new Pair(PageId.PAGE_ID_GAME_DETAIL, path), 3);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        // A long press enters selection mode with the pressed row checked, or toggles that row
        // when selection mode is already on. Returning true consumes the long press.
        if (!selectionHelper.isSelectionMode()) {
            setEditMode(true);
            listView.setItemChecked(position, true);
            updateEditPanel();
        } else {
            listView.setItemChecked(position, !listView.isItemChecked(position));
            updateEditPanel();
        }

        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message2 msg) {
        switch (msg.what) {
        case INTERESTED_GAME_DATA_DELETE:
            // The deleted games arrive in msg.obj and go to InterestedGameRemoveTask on a worker.
            List<FollowGame> refreshList = (List<FollowGame>) msg.obj;
            TaskExecutor.execute(new InterestedGameRemoveTask(this, refreshList));
            break;
        case INTERESTED_GAME_DATA_INSERT:
            // Loads on the calling thread. As in LoadFollowDataTask, an empty result leaves
            // gameList unchanged, and only the refresh is posted to the UI thread.
            List<FollowGame> followGames = InterestManager.getInstance()
                    .getInterestedGamesByPkg(
                            "" + NineGameClientApplication.getInstance().getAccountManager().getUcid());
            if (followGames.size() > 0) {
                gameList.clear();
                gameList.addAll(followGames);
            }
            TaskExecutor.runOnUiThread(new InterestedGameRefreshTask(this));
            break;
        case SYNC_FOLLOW_COMPLETE:
            Logger.info("Follow# sync follow data complete, start to load data...");
            // Sync has finished, so loading starts now; reloadList also hides the inline loading
            // view that loadFollowData showed.
            reloadList();
            break;
        default:
            break;
        }
    }

}
