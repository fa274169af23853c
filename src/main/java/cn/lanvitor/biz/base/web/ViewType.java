/*
 * Presentation kinds; BaseInflatedView starts every view as TYPE_NORMAL.
 */
package cn.lanvitor.biz.base.web;

public enum ViewType {
	/**
	 * 通常展示在视图上
	 */
	TYPE_NORMAL,
	/**
	 * 以对话框形式展示
	 */
	TYPE_DIALOG

}
