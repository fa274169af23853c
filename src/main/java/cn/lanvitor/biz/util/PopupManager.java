/*
 * Process-wide singleton that keeps at most one MoreMenuPopup in its care. Each show dismisses the
 * previous popup first, then opens a new one as a drop-down under the anchor view. popupShowing is
 * set by show and cleared by dismiss, and isShowing reports that flag.
 */
package cn.lanvitor.biz.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.lanvitor.biz.menu.MoreMenuPopup;
import cn.lanvitor.biz.menu.GameDetailShareMenu;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.module.debug.Logger;

public class PopupManager {
    private boolean popupShowing = false;
    private MoreMenuPopup popup;
    private static PopupManager instance;
    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static PopupManager getInstance() {
        if(instance == null) {
            instance = new PopupManager();
        }
        
        return instance;
    }
    
    private PopupManager() {
        
    }
    
    public void show(Context context, View anchor, GameDetailShareMenu menu) {
        // Dismissing first means a replacement never leaves the old popup on screen.
        dismiss();
        this.popup = new MoreMenuPopup(context, menu);
        this.popup.showAsDropDown(anchor, 0, 0);
        this.popupShowing = true;
    }
    
    public void show(Context context, View anchor) {
        this.show(context, anchor, null);
    }
    
    public void showWithTitle(Context context, View view, String title) {
        GameDetailShareMenu menu = new GameDetailShareMenu();
        StatInfo statInfo = new StatInfo();
        menu.statInfo = statInfo;
        if(!TextUtils.isEmpty(title)) {
            // A title "gift" gives a1 "gift_all"; a null or empty title gives "qt_all".
            statInfo.a1 = title + "_" + "all";
        }
        else {
            statInfo.a1 = "qt_" + "all";
        }
        
        this.show(context, view, menu);
    }
    
    public void dismiss() {
        // Acts only while the popup reports that it is showing; otherwise popup and popupShowing
        // keep their current values.
        if(this.popup != null && this.popup.isShowing()) {
            try {
                this.popup.dismiss();
            }
            catch(Exception e) {
                // An exception from dismiss is only logged, and the fields below are still reset.
                Logger.error(e);
            }
            
            this.popup = null;
            this.popupShowing = false;
        }
    }
    
    public boolean isShowing() {
        // Returns the manager's own flag, not the popup's live state.
        return this.popupShowing;
    }
}
