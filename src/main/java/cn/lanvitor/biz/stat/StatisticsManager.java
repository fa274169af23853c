package cn.lanvitor.biz.stat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.StatRepository;
import cn.lanvitor.model.pojo.BinaryMessage;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects statistics lines ("action`a1`a2`a3"), stores them encrypted through StatRepository
 * on every StatSender tick and uploads them (request 5401) from the back process: the listed
 * important events (EventFilter, stored with priority 2) on every send, all rows on the long
 * interval. Uploaded rows are deleted once the server accepted them.
 */
public class StatisticsManager extends StatTask implements cn.lanvitor.lib.datadroid.requestmanager.RequestListener {

	private static final int PRIORITY_NORMAL = 1;
	private static final int PRIORITY_IMPORTANT = 2;

	private static StatisticsManager instance = null;
	private final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();

	public static synchronized StatisticsManager getInstance() {
		if (instance == null)
			instance = new StatisticsManager(NineGameClientApplication.getInstance());
		return instance;
	}

	private StatisticsManager(Context context) {
		super(context);
	}

	/** Queues one line "action`a1`a2`a3"; it is stored on the next tick. */
	public void addStat(String line) {
		if (TextUtils.isEmpty(line)) {
			return;
		}
		Logger.stat("%s", line);
		pending.add(System.currentTimeMillis() + "`" + line);
	}

	public void addStat(String action, String a1, String a2, String a3) {
		addStat(join(action, a1, a2, a3));
	}

	/** Like addStat; with storeNow the line is written to storage at once (e.g. crash reports). */
	public void record(String line, boolean storeNow) {
		if (!storeNow) {
			addStat(line);
			return;
		}
		if (TextUtils.isEmpty(line)) {
			return;
		}
		List lines = new ArrayList(1);
		lines.add(System.currentTimeMillis() + "`" + line);
		save(lines, priorityOf(line));
	}

	private static String join(String action, String a1, String a2, String a3) {
		StringBuilder sb = new StringBuilder();
		sb.append(action == null ? "" : action).append('`')
			.append(a1 == null ? "" : a1).append('`')
			.append(a2 == null ? "" : a2).append('`')
			.append(a3 == null ? "" : a3);
		return sb.toString();
	}

	private static int priorityOf(String line) {
		int end = line.indexOf('`');
		String action = end == -1 ? line : line.substring(0, end);
		return EventFilter.isAllowed(action) ? PRIORITY_IMPORTANT : PRIORITY_NORMAL;
	}

	private StatRepository repository() {
		return DaoFactory.getDao(StatRepository.class);
	}

	@Override
	protected void flush() {
		if (pending.isEmpty())
			return;
		try {
			List normal = new ArrayList();
			List important = new ArrayList();
			String entry;
			while ((entry = (String) pending.poll()) != null) {
				// The queued entry is "<millis>`<line>"; the priority follows the line's action.
				String line = entry.substring(entry.indexOf('`') + 1);
				if (priorityOf(line) == PRIORITY_IMPORTANT) {
					important.add(entry);
				} else {
					normal.add(entry);
				}
			}
			save(normal, PRIORITY_NORMAL);
			save(important, PRIORITY_IMPORTANT);
		} catch (OutOfMemoryError ex) {
			pending.clear();
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void save(List lines, int priority) {
		if (lines.isEmpty()) {
			return;
		}
		byte[] data = AppUtils.encryptBytes(TextUtils.join("\n", lines).getBytes());
		repository().insertStat(new BinaryMessage(0, data, priority, System.currentTimeMillis()));
	}

	@Override
	protected void onRun(int type) {
		try {
			List rows = repository().queryStatsByPriority(type);
			if (rows == null || rows.isEmpty()) {
				return;
			}
			// The stat operation posts the lines as a JSON array ("logs"), one string per line.
			JSONArray lines = new JSONArray();
			StringBuilder ids = new StringBuilder("(");
			for (Object item : rows) {
				BinaryMessage row = (BinaryMessage) item;
				ids.append(row.type).append(',');
				try {
					int[] range = AppUtils.decryptInPlace(row.payload);
					for (String line : new String(row.payload, range[0], range[1]).split("\n")) {
						lines.put(line);
					}
				} catch (IllegalArgumentException e) {
					// An unreadable row is sent as nothing and deleted with the others.
					Logger.warn(e);
				}
			}
			ids.setCharAt(ids.length() - 1, ')');
			NineGameClientApplication.getInstance().getNetRequester()
				.execute(ApiRequests.logStat(lines.toString(), ids.toString()), this);
		} catch (OutOfMemoryError ex) {
			Logger.error(ex);
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Rows are deleted only after the server accepted them; after a failure they are sent again.
		if (request.getRequestType() == 5401) {
			int deleted = repository().deleteStats(request.getString("business_stat_ids"));
			Logger.debug("%s deleted %d stat rows", "Stat#", Integer.valueOf(deleted));
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int errCode, int errType) {
		Logger.debug("%s stat upload failed: %d/%d", "Stat#", Integer.valueOf(errCode), Integer.valueOf(errType));
	}
}
