/*
 * Three scroll directions, with NONE for no movement.
 */
package cn.lanvitor.biz.main.common;

public enum ScrollDirection {
	UP, DOWN, NONE
}
