/*
 * Holds the local server that serves pull-up requests on port 9998, started by startServer and
 * stopped by stopServer.
 */
package cn.lanvitor.biz.pullup;

import android.content.Context;

import cn.lanvitor.module.debug.Logger;

import java.io.IOException;

public class SocketService {
	public static String PARAM_ACTION = "ac";
	public static String PARAM_GAME_ID = "gi";
	public static String PARAM_CHANNEL = "ch";

	private Context context;
	private SocketServer server;

	public SocketService(Context context) {
		this.context = context;
	}

	public void startServer() {
		Logger.info("%s SocketService onCreate", "PullUp#");
		// A start failure is only logged, and the server is still assigned.
		server = new PullUpServeHandler(this, 9998);
		try {
			server.start();
		} catch (IOException e) {
			Logger.error("%s SocketService mNanoHTTPD start error : %s", "PullUp#", e);
		}

	}

	public void stopServer() {
		Logger.info("%s SocketService onDestroy", "PullUp#");
		// server is assigned only in startServer, so that method must run before this one.
		server.stop();
	}

}
