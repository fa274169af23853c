/*
 * Shows a floating helper panel over a translucent full-screen backdrop and fills it with
 * strategy-article buttons fetched from the network. Once requestData runs, the request result
 * reaches onRequestFinished and then applyCache. applyCache picks one of two builders:
 * buildTypeItems makes one collapsible SlidingPanel per category, while buildNoTypeItems makes a
 * flat image plus button grid per entry. Both builders end in addCloseButton, which also reopens
 * any saved article in the detail page. Tapped article tags, opened category panels and the open
 * article are kept in private SharedPreferences, loaded in onCreate and rewritten on each change,
 * so a newly created activity restores them.
 */
package cn.lanvitor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.assistant.AssistantDetailPage;
import cn.lanvitor.biz.assistant.AssistantListener;
import cn.lanvitor.biz.base.ui.FixGridLayout;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.LoadingView;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.base.ui.SlidingPanel;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssistantActivity extends Activity implements AssistantListener,
        cn.lanvitor.lib.datadroid.requestmanager.RequestListener
{
    private static String keyPrefix = "assistant_key_prefix=";

    /** 展开的页面（点击）保存 */
    private static String clickedObjKey = "assistant_clicked_obj";

    /** 打开菜单保存 */
    private static String openMenuObjKey = "assistant_open_menu_obj";

    /** 打开详细文章 */
    private static String openDetailObjKey = "assistant_open_detail_obj";
    /**
     * Keys are article tags the user has tapped; the value stored is userKey, but only key
     * presence is checked, in addArticleButtons, to pick the clicked button style. Never null
     * after onCreate.
     */
    JSONObject clickedObj;
    private SharedPreferences prefs;
    /**
     * Keys are the type strings of category panels that were open. buildTypeItems reopens those
     * panels without animation; onLoad adds keys and onReload removes them.
     */
    private JSONObject openMenuObj;

    /**
     * Tag of the article shown in the detail page, or an empty string when none is saved;
     * addCloseButton reopens it when non-empty.
     */
    private String currentArticle;

    /**
     * Both animations are shared by the menu and the detail page, and each use replaces the
     * listener, so only the listener set last before starting fires.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    private Resources resources;
    private LayoutInflater inflater;
    /**
     * The three background, selector and text-colour sets are cycled by row index in
     * layoutMenuRow: row 0 uses set 1, row 1 set 2, row 2 set 3, row 3 set 1 again.
     */
    private int bgColor1;
    private int bgColor2;
    private int bgColor3;
    private int buttonSelector1;
    private int buttonSelector2;
    private int buttonSelector3;
    private ColorStateList textColor1;
    private ColorStateList textColor2;
    private ColorStateList textColor3;
    /** 按钮点击后的Background */
    int buttonClickedSelector;
    /** 按钮点击后的TextColor */
    ColorStateList textColorClicked;
    /**
     * Applied as the scroll view's top margin so the article list starts below the header bar.
     */
    private int topBarHeight;
    private LinearLayout netErrorLayout;
    private LoadingView loadingView;
    FrameLayout rootLayout;
    /**
     * Local cache folder for icon images; the path ends in a slash and is created in onCreate if
     * missing.
     */
    private String assistantDir; 
    private int cellHeight;
    /**
     * Grids are two columns wide; this count drives both the cell-width division and the row
     * rounding in addArticleButtons.
     */
    private int columns = 2;
    private int btnPadding;
    /**
     * Set equal to imgWidth in onCreate; used as the grid width and close-button width in the
     * category layout.
     */
    private int itemWidth;
    private int llBtnWidth;
    /**
     * Width of image plus button column, used as the flat layout's grid width.
     */
    private int totalItemWidth;
    private int imgWidth;
    private int itemMarginLeft;
    private int itemHeight;
    /**
     * Created lazily by openArticle and reused for later articles; setDetailVisible(false, false)
     * releases it and sets it back to null.
     */
    AssistantDetailPage detailView;
    private View contentScrollView;
    private MessageBoxDialog confirmDialog;
    String userKey;
    private String defaultText = "";
    /**
     * Chosen once in onCreate; selects the landscape or portrait row layout in buildTypeItems.
     */
    private boolean landscape = false;
    private int animDuration = 200;// 动画持续时间

    /**
     * Builds the whole window before any data arrives. It loads colours and sizes, restores saved
     * state, sizes the panel to the orientation, attaches it at the top right and starts the
     * slide-in animation.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.info( "Assistant#AssistantActivity onCreate");
        
        resources = getResources();
        bgColor1 = resources.getColor(R.color.assistant_bg_color_1);
        bgColor2 = resources.getColor(R.color.assistant_bg_color_2);
        bgColor3 = resources.getColor(R.color.assistant_bg_color_3);
        buttonSelector1 = R.drawable.assistant_button_selector_1;
        buttonSelector2 = R.drawable.assistant_button_selector_2;
        buttonSelector3 = R.drawable.assistant_button_selector_3;
        buttonClickedSelector = R.drawable.assistant_button_clicked_selector;
        textColor1 = resources.getColorStateList(R.color.assistant_button_text_color_selector_1);
        textColor2 = resources.getColorStateList(R.color.assistant_button_text_color_selector_2);
        textColor3 = resources.getColorStateList(R.color.assistant_button_text_color_selector_3);
        textColorClicked = resources.getColorStateList(R.color.assistant_button_text_color_selector_clicked);
        
        topBarHeight = resources.getDimensionPixelOffset(R.dimen.top_bar_assistant_height);

        // Saved state must be loaded before anything is built, because the builders read
        // clickedObj, openMenuObj and currentArticle. None of them is null: the loaders fall back
        // to empty values.
        prefs = this.getSharedPreferences("NineGameClient_assistant", Context.MODE_PRIVATE);
        clickedObj = loadClickedObj();
        openMenuObj = loadOpenMenuObj();
        currentArticle = loadDetailArticle();

        inflater = LayoutInflater.from(this);
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
        // Overrides the durations in the animation resources with animDuration, 200 ms.
        inAnimation.setDuration(animDuration);
        outAnimation.setDuration(animDuration);

        // Inflated with no parent; it joins the window only through addContentView below, after
        // which findViewById on the activity can reach its children.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.assistant_layout_menu, null);
        //网络错误布局
        netErrorLayout = (LinearLayout)rootLayout.findViewById(R.id.llNetWorkUnavailableNotice);
        netErrorLayout.setOnClickListener(new AssistantClickListener(this));
        //等待提示布局
        loadingView = (LoadingView)rootLayout.findViewById(R.id.loadingView);

        ((Button)netErrorLayout.findViewById(R.id.btnReload)).setOnClickListener(new AssistantSwitchClickListener(this));

        itemMarginLeft = resources.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
        llBtnWidth = resources.getDimensionPixelOffset(R.dimen.assistant_llbtn_width);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        // All later widths derive from imgWidth, so orientation is fixed for this activity's
        // lifetime.
        if(!JsonUtils.isLandscape(getWindowManager())) 
        {
            imgWidth = resources.getDimensionPixelOffset(R.dimen.assistant_img_width_protrait);
            landscape = false;
        }
        else
        {
            imgWidth = resources.getDimensionPixelOffset(R.dimen.assistant_img_width_landspace);
            landscape = true;
        }

        itemWidth = imgWidth;

        totalItemWidth = imgWidth + llBtnWidth;

        cellHeight = resources.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_height);
        btnPadding = resources.getDimensionPixelOffset(R.dimen.assistant_listview_item_btn_padding);

        itemHeight = resources.getDimensionPixelOffset(R.dimen.assistant_item_height);

        assistantDir = AppUtils.getWebImagesDir(this).getAbsolutePath() + "/assistant/";
        File assistantDirF = new File(assistantDir);
        if(!assistantDirF.exists())
        {
            assistantDirF.mkdirs();
        }

        // A full-screen backdrop behind the panel; tapping outside the panel hits this view and
        // its dismiss listener. The translucent colour is set only above API 10.
        View contentView = new View(this);
        if(Build.VERSION.SDK_INT > 10) 
        {
            contentView.setBackgroundColor(resources.getColor(R.color.transparent_35));
        }
        contentView.setOnClickListener(new AssistantDismissClickListener(this));
        setContentView(contentView);

        // 顶部contentView
        RelativeLayout topBar = (RelativeLayout) rootLayout.findViewById(R.id.top_bar_linearlayout);
        View btnBack = topBar.findViewById(R.id.btnHeaderBarBack);
        btnBack.setVisibility(View.GONE);
        TextView top_bar_tv = (TextView) rootLayout.findViewById(R.id.tvHeaderBarTitle);
        top_bar_tv.setText(R.string.assistant_text);

        Button hideBtn = (Button) rootLayout.findViewById(R.id.hideBtn);
        hideBtn.setText(resources.getText(R.string.assistant_hide_btn_text));
        hideBtn.setVisibility(Button.VISIBLE);
        hideBtn.setOnClickListener(new AssistantCloseClickListener(this));
        Button goBtn = (Button) rootLayout.findViewById(R.id.goBtn);
        goBtn.setVisibility(Button.VISIBLE);
        goBtn.setText(resources.getText(R.string.assistant_go_btn_text));
        goBtn.setOnClickListener(new GoBackToClickListener(this));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The panel is image plus button column plus a margin on each side. For example, imgWidth
        // 200, llBtnWidth 60 and margin 10 give 280. On displays at most 340 px wide, one margin
        // is taken off the width and used as a left margin instead, giving 270 wide with a 10 px
        // left margin.
        int contentWidth = imgWidth + llBtnWidth + itemMarginLeft * 2;
        if(mDisplay.getWidth() <= 340)
        {
            int itemMarginLeftTmp = resources.getDimensionPixelOffset(R.dimen.assistant_item_margin_left);
            layoutParams.width = contentWidth - itemMarginLeftTmp;
            layoutParams.leftMargin = itemMarginLeftTmp;
        } 
        else
        {
            layoutParams.width = contentWidth;
        }
        
        // Anchors the panel to the top-right corner of the window.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        addContentView(rootLayout, layoutParams);

        contentScrollView = rootLayout.findViewById(R.id.contentScrollView);
        FrameLayout.LayoutParams contentScrollViewFrameLayoutParams = (FrameLayout.LayoutParams) contentScrollView
                .getLayoutParams();
        // The params object is changed in place to push the scrolling content below the header bar
        // of height topBarHeight.
        contentScrollViewFrameLayoutParams.topMargin = topBarHeight;
        
        // The in-animation listener is attached before the animation is set on the panel.
        // setDetailVisible later replaces this listener when it reuses inAnimation.
        inAnimation.setAnimationListener(new AssistantAnimationEndListener(this));
        rootLayout.setAnimation(inAnimation);
    }
    
    /**
     * Returns true for Back so the default finish is skipped. Back first slides out a visible
     * detail page and clears its saved article; otherwise it animates the whole menu out. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean consumed = true;

        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            if (detailView != null && detailView.getRootView().getVisibility() == View.VISIBLE)
            {
                setDetailVisible(false, true);
                // 清除详细文章
                clearDetailArticle();
            } else
            {
                hideMenu();
            }
            break;
        default:
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    /**
     * Reuses the shared out-animation with a listener that finishes the activity, so the window
     * closes only after the slide-out starts through it.
     */
    final void hideMenu()
    {

        Animation localOutAnimation = outAnimation;
        localOutAnimation.setAnimationListener(new AssistantFinishAnimationListener(this));

        rootLayout.startAnimation(localOutAnimation);
    }

    /**
     * Precondition: detailView is non-null. The animated path hands the visibility change to
     * AssistantViewAnimationListener. The immediate hide path also releases the page, detaches its
     * view and nulls the field, so the next openArticle creates a fresh page.
     */
    private void setDetailVisible(boolean visible, boolean animated)
    {
        if (animated)
        {
            Animation annimation = visible ? inAnimation : outAnimation;

            annimation.setAnimationListener(new AssistantViewAnimationListener(this, visible));

            detailView.getRootView().startAnimation(annimation);
        } else
        {

            if (visible)
            {
                detailView.getRootView().setVisibility(View.VISIBLE);
            } else
            {
                detailView.getRootView().setVisibility(View.GONE);
                detailView.onRelease();
                rootLayout.removeView(detailView.getRootView());
                detailView = null;
            }
        }
    }

    @Override
    protected void onStop()
    {
        Logger.info("Assistant#AssistantActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        Logger.info("Assistant#AssistantActivity onPause");
        super.onPause();
        // Any pause finishes the activity, so it never resumes from the background; only the
        // preference-backed state survives to the next launch.
        this.finish();
    }

    @Override
    protected void onDestroy()
    {
        Logger.info("Assistant#AssistantActivity onDestroy");
        super.onDestroy();
    }
    /**
     * Switches to the loading state, or straight to the network-error state when offline. It then
     * issues the article request with this activity as listener, so one of the two callbacks below
     * sets the final state.
     */
    final void requestData()
    {
        loadingView.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.GONE);
        if(NetworkUtils.getNetworkState() == NetworkState.UNAVAILABLE)
        {
            loadingView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }

        NineGameClientApplication.getInstance().getNetRequester().execute(
                ApiRequests.getStrategyArticle(userKey), this);
    }
    
    /**
     * Any failure shows the error layout with its reload button; the progress counts are not used.
     */
    @Override
    public void onRequestError(Request request, Bundle data, int loaded, int total)
    {
        loadingView.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.VISIBLE);
        contentScrollView.setVisibility(View.GONE);
    }

    /**
     * Only request type 2401 is handled; its JSON text under the "data" key goes to applyCache,
     * and other types are ignored.
     */
    @Override
    public void onRequestFinished(Request request, Bundle data)
    {
        switch (request.getRequestType())
        {

        case 2401:
            applyCache(data.getString("data"));
            break;

        }

    }

    /**
     * Expects an object with "groupType" and a "strategy" array: 1 selects the category panels, 0
     * the flat grids. With groupType present, the list is shown even if "strategy" is missing or
     * the type is another value, leaving it empty. Without groupType nothing changes, so the
     * loading view stays. A parse error shows the error layout.
     */
    private void applyCache(String result)
    {
        try
        {
            Logger.debug("Assistant#assistant mCache : " + result);
            JSONObject json = new JSONObject(result);

            if (json.has("groupType"))
            {

                if (json.has("strategy"))
                {
                    if (json.getInt("groupType") == 1)
                    {
                        buildTypeItems(json.getJSONArray("strategy"));
                    } else if (json.getInt("groupType") == 0)
                    {
                        buildNoTypeItems(json.getJSONArray("strategy"));
                    }
                }

                loadingView.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.VISIBLE);

            }
        } catch (JSONException e)
        {
            Logger.error( "Assistant#initView JSONException:" + e);
            loadingView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }
    }

    private void loadImage(String imguUrl, ImageView v,View defultImgView)
    {
        // The name keeps its leading slash: a URL ending "/img/a.png" gives "/a.png". A URL
        // without any '/' makes lastIndexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        String filename = imguUrl.substring(imguUrl.lastIndexOf('/'));
        Logger.debug("Assistant#loadImg : " + filename);

        File cached = new File(assistantDir + "/"+filename);

        // A cached file is decoded on the calling thread and shown at once, hiding the placeholder
        // view if one was given. Otherwise LoadImageTask runs on TaskExecutor with the cache file
        // as its target.
        if (cached.exists())
        {
            BitmapDrawable bmDrawable = loadBitmapDrawable(cached.getAbsolutePath(), filename);
            v.setBackgroundDrawable(bmDrawable);
            v.setVisibility(RecyclingImageView.VISIBLE);
            if(defultImgView != null)
            {
                defultImgView.setVisibility(View.GONE);
            }
            
        } else
        {
            TaskExecutor.execute(new LoadImageTask(this, imguUrl, cached, filename, v, defultImgView));
        }
    }

    /**
     * Decodes the file down-sampled toward imgWidth by itemHeight. Returns null when the path is
     * null, the file is missing or decoding fails; a null result passed to setBackgroundDrawable
     * clears the background.
     */
    BitmapDrawable loadBitmapDrawable(String localPath, String id)
    {
        BitmapDrawable bmDrawable = null;

        if (localPath != null && NativeUtil.fileExists(localPath))
        {
            Bitmap bm = BitmapUtil.decodeSampledBitmapFromFileName(localPath, imgWidth, itemHeight);

            if (bm != null)
            {
                bmDrawable = new RecyclableBitmapDrawable(resources, bm);
            }
        }

        return bmDrawable;
    }

    private void buildNoTypeItems(JSONArray strategies)
    {

        // Cell width leaves padding on both outer edges and between cells. For example,
        // totalItemWidth 260, btnPadding 10 and 2 columns give (260 - 30) / 2 = 115.
        int item_width = (totalItemWidth - ((columns + 1) * btnPadding)) / columns;

        // Found through the activity because rootLayout was attached with addContentView in
        // onCreate.
        LinearLayout otherViewLinearLayout = (LinearLayout) findViewById(R.id.otherView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) otherViewLinearLayout.getLayoutParams();
        lp.leftMargin = itemMarginLeft;
        lp.rightMargin = itemMarginLeft;

        LinearLayout imgLl = (LinearLayout) findViewById(R.id.imgLl);
        
        int imgHeight = resources.getDimensionPixelOffset(R.dimen.assistant_item_height);

        for (int i = 0; i < strategies.length(); i++)
        {

            try
            {

                // A JSON failure skips only the rest of that entry, but views already added for
                // it, such as the image, stay in place.
                JSONObject jsonObj = strategies.getJSONObject(i);

                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                imgParams.bottomMargin = itemMarginLeft;

                RecyclingImageView assistantImg = new RecyclingImageView(this);
                imgLl.addView(assistantImg, imgParams);

                if (jsonObj.has("iconUrl"))
                {
                    String imgUrl = jsonObj.getString("iconUrl");
                    
                    loadImage(imgUrl, assistantImg, null);
                }

                FixGridLayout fixGridLayout = new FixGridLayout(this);
                fixGridLayout.setmCellHeight(cellHeight);
                fixGridLayout.setmCellWidth(item_width);
                fixGridLayout.setPadding(btnPadding);
                fixGridLayout.setColumns(columns);

                // add btns

                FrameLayout.LayoutParams fixGridLayoutParams = new FrameLayout.LayoutParams(totalItemWidth, FrameLayout.LayoutParams.MATCH_PARENT);

                // Without a "level" array the grid keeps MATCH_PARENT height. Every flat grid uses
                // the third colour set, not the rotating one.
                if (jsonObj.has("level"))
                {
                    fixGridLayoutParams.height = addArticleButtons(jsonObj.getJSONArray("level"), fixGridLayout,
                            item_width, buttonSelector3, textColor3);
                }

                otherViewLinearLayout.addView(fixGridLayout, fixGridLayoutParams);

            } catch (JSONException e)
            {
                Logger.error("Assistant#hasNoTypeStyle JSONException:" + e);
            }

        }

        addCloseButton(otherViewLinearLayout);

    }

    /**
     * Builds one SlidingPanel per entry around an inflated row: icon, category label, coloured
     * button column and a button grid. The panel's callbacks (onLoad, onReload, onHide, onBack)
     * come back to this activity.
     */
    private void buildTypeItems(JSONArray strategies)
    {


        LinearLayout otherVLinearLayout = (LinearLayout) findViewById(R.id.otherView);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) otherVLinearLayout.getLayoutParams();
        lp.leftMargin = itemMarginLeft;
        lp.rightMargin = itemMarginLeft;

        // Width handed to SlidingPanel for the menu view: button column plus twice the image
        // width.
        int menuViewWidth = llBtnWidth + (imgWidth * 2); 
        for (int i = 0; i < strategies.length(); i++)
        {

            try
            {

                JSONObject jsonObj = strategies.getJSONObject(i);

                LinearLayout item;
                if(landscape)
                {
                    item = (LinearLayout) inflater.inflate(R.layout.assistant_listview_item_landspace, null);
                }
                else 
                {
                    item = (LinearLayout) inflater.inflate(R.layout.assistant_listview_item, null);
                }
                
                RecyclingImageView assistantImg = (RecyclingImageView) item.findViewById(R.id.ivIcon);
                View defultImgView = item.findViewById(R.id.defultImgView);
                if (jsonObj.has("iconUrl"))
                {
                    String imgUrl = jsonObj.getString("iconUrl");
                    
                    loadImage(imgUrl, assistantImg, defultImgView);
                }
                
                

    
                LinearLayout llBtn = (LinearLayout) item.findViewById(R.id.llBtn);
                TextView tv = (TextView) item.findViewById(R.id.tvText);
                
                // Entries without "type" all share the empty string as their saved-open key.
                String type = "";
                if (jsonObj.has("type"))
                {
                    type = jsonObj.getString("type");
                    tv.setText(type);
                }
    
                FixGridLayout fixGridLayout = (FixGridLayout) item.findViewById(R.id.menuView);
                JSONArray levels;
                if (jsonObj.has("level"))
                {
                    levels = jsonObj.getJSONArray("level");
                } 
                else
                {
                    levels = new JSONArray();
                }
    
                // Row colours follow the array index i, so a failed entry still uses up its colour
                // in the cycle.
                int height = layoutMenuRow(llBtn, fixGridLayout, levels, i);
                
                SlidingPanel slidingPanel = new SlidingPanel(this, 
                        llBtn, 
                        item.findViewById(R.id.ivIcon),
                        item.findViewById(R.id.menuView), 
                        (CheckBox) item.findViewById(R.id.checkbox_help),
                        menuViewWidth,
                        itemHeight,
                        itemWidth,
                        height,
                        type);
                
                slidingPanel.setCallback(this);
                // The panel is added to the list before the row is placed inside it; the reopen
                // below runs only after both are in place.
                otherVLinearLayout.addView(slidingPanel);
                
                slidingPanel.addContent(item);
                
                
                // Restores a panel that was open at last close: animation is turned off and a
                // click is simulated on the panel.
                if (openMenuObj.has(type))
                {
                    slidingPanel.setNeedAnimation(false);
                    slidingPanel.onClick(slidingPanel);
                }                

            } catch (JSONException e)
            {
                Logger.error("Assistant#hasTypeStyle JSONException:" + e);
            }

        }
        addCloseButton(otherVLinearLayout);
    }

    /**
     * Picks the colour set by rowIndex % 3, paints the button column and returns the grid height
     * from layoutGrid.
     */
    private int layoutMenuRow(LinearLayout llBtn, FixGridLayout fixGridLayout, JSONArray levels, int rowIndex)
    {
        int bgColor = bgColor3;
        int buttonSelector = buttonSelector3;
        ColorStateList textColor = textColor3;
        if (rowIndex % 3 == 0)
        {
            bgColor = bgColor1;
            buttonSelector = buttonSelector1;
            textColor = textColor1;
        } else if (rowIndex % 3 == 1)
        {
            bgColor = bgColor2;
            buttonSelector = buttonSelector2;
            textColor = textColor2;
        }

        llBtn.setBackgroundColor(bgColor);

        int result = layoutGrid(fixGridLayout, levels, buttonSelector, textColor);

        return result;
    }

    /**
     * Appends the close button and tip text after all rows. Because it runs after the list is
     * built, it is also where a saved article is reopened, without animation.
     */
    private void addCloseButton(LinearLayout parentLinearLayout)
    {
        int btn_margin_top = resources.getDimensionPixelOffset(R.dimen.assistant_btn_margin_top);

        // 添加收起按钮
        Button closeBtn = new Button(this);
        closeBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.main_btn_bg_white_selector));
        closeBtn.setText(resources.getText(R.string.assistant_close_btn_text));
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        parentLinearLayout.addView(closeBtn);
        closeBtn.setOnClickListener(new AssistantActionClickListener(this));

        // Read back after addView, which gives the button default LinearLayout params, so they can
        // be edited and reapplied.
        LinearLayout.LayoutParams closeBtnLP = (LinearLayout.LayoutParams) closeBtn.getLayoutParams();
        closeBtnLP.topMargin = btn_margin_top;
        closeBtnLP.width = itemWidth;
        closeBtnLP.gravity = Gravity.CENTER;
        closeBtn.setLayoutParams(closeBtnLP);

        // 提示语
        TextView tv = new TextView(this);
        tv.setText(resources.getText(R.string.assistant_close_tips_text));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        parentLinearLayout.addView(tv);

        LinearLayout.LayoutParams canCloseTipsTVLP = (LinearLayout.LayoutParams) tv.getLayoutParams();
        canCloseTipsTVLP.bottomMargin = btn_margin_top;

        tv.setLayoutParams(canCloseTipsTVLP);
        
        if(currentArticle != null && !"".equals(currentArticle))
        {
            openArticle(currentArticle, false);
        }
    }

    /**
     * Cell width here leaves padding only between columns: itemWidth 200 with padding 10 gives
     * (200 - 20) / 2 = 90. The grid must already have layout params, as grids inflated from a row
     * do.
     */
    private int layoutGrid(FixGridLayout fixGridLayout, JSONArray levels, int selector, ColorStateList textColor)
    {
        int item_width = (itemWidth - (columns * btnPadding)) / (columns);
        
        ViewGroup.LayoutParams lp = fixGridLayout.getLayoutParams();
        lp.width = itemWidth;
        fixGridLayout.setLayoutParams(lp);
        
        fixGridLayout.setmCellHeight(cellHeight);
        fixGridLayout.setmCellWidth(item_width);
        fixGridLayout.setPadding(btnPadding);
        fixGridLayout.setColumns(columns);

        int height = addArticleButtons(levels, fixGridLayout, item_width, selector, textColor);

        // Keeps the row at least as tall as the icon row even with few or no buttons.
        if(height < itemHeight)
        {
            height = itemHeight;
        }
        
        return height;
    }

    /**
     * Each entry needs "article", used as tag and click key, and "name", used as label; a failing
     * entry leaves a null slot and logs. Height is the number of rows rounded up times (cellHeight
     * + btnPadding).
     */
    private int addArticleButtons(final JSONArray btnsArr, final FixGridLayout fixGridLayout, final int width, final int selector, ColorStateList textStateList)
    {
        int count = btnsArr.length();
        int height;
        ListViewItemButton[] btns = new ListViewItemButton[count];
        
        for (int j = 0; j < count; j++)
        {
            try
            {
                JSONObject btnJo = btnsArr.getJSONObject(j);
                String tag = btnJo.getString("article");
                btns[j] = new ListViewItemButton(this, null);
                if(clickedObj.has(tag))
                {
                    btns[j].setBackgroundResource(buttonClickedSelector);
                    btns[j].setTextColor(textColorClicked);
                }
                else
                {
                    btns[j].setBackgroundResource(selector);
                    btns[j].setTextColor(textStateList);
                }
                
                btns[j].setFocusable(false);
                // Ids are distinct within one grid but repeat across grids, since j restarts at
                // zero for each call.
                btns[j].setId(1008611 + j);
                btns[j].setText(btnJo.getString("name"));
                btns[j].setTag(tag);
                
                btns[j].setEllipsize(TextUtils.TruncateAt.END);
                btns[j].setSingleLine();
                
                btns[j].setHeight(cellHeight);
                btns[j].setWidth(width);
                
                fixGridLayout.addView(btns[j]);
            } 
            catch (JSONException e)
            {
                Logger.error("Assistant#addBtnToFixGridLayout JSONException:" + e);
            }
        }
        
        //设置点击效果
        for (ListViewItemButton btn : btns)
        {
            // 解析失败的项没有按钮
            if (btn != null)
            {
                btn.setOnClickListener(new TagClickListener(this));
            }
        }
        //设置正确的高度
        if (count % columns == 0)
            height = (count / columns) * cellHeight + (count / columns) * btnPadding;
        else
            height = ((count / columns) + 1) * cellHeight + ((count / columns) + 1) * btnPadding;

        return height;
    }

    /**
     * 打开文章，并设置缓存中文章地址。
     */
    void openArticle(String articleTag, boolean needAnim)
    {
        // The tag is saved before loading, so a later creation reopens the same article until the
        // detail page is closed.
        currentArticle = articleTag;
        
        saveDetailArticle(currentArticle);

        String articleUrl = articleTag + "&action=detail_news&a1=glzs&a2=" + articleTag  + "&a3=" + userKey + "&from=client";
        
        if(!articleUrl.startsWith("http://"))
        {
            // 详细页
            articleUrl = "file://" + NineGameClientApplication.getInstance().getHtmlDir()
                    + "/article/detail.html?id=" + articleUrl;
        }
        Logger.debug("Assistant#assistant_url : " + articleUrl);
        
        // The page is created on first use, stacked on top of rootLayout and anchored top-right at
        // the same width as the panel. Later calls reuse it and only load a new URL.
        if (detailView == null)
        {
            detailView = new AssistantDetailPage(this);
            detailView.handleMessage(this);
            final View view = detailView.getRootView();
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            rootLayout.addView(view, layoutParams);
            final FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            frameLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            int detailWidth = imgWidth + llBtnWidth + itemMarginLeft * 2;
            layoutParams.width = detailWidth;
            view.setLayoutParams(frameLayoutParams);
        }
        detailView.onLoadData(articleUrl);
        setDetailVisible(true, needAnim);
    }

    final void showCloseConfirm()
    {
        // The dialog is built once and reused; its texts and listener are reset on every call, and
        // ShutdownAssistantListener handles the buttons.
        if (confirmDialog == null)
        {
            // 创建窗口
            confirmDialog = new MessageBoxDialog(this);
        }

        confirmDialog.setTitle("关闭助手");
        confirmDialog.setFirstButtonText("取消");
        confirmDialog.setSecondButtonText("确定");
        confirmDialog.setMessageHtml("确定关闭？\n可在示例应用客户端－设置中再次开启。");
        confirmDialog.setListener(new ShutdownAssistantListener(this));
        confirmDialog.showWithOptions(true, false);
    }

    @Override
    public void onHide()
    {
        // Panel callback that closes the whole menu with the exit animation.
        hideMenu();
    }

    @Override
    public void onBack()
    {
        // Unlike the Back key, this does nothing when no detail page is visible.
        if (detailView != null && detailView.getRootView().getVisibility() == View.VISIBLE)
        {
            setDetailVisible(false, true);
            // 清除详细文章
            clearDetailArticle();
        }
    }

    // ////////////////////////// 保存 （点击）／（展开）

    /**
     * 取出已点击过的Obj
     */
    private JSONObject loadClickedObj()
    {
        // An empty or unparsable stored value yields an empty object, so callers never null-check
        // clickedObj.
        JSONObject result = null;
        String clickedObjStr = prefs.getString(clickedObjKey, "");
        if (clickedObjStr != null && !"".equals(clickedObjStr))
        {
            try
            {
                result = new JSONObject(clickedObjStr);
            } catch (JSONException e)
            {
                Logger.error( "Assistant#getClickedObj JSONException:" + e);
                result = null;
            }
        }

        if (result == null)
        {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * 添加已点击的文章的缓存
     */
    final void addClicked(String articleTag)
    {
        try
        {
            // The whole map is serialised and committed synchronously on every tap.
            clickedObj.put(articleTag, userKey);
            prefs.edit().putString(clickedObjKey, clickedObj.toString()).commit();
        } catch (JSONException e)
        {
            Logger.error("Assistant#addClicked JSONException:" + e);
        }

    }

    private JSONObject loadOpenMenuObj()
    {
        // Same fallback as loadClickedObj: never returns null.
        JSONObject result = null;
        String openMenuObjStr = prefs.getString(openMenuObjKey, "");
        if (openMenuObjStr != null && !"".equals(openMenuObjStr))
        {
            try
            {
                result = new JSONObject(openMenuObjStr);
            } catch (JSONException e)
            {
                Logger.error("Assistant#getOpenMenuObj JSONException:" + e);
                result = null;
            }
        }

        if (result == null)
        {
            result = new JSONObject();
        }
        return result;
    }

    @Override
    public void onLoad(String tag)
    {
        // Panel callback for a panel being opened: its type is recorded so buildTypeItems reopens
        // it next time.
        try
        {
            openMenuObj.put(tag, userKey);
            prefs.edit().putString(openMenuObjKey, openMenuObj.toString()).commit();
        } catch (JSONException e)
        {
            Logger.error("Assistant#addOpenMenu JSONException:" + e);
        }
    }

    @Override
    public void onReload(String tag) 
    {
        // Panel callback for a panel being closed. The map is persisted even when the type was not
        // present.
        if(openMenuObj.has(tag))
        {
            openMenuObj.remove(tag);
        }
        prefs.edit().putString(openMenuObjKey, openMenuObj.toString()).commit();
    }
    
    private String loadDetailArticle()
    {
        // Returns an empty string when nothing is saved, which addCloseButton treats as no
        // article.
        String article = prefs.getString(openDetailObjKey, "");
        return article;
    }
    
    /**
     * 保存详细页面显示的文章
     */
    public void saveDetailArticle(String article)
    {
        // Committed synchronously so the tag is stored before the detail page loads.
        prefs.edit().putString(openDetailObjKey, article).commit();
    }
    
    /**
     * 清除保存的详细页面文章
     */
    public void clearDetailArticle()
    {
        // Writes an empty string rather than removing the key, matching the empty check in
        // addCloseButton.
        prefs.edit().putString(openDetailObjKey, "").commit();
    }
}
