/*
 * Runnable that, when run, asks the given MainActivity to check for a new version, passing true.
 */
package cn.lanvitor.activity;

class MainActivityCallback implements Runnable {

    final MainActivity activity;

    MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkNewVersion(true);
    }
}
