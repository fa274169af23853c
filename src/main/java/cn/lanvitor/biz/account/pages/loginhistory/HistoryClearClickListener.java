/*
 * Forwards a click on a history item's clear layout to the adapter's listener, passing the first
 * action id and the item position stored in the view's tag.
 */
package cn.lanvitor.biz.account.pages.loginhistory;

import android.view.View;

import cn.lanvitor.R;

/**
 * Handle the on click listener for the clear layout of a history item.
 *
 */
class HistoryClearClickListener implements View.OnClickListener {

    final LoginHistoryAdapter adapter;

    HistoryClearClickListener(LoginHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Views whose tag is not an Integer are ignored.
        if (v.getTag() instanceof Integer) {
            switch (v.getId()) {
                case R.id.account_login_history_clear_imageview_layout:
                    adapter.listener.onResult(adapter.actionIds[0], (Integer)v.getTag());
                    break;
            }
        }
    }
}
