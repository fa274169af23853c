package cn.lanvitor.biz.util;

/**
 * Small conversions.
 */
public class CommonUtil {

    /** The int value of s (surrounding blanks ignored), or 0 when s is not a number. */
    public static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
