/*
 * Mutable holder for two values, with a toString that prints both.
 */
package cn.lanvitor.module.message;

/**
 * holds two objects
 *
 */
public class Pair {

	public Object first, second;
	
	public Pair(Object o1, Object o2) {
		this.first = o1;
		this.second = o2;
	}
	
	public Pair() {}
	
	@Override
	public String toString() {
		return "MessageData2 [o1=" + first + ", o2=" + second + "]";
	}
}
