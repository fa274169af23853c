/*
 * Owns the float window's on/off flag and its controller. start creates the controller once, reads
 * the flag from flex params, and registers for flex-parameter changes and with NotificationHelper.
 * A change that touches the flag rereads it and sends it to the back process.
 */
package cn.lanvitor.biz.assistant;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.a.TimedReporter;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.flex.FlexParams;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.system.service.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantManager implements MessageListener {

    FloatWindow floatWindow;
    private TimedReporter task;
    /**
     * Zero makes AssistantController's show and hide do nothing; any other value lets them run,
     * and the default is 1.
     */
    int enabled;
    
    public void start(){
        // Only the first call builds the controller; the registrations below repeat on each call.
        if (task == null) {
            task = new AssistantController(this);
            task.stop();
        }
        
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        
        enabled  = FlexParams.getInt("strategy_assistant_enabled", 1);
        app.getEventBus().register(EventType.FLEX_PARAM_CHANGES, this);
        NotificationHelper.register(task);
    }

    @Override
    public void handleMessage(Message2 message) {
        switch (message.what) {
            case FLEX_PARAM_CHANGES:
                // A null obj becomes the text "null", which is not a JSON object and ends in the
                // catch.
                String params = String.valueOf(message.obj);
                try {
                    JSONObject json = new JSONObject(params);
                    if (json.has("strategy_assistant_enabled")) {
                        enabled = FlexParams.getInt("strategy_assistant_enabled", 1);
                        BackProcMessenger.sendInt(EventType.OPEN_ASSISTANT_ENABEL_CHANGED.ordinal(), enabled);
                    }
                } catch (JSONException e) {
                    Logger.error("Assistant#onReceiveMessage FLEX_PARAM_CHANGES JSONException:"+e);
                }
                break;
        }
    }
    
}
