/*
 * A mutable pair of ints in public fields, both starting at zero.
 */
package cn.lanvitor.model.pojo;

public class IntPair {
    public int first;
    public int second;
}
