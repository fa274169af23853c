/*
 * UI-thread follow-up after the server confirmed one unfollow and DeleteSingleCallback removed
 * that game from gameList.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

import cn.lanvitor.module.message.EventType;

class DeleteSingleSuccess implements Runnable {
    final DeleteSingleCallback callback;

    DeleteSingleSuccess(DeleteSingleCallback deleteSingleCallback) {
        callback = deleteSingleCallback;
    }

    @Override
    public void run() {
        callback.task.owner.dismissLoading();
        callback.task.owner.adapter.notifyDataSetChanged();

        // An empty list shows the empty notice and makes the edit button INVISIBLE; otherwise the
        // notice is hidden and the button shown.
        if (callback.task.owner.adapter.isEmpty()) {
            callback.task.owner.emptyView.setVisibility(View.VISIBLE);
            callback.task.owner.editButton.setVisibility(View.INVISIBLE);
        } else {
            callback.task.owner.emptyView.setVisibility(View.GONE);
            callback.task.owner.editButton.setVisibility(View.VISIBLE);
        }

        callback.task.owner.app.showAnimationsToast("取消关注成功", null, 0, 0);
        callback.task.owner.updateEditPanel();
        // Restores the INTERESTED_GAME_DATA_DELETE subscription that deleteGame dropped before
        // this task ran.
        callback.task.owner.eventBus.register(
                EventType.INTERESTED_GAME_DATA_DELETE,
                callback.task.owner);
    }
}
