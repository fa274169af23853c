/*
 * Creates the network, package and media receivers, each holding a back-reference to this manager,
 * and registers all three on the application object fetched when the manager is constructed.
 */
package cn.lanvitor.biz.install;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.lanvitor.app.NineGameClientApplication;

/**
 * Registers the connectivity, package and media broadcast receivers.
 */
public class InstallReceiverManager {

    /**
     * NetworkReceiver and PackageAddedTask reach the application through this field as
     * manager.app.
     */
    NineGameClientApplication app = NineGameClientApplication.getInstance();
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver packageReceiver;
    private BroadcastReceiver mediaReceiver;

    public void registerReceivers() {
        connectivityReceiver = new NetworkReceiver(this);
        // CONNECTIVITY_ACTION broadcasts carry no data, so this filter needs no scheme.
        app.registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        packageReceiver = new PackageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI; a filter without this scheme would not match
        // them, and PackageReceiver reads the package name from that URI.
        filter.addDataScheme("package");
        app.registerReceiver(packageReceiver, filter);
        mediaReceiver = new MediaReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // These media broadcasts carry the volume as a file: URI, so the actions match only with
        // this scheme set.
        intentFilter.addDataScheme("file");
        app.registerReceiver(mediaReceiver, intentFilter);
    }
}
