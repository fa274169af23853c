package cn.lanvitor.biz.account.core.common.vo;

/**
 * What the register pages collect. The pages fill only the password and the captcha; the server then
 * assigns the account (UCID), so account, email and nickname stay empty.
 */
public class RegisterParams {
	private String account;
	private String email;
	private String nickname;
	private int regType;
	private boolean phoneLogin;
	private String password;
	private String captcha;

	public String getAccount() {
		return account;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public int getRegType() {
		return regType;
	}

	public boolean isPhoneLogin() {
		return phoneLogin;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
