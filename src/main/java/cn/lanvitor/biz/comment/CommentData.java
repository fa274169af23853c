/*
 * Plain holder of a key, a value and stat info for comment handling.
 */
package cn.lanvitor.biz.comment;

import cn.lanvitor.biz.stat.StatInfo;

public class CommentData {

    public String key;
    public String value;
    public StatInfo statInfo;
}
