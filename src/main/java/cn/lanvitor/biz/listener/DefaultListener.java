/*
 * Empty implementation of Listener that adds no members.
 */
package cn.lanvitor.biz.listener;

public class DefaultListener implements Listener {

}
