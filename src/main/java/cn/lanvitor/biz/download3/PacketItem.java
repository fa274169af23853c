package cn.lanvitor.biz.download3;

import android.graphics.Bitmap;

import cn.lanvitor.model.pojo.Packet;

/**
 * One row of the packet list: the packet, its icon (may be null), its type and its sort order.
 */
class PacketItem {

	final Packet packet;
	final Bitmap icon;
	final int type;
	final int order;

	PacketItem(Packet packet, Bitmap icon, int type, int order) {
		this.packet = packet;
		this.icon = icon;
		this.type = type;
		this.order = order;
	}
}
