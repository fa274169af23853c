package cn.lanvitor.biz.download2;

import android.view.View;
import android.widget.ExpandableListView;

class GroupClickBlocker
  implements ExpandableListView.OnGroupClickListener
{
  final MyGamesUpgradePage page;

  GroupClickBlocker(MyGamesUpgradePage paramMyGamesUpgradePage)
  {
    this.page = paramMyGamesUpgradePage;
  }

  @Override
  public boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong)
  {
    // Consuming every group click keeps both groups expanded as initServices left them.
    return true;
  }
}
