/*
 * Runs on the UI thread after FavoriteLoader has filled the page's items. It installs a fresh
 * adapter on the list and shows the empty notice only when there are no items.
 */
package cn.lanvitor.biz.favorite;

import android.view.View;

class FavoriteListUpdater implements Runnable {

    final FavoriteLoader loader;

    FavoriteListUpdater(final FavoriteLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.page.adapter = new FavoriteListAdapter(loader.page);
        loader.page.listView.setAdapter(loader.page.adapter);
        loader.page.adapter.notifyDataSetChanged();
        if (loader.page.items.size() == 0) {
            loader.page.emptyNotice.setVisibility(View.VISIBLE);
        } else {
            loader.page.emptyNotice.setVisibility(View.GONE);
        }
    }

}
