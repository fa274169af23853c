/*
 * Shows one of two managed dialogs chosen by an int extra, using the Activity showDialog
 * lifecycle: onCreateDialog builds each dialog once per id, and onPrepareDialog updates it before
 * every show. storedIntent keeps the latest intent so onPrepareDialog can read the package label
 * extra. Dialog 1 shows a message built from that label, and dialog 2 is a silent-install tip
 * whose listeners get the application instance. A finished request of type 2301 hands its game
 * info string to a ParseGameDataTask.
 */
package cn.lanvitor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.CloseableMessageBoxDialog;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.datadroid.requestmanager.RequestListener;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.net.operation.GameInfoByParamsOperation;

import org.json.JSONObject;

/**
 * Shows the dialog whose id is passed in the "dialog_id" extra.
 */
public class MessageBoxActivity extends Activity implements RequestListener {

	/**
	 * Set for every non-null intent, including those from onNewIntent; onPrepareDialog reads it,
	 * so it must be set before showDialog runs.
	 */
	Intent storedIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		handleIntent(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			this.storedIntent = intent;
			int dialogId = intent.getIntExtra("dialog_id", -1);
			// -1 is the default when the extra is missing, so then no dialog is shown.
			if (dialogId != -1) {
				showDialog(dialogId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The base implementation forwards to onCreateDialog(int), where both dialogs are built.
		return super.onCreateDialog(id, args);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 1:
			CloseableMessageBoxDialog enableSearchDialog = (CloseableMessageBoxDialog) dialog;
			String pkg = storedIntent.getStringExtra("extra_pkg_label");
			// An empty or missing label gives an empty prefix; a label X becomes 《X》 at the start
			// of the message.
			pkg = TextUtils.isEmpty(pkg) ? "" : String.format("《%s》", pkg);
			enableSearchDialog.setMessageText(String
					.format("%s可能需要谷歌官方插件才能正常运行，建议立即下载安装。", pkg));
			break;
		case 2:
			// The stat is reported every time dialog 2 is shown, not only when it is first
			// created.
			StatReporter.sendStatWithObject((JSONObject) null,
					"btn_silentinstalldialog", "scxz_jmaz",
					null, null);
			MessageBoxDialog silentInstallTipDialog = (MessageBoxDialog) dialog;
			NineGameClientApplication app = NineGameClientApplication
					.getInstance();
			// Dialog 2's listeners are replaced on every preparation, while dialog 1's are set
			// once at creation.
			silentInstallTipDialog
					.setOnDismissListener(new MessageBoxDismissJumper(this, app));
			silentInstallTipDialog
					.setListener(new SilentInstallListener(this, app));
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			CloseableMessageBoxDialog enableSearchDialog = new CloseableMessageBoxDialog(
					this);
			dialog = enableSearchDialog;
			enableSearchDialog.setTitle(getString(R.string.ng_prompt));
			enableSearchDialog
					.setFirstButtonText(getString(R.string.open_detail));
			enableSearchDialog.setSecondButtonText(getString(R.string.download_now));
			enableSearchDialog.setCancelable(true);
			enableSearchDialog.setCheckBoxWrapperVisible(false);
			enableSearchDialog
					.setOnDismissListener(new MessageBoxDismissListener(this));
			enableSearchDialog.setListener(new DownloadGameListener(this));
			break;
		case 2:
			MessageBoxDialog silentInstallTipDialog = new MessageBoxDialog(
					this);
			dialog = silentInstallTipDialog;
			silentInstallTipDialog
					.setTitle(getString(R.string.slient_install_dialog_title));
			silentInstallTipDialog.setMessageColorSpan(getString(R.string.slient_install_dialog_content), 20, R.color.light_black2);
			silentInstallTipDialog
					.setFirstButtonText(getString(R.string.slient_install_dialog_cancel));
			silentInstallTipDialog
					.setSecondButtonText(getString(R.string.slient_install_dialog_ok));
			silentInstallTipDialog.setCheckBoxWrapperVisible(false);
			break;
		}
		// Ids other than 1 and 2 return null.
		return dialog;
	}

	final void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("request", "request_gsf_detail");
		startActivity(intent);
	}

	@Override
	public void onRequestFinished(Request request, Bundle data) {
		switch (request.getRequestType()) {
		case 2301:
			String gameInfo = data
					.getString(GameInfoByParamsOperation.GAME_INFO_OBJECT_KEY);
			// The game info string is parsed in a task given to TaskExecutor instead of inside
			// this callback.
			TaskExecutor.execute(new ParseGameDataTask(this, gameInfo));
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle data, int errorCode, int errorType) {
	}
}
