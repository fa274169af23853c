package cn.lanvitor;

/**
 * Adds nothing of its own; every behavior comes from cn.lanvitor.activity.MainActivity.
 */
public class MainActivity extends cn.lanvitor.activity.MainActivity {}
