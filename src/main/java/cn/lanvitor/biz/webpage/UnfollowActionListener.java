/*
 * Handles the result of an unfollow request. Success re-enables the button with the follow label
 * and shows a success toast. An error puts back the unfollow label, then either calls unfollowGame
 * again for code 5000014, after setting the SDK flag, or shows a failure toast.
 */
package cn.lanvitor.biz.webpage;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.listener.StatusCallback;

class UnfollowActionListener implements StatusCallback {
    final GameDetailNativePage host;

    UnfollowActionListener(GameDetailNativePage host) {
        this.host = host;
    }

    @Override
    public void notifyStatus(int code, String msg) {
        host.followButton.setEnabled(true);
        host.followButton.setText("关注");
        host.app.showAnimationsToast(host.resources.getString(R.string.unfollow_success), null, 0, 0);
    }

    @Override
    public void notifyError(int code, String msg) {
        host.followButton.setEnabled(true);
        host.followButton.setText("取消关注");

        if (code == 5000014) {
            AccountGlobals.sdkReady = true;
            host.unfollowGame();
        } else {
            host.app.showAnimationsToast(host.resources.getString(R.string.unfollow_failed), null, 0, 0);
        }
    }
}
