/*
 * Pairs one gift property label with its code; MyGiftInfo builds lists of these.
 */
package cn.lanvitor.model.pojo;

public class PropertyCode {
    public String property;
    public String code;

    public PropertyCode(String property, String code) {
        super();
        this.property = property;
        this.code = code;
    }
}
