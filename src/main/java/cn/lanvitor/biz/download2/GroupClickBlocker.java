/*
 * Consumes every group-header click on the upgrade list.
 */
package cn.lanvitor.biz.download2;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker
  implements ExpandableListView.OnGroupClickListener
{
  final MyGamesUpgradePage page;

  GroupClickBlocker(MyGamesUpgradePage upgradePage)
  {
    this.page = upgradePage;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
  {
    // Returning true swallows the click, so the groups that initServices expands never collapse.
    return true;
  }
}
