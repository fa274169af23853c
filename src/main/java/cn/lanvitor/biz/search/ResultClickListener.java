/*
 * Opens the game behind a tapped search result: the row's GameItem record supplies the game id,
 * and the current search text goes along through the same page call that suggestion taps use.
 */
package cn.lanvitor.biz.search;

import android.view.View;
import android.widget.AdapterView;

import cn.lanvitor.biz.ad.GameItem;

class ResultClickListener implements AdapterView.OnItemClickListener {
  final SearchViewPage page;

  ResultClickListener(SearchViewPage page) {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    int gameId = ((GameItem) this.page.resultAdapter.getItem(position)).record.gameId;
    String keyword = this.page.getSearchText();
    SearchViewPage.access$300(this.page, gameId, keyword);
  }
}
