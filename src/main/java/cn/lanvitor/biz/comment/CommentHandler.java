/*
 * Base for comment handlers; it keeps the CommentData given at construction, and subclasses
 * implement handle for a name and value pair.
 */
package cn.lanvitor.biz.comment;

public abstract class CommentHandler {

    protected CommentData data;

    public CommentHandler(CommentData data) {
        this.data = data;
    }

    public CommentData getData() {
        return data;
    }

    public abstract void handle(String name, String value);
}
