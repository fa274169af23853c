/*
 * Runs the captcha area inside a login layout: it finds the input, refresh label and image views,
 * and fetches captcha images from the server. A refresh marks the panel loading, posts
 * ShowCaptchaLoadingTask to the UI thread, and passes FetchCaptchaTask to TaskExecutor.execute.
 * That task calls getCaptcha, which posts auth.getCaptcha and decodes the returned Base64 img into
 * a drawable. applyCaptcha then clears the loading flag and schedules ApplyCaptchaTask after a
 * 1000L delay. The loading flag is what CaptchaClickListener checks to ignore clicks during a
 * fetch.
 */
package cn.lanvitor.biz.account.pages.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.core.common.AccountAction;
import cn.lanvitor.biz.account.core.common.DeviceInfo;
import cn.lanvitor.biz.account.core.log.AccountLogger;
import cn.lanvitor.biz.account.core.request.SdkHttpWorker;
import cn.lanvitor.biz.account.core.request.SdkResponse;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.core.util.crypto.Base64Codec;
import cn.lanvitor.biz.account.core.util.crypto.Base64Exception;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.ResultCallback;
import cn.lanvitor.lib.task.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.json.JSONObject;

public class CaptchaPanel {

    EditText inputField;
    TextView refreshText;
    ImageView captchaImage;
    /**
     * Set true when a refresh starts and false when its image arrives; read by
     * CaptchaClickListener.
     */
    Boolean loading;
    private LinearLayout container;
    private AccountAction type;
    private String userName;

    /**
     * The container must hold the three captcha views. One listener, bound to this userName,
     * serves both the refresh text and the image, so every click refetches for that name.
     */
    public CaptchaPanel(LinearLayout container, String userName, AccountAction type) {
        this.type = type;
        this.userName = userName;
        this.container = container;

        inputField = (EditText) this.container.findViewById(R.id.account_captcha_edittext);
        refreshText = (TextView) this.container.findViewById(R.id.account_captcha_textview);
        captchaImage = (ImageView) this.container.findViewById(R.id.account_captcha_imageview);
        CaptchaClickListener clickListener = new CaptchaClickListener(this, userName);
        refreshText.setOnClickListener(clickListener);
        captchaImage.setOnClickListener(clickListener);
    }

    /**
     * Makes the area visible, starts the first fetch for the stored user name, and then focuses
     * the input and schedules the keyboard toggle.
     */
    public void show() {
        container.setVisibility(View.VISIBLE);
        refreshCaptcha(userName, null);
        inputField.requestFocus();
        AccountViewUtils.scheduleKeyboardToggle();
    }

    public AccountAction getType() {
        return this.type;
    }

    public void setLoading(Boolean loading) {
        this.loading = loading;
    }

    public void refreshCaptcha(String username, ResultCallback callback) {
        AccountLogger.debug("AccountCaptchaGarnisher", "refreshCaptcha", "refresh captcha");
        // Loading is marked before the fetch is queued, so a click arriving during the fetch finds
        // loading true and is ignored.
        if (container != null) {
            showLoadingState();
            TaskExecutor.execute(new FetchCaptchaTask(this, username));
        }
    }

    @SuppressLint("NewApi")
    private void showLoadingState() {
        setLoading(true);
        TaskExecutor.runOnUiThread(new ShowCaptchaLoadingTask(this));
    }

    void applyCaptcha(Drawable image) {
        setLoading(false);
        // The delayed task runs even for a null image, which ApplyCaptchaTask shows as a failure
        // label.
        TaskExecutor.executeDelayed(1000L, new ApplyCaptchaTask(this, image));
    }

    /**
     * Synchronized on the panel, so fetches for one panel run one at a time. The action is the
     * AccountAction name lowercased with Locale.US, so SmsCodeLogin is sent as smscodelogin on
     * every device locale.
     */
    public synchronized Drawable getCaptcha(String username) {
        AccountLogger.debug("AccountCaptchaGarnisher", "getCaptcha", "get Captcha");
        if (container != null) {
            Drawable captcha_result = requestCaptcha(username, getType().name().toLowerCase(Locale.US), null);
            return captcha_result;
        }
        return null;
    }

    @TargetApi(5)
    private Drawable requestCaptcha(String username, String action, String sizeType) {
        // Stays null unless the request succeeds and img decodes into a bitmap; JSON and decode
        // errors are logged or printed, not thrown.
        Drawable drawable = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", username);
            jsonObject.put("actionType", action);
            // sizeType is added only when non-empty; getCaptcha passes null, so its body carries
            // just userName and actionType.
            if (StringUtils.isNotEmpty(sizeType)) {
                jsonObject.put("sizeType", sizeType);
            }
        } catch (Exception e) {
            AccountLogger.warn("AccountCaptchaGarnisher", "toJsonObject", "", e);
        }
        SdkResponse result = SdkHttpWorker.postJson(null, "auth.getCaptcha", jsonObject.toString(), DeviceInfo.deviceToken);
        if (result.isSuccess()) {
            String img = result.getDataJson().optString("img");
            try {
                // img is Base64 text; the decoded bytes are read as a bitmap using the app
                // context's resources.
                drawable = new BitmapDrawable(AccountGlobals.context.getResources(), new ByteArrayInputStream(Base64Codec.decode(img)));
            } catch (Base64Exception e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }
}
