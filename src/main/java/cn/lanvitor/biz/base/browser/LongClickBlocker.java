/*
 * Long click listener that consumes every long press by returning true.
 */
package cn.lanvitor.biz.base.browser;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
