/*
 * Handles a tap on the gift toast: builds the gift-list page URL for the popup's game, records a
 * statistic, asks the event bus to switch to that page and closes the toast.
 */
package cn.lanvitor.biz.base.ui;

import android.net.Uri;
import android.view.View;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.page.PageId;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;

class GiftToastClickListener implements View.OnClickListener {
  final GiftToastTask giftTask;
  final AnimationToast toast;

  GiftToastClickListener(GiftToastTask giftTask, AnimationToast toast) {
    this.giftTask = giftTask;
    this.toast = toast;
  }

  @Override
  public void onClick(View v) {
    // gameName carries the record's savePath, URL-encoded so spaces and non-ASCII characters
    // survive in the query; with gameId 56 the path starts "/gift/list.html?gameId=56&gameName=".
    String url = "/gift/list.html?gameId=" + giftTask.checkTask.popup.record.gameId
        + "&gameName=" + Uri.encode(giftTask.checkTask.popup.record.savePath) + "&pagetype=game_article";
    if (!url.startsWith("/")) {
      url = "/" + url;
    }
    // Backquote-separated statistic string with the game id as its third field.
    StatisticsManager.getInstance().addStat("btn_gamegiftlist`xzlbts`" + giftTask.checkTask.popup.record.gameId + "`");
    String u = PageRouter.getHtmlBaseUrl(giftTask.checkTask.popup.activity) + url;
    // The full URL joins the activity's HTML base URL with this path, then passes through the
    // application's URL mapper before it is posted.
    u = NineGameClientApplication.getInstance().getUrlMapper().mapUrl(u);
    NineGameClientApplication.getInstance().getEventBus()
        .postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_SPECIAL_DOWNLOAD, u), 3);
    toast.dismiss();
  }
}
