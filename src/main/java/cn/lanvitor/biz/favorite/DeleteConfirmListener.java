/*
 * Handles the answer from the delete-confirmation dialog. The second confirmation deletes the
 * page's checked rows and posts the edit-done event, and the first does nothing.
 */
package cn.lanvitor.biz.favorite;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.message.EventType;

class DeleteConfirmListener implements MessageBoxCallback {

    final FavoritePage page;

    DeleteConfirmListener(final FavoritePage page) {
        super();
        this.page = page;
    }

    @Override
    public void onSecondConfirmed(boolean isCheckBoxChecked) {
        // This reads the count before deleteSelected resets checkedCount to 0.
        StatisticsManager.getInstance().addStat("btn_delete`gd_sc_sq`" + page.checkedCount + "`");
        page.deleteSelected();
        page.eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
    }

    @Override
    public void onFirstConfirmed(boolean isCheckBoxChecked) {
    }

}
