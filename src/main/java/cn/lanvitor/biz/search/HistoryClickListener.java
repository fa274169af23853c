/*
 * Handles taps on the search dropdown, which shows either saved history or remote suggestions. A
 * tap on the trailing clear row asks for confirmation. Any other tap saves the current input to
 * prefs, either runs the search or opens the game, hides the keyboard, then moves the tapped
 * keyword to the top of history and persists it.
 */
package cn.lanvitor.biz.search;

import android.view.View;
import android.widget.AdapterView;

import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;

class HistoryClickListener implements AdapterView.OnItemClickListener {
  final SearchViewPage page;

  HistoryClickListener(SearchViewPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    // the last row of the history list is the "clear history" entry
    if ((position >= (parent.getCount() - 1)) && (this.page.historyAdapter.showingHistory)) {
      JsonUtils.hideSoftInput(this.page.context, this.page.searchInput.getWindowToken());
      // The showingHistory check is needed because suggestion mode has no clear row, so the last
      // suggestion must stay tappable.
      this.page.confirmClearHistory();
    } else {
      this.page.app.getPrefs().edit().putString("pref_key_search_word_value", this.page.searchInput.getText().toString()).commit();
      String keyword = ((String) this.page.historyAdapter.getItem(position));
      // In history mode the keyword is searched directly. In suggestion mode the entry's gameid
      // and name open that game.
      if (this.page.historyAdapter.showingHistory) {
        this.page.searchInput.setText(keyword);
        this.page.requestSearch(keyword);
        StatisticsManager.getInstance().addStat("btn_words`ss_ls`".concat(String.valueOf((((Object) keyword) + "`"))));

      } else {
        int gameId = this.page.historyAdapter.getGameId(position);
        SearchViewPage.access$300(this.page, gameId, keyword);
        StatisticsManager.getInstance().addStat("detail_game`ss_lx`".concat(String.valueOf(String.valueOf(new StringBuilder(String.valueOf(gameId)).append("`")))));

      }

      JsonUtils.hideSoftInput(this.page.context, this.page.searchInput.getWindowToken());
      // Both branches record the keyword, so a tapped suggestion name also joins the history.
      this.page.historyAdapter.addHistoryItem(keyword);
      this.page.saveHistory();
    }
  }
}
