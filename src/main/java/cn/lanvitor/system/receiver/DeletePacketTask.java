/*
 * Runs off the main thread to remove a stored package record once its app has been uninstalled. It
 * also deletes the package file left on disk, but only when the owning receiver's application
 * preference allows it, and then shows a toast.
 */
package cn.lanvitor.system.receiver;

import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.PacketDao;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.module.debug.Logger;

import java.io.File;

class DeletePacketTask implements Runnable {
    final UninstallAutoDeletePacketReceiver receiver;
    final String packageName;

    DeletePacketTask(UninstallAutoDeletePacketReceiver receiver, String pn) {
        this.receiver = receiver;
        packageName = pn;
    }

    @Override
    public void run() {
        try {
            PacketDao dao = DaoFactory.getDao(PacketDao.class);
            Packet p = null;
            // A null or empty package name skips the lookup, so nothing is deleted.
            if (packageName != null && !"".equals(packageName)) {
                p = dao.getPacket(packageName);
            }
            if (p != null) {
                // The database row is removed first, even when the file is missing or the
                // preference is off.
                dao.deletePacket(p.id, p.packageName);
                // fileDir is concatenated directly with fileName, so it must end with a separator.
                String packagePath = p.fileDir + p.fileName;
                File pkgFile = new File(packagePath);
                // The preference defaults to true, so the file is deleted unless the user turned
                // this off.
                if (pkgFile.exists() && receiver.mAPP.getPrefs().getBoolean("pref_uninstall_auto_delete_pkg", true)) {
                    JsonUtils.deleteFile(pkgFile, true);
                    receiver.mAPP.showAnimationsToast("已删除" + p.gameName + "数据包，节省" + JsonUtils.formatSize(p.size) + "空间，可在设置中关闭自动删除。", null, 0, 1);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing DAO or a failed delete, is only logged and ends the
            // task.
            Logger.error(e);
        }
    }
}
