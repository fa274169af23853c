package cn.lanvitor;

/**
 * Adds nothing of its own; every behavior comes from cn.lanvitor.activity.UserGuideActivity.
 */
public class UserGuideActivity extends cn.lanvitor.activity.UserGuideActivity {}
