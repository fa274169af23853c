/*
 * Answers the clear-history confirmation box. The first choice clears the history and its stored
 * copy and shrinks the list to fit. Both choices then return focus and the soft keyboard to the
 * search input.
 */
package cn.lanvitor.biz.search;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;
import cn.lanvitor.lib.json.JsonUtils;

class SearchPanelCallback implements MessageBoxCallback {
  final SearchViewPage page;

  SearchPanelCallback(SearchViewPage page) {
    this.page = page;
  }

  @Override
  public void onFirstConfirmed(boolean checked) {
    this.page.historyAdapter.clearHistory();
    this.page.historyList.fitHeightToContent();
    this.page.searchInput.requestFocus();
    JsonUtils.showSoftInput(this.page.context);
  }

  @Override
  public void onSecondConfirmed(boolean checked) {
    this.page.searchInput.requestFocus();
    JsonUtils.showSoftInput(this.page.context);
  }
}
