/*
 * Reads the cumulative traffic of a uid in whole KB, either from TrafficStats or from the kernel's
 * /proc/uid_stat files; NetworkMonitor works with differences between readings.
 */
package cn.lanvitor.biz.traffic;

import android.net.TrafficStats;

import cn.lanvitor.lib.json.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

class TrafficStatsReader {
	public long getRxKb(int aUid) {
		// TrafficStats returns -1 when unsupported, which becomes 0 here; byte counts are
		// truncated to KB.
		return TrafficStats.getUidRxBytes(aUid) == -1L ? 0L : TrafficStats
				.getUidRxBytes(aUid) / 1024L;
	}

	public long getTxKb(int aUid) {
		return TrafficStats.getUidTxBytes(aUid) == -1L ? 0L : TrafficStats
				.getUidTxBytes(aUid) / 1024L;
	}

	public long readProcTcpKb(int aUid) {
		long newValue = 0L;
		String[] str = new File("/proc/uid_stat/").list();
		// If the directory lists entries but none for this uid, the reading is 0. If the directory
		// cannot be listed at all, the files are tried anyway.
		if ((str != null) && (!Arrays.asList(str).contains(String.valueOf(aUid))))
			return 0L;

		File root = new File("/proc/uid_stat/" + String.valueOf(aUid));
		File rcvFile = new File(root, "tcp_rcv");
		File sndFile = new File(root, "tcp_snd");
		String rcvs = "0";
		String snds = "0";
		BufferedReader rcvBr = null;
		BufferedReader sndBr = null;
		try {
			rcvBr = new BufferedReader(new FileReader(rcvFile));
			sndBr = new BufferedReader(new FileReader(sndFile));
			String line = rcvBr.readLine();
			if (line != null)
				rcvs = line;
			line = sndBr.readLine();
			if (line != null) {
				snds = line;
			}

			rcvBr.close();
			sndBr.close();
		} catch (IOException e) {
			JsonUtils.closeQuietly(rcvBr);
			JsonUtils.closeQuietly(sndBr);
		}
		// A missing line or a read error leaves "0". Example: 3000 bytes received plus 2000 sent
		// give 5000 / 1024 = 4 KB.
		newValue = (Long.valueOf(rcvs) + Long.valueOf(snds)) / 1024L;

		return newValue;
	}
}
