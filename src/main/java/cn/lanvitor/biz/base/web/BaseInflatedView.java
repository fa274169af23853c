/*
 * Inflates a layout once at construction and keeps it as rootView, along with the application
 * instance and its event bus, and offers empty lifecycle hooks for subclasses. Because the
 * services are set before any subclass constructor runs, BaseBrowserController can register for
 * events right away.
 */
package cn.lanvitor.biz.base.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.b.MessageHub;
import cn.lanvitor.module.message.MessagePump;

public abstract class BaseInflatedView extends MessageHub {
	protected ViewType viewType = ViewType.TYPE_NORMAL;
	public Context context2;
	protected View rootView;
	private int flags;

	protected LayoutInflater inflater;
	public NineGameClientApplication app;
	public MessagePump eventBus;

	public BaseInflatedView(Context context, int layoutRes) {
		super();
		context2 = context;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so the root is attached nowhere until a caller
		// adds getRootView() to a container.
		rootView = LayoutInflater.from(context).inflate(layoutRes, null);
		initServices();
	}

	private void initServices() {
		app = NineGameClientApplication.getInstance();
		eventBus = app.getEventBus();
	}

	public void addFlags(int flags) {
		// Flags build up by bitwise OR and are never cleared: addFlags(1) then addFlags(4) leaves
		// 5.
		this.flags |= flags;
	}

	public int getFlags() {
		return flags;
	}

	public View getRootView() {
		return rootView;
	}

	public ViewType getViewType() {
		return viewType;
	}

	public View findViewById2(int id) {
		return rootView.findViewById(id);
	}

	public void onLoadData(Object data) {

	}

	public void onRelease() {
	}

	public void onHidden() {
	}

	public void onShown(Object data) {
	}

	public boolean handleBackPressed() {
		return false;
	}

	public void resetScroll() {
	}

	public String getCurrentUrl() {
		return null;
	}
}
