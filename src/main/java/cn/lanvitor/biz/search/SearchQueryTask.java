/*
 * Calls requestSearch on the page with the query fixed when the task was built.
 */
package cn.lanvitor.biz.search;

class SearchQueryTask implements Runnable {
  final SearchViewPage page;
  final String query;

  SearchQueryTask(SearchViewPage page, String query) {
    this.page = page;
    this.query = query;
  }

  @Override
  public void run() {
    this.page.requestSearch(this.query);
  }
}
