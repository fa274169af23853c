package cn.lanvitor.biz.menu;

/** The "follow" entry of the more menu. */
public interface FollowStateCallback {
    boolean isFollowed();

    void follow();

    void unfollow();
}
