/*
 * Backs the search dropdown with two sources: a newest-first history of keywords, capped at 30 by
 * addHistoryItem, and a JSONArray of remote suggestions. The showingHistory flag picks the source,
 * and setRemoteResults and showHistory flip it and refresh the list. History mode adds one
 * trailing row that getView draws as the clear entry. The history is kept as a single
 * backtick-joined string, built by serializeHistory and split again by loadHistory.
 */
package cn.lanvitor.biz.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.module.debug.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

class SearchHistoryAdapter extends BaseAdapter {
  final SearchViewPage page;
  /**
   * The count, item lookup and row drawing all branch on this flag, so it must change only
   * together with a refresh.
   */
  boolean showingHistory = true;
  private LinkedList history = new LinkedList();
  Comparator lengthComparator = new LengthComparator(this);
  private JSONArray remoteResults;

  SearchHistoryAdapter(SearchViewPage page) {
    this.page = page;
  }

  public boolean isShowingHistory() {
    return this.showingHistory;
  }

  /**
   * Puts a backtick between entries, so [a, b, c] gives "a`b`c". An empty history gives null, not
   * an empty string.
   */
  final String serializeHistory() {
    String serialized;
    if (this.history.size() > 0) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = this.history.iterator();
      int count = 0;
      while (iterator.hasNext()) {
        builder.append(((String) iterator.next()));
        count += 1;
        if (count < this.history.size()) {
          builder.append('`');
        }
      }

      serialized = builder.toString();
    } else {
      serialized = null;
    }

    return serialized;
  }

  /**
   * Appends to whatever the list already holds. StringTokenizer drops empty tokens, so "a``b"
   * loads as two keywords, and a keyword that contains a backtick comes back split.
   */
  final void loadHistory(String savedHistory) {
    StringTokenizer tokenizer = new StringTokenizer(savedHistory, "`");
    while (tokenizer.hasMoreTokens()) {
      String keyword = tokenizer.nextToken();
      this.history.add(keyword);
    }

    this.page.historyAdapter.notifyDataSetChanged();
  }

  final void clearHistory() {
    this.history.clear();
    // The stored "search_history" preference is removed as well, so the cleared state survives a
    // reload.
    this.page.app.getPrefs().edit().remove("search_history").commit();
    this.notifyDataSetChanged();
  }

  /**
   * Keeps entries unique and newest first. A repeated keyword moves to the front. A new keyword at
   * 30 entries first evicts the oldest, so this call never grows the list past 30.
   */
  final void addHistoryItem(String keyword) {
    int index = this.history.indexOf(keyword);
    if (index == -1) {
      if (this.history.size() >= 30) {
        this.history.removeLast();
      }

      this.history.addFirst(keyword);
    } else {
      // remove(index) returns the removed element, so it goes back in at the head without a second
      // lookup.
      this.history.addFirst(this.history.remove(index));
    }

    this.page.historyAdapter.notifyDataSetChanged();
  }

  final void setRemoteResults(JSONArray results) {
    this.showingHistory = false;
    this.remoteResults = results;
    this.notifyDataSetChanged();
  }

  final void showHistory() {
    this.showingHistory = true;
    this.notifyDataSetChanged();
  }

  public int getCount() {
    int count;
    // Suggestion mode counts the remote entries, or 0 before any are set. Three history keywords
    // give four rows.
    if (!this.showingHistory) {
      if (this.remoteResults != null) {
        count = this.remoteResults.length();
      } else {
        count = 0;
      }
    } else if (this.history.size() > 0) {
      // one extra row for the "clear history" entry
      count = (this.history.size() + 1);
    } else {
      // An empty history shows no rows, not even the clear entry.
      count = 0;
    }

    return count;
  }

  /**
   * A position indexes the active source. A suggestion with no "name" logs the error and yields
   * null. The trailing clear row has no item, so callers must not look it up here.
   */
  public Object getItem(int position) {
    String item = null;
    if (!this.showingHistory) {
      try {
        item = this.remoteResults.getJSONObject(position).getString("name");
      } catch (JSONException e) {
        Logger.error(("Search#SearchHistoryListAdapter getItem JSONException:" + e));
      }
    } else {
      item = ((String) this.history.get(position));
    }

    return item;
  }

  public long getItemId(int position) {
    return ((long) position);
  }

  /**
   * A row is inflated once and its views are cached in the tag, so a recycled row skips
   * findViewById. The page is the click listener for both add buttons.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    SearchHistoryViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(this.page.context).inflate(R.layout.home_ninegame_search_history_listview_item, null);
      holder = new SearchHistoryViewHolder(this.page);
      holder.iconView = ((ImageView) convertView.findViewById(R.id.btnItemIcon));
      holder.keywordView = ((TextView) convertView.findViewById(R.id.tvKeyword));
      holder.addButton = ((ImageView) convertView.findViewById(R.id.btnItemAdd));
      holder.addButton.setOnClickListener(this.page);
      holder.addBgButton = ((ImageView) convertView.findViewById(R.id.btnItemAddBG));
      holder.addBgButton.setOnClickListener(this.page);
      holder.clearButton = ((TextView) convertView.findViewById(R.id.tvClearHistory));
      convertView.setTag(holder);
    } else {
      holder = ((SearchHistoryViewHolder) convertView.getTag());
    }

    // A position at or past the history size is the clear row, where only the clear label stays
    // visible; 8 is View.GONE and 0 is View.VISIBLE.
    if ((this.showingHistory) && (position >= this.history.size())) {
      holder.iconView.setVisibility(8);
      holder.keywordView.setText("");
      holder.addButton.setVisibility(8);
      holder.addBgButton.setVisibility(8);
      holder.clearButton.setVisibility(0);
    } else {
      // Every field is reset here because a recycled view may come from the clear row.
      holder.keywordView.setText(((String) this.getItem(position)));
      holder.keywordView.setTextColor(this.page.resources.getColor(R.color.black));
      holder.keywordView.setGravity(3);
      holder.iconView.setVisibility(0);
      // Suggestion rows hide the icon, and history rows show the search_icon_time drawable.
      if (!this.isShowingHistory()) {
        holder.iconView.setVisibility(8);
      } else {
        holder.iconView.setImageResource(R.drawable.search_icon_time);
      }

      holder.addButton.setVisibility(0);
      holder.addBgButton.setVisibility(0);
      holder.clearButton.setVisibility(8);
    }

    return convertView;
  }

  /**
   * Reads "gameid" from the remote entry at position and returns 0 when the field is missing or
   * not numeric. It reads remoteResults directly, so call it only after setRemoteResults.
   */
  public int getGameId(int position) {
    int gameId = 0;
    try {
      gameId = this.remoteResults.getJSONObject(position).getInt("gameid");
    } catch (JSONException e) {
      Logger.error(("Search#SearchHistoryListAdapter getGameID JSONException:" + e));
    }

    return gameId;
  }
}
