/*
 * Reads total physical memory from /proc/meminfo once, in the constructor, and keeps it in
 * megabytes in totalMemoryMb. It also holds a static set of package names, stored as HashMap keys
 * with null values.
 */
package cn.lanvitor.biz.util;

import android.content.Context;

import cn.lanvitor.module.debug.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class MemoryInfo {
    private Context context;
    private long totalMemoryMb;
    
    @SuppressWarnings("rawtypes")
    private static final HashMap whitelistPackages = new HashMap();
    static {
        whitelistPackages.put("com.tencent.mobileqq", null);
        whitelistPackages.put("com.tencent.minihd.qq", null);
        whitelistPackages.put("com.tencent.hd.qq", null);
        whitelistPackages.put("com.tencent.mm", null);
        whitelistPackages.put("com.android.launcher", null);
    }
    

    public MemoryInfo(Context context) {
        this.context = context;
        this.totalMemoryMb = this.readTotalMemory();
    }
    
    private long readTotalMemory() {
        long result = 0L;
        int c = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String line = reader.readLine();
            // Only the first line is parsed. Splitting "MemTotal: 2048000 kB" on whitespace gives
            // ["MemTotal:", "2048000", "kB"], so nums[1] is the size in kB.
            String[] nums = line.split("\\s+");
            int count = nums.length;
            while(true) {
                if(c >= count) {
                    break;
                }
                
                Logger.debug(nums[c] + "\t");
                ++c;
            }
            
            // kB times 1024 gives bytes, and the return divides twice by 1024. For example,
            // 2048000 kB becomes 2097152000 bytes, which returns as 2000 MB.
            result = ((long)(int)Integer.valueOf(nums[1])) * 1024;
            reader.close();
        }
        catch(IOException e) {
            // 读取失败时按0处理
        }
        
        // An IOException leaves result at 0, so the value becomes 0 MB.
        return result / 1024 / 1024;
    }
}
