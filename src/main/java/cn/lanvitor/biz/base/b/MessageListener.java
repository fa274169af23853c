package cn.lanvitor.biz.base.b;

import android.os.Message;

/**
 * 消息接受类，所有类型的handler需要继承此接口来接受消息
 */
public interface MessageListener {

    /**
     * 处理接收到的消息
     * @param msg 消息对象
     * @return 是否已处理
     */
    public boolean handleMessage(Message msg);
}
