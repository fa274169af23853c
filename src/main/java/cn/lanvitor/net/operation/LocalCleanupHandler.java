package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

public class LocalCleanupHandler implements cn.lanvitor.lib.datadroid.e.Operation {

	@Override
	public Bundle execute(Context context, Request request) {
		// Sent when a ucid is stored but the sid is gone: logs in again in the background to get a
		// new sid. An empty bundle is returned, never null.
		Bundle bundle = new Bundle();
		NineGameClientApplication.getInstance().getAccountManager().scheduleBackgroundLogin();
		return bundle;
	}

}
