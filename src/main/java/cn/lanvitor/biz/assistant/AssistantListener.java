/*
 * Callbacks for the assistant detail page; its back and hide buttons call onBack and onHide.
 */
package cn.lanvitor.biz.assistant;

public interface AssistantListener {

    void onBack();

    void onHide();

    void onLoad(String url);

    void onReload(String url);
}
