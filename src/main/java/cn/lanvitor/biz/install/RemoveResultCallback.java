package cn.lanvitor.biz.install;

import cn.lanvitor.biz.listener.ResultCallback;

/**
 * Callback object for {@link ResultCallback}, installs the package when the result is false.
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
        // Installs only on false. A null result throws on unboxing.
        if (!result) {
            owner.installApk(pkgName);
        }
    }
}
