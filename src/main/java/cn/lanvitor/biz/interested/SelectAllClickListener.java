/*
 * Click handler for the edit panel's select-all button. It checks every row unless all are already
 * checked, in which case it clears them. Then it redraws the rows and refreshes the panel's button
 * texts.
 */
package cn.lanvitor.biz.interested;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final InterestedGamePage owner;

    SelectAllClickListener(InterestedGamePage page) {
        owner = page;
    }

    @Override
    public void onClick(View v) {
        if (owner.selectionHelper.isAllChecked()) {
            owner.selectionHelper.selectAll(false);
        } else {
            owner.selectionHelper.selectAll(true);
        }

        owner.adapter.notifyDataSetChanged();
        owner.updateEditPanel();
    }
}
