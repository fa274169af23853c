/*
 * When the float window is marked clickable, a tap on its button logs a stat and then opens
 * AssistantActivity for the game shown.
 */
package cn.lanvitor.biz.assistant;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.lanvitor.activity.AssistantActivity;
import cn.lanvitor.biz.stat.StatisticsManager;

class FloatClickListener implements View.OnClickListener{

    final FloatWindow floatWindow;
    final Context context;
    
    FloatClickListener(FloatWindow floatWindow, Context context){
        this.floatWindow = floatWindow;
        this.context = context;
    }
    
    @Override
    public void onClick(View v) {
        if (floatWindow.clickable) {
            StatisticsManager.getInstance().addStat("btn_strategyassistant`yxjm`"+floatWindow.packageName+"`");
            Intent intent = new Intent(context, AssistantActivity.class);
            intent.putExtra("pkgName", floatWindow.packageName);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be the application rather
            // than an Activity, as when AssistantController builds the window.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

}
