/*
 * Passes the text of each message whose what is 700 to the page's access$400 call and ignores
 * other codes; every message then reaches the base Handler.
 */
package cn.lanvitor.biz.search;

import android.os.Handler;
import android.os.Message;

class SearchHandler extends Handler {
  final SearchViewPage page;

  SearchHandler(SearchViewPage page) {
    this.page = page;
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case 700:
        SearchViewPage.access$400(this.page, message.obj.toString());
        break;
      default:
        break;
    }
    super.handleMessage(message);
  }
}
