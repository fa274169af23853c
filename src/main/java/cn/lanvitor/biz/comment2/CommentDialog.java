/*
 * Dialog page where the user scores a game with a star bar and may add a comment, then submits
 * both in one network request. onLoadData binds the CommentHandler target and restores a draft or
 * the last saved rating. The text and rating listeners switch the send button on and off, and the
 * send tap runs initServices, which validates and then calls submitComment. The result comes back
 * through onRequestFinished to handleResult. The static draftCache is shared by every instance:
 * onRelease writes the current text and rating into it, and a successful submit removes that entry
 * and stores the comment through CommentDao, whose latest entry seeds the rating next time.
 */
package cn.lanvitor.biz.comment2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.biz.comment.CommentData;
import cn.lanvitor.biz.comment.CommentHandler;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.CommentDao;
import cn.lanvitor.model.pojo.SimpleRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.operation.GameCommentOperation;
import cn.lanvitor.net.request.ApiRequests;

import java.util.HashMap;

public class CommentDialog extends BaseInflatedView implements
        TextWatcher, OnClickListener, OnRatingBarChangeListener, RequestListener {

    private TextView sendButton, cancelButton;
    private EditText editText;
    private RatingBar ratingBar;
    private TextView ratingText;

    /**
     * Taken from commentTarget in onLoadData. Its key identifies the game for the draft cache, the
     * DAO and the request, so every other method assumes onLoadData has run with a CommentHandler.
     */
    private CommentData gameInfo;
    private TextView tipText;

    private CommentHandler commentTarget;
    /**
     * Set only by a user touch on the bar, never by setRating in code, and never cleared in this
     * class. Once true, send stays enabled whatever the text, and empty text passes validation.
     */
    private boolean userRated = false;
    // unsent drafts, keyed by game id
    private static HashMap draftCache = new HashMap();
    /**
     * Created on the first showLoading call and dismissed when a result or error arrives.
     */
    private SpinningDialog loadingDialog;
    private CommentDao commentDao;

    /**
     * Must be an Activity, because showLoading casts it to build the spinning dialog.
     */
    private Context context3;

    public CommentDialog(Context context) {
        super(context, R.layout.comment_dialog_page);
        viewType = ViewType.TYPE_DIALOG;
        context3 = context;

        sendButton = (TextView) findViewById2(R.id.comment_dialog_send);
        cancelButton = (TextView) findViewById2(R.id.comment_dialog_cancel);
        editText = (EditText) findViewById2(R.id.comment_dialog_edittext);
        tipText = (TextView) findViewById2(R.id.comment_dialog_tip_tv);
        ratingBar = (RatingBar) findViewById2(R.id.game_detail_rating_score);
        ratingText = (TextView) findViewById2(R.id.rate_text);

        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The button starts grey and unclickable; onTextChanged and onRatingChanged are what
        // enable it.
        sendButton.setTextColor(context3.getResources().getColor(
                R.color.comment_dialog_btn_color_disabled));
        sendButton.setClickable(false);
        editText.addTextChangedListener(this);

        ratingBar.setOnRatingBarChangeListener(this);
        commentDao = DaoFactory.getDao(CommentDao.class);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Any other payload leaves the dialog unbound, with gameInfo still null.
        if (data == null || !(data instanceof CommentHandler)) {
            return;
        }
        commentTarget = (CommentHandler) data;
        gameInfo = commentTarget.getData();

        // gameInfo.key is the cache key and is parsed with Integer.parseInt, so it must be a
        // decimal integer string.
        if (draftCache.containsKey(gameInfo.key)) {
            // A saved draft wins over stored data: the text, a cursor at its end and the rating
            // are all restored. Setting the text fires onTextChanged, so a draft of 3 or more
            // characters re-enables send. setRating reaches onRatingChanged with fromUser false,
            // so only the label changes.
            SimpleRecord record = (SimpleRecord) draftCache
                    .get(gameInfo.key);
            editText.setText(record.name);
            editText.setSelection(record.name.length());
            ratingBar.setRating(record.count);
        } else {
            // Without a draft, only the rating of the latest saved comment is restored and the
            // text stays empty.
            SimpleRecord r = commentDao.getLatestComment(Integer
                    .parseInt(gameInfo.key));
            if (r != null)
                ratingBar.setRating(r.count);

        }

        JsonUtils.showSoftInput(context3);
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // Every release overwrites this game's draft with the current text and the truncated
        // rating, even when the text is empty. For example, 3.5 stars are kept as 3.
        if (draftCache.containsKey(gameInfo.key)) {
            draftCache.remove(gameInfo.key);
        }
        String editorContent = editText.getText().toString();
        SimpleRecord record = new SimpleRecord();
        record.name = editorContent;
        record.type = Integer.parseInt(gameInfo.key);
        record.count = (int) ratingBar.getRating();
        draftCache.put(gameInfo.key, record);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_dialog_cancel:
                // Cancel hides the keyboard and asks the event bus to pop this page with argument
                // 3; nothing is sent.
                JsonUtils.hideSoftInput(context3, editText.getWindowToken());
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;
            case R.id.comment_dialog_send:

                JsonUtils.hideSoftInput(context3, editText.getWindowToken());
                // The tap is counted before validation, so refused attempts are logged as well.
                StatisticsManager.getInstance().addStat("btn_send",
                        gameInfo.statInfo.a1, gameInfo.key, "");
                this.initServices();
                break;
        }
    }

    /**
     * One dialog is reused for each instance; later calls only update its message.
     */
    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog((Activity) context3);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A user rating enables send regardless of the text. Otherwise 3 or more characters are
        // needed: "ab" keeps the button disabled and "abc" enables it. The 200-character cap is
        // not applied here; the tip flags it and initServices enforces it.
        if (userRated) {
            sendButton.setTextColor(context3.getResources().getColor(
                    R.color.comment_dialog_btn_color));
            sendButton.setClickable(true);
        } else {
            if (s != null && s.length() > 2) {
                sendButton.setTextColor(context3.getResources().getColor(
                        R.color.comment_dialog_btn_color));
                sendButton.setClickable(true);
            } else {
                sendButton.setTextColor(context3.getResources().getColor(
                        R.color.comment_dialog_btn_color_disabled));
                sendButton.setClickable(false);
            }
        }

        // Over 200 characters, the tip shows the excess as a negative count. For example, 205
        // characters give "-5".
        if (s != null && s.length() > 200) {
            int exceedCount = s.length() - 200;
            StringBuffer exceedTip = new StringBuffer("-").append(exceedCount);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(exceedTip.toString());
        } else {
            tipText.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks run before submitting. The bar always needs at least one star. Once rated, empty text
     * or 3 to 200 characters pass. Without a tap, the text needs 3 to 200 characters. Each refusal
     * shows a toast and sends nothing.
     */
    private void initServices() {
        // The network check comes first, so an offline tap shows its toast before any content rule
        // is tested.
        NetworkState ns = NetworkUtils.getNetworkState();
        if (ns == NetworkState.UNAVAILABLE) {
            app.showAnimationsToast("网络已断开,评论提交失败", null,
                    0, 0);
            return;
        }

        String content = editText.getText().toString();
        if (userRated) {
            if ((int) ratingBar.getRating() < 1) {
                app.showAnimationsToast("先打分再发布哦~", null,
                        0, 0);
                return;
            }
            // once rated, an empty comment is allowed
            if (content == null || content.length() <= 2) {
                // At this point the length is 0, 1 or 2, and only 0 gets through, as a rating-only
                // submission.
                if (!(content != null && content.length() == 0)) {
                    app.showAnimationsToast("评论字符太少哦~", null,
                            0, 0);
                    return;
                }
            } else if (content.length() > 200) {
                app.showAnimationsToast("文字太多啦,精简一些吧", null,
                        0, 0);
                return;
            }
        } else {
            int score = (int) ratingBar.getRating();
            if (score < 1) {
                app.showAnimationsToast("先打分再发布哦~", null,
                        0, 0);
                return;
            }
            if (content == null || content.length() <= 2) {
                app.showAnimationsToast("评论字符太少哦~", null,
                        0, 0);
                return;
            } else if (content.length() > 200) {
                app.showAnimationsToast("文字太多啦,精简一些吧", null,
                        0, 0);
                return;
            }
        }

        // The loading dialog stays up until handleResult or onRequestError dismisses it.
        showLoading("正在提交评论...");
        this.submitComment();
    }

    private void submitComment() {
        String content = editText.getText().toString();
        // The rating is sent as a whole-number string: 4.0 becomes "4" and 3.5 becomes "3".
        String rate = "" + (int) ratingBar.getRating();
        // The answer comes back to this instance through onRequestFinished or onRequestError.
        app.getNetRequester().execute(
                ApiRequests.addCommentScore(gameInfo.key, rate, content,
                        gameInfo.value, "1"), this);
    }

    private void handleResult(Bundle bundle) {
        String msg = bundle.getString(GameCommentOperation.messageKey);
        // A missing state code reads as -1. That is below 5000400, so unless it equals
        // GameCommentOperation.maxLength it gets the generic failure toast.
        int stateCode = bundle.getInt(GameCommentOperation.stateCodeKey, -1);
        String content = editText.getText().toString();
        try {
            // Equality with GameCommentOperation.maxLength is what marks success here.
            if (GameCommentOperation.maxLength == stateCode) {

                // Success drops the draft, so the next open starts with empty text and takes its
                // rating from the record saved below.
                if (draftCache.containsKey(gameInfo.key)) {
                    draftCache.remove(gameInfo.key);
                }
                // Empty text means a rating-only submission: the stat's last field is "1" and the
                // target is not told. With text, the field is "2" and commentTarget.handle
                // receives the new comment.
                if (TextUtils.isEmpty(editText.getText())) {
                    app.showAnimationsToast("评分已发布成功", null,
                            0, 0);
                    StatisticsManager.getInstance().addStat(
                            "btn_scorecommentsend",
                            "zq_xq-yxpl", "" + gameInfo.key,
                            "1");

                } else {
                    StatisticsManager.getInstance().addStat(
                            "btn_scorecommentsend",
                            "zq_xq-yxpl", "" + gameInfo.key,
                            "2");
                    app.showAnimationsToast("评分评论发布成功", null,
                            0, 0);
                    commentTarget.handle(gameInfo.key, content);
                }
                // The saved record carries the game id, the text, the truncated rating and the
                // current time. getLatestComment reads it back in onLoadData.
                SimpleRecord record = new SimpleRecord();
                record.type = Integer.parseInt(gameInfo.key);
                record.name = content;
                record.count = (int) ratingBar.getRating();
                record.time = System.currentTimeMillis();

                commentDao.saveComment(record);
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                // Clearing the text fires onTextChanged again, which updates the send button and
                // hides the tip.
                editText.setText("");
            } else if (stateCode > 5000400) {
                app.showAnimationsToast(msg, null,
                        0, 0);
            } else {
                app.showAnimationsToast("发布失败", null,
                        0, 0);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // This runs after the try block, so the spinner closes even when the handling threw.
        loadingDialog.dismiss2();
    }

    @Override
    public void onRequestFinished(Request request, Bundle bundle) {
        // Only request type 1801 is handled; any other type is ignored.
        switch (request.getRequestType()) {
            case 1801:
                handleResult(bundle);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle bundle, int code, int state) {
        app.showAnimationsToast("发布失败", null, 0,
                0);
        loadingDialog.dismiss2();
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rate, boolean fromUser) {
        // Only a user touch marks the dialog as rated and enables send. Programmatic setRating
        // calls in onLoadData only change the label.
        if (fromUser) {
            sendButton.setTextColor(context3.getResources().getColor(
                    R.color.comment_dialog_btn_color));
            sendButton.setClickable(true);
            userRated = true;
        }

        // Stars are truncated, so 3.5 picks the label for 3. Zero restores the prompt and greys
        // the button but leaves it clickable, so the rating check in initServices is what refuses
        // a zero score.
        int starCount = (int) (rate);
        if (starCount == 1) {
            ratingText.setText("比较失望");
        } else if (starCount == 2) {
            ratingText.setText("一般而已");
        } else if (starCount == 3) {
            ratingText.setText("值得一玩");
        } else if (starCount == 4) {
            ratingText.setText("优秀之作");
        } else if (starCount == 5) {
            ratingText.setText("强烈推荐");
        }

        if (starCount == 0) {
            ratingText.setText("点击星星评分");
            sendButton.setTextColor(context3.getResources().getColor(
                    R.color.comment_dialog_btn_color_disabled));
        }

    }

}
