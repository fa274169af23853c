/*
 * Builds and shows the gift toast over the popup's activity: a title naming the record's savePath
 * with a note that gifts are available, a coloured call-to-action subtitle, a gift icon, and a
 * click listener that opens the gift list.
 */
package cn.lanvitor.biz.base.ui;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.lanvitor.R;

class GiftToastTask implements Runnable {
  final CheckGiftTask checkTask;

  GiftToastTask(CheckGiftTask checkTask) {
    this.checkTask = checkTask;
  }

  @Override
  public void run() {
    AnimationToast toast = AnimationToast.create(checkTask.popup.activity,
        checkTask.popup.activity.getWindow().getDecorView());
    AnimationToastView view = new AnimationToastView(checkTask.popup.activity);
    view.setTitle("[" + checkTask.popup.record.savePath + "]有可领礼包，");

    String keyword1 = "请点击领取";
    SpannableStringBuilder sb = new SpannableStringBuilder(keyword1);
    // Colouring starts at index 1, so of the five characters in "请点击领取" (please tap to claim) the
    // first keeps the default colour and the last four are painted in opaque 0xFFFF8800.
    sb.setSpan(new ForegroundColorSpan(0xFFFF8800), 1, keyword1.length(),
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    view.setSubtitle(null, sb);
    view.setImage(R.drawable.toast_icon_gift);

    toast.setContentView(view.getView());
    toast.setDurationType(1);
    toast.setOnClickListener2(new GiftToastClickListener(this, toast));
    toast.show();
  }
}
