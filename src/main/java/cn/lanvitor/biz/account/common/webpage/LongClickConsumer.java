/*
 * Returning true marks every long click as consumed, so no default handling follows.
 */
package cn.lanvitor.biz.account.common.webpage;

import android.view.View;

final class LongClickConsumer implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View window) {
        return true;
    }
}
