/*
 * Shows a SpecialPage with its header bar hidden. It accepts either a JSONObject whose "obj" entry
 * holds the value to load or any other parameter, which passes through unchanged.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.view.View;

import cn.lanvitor.R;
import cn.lanvitor.module.debug.Logger;

import org.json.JSONObject;

public class FullScreenSpecialPage extends SpecialPage implements View.OnClickListener {

    public FullScreenSpecialPage(Context context) {
        super(context);
        Logger.info("H5Page#FullScreenSpecialPage Constructors");
        View headerArea = findViewById2(R.id.header_nav_bar_linearlayout2);
        headerArea.setVisibility(View.GONE);
    }

    @Override
    public void onLoadData(Object param) {
        Logger.info("H5Page#FullScreenSpecialPage onShown");
        if (param instanceof JSONObject) {
            JSONObject obj = (JSONObject) param;
            // optString gives an empty string, not null, when "obj" is absent.
            String url = obj.optString("obj");
            super.onLoadData(url.toString());
        } else {
            super.onLoadData(param);
        }
    }
}
