/*
 * Backs a list of recommended games, each with an optional ad statistic and a checked flag, all
 * three kept in parallel lists indexed by position. getView inflates a fresh row, binds name,
 * subtitle and icon from the game's base info, and tags the row with a GameViewHolder. onItemClick
 * uses that tag to flip the checkbox, stores the new state, then reports the checked count and the
 * checked games' combined size to the owning RecommendPage and enables its download button only
 * when the count is nonzero.
 */
package cn.lanvitor.biz.webpage;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.api.bridge.handlers.GameInfo;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.BitmapLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class RecommendGamesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final RecommendPage page;
    private List games = new ArrayList();
    private List adStats = new ArrayList();
    private List checkedStates;

    RecommendGamesAdapter(RecommendPage recommendPage, List list) {
        page = recommendPage;
        // The caller's list is kept by reference, so addItem also grows that list.
        games = list;
        checkedStates = new ArrayList(games.size());
        // Every initial game starts checked, and adStats is padded with null so that all three
        // lists stay the same length and index alike.
        for (int i = 0; i < games.size(); i++) {
            checkedStates.add(Boolean.valueOf(true));
            adStats.add(null);
        }
    }

    /**
     * Appends to all three lists together, keeping their indices aligned; the new game starts
     * checked.
     */
    public void addItem(GameInfo gameInfo, AdStatData adStatInfo) {
        games.add(gameInfo);
        adStats.add(adStatInfo);
        checkedStates.add(Boolean.valueOf(true));
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    public AdStatData getAdStat(int position) {
        return (AdStatData) adStats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final List getCheckedStates() {
        return checkedStates;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(page.context2).inflate(R.layout.recommend_games_item, null);
        GameViewHolder holder = new GameViewHolder(page);
        holder.icon = (RecyclingImageView) v.findViewById(R.id.ivGameIcon);
        holder.name = (TextView) v.findViewById(R.id.tvGameName);
        holder.desc = (TextView) v.findViewById(R.id.tvDesc);
        holder.bottomLine = v.findViewById(R.id.bottom_line);
        holder.checkBox = (CheckBox) v.findViewById(R.id.mCheckbox);
        v.setTag(holder);
        // Only positions 0 to 5 keep a divider. Counting in groups of three, the first of each
        // group gets page.lineMargin added to its left margin and the third to its right; for
        // example position 3 (3 % 3 == 0) is indented on the left, position 4 is untouched, and
        // position 6 has no divider.
        if (position > 5) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.bottomLine
                    .getLayoutParams();
            if (position % 3 == 0) {
                layoutParams.setMargins(
                        layoutParams.leftMargin + page.lineMargin,
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                        layoutParams.bottomMargin
                        );
                holder.bottomLine.setLayoutParams(layoutParams);
            } else if (position % 3 == 2) {
                layoutParams.setMargins(layoutParams.leftMargin,
                        layoutParams.topMargin,
                        layoutParams.rightMargin + page.lineMargin,
                        layoutParams.bottomMargin
                        );
                holder.bottomLine.setLayoutParams(layoutParams);
            }
        }

        GameInfo gameInfo1 = (GameInfo) this.getItem(position);
        String gameName = gameInfo1.getBaseInfo().getString("gameName");
        // A game without a name is treated as an empty cell: all its views are hidden but the row
        // keeps its space.
        if (gameName != null) {
            try {
                holder.name.setText(gameName);
                holder.desc.setText(getSubtitle(gameInfo1));
                String iconUrl = gameInfo1.getBaseInfo().getString("gameIcon");
                BitmapLoader.displayIcon(holder.icon, iconUrl, R.drawable.default_icon_9u);
            } catch (Exception e) {
                Logger.warn("IndexPage#cannot get image icon url#" + " exception:" + e);
            }
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            holder.desc.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return v;

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped so it never reaches the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void onItemClick(AdapterView av, View view, int itemId, long position) {
        // The tag is the holder set in getView, so this relies on rows coming from this adapter.
        GameViewHolder holder = (GameViewHolder) view.getTag();
        holder.checkBox.toggle();
        // The parameter named itemId is the clicked position, used as the index into
        // checkedStates.
        checkedStates.set(itemId, holder.checkBox.isChecked());
        int num = countChecked();
        page.updateHeader(countChecked(), getTotalFileSize());
        if (num == 0) {
            page.downloadButton.setEnabled(false);
        } else {
            page.downloadButton.setEnabled(true);
        }
    }

    public int countChecked() {
        int num = 0;
        Iterator itr = checkedStates.iterator();
        while (itr.hasNext()) {
            num += ((Boolean) itr.next()) ? 1 : 0;
        }
        // Placeholder entries start checked like real ones, so page.placeholderCount is
        // subtracted; for example 7 states with 6 checked and 1 placeholder give 5.
        return num - page.placeholderCount;
    }

    final long getTotalFileSize() {
        long totalSize = 0;
        try {
            // Sums totalFileSize, defaulting to 0, over checked games only; page.totalSize is
            // updated after each addition, so it is left unchanged when nothing is checked. An
            // exception stops the loop and returns the partial sum.
            for (int i = 0; i < games.size(); i++) {
                GameInfo gameInfo = (GameInfo) games.get(i);
                if ((Boolean) checkedStates.get(i)) {
                    totalSize += gameInfo.getKeyInfo().getLong("totalFileSize", 0L);
                    page.totalSize = totalSize;
                }
            }
        } catch (Exception e) {
            Logger.warn("IndexPage#cannot get total file size#" + " exception:" + e);
        }
        return totalSize;
    }

    private String getSubtitle(GameInfo gameInfo) {
        String subtitle = "";
        try {
            // optBoolean yields false when isSimple is missing, so such games get the "公测" prefix
            // rather than a category; the formatted size is appended in both cases. On an
            // exception the text built so far is returned.
            if (!gameInfo.getBaseInfo().getJson().optBoolean("isSimple")) {
                subtitle = "公测 | ";
            } else {
                subtitle = gameInfo.getBaseInfo().getString("category") + " | ";
            }
            subtitle += JsonUtils.formatSize(gameInfo.getKeyInfo().getLong("totalFileSize", 0L));
        } catch (Exception e) {
            Logger.warn("IndexPage#cannot get category#" + " exception:" + e);
        }
        return subtitle;
    }
}
