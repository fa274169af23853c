/*
 * Re-exposes the system package's uninstall receiver here, unchanged.
 */
package cn.lanvitor.receiver;

public class UninstallAutoDeletePacketReceiver extends cn.lanvitor.system.receiver.UninstallAutoDeletePacketReceiver {
}
