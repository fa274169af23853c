/*
 * Adds a small draggable button to the screen as a system overlay window and keeps its position.
 * The constructor builds the layout params and lets refresh place the button from saved or default
 * coordinates. It then attaches the view and wires FloatTouchListener for dragging and
 * FloatClickListener for taps; both listeners read and write this object's package-private fields.
 * dismiss detaches the view, after which refresh no longer touches the window manager.
 */
package cn.lanvitor.biz.assistant;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.lib.json.JsonUtils;

public class FloatWindow {

    WindowManager windowManager;
    WindowManager.LayoutParams params;
    LinearLayout floatView;
    String packageName;
    NineGameClientApplication app;
    Button floatButton;
    boolean clickable = true;//是否可点击的控制图标，是：可点击，否：不可点击
    boolean landscape;//是否横屏

    //上次按下时的坐标
    int downX, downY;

    public FloatWindow(Context context, String pkgName) {

        app = NineGameClientApplication.getInstance();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath. Left-top gravity makes
        // params.x and params.y offsets from the screen's top-left corner.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        //初始坐标
        refresh(pkgName);

        // refresh above ran while floatView was still null, so it only set params.x and params.y
        // without updating any layout.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        floatView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.assistant_layout, null);
        windowManager.addView(floatView, params);

        StatisticsManager.getInstance().addStat("btn_showstrategyassistant`yxjm`"+pkgName+"`");

        floatButton = (Button) floatView.findViewById(R.id.float_id);

        // Measuring now gives floatButton a measured size before the first layout pass, which the
        // touch listener uses to centre the button.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        downX = params.x;
        downY = params.y;

        floatButton.setOnTouchListener(new FloatTouchListener(this));

        floatButton.setOnClickListener(new FloatClickListener(this, context));

    }

    public void refresh(String pkgName) {

        this.packageName = pkgName;

        landscape = JsonUtils.isLandscape(windowManager);
        Display display = windowManager.getDefaultDisplay();
        int x, y;
        // Both orientations share the same default, the right edge at mid-height, but read
        // separate saved keys. For example, a height of 1920 and an icon of 120 px give y = 960 -
        // 60 = 900.
        if (landscape) {
            //横屏默认拖动坐标(屏幕宽，屏高/2 - 控制图标大小/2)
            x = display.getWidth();
            y = display.getHeight() / 2 - app.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;

            params.x = app.getPrefs().getInt("pref_last_assistant_landspace_x", x);
            params.y = app.getPrefs().getInt("pref_last_assistant_landspace_y", y);
        } else {
            //竖屏默认拖动坐标(屏幕宽，屏高/2 - 控制图标大小/2)
            x = display.getWidth();
            y = display.getHeight() / 2 - app.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;

            params.x = app.getPrefs().getInt("pref_last_assistant_protrait_x", x);
            params.y = app.getPrefs().getInt("pref_last_assistant_protrait_y", y);
        }

        if (floatView != null) {
            windowManager.updateViewLayout(floatView, params);
        }
    }

    public void dismiss() {
        // Removes the view only while it is attached; clearing floatView makes later refresh calls
        // skip updateViewLayout.
        if (null != floatView && null != floatView.getParent()) {
            windowManager.removeView(floatView);
            floatView = null;
        }
    }
    
}
