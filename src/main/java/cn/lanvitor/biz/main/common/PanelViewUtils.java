/*
 * Static helpers that show or hide views in panel list items. applyPanelState looks up views by
 * resource id and sets them by a state code. 0 shows the speed layout and hides the type and
 * recommendation texts. 1 hides progress and speed and shows type and recommendation. 2 hides
 * progress, speed, type and recommendation and shows play times. 3 hides the same and shows the
 * download content. Other codes change nothing.
 */
package cn.lanvitor.biz.main.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvitor.R;

public class PanelViewUtils {

	public static void switchVisibility(View show, View hide) {
		show.setVisibility(View.VISIBLE);
		hide.setVisibility(View.GONE);
	}

	/**
	 * Each case sets only its own views, so a view made visible by an earlier call stays visible
	 * unless the new case hides it.
	 */
	public static void applyPanelState(View itemView, int loadState) {
		TextView tvGameType = (TextView) itemView.findViewById(R.id.tvGameType);
		TextView tvRecommendContent = (TextView) itemView.findViewById(R.id.tvRecommendContent);
		// The type and recommendation texts are used in every case from 0 to 3, so any item passed
		// in must contain them.
		LinearLayout downloadContentLayout = (LinearLayout) itemView.findViewById(R.id.search_download_content);

		switch (loadState) {
		case 0:
			itemView.findViewById(R.id.speedLayout).setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		case 1:
			ProgressBar pbDownloadProgress = (ProgressBar) itemView.findViewById(R.id.pbDownloadProgress);
			View speedLayout = itemView.findViewById(R.id.speedLayout);
			pbDownloadProgress.setVisibility(View.GONE);
			speedLayout.setVisibility(View.GONE);
			tvGameType.setVisibility(View.VISIBLE);
			tvRecommendContent.setVisibility(View.VISIBLE);
			break;
		case 2:
			ProgressBar pbDownloadProgress2 = (ProgressBar) itemView.findViewById(R.id.pbDownloadProgress);
			View speedLayout2 = itemView.findViewById(R.id.speedLayout);
			pbDownloadProgress2.setVisibility(View.GONE);
			speedLayout2.setVisibility(View.GONE);
			TextView searchTVPlayTimes = (TextView) itemView.findViewById(R.id.tvPlayTimes);
			searchTVPlayTimes.setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		case 3:
			ProgressBar pbDownloadProgress3 = (ProgressBar) itemView.findViewById(R.id.pbDownloadProgress);
			View speedLayout3 = itemView.findViewById(R.id.speedLayout);
			pbDownloadProgress3.setVisibility(View.GONE);
			speedLayout3.setVisibility(View.GONE);
			downloadContentLayout.setVisibility(View.VISIBLE);
			tvGameType.setVisibility(View.GONE);
			tvRecommendContent.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
