package cn.lanvitor.module.ipc;

import android.os.Bundle;

/**
 * Receives the messages a Messenger handler takes in: the message id and its data.
 */
public interface ResultCallback {

	void onResult(int what, Bundle data);
}
