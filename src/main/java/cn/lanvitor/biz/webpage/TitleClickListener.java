package cn.lanvitor.biz.webpage;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final RemotePage page;

    TitleClickListener(RemotePage remotePage) {
        page = remotePage;
    }

    @Override
    public void onClick(View v) {
        // The scroll is reset only when initServices returns true.
        if (page.initServices()) {
            page.resetScroll();
        }
    }
}
