/*
 * List adapter that renders packet items for PacketManagerPage. It holds the page's own
 * packetItems list, so removals made by RemovePacketItemTask appear after notifyDataSetChanged.
 * Each row shows the file name, game name, size, an icon and a state label. Its delete button
 * reports clicks to the page, carrying the row position as its tag.
 */
package cn.lanvitor.biz.download3;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

class PacketListAdapter extends BaseAdapter {

	/**
	 * Replaced by the list passed to the constructor, which is kept as the same reference rather
	 * than copied.
	 */
	List items = new ArrayList();

	final PacketManagerPage page;

	public PacketListAdapter(PacketManagerPage packetManagerPage,
			List packetItems2) {
		super();
		this.page = packetManagerPage;
		items = packetItems2;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PacketViewHolder viewHolder;
		// Only new rows are inflated and searched for their views. Recycled rows reuse the
		// PacketViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(page.context2).inflate(
					R.layout.packet_manager_listview_item, null);
			viewHolder = new PacketViewHolder(this.page);
			viewHolder.icon = (RecyclingImageView) convertView
					.findViewById(R.id.ivAppIcon);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tvPacketName);
			viewHolder.gameText = (TextView) convertView
					.findViewById(R.id.tvGameName);
			viewHolder.sizeText = (TextView) convertView
					.findViewById(R.id.tvPacketSize);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.tvAppState);
			viewHolder.deleteButton = (Button) convertView.findViewById(R.id.btnItemDelete);
			// The page is the click listener, and its onClick reads this button's tag to find the
			// row.
			viewHolder.deleteButton.setOnClickListener(this.page);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PacketViewHolder) convertView.getTag();
		}
		viewHolder.nameText.setText(((PacketItem) items.get(position)).packet.fileName);
		viewHolder.gameText.setText("游戏 : "+((PacketItem) items.get(position)).packet.gameName);
		viewHolder.sizeText.setText("占用空间 : "
				+ JsonUtils
						.formatSize(((PacketItem) items.get(position)).packet.size));
		PackageInfo packageInfo = null;
		// getPackageInfo throws when the package is not installed. The exception is logged and
		// packageInfo stays null, which selects the uninstalled branch below.
		try {
			packageInfo = this.page.context2.getPackageManager()
					.getPackageInfo(((PacketItem) items.get(position)).packet.packageName,
							0);
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (packageInfo != null) {
			// 已经安装游戏
			viewHolder.icon.setImageDrawable(packageInfo.applicationInfo
					.loadIcon(this.page.context2.getPackageManager()));
			// Installed games always get the red caution label, whatever the database holds.
			viewHolder.stateText.setText(" 谨慎删除 ");
			viewHolder.stateText.setTextColor(Color.WHITE);
			viewHolder.stateText.setBackgroundResource(R.drawable.textview_bg_color_red);
		} else {
			// Falls back to the default icon resource when the item has no bitmap, then rounds the
			// corners with radius 10 at the page's icon size.
			Bitmap bm = ((PacketItem) items.get(position)).icon != null ? ((PacketItem) items
					.get(position)).icon
					: ((BitmapDrawable) page.context2.getResources()
							.getDrawable(R.drawable.default_icon_9u))
							.getBitmap();
			Bitmap bitmap = BitmapUtil.createRoundCornerBitmap(bm, 10.0F,
					page.iconSize, page.iconSize, false);
			viewHolder.icon.setImageBitmap(bitmap);

			viewHolder.stateText.setTextColor(Color.WHITE);
			// A PacketDao record for the package turns the label red; without one the packet is
			// shown as deletable in green. This lookup runs on every bind.
			if (this.page.packetDao
					.getPacket(((PacketItem) items.get(position)).packet.packageName) == null) {
				viewHolder.stateText.setText(" 可删除 ");
				viewHolder.stateText.setBackgroundResource(R.drawable.textview_bg_color_green);
			} else {
				viewHolder.stateText.setText(" 谨慎删除 ");
				viewHolder.stateText.setBackgroundResource(R.drawable.textview_bg_color_red);
			}
		}
		// Set on every bind, recycled rows included, so the tag always matches the position
		// currently shown.
		viewHolder.deleteButton.setTag(position);
		return convertView;
	}
}
