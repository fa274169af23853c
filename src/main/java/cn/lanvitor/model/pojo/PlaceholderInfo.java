/*
 * Groups three levels of id and name plus a rank and label, where -1 ids and null names mark unset
 * levels.
 */
package cn.lanvitor.model.pojo;

public class PlaceholderInfo {
    public int primaryId = -1;
    public String primaryName = null;
    public int secondaryId = -1;
    public String secondaryName = null;
    public int tertiaryId = -1;
    public String tertiaryName = null;
    public int rank = -1;
    public String label = "";
}
