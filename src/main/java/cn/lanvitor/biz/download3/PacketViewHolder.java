/*
 * Holds the views of one list row. They are found once when PacketListAdapter inflates the row and
 * kept as the row view's tag, so recycled rows skip findViewById.
 */
package cn.lanvitor.biz.download3;

import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.RecyclingImageView;

public class PacketViewHolder {
	public RecyclingImageView icon;

	public TextView stateText;

	public TextView sizeText;

	public TextView gameText;

	public Button deleteButton;

	public TextView nameText;

	final PacketManagerPage page;

	public PacketViewHolder(PacketManagerPage packetManagerPage) {
		this.page = packetManagerPage;
	}
}
