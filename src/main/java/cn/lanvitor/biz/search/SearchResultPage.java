/*
 * Shows search results for a URL in a browser tab under a header whose title is built from the
 * URL's keyword or package-name parameter. Each showing reloads the URL with a fresh history, and
 * release blanks the tab. The header buttons either pop this page or pop it and open the search
 * page.
 */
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

public class SearchResultPage extends BrowserTabController
    implements android.view.View.OnClickListener
{

    /**
     * Wires the title, back and search buttons to onClick, and installs a web client that keeps
     * mapped search links inside this tab.
     */
    public SearchResultPage(Context context)
    {
        super(context, R.layout.main_search_view);
        TextView titleView = (TextView)findViewById2(R.id.tvHeaderBarTitle);
        titleView.setText(R.string.main_page_search);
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
            // keyword wins over pkgName; with neither, or on a JSONException, the title text after
            // the fixed prefix is empty. Only the first 10 characters are kept, so the keyword
            // abcdefghijkl shows as abcdefghij.
            String url = (String)obj;
            obj = (TextView)findViewById2(R.id.tvHeaderBarTitle);
            Object title = "";
            JSONObject queryParams = AppUtils.parseQueryParams(url, true);
            String query = ((String) (title));
            if (queryParams != null)
            {
                try
                {
                    if (queryParams.has("keyword"))
                    {
                        query = queryParams.getString("keyword");
                    } else
                    if (queryParams.has("pkgName"))
                    {
                        query = queryParams.getString("pkgName");
                    }
                }
                catch (JSONException e)
                {
                    Logger.error((new StringBuilder("Search#onShown JSONException :")).append(e).toString());
                }
            }
            title = query;
            if (query.length() > 10)
            {
                title = query.substring(0, 10);
            }
            ((TextView) (obj)).setText((new StringBuilder("\u641C\u7D22:")).append(((String) (title))).toString());
            ((TextView) (obj)).setOnClickListener(this);
            // History is cleared before loading so back steps cannot return to an earlier search.
            browserTab.clearHistory();
            browserTab.loadResolvedUrl(url);
        }
    }

    @Override
    public void onRelease()
    {
        super.onRelease();
        Logger.debug("Search#SearchResultPage onHidden", new Object[0]);
        // Blanks the tab so the old results are not kept while the page is hidden.
        browserTab.loadResolvedUrl("about:blank");
    }

    @Override
    public void onShown(Object obj)
    {
        Logger.debug("Search#SearchResultPage onUncovered", new Object[0]);
        // Showing the page again repeats the full load, including the title and the history reset.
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
            // Pops this page before opening the search page, then records a stat event.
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
        return false;
    }
}
