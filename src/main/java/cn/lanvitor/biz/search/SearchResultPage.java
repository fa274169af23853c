package cn.lanvitor.biz.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one search result URL in the browser tab, with the query in the header title.
 */
public class SearchResultPage extends BrowserTabController
    implements android.view.View.OnClickListener
{

    public SearchResultPage(Context context)
    {
        super(context, R.layout.main_search_view);
        TextView textview = (TextView)findViewById2(R.id.tvHeaderBarTitle);
        textview.setText(R.string.main_page_search);
        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        browserTab.setWebViewClient(new SearchResultWebClient(this));
    }

    @Override
    public void onLoadData(Object obj)
    {
        super.onLoadData(obj);
        Logger.debug("Search#SearchResultPage onShown", new Object[0]);
        if (obj != null)
        {
            // obj must be the result URL as a String; any other type throws ClassCastException.
            String s = (String)obj;
            obj = (TextView)findViewById2(R.id.tvHeaderBarTitle);
            Object obj1 = "";
            JSONObject jsonobject = AppUtils.parseQueryParams(s, true);
            String s1 = ((String) (obj1));
            // The title uses the "keyword" parameter, else "pkgName", else empty. A JSON error
            // leaves it empty.
            if (jsonobject != null)
            {
                try
                {
                    if (jsonobject.has("keyword"))
                    {
                        s1 = jsonobject.getString("keyword");
                    } else
                    if (jsonobject.has("pkgName"))
                    {
                        s1 = jsonobject.getString("pkgName");
                    }
                }
                catch (JSONException jsonexception)
                {
                    Logger.error((new StringBuilder("Search#onShown JSONException :")).append(jsonexception).toString());
                }
            }
            obj1 = s1;
            // Titles over 10 UTF-16 units are cut to 10; a 14-character keyword shows its first
            // 10.
            if (s1.length() > 10)
            {
                obj1 = s1.substring(0, 10);
            }
            ((TextView) (obj)).setText((new StringBuilder("\u641C\u7D22:")).append(((String) (obj1))).toString());
            ((TextView) (obj)).setOnClickListener(this);
            // History is cleared first, so back navigation cannot return to an earlier query's
            // pages.
            browserTab.clearHistory();
            browserTab.loadResolvedUrl(s);
        }
    }

    @Override
    public void onRelease()
    {
        super.onRelease();
        Logger.debug("Search#SearchResultPage onHidden", new Object[0]);
        // Blanking the tab stops the current page once this page is released.
        browserTab.loadResolvedUrl("about:blank");
    }

    @Override
    public void onShown(Object obj)
    {
        Logger.debug("Search#SearchResultPage onUncovered", new Object[0]);
        // Each showing re-runs onLoadData, so the URL is reloaded and history cleared again.
        onLoadData(obj);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            break;

        case R.id.btnHeaderBarBack:
            eventBus.postWithArg(EventType.POP_PAGE, null, 3);
            break;

        case R.id.btnSearch:
            eventBus.postWithArg(EventType.POP_PAGE, null, 3);
            PageRouter.openSearchPage();
            StatisticsManager.getInstance().addStat("btn_newsearch`lby``");
            break;

        case R.id.tvHeaderBarTitle:
            resetScroll();
            break;
        }
    }

    @Override
    public boolean handleBackPressed()
    {
        // Returning false leaves back presses to the default handling.
        return false;
    }
}
