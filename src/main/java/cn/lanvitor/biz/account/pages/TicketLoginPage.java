/*
 * Phone login page that signs in with a ticket saved for that number, or sends the user to SMS
 * code login when no ticket is saved. initViews prefills the phone from the most recent history
 * entry and sizes the history drop-down. The arrow toggles a list built from stored accounts, and
 * rows in it can be deleted through the session DAO. submitLogin is shared by the login button and
 * by Enter in both text fields, and the expanded state is a static flag shared by every instance
 * of the page.
 */
package cn.lanvitor.biz.account.pages;

import cn.lanvitor.app.NineGameClientApplication;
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
import cn.lanvitor.biz.account.core.common.SystemUtils;
import cn.lanvitor.biz.account.core.database.ManagerProvider;
import cn.lanvitor.biz.account.core.b.ucidhistory.AccountHistoryDao;
import cn.lanvitor.biz.account.core.model.AccountInfo;
import cn.lanvitor.biz.account.core.util.StringUtils;
import cn.lanvitor.biz.account.pages.loginhistory.LoginHistoryAdapter;
import cn.lanvitor.biz.account.pages.widget.SmartIconLoginPanel;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.account.state.LoginParams;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.page.PageId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class TicketLoginPage extends AccountBasePage implements View.OnClickListener {
   ImageView arrowImage = null;
   ListView historyListView = null;
   /**
    * Phone text captured when the list opens; the row whose account matches it gets its selected
    * flag, key 3, set to true.
    */
   private String lastPhone = "";
   EditText phoneEditText = null;
   private LoginHistoryAdapter historyAdapter = null;
   /**
    * Raw AccountInfo list from the session manager; index 0 becomes the prefill, and the list's
    * size decides whether the arrow shows.
    */
   ArrayList historyList = null;
   MessageBoxDialog loadingDialog;
   LinearLayout captchaLayout;
   private EditText captchaEditText;
   /**
    * Static, so it outlives page instances and is shared by them; toggleHistory flips it and
    * collapseHistory clears it.
    */
   static boolean historyExpanded = false;
   private static final int[] adapterViewIds = new int[]{0, 1};

   public TicketLoginPage(Context context) {
      super(context, R.layout.account_ticket_login_page);
      this.initViews();
   }

   private void initViews() {
      ((TextView)this.findViewById2(R.id.tvHeaderBarTitle)).setText("手机号登录");
      // The message text view is always hidden here (8 is View.GONE).
      this.findViewById2(R.id.account_ticketlogin_msg_textview).setVisibility(8);
      this.findViewById2(R.id.hideBtn).setVisibility(0);
      this.findViewById2(R.id.hideBtn).setOnClickListener(this);
      this.findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
      this.findViewById2(R.id.account_ticketlogin_login_button).setOnClickListener(this);
      this.findViewById2(R.id.account_smarticonlogin_linearlayout).setOnClickListener(this);
      // A tap on the page layout reaches onClick and collapses the history list.
      this.findViewById2(R.id.account_ticket_login_linearlayout).setOnClickListener(this);
      this.arrowImage = (ImageView)this.findViewById2(R.id.account_ticketlogin_historylist_imageView);
      this.arrowImage.setOnClickListener(this);
      // The arrow starts hidden and is shown only when history holds two or more entries.
      this.arrowImage.setVisibility(8);
      this.phoneEditText = (EditText)this.findViewById2(R.id.account_ticketlogin_phonenum_edittext);
      this.historyListView = (ListView)this.findViewById2(R.id.account_ticket_login_history_listview);
      this.historyList = this.loadHistory();
      if(this.historyList != null && this.historyList.size() > 0) {
         // The most recent entry's account prefills the phone field and becomes lastPhone.
         this.lastPhone = ((AccountInfo)this.historyList.get(0)).getAccount();
         this.phoneEditText.setText(this.lastPhone);
         if(this.historyList.size() == 1) {
            this.arrowImage.setVisibility(8);
         } else if(this.historyList.size() == 2) {
            this.arrowImage.setVisibility(0);
            ViewGroup.LayoutParams params = this.historyListView.getLayoutParams();
            // With exactly two entries the list height shrinks to two thirds in integer math, for
            // example 300 px becomes 200 px; with three or more entries the layout height is kept.
            params.height = params.height * 2 / 3;
            this.historyListView.setLayoutParams(params);
         } else {
            this.arrowImage.setVisibility(0);
         }
      }

      // Enter in the phone field or the captcha field calls submitLogin.
      this.phoneEditText.setOnKeyListener(new TicketPhoneKeyListener(this));
      this.captchaLayout = (LinearLayout)this.findViewById2(R.id.account_section_captcha_linearlayout);
      this.captchaLayout.setVisibility(8);
      this.captchaEditText = (EditText)this.findViewById2(R.id.account_captcha_edittext);
      this.captchaEditText.setOnKeyListener(new TicketCaptchaKeyListener(this));
      this.initSmartIconLogin();
   }

   private void initSmartIconLogin() {
      LinearLayout layout = (LinearLayout)this.findViewById2(R.id.account_smarticonlogin_linearlayout);
      SmartIconLoginPanel panel = new SmartIconLoginPanel(layout);
      panel.bindDefaultUcLogin();
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.hideBtn:
         this.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_UCID_REGISTER, null), 3);
         AccountComponent.getInstance().logStat("btn_signup`" + LoginFacade.getChannel() + "`" + "" + "`" + "");
         break;
      case R.id.btnHeaderBarBack:
         AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
         if(!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
         }
         break;
      case R.id.account_ticket_login_linearlayout:
         this.collapseHistory();
         break;
      case R.id.account_ticketlogin_historylist_imageView:
         this.toggleHistory(view);
         break;
      case R.id.account_ticketlogin_login_button:
         this.submitLogin();
      }

   }

   final void submitLogin() {
      // The sign-in stat is logged only while the captcha section is hidden and no account is
      // logged in.
      if(!this.captchaLayout.isShown() && !AccountComponent.getInstance().isLogined()) {
         AccountComponent.getInstance().logStat("btn_signin`" + LoginFacade.getChannel() + "`" + "" + "`" + "");
      }

      String loginPhone = this.phoneEditText.getText().toString().trim();
      boolean isRemember = true;
      if(StringUtils.isBlank(loginPhone)) {
         SystemUtils.showToast("请输入账号");
      } else if(!AccountUtils.isPhoneNumber(loginPhone)) {
         SystemUtils.showToast("手机号码不正确");
      } else {
         // A non-empty saved ticket for this phone leads to a direct login; otherwise the user is
         // routed to SMS code login.
         String ticket = ManagerProvider.getSessionManager().getTicket(loginPhone);
         if(StringUtils.isNotEmpty(ticket)) {
            String imgCode = this.captchaEditText == null?"":this.captchaEditText.getText().toString();
            if(this.captchaLayout.isShown() && StringUtils.isBlank(imgCode)) {
               SystemUtils.showToast("请输入图形验证码！");
            } else {
               // The ticket goes into setCaptcha and the typed image code into setToken; login
               // type 3, channel 0, auto-login, remember and unverified are fixed values.
               LoginParams loginParams = new LoginParams();
               loginParams.setAccount(loginPhone);
               loginParams.setLoginType(3);
               loginParams.setAutoLogin(true);
               loginParams.setCaptcha(ticket);
               loginParams.setRemember(isRemember);
               loginParams.setToken(imgCode);
               loginParams.setLoginChannel(0);
               loginParams.setVerified(false);
               AccountActions.login(loginParams, this.createLoginCallback());
            }
         } else {
            // When the disableSmsCode feature flag is set, phone login is refused with a toast and
            // no page switch happens.
            boolean isH5CustomLogin = FeatureFlags.isFlag("disableSmsCode");
            if(isH5CustomLogin) {
               SystemUtils.showToast("很抱歉，手机号登录暂不可用");
            } else if(isH5CustomLogin) {
               this.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND_DIALOG, loginPhone), 3);
            } else {
               // Switches to the SMS code send page with the phone number as the argument.
               this.eventBus.postWithArg(EventType.SWITCH_PAGE, new Pair(PageId.PAGE_ID_ACCOUNT_SMSCODE_SEND, loginPhone), 3);
            }
         }
      }

   }

   private RequestCallback createLoginCallback() {
      // Each login attempt builds a fresh loading dialog and a LoginHandler bound to this page.
      SpinningDialog loadingDialog = AccountViewUtils.createLoadingDialog(this.context2, "正在轻松登录...");
      return new LoginHandler(this, loadingDialog);
   }

   /**
    * Expand runs only when the flag is false and the list is GONE; collapse runs only when the
    * flag is true and the list is VISIBLE. The flag flips at the end of every call, whichever
    * branch ran.
    */
   private void toggleHistory(View view) {
      if(historyExpanded && this.historyListView.getVisibility() == 0) {
         this.updateArrow(ArrowDirection.DOWN);
         this.historyListView.setVisibility(8);
      } else if(!historyExpanded && this.historyListView.getVisibility() == 8) {
         this.updateArrow(ArrowDirection.UP);
         this.historyListView.setVisibility(0);
         // The field's current text decides which row is marked as selected.
         this.lastPhone = this.phoneEditText.getText().toString();
         ArrayList items = new ArrayList();
         List accounts = new ArrayList();
         String account;
         // History is reloaded from the store when nothing was loaded before.
         if(this.historyList == null || this.historyList.size() == 0) {
            this.historyList = this.loadHistory();
         }

         Iterator itor = this.historyList.iterator();

         while(itor.hasNext()) {
            HashMap object = new HashMap();
            AccountInfo accountInfo = (AccountInfo)itor.next();
            account = accountInfo.getAccount();
            // Empty accounts and accounts containing '#' are skipped; items and accounts grow
            // together, so one index names the same account in both lists, which deleteHistoryItem
            // relies on.
            if(StringUtils.isNotEmpty(account) && !account.contains("#")) {
               accounts.add(accountInfo);
               // Row map keys: 1 is the account, 2 the remark, 3 whether the account matches
               // lastPhone.
               object.put(Integer.valueOf(1), accountInfo.getAccount());
               object.put(Integer.valueOf(2), accountInfo.getRemark());
               if(this.lastPhone != null && this.lastPhone.equals(account)) {
                  object.put(Integer.valueOf(3), Boolean.valueOf(true));
               } else {
                  object.put(Integer.valueOf(3), Boolean.valueOf(false));
               }

               items.add(object);
            }
         }

         // AccountListCallback receives both index-aligned lists along with this page.
         this.historyAdapter = new LoginHistoryAdapter(this.context2, adapterViewIds, items, new AccountListCallback(this, items, accounts));
         this.historyListView.setAdapter(this.historyAdapter);
      }

      historyExpanded = !historyExpanded;
   }

   /**
    * Reads the account text under key 1 at position and marks it deleted in the DAO; only if that
    * succeeds is the same index removed from both lists and the adapter refreshed, so a failed
    * delete leaves the list unchanged.
    */
   void deleteHistoryItem(ArrayList list, int position, List accounts) {
      String dleAccount = ((HashMap)list.get(position)).get(Integer.valueOf(1)).toString();
      boolean isSuccess = this.deleteHistoryEntry(dleAccount);
      if(isSuccess) {
         list.remove(position);
         AccountInfo accountInfo = (AccountInfo)accounts.remove(position);
         String dleAccount2 = accountInfo.getAccount();
         this.historyAdapter.setItems(list);
         this.historyAdapter.notifyDataSetChanged();
         if(list.size() <= 0 || list.size() >= 5) {
            ;
         }

         if(AccountGlobals.deviceId.equals(dleAccount2)) {
            ;
         }
      }

   }

   private ArrayList loadHistory() {
      return ManagerProvider.getSessionManager().listRecent();
   }

   private boolean deleteHistoryEntry(String dleAccount) {
      // The entry passed to markDeleted carries only the account; a returned value above zero
      // counts as success, while zero or a negative value counts as failure.
      AccountHistoryDao sessionManager = ManagerProvider.getSessionManager();
      AccountInfo accountInfo = new AccountInfo();
      accountInfo.setAccount(dleAccount);
      long dleAccountId = sessionManager.markDeleted(accountInfo);
      boolean isSuccess = dleAccountId > 0L;
      return isSuccess;
   }

   @Override
   public boolean handleBackPressed() {
      // Same steps as the header back button; returning true consumes the back key.
      AccountComponent.getInstance().popPage(Integer.valueOf(AccountComponent.getInstance().getPendingRequests()));
      if(!NineGameClientApplication.getInstance().getAccountManager().isLoggedIn()) {
         AccountComponent.getInstance().notifyAccountState(AccountState.UNLOGINED);
      }

      return true;
   }

   @Override
   public void onRelease() {
      super.onRelease();
   }

   private void updateArrow(ArrowDirection direction) {
      // Any direction other than UP or DOWN leaves the image unchanged.
      if(direction == ArrowDirection.UP) {
         this.arrowImage.setImageDrawable(this.context2.getResources().getDrawable(R.drawable.account_img_arrow_up));
      } else if(direction == ArrowDirection.DOWN) {
         this.arrowImage.setImageDrawable(this.context2.getResources().getDrawable(R.drawable.account_img_arrow_down));
      }

   }

   /**
    * Hides the list and clears historyExpanded.
    */
   private void collapseHistory() {
      // Unlike toggleHistory it checks only the flag, not the list's visibility, and does nothing
      // when the list is already collapsed.
      if(historyExpanded) {
         this.updateArrow(ArrowDirection.DOWN);
         this.historyListView.setVisibility(8);
         historyExpanded = false;
      }

   }

}
