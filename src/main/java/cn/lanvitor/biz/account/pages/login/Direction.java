/*
 * Vertical direction with exactly two values, UP and DOWN.
 */
package cn.lanvitor.biz.account.pages.login;

enum Direction {
	UP, DOWN
}
