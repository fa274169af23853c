/*
 * Answers local socket requests that start a pull-up. A request with an hfp parameter goes whole
 * to HfpHandler. Otherwise a numeric action and an optional id are read into a PullUpInfo and
 * passed to PullUpManager, and the outcome is wrapped as a JSON callback response. Any exception
 * falls back to the base server's own serve result.
 */
package cn.lanvitor.biz.pullup;

import android.text.TextUtils;

import cn.lanvitor.api.bridge.NineGameClientJSBridge;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.io.IOException;

import org.json.JSONObject;

class PullUpServeHandler extends SocketServer {
  final SocketService service;

  PullUpServeHandler(SocketService service, int port) {
    super(port);
    this.service = service;
  }

  public void close() throws IOException {
    super.close();
  }

  public Response serve(Request request) {
    Response response;
    try {
      String message;
      JSONObject data = null;
      boolean success;
      String hfp = (String) request.getParams().get("hfp");
      Logger.info("%s hfp String = " + hfp, "PullUp#");
      // Only requests without hfp get the JSON callback and the CORS header below, because
      // HfpHandler builds its response itself.
      if (TextUtils.isEmpty(hfp)) {
        // PARAM_ACTION is read first, with "action" as the fallback; a missing or non-numeric
        // value makes parseInt throw, and the request ends in the catch block.
        String actionValue = (String) request.getParams().get(SocketService.PARAM_ACTION);
        if (TextUtils.isEmpty(actionValue)) {
          actionValue = (String) request.getParams().get("action");
        }

        int action = Integer.parseInt(actionValue);
        // Actions 1 through 98 start a pull-up. Action 101 only reports canSetCh true in data.
        // Zero, negatives, 99, 100 and anything above 101 fail with no message.
        if ((action <= 0) || (action >= 99)) {
          if (action == 101) {
            data = new JSONObject();
            JsonUtils.put(data, "canSetCh", Boolean.valueOf(true));
            success = true;
            message = null;
          } else {
            success = false;
            message = null;
          }
        } else {
            PullUpInfo info = new PullUpInfo();
            info.type = action;
            info.sourceType = 1;
            String idValue = (String) request.getParams().get(SocketService.PARAM_GAME_ID);
            if (TextUtils.isEmpty(idValue)) {
              idValue = (String) request.getParams().get("gameId");
            }

            if (!TextUtils.isEmpty(idValue)) {
              // One id parameter fills a different field per action: 4 parses it as a long scene
              // id, 5 to 7 as a uc id, and every other action as a game id.
              if (action == 4) {
                info.sceneId = Long.parseLong(idValue);
              } else if ((action != 5) && (action != 6) && (action != 7)) {
                info.gameId = Integer.parseInt(idValue);
              } else {
                info.ucId = Integer.parseInt(idValue);
              }
            }

            // The request is rejected only when none of the three ids is set. ucId counts as set
            // from 0 upward, so action 5 with id "0" passes, while game and scene ids must be
            // positive.
            if ((info.gameId <= 0) && (info.sceneId <= 0) && (info.ucId <= -1)) {
              message = "传入的gameId无效";
              success = false;
            } else {
              // The channel is taken straight from the request and may be absent.
              info.setChannel((String) request.getParams().get(SocketService.PARAM_CHANNEL));
              PullUpManager.getInstance().reportAndStart(info);
              success = true;
              message = null;
            }
        }

        JSONObject result = NineGameClientJSBridge.genCallbackJsonForSocketService(success, message, data);
        response = new Response(result.toString());
        Logger.debug(("SocketService response:" + result.toString()), new Object[0]);
        response.addHeader("Access-Control-Allow-Origin", "*");
      } else {
        response = HfpHandler.handle(hfp, 1);
      }
    } catch (Exception e) {
      // Bad numbers and failures inside reportAndStart all land here.
      Logger.error("%s SocketService error during serve:%s", "PullUp#", e);
      response = super.serve(request);
    }

    return response;
  }
}
