package cn.lanvitor.biz.assistant;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.biz.base.a.TimedReporter;

/**
 * Shows or hides the float window on the manager's behalf as the foreground app changes;
 * reportDuration does nothing.
 */
public class AssistantController extends TimedReporter{

    final AssistantManager owner;
    public AssistantController(AssistantManager manager){
        owner = manager;
    }
    
    /**
     * Called by the foreground-app poller with the new and the previous foreground package: the
     * window shows over a tracked installed game and hides for any other app. Window work runs on
     * the UI thread.
     */
    @Override
    public void reportEvent(final String category, String action, String label) {
        final boolean isGame = category != null
                && NineGameClientApplication.getInstance().getRequestCenter().hasInstalledPkg(category);
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isGame) {
                        show(category);
                    } else {
                        hide();
                    }
                } catch (RuntimeException e) {
                    // Without the draw-over-apps grant the window manager refuses the window.
                    Logger.error(e);
                }
            }
        });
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
