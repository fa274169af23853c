/*
 * Package-private class with no members; it holds no state and defines no behavior.
 */
package cn.lanvitor.biz.base.ui;

class EmptyHolder {
	
}
