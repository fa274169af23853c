/*
 * Binds DiscoveryItem rows to a list. Each row shows an icon, a name cut to six characters, an
 * optional count or dot badge, optional guide text and guide picture, and a section header only on
 * the first row of its section. A section is identified by the hash of the item's section key, and
 * getView uses the SectionIndexer methods to decide where headers go. Row views are reused through
 * a DiscoveryViewHolder kept in each view's tag.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.module.imagecache.BitmapLoader;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter implements SectionIndexer {

	private List items;
	private LayoutInflater inflater;
	/**
	 * Pixel sizes read once from dimension resources. Images are requested as squares of these
	 * sizes.
	 */
	private int iconSize = 0;
	private int imageSize = 0;

	public DiscoveryAdapter(Context context, List items) { 
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.iconSize = context.getResources().getDimensionPixelSize(
				R.dimen.discovery_icon_size);
		this.imageSize = context.getResources().getDimensionPixelSize(
				R.dimen.discovery_image_size);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DiscoveryViewHolder holder;

		// A new row is inflated and its subviews are looked up once. Recycled rows reuse the
		// holder stored in their tag.
		if (null == convertView) {
			holder = new DiscoveryViewHolder(this);
			convertView = inflater.inflate(R.layout.discovery_page_item, null);

			holder.catalogView = convertView.findViewById(R.id.viewCatalog);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.tvIcon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.flagNum = (TextView) convertView
					.findViewById(R.id.tvFlagNum);
			holder.flagPoint = (ImageView) convertView
					.findViewById(R.id.imgFlagPoint);
			holder.guideText = (TextView) convertView
					.findViewById(R.id.tvGuideText);
			holder.guidePic = (ImageView) convertView
					.findViewById(R.id.ivGuidePic);
			
			holder.gotoIcon = (ImageView) convertView
					.findViewById(R.id.ivGoto);

			convertView.setTag(holder);
			convertView.setClickable(false);
			convertView.setFocusable(false);
		} else {
			holder = (DiscoveryViewHolder) convertView.getTag();
		}

        // Process catalog view    	
		if (position == getPositionForSection(getSectionForPosition(position))) {
			// The header shows only on the first row with a given section key. For example, keys
			// A, A, B give headers on rows 0 and 2.
			holder.catalogView.setVisibility(View.VISIBLE);
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}
	 
		BitmapLoader.displayBackground((View) holder.iconView,
				((DiscoveryItem) items.get(position)).getIconUrl(), this.iconSize, this.iconSize, 0.0F, R.drawable.default_icon_9u);

		String name = ((DiscoveryItem) items.get(position)).getName();
		// Names longer than six characters are cut, so a nine-character name shows only its first
		// six.
		if (name.length() > 6) {
			holder.nameView.setText(name.substring(0, 6));
		} else {
			holder.nameView.setText(name);
		}

		// Both flag fields are numeric strings. Integer.parseInt throws NumberFormatException for
		// null or non-numeric values.
		int flagType = Integer.parseInt(((DiscoveryItem) items.get(position)).getFlagType());
		int flagNum = Integer
				.parseInt(((DiscoveryItem) items.get(position)).getFlagNumber());

		// 1:number tag , 2: dot tag , 0: empty
		switch (flagType) {
		// Flag types outside 0 to 2 match no case and leave both badge views as a recycled row
		// left them.
		case 0:
			holder.flagNum.setVisibility(View.GONE);
			holder.flagPoint.setVisibility(View.GONE);
			break;
		case 1:
			holder.flagNum.setVisibility(View.VISIBLE);
			holder.flagPoint.setVisibility(View.GONE);
			
			// 1~99 -> show the number, otherwise show "99+"
			if (flagNum > 0 && flagNum <= 99) {
				holder.flagNum.setText("" + flagNum);
			}
			// For example, a count of 42 shows 42 and a count of 150 shows 99+.
			if (flagNum > 99) {
				holder.flagNum.setText("99+");
			}
			// A zero or negative count hides the number badge even for type 1.
			if (flagNum <= 0) {
				holder.flagNum.setVisibility(View.GONE);
			}
			break;
		case 2:
			// The dot shows only when the count is positive. The number itself is never shown for
			// type 2.
			if (flagNum > 0) {
				holder.flagNum.setVisibility(View.GONE);
				holder.flagPoint.setVisibility(View.VISIBLE);
			} else {
				holder.flagNum.setVisibility(View.GONE);
				holder.flagPoint.setVisibility(View.GONE);
			}
			break;
		}

		if (((DiscoveryItem) items.get(position)).getGuideText() == null
				|| ((DiscoveryItem) items.get(position)).getGuideText()
						.equals("")) {
			// Guide text is hidden when it is null or empty, and otherwise cut to ten characters.
			holder.guideText.setVisibility(View.GONE);
		} else {
			// ######### GUIDE TEXT
			holder.guideText.setVisibility(View.VISIBLE);
			String guideText = ((DiscoveryItem) items.get(position))
					.getGuideText();
			if (guideText.length() > 10) {
				holder.guideText.setText(guideText.substring(0,
						10));
			} else {
				holder.guideText.setText(guideText);
			}
		}
		// ######### GUIDE PICTURE

		if (!TextUtils.isEmpty(((DiscoveryItem) items.get(position))
				.getGuidePicUrl())) {
			holder.guidePic.setVisibility(View.VISIBLE);
			BitmapLoader.displayBackground((View) holder.guidePic,
					((DiscoveryItem) items.get(position)).getGuidePicUrl(),
					this.imageSize, this.imageSize, 0.0F, R.drawable.default_icon_9u);
		} else {
			// Without a guide picture URL the view is hidden, so a recycled row does not show an
			// earlier image.
			holder.guidePic.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		// No section objects are exposed. Section numbers are the key hash codes below.
		return new Object[0];
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the String hash of the section key, so equal keys always share a
		// section.
		return ((DiscoveryItem) items.get(position)).getSectionKey().hashCode();
	}

	@Override
	public int getPositionForSection(int sectionNo) {
		// Scans linearly and returns the first row whose key hash matches, or -1. getView calls it
		// for every row bound.
		for (int i = 0, n = getCount(); i < n; i++) {
			if (((DiscoveryItem) items.get(i)).getSectionKey().hashCode() == sectionNo) {
				return i;
			}
		}
		return -1;
	}
}
