package cn.lanvitor.biz.listener;

/**
 * Marker interface for listener types.
 */
public interface Listener {
}
