/*
 * Holds the views of one recommended-game row built by RecommendGamesAdapter.getView, which stores
 * it as the row's tag so onItemClick can reach the checkbox again.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanvitor.biz.base.ui.RecyclingImageView;

public class GameViewHolder {
    final RecommendPage page;

    /** 游戏展示图标 */
    public RecyclingImageView icon;

    /** 游戏展示名称 */
    public TextView name;

    /** 游戏描述 */
    public TextView desc;

    /** 推荐游戏分割线 */
    public View bottomLine;

    /** 游戏选中框 */
    public CheckBox checkBox;

    public GameViewHolder(RecommendPage recommendPage) {
        page = recommendPage;
    }
}
