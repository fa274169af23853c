/*
 * Plain key/value pair; InfoLookup.findInfo fills key with the entry's def part and value with its
 * desc part.
 */
package cn.lanvitor.biz.util;

public class LookupResult {
    public String key;
    public String value;
}
