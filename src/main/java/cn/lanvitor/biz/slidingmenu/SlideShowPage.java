/*
 * Shows a swipeable set of up to ten images from a list of URLs, with a dot indicator. onLoadData
 * reads the URLs and the start index and sizes the adapter and the indicator; the adapter then
 * calls createView for each page. createView decodes a cached file through SlideShowBitmapTask, or
 * starts a download whose callback caches the file and then decodes it. A single tap pops the page
 * once per load, and onRelease recycles decoded bitmaps and empties the pager.
 */
package cn.lanvitor.biz.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片轮播主界面
 */
public class SlideShowPage extends BaseInflatedView implements ViewPager.OnPageChangeListener,
		GestureDetector.OnGestureListener, PageViewFactory {

	private ViewPagerAdapter pageAdapter;
	/**
	 * Page views are kept per position and reused across loads; ten is the cap that setupAdapter
	 * and the indicator also apply.
	 */
	private View[] pageViews = new View[10];
	private JSONArray imageUrls;
	private SlideShowPageIndicator pageIndicator;
	ViewPager viewPager;
	private boolean clickHandled;//点击标志
	boolean allScreen; //allscreen标志全屏
	Rect displayFrame = new Rect();
	/**
	 * Used as a set of URLs currently downloading, with empty-string values. Both this page and
	 * SlideShowImageCallback read and change it.
	 */
	Map loadingUrls = new ConcurrentHashMap(16, 0.9f, 1);

	public SlideShowPage(Context context) {
		super(context, R.layout.main_slideshow_page);//调用父类的构造器
		Logger.debug("SlidMenu#SlideShowPage init");
		initServices();//获得viewPager并注册监听和触屏监听，需要用到
		pageIndicator = (SlideShowPageIndicator) findViewById2(R.id.pageIndicator);//轮播的数量
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);//取得窗口可见区域
	}

	private void initServices() {
		viewPager = (ViewPager) findViewById2(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);//当前视图改变事件监听

		GestureDetector gestureDetector = new GestureDetector(this);//基于手势的检测
		viewPager.setOnTouchListener(new SlideShowTouchListener(this, gestureDetector));//accept 包裹touch事件
	}

	@Override
	public void onLoadData(Object data) {//加载数据
		try {
			clickHandled = false;
			JSONObject json = (JSONObject) data;
			int index = 0;
			if (json.has("index")) {
				index = json.getInt("index");//初始显示的图片序号
			}
			// imageUrl holds the array as JSON text, so it is parsed a second time. index and
			// isAllScreen are optional and default to 0 and false.
			imageUrls = new JSONArray(json.getString("imageUrl"));//图片对应的url
			allScreen = json.has("isAllScreen") && json.getBoolean("isAllScreen");

			int pageCount = imageUrls.length();//图片数量
			setupAdapter(pageCount);
			pageIndicator.setItemCount(pageCount);//紧跟着摆上指示器
			viewPager.setCurrentItem(index);//设置当前显示的页面
			pageIndicator.setCurrentItem(index);
		} catch (JSONException e) {
			Logger.error("SlidMenu#SlideShowPage onShown cause exception: "
					+ e.toString());
		}
	}

	@Override
	public void onRelease() {//释放资源，还原资源默认值
		loadingUrls.clear();
		for (int i = 0; i < 10; i++) {
			View page = pageViews[i];
			if (page != null) {
				ImageView imageView = (ImageView) page.getTag();
				if (imageView != null) {
					Object tag = imageView.getTag();
					// Tag false marks a bitmap set by SlideShowBitmapTask. Tag true marks the
					// placeholder resource, which is not recycled. The drawable is detached before
					// the recycle so the view never draws a recycled bitmap.
					if (tag != null && !((Boolean) tag)) {
						Drawable drawable = imageView.getDrawable();
						if (drawable != null) {
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							imageView.setImageDrawable(null);//释放资源后，解绑
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();//资源回收
							}
						}
					}
				}
			}
		}
		// pageViews are kept, so the next load reuses the same views.
		viewPager.removeAllViews();//移除所有视图
		viewPager.setCurrentItem(0);
	}

	private void setupAdapter(int count) {//此处需要用到前面的pageAdapter
		// Example: 15 URLs give 10 pages, the size of pageViews.
		if (count >= 10) count = 10;
		if (pageAdapter == null) {
			pageAdapter = new ViewPagerAdapter(count, this);
			viewPager.setAdapter(pageAdapter);
		} else {
			pageAdapter.setCount(count);
			pageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View createView(int pos) {
		View view = pageViews[pos];
		ImageView imageView;
		if (view == null) {
			view = LayoutInflater.from(context2).inflate(
					R.layout.main_slideshow_page_item, null);
			imageView = (ImageView) view.findViewById(R.id.image);
			view.setTag(imageView);
			pageViews[pos] = view;
		} else {
			imageView = (ImageView) view.getTag();
		}
		try {
			String imgUrl = imageUrls.getString(pos);
			// extract the real image file name from url.
			String imageName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
			// Example: a URL ending in a/b/pic.jpg is cached as pic.jpg inside the image cache
			// directory.
			String cachedImageFile = AppUtils.getImageCacheDir(context2).getAbsolutePath() + '/' + imageName;

			if (NativeUtil.fileExists(cachedImageFile)) {
				loadLocalBitmap(imageView, cachedImageFile);
			} else {
				String url = imageUrls.getString(pos);
				// If this URL is already downloading, the view is returned unchanged, and the
				// running callback decodes into the image view it was given, which is this same
				// reused view.
				if (!loadingUrls.containsKey(url)) {
					// set default image.
					imageView.setImageResource(R.drawable.cm_ico);
					imageView.setTag(true);
					downloadImage(imageView, cachedImageFile, url);//没有缓存的文件，所以导入网络中的图片
				}
			}
		} catch (Exception e) {
			Logger.error("SlidMenu#SlideShowPage getPage cause exception: "
					+ e.toString());
		}
		return view;
	}

	private void downloadImage(ImageView imageView, String cachedImageFile, String url) {
		// Downloading under a .tmp name and renaming on completion keeps the fileExists check in
		// createView from seeing a partial file.
		String tempFile = cachedImageFile + ".tmp";//取得路径
		loadingUrls.put(url, "");//标记正在下载
		app.getMessageDispatcher()
				.downloadFile(url, tempFile,
						new SlideShowImageCallback(this, tempFile, cachedImageFile, url, imageView));
	}

	void loadLocalBitmap(ImageView imageView, String cachedImageFile) {
		try {
			TaskExecutor.execute(new SlideShowBitmapTask(this, cachedImageFile, imageView));
		} catch (Exception e) {
			Logger.error("SlidMenu#SlideShowPage setBitmapForSlideImageView cause exception: "
					+ e.toString());
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {//缺省事件都是true
		// Returning true lets the touch listener claim the down event, so the pager keeps
		// delivering the rest of the gesture and a tap can be detected.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {//触发了点击事件
		// clickHandled allows one POP_PAGE post per onLoadData, however many taps arrive.
		if (!clickHandled) {
			clickHandled = true;
			eventBus.postWithArg(EventType.POP_PAGE, null, 3);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {//长按开始但不称为longclick

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Returning false leaves scrolls unclaimed, so the ViewPager's own touch handling still
		// swipes the pages.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {//长按压后无反应

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 is the ViewPager idle state, so the indicator moves only once a swipe has settled, not
		// during it.
		if (state == 0) {
			pageIndicator.setCurrentItem(viewPager.getCurrentItem());
		}
	}

}
