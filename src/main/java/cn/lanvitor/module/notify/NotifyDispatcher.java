/*
 * Registry that maps command codes to NotifyHandler instances and sends each command either to its
 * handler right away or to the alarm scheduler.
 */
package cn.lanvitor.module.notify;

import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.alarm.AlarmScheduler;

import java.util.concurrent.ConcurrentHashMap;

public class NotifyDispatcher {
    private static NotifyDispatcher ins;

    public static String sy01Code = "SY01";
    public static String sy02Code = "SY02";
    public static String sy04Code = "SY04";
    public static String sy05Code = "SY05";
    public static String op01Code = "OP01";
    public static String op02Code = "OP02";
    public static String pd01Code = "PD01";
    public static String pd02Code = "PD02";
    public static String op03Code = "OP03";

    /**
     * Keyed by command code; ConcurrentHashMap rejects null keys and values, so register needs
     * both to be non-null.
     */
    ConcurrentHashMap handlers = new ConcurrentHashMap();

    private NotifyDispatcher() {
    }

    public static NotifyDispatcher getInstance() {
        if (ins == null) {
            ins = new NotifyDispatcher();
        }
        return ins;
    }

    public void dispatch(NotifyCommand cmd, boolean schedule) {
        // The null-name check also keeps get from throwing, since this map rejects null lookups.
        if (cmd == null || cmd.getName() == null) return;

        NotifyHandler handler = (NotifyHandler) handlers.get(cmd.getName());
        // A command with no registered handler is dropped even when scheduling was asked for. With
        // schedule set and a positive type, the command is deferred; otherwise it runs at once.
        if (handler != null) {
            if (schedule && cmd.getType() > 0) {
                AlarmScheduler.getInstance().scheduleCommand(cmd);
            } else {
                handler.handle(cmd);
            }
        }
    }

    public void register(String cmdCode, NotifyHandler handler) {
        handlers.put(cmdCode, handler);
    }

    public void unregister(String cmdCode) {
        handlers.remove(cmdCode);
    }
}
