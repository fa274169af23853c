package cn.lanvitor.biz.util;

public class InfoLookup {
    /**
     * Returns null for any arrayId, so callers must handle a null result.
     */
    public static LookupResult findInfo(int arrayId) {
        return null;
    }
}
