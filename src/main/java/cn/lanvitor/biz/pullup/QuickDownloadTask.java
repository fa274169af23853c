/*
 * Handles a batch of quick-download files sorted oldest first, choosing the action from the newest
 * file's name. A name field of 4, 5, 6 or 7 goes to the manager's handle methods, a name that
 * HfpHandler.canHandle accepts goes to HfpHandler, and otherwise each file becomes a game-detail
 * launch. Handled files are deleted from storage.
 */
package cn.lanvitor.biz.pullup;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.biz.stat.StatisticsManager;

import java.io.File;
import java.util.List;

class QuickDownloadTask implements Runnable {
	QuickDownloadTask(PullUpManager manager, List files) {
		this.manager = manager;
		this.files = files;
	}

	@Override
	public void run() {
		try {
			if ((files == null) || (files.size() <= 0))
				return;

			// Example: "ninegame_1_123.apk" splits to ["ninegame", "1", "123"], and gid becomes
			// "1_123".
			File file = (File) files.get(files.size() - 1);
			String file0 = file.getName();
			String fileName = PullUpManager.stripExtension(file0);
			String[] infos = fileName.split("_");
			String name = file.getName();
			int start = name.indexOf(PullUpManager.APK_PREFIX);
			String gid = null;
			// gid is set only when the name starts with the prefix, and it is the text between the
			// prefix and the last four characters.
			if (start == 0) {
				gid = name
						.substring(PullUpManager.APK_PREFIX.length(), name.length()
								- ".apk".length());
			}
			if ((infos.length > 2) && (infos[1].equals("4"))) {
				manager.handleSceneFiles(infos, files);
			} else {
				if (!((infos.length > 2)
						&& ((infos[1].equals("5")) || (infos[1].equals("6")) || (infos[1].equals("7"))))) {
					if ((gid != null) && (HfpHandler.canHandle(gid))) {
						Logger.info("%s hfp String = " + gid, "PullUp#");
						HfpHandler.handle(gid, 0);
						for (File f : (List<File>) files) {
							f.delete();
						}
					} else {
						// Each file is handled by its own name here, not by the newest file's
						// name; a failed number parse falls through to the catch-all below, which
						// logs it and stops the remaining files.
						for (File f : (List<File>) files) {
							infos = PullUpManager.stripExtension(f.getName()).split("_");
							PullUpInfo info = new PullUpInfo();
							info.type = Integer.parseInt(infos[1]);
							if (info.type == 4) {
								f.delete();
							} else {
								info.gameId = Integer.parseInt(infos[2]);
								NineGameClientApplication application = NineGameClientApplication.getInstance();
								String gameIdToken = PullUpManager.gameIdToken(info.gameId);
								String gameIds = application.getPrefs().getString(
										"pref_key_from_notifictions_browser", "");
								// The token goes in front without a duplicate check, making this
								// id the latest one for isLastForQuickDownload.
								gameIds = gameIdToken + gameIds;
								application.getPrefs().edit().putString("pref_key_from_notifictions_browser", gameIds)
										.commit();
								manager.startMainActivity(info);
								StatisticsManager.getInstance().addStat("detail_game`xqy_gsxz`" + info.gameId + "`0");
								f.delete();
								// A 500 ms pause between launches keeps one file's page from being
								// opened straight over the previous one.
								Thread.sleep(500L);
							}
						}
					}
				} else {
					manager.handleDownloadFiles(infos, files);
				}
			}
		} catch (InterruptedException e) {
			Logger.error("%s handle quickDownload file interrupted exception:%s", "PullUp#", e);
		} catch (Exception e) {
			Logger.error("%s handle quickDownload file exception:%s", "PullUp#", e);
		}
	}

	final PullUpManager manager;
	final List files;
}
