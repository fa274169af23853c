/*
 * Handles the end of the upgrade-all button's animation; the start and repeat callbacks do
 * nothing.
 */
package cn.lanvitor.biz.download2;

import android.view.animation.Animation;

class AnimationEndListener
  implements Animation.AnimationListener
{
  final MyGamesUpgradePage page;

  AnimationEndListener(MyGamesUpgradePage upgradePage)
  {
    this.page = upgradePage;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // updateViewState records lastVisibility when it starts this animation. Setting the visibility
    // before the replay makes the two values match, so the replay's own end does not trigger
    // another one.
    if (this.page.lastVisibility != this.page.upgradeAllButton.getVisibility())
    {
      this.page.upgradeAllButton.setVisibility(this.page.lastVisibility);
      this.page.upgradeAllButton.startAnimation(this.page.hideAnimation);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }
}
