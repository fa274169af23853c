/*
 * Feeds an expandable list from owner.groups, a list whose entries are lists of UpgradeItem rows.
 * Counts are read from it live, so the owner must notify the list after changing it. Group 0 rows
 * show the upgrade label and expand while their state is checked. Rows in later groups show
 * owner.unignoreText and stay collapsed. Each row view keeps an UpgradeViewHolder as its tag, and
 * both buttons report clicks to the owner with that holder as their tag.
 */
package cn.lanvitor.biz.download2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NewGamePkgInfo;

import java.util.List;

public class UpgradeListAdapter extends BaseExpandableListAdapter {
    
    final MyGamesUpgradePage owner;

    public UpgradeListAdapter(MyGamesUpgradePage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) owner.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is allowed only because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        UpgradeViewHolder vh;

        // Views are looked up once per inflated row; the holder stored as the tag lets recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.context2).inflate(R.layout.main_my_games_upgrade_listview_item, null);
            vh = new UpgradeViewHolder(owner);
            vh.icon = (ImageView)convertView.findViewById(R.id.ivAppIcon);
            vh.name = (TextView)convertView.findViewById(R.id.tvAppName);
            vh.curVersion = (TextView)convertView.findViewById(R.id.tvCurVersion);
            vh.newVersion = (TextView)convertView.findViewById(R.id.tvNewVersion);
            vh.interval = (TextView)convertView.findViewById(R.id.tvInterval);
            vh.fileLength = (TextView)convertView.findViewById(R.id.tvFileLength);
            vh.titleNew = (TextView) convertView.findViewById(R.id.tvTitleNew);
            vh.titleNow = (TextView) convertView.findViewById(R.id.tvTitleNow);
            vh.expandable = convertView.findViewById(R.id.expandable);
            vh.upgradeDesc = (TextView)convertView.findViewById(R.id.tvUpgradeDesc);
            vh.upgradeButton = (Button)convertView.findViewById(R.id.btnUpgrade);
            // Both buttons report to the page, which reaches the row through the holder set as
            // each button's tag.
            vh.upgradeButton.setOnClickListener(owner);
            vh.ignoreButton = (Button)convertView.findViewById(R.id.btnIgnoreUpgrade);
            vh.ignoreButton.setOnClickListener(owner);
            vh.divider = (ImageView)convertView.findViewById(R.id.divider);
            vh.listMark = (ImageView)convertView.findViewById(R.id.listMark);
            vh.updating = (TextView)convertView.findViewById(R.id.tvUpdating);
            convertView.setTag(vh);
        } else {
            vh = (UpgradeViewHolder)convertView.getTag();
        }
        
        // Reset on every bind because a recycled view may now show another child; position holds
        // the child index, not the group.
        vh.view = convertView;
        vh.position = childPosition;

        UpgradeItem item = (UpgradeItem)((List) owner.groups.get(groupPosition)).get(childPosition);
        if (groupPosition == 0) {
            vh.upgradeButton.setText(R.string.upgrade);
            // A missing state counts as unchecked, so the row stays collapsed with its divider
            // showing.
            if (item.state != null && item.state.checked) {
                vh.expandable.setVisibility(View.VISIBLE);
                vh.divider.setVisibility(View.GONE);
            } else {
                vh.expandable.setVisibility(View.GONE);
                vh.divider.setVisibility(View.VISIBLE);
            }
            vh.listMark.setVisibility(View.VISIBLE);
        } else {
            vh.upgradeButton.setText(owner.unignoreText);
            // Clearing checked means a row moved back to group 0 starts collapsed; rows in later
            // groups need a non-null state.
            item.state.checked = false;
            vh.expandable.setVisibility(View.GONE);
            vh.divider.setVisibility(View.VISIBLE);
            vh.listMark.setVisibility(View.INVISIBLE);
        }

        InstalledGameInfo installedInfo = item.installedInfo;
        DownloadRecord downloadRecord = item.downloadRecord;
        if (installedInfo != null) {
            NewGamePkgInfo pkgInfo = installedInfo.pkgInfo;
            
            // Group 0 may show no icon when the package manager gives none. Later groups fall back
            // to the bundled icon, so the gray copy below always has a source.
            if (groupPosition == 0) {
                vh.icon.setBackgroundDrawable(item.installedInfo.getAppIcon(owner.packageManager));
            } else {
                Drawable icon = item.installedInfo.getAppIcon(owner.packageManager);
                if (icon == null) {
                    icon = owner.app.getResources().getDrawable(R.drawable.cm_ico);
                }
                vh.icon.setBackgroundDrawable(icon);
                // A second drawable is built from the icon's constant state and handed, with the
                // image view, to owner.setGrayIcon.
                Drawable grayIcon = icon.getConstantState().newDrawable();
                owner.setGrayIcon(vh.icon, grayIcon);
            }
            
            // The name is cached in title only when installedInfo.gameId is positive. Otherwise the
            // label is read from the package manager on every bind.
            if (item.title == null) {
                if (item.installedInfo.gameId > 0) {
                    item.title = item.installedInfo.appName;
                    vh.name.setText(item.title);
                } else {
                    vh.name.setText(installedInfo.getAppLabel(owner.packageManager, null));
                }
            } else {
                vh.name.setText(item.title);
            }
            
            // The owner updates the row from the item's download record and the group index.
            owner.updateRowForRecord(downloadRecord, vh, groupPosition);
            
            vh.curVersion.setText("V" + installedInfo.versionName);
            if (pkgInfo != null) {
                // Versions get a V prefix, e.g. versionName 2.1 shows as V2.1.
                vh.newVersion.setText("V"+pkgInfo.versionName);
                vh.fileLength.setText(JsonUtils.formatSize(pkgInfo.fileSize));
                vh.interval.setText(owner.resources.getText(R.string.upgrade_listview_item_interval));
                
                String description = pkgInfo.description;
                // An empty description shows fixed placeholder text; description must be non-null
                // here, since length() is called on it.
                if (description.length() == 0) {
                    vh.upgradeDesc.setText("暂无更新说明");
                } else {
                    vh.upgradeDesc.setText(description);
                }
            } else {
                // Without package info, fixed text replaces the new version and the other fields
                // are blanked, so a recycled row shows nothing stale.
                vh.newVersion.setText("暂无更新");
                vh.fileLength.setText("");
                
                vh.upgradeDesc.setText("");
                vh.interval.setText("");
            }

        } else {
            // Without installedInfo every field is cleared, so a recycled row never keeps another
            // app's values.
            vh.icon.setBackgroundDrawable(null);
            vh.name.setText("");
            vh.curVersion.setText("");
            vh.newVersion.setText("");
            vh.fileLength.setText("");
            vh.upgradeDesc.setText("");
            vh.interval.setText("");
        }
        vh.ignoreButton.setTag(vh);
        vh.upgradeButton.setTag(vh);
        
        // The bottom margin is reapplied from owner.hiddenMargin on each bind by editing the
        // params in place; the cast requires the area's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.expandable.getLayoutParams();
        params.bottomMargin = owner.hiddenMargin;
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((List) owner.groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return owner.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View view, ViewGroup parent) {
        // Headers reuse the supplied view and change only the ignore-list label, which is hidden
        // for group 0 and for any later group with no children.
        if (view == null) {
            view = LayoutInflater.from(owner.context2).inflate(R.layout.main_my_games_upgrade_listview_title_item, null);
        } 
        if (groupPosition == 0) {
            view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
        } else {
            if (getChildrenCount(groupPosition) == 0) {
                view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the list not to match rows across data changes by their ids.
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
