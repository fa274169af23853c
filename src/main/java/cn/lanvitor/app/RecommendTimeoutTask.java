/*
 * If RecommendResolveTask has not yet set recommendDone, logs a timeout and marks recommend
 * handling done; otherwise it does nothing.
 */
package cn.lanvitor.app;

import cn.lanvitor.module.debug.Logger;

class RecommendTimeoutTask implements Runnable
{
    final NineGameClientApplication app;
    
    RecommendTimeoutTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        if (!this.app.recommendDone) {
            Logger.debug("%s handle recommend data timeout", "App#");
            this.app.recommendDone = true;
        }
    }
}
