/*
 * Downloads the image URL into the given file. It passes itself to an AssistantLoadListener, which
 * thereby holds the activity, file name, image view and view captured in these fields.
 */
package cn.lanvitor.activity;

import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.api.http.HttpApi;

import java.io.File;

class LoadImageTask implements Runnable {
	
	final AssistantActivity activity;
	final String imageUrl;
	final File file;
	final String fileName;
	final ImageView imageView;
	final View view;
	
	LoadImageTask(AssistantActivity activity, String imageUrl, File file, String fileName, ImageView imageView, View view) {
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.file = file;
		this.fileName = fileName;
		this.imageView = imageView;
		this.view = view;
	}
	
	@Override
	public void run() {
		// 下载
		HttpApi.downloadToFile(this.imageUrl, this.file, new AssistantLoadListener(this));
	}
}
