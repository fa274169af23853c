/*
 * UI-thread follow-up after a server-confirmed batch unfollow; DeleteSelectedCallback has already
 * removed the games from gameList.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

import cn.lanvitor.module.message.EventType;

class DeleteSelectedSuccess implements Runnable {
    final DeleteSelectedCallback callback;

    DeleteSelectedSuccess(DeleteSelectedCallback deleteSelectedCallback) {
        callback = deleteSelectedCallback;
    }

    @Override
    public void run() {
        callback.task.owner.dismissLoading();
        // Checks are cleared before the adapter refresh, because the checked positions pointed at
        // rows that are now gone.
        callback.task.owner.selectionHelper.selectAll(false);
        callback.task.owner.adapter.notifyDataSetChanged();
        callback.task.owner.updateEditPanel();
        // An empty list shows the empty notice and makes the edit button INVISIBLE, which keeps
        // its layout space; otherwise the reverse.
        if (callback.task.owner.adapter.isEmpty()) {
            callback.task.owner.emptyView.setVisibility(View.VISIBLE);
            callback.task.owner.editButton.setVisibility(View.INVISIBLE);
        } else {
            callback.task.owner.emptyView.setVisibility(View.GONE);
            callback.task.owner.editButton.setVisibility(View.VISIBLE);
        }
        callback.task.owner.exitEditMode();
        callback.task.owner.app.showAnimationsToast("取消关注成功", null, 0, 0);
        // Restores the INTERESTED_GAME_DATA_DELETE subscription that reloadAfterDelete dropped
        // before the delete started.
        callback.task.owner.eventBus.register(
                EventType.INTERESTED_GAME_DATA_DELETE, callback.task.owner);
    }
}
