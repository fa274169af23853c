/*
 * Shows a web page as a sized, positioned dialog over another web view, and reports a result back
 * to that web view's script when the dialog is released. The constructor reads the owner web view,
 * URL, callback id and dip-based size and position options from the args map, and layout turns
 * them into pixel layout parameters clamped to the screen. onLoadData loads the URL;
 * setCallbackData stores the result that onRelease passes through the JS bridge before destroying
 * the dialog's web view. A tap on the background pops the page.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.JSBridgeRouter;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.biz.base.browser.DialogWebView;
import cn.lanvitor.biz.base.web.BaseBrowserController;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialogPage extends BaseBrowserController implements View.OnClickListener {
    
    private DialogWebView dialogWebView; 
    private WebView ownerWebView;
    private JSONObject callbackData = new JSONObject();
    private String callbackId;
    private String url;
    /**
     * Width, height, left and top stay -1 when absent from the options; layout treats a
     * non-positive size as full screen and a -1 position, when kept, as centered.
     */
    private int width = -1;
    private int height = -1;
    private int left = -1;
    private int top = -1;
    private ViewGroup contentContainer;
    private ViewGroup backgroundView;
    private Animation animation;
    private boolean animated = false;
    
    public WebDialogPage(Context context, HashMap args) {
        super(context, R.layout.web_dialog);
        
        Logger.verbose( "H5Page#WebDialogPage Constractors");
        initFromArgs(args);
    }
    
    private void initFromArgs(HashMap args) {
        // The dialog type set here is provisional; layout may switch it to a normal page.
        viewType = ViewType.TYPE_DIALOG;
        
        dialogWebView = (DialogWebView)findViewById2(R.id.webview);
        if("HTC Sensation XE with Beats Audio".equals(android.os.Build.MODEL)){
        	dialogWebView.setBackgroundColor(0xFFFFFF);
        }else{
        	dialogWebView.setBackgroundColor(0x00000000);
        }
        
        contentContainer = (ViewGroup)this.findViewById2(R.id.web_container);
        backgroundView = (ViewGroup)this.findViewById2(R.id.web_dialog_background);
        backgroundView.setOnClickListener(this);
        
        if (args != null) {
            ownerWebView = (WebView)args.get("owner");
            url = (String)args.get("url");
            Logger.debug( "H5Page#webdialog url:" + url);
            callbackId = (String)args.get("callbackId");
            Logger.debug( "H5Page#callbackId:%s, %s", callbackId, url);
            // Each option is read on its own, so a missing or non-integer key leaves only that one
            // value at -1.
            JSONObject options = (JSONObject) args.get("options");
            if (options != null) {

                try {
                    width = JsonUtils.dipToPx(context2, options.getInt("width"));
                } catch (JSONException e) {
                }
                try {
                    height = JsonUtils.dipToPx(context2, options.getInt("height"));
                } catch (JSONException e) {
                }
                try {
                    left = JsonUtils.dipToPx(context2, options.getInt("left"));
                } catch (JSONException e) {
                }
                try {
                    top = JsonUtils.dipToPx(context2, options.getInt("top"));
                } catch (JSONException e) {
                }
            }
        }
        
        
        layout(left, top, width, height, false);
        
    }
    
    private void layout(int left, int top, int width, int height, boolean ignoreType) {
    	
    	// Example for width: on a 1080 px screen, width 600 with left 700 would overflow, so left
    	// becomes 480; width 1200 becomes MATCH_PARENT with left 0.
    	boolean fullWidth = false;
        if (width > 0) {
        	int screenWidth = JsonUtils.getScreenWidth(context2);
            if (width > screenWidth) {
                width = RelativeLayout.LayoutParams.MATCH_PARENT;
                left = 0;
                fullWidth = true;
            } else if (width + left > screenWidth) {
                left = screenWidth - width;
            }
        } else {
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
            left = 0;
            fullWidth = true;
        }
        
    	boolean fullHeight = false;
        // Height and top follow the same rules against the screen height.
        if (height > 0) {
        	int screenHeight = JsonUtils.getScreenHeight(context2);
            if (height > screenHeight) {
                height = RelativeLayout.LayoutParams.MATCH_PARENT;
                top = 0;
                fullHeight = true;
            } else if (height + top > screenHeight) {
                top = screenHeight - height;
            }
        } else {
            height = RelativeLayout.LayoutParams.MATCH_PARENT;
            top = 0;
            fullHeight = true;
        }
        
        this.left = left;
        this.top = top;
        this.height = height;
        this.width = width;
        
        Logger.debug( "H5Page#dialog width:%d, height:%d, left:%d , top:%d",this.width,this.height,this.left,this.top);

        // When ignoreType is true the view type is left as it was; the constructor's call passes
        // false.
        if(!ignoreType){
        	// a page filling the whole screen is shown as a normal page
        	if (fullWidth && fullHeight) {
        		viewType =  ViewType.TYPE_NORMAL;
        	} else {
        		viewType =  ViewType.TYPE_DIALOG;
        	}
        }
        
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(this.width, this.height);
        
        // A position still -1 here means a size was given without it, so that axis is centered
        // instead; a full-size axis already has position 0.
        if (this.left == -1 && this.top == -1) {
            layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (this.left == -1) {
            layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (this.top == -1) {
            layout.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        
        layout.setMargins(this.left, this.top, 0, 0);
        contentContainer.setLayoutParams(layout);
        contentContainer.requestLayout();
    }
    
    public void setCallbackData(Object data) {
        // Null leaves the previous data, and a non-JSONObject fails the cast, is logged and also
        // keeps it, so onRelease always sends a JSONObject.
        if (data != null) {
            try {
                callbackData = (JSONObject)data;
            } catch (Exception e) {
            	Logger.warn(e);
            }
        }
    }
    
    @Override
    public void onLoadData(Object data) {
        // data is unused; the URL comes from the constructor args.
        if (url != null) {
            dialogWebView.loadResolvedUrl(url);
        }
        playAnimation();
    }
    
    private void playAnimation() {
        if (animated) {
            if (animation == null) {
                
            }
            contentContainer.startAnimation(animation);
        }
    }
    
    @Override
    public void onRelease() {
    	super.onRelease();
        // The result goes back only when both an owner web view and a callback id came in the
        // args; the owner is cast to BrowserTab for the bridge call.
        if (ownerWebView != null && callbackId != null) {
            Logger.debug( "H5Page#id: %s , %s", callbackId, callbackData);
            JSBridgeRouter.callbackWithJson((BrowserTab)ownerWebView, callbackId,
                    callbackData);
        }
        
        // Detaches and destroys the dialog's web view once; the isDestroyed check makes a repeated
        // release do nothing here.
        if (dialogWebView != null && !dialogWebView.isDestroyed()) {
            ViewGroup vp = (ViewGroup) dialogWebView.getParent();
            if(vp != null){
                vp.removeView(dialogWebView);
            }
            dialogWebView.destroy();
        }
    }
    
	/**
	 * Network changes have no effect on the dialog; the two overrides below are likewise empty.
	 */
	@Override
	public void onNetworkStateChanged(NetworkState networkState) {
		
	}

	@Override
	public void notifyGameState(int type, String packageName, String className, String dataUri) {
		
	}

	@Override
	public void onSettingsChanged(String setting) {
		
	}

    @Override
    public void destroyWebView() {
    	// Destroys the web view without detaching it from its parent or checking isDestroyed,
    	// unlike onRelease.
    	if(dialogWebView != null){
            dialogWebView.destroy();
    	}
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
        switch (id) {
        	case R.id.web_dialog_background:
        		// Tapping the background around the content container pops the page, the same
        		// request the special page's back button posts.
        		eventBus.postWithArg(EventType.POP_PAGE,null,3);
        		break;
        	default:
        		break;
        
        }
	        
    }
    /**
     * Visibility changes are ignored.
     */
    @Override
	public void onVisibilityChanged(boolean iAmOnTop){
    };

    
	@Override
    public void onAccountStateChanged(String status, String userInfo) {
    	super.onAccountStateChanged(status, userInfo);
    	// After the base handling, the account status and user info are fired as an event into the
    	// dialog's own page through the JS bridge.
    	JSBridgeRouter.fireEvent(dialogWebView, status, userInfo);
    }
}
