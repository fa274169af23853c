/*
 * Click handler for the header edit button. It records the edit statistic on every click, but
 * enters selection mode only when the list has at least one row.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

import cn.lanvitor.biz.stat.StatisticsManager;

/**
 * Class EditClickListener 编辑按钮的监听器
 * 
 */
class EditClickListener implements View.OnClickListener {
    final InterestedGamePage owner;

    EditClickListener(InterestedGamePage page) {
        owner = page;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().addStat("btn_edit`wdgz``");
        if (owner.listView.getCount() > 0) {
            owner.setEditMode(true);
        }

    }
}
