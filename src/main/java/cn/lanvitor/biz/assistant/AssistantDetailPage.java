/*
 * Hosts the assistant's detail web page in a browser tab. onLoadData loads a URL. The header's
 * hide and back buttons forward taps to an AssistantListener that is set through handleMessage.
 * onRelease detaches and destroys the tab. A hardware back press posts a sliding-menu rebound
 * event.
 */
package cn.lanvitor.biz.assistant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

public class AssistantDetailPage extends BrowserTabController {

    protected AssistantListener listener;

    public AssistantDetailPage(Context context) {
        super(context, R.layout.assistant_details_page);
        Logger.debug("Assistant#AssistantDetailPage Constructors");
        browserTab.setWebViewClient(new NavigationViewClient());
        browserTab.setShouldHandleUrlDirection(false);
        initViews();
    }
    
    /**
     * Stores the listener that HideClickListener and BackClickListener call, so it has to be set
     * before either button is tapped.
     */
    public void handleMessage(AssistantListener listener){
        this.listener = listener;
        
    }

	@Override
    public void onLoadData(Object data) {
        Logger.debug("Assistant#AssistantDetailPage onShown");
        if (null != data) {
            // The data must be a URL string; any other type fails this cast.
            String url = (String) data;
            browserTab.loadResolvedUrl(url);
        }
    }

    @Override
    public void onRelease(){
        Logger.debug("Assistant#AssistantDetailPage onHidden");
        // The isDestroyed check keeps a second release from destroying the tab twice, and the tab
        // is removed from its parent before it is destroyed.
        if (null != browserTab && !browserTab.isDestroyed()) {
            ViewGroup parent = (ViewGroup) browserTab.getParent();
            if (null != parent) {
                parent.removeView(browserTab);
            }
            browserTab.destroy();
        }
    }

    private void initViews(){
        RelativeLayout headerBar = (RelativeLayout) findViewById2(R.id.top_bar_linearlayout);
        View backBtn = headerBar.findViewById(R.id.btnHeaderBarBack);
        backBtn.setVisibility(View.GONE);
        TextView title = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        title.setText(R.string.assistant_detail_text);
        Button hideBtn = (Button) headerBar.findViewById(R.id.hideBtn);
        hideBtn.setText(context2.getResources().getText(R.string.assistant_hide_btn_text));
        hideBtn.setVisibility(View.VISIBLE);
        hideBtn.setOnClickListener(new HideClickListener(this));
        ImageButton back = (ImageButton) headerBar.findViewById(R.id.btnHeaderBarBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new BackClickListener(this));
    }
    

    @Override
    public boolean handleBackPressed() {
        Logger.debug("Assistant#AssistantDetailPage goBack");
        // Posts SLIDING_MENU_REBOUND with argument 3 and returns false whether or not the web page
        // could go back.
        eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null,3);
        return false;
    }
}
