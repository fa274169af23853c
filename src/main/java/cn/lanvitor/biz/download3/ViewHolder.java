/*
 * Row view cache for PkgListAdapter, kept as the row's tag. position and timestamp (the item size)
 * are refreshed in each getView, and index rows fill only indexView.
 */
package cn.lanvitor.biz.download3;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.RecyclingImageView;

public class ViewHolder {

	public int position;

	public CheckBox checkBox;

	public RecyclingImageView iconView;

	public TextView nameView;

	public TextView infoView;

	public Button actionButton;

	public TextView indexView;

	public View expandView;

	public long timestamp;

	final PkgsPage owner;

	public ViewHolder(PkgsPage owner) {
		this.owner = owner;
	}
}
