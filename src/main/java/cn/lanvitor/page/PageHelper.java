package cn.lanvitor.page;

/**
 * Has no members, so instances add no state or behavior beyond Object.
 */
public class PageHelper {}
