package cn.lanvitor.biz.webpage;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final RemotePage page;

    TitleClickListener(RemotePage remotePage) {
        page = remotePage;
    }

    @Override
    public void onClick(View v) {
        // The scroll is reset only when the page is scrolled away from the top.
        if (page.isScrolledDown()) {
            page.resetScroll();
        }
    }
}
