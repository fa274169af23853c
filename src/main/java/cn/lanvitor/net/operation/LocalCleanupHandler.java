package cn.lanvitor.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.datadroid.requestmanager.Request;

public class LocalCleanupHandler implements cn.lanvitor.lib.datadroid.e.f {

	@Override
	public Bundle a(Context context, Request request) {
		// No network call is made. Local account data is cleared and an empty bundle is returned,
		// never null.
		Bundle bundle = new Bundle();
		NineGameClientApplication.getInstance().getAccountManager().clearLocalData();
		return bundle;
	}

}
