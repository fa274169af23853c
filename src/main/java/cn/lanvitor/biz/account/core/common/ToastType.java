/*
 * Chooses the toast icon in SystemUtils: SUCCESS gives a tick, ERROR the default sigh.
 */
package cn.lanvitor.biz.account.core.common;

public enum ToastType {

	SUCCESS,

	ERROR;
}
