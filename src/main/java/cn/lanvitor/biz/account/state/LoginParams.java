/*
 * Carries the inputs of one login attempt (account, password or ticket, login type, flow, channel
 * and flags) through plain getters and setters. AccountManager's background login fills in the
 * account, type and flow, plus either the password with channel 1 or the captcha, and then passes
 * the object to LoginController.
 */
package cn.lanvitor.biz.account.state;

import java.io.Serializable;

/**
 * 封装登录时传入的参数
 */
public class LoginParams implements Serializable {
    //验证码是否验证通过
    private boolean verified = false;

    //登录流程(后台登录/刷新 sid 时为 2)
    private int loginFlow = 1;

    // 登录渠道
    private int loginChannel;

    /**
     * 登录渠道
     */
    public int getLoginChannel() {
        // 0 unless set; the background account login sets it to 1.
        return loginChannel;
    }

    /**
     * 登陆渠道
     */
    public void setLoginChannel(int loginChannel) {
        this.loginChannel = loginChannel;
    }

    /**
     * 登录流程
     */
    public int getLoginFlow() {
        return loginFlow;
    }

    public void setLoginFlow(int loginFlow) {
        this.loginFlow = loginFlow;
    }

    private boolean remember;

    public boolean isRemember() {
        return remember;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    private String account;
    /**
     * During background login this is filled from LoginController.getHistoryField for the account.
     */
    private String password;
    /**
     * AccountManager's background login acts only on 0 and 3; other values send no request.
     */
    private int loginType;
    private boolean autoLogin;
    private String token;
    private String pwdHash;
    /**
     * For a background mobile login this holds the stored ticket for the account rather than a
     * typed code.
     */
    private String captcha;
    // 客户端生成的验证码
    private String verifyCode;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /*
     * 登录类型：0 账号登录, 3 手机登录
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPwdHash() {
        return pwdHash;
    }

    public void setPwdHash(String pwdHash) {
        this.pwdHash = pwdHash;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * 返回客户端生成的验证码
     */
    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
