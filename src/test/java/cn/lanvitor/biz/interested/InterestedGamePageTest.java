/*
 * Seeds the interest manager with two followed games, opens the followed-games screen and checks
 * that both games are listed. It then taps the first row's delete button and confirms the dialog.
 * The row's tag identifies the game that was dropped, so the assertions do not depend on list
 * order: the tagged game must no longer be followed, and the other one still must be.
 */
package cn.lanvitor.biz.interested;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.lanvitor.R;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13: the followed-games screen lists the follows of a signed-out user and unfollows one after confirming. */
@RunWith(RobolectricTestRunner.class)
public class InterestedGamePageTest {

    /**
     * Builds a followed game with empty summary and icon fields and the followed flag set.
     */
    private static FollowGame game(int id, String pkg, String title) {
        FollowGame g = new FollowGame();
        g.gameId = id;
        g.packageName = pkg;
        g.title = title;
        g.summary = "";
        g.iconUrl = "";
        g.iconDestPath = "";
        g.followed = true;
        return g;
    }

    @Test
    public void followedGameIsUnfollowedFromItsRow() {
        ArrayList<FollowGame> follows = new ArrayList<FollowGame>();
        follows.add(game(501, "com.example.a", "Game A"));
        follows.add(game(502, "com.example.b", "Game B"));
        InterestManager.getInstance().addInterestedGames(follows, false);

        InterestedGamePage page = FeatureScreens.open(InterestedGamePage.class, null);
        final ListView list = (ListView) page.getRootView().findViewById(R.id.lvInterestGame);
        // Waits for both the adapter count and the laid-out children, because the delete button is
        // read from a child view that does not exist before layout.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals(2, list.getCount());
        assertTrue(InterestManager.getInstance().isInterested(501) && InterestManager.getInstance().isInterested(502));

        View delete = list.getChildAt(0).findViewById(R.id.btnItemDelete);
        // The button's tag carries its row's FollowGame, which tells the test which game the click
        // targets.
        FollowGame removed = (FollowGame) delete.getTag();
        delete.performClick();
        // Confirms the message box; the unfollow happens only after this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        assertEquals(1, list.getCount());
        assertFalse(InterestManager.getInstance().isInterested(removed.gameId));
        // Whichever of 501 and 502 was removed, the other one must stay followed.
        assertTrue(InterestManager.getInstance().isInterested(removed.gameId == 501 ? 502 : 501));
    }
}
