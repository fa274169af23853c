package cn.lanvitor.biz.account.pages.loginhistory;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for our custom item layout for which
 * will display last login history.
 *
 */
public final class LoginHistoryViewHolder {

    //The views of the item layout that are controlled by the adapter.
    public ImageView selectedImage;
    public TextView accountText;
    public TextView lastLoginText;
    public ImageView clearImage;
    public LinearLayout clearLayout;
    public LinearLayout contentLayout;

    /**
     * The fields are filled once per inflated row and kept as the row's tag, so recycled rows skip
     * the view lookups.
     */
    public LoginHistoryViewHolder() {
    }
}
