/*
 * Drives the assistant manager through the controller's foreground reports and checks that the
 * floating button appears only when the reported foreground package is the application's known
 * game. Each report is followed by draining the main looper, and the assertions then read the
 * manager's floatWindow field directly. Clicking the button must start the assistant activity with
 * the game's package as pkgName. Leaving the game must both clear the manager's field and drop the
 * old window's view.
 */
package cn.lanvitor.biz.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.lanvitor.activity.AssistantActivity;
import cn.lanvitor.biz.BackProcessApp;
import cn.lanvitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J24: the assistant button floats over a running known game only, and opens the assistant for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackProcessApp.class)
public class AssistantTest {

    /** What the foreground-app poller reports: (new foreground, previous foreground, top activity). */
    private static void foreground(AssistantController controller, String pkg, String prev) {
        controller.reportEvent(pkg, prev, "Main");
        // Runs whatever the report queued on the main looper, so the window state has settled
        // before the assertions read floatWindow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonShowsOverGameOnlyAndOpensAssistant() {
        AssistantManager manager = new AssistantManager();
        manager.start();
        AssistantController controller = new AssistantController(manager);

        foreground(controller, "com.example.notes", "com.android.launcher");
        // A non-game package coming to the front must not create a window at all.
        assertNull(manager.floatWindow);

        foreground(controller, BackProcessApp.GAME, "com.example.notes");
        assertNotNull(manager.floatWindow);
        assertNotNull(manager.floatWindow.floatView.getParent());
        manager.floatWindow.floatView.findViewById(R.id.float_id).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BackProcessApp.GAME, opened.getStringExtra("pkgName"));

        // The window is kept before the switch so the test can check that the old window cleared
        // its own floatView, not only that the manager forgot it.
        FloatWindow shown = manager.floatWindow;
        foreground(controller, "com.android.launcher", BackProcessApp.GAME);
        assertNull(manager.floatWindow);
        assertNull(shown.floatView);
    }

    @Test
    public void disabledAssistantShowsNothing() {
        AssistantManager manager = new AssistantManager();
        manager.start();
        // Switched off after start(). With enabled at 0, a game coming to the foreground must
        // still leave floatWindow null.
        manager.enabled = 0;
        foreground(new AssistantController(manager), BackProcessApp.GAME, "com.android.launcher");
        assertNull(manager.floatWindow);
    }
}
