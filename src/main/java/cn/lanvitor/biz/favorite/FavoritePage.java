/*
 * Shows the user's favorites from BookmarkDao and FavoriteDao in one sorted list and lets the user
 * select and delete them in an edit mode. After construction, FavoriteLoader fills items
 * asynchronously and FavoriteListUpdater attaches the adapter. Later, onShown, handleMessage and
 * deleteSelected rebuild that same items list from the three queries. Selection lives in two
 * shared fields, checkedStates (one Boolean per drawn row) and checkedCount, which the adapter,
 * the click handlers, selectAll and deleteSelected must keep in step. Edit mode starts with a long
 * press and ends through the back button, the edit-done event or a delete.
 */
package cn.lanvitor.biz.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.BookmarkDao;
import cn.lanvitor.model.db.FavoriteDao;
import cn.lanvitor.model.pojo.DatedEntry;
import cn.lanvitor.model.pojo.FavoriteGame;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的收藏和书签
 */
public class FavoritePage extends BaseInflatedView implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MessageListener {

    Button selectAllButton;

    ListView listView;

    View emptyNotice;

    /**
     * This stays null until FavoriteListUpdater runs, which is why onShown checks it.
     */
    FavoriteListAdapter adapter;

    View editView;

    private View editPanel;

    private Button deleteButton;

    /**
     * Holds one Boolean per row index, filled lazily by the adapter and padded by selectAll. It
     * can be shorter than items.
     */
    List checkedStates;

    /**
     * The number of checked rows. updateCheckedCount changes it one step at a time, and selectAll,
     * deleteSelected and handleMessage reset it.
     */
    int checkedCount;

    /**
     * Decides whether rows show checkboxes and whether a tap opens the item or toggles its
     * selection.
     */
    boolean editMode;

    private MessageBoxDialog deleteDialog;

    private int iconSize;

    List bookmarkFavorites = new ArrayList();

    List gameFavorites = new ArrayList();

    List nativeFavorites = new ArrayList();

    /**
     * The adapter reads this list directly, so each rebuild clears and refills this same object
     * instead of replacing it.
     */
    public List items = new ArrayList();

    FavoriteDao bookmarkStore;

    private Resources resources;

    /**
     * Registers for the favorite add, remove and edit-done events before building the views;
     * initViews then starts the asynchronous load.
     */
    public FavoritePage(Context context) {
        super(context, R.layout.more_my_favorite_bookmark_page);
        eventBus.register(EventType.FAVORITE_ADD, this);
        eventBus.register(EventType.FAVORITE_REMOVE, this);
        eventBus.register(EventType.FAVORITE_BOOKMARK_ADD, this);
        eventBus.register(EventType.FAVORITE_BOOKMARK_REMOVE, this);
        eventBus.register(EventType.FAVORITE_BOOKMARK_EDIT_DONE, this);
        bookmarkStore = DaoFactory.getDao(FavoriteDao.class);
        resources = context.getResources();
        initViews();
    }
    
    @Override
    public void resetScroll() {
    	super.resetScroll();
    	listView.smoothScrollToPosition(0);
    }

    private void initViews() {
        findViewById2(R.id.btnEditFavoriteBack).setOnClickListener(this);
        selectAllButton = (Button) findViewById2(R.id.btnSelectAll);
        selectAllButton.setOnClickListener(this);
        editView = findViewById2(R.id.favoriteEditView);
        editPanel = findViewById2(R.id.rlFavoriteBookmarkEditPanel);
        deleteButton = (Button) findViewById2(R.id.btnDeleteBookmarks);
        deleteButton.setOnClickListener(this);
        emptyNotice = findViewById2(R.id.tvEmptyListNotice3);
        listView = (ListView) findViewById2(R.id.lvFavoriteBookmarks);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The square size, in pixels, that loadIcon decodes and rounds game icons to.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        loadFavorites();
    }

