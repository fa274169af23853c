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
    int gameId = ((GameItem) this.page.resultAdapter.getItem(position)).gameInfo.gameId;
    String keyword = this.page.getSearchText();
    this.page.hideKeyboardAndSearch(gameId, keyword);
  }
}
