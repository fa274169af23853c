/*
 * Icon-and-label form of the login shortcut. It finds an image view and a text view in a container
 * layout and binds the container's click to either the bindUcLogin login or phone login. The
 * bindDefault methods bind with autoLogin false. Binding again replaces the container's listener,
 * and the icon and label are updated each time.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.database.ManagerProvider;

public class SmartIconLoginPanel {

    LinearLayout container;
    private ImageView icon;
    private TextView label;

    public SmartIconLoginPanel(LinearLayout container) {
        // The icon and label are looked up in the constructor's container; a later setContainer
        // moves only the click target, not these views.
        setContainer(container);
        this.icon = (ImageView) container.findViewById(R.id.account_smarticonlogin_imageview);
        this.label = (TextView) container.findViewById(R.id.account_smarticonlogin_textview);
    }

    public void bindDefaultUcLogin() {
        bindUcLogin(false);
    }

    public void bindUcLogin(boolean autoLogin) {
        icon.setImageResource(R.drawable.account_img_smarticon_uc);
        label.setText("UC号登录");
        container.setOnClickListener(new SmartIconUcClickListener(this, autoLogin));
    }

    public void bindDefaultPhoneLogin() {
        bindPhoneLogin(false);
    }

    public void bindPhoneLogin(boolean autoLogin) {
        boolean disabled = FeatureFlags.isFlag("disableSmsCode");
        // As with the text shortcut, phone login is disabled only when the disableSmsCode flag is
        // set and no recent sessions exist.
        boolean hasAccounts = ManagerProvider.getSessionManager().listRecent().size() > 0;
        if (disabled && !hasAccounts) {
            icon.setImageResource(R.drawable.account_img_smarticon_phone_dis);
            label.setText("手机号登录");
            container.setOnClickListener(new SmartIconPhoneUnavailableListener(this));
        } else {
            icon.setImageResource(R.drawable.account_img_smarticon_phone);
            label.setText("手机号登录");
            container.setOnClickListener(new SmartIconPhoneClickListener(this, autoLogin));
        }
    }


    public void setContainer(LinearLayout container) {
        this.container = container;
    }
}
