/*
 * Orders packet items by ascending order value and breaks ties by lower-cased file name. For
 * example, order 0 sorts before order 1, and within one order "a.dat" comes before "B.dat".
 */
package cn.lanvitor.biz.download3;

import java.util.Comparator;

class PacketItemComparator implements Comparator {

	final PacketManagerPage page;

	PacketItemComparator(PacketManagerPage packetManagerPage) {
		this.page = packetManagerPage;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return this.compareItems((PacketItem) object1, (PacketItem) object2);
	}

	public int compareItems(PacketItem a1, PacketItem a2) {
		if (a1.order == a2.order) {
			return a1.packet.fileName.toLowerCase().compareTo(
					a2.packet.fileName.toLowerCase());
		} else {
			return a1.order > a2.order ? 1 : -1;
		}
	}

}
