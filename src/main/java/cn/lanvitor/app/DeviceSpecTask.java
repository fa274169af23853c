/*
 * Uploads initial device data unless the "pref_posted_device_specs" preference is already true; it
 * reads the init version name first and discards the returned value.
 */
package cn.lanvitor.app;

class DeviceSpecTask implements Runnable
{
    final NineGameClientApplication app;
    
    DeviceSpecTask(final NineGameClientApplication app) {
        this.app = app;
    }
    
    @Override
    public void run() {
        if (!this.app.getPrefs().getBoolean("pref_posted_device_specs", false)) {
            this.app.getInitVersionName();
            this.app.uploadInitData();
        }
    }
}
