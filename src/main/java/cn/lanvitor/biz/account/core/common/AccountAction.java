/*
 * Names five account operations as enum constants, from password login through ticket login.
 */
package cn.lanvitor.biz.account.core.common;

public enum AccountAction {
	Login,
	Reg,
	SmsCodeLogin,
	SendSmsCode,
	TicketLogin;
}
