/*
 * Dialog page for logging in with a phone number that has a stored ticket. Construction fills the
 * phone field from a preset value or the most recent history account, then wires key and click
 * listeners. The arrow toggles a history list built from stored accounts, where
 * HistoryItemCallback selects or deletes rows. submitLogin checks the number, then sends a ticket
 * login whose result goes to TicketLoginCallback. With no stored ticket it moves to the SMS code
 * page instead. Runnables and callbacks in this package update the views through its
 * package-private fields.
 */
package cn.lanvitor.biz.account.pages.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.common.AccountActions;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.common.AccountUtils;
import cn.lanvitor.biz.account.common.AccountViewUtils;
import cn.lanvitor.biz.account.common.RequestCallback;
import cn.lanvitor.biz.account.core.LoginFacade;
import cn.lanvitor.biz.account.core.common.FeatureFlags;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.AccountHistoryDao;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.AccountBasePage;
import cn.lanvitor.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.lanvitor.biz.account.pages.widget.LoginShortcutBinder;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.ViewType;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TicketLoginDialog extends AccountBasePage implements View.OnClickListener {
	/**
	 * Passed to LoginHistoryAdapter as the row view ids.
	 */
	private static final int[] historyViewIds = { 0, 1 };

	/**
	 * Static, so every instance shares one flag and it outlasts a single dialog. toggleHistory,
	 * collapseHistory and HistoryItemCallback keep it in step with the list's visibility.
	 */
	static boolean historyExpanded = false;
	
	/**
	 * Account shown when history was loaded. toggleHistory refreshes it from the field to mark the
	 * matching row.
	 */
	private String selectedPhone="";
	ImageView historyArrow = null;
	ListView historyList = null;
	EditText phoneEdit = null;
	EditText captchaEdit;
	
	private LoginHistoryAdapter historyAdapter = null;
	
	LinearLayout captchaLayout; 
	
	/**
	 * Cached result of loadHistory. It stays null when a preset number was used and is reset to
	 * null after a row is picked, so the next expand reloads.
	 */
	ArrayList history = null;
	
	/**
	 * Created lazily by HistoryItemCallback and reused for later delete confirmations.
	 */
	MessageBoxDialog confirmDialog;
	
	public TicketLoginDialog(Context context) {
		super(context,R.layout.account_ticket_login_dialog_page);
		viewType=ViewType.TYPE_DIALOG;
		initView();
	}

    private void initView() {
    	// Title and hint come from the prompt parameters only while a login is started and
    	// parameters exist. Otherwise the layout's texts stay.
    	if (LoginFacade.isLoginStarted()) {
        	PromptParams params= LoginFacade.getCurrentParams();
        	if (null != params) {
        		TextView loginTips=(TextView)findViewById2(R.id.account_dialog_title);
        		loginTips.setText(params.getButtonText());    		

        		TextView loginComments=(TextView)findViewById2(R.id.account_login_info);
        		loginComments.setText(params.getHint());
        	}
    	} 
        
        
        findViewById2(R.id.account_dialog_close).setOnClickListener(this);
        findViewById2(R.id.btn_signup).setOnClickListener(this);
        findViewById2(R.id.account_ticketlogin_login_button).setOnClickListener(this);
        findViewById2(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
        
        historyArrow = (ImageView)findViewById2(R.id.account_ticketlogin_historylist_imageView);
        historyArrow.setOnClickListener(this);
        // Hidden by default; it is shown below only when history holds two or more accounts.
        historyArrow.setVisibility(View.GONE);

        phoneEdit = (EditText)findViewById2(R.id.account_ticketlogin_phonenum_edittext);       
        
        historyList = (ListView)findViewById2(R.id.account_ticket_login_history_listview);
        
        // A preset number takes priority over history and is cleared after use, so it fills the
        // field only once.
        String presetName=AccountGlobals.deviceId;
        if(StringUtils.isNotEmpty(presetName)){
        	phoneEdit.setText(presetName);
        	AccountGlobals.deviceId="";
        }
        else{
             /*
              * display the latest account at the first position
              */
        	history=loadHistory();
        	if(null!=history&&history.size()>0){
        		AccountInfo firstAcc=(AccountInfo) history.get(0);
        		selectedPhone=firstAcc.getAccount();
        		 phoneEdit.setText(selectedPhone);
                 
                 // One account leaves the arrow hidden. With exactly two, the list height is cut
                 // to two thirds, e.g. 300 becomes 200. Three or more keep the layout height.
                 if(history.size()!=1){
                	 if(history.size()==2){
                		 historyArrow.setVisibility(View.VISIBLE);
                		    ViewGroup.LayoutParams otn = historyList.getLayoutParams();
                		    otn.height = otn.height * 2 / 3;
                		    historyList.setLayoutParams(otn);
                	 }
                	 else{
                		 historyArrow.setVisibility(View.VISIBLE);
                	 }
                 }
        	}
        }
               
        
        
        phoneEdit.setOnKeyListener(new LoginEnterKeyListener(this));
         
        /*
		 * captcha panel. need bind key events to the captcha field
		 */
        captchaLayout = (LinearLayout) findViewById2(R.id.account_section_captcha_linearlayout);
        captchaLayout.setVisibility(View.GONE);
		captchaEdit = (EditText) findViewById2(R.id.account_captcha_edittext);  
		// A view holds one key listener, so the next line replaces this one. The Enter-consuming
		// CaptchaEnterKeyListener is the one in effect.
		captchaEdit.setOnKeyListener(new LoginEnterKeyPassListener(this));
		captchaEdit.setOnKeyListener(new CaptchaEnterKeyListener(this)); 
		setupSmartIconLogin();
    }
    
	private void setupSmartIconLogin() {
		/*
		 * smart icon login
		 */
		 TextView smartIconView=(TextView)findViewById2(R.id.account_smarticonlogin_textview);	
		 
		 LoginShortcutBinder lsb=new LoginShortcutBinder(smartIconView);
		 lsb.bindUcLogin(true);
    }
    
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_dialog_close:
			// Closing pops the page with its pending requests and reports the logged-out state
			// when no account is logged in. handleBackPressed does the same.
			AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
            if (!app.getAccountManager().isLoggedIn()) {
            	AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
            }
			break;

		case R.id.btn_signup:

			// Sign-up switches to the register page through the event bus and logs a stat tagged
			// with the login channel.
			eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER_DIALOG, null), 3);
			
			AccountComponent.getInstance().logStat("btn_signup`"+LoginFacade.getChannel()+"``");

			break;

		case R.id.account_ticket_login_linearlayout:
			// Tapping the login area collapses an open history list.
			collapseHistory();
			break;

		case R.id.account_ticketlogin_historylist_imageView:
			toggleHistory(v);
			break;

		case R.id.account_ticketlogin_login_button: {
			// The sign-in stat is logged only when no captcha is showing and no one is logged in
			// yet.
			if (!this.captchaLayout.isShown()&&!AccountComponent.getInstance().isLogined()) {
				AccountComponent.getInstance().logStat("btn_signin`"+LoginFacade.getChannel()+"``");
			}

			submitLogin();			
		}
		}
	}

	/**
	 * Used by the login button and the Enter listeners. An empty or non-phone input stops with a
	 * toast.
	 */
	final void submitLogin() {
		
		String userName = phoneEdit.getText().toString().trim();
		if (StringUtils.isEmpty(userName)) {
			SystemUtils.showToast( "请输入账号");
			return;
		} else if (!AccountUtils.isPhoneNumber(userName)) {
			SystemUtils.showToast( "手机号码不正确");
			return;
		} 
		
		// The stored ticket decides the path: with a non-empty ticket the app does a ticket login,
		// otherwise it goes to the SMS code page.
		String ticket=ManagerProvider.getSessionManager().getTicket(userName);
		if(StringUtils.isNotEmpty(ticket)) { 
			String captchaText = "";
			// captchaText stays empty when there is no captcha field.
			if (null == captchaEdit) {
				// no captcha required
			} else {
				captchaText = captchaEdit.getText().toString(); 
			}
			// An empty captcha blocks submission only while the captcha section is visible.
			// Otherwise an empty token is sent.
			if (captchaLayout.isShown() && StringUtils.isEmpty(captchaText)) {
				SystemUtils.showToast( "请输入图形验证码！");
				return;
			} else {
				
				final LoginParams loginParams = new LoginParams();
				loginParams.setAccount(userName);
				loginParams.setLoginType(3);
				loginParams.setAutoLogin(true);
				// The stored ticket goes in the captcha field and the typed captcha in the token
				// field.
				loginParams.setCaptcha(ticket);
				loginParams.setRemember(true);
				loginParams.setToken(captchaText);
		        loginParams.setLoginChannel(0);
		        loginParams.setVerified(false);
		        // Each attempt builds a new spinner and callback through buildLoginCallback.
		        AccountActions.login(loginParams, buildLoginCallback());
			}
		}
		else{
			// The toast is shown when this flag is on; otherwise the SMS page gets the entered
			// number as its argument.
			if (FeatureFlags.isFlag("disableSmsCode")) {
	        	SystemUtils.showToast("很抱歉，手机号登录暂不可用");	
			}
			else {
				eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, userName), 3);	 
			}
			return;
		}
	}
	
	private RequestCallback buildLoginCallback() {
		SpinningDialog loadingDialog = AccountViewUtils.createLoadingDialog(context2, "正在轻松登录...");
		RequestCallback loginCallback = new TicketLoginCallback(TicketLoginDialog.this, loadingDialog);
		return loginCallback;
	}

	@SuppressLint("UseSparseArrays")
	private void toggleHistory(View view) {

		if (historyExpanded && historyList.getVisibility() == View.VISIBLE) {
			// set the arrow down
			updateArrow(Direction.DOWN);

			historyList.setVisibility(View.GONE);
		} else if (!historyExpanded && historyList.getVisibility() == View.GONE) {
			// set the arrow up
			updateArrow(Direction.UP);

			historyList.setVisibility(View.VISIBLE);
			
			// The current field text decides which row gets key 3 set to true.
			selectedPhone=phoneEdit.getText().toString();

			ArrayList<HashMap<Integer, Object>> items = new ArrayList<HashMap<Integer, Object>>();
			List<AccountInfo> historyAccounts=new ArrayList<AccountInfo>();
			
			// History is reloaded when it is not cached or is empty.
			if(null==history||history.size()==0){
				history=loadHistory();
			} 
			
			Iterator iter = history.iterator();
			while (iter.hasNext()) {

				HashMap<Integer, Object> map = new HashMap<Integer, Object>();
				
				AccountInfo account = (AccountInfo) iter.next();
				String phoneNumber=account.getAccount();
				
				//ignore empty phone numbers
				if(StringUtils.isNotEmpty(phoneNumber)){
					
					//ignore accounts containing '#'
					if(!phoneNumber.contains("#"))
					{
					
					historyAccounts.add(account);
						
					map.put(1, account.getAccount());
					map.put(2, account.getRemark());
					
					if(null!=selectedPhone&&selectedPhone.equals(phoneNumber)) {
						map.put(3, true);						
					} else {
						map.put(3, false);			
					}
					items.add(map);
					}
				}
				

			}
			
			// A new adapter and callback are built on each expand, bound to these fresh lists.
			historyAdapter=new LoginHistoryAdapter(context2, historyViewIds, items, new HistoryItemCallback(this,items, historyAccounts));
			historyList.setAdapter(historyAdapter);
		}
		historyExpanded = !historyExpanded;
	}

	/**
	 * Runs after a delete is confirmed. The account at position is marked deleted in storage
	 * first. Only if that succeeds are the row and the account at the same position removed from
	 * both lists and the adapter refreshed.
	 */
	void removeHistoryItem(ArrayList<HashMap<Integer, Object>> items,int position, List<AccountInfo> historyAccounts) {

		String phoneNumber = items.get(position).get(1).toString();
		if (deleteHistoryAccount(phoneNumber)) {
			items.remove(position);
			String accountID=historyAccounts.remove(position).getAccount();

			historyAdapter.setItems(items);
			historyAdapter.notifyDataSetChanged();

			if (items.size() <= 0 || items.size() >= 5) {
			}
			
			if(AccountGlobals.deviceId.equals(accountID)) {
			}
		}
	}

	private ArrayList loadHistory() {
		// Recent accounts from the session manager as a raw list of AccountInfo.
		return ManagerProvider.getSessionManager().listRecent();
	}
	
	
	/**
	 * Succeeds when markDeleted reports more than zero affected records. A new AccountInfo holding
	 * only the number identifies the account.
	 */
	private boolean deleteHistoryAccount(String phoneNumber) {
		AccountHistoryDao dao = ManagerProvider.getSessionManager(); 
		AccountInfo user = new AccountInfo();
		user.setAccount(phoneNumber);
		return dao.markDeleted(user) > 0;
	}

	@Override
	public boolean handleBackPressed() {
		
		  AccountComponent.getInstance().popPage(AccountComponent.getInstance().getPendingRequests());
          if (!app.getAccountManager().isLoggedIn()) {
          	AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
          }
		return true;
	}

	@Override
	public void onRelease() {
        super.onRelease();
	}

	private void updateArrow(Direction direction) {

		// A direction other than UP or DOWN leaves the image unchanged.
		if (direction == Direction.UP) {
			historyArrow.setImageDrawable(context2.getResources().getDrawable( R.drawable.account_img_arrow_up));
		} else if(direction == Direction.DOWN) {
			historyArrow.setImageDrawable(context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
		}
	}

	/**
	 * Acts on the flag alone: when it is set, this hides the list, points the arrow down and
	 * clears the flag.
	 */
	private void collapseHistory() {

		// hide the history list if necessary
		if (historyExpanded) {

			// set the arrow down
			updateArrow(Direction.DOWN);

			historyList.setVisibility(View.GONE);
			historyExpanded = false;
		}
	}
	
	void setLoading(boolean isLoading){
		// The view change runs as a TicketLoginViewUpdater handed to TaskExecutor.runOnUiThread
		// rather than inline.
		TaskExecutor.runOnUiThread(new TicketLoginViewUpdater(this,isLoading));
	}
	
}
