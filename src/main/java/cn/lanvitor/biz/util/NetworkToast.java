/*
 * Shows a toast window, centred at the top, that reports an app name with its Wi-Fi and mobile
 * data sizes. The detail button gets a ToastClickListener, which runs the caller's listener and
 * then cancels the toast. The whole view gets a ClickListenerWrapper built around the same
 * listener and toast.
 */
package cn.lanvitor.biz.util;

import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.ToastWindow;

public class NetworkToast {
    public static void show(CharSequence appName, String wifiSize, String gprsSize, View.OnClickListener clickListener) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        
        // Inflated with the application context and no parent view.
        LayoutInflater inflater = LayoutInflater.from(app);
        View contentView = inflater.inflate(R.layout.toast_network_monitor, null);
        final ToastWindow toast = new ToastWindow(app, contentView);
        
        // 设置btnDetail的点击处理
        ((Button)contentView.findViewById(R.id.btnDetail)).setOnClickListener(new ToastClickListener(clickListener, toast));

        // 设置toast整体的点击处理
        contentView.setOnClickListener(new ClickListenerWrapper(clickListener, toast));
        
        // 设置其它信息
        ((TextView)contentView.findViewById(R.id.tvAppName)).setText(appName);
        ((TextView)contentView.findViewById(R.id.tvWifiSize)).setText(wifiSize);
        ((TextView)contentView.findViewById(R.id.tvGprsSize)).setText(gprsSize);
        
        // 横屏的宽度受窄边影响
        Display display = toast.getDisplay();
        // Width is the smaller of screen width minus 12 and screen height. A 1280x720 landscape
        // screen gives min(1268, 720) = 720; a 720x1280 portrait screen gives min(708, 1280) =
        // 708.
        toast.setWidth(Math.min(display.getWidth() - 12, display.getHeight()));
        // Horizontal offset 0 and vertical offset 6 relative to the top-centre gravity.
        toast.setPosition(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 6);
        toast.setDuration(3000);
        
        toast.show();
    }

}
