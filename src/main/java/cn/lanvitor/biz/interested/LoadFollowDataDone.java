/*
 * UI-thread completion of LoadFollowDataTask. It closes the loading dialog and shows the empty
 * notice with the edit button hidden when the adapter has no rows, or the reverse. Then it tells
 * the adapter the data changed.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

class LoadFollowDataDone implements Runnable {
    final LoadFollowDataTask task;

    LoadFollowDataDone(LoadFollowDataTask loadFollowDataTask) {
        task = loadFollowDataTask;
    }

    @Override
    public void run() {
        task.owner.dismissLoading();

        if (task.owner.adapter.isEmpty()) {
            task.owner.emptyView.setVisibility(View.VISIBLE);
            task.owner.editButton.setVisibility(View.INVISIBLE);
        } else {
            task.owner.emptyView.setVisibility(View.GONE);
            task.owner.editButton.setVisibility(View.VISIBLE);
        }

        task.owner.adapter.notifyDataSetChanged();
    }
}
