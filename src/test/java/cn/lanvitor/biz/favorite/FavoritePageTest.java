/*
 * Adds two favorites and opens the favorites page, then waits until both rows are bound and laid
 * out. It long-presses the first row and deletes it through the confirm dialog. It then checks
 * that only the second favorite remains, both in the list and in FavoriteUtil, and that the delete
 * button is disabled again.
 */
package cn.lanvitor.biz.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.lanvitor.R;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.model.pojo.ListItem;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11: the favorites screen lists what pages added and deletes the rows chosen by long press. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePageTest {

    @Test
    public void longPressedFavoriteIsDeletedAfterConfirming() {
        FavoriteUtil.addFavorite(new ListItem("Game A", "a", "http://game.example/1", "http://game.example/a.html", "game"));
        FavoriteUtil.addFavorite(new ListItem("Game B", "b", "http://game.example/2", "http://game.example/b.html", "game"));

        View root = FeatureScreens.open(FavoritePage2.class, null).getRootView();
        final ListView list = (ListView) root.findViewById(R.id.lvFavoriteBookmarks);
        // Waits for layout as well as for the count, because getChildAt(0) below needs a real row
        // view; the await result is not asserted, so the two assertEquals after it report a
        // timeout.
        FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals(2, list.getCount());
        assertEquals("rows laid out", 2, list.getChildCount());

        ListItem first = (ListItem) list.getAdapter().getItem(0);
        // Calls the listener directly instead of simulating a touch; selecting row 0 this way is
        // what enables the delete button.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View delete = root.findViewById(R.id.btnDeleteBookmarks);
        assertTrue(delete.isEnabled());
        delete.performClick();
        // The deletion only takes effect after messageBoxBtn2 in the latest dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();

        assertEquals(1, list.getAdapter().getCount());
        ListItem kept = (ListItem) list.getAdapter().getItem(0);
        // Favorites are looked up by iconUrl, so the check follows the row items and not their
        // titles.
        assertFalse(FavoriteUtil.isFavorite(first.iconUrl));
        assertTrue(FavoriteUtil.isFavorite(kept.iconUrl));
        assertFalse(delete.isEnabled());
    }
}
