package cn.lanvitor.biz.menu;

/** A page that can tell whether its content is scrolled away from the top. */
public interface WebEventReceiver {
    boolean isScrolledDown();
}
