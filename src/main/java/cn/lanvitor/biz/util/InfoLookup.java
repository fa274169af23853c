package cn.lanvitor.biz.util;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;

public class InfoLookup {
    /**
     * The permission entry arrayId of R.array.permission_desc ("def|desc"): key is its def, value
     * its desc. Null when there is no such entry.
     */
    public static LookupResult findInfo(int arrayId) {
        String[] entries = NineGameClientApplication.getInstance().getResources().getStringArray(R.array.permission_desc);
        if (arrayId < 0 || arrayId >= entries.length) {
            return null;
        }
        String[] entry = entries[arrayId].split("\\|", 2);
        LookupResult result = new LookupResult();
        result.key = entry[0];
        result.value = entry[1];
        return result;
    }
}
