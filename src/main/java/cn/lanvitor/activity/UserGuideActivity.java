/*
 * Startup screen that shows a splash and, when enabled, a swipeable guide before it hands off to
 * MainActivity. If MainActivity is already ready, onCreate skips all view setup and runs an
 * auto-skip task. Otherwise it inflates the layout, scales margins to a 1135-pixel reference
 * height, decides whether the guide and promoted splash apply, and starts the startup task and a
 * delayed shortcut task. Dragging past the last page, a POP_PAGE event, onNewIntent and
 * enterMainAfterSplash all end in enterMainActivity, which forwards the launch extras and
 * finishes. Event-bus listeners are registered in onResume and removed in onPause or as soon as
 * any event arrives.
 */
package cn.lanvitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.CustomViewPager;
import cn.lanvitor.biz.slidingmenu.SlideShowPageIndicator;
import cn.lanvitor.biz.splash.AssistantTag;
import cn.lanvitor.biz.splash.SplashManager;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.util.NavigationBarUtil;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.util.ShortcutHelper;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener, MessageListener
{

    CustomViewPager viewPager;

    View guideFrame;

    private SlideShowPageIndicator pageIndicator;

    View splashView;

    private ImageView splashImage;

    private Button enterHomeButton;

    private FrameLayout enterLayout;

    /**
     * Raw list of page Views; a page whose tag is non-null is cast to AssistantTag to build "sp_"
     * statistics keys.
     */
    List pages;

    NineGameClientApplication app;

    private MessagePump eventManager;

    //splash是否已经执行到最后
    private boolean finished = false;

    /**
     * True when the resource flag enables the guide and the app version differs from the one last
     * saved; it lets a drag past the last page enter main.
     */
    boolean showUserGuide = false;

    boolean hasPromoteSplash = false;

    private boolean guideDismissed = false;

    //APP是不是被拉活的
    boolean promoteShown = false;

    //是否是MainActivity里点击跳过后的跳转
    boolean fromMainActivity = false;

    //splash页面时屏幕实际高度
    private int screenHeight;

    //splash页面时屏幕实际宽度
    private int screenWidth;

    //为了兼容不同的分辨率，对splash页面做了缩放
    private float scale;

    /**
     * Last state reported by the ViewPager: 0 idle, 1 dragging, 2 settling.
     */
    private int scrollState;

    private boolean autoPlayPaused = false;
    
    private boolean slideEnabled = false;

    private String htmlDir;
    
    /**
     * -10000 marks "no gesture in progress"; a MOVE that sees it takes its own x as the start.
     */
    private float touchStartX = -10000;
    
    //当前页面自动滑屏的间隔时间
    int autoSlideDelay = 0;
    
    Handler handler = new UserGuideHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NavigationBarUtil.hideNavigationBar(getWindow().getDecorView());
        app = (NineGameClientApplication) this.getApplication();
        eventManager = app.getEventBus();
        
        // In this branch no content view is set, so the view fields stay null; recycleSplashImage
        // null-checks for that reason.
        if (MainActivity.isMainReady){
            TaskExecutor.execute(new UserGuideAutoSkipTask(this));
        } else{
            setContentView(R.layout.user_guide);
    
            Display display = getWindowManager().getDefaultDisplay();
            // Raw display size; only the height feeds scale.
            screenHeight = display.getHeight();
            screenWidth = display.getWidth();
            
            //以1135为标准高度
            scale = (float) screenHeight / 1135.0f;
            
            //初始化引导图下面的小圆点与”立即进入“
            guideFrame = findViewById(R.id.user_guide_frame);
            pageIndicator = (SlideShowPageIndicator) findViewById(R.id.pageIndicator);
            float f = 3.0F;
            
            // f ends at 6, so the indicator margin is 6dp converted to pixels for the current
            // density.
            f *= 2.0F;
            
            int pageIndPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources()
                .getDisplayMetrics());
            pageIndicator.setMargin(pageIndPadding);
            
            enterHomeButton = (Button) findViewById(R.id.enter_home_buttom);
            enterLayout = (FrameLayout) findViewById(R.id.enter_layout);
            
            //初始化splash
            splashView = findViewById(R.id.splash);
            splashImage = (ImageView) findViewById(R.id.splash_image);
    
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                // Software layer for the splash image on API 11 and above, where hardware layers
                // exist.
                splashImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
    
            splashView.setOnTouchListener(new ConsumeTouchListener(this));
    
            enterHomeButton.setOnClickListener(new UserGuideSkipListener(this));
            // Must run after enterLayout and pageIndicator are looked up and after scale is set,
            // since it reads all three.
            adjustLayoutMargins();
            
            htmlDir = getFilesDir().getAbsolutePath() + "/html";
            
            //满足以下几个前提条件的，启动引导页：
            //1.是否开启了引导页
            //2.当前版本与上次打开的版本不同（升级、全新安装）
            showUserGuide = shouldShowUserGuide();
            
            hasPromoteSplash = SplashManager.isSplashAvailable();
            
            promoteShown = SplashManager.isPullUpStartUp();
            
            // Set by MainActivity when it sends the user back here after a skip; defaults to false
            // for a normal launch.
            fromMainActivity = this.getIntent().getBooleanExtra("bundle_key_from_main_activity", false);
            
            Logger.debug("Splash# mHasPromoteSplash=" + hasPromoteSplash, new Object[0]);
    
            if (showUserGuide && !promoteShown && !fromMainActivity)
            {
            }
            
            if (hasPromoteSplash && !promoteShown && !fromMainActivity)
            {
            }
            
            // The enter button starts hidden and the splash starts visible, whatever the guide and
            // promote flags decided.
            enterHomeButton.setVisibility(View.GONE);
            splashView.setVisibility(View.VISIBLE);
            
            // Startup work runs off the UI thread and receives the saved state; the shortcut task
            // is queued right after.
            TaskExecutor.execute(new StartupTask(this,savedInstanceState));
            scheduleSplashFinish();
        }
    }
    
    private void registerEventListeners(){
        // The same three event types are removed in unregisterEventListeners; the two lists must
        // stay in step or a listener leaks past onPause.
        eventManager.register(EventType.SWITCH_PAGE, this);
        eventManager.register(EventType.POP_PAGE, this);
        
        eventManager.register(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
    }
    
    private void unregisterEventListeners(){
        eventManager.unregister(EventType.SWITCH_PAGE, this);
        eventManager.unregister(EventType.POP_PAGE, this);
        
        eventManager.unregister(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
    }
    
    final void sendForcePushBroadcast(){
        //上次推送时间不是今天时，才发送强制推送的广播
        long last = app.getPrefs().getLong("notifications_push_last_time", 0);
        if (!JsonUtils.isToday(last)) {
            Logger.debug("UserGuide#broadcastForNotificationPushService NOTIFICATION_FORCE_PUSH_TYPE",new Object[0]);
            Intent pushIntent = new Intent();
            pushIntent.setAction("cn.lanvitor.notifications.push.force");
            app.sendBroadcast(pushIntent);   
        }
    }

    private void scheduleSplashFinish() {
        // Delay is 3000 - 1000 = 2000 ms before ShortcutCreateTask runs.
        TaskExecutor.executeDelayed(3000 - 1000, new ShortcutCreateTask(this));
    }

    final void createShortcuts(){
        String welcome = getResources().getString(R.string.launch_name);
        // Shortcuts are counted by label and package, so each one is added only when none with
        // that label exists yet, and repeat launches add no duplicates.
        int existedGuideShortcutCount = ShortcutHelper.countFavorites(this, welcome, getPackageName());
            
        String mygameLabel = getString(R.string.mygame_name);
        int existedMainShortcutCount = ShortcutHelper.countFavorites(this, mygameLabel, getPackageName());
        if(existedGuideShortcutCount == 0) {
            ShortcutHelper.addGuideShortcut(this, getResources()
                .getString(R.string.launch_name), R.drawable.icon);
        }
        
        if(existedMainShortcutCount == 0){
            ShortcutHelper.addMainShortcut(
                UserGuideActivity.this, getResources().getString(R.string.mygame_name), R.drawable.icon_mygame);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to this activity goes straight to main with its own extras, and
        // no guide statistic is recorded.
        enterMainActivity(intent, false);
    }

    final void hideSplash() {
        splashView.setVisibility(View.GONE);
    }

    private void recycleSplashImage() {
        if (splashView != null) {
            // Removes the splash background so the view keeps no reference to it after destroy.
            splashView.setBackgroundDrawable(null);
        }

        if (splashImage != null) {
            BitmapDrawable d = (BitmapDrawable) splashImage.getDrawable();
            Logger.debug("UserGuide#mSplashImage.setImageDrawable(null)", new Object[0]);
            // The drawable is detached before its bitmap is recycled so the view never draws a
            // recycled bitmap.
            splashImage.setImageDrawable(null);

            if (d != null && d.getBitmap() != null && !d.getBitmap().isRecycled()) {
                Logger.debug("UserGuide#Recycle Bitmap", new Object[0]);
                d.getBitmap().recycle();
            }
        }
    }

    final void enterMainAfterSplash(){
        // Blocks the calling thread for the splash minimum, then enters main with fromSplash set
        // so the guide statistic is recorded.
        long enterTime = System.currentTimeMillis();
        
        sleepRemainingSplashTime(enterTime);
        
        enterMainActivity(null, true);
    }

    private void sleepRemainingSplashTime(long currentTime) {
        // The caller reads the clock just before this call, so elapsed is near 0 and remainingTime
        // is close to the full 300 ms; a negative result skips the sleep.
        int remainingTime = MIN_SPLASH_TIME - (int)(System.currentTimeMillis() - currentTime);
        
        if (remainingTime > 0){
            try {
                Thread.sleep(remainingTime);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Records a show statistic for each selected page that carries a tag; untagged pages
        // record nothing.
        Object tag = ((View) pages.get(pos)).getTag();
        if (tag != null){
            AssistantTag splashTag = (AssistantTag) tag;
            StatisticsManager.getInstance().addStat("btn_show", "sp_" + splashTag.code, "", "");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //拖动状态下，若当前页为最后一页，则直接进入主界面
        if (scrollState == 1 && position == pages.size() - 1 && !finished
            && (showUserGuide || slideEnabled) && SplashManager.getState() == 1) {
            Object tag = ((View) pages.get(position)).getTag();
            if (tag != null){
                AssistantTag splashTag = (AssistantTag) tag;
                StatisticsManager.getInstance().addStat("btn_slide", "sp_" + splashTag.code, "", "");
            }
            
            enterMainWithDelay(null, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        
        // On settling the indicator jumps to the page the pager will land on, before the scroll
        // ends.
        if (scrollState == 2)
        {
            pageIndicator.setCurrentItem(viewPager.getCurrentItem());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try {
            // Each touch pushes pending message 102 back by autoSlideDelay, so it fires only after
            // that long without touches.
            if (autoSlideDelay > 0) {                
                handler.removeMessages(102);
            
                handler.sendEmptyMessageDelayed(102, autoSlideDelay);
            }
            
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:{
                touchStartX = event.getRawX();
                
                SplashManager.setStateNone();
            }break;
            case MotionEvent.ACTION_UP:{
                touchStartX = -10000;
                
                SplashManager.setStateNone();
            }break;
            case MotionEvent.ACTION_MOVE:{
                
                // A MOVE may arrive without a prior DOWN, for example when the pager starts
                // intercepting mid-gesture, so the first MOVE becomes the start point.
                if (-10000 == touchStartX) {
                    touchStartX = event.getRawX();
                }
                
                // Right of the start sets retry state, left sets normal, and an exact return to
                // the start x clears it; e.g. start 500, raw x 420 gives -80 and normal.
                if (event.getRawX() - touchStartX > 0) {
                    SplashManager.setStateRetry();
                }
                else if (event.getRawX() - touchStartX < 0) {
                    SplashManager.setStateNormal();
                }
                else{
                    SplashManager.setStateNone();                    
                }
                
            }break;
            
            default:
                break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Returns false so the touched view and pager still process the event.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back starts the kill thread and finishes, but handled stays false, so the framework
            // also gets the back key.
            killMainProcess();
        }
        
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }

    final void enterMainActivity(Intent intent, boolean fromSplash)
    {
        if (fromSplash && viewPager != null)
        {
            int currentItem = viewPager.getCurrentItem();
            int totalPage = this.pages.size();
            int type = 1;
            // Statistic type 0 means the user left from the last page and 1 from an earlier one;
            // e.g. with 4 pages and current item 3, 3 + 1 == 4 gives 0.
            if (currentItem + 1 == totalPage) {
                type = 0;
            }
            StatisticsManager.getInstance().addStat("guide`" + type + "``");
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        
        if (intent == null){
            // With no explicit intent the launch intent is used, so its extras reach MainActivity.
            intent = this.getIntent();
        }
        
        //如果Intent是从最近使用程序列表中发起的，则不传递Intent到MainActivity
        int launchFlags = intent.getFlags();
        // Extras are forwarded only when the launch did not come from the recent-apps list, so an
        // old deep link is not replayed.
        if ((launchFlags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0){
            mainIntent.putExtras(intent);
        }
        
        startActivity(mainIntent);
        
        // Set before finish so onPageScrolled ignores further drag callbacks that arrive while the
        // activity closes.
        finished = true;
        finish();
    }

    final void enterMainWithDelay(final Intent intent, final boolean fromSplash) {
        // Cancels the pending message 102 so the handler does not act on a page that is leaving,
        // and queues ReleaseImagesTask for 5 seconds later.
        this.handler.removeMessages(102);
        TaskExecutor.executeDelayed(5000L, new ReleaseImagesTask(this));
        enterMainActivity(intent, fromSplash);
    }
    
    @Override
    public void handleMessage(Message2 msg) {
        // Listeners are removed on the first event of any type, so later events are ignored until
        // onResume registers them again.
        unregisterEventListeners();
        
        switch(msg.what) {
        case SWITCH_PAGE:{
            if (msg.obj != null) {
                Pair info = (Pair) msg.obj;
                // The payload's first value is the target PageId; the second is either String page
                // data or a Pair of saved page data and a JSONObject.
                PageId pageId = (PageId) info.first;
                if (info.second != null) {
                    if (info.second instanceof String) {
                        String data = (String) info.second;
                        PageRouter.openPage(pageId, data);
                        
                    } else if (info.second instanceof Pair) {
                        Pair pair = (Pair) info.second;
                        String savedPageData = null;
                        if (pair.first != null && pair.first instanceof String) {
                            savedPageData = (String) pair.first;
                        }
                        
                        JSONObject obj = null;
                        if (pair.second != null && pair.second instanceof JSONObject) {
                            obj = (JSONObject) pair.second;
                        }
                        
                        PageRouter.openPageByType(savedPageData, obj);
                    }
                }
                // Finish happens whenever the payload is non-null, even when the second value is
                // null or of another type and no page opens.
                finish();
            }
        }break;
        
        case POP_PAGE:{
            enterMainWithDelay(null, true);
        }break;
        case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:{
            JSONObject json = (JSONObject) msg.obj;
                // The payload must be a JSONObject; an "isDisable" key is needed before the flag
                // is applied, and a non-boolean value is logged as an error.
                if (viewPager != null && json.has("isDisable")) {
                    try {
                        boolean isDisable = json.getBoolean("isDisable");
                        
                        viewPager.setForceDisableTouchScroll(isDisable);
                        Logger.debug("H5Page#MainGameDetailPage is forceDisabledTouchScroll:"
                            +isDisable
                            , new Object[0]);
                    } catch (JSONException e) {
                        Logger.logError(e);
                    }
            }    
        }break;
        default:
            break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        recycleSplashImage();
    }
    
    @Override
    protected void onResume() {
        // Registered before super.onResume so events posted while resuming are already received.
        registerEventListeners();
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        unregisterEventListeners();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        if (autoSlideDelay > 0) {
            // Resumes the timer that onStop cancelled, but only when the current page has an
            // auto-slide delay.
            handler.sendEmptyMessageDelayed(102, autoSlideDelay);
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Logger.debug("开始搜索页面广告位关键词获取的请求" , new Object[0]);
        if(app != null){
            // Refreshes user data each time the screen leaves view; the null check covers a stop
            // before app is assigned.
            app.refreshUserData();
        }
        if (autoSlideDelay > 0) {
            handler.removeMessages(102);
        }
        super.onStop();
    }

    private boolean shouldShowUserGuide() {
        boolean guideEnabled = getResources().getBoolean(R.bool.has_user_guide);
        if (!guideEnabled) {
            return false;
        }
        String currentVersion = InstalledAppsCollector.getVersionName(this);
        String lastVersion = app.getPrefs().getString("prefs_key_last_launch_version_name", null);
        // No saved version means a fresh install, so the guide shows.
        if (lastVersion == null) {
            return true;
        }
        
        if (currentVersion != null) {
            // Exact string comparison: "2.1" against "2.0" shows the guide, while a null current
            // version with a saved one does not.
            if (currentVersion.compareTo(lastVersion) != 0) {
                return true;
            }
        }
        return false;
    }

    /** 按屏幕缩放比例调整logo与页面指示器的位置 */
    public void adjustLayoutMargins()
    {
        FrameLayout.LayoutParams logoLP = (android.widget.FrameLayout.LayoutParams) enterLayout
            .findViewById(R.id.logo).getLayoutParams();
        // With scale 1.69 the logo sits 76 × 1.69 ≈ 128 px from the bottom and the indicator 850 ×
        // 1.69 ≈ 1436 px from the top.
        logoLP.bottomMargin = (int) (76.0F * scale);
        enterLayout.updateViewLayout(enterLayout.findViewById(R.id.logo), logoLP);
    
        LinearLayout.LayoutParams viewLP = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        viewLP.topMargin = (int) (850.0F * scale);
        ((LinearLayout) findViewById(R.id.pageIndicatorParentLayout)).updateViewLayout(pageIndicator, viewLP);
    }
    
    /**
     * Lower bound in milliseconds used by sleepRemainingSplashTime.
     */
    private static final int MIN_SPLASH_TIME = 300;
    
    private void killMainProcess() {
        // The kill task runs on its own named thread so finish can return at once on the UI
        // thread.
        Thread mThread = new Thread(new KillProcessTask(this),
            "KillMainProcess");
        mThread.start();

        finish();
    }
}