    @Override
    public void onShown(Object data) {
        // Re-queries all three sources on each show and refills items in place. If the adapter has
        // not been created yet, only the data changes.
        BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
        gameFavorites = dao.getAllBookmarks();
        bookmarkFavorites = bookmarkStore.getFavorites();
        nativeFavorites = dao.getGameBookmarks();
        items.clear();
        items.addAll(gameFavorites);
        items.addAll(bookmarkFavorites);
        items.addAll(nativeFavorites);
        Collections.sort(items);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void loadFavorites() {
        TaskExecutor.execute(new FavoriteLoader(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectAll:
                // When every row is checked the button clears all; otherwise it checks all, so 3
                // of 5 checked becomes 5 of 5.
                if (checkedCount == items.size()) {
                    selectAll(false);
                    selectAllButton.setText("全选");
                    disableDeleteButton();
                } else {
                    selectAll(true);
                    selectAllButton.setText("取消全选");
                    enableDeleteButton();
                }
                // Redraws the rows so their checkboxes reread checkedStates.
                listView.invalidateViews();
                break;
            case R.id.btnEditFavoriteBack:
                // This event also reaches this page's handleMessage, which calls exitEditMode too.
                eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
                exitEditMode();
                hideEditPanel();
                break;
            case R.id.btnDeleteBookmarks:
                showDeleteConfirm();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (!editMode) {
            // Outside edit mode, a tap opens the item by its type: a forum thread from a
            // DatedEntry's summary, a game detail page from a FavoriteGame's detailUrl query, or a
            // page built from a ListItem's iconUrl, which serves as both the query source and the
            // target.
            if (adapter.getItem(position) instanceof DatedEntry) {
                String threadId = ((DatedEntry) adapter.getItem(position)).summary;
                eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_FORUM, threadId), 3);
                int ddid = ((DatedEntry) adapter.getItem(position)).id;
            } else if (adapter.getItem(position) instanceof FavoriteGame) {
                int gameId = ((FavoriteGame) adapter.getItem(position)).gameId;
                AppUtils.switchToPage("game_detail", AppUtils.parseQueryParams(((FavoriteGame) adapter.getItem(position)).detailUrl, false), (String) null);
            } else if (adapter.getItem(position) instanceof ListItem) {
                String url = ((ListItem) adapter.getItem(position)).iconUrl;
                AppUtils.switchToPage((String) null, AppUtils.parseQueryParams(url, false), url);

            }

        } else {
            // In edit mode, a tap toggles the row's checkbox and updates the count and the stored
            // state here directly.
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbItemId);
            cb.setChecked(cb.isChecked() ? false : true);
            updateCheckedCount(cb.isChecked());
            checkedStates.set(position, cb.isChecked());
            if (adapter.getCount() == 1) {
                selectAllButton.setText("取消全选");
            }

            // The label follows the count, so it shows deselect-all only when every item is
            // checked.
            if (checkedCount == items.size()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }

            if (checkedCount > 0) {
                enableDeleteButton();
            } else {
                disableDeleteButton();
            }
        }
    }

