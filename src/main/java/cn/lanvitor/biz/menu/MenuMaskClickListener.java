/*
 * Closes the given popup whenever the mask area around its menu is tapped.
 */
package cn.lanvitor.biz.menu;

import android.view.View;

class MenuMaskClickListener implements View.OnClickListener {
    final MoreMenuPopup menuPopup;

    MenuMaskClickListener(MoreMenuPopup menuPopup) {
        this.menuPopup = menuPopup;
    }

    @Override
    public void onClick(View view) {
        menuPopup.dismiss();
    }
}
