/*
 * Shows recommended games, stored as a JSON array in preferences, as a checkable grid under a
 * header that gives the checked count and the total size. The constructor builds the grid once
 * from the stored data and sends an ad-show stat for each game. Download hands the checked games
 * to a DownloadTask run by TaskExecutor, which reads this page's gameAdapter. Skip, back, and a
 * download with games checked all clear the stored data through closePage.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.BitmapMemoryCache;
import cn.lanvitor.module.message.EventType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPage extends BaseInflatedView implements View.OnClickListener {
    private int iconSize;
    private int roundRectRadius;
    private TextView markView;
    private Resources resources;
    int lineMargin;
    /**
     * Package-visible because DownloadTask reads items, ad stats and checked states from it.
     */
    RecommendGamesAdapter gameAdapter;
    private BitmapMemoryCache recommendManager;
    Button downloadButton;
    long totalSize;
    /**
     * Number of empty cells added to fill out the last grid row: 0, 1 or 2.
     */
    int placeholderCount = 0;

    public RecommendPage(Context context) {
        super(context, R.layout.recommend);
        Logger.info("H5Page#RecommendPage Constracotrs");
        viewType = ViewType.TYPE_DIALOG;
        resources = context2.getResources();
        lineMargin = resources.getDimensionPixelOffset(R.dimen.recommend_line_margin);
		recommendManager = app.getIconCache();
		iconSize = resources.getDimensionPixelSize(R.dimen.game_icon_width_height);
        roundRectRadius = resources.getDimensionPixelSize(R.dimen.mygame_draw_round_rect);
        initViews();
    }
    
    private void initViews() {
    	findViewById2(R.id.btn_skip).setOnClickListener(this);
    	downloadButton = (Button) findViewById2(R.id.btn_download);
    	downloadButton.setOnClickListener(this);
    	gameAdapter = new RecommendGamesAdapter(this, new ArrayList<GameInfo>());
        GridView gridView = (GridView) findViewById2(R.id.gvMyGames);
        gridView.setOnItemClickListener(gameAdapter);
        gridView.setAdapter(gameAdapter);
        // Without stored data, the grid stays empty and the header is not filled in.
        String jsonData = app.getPrefs().getString("recommend_jsonarray_data", null); 
        try{
        	if(jsonData != null){
        		JSONArray array = new JSONArray(jsonData);
        		for(int i = 0; i < array.length(); i++){
        			JSONObject object = array.getJSONObject(i);
        			JSONObject adm = JsonUtils.getJSONObject(object, "adm");
        			AdStatData stat = new AdStatData();
        			// Each element yields an ad stat from its adm object and a game built from the
        			// element itself; both are added in one call, so the adapter keeps them at the
        			// same index, as DownloadTask expects.
        			AdStatData.fillFromJson(stat, adm);
        			
        			JSONObject gObject = GameInfo.buildGameInfo(object, false);
        			GameInfo info = new GameInfo(gObject);
        			gameAdapter.addItem(info, stat);
        			AdStatData.sendStat(stat, "yjaz", "ad_show");
        		}
        		
        		// pad the last grid row with empty items
        		if(array.length() % 3 == 1){
					// The item count is filled up to a multiple of 3: 7 games leave 7 % 3 = 1, so
					// two placeholders make 9 cells, and 8 games need one. Both padding cells
					// share one empty GameInfo and AdStatData.
					placeholderCount = 2;
        			GameInfo placeholder = new GameInfo();
        			AdStatData placeholderStat = new AdStatData();
        			gameAdapter.addItem(placeholder, placeholderStat);
        			gameAdapter.addItem(placeholder, placeholderStat);
        		}else if(array.length() % 3 == 2){
					placeholderCount = 1;
        			GameInfo placeholder = new GameInfo();
        			AdStatData placeholderStat = new AdStatData();
        			gameAdapter.addItem(placeholder, placeholderStat);
        		}
        		gameAdapter.notifyDataSetChanged();
        		updateHeader(gameAdapter.countChecked(), gameAdapter.getTotalFileSize());
        	}
        }catch(JSONException ex){
    		// Items parsed before the error stay in the adapter; the error is logged and a stat
    		// with the network type is recorded.
    		Logger.error("IndexPage#Resolve jsonData error# exception:" + ex);
    		StringBuilder extraBuilder = new StringBuilder();
    		extraBuilder.append("loadingerror`yjanck`").append(NetworkUtils.getInstance().getNetworkType()).append("'");
    		StatisticsManager.getInstance().addStat(extraBuilder.toString());
    	}
    }
    
    void updateHeader(int budge, long total){
    	if(markView == null){
    		markView = (TextView) findViewById2(R.id.mark);
    	}
    	int iconSelected = budge;
    	// budge, the checked count, is formatted into the string resource and the formatted size
    	// is appended; only the appended size, from len to the end, is coloured.
    	String percentage = String.format(context2.getString(R.string.welcome_to_ninegame_mark), iconSelected);
    	int len = percentage.length();
    	SpannableStringBuilder ssb = new SpannableStringBuilder(percentage + JsonUtils.formatSize(total));
    	ssb.setSpan(new ForegroundColorSpan(app.getResources().getColor(R.color.recommend_file_length)), len, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	markView.setText(ssb);
    }
    
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_skip:
			eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			closePage();
			break;
		case R.id.btn_download:
			// With at least one game checked, the download runs through TaskExecutor and the page
			// closes; with none, a toast is shown and the page stays.
			if(gameAdapter.countChecked() > 0){
				TaskExecutor.execute(new DownloadTask(this));
				eventBus.postWithArg(EventType.POP_PAGE, null, 3);
				closePage();
			}else{
				app.showAnimationsToast("没有选择游戏", null, 0, 0);
			}
			// Recorded on every tap of download, whether or not a download started, with the
			// checked count, totalSize and the network type.
			StringBuilder extraBuilder = new StringBuilder();
    		extraBuilder.append("btn_alldown`yjanck`").append(gameAdapter.countChecked()).append("_").append(JsonUtils.formatSizeForStat(totalSize)).append("`").append(NetworkUtils.getInstance().getNetworkType());
    		StatisticsManager.getInstance().addStat(extraBuilder.toString());
			break;
		default:
			break;
		}
	}
    
    private void closePage(){
    	// Removing the key means a later RecommendPage reads no list from preferences; commit
    	// writes the change before returning, and then RECOMMEND_PAGE_IS_CLOSE is posted.
    	app.getPrefs().edit().remove("recommend_jsonarray_data").commit();
		eventBus.postWithArg(EventType.RECOMMEND_PAGE_IS_CLOSE, null, 3);
    }
    
    @Override
    public boolean handleBackPressed() {
    	Logger.info("IndexPage#RecommendPage goBack");
    	// Back clears the stored list and posts the close event before returning false.
    	closePage();
        return false;
    }

}
