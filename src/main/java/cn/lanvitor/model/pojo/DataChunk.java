/*
 * Carries one block of bytes with its timestamp, a size and a sequence number; the longer
 * constructor delegates to the shorter one, then adds flags and a label.
 */
package cn.lanvitor.model.pojo;

public class DataChunk {

    public long timestamp;
    public byte[] data;
    /**
     * Stored as given and not checked against data.length.
     */
    public int size;
    public long sequence;
    public int flags;
    public String label;

    public DataChunk(long timestamp, byte[] data, int size, long sequence) {
        this.timestamp = timestamp;
        this.data = data;
        this.size = size;
        this.sequence = sequence;
    }

    public DataChunk(long timestamp, byte[] data, int size, long sequence, int flags, String label) {
        this(timestamp, data, size, sequence);
        this.flags = flags;
        this.label = label;
    }

}
