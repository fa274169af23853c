/*
 * Feeds the popup's menu entries into a ListView, one row per PriorityItem showing its icon, its
 * title and an optional badge. Each call reads the owning MoreMenuPopup's menuItems and context
 * directly, so the row count and contents follow whatever that list holds when the list view asks
 * for them. Rows are reused through a holder kept in the row's tag. Each item's enabled flag and
 * level decide whether its badge shows and how it looks.
 */
package cn.lanvitor.biz.menu;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.PriorityItem;

class MenuAdapter extends BaseAdapter {
    final MoreMenuPopup popup;

    MenuAdapter(MoreMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public int getCount() {
        return popup.menuItems.size();
    }

    @Override
    public Object getItem(int i) {
        return popup.menuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MenuItemViewHolder holder;
        // A new row is inflated only when no recycled view is offered. The holder caches the child
        // views and wraps the badge text view in a BadgeView, so later calls skip the lookups.
        if(convertView == null){
            holder = new MenuItemViewHolder();
            convertView = LayoutInflater.from(popup.context).inflate(R.layout.item_icon_text, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.text);
            holder.badgeText = (TextView) convertView.findViewById(R.id.text_badge);
            holder.badge = new BadgeView(popup.context, holder.badgeText);
            convertView.setTag(holder);
        }else{
            holder = (MenuItemViewHolder)convertView.getTag();
        }
        PriorityItem item = (PriorityItem)popup.menuItems.get(i);
        if(item != null){
            // item.id holds a drawable resource id, not a row id.
            holder.icon.setImageResource(item.id);
            holder.title.setText(item.name);
            if(item.enabled){
                switch (item.level){
                    case 2:
                        holder.badge.setBackgroundResource(R.drawable.icon_notification);
                        // Counts above 99 are capped, so 150 shows as 99+ and 7 shows as 7.
                        String text = item.count > 99 ? "99+" : String.valueOf(item.count);
                        holder.badge.setText(text);
                        holder.badge.setGravity(Gravity.CENTER);
                        holder.badge.setBadgePosition(5);
                        break;
                    // Level 3 draws only the new-marker background, with empty text.
                    case 3:
                        holder.badge.setBackgroundResource(R.drawable.icon_new);
                        holder.badge.setText("");
                        holder.badge.setGravity(Gravity.CENTER);
                        holder.badge.setBadgePosition(5);
                        break;
                }
                holder.badge.show();
            }else{
                holder.badge.hide();
            }
        }
        return convertView;
    }
}
