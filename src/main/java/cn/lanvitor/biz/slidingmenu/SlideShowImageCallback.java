/*
 * Receives the result of one image download started by SlideShowPage. On success it renames the
 * temp file to the cache name, and it decodes the image only if the URL is still in loadingUrls,
 * so nothing loads after onRelease has cleared the map. On error it deletes the temp file and
 * drops the URL, so a later createView retries.
 */
package cn.lanvitor.biz.slidingmenu;

import android.widget.ImageView;

import cn.lanvitor.api.http.DownloadListener2;
import cn.lanvitor.lib.json.JsonUtils;

import java.io.File;

class SlideShowImageCallback implements DownloadListener2 {

	final SlideShowPage slideShowPage;
	final String tempFile;
	final String cachedImageFile;
	final String url;
	final ImageView imageView;

	SlideShowImageCallback(SlideShowPage slideShowPage, String tempFile,
			String cachedImageFile, String url, ImageView imageView) {
		this.slideShowPage = slideShowPage;
		this.tempFile = tempFile;
		this.cachedImageFile = cachedImageFile;
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	public void onProgress(long downloaded, long total) {
	}

	@Override
	public void onComplete() {
		JsonUtils.moveFile(tempFile, cachedImageFile);
		if (slideShowPage.loadingUrls.containsKey(url)) {
			slideShowPage.loadingUrls.remove(url);
			slideShowPage.loadLocalBitmap(imageView, cachedImageFile);//加载下载好的图片
		}
	}

	@Override
	public void onError(Exception ex) {
		new File(tempFile).delete();
		slideShowPage.loadingUrls.remove(url);
	}
}
