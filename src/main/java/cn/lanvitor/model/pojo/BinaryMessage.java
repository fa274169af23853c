package cn.lanvitor.model.pojo;

/**
 * 二进制消息实体
 */
public class BinaryMessage {
    /**
     * 消息类型
     */
    public int type;
    /**
     * 消息内容长度
     */
    public int length;
    /**
     * 消息时间戳
     */
    public long timestamp;
    /**
     * 消息内容
     */
    public byte[] payload;
    /**
     * 消息协议
     */
    public int code;
    /**
     * 消息文案
     */
    public String message;

    /**
     * @param type 消息类型
     * @param payload 消息内容
     * @param length 消息内容长度
     * @param timestamp 消息时间戳
     */
    public BinaryMessage(int type, byte[] payload, int length, long timestamp) {
        // length is stored as given and is not checked against the payload.
        this.type = type;
        this.payload = payload;
        this.length = length;
        this.timestamp = timestamp;
    }

    /**
     * With the shorter constructor, code stays 0 and message stays null.
     */
    public BinaryMessage(int type, byte[] payload, int length, long timestamp, int code,
            String message) {
        this(type, payload, length, timestamp);
        this.code = code;
        this.message = message;
    }
}
