/*
 * Implemented per command code and registered with NotifyDispatcher; dispatch ignores the returned
 * boolean.
 */
package cn.lanvitor.module.notify;

import cn.lanvitor.model.pojo.NotifyCommand;

public interface NotifyHandler {

    public boolean handle(NotifyCommand cmd);
}
