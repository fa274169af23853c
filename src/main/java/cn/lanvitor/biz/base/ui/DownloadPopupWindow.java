/*
 * Shows a small toast-styled popup near the bottom-right of MainActivity's current page, one
 * window per activity and game, held in a weak cache. show finds or builds the window and calls
 * scheduleDismiss, which shows it if needed and arms a five-second DismissTask on the shared
 * handler. That task closes the popup and, three seconds later, ReshowGiftToastTask may call
 * showGiftToast, which queries the gift API through TaskExecutor.execute and shows a gift toast
 * when gifts exist. Tapping the popup opens the download tab.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
  /**
   * Maps a string key, the activity's hash code followed by the game id, to a WeakReference; hash
   * 1234 and game 56 give "123456".
   */
  private static WeakHashMap popupCache = new WeakHashMap();
  /**
   * Handler shared by the dismiss timer and the delayed gift check; DismissTask and
   * ReshowGiftToastTask reach it through this field.
   */
  Handler handler = new Handler();
  MainActivity activity;
  DownloadRecord record;
  /**
   * There is one task instance per window, so removeCallbacks in scheduleDismiss can cancel the
   * pending run before posting it again.
   */
  private Runnable dismissTask = new DismissTask(this);

  /**
   * Returns null only when activity is null; otherwise it reuses a live cached window, or creates
   * and caches a new one when the entry is absent or its reference was cleared.
   */
  private static DownloadPopupWindow getOrCreate(MainActivity activity, DownloadRecord record) {
    DownloadPopupWindow pw = null;
    if (activity == null) {
      return pw;
    }
    WeakReference ref = (WeakReference) popupCache
        .get("" + activity.hashCode() + record.gameId);
    if (ref != null) {
      pw = (DownloadPopupWindow) ref.get();
    }
    if (pw == null) {
      pw = new DownloadPopupWindow(activity, record);
      popupCache.put("" + activity.hashCode() + record.gameId, new WeakReference(pw));
    }
    return pw;
  }

  /**
   * Does nothing for a null or finishing activity, and logs any exception raised while showing
   * instead of letting it escape.
   */
  public static void show(MainActivity activity, DownloadRecord record) {
    DownloadPopupWindow pw = DownloadPopupWindow.getOrCreate(activity, record);
    if (pw != null && activity != null && !activity.isFinishing()) {
      try {
        pw.scheduleDismiss();
      } catch (Exception e) {
        Logger.error(e);
      }
    }
  }

  public DownloadPopupWindow(MainActivity activity, DownloadRecord record) {
    super(activity);
    this.activity = activity;
    this.record = record;
    View contentView = LayoutInflater.from(activity).inflate(R.layout.download_popup_window, null);
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setBackgroundDrawable(new ColorDrawable(0));
    setAnimationStyle(android.R.style.Animation_Toast);
    // Not focusable and not touchable from outside, so the activity underneath keeps its input
    // while the popup is shown.
    setFocusable(false);
    setOutsideTouchable(false);
    getContentView().setOnClickListener(new PopupDismissListener(this));
  }

  final void showGiftToast() {
    TaskExecutor.execute(new CheckGiftTask(this));
  }

  /**
   * Synchronous POST of {"gameId": n} to the gift-list endpoint; returns false for an empty id, a
   * null response or a JSONException while building the request.
   */
  static boolean hasGift(String gameId) {
    boolean hasGift = false;
    if (!TextUtils.isEmpty(gameId)) {
      JSONObject json = new JSONObject();
      try {
        json.put("gameId", Integer.valueOf(gameId));
        JSONObject result = HttpApi.postJson(json, NineGameClientApplication.getInstance(),
            "/api/op.ka.gift.listGetableByGid");
        if (result != null) {
          hasGift = hasGiftInResponse(result);
        }
      } catch (JSONException e) {
        Logger.warn(e);
      }
    }
    return hasGift;
  }

  /**
   * True only when state.code starts with "200" and data is a non-empty array: code "200" with two
   * gifts gives true, code "200" with [] or code "500" gives false, and a missing state, code or
   * data is caught and gives false.
   */
  private static boolean hasGiftInResponse(JSONObject result) {
    boolean hasGift = false;
    try {
      String code = result.getJSONObject("state").getString("code");
      if (TextUtils.isEmpty(code)) {
        return hasGift;
      }

      if (code.startsWith("200")) {
        JSONArray giftList = result.getJSONArray("data");
        if (giftList != null && giftList.length() > 0) {
          hasGift = true;
        }
      }
    } catch (Exception e) {
      Logger.warn(e);
    }
    return hasGift;
  }

  /**
   * While shown, the pending dismiss is cancelled and posted again, so each call pushes the close
   * back to five seconds from now; when hidden, the timer is posted first and the window shown
   * after.
   */
  public void scheduleDismiss() {
    if (isShowing()) {
      handler.removeCallbacks(dismissTask);
      handler.postDelayed(dismissTask, 5000);
    } else {
      handler.postDelayed(dismissTask, 5000);
      showAtAnchor();
    }
  }

  /**
   * Offsets are measured from the top-left with NO_GRAVITY, so the popup sits above the tab bar at
   * the right edge; with a 720x1280 display, margin 20, a 48x48 icon and tab height 100, x =
   * 720-20-48 = 652 and y = 1280-20-100-48 = 1112.
   */
  private void showAtAnchor() {
    Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    int margin = this.activity.getResources().getDimensionPixelSize(
        R.dimen.download_popup_window_distance);
    int tabHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.main_tab_height);
    int iconWidth = this.activity.getResources().getDrawable(R.drawable.body_icon_download)
        .getIntrinsicWidth();
    int iconHeight = this.activity.getResources().getDrawable(R.drawable.body_icon_download)
        .getIntrinsicHeight();
    showAtLocation(this.activity.getCurrentPage().getRootView(), Gravity.NO_GRAVITY,
        display.getWidth() - margin - iconWidth, display.getHeight() - margin - tabHeight
            - iconHeight);
  }

  @Override
  public void onDismiss() {
    // Removes this window's entry using the same key that getOrCreate builds, so a later show
    // creates a fresh window.
    popupCache.remove("" + activity.hashCode() + record.gameId);
  }
}
