/*
 * Drives the search screen: a text box whose edits, after one quiet second, fetch autocomplete
 * suggestions into the history list and possibly one advertised game into the result list, and
 * whose submission loads a search URL into the embedded browser tab. Advertised keywords, from the
 * application or from a default-keyword response, fill the box's hint and are reported as shown or
 * clicked. Search history lives in the history adapter and is persisted to shared preferences.
 * Download and follow events from the message pump update the result list on the UI thread, and
 * setResultVisible shows either the lists or the browser tab.
 */
package cn.lanvitor.biz.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.ad.DownloadManagerAdapter;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.base.ui.CustomListView;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.biz.main.common.DownloadEventDispatcher;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.net.operation.SearchAutoCompleteOperation;
import cn.lanvitor.net.request.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewPage extends BrowserTabController
    implements TextWatcher, android.view.View.OnClickListener, android.view.View.OnKeyListener, AbsListView.OnScrollListener, cn.lanvitor.lib.datadroid.requestmanager.RequestListener, MessageListener
{

    /**
     * These static bridges let other classes in the package reach private methods of the page;
     * each passes its arguments straight through.
     */
    static void access$300(SearchViewPage page, int i, String s)
    {
        page.hideKeyboardAndSearch(i, s);
    }

    static void access$400(SearchViewPage page, String s)
    {
        page.loadSuggestions(s);
    }

    static void access$500(SearchViewPage page, JSONArray jsonarray)
    {
        page.handleSuggestions(jsonarray);
    }

    static void access$700(SearchViewPage page, String s)
    {
        page.showSearchResult(s);
    }

    /**
     * The order matters: onTextChanged, which is attached in bindSearchViews, uses the handler,
     * and for empty text it also uses the adapters that initLists creates.
     */
    public SearchViewPage(Context context)
    {
        super(context, R.layout.search_view_page);
        hotWords = new ArrayList();
        adGameMap = new HashMap();
        hasInitialHint = false;
        handler = new SearchHandler(this);
        resultClickListener = new ResultClickListener(this);
        historyClickListener = new HistoryClickListener(this);
        Logger.debug("Search#SearchViewPage Constructors", new Object[0]);
        app3 = NineGameClientApplication.getInstance();
        resources = context.getResources();
        // Replaces the empty list created above with the application's current advertised
        // keywords; reportAdShow and submitSearch read hintIndex against this list.
        hotWords = app3.getSearchKeywords();
        bindSearchViews();
        initLists();
        registerEvents();
        setupWebView();
    }

    private void setupWebView()
    {
        browserTab.setWebViewClient(new SearchWebViewClient(this));
    }

    private void bindSearchViews()
    {
        findViewById2(R.id.btnBack).setOnClickListener(this);
        searchInput = (EditText)findViewById2(R.id.etSearch);
        searchInput.addTextChangedListener(this);
        clearButton = (Button)findViewById2(R.id.btnClearEditBox);
        clearButton.setOnClickListener(this);
        findViewById2(R.id.btnSearch).setOnClickListener(this);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setOnKeyListener(this);
    }

    private void initLists()
    {
        resultLayout = (ScrollView)findViewById2(R.id.search_layout);
        resultList = (CustomListView)findViewById2(R.id.lvSearchDownload);
        // Starts with an empty placeholder list of size 0; showAdGame later swaps in a new adapter
        // rather than refilling this one.
        resultAdapter = new DownloadManagerAdapter(ViewUtil.createPlaceholderList(0), context2);
        resultList.setAdapter(resultAdapter);
        resultList.fitHeightToContent();
        resultList.setOnItemClickListener(resultClickListener);
        historyAdapter = new SearchHistoryAdapter(this);
        historyList = (CustomListView)findViewById2(R.id.lvSearchHistory);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(historyClickListener);
        // History is stored as one serialized string under search_history, the same key that
        // saveHistory writes; an empty string means there is nothing to load.
        String s = app3.getPrefs().getString("search_history", "");
        if (s.length() > 0)
        {
            historyAdapter.loadHistory(s);
        }
        historyList.fitHeightToContent();
    }

    /**
     * Every event registered here arrives in handleMessage, and onRelease removes them all with
     * unregisterAll.
     */
    private void registerEvents()
    {
        MessagePump messagepump = NineGameClientApplication.getInstance().getEventBus();
        messagepump.register(EventType.DOWNLOAD_EVENT_PREPARE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_PAUSE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_RESUME, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_ERROR, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_PENDING, this);
        messagepump.register(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        messagepump.register(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_RETRY, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_QUEUE, this);
        messagepump.register(EventType.DOWNLOAD_EVENT_STOP, this);
        messagepump.register(EventType.REFRESH_CATE_KEY_WORD, this);
    }

    @Override
    public void onLoadData(Object obj)
    {
        Logger.debug("Search#onShown", new Object[0]);
        // An AdKeyword argument fixes the hint and then either searches at once or opens the
        // keyboard; any other argument, including a String, gets a random advertised hint instead.
        if (obj != null && obj instanceof AdKeyword)
        {
            AdKeyword adkeyword = (AdKeyword)obj;
            // AdKeyword does not override equals, so indexOf matches only the same instance held
            // in hotWords; a copy yields -1, which falls back to index 0.
            hintIndex = hotWords.indexOf(adkeyword);
            if (hintIndex < 0)
            {
                hintIndex = 0;
            }
            // Once this is set, default-keyword responses no longer replace the hint (see
            // handleDefaultKeywords), and onPause skips its show report.
            hasInitialHint = true;
            searchInput.setHint(adkeyword.adWord);
            // setText fires onTextChanged, which hides the results and schedules autocomplete;
            // submitSearch must come after it so that its setResultVisible(true) takes effect
            // last.
            if (adkeyword.autoSearch)
            {
                searchInput.setText(adkeyword.adWord);
                submitSearch();
            } else
            {
                searchInput.requestFocus();
                JsonUtils.showSoftInput(context2);
            }
        } else
        {
            if (hotWords.size() > 0)
            {
                int j = hotWords.size();
                // nextInt needs a positive bound, hence the size check; for 5 keywords the index
                // falls in 0..4.
                hintIndex = (new Random()).nextInt(j);
                AdKeyword adkeyword = (AdKeyword)hotWords.get(hintIndex);
                searchInput.setHint(adkeyword.adWord);
            }
            searchInput.requestFocus();
            JsonUtils.showSoftInput(context2);
        }
        // Shows the clear button (VISIBLE is 0, GONE is 8) and puts the cursor after any existing
        // text.
        int i = searchInput.getText().toString().length();
        if (i > 0)
        {
            clearButton.setVisibility(0);
            searchInput.setSelection(i);
        } else
        {
            clearButton.setVisibility(8);
        }
    }

    @Override
    public void onHidden()
    {
    }

    @Override
    public void onShown(Object obj)
    {
        Logger.debug("Search#onUncovered", new Object[0]);
        reportAdShow();
        // A new URL is loaded only while the browser tab is showing, that is, after a search has
        // been submitted; the ad-show report is sent on every showing.
        if (browserTab.getVisibility() == 0)
        {
            loadSearchResult(obj);
        }
    }

    /**
     * Only String arguments are loaded; the history is cleared first, so the back stack holds just
     * the new search.
     */
    private void loadSearchResult(Object obj)
    {
        // A page closed by JS closeWindow hands back its JSON args, no URL to load.
        if (obj instanceof String)
        {
            String s = (String)obj;
            browserTab.clearHistory();
            browserTab.loadResolvedUrl(s);
        }
    }

    @Override
    public void onRelease()
    {
        // The browser is blanked and destroyed only if it is visible; after this the page receives
        // no pump events.
        JsonUtils.hideSoftInput(context2, searchInput.getWindowToken());
        if (browserTab.getVisibility() == 0)
        {
            browserTab.loadUrl("about:blank");
            browserTab.destroy();
        }
        app3.getEventBus().unregisterAll(this);
    }

    @Override
    public void onPause()
    {
        // When an AdKeyword argument supplied the hint, pausing sends no ad-show report.
        if (!hasInitialHint)
        {
            reportAdShow();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        JsonUtils.hideSoftInput(context2, searchInput.getWindowToken());
    }

    /**
     * Reports the hint keyword as shown only while the box is empty and hintIndex lies inside
     * hotWords; with 3 keywords and hintIndex 3, nothing is sent.
     */
    private void reportAdShow()
    {
        if (hotWords.size() > 0 && StringUtils.isEmpty(getSearchText()) && hintIndex < hotWords.size())
        {
            AdKeyword adkeyword = (AdKeyword)hotWords.get(hintIndex);
            StatReporter.sendFullStat(null, "ad_show", "ss_mrgjc", adkeyword.adWord, "", String.valueOf(adkeyword.admId), String.valueOf(adkeyword.adpId));
        }
    }

    final void saveHistory()
    {
        // A null serialization leaves the stored history untouched; commit writes synchronously.
        String s = historyAdapter.serializeHistory();
        if (s != null)
        {
            app3.getPrefs().edit().putString("search_history", s).commit();
        }
    }

    final String getSearchText()
    {
        return searchInput.getText().toString().trim();
    }

    private String getHintText()
    {
        return searchInput.getHint().toString().trim();
    }

    /**
     * With empty text, the hint keyword is searched instead, but only when hotWords has an entry
     * at hintIndex; otherwise a toast is shown. In either case, history is saved afterward.
     */
    private void submitSearch()
    {
        String s = getSearchText();
        AdKeyword adkeyword = null;
        if (hotWords.size() > 0 && hintIndex < hotWords.size())
        {
            adkeyword = (AdKeyword)hotWords.get(hintIndex);
        }
        if (s.length() == 0 && adkeyword == null)
        {
            app3.showAnimationsToast("\u641C\u7D22\u5173\u952E\u5B57\u4E0D\u80FD\u4E3A\u7A7A.", null, 0, 0);
        } else
        {
            JsonUtils.hideSoftInput(context2, searchInput.getWindowToken());
            String s1 = s;
            // Empty input means the hint was used, so this path also sends an ad_click report for
            // the keyword at hintIndex.
            if (s.length() == 0)
            {
                s1 = getHintText();
                StatReporter.sendFullStat(null, "ad_click", "ss_mrgjc", adkeyword.adWord, "", String.valueOf(adkeyword.admId), String.valueOf(adkeyword.adpId));
            }
            showSearchResult(s1);
            // The searched word is stored under pref_key_search_word_value and added to the
            // history list before saveHistory runs.
            app3.getPrefs().edit().putString("pref_key_search_word_value", s1).commit();
            historyAdapter.addHistoryItem(s1);
        }
        saveHistory();
    }

    /**
     * Builds the search URL for the word and switches from the lists to the browser tab.
     */
    private void showSearchResult(String s)
    {
        loadSearchResult(PageRouter.getSearchUrl(context2, s));
        setResultVisible(true);
    }

    /**
     * Hides the keyboard, then opens the detail page for game id i.
     */
    private void hideKeyboardAndSearch(int i, String s)
    {
        JsonUtils.hideSoftInput(context2, searchInput.getWindowToken());
        PageRouter.openGameDetail(i);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Key-down only. Back pops and consumes the key; Enter submits but returns false, so the
        // event still propagates.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
            default:
                break;

            case KeyEvent.KEYCODE_BACK:
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                return true;

            case KeyEvent.KEYCODE_ENTER:
                submitSearch();
                break;
            }
        }
        return false;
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
            submitSearch();
            break;

        case R.id.btnItemAddBG:
        case R.id.btnItemAdd:
            // The pressed button's grandparent view carries the row's SearchHistoryViewHolder. Its
            // keyword is copied into the box, which fires onTextChanged and a new autocomplete,
            // and the cursor moves to the end.
            CharSequence text = ((SearchHistoryViewHolder)((View)view.getParent().getParent()).getTag()).keywordView.getText();
            searchInput.setText(text);
            searchInput.setSelection(text.length());
            StatisticsManager.getInstance().addStat("btn_add`ss``");
            break;

        case R.id.btnBack:
            eventBus.postWithArg(EventType.POP_PAGE, null, 3);
            break;

        case R.id.btnClearEditBox:
            // Emptying the box also hides the clear button and shows local history through
            // onTextChanged; here history is shown again and its height refitted.
            searchInput.setText("");
            historyAdapter.showHistory();
            historyList.fitHeightToContent();
            break;
        }
    }

    /**
     * The dialog is created once and then reused; its texts and a new SearchPanelCallback listener
     * are set again on each call.
     */
    final void confirmClearHistory()
    {
        if (confirmDialog == null)
        {
            confirmDialog = new MessageBoxDialog(context2);
        }
        confirmDialog.setTitle("\u6E05\u7A7A");
        confirmDialog.setFirstButtonText("\u786E\u5B9A");
        confirmDialog.setSecondButtonText("\u53D6\u6D88");
        confirmDialog.setMessageHtml("\u662F\u5426\u6E05\u7A7A\u5386\u53F2\u8BB0\u5F55\uFF1F");
        confirmDialog.setListener(new SearchPanelCallback(this));
        confirmDialog.showWithOptions(true, false);
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // The button toggles only when the text changes between empty and non-empty, so typing
        // more characters into non-empty text leaves it alone.
        if (clearButton.getVisibility() == 8 && charsequence.length() > 0)
        {
            clearButton.setVisibility(0);
        } else
        if (charsequence.length() == 0 && clearButton.getVisibility() == 0)
        {
            clearButton.setVisibility(8);
        }
        scheduleAutoComplete(charsequence);
        // Any edit switches the view from the browser tab back to the lists.
        setResultVisible(false);
    }

    /**
     * Debounces autocomplete: each non-empty edit replaces the pending message 700 with one due in
     * 1000 ms. Typing a, ab and abc quickly therefore leaves only abc, delivered a second after
     * the last key. Text made only of whitespace counts as empty and restores the history view.
     */
    private void scheduleAutoComplete(CharSequence charsequence)
    {
        String s = charsequence.toString().trim();
        if (s != null && s.length() > 0)
        {
            // The message is obtained before removeMessages, and obtained messages are not queued
            // until sent, so the removal clears only older ones.
            Message message = handler.obtainMessage(700, s);
            handler.removeMessages(700);
            handler.sendMessageDelayed(message, 1000L);
        } else
        {
            // Empty text clears the result list, shows local history and reports the hint as shown
            // again.
            resultAdapter.clearItems();
            resultList.fitHeightToContent();
            historyAdapter.showHistory();
            historyList.fitHeightToContent();
            reportAdShow();
        }
    }

    /**
     * Hands the text to a SearchQueryTask run by TaskExecutor.
     */
    private void loadSuggestions(String s)
    {
        TaskExecutor.execute(new SearchQueryTask(this, s));
    }

    /**
     * The request goes out only when the network state is not UNAVAILABLE; otherwise nothing is
     * sent and no callback follows. Replies come back to onRequestFinished or onRequestError on
     * this page.
     */
    final void requestSearch(String s)
    {
        if (NetworkUtils.getNetworkState() != NetworkState.UNAVAILABLE)
        {
            Request request = ApiRequests.getAutocomplete(s);
            app3.getNetRequester().execute(request, this);
        }
    }

    /**
     * Reads the JSON array text from the bundle under the operation's result key and hands the
     * parsed array to a ResultsUpdateTask on the UI thread. A null bundle or a missing key does
     * nothing, and malformed JSON is only logged.
     */
    private void handleAutoComplete(Bundle bundle)
    {
        String s = null;
        try
        {
            if (bundle != null)
            {
                s = bundle.getString(SearchAutoCompleteOperation.resultKey);
            }
            if (s != null)
            {
                JSONArray jsonarray = new JSONArray(s);
                if (jsonarray != null)
                {
                    TaskExecutor.runOnUiThread(new ResultsUpdateTask(this, jsonarray));
                }
            }
        }
        catch (JSONException jsonexception)
        {
            Logger.error((new StringBuilder("Search#responseSearchAutoComplete JSONException:")).append(jsonexception).toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        // State 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard is hidden as soon as the user
        // starts dragging the list.
        if (i == 1)
        {
            JsonUtils.hideSoftInput(context2, searchInput.getWindowToken());
        }
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle)
    {
        // This page serves more than one request kind, so replies are split by request type; any
        // other type is dropped.
        switch (request.getRequestType())
        {
        default:
            break;

        case 2101:
            handleAutoComplete(bundle);
            break;

        case 2102:
            handleDefaultKeywords(bundle);
            break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int i, int j)
    {
        // A failed autocomplete still goes through handleAutoComplete, which does nothing when the
        // bundle lacks the result string; failed default-keyword requests are ignored.
        switch (request.getRequestType())
        {
        default:
            break;

        case 2101:
            handleAutoComplete(bundle);
            break;
        }
    }

    @Override
    public void handleMessage(Message2 message2)
    {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, message2)) {
            return;
        }
        super.handleMessage(message2);
        // Copies each follow flag onto every result item whose record has the same gameId,
        // comparing all pairs, then refreshes the list; items without a record are skipped.
        if (message2.what == EventType.FOLLOW_STATE_CHANGE)
        {
            if (message2.obj instanceof JSONArray)
            {
                ArrayList arraylist = InterestManager.parseFollowGames((JSONArray)message2.obj);
                for (GameItem gameitem : (List<GameItem>)resultAdapter.getItemList())
                {
                    for (FollowGame followgame : (ArrayList<FollowGame>)arraylist)
                    {
                        if (gameitem.record != null && gameitem.record.gameId == followgame.gameId)
                        {
                            gameitem.followed = followgame.followed;
                        }
                    }
                }
                resultAdapter.notifyDataSetChanged();
                resultList.fitHeightToContent();
            }
        } else
        if (message2.what == EventType.REFRESH_CATE_KEY_WORD)
        {
            // Reloads hotWords from the application and picks a new random hint; an empty list
            // leaves the hint and hintIndex as they were.
            hotWords = app3.getSearchKeywords();
            int i = hotWords.size();
            if (i > 0)
            {
                hintIndex = (new Random()).nextInt(i);
                AdKeyword adkeyword = (AdKeyword)hotWords.get(hintIndex);
                searchInput.setHint(adkeyword.adWord);
            }
        } else
        {
            // Download events read the adGameMap and resultAdapter fields as they stand now, so
            // the ones built by the latest showAdGame are the ones affected.
            DownloadEventDispatcher.dispatchEvent(message2.what, message2.obj, adGameMap, resultAdapter, resultList, context2);
            resultList.fitHeightToContent();
        }
    }

    /**
     * Reads the response string under inputKeywordsData. The hint is replaced only if no AdKeyword
     * argument supplied one, but the show report is sent either way.
     */
    private void handleDefaultKeywords(Bundle bundle)
    {
        String s = bundle.getString("inputKeywordsData");
        if (!hasInitialHint)
        {
            parseAdKeywords(s);
        }
        reportAdShow();
    }

    /**
     * Builds AdKeyword entries from the adms array, picks one at random as the hint, and stores
     * the list in the application. Empty text or a missing or empty adms array is logged and
     * changes nothing.
     */
    private void parseAdKeywords(String s)
    {
        ArrayList arraylist = new ArrayList();
        if (TextUtils.isEmpty(s))
        {
            Logger.warn("%s The response default keyword is null or empty ! ", new Object[] {
                "Search#"
            });
            return;
        }
        JSONObject jsonobject = JsonUtils.parseJSONObject(s);
        JSONArray jsonarray = JsonUtils.getJSONArray(jsonobject, "adms");
        if (jsonarray == null || jsonarray.length() == 0)
        {
            Logger.warn("%s The response adms port is null or empty ! ", new Object[] {
                "Search#"
            });
            return;
        }
        // One adpId sits at the top level and is given to every keyword; missing integers default
        // to 0.
        int i = JsonUtils.getInt(jsonobject, "adpId", 0);
        for (int j = 0; j < jsonarray.length(); j++)
        {
            JSONObject itemJson = JsonUtils.getJSONObject(jsonarray, j);
            AdKeyword adkeyword = new AdKeyword();
            adkeyword.gameId = JsonUtils.getInt(itemJson, "gameId", 0);
            adkeyword.gameName = JsonUtils.getString(itemJson, "gameName");
            adkeyword.admId = JsonUtils.getInt(itemJson, "admId", 0);
            adkeyword.adWord = JsonUtils.getString(itemJson, "adWord");
            adkeyword.adpId = i;
            arraylist.add(adkeyword);
        }

        int k = arraylist.size();
        // adms is non-empty here, so k is at least 1 and nextInt(k) cannot fail; with 4 entries
        // the hint index is 0..3.
        hintIndex = (new Random()).nextInt(k);
        AdKeyword hintKeyword = (AdKeyword)arraylist.get(hintIndex);
        searchInput.setHint(hintKeyword.adWord);
        app3.setSearchKeywords(arraylist);
    }

    /**
     * Acts only while the box still holds text, so suggestions that arrive after the box was
     * cleared are dropped.
     */
    private void handleSuggestions(JSONArray jsonarray)
    {
        if (jsonarray != null && !StringUtils.isEmpty(searchInput.getText().toString()))
        {
            JSONObject jsonobject = JsonUtils.getJSONObject(jsonarray, 0);
            // A first element that holds a game object is an advertised game: it fills the result
            // list, and only the remaining elements become suggestions.
            if (jsonobject != null && jsonobject.optJSONObject("game") != null)
            {
                showAdGame(jsonobject);
                try
                {
                    JSONArray remaining = new JSONArray();
                    // Copies elements 1..n-1, so for 4 elements, indexes 1, 2 and 3 go into
                    // remaining. If this throws, the error is logged, the suggestions stay as they
                    // were, and the ad game is already shown.
                    for (int i = 0; i < jsonarray.length() - 1; i++)
                    {
                        remaining.put(jsonarray.get(i + 1));
                    }

                    historyAdapter.setRemoteResults(remaining);
                    historyList.fitHeightToContent();
                }
                catch (Exception exception)
                {
                    Logger.logException(exception);
                    return;
                }
            } else
            {
                // Without an advertised game, all elements become suggestions and the result list
                // is emptied.
                historyAdapter.setRemoteResults(jsonarray);
                historyList.fitHeightToContent();
                resultAdapter.clearItems();
                resultList.fitHeightToContent();
            }
        }
    }

    /**
     * Turns one suggestion's game, gpkg and adm objects into a GameItem and makes it the only row
     * of a fresh result adapter in search mode, with the current box text set as its stat extra.
     */
    public void showAdGame(JSONObject jsonobject)
    {
        JSONObject gameJson = JsonUtils.getJSONObject(jsonobject, "game");
        JSONObject pkgJson = JsonUtils.getJSONObject(jsonobject, "gpkg");
        JSONObject admJson = JsonUtils.getJSONObject(jsonobject, "adm");
        AdGameData adgamedata = new AdGameData();
        AdGameData.parseGame(adgamedata, gameJson, pkgJson, admJson, 1);
        List list = new ArrayList();
        list.add(adgamedata);
        List statList = AdGameData.toStatListDefault("lx", list, "ss_lx");
        // The list holds exactly the one item added above, so this branch always runs.
        if (list.size() > 0)
        {
            AdGameData firstData = (AdGameData)list.get(0);
            GameItem gameitem = AdGameData.toBizModel(firstData);
            // A rank of 0 becomes -1; other ranks pass through unchanged.
            if (gameitem.rank == 0)
            {
                gameitem.rank = -1;
            }
            if (statList != null)
            {
                gameitem.setAdStatData((AdStatData)statList.get(0));
            }
            gameitem.position = firstData.downStatMonth;
            gameitem.layoutType = firstData.downStatWeek;
            String adWord = firstData.statData.adWord;
            // The ad word becomes the recommendation text unless it is null or empty, in which
            // case the game's instruction is used.
            gameitem.recommendText = adWord != null && !"".equals(adWord) ? adWord : firstData.instruction;
            // The map is replaced, not cleared, so only this game is tracked for download events,
            // keyed by its game id joined with its download URL.
            adGameMap = new HashMap();
            adGameMap.put(AppUtils.concatIdAndString(gameitem.record.gameId, gameitem.record.downloadUrl), gameitem);
            List downloadList = DownloadUtils.buildDownloadList(adGameMap);
            // A new adapter replaces the old one on the list; later clears and event dispatch use
            // this new instance.
            resultAdapter = new DownloadManagerAdapter(downloadList, context2);
            resultAdapter.setMode(DownloadManagerAdapter.MODE_SEARCH);
            resultAdapter.setStatExtra(searchInput.getText().toString());
            resultList.setAdapter(resultAdapter);
            resultList.fitHeightToContent();
        }
    }

    /**
     * The browser tab and the list panel are never shown together; hiding the browser also blanks
     * it with about:blank.
     */
    private void setResultVisible(boolean flag)
    {
        if (flag)
        {
            resultLayout.setVisibility(8);
            browserTab.setVisibility(0);
            return;
        } else
        {
            resultLayout.setVisibility(0);
            browserTab.setVisibility(8);
            browserTab.loadUrl("about:blank");
            return;
        }
    }

    EditText searchInput;
    NineGameClientApplication app3;
    Resources resources;
    private Button clearButton;
    private CustomListView resultList;
    DownloadManagerAdapter resultAdapter;
    private List hotWords;
    /**
     * Maps an id-and-URL key to the advertised GameItem in the result list; showAdGame rebuilds
     * it.
     */
    private Map adGameMap;
    /**
     * Index of the advertised keyword used as the hint; it is read against hotWords when shows and
     * clicks are reported.
     */
    private int hintIndex;
    /**
     * True once an AdKeyword argument has set the hint; nothing in this class resets it.
     */
    private boolean hasInitialHint;
    /**
     * Receives the delayed autocomplete messages that scheduleAutoComplete posts.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private AdapterView.OnItemClickListener resultClickListener;
    private AdapterView.OnItemClickListener historyClickListener;
    private ScrollView resultLayout;
    CustomListView historyList;
    SearchHistoryAdapter historyAdapter;
    private MessageBoxDialog confirmDialog;
}
