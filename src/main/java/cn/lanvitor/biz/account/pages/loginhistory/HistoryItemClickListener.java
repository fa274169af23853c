package cn.lanvitor.biz.account.pages.loginhistory;

import android.view.View;

/**
 * Handle the on click listener for the item layout.
 *
 */
class HistoryItemClickListener implements View.OnClickListener {

    final LoginHistoryAdapter adapter;

    HistoryItemClickListener(LoginHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // This reports actionIds[1] with the tag as it is, without checking its type.
        adapter.listener.onResult(adapter.actionIds[1], v.getTag());
    }
}
