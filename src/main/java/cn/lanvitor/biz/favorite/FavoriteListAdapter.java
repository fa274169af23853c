/*
 * Binds the page's shared items list to list rows and keeps the page's selection state in step
 * with each row's checkbox. getView inflates a new row on every call and picks the layout by the
 * item's runtime type: DatedEntry, FavoriteGame or ListItem. As rows are drawn, it grows
 * owner.checkedStates. Checkbox changes come back through onCheckedChanged, which stores the
 * state, updates the select-all label and enables or disables the delete button. All of this state
 * lives on the FavoritePage, so the adapter keeps none of its own.
 */
package cn.lanvitor.biz.favorite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DatedEntry;
import cn.lanvitor.model.pojo.FavoriteGame;
import cn.lanvitor.model.pojo.ListItem;
import cn.lanvitor.module.imagecache.BitmapLoader;

class FavoriteListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    final FavoritePage owner;

    FavoriteListAdapter(FavoritePage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a user press on the checkbox changes checkedCount. A setChecked call from getView
        // or from the page also lands here, but it is not counted again.
        if (buttonView.isPressed()) {
            owner.updateCheckedCount(isChecked);
        }
        // The tag holds the row position set in getView, so the state is stored at that row's
        // index.
        owner.checkedStates.set((Integer) buttonView.getTag(), isChecked);
        // The label shows the deselect-all text only when every row is checked, for example 5 of
        // 5.
        if (owner.checkedCount == getCount()) {
            owner.selectAllButton.setText("取消全选");
        } else {
            owner.selectAllButton.setText("全选");
        }
        owner.editView.requestLayout();
        if (owner.checkedCount > 0) {
            owner.enableDeleteButton();
        } else {
            owner.disableDeleteButton();
        }
    }

    @Override
    public int getCount() {
        return owner.items.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused and every call inflates a fresh row. The view stays null
        // only for an item that is none of the three types.
        View view = null;
        if (getItem(position) instanceof DatedEntry) {
            view = LayoutInflater.from(owner.context).inflate(R.layout.more_my_favorite_bookmark_listview_item, null);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbItemId);
            TextView tv = (TextView) view.findViewById(R.id.tvTitle);
            cb.setOnCheckedChangeListener(this);
            // checkedStates grows only when the row at its next unfilled index is drawn. For
            // example, with size 3, drawing position 3 appends false, while an already covered
            // position keeps its stored state.
            if (position == owner.checkedStates.size()) {
                owner.checkedStates.add(false);
            }
            if (owner.editMode) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            // The tag must be set before setChecked, because a change of checked state calls
            // onCheckedChanged, which reads the tag.
            cb.setTag(position);
            cb.setChecked(((Boolean) (owner.checkedStates.get(position))).booleanValue());
            tv.setText(((DatedEntry) (getItem(position))).title);
        } else if (getItem(position) instanceof FavoriteGame) {
            view = LayoutInflater.from(owner.context).inflate(R.layout.more_my_favorite_game_listview_item, null);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbItemId);
            RecyclingImageView icon = (RecyclingImageView) view.findViewById(R.id.ivAppIcon);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView categories = (TextView) view.findViewById(R.id.tvFavoriteGameCategory);
            TextView size = (TextView) view.findViewById(R.id.tvFileLength);
            cb.setOnCheckedChangeListener(this);
            if (position == owner.checkedStates.size()) {
                owner.checkedStates.add(false);
            }
            if (owner.editMode) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            cb.setTag(position);
            cb.setChecked(((Boolean) (owner.checkedStates.get(position))).booleanValue());
            FavoriteGame game = ((FavoriteGame) (getItem(position)));
            title.setText(game.name);
            categories.setText(game.category);
    		size.setText(JsonUtils.formatSize(game.fileSize));
            // The icon is decoded from the local file at game.iconPath, and the default icon is
            // the fallback.
            owner.loadIcon(game, icon);
        } else if (getItem(position) instanceof ListItem) {
            view = LayoutInflater.from(owner.context).inflate(R.layout.more_my_favorite_native_bookmark_listview_item, null);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbItemId);
            RecyclingImageView icon = (RecyclingImageView) view.findViewById(R.id.ivAppIcon);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            TextView name = (TextView) view.findViewById(R.id.tvFavoriteGameName);
            cb.setOnCheckedChangeListener(this);
            if (position == owner.checkedStates.size()) {
                owner.checkedStates.add(false);
            }
            if (owner.editMode) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            cb.setTag(position);
            cb.setChecked(((Boolean) (owner.checkedStates.get(position))).booleanValue());
            ListItem game = ((ListItem) (getItem(position)));
            title.setText(game.url);
            name.setText(game.name);
            // ListItem icons are loaded by tag through BitmapLoader, with the same default
            // drawable.
            BitmapLoader.displayIcon((View) icon, game.tag, R.drawable.default_icon_9u);
        }
        return view;
    }

}
