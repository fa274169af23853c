package cn.lanvitor.biz.install;

import cn.lanvitor.biz.listener.ResultCallback;

/**
 * Callback object for {@link ResultCallback}, opens the system installer when the silent install
 * returned false.
 */
class RemoveResultCallback implements ResultCallback {

    final PackageInstaller owner;
    final String pkgName;

    RemoveResultCallback(PackageInstaller owner, String pkgName) {
        this.owner = owner;
        this.pkgName = pkgName;
    }

    @Override
    public void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        // Falls back to the system installer only on false. A null result throws on unboxing.
        if (!result) {
            PackageInstaller.access$500(owner, pkgName);
        }
    }
}