    /**
     * Returns false only for an empty list, and a null list counts as usable. The long-press
     * handler uses this as its gate.
     */
    public boolean initServices() {
        if (items == null) {
            return true;
        }
        if (items.size() == 0) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long press enters edit mode when needed, then toggles the pressed row. Returning true
        // consumes the press, so no item click follows.
        if (initServices()) {
            if (!editMode)
                enterEditMode();
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbItemId);
            cb.setChecked(!cb.isChecked());
            updateCheckedCount(cb.isChecked());
            checkedStates.set(position, cb.isChecked());
            if (adapter.getCount() == 1) {
                selectAllButton.setText("取消全选");
            }
            if (checkedCount > 0) {
                enableDeleteButton();
            } else {
                disableDeleteButton();
            }
        }
        return true;
    }

    @Override
    public void handleMessage(Message2 msg) {
        // The pump delivers on a worker thread and recycles msg afterwards: views change on the UI
        // thread, from a copy.
        if (!TaskExecutor.onUiThread(this, msg)) {
            return;
        }
        switch (msg.what) {
            case FAVORITE_ADD:
            case FAVORITE_REMOVE:
            case FAVORITE_BOOKMARK_ADD:
            case FAVORITE_BOOKMARK_REMOVE:
                // Any add or remove event rebuilds items and clears the whole selection, since the
                // old row indexes may no longer match.
                BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
                gameFavorites = dao.getAllBookmarks();
                bookmarkFavorites = bookmarkStore.getFavorites();
                nativeFavorites = dao.getGameBookmarks();
                this.items.clear();
                this.items.addAll(gameFavorites);
                this.items.addAll(bookmarkFavorites);
                this.items.addAll(nativeFavorites);
                Collections.sort(items);
                // This sets capacity only, so the size is 0 and getView refills the states as rows
                // are redrawn.
                this.checkedStates = new ArrayList(items.size());
                checkedCount = 0;
                disableDeleteButton();
                selectAllButton.setText("全选");
                adapter.notifyDataSetChanged();
                if (items.size() == 0) {
                    emptyNotice.setVisibility(View.VISIBLE);
                } else {
                    emptyNotice.setVisibility(View.GONE);
                }
                break;
            case FAVORITE_BOOKMARK_EDIT_DONE:
                // The back button, FavoriteLoader and DeleteConfirmListener all post this event,
                // and it only leaves edit mode.
                exitEditMode();
                break;
        }
    }

    /**
     * Works as a toggle: called while already in edit mode, it leaves edit mode instead.
     */
    public void enterEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            // The event goes out before the flag flips. invalidateViews then redraws the rows with
            // their checkboxes visible.
            eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_EDIT, null, 3);
            editMode = true;
            listView.invalidateViews();
            showEditPanel();
            if ((gameFavorites != null && gameFavorites.size() == 0) || checkedCount == 0) {
                disableDeleteButton();
            }
        }
    }

    private void exitEditMode() {
        // The states and the count are cleared first, so rows redrawn after the flag changes show
        // unchecked.
        selectAll(false);
        editMode = false;
        listView.invalidateViews();
        hideEditPanel();
    }

    private void showEditPanel() {
        editView.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.VISIBLE);
    }

    private void hideEditPanel() {
        if (editPanel.getVisibility() == View.VISIBLE) {
            editPanel.setVisibility(View.GONE);
        }
        if (editView.getVisibility() == View.VISIBLE) {
            editView.setVisibility(View.GONE);
        }
    }

    final void disableDeleteButton() {
        deleteButton.setText("取消收藏");
        deleteButton.setEnabled(false);
    }

    final void enableDeleteButton() {
        // The label carries the count, so 3 checked rows give the base text followed by (3).
        deleteButton.setText("取消收藏" + "(" + checkedCount + ")");
        deleteButton.setEnabled(true);
    }

    private void selectAll(boolean selected) {
        int listSize = items.size();
        // When nothing is checked, a deselect skips the loop and only the count is reset below.
        if (checkedCount > 0 || selected) {
            int i;
            for (i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, selected);
            }
            // rows not yet shown have no state entry; pad the list to cover them
            if (selected) {
                if (checkedStates.size() < listSize) {
                    // Example: with 10 items and 4 states, i becomes 6, the loop appends 6 entries
                    // and the size reaches 10.
                    i = listSize - checkedStates.size();
                    while (--i >= 0) {
                        checkedStates.add(selected);
                    }
                }
            }
        }
        if (selected) {
            // Selecting sets the count to the full item count, which matches the padded list.
            checkedCount = listSize;
        } else {
            checkedCount = 0;
        }
    }

    private void showDeleteConfirm() {
        // One dialog is reused across deletes. The page's context must be an Activity for this
        // cast to succeed.
        if (deleteDialog == null) {
            deleteDialog = new MessageBoxDialog((Activity) context);
        }
        deleteDialog.setTitle("取消收藏");
        deleteDialog.setFirstButtonText("取消");
        deleteDialog.setSecondButtonText("确定");
        deleteDialog.setMessageHtml("确定要取消收藏？");
        // Confirming calls DeleteConfirmListener.onSecondConfirmed, which runs deleteSelected.
        deleteDialog.setListener(new DeleteConfirmListener(this));
        deleteDialog.showWithOptions(true, false);
    }

    final void deleteSelected() {
        // Does nothing when no row is checked.
        if (checkedCount > 0) {
            BookmarkDao bmStore = DaoFactory.getDao(BookmarkDao.class);
            // States and items are walked by the same index. Removing a row from both and stepping
            // i back keeps them aligned: with states [T,T,F], index 0 is removed twice and the
            // loop stops at the F.
            for (int i = 0; i < checkedStates.size(); i++) {
                if (((Boolean) checkedStates.get(i)).booleanValue()) {
                    if (adapter.getItem(i) instanceof DatedEntry) {
                        // Each type has its own store call: DatedEntry and ListItem are deleted by
                        // id in BookmarkDao, while FavoriteGame goes through FavoriteDao by gameId
                        // and also has its icon file deleted.
                        bmStore.deleteBookmarkById(((DatedEntry) adapter.getItem(i)).id);
                        items.remove(i);
                        checkedStates.remove(i);
                        i--;
                    } else if (adapter.getItem(i) instanceof FavoriteGame) {
                        FavoriteGame game = ((FavoriteGame) adapter.getItem(i));
                        bookmarkStore.removeFavorite(game.gameId);
                        JsonUtils.deleteFile(game.iconPath);
                        items.remove(i);
                        checkedStates.remove(i);
                        i--;
                    } else if (adapter.getItem(i) instanceof ListItem) {
                        bmStore.deleteBookmarkById(((ListItem) adapter.getItem(i)).id);
                        items.remove(i);
                        checkedStates.remove(i);
                        i--;
                    }

                }

            }
            checkedCount = 0;
            disableDeleteButton();
            // Next it re-queries every source, so items matches the stores rather than only the
            // removals above, and all selection state is dropped.
            BookmarkDao dao = DaoFactory.getDao(BookmarkDao.class);
            gameFavorites = dao.getAllBookmarks();
            bookmarkFavorites = bookmarkStore.getFavorites();
            nativeFavorites = dao.getGameBookmarks();
            items.clear();
            items.addAll(gameFavorites);
            items.addAll(bookmarkFavorites);
            items.addAll(nativeFavorites);
            Collections.sort(items);
            this.checkedStates = new ArrayList(items.size());
            adapter.notifyDataSetChanged();
            // With nothing left, the edit panel plays the exit animation and the empty notice is
            // shown.
            if (items.size() == 0) {
                selectAllButton.setText("全选");
                editMode = false;
                editPanel.startAnimation(JsonUtils.getExitAnimation());
                emptyNotice.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            // exitEditMode runs whether or not items remain, clearing the selection and hiding the
            // panel.
            exitEditMode();
            StatisticsManager.getInstance().addStat("btn_mg_cancel`shq``");

        }
    }

    void updateCheckedCount(boolean checked) {
        // Moves the count by one with no bounds check, and callers pass the row's new checked
        // state.
        if (checked) {
            checkedCount++;
        } else {
            checkedCount--;
        }
    }

    /**
     * Decodes the icon file scaled to an iconSize square and rounds its corners. A null or empty
     * path, a failed decode or any exception falls back to the default icon.
     */
    void loadIcon(FavoriteGame fav, ImageView icon) {
        Bitmap bitmap = null;
        try {
            if (fav.iconPath != null && !fav.iconPath.equals("")) {
                bitmap = BitmapUtil.decodeSampledBitmapFromFileName(fav.iconPath, iconSize, iconSize);
            }
            if (bitmap != null) {
                Bitmap roundBitmap = BitmapUtil.createRoundCornerBitmap(bitmap, context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect),
                        iconSize, iconSize, true);
                icon.setImageBitmap(roundBitmap);

            } else {

                icon.setImageResource(R.drawable.default_icon_9u);
            }
        } catch (Exception e) {
            Logger.logError(e);
            icon.setImageResource(R.drawable.default_icon_9u);
        }
    }

}
