/*
 * Handles a tap on the traffic toast by opening MainActivity with a request to jump to the user's
 * games page.
 */
package cn.lanvitor.biz.traffic;

import android.content.Intent;
import android.view.View;

import cn.lanvitor.activity.MainActivity;

class OpenGamesClickListener implements View.OnClickListener {
	
		final TrafficNotifyTask task;
		
		OpenGamesClickListener(TrafficNotifyTask task){
			this.task = task;
		}
	
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(task.owner.app,MainActivity.class);
			// The activity is started from the application context rather than from an activity,
			// and Android requires a new task for that.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("request", "request_jump_to_my_games_page");
			task.owner.app.startActivity(intent);
		}
}
