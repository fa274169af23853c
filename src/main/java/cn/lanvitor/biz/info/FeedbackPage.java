/*
 * Feedback form. The submit button is enabled only while the content field is not empty. On
 * submit, the network, content length and optional email are checked before the report request is
 * sent. Success and error responses for that request both go to handleSubmitResult, which shows a
 * toast, pops the page on success and closes the progress dialog. The email is restored from
 * preferences on load and saved on release, so it carries over between visits.
 */
package cn.lanvitor.biz.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.net.operation.FeedbackOperation;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONObject;

public class FeedbackPage extends BaseInflatedView implements TextWatcher, View.OnClickListener, RequestListener {
	private EditText contentEdit;
	private EditText emailEdit;
	private Button submitButton;
	private SpinningDialog progressDialog;
	private String content;
	private String email;

	private boolean submitting = false;

	public FeedbackPage(Context context) {
		super(context, R.layout.feedback);
		initServices();
	}

	private void initServices() {
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		((TextView) findViewById2(R.id.tvHeaderBarTitle)).setText("意见反馈");
		submitButton = (Button) findViewById2(R.id.btnFeedBackSubmit);
		submitButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById2(R.id.et_feedback_content);
		contentEdit.addTextChangedListener(this);
		emailEdit = (EditText) findViewById2(R.id.et_feedback_email);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.btnFeedBackSubmit:
			// With no network, a toast is shown and the method returns early, so the click
			// statistic below is not recorded.
			if (NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE) {
				app.showAnimationsToast("网络已断开,反馈提交失败", null, Toast.LENGTH_SHORT,
						0);
				return;
			}
			content = contentEdit.getText().toString();
			email = emailEdit.getText().toString();
			// Length is counted in UTF-16 chars: 512 passes, 513 shows the limit toast.
			if (content.length() <= 512) {
				// An empty email or a valid one submits; any other email shows the format toast
				// and nothing is sent.
				if (!"".equals(email) && JsonUtils.isValidEmail(email)) {
					showProgress("正在提交反馈...");
					submitFeedback();
				} else if ("".equals(email)) {
					showProgress("正在提交反馈...");
					submitFeedback();
				} else {
					app.showAnimationsToast("输入的Email格式不正确", null, Toast.LENGTH_SHORT, 0);
				}
			} else {
				app.showAnimationsToast("最多可以输入512字", null,
						Toast.LENGTH_SHORT, 0);
			}
			// Recorded on every click that passes the network check, including clicks rejected for
			// length or email.
			StatisticsManager.getInstance().addStat("btn_commit`gd_sz_yjfk``");
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		content = contentEdit.getText().toString();
		// Editable.toString never returns null here, so in practice only the empty check matters.
		if (content == null || "".equals(content)) {

			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onLoadData(Object data) {
		super.onLoadData(data);
		contentEdit.requestFocus();
		// Clearing the text fires onTextChanged, which disables submit until the user types.
		contentEdit.setText("");
		emailEdit.setText(NineGameClientApplication.getInstance().getPrefs()
				.getString("pref_key_feedback_email", ""));
	}

	@Override
	public void onRelease() {
		super.onRelease();
		// commit saves synchronously; the email is stored even if it failed validation.
		NineGameClientApplication
				.getInstance()
				.getPrefs()
				.edit()
				.putString("pref_key_feedback_email",
						emailEdit.getText().toString()).commit();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);

		// Detaches the watcher and click listeners so the released page no longer reacts to
		// events.
		contentEdit.removeTextChangedListener(this);

		submitButton.setOnClickListener(null);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(null);
	}

	public void showProgress(String message) {
		if (progressDialog == null) {
			// The context must be an Activity or this cast throws; the dialog is created once and
			// reused on later submits.
			progressDialog = new SpinningDialog((Activity) context);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	@Override
	public boolean handleBackPressed() {
		eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}

	private void submitFeedback() {
		// Content and device model are URL-encoded; the email is passed unchanged.
		app.getNetRequester().execute(ApiRequests.reportEvent(JsonUtils.urlEncode(content), email,
				JsonUtils.urlEncode(Build.MODEL)), this);
	}

	private void handleSubmitResult(Bundle bundle) {
		try {
			String result = bundle.getString(FeedbackOperation.feedbackKey);
			JSONObject json = null;
			// A null or "{}" result leaves json null and counts as failure; only status "000000"
			// counts as success, and any parse error also shows the failure toast.
			if (result != null && !result.equals("{}")) {
				json = new JSONObject(result);
			}
			if (json != null && "000000".equals(json.getString("status"))) {
				app.showAnimationsToast("反馈提交成功", null, Toast.LENGTH_SHORT, 0);
				contentEdit.setText("");
				eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			} else {
				app.showAnimationsToast("反馈提交失败", null, Toast.LENGTH_SHORT,
						0);
			}
		} catch (Exception e) {
			app.showAnimationsToast("反馈提交失败", null, Toast.LENGTH_SHORT, 0);
		}
		// Runs after either branch; progressDialog is set because showProgress always comes before
		// submitFeedback.
		progressDialog.dismiss2();
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch (request.getRequestType()) {
		// Only request type 1901 is handled; other types are ignored.
		case 1901:
			handleSubmitResult(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int progress, int max) {
		switch (request.getRequestType()) {
		// The error path reads the same bundle key, so an error normally ends with the failure
		// toast and a closed dialog.
		case 1901:
			handleSubmitResult(data);
			break;
		default:
			break;

		}
	}

}
