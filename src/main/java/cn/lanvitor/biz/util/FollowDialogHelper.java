/*
 * Shows the follow-success dialog. Its title, HTML message, second message and single button text
 * all come from string resources.
 */
package cn.lanvitor.biz.util;

import android.content.Context;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.FollowSuccessDialog;

/**
 * 显示“关注成功”提示的帮助类。
 */
public class FollowDialogHelper {

    /**
     * 显示关注成功的提示框。
     */
    public static void showFollowSuccess(Context context) {
        // Strings are resolved through the application, while the dialog itself is built on the
        // caller's context.
        NineGameClientApplication app = NineGameClientApplication.getInstance();

        final FollowSuccessDialog dlg = new FollowSuccessDialog(context);
        dlg.setTitle(app.getString(R.string.follow_success));
        dlg.setMessageHtml(app.getString(R.string.follow_notice));
        dlg.setSecondMessage(app.getString(R.string.follow_notice_desc));
        dlg.setFirstButtonText(app.getString(R.string.know));
        dlg.showWithOptions(false, false);
    }
}
