package cn.lanvitor.lib.util;

/**
 * Display names and the keys they are sorted and grouped by.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** Trimmed, with inner runs of white space made one space; "" for null. */
    public static String normalize(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    /**
     * The sort key of a name: upper-case, with a leading "#" when it does not start with a Latin
     * letter, so such names group together under "#".
     */
    public static String toIndexKey(String name) {
        String key = normalize(name).toUpperCase(java.util.Locale.US);
        if (key.length() == 0) {
            return key;
        }
        char first = key.charAt(0);
        return first >= 'A' && first <= 'Z' ? key : "#" + key;
    }

}
