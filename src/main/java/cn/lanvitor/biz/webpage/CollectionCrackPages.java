/*
 * Supplies a category detail page whose three tabs point at the crack-1, crack-2 and crack-3
 * collection pages under baseUrl.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;

public class CollectionCrackPages extends CategoryDetailPage {

	public CollectionCrackPages(Context host) {
		super(host);
	}

	@Override
	protected void buildTabUrls(String[] tabUrls, String queryParams) {

		// The array needs at least three slots, and queryParams is appended exactly as given after
		// each .html name.
		tabUrls[0] = baseUrl + "/collection/crack-1.html" + queryParams;
		tabUrls[1] = baseUrl + "/collection/crack-2.html" + queryParams;
		tabUrls[2] = baseUrl + "/collection/crack-3.html" + queryParams;
	}

}
