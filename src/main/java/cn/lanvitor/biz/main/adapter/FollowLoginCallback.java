/*
 * Finishes a follow request after the login prompt: on success the adapter's followGame runs for
 * the saved item and button; on failure the button is re-enabled and its follow label put back.
 */
package cn.lanvitor.biz.main.adapter;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.JsonResponseHandler;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.ad.GameItem;

import org.json.JSONObject;

class FollowLoginCallback extends JsonResponseHandler {

    final GameListAdapter adapter;
    final GameItem item;
    final ListViewItemButton button;

    FollowLoginCallback(GameListAdapter adapter, PromptParams promptParams, GameItem item, ListViewItemButton button) {
        super(promptParams);
        this.adapter = adapter;
        this.item = item;
        this.button = button;
    }

    @Override
    public void handleResponse(boolean success, String msg, JSONObject content) {
        if (success) {
            adapter.followGame(item, button);
        } else {
            // This undoes onFollowClick, which disabled the button and showed the in-progress
            // label before asking for login.
            button.setEnabled(true);
            button.setText(button.getContext().getResources().getString(R.string.follow));
        }
    }
}
