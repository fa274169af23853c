/*
 * Carries a JSONArray of search results and passes it to the page's access$500 call when run.
 */
package cn.lanvitor.biz.search;

import org.json.JSONArray;

class ResultsUpdateTask implements Runnable {
  final SearchViewPage page;
  final JSONArray results;

  ResultsUpdateTask(SearchViewPage page, JSONArray results) {
    this.page = page;
    this.results = results;
  }

  @Override
  public void run() {
    SearchViewPage.access$500(this.page, this.results);
  }
}
