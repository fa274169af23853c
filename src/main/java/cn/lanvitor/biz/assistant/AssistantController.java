package cn.lanvitor.biz.assistant;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.a.TimedReporter;

/**
 * Shows or hides the float window on the manager's behalf. Both report methods do nothing.
 */
public class AssistantController extends TimedReporter{

    final AssistantManager owner;
    public AssistantController(AssistantManager manager){
        owner = manager;
    }
    
    @Override
    public void reportEvent(String category, String action, String label) {
    }

    @Override
    public void reportDuration(String category, long duration, long additional) {
    }
    
    public void show(String pkgName){
        // While disabled, show and hide leave any current window untouched.
        if(owner.enabled == 0){
            return;
        }else{
            // There is only one window. Later calls reuse it and move it to the saved position.
            if (owner.floatWindow == null) {
                owner.floatWindow = new FloatWindow(NineGameClientApplication.getInstance(), pkgName);
            } else {
                owner.floatWindow.refresh(pkgName);
            }
        }
    }
    
    public void hide(){
        if (owner.enabled == 0) {
            return;
        } else {
            if(owner.floatWindow != null){
                owner.floatWindow.dismiss();
                // Cleared so that the next show builds a new window.
                owner.floatWindow = null;
            }
        }
    }
}
