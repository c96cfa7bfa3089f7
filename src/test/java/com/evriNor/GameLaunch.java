/*
 * Builds GameActivity with setup(), which runs create, start, postCreate, resume and visible, then
 * drains the main looper so the callbacks that stubs posted during startup have run. It then
 * prints each engine call that the l stub logged, in order, and each root child's class, its
 * bounds in pixels and its visibility.
 */
package com.evriNor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test (surefire's default patterns skip it): launches GameActivity on a
 * 1280x720 landscape screen, as its host would, and prints what the engine was told and what the
 * screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLaunch {

    @Test
    public void launch() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            System.out.println("engine: " + item.msg);
        }
        for (int index = 0; index < activity.rootLayout.getChildCount(); index++) {
            View view = activity.rootLayout.getChildAt(index);
            // Bounds come from the last layout pass; any visibility other than VISIBLE, GONE
            // included, prints as invisible.
            System.out.println(view.getClass().getName() + " [" + view.getLeft() + "," + view.getTop() + "]-["
                    + view.getRight() + "," + view.getBottom() + "] "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "invisible"));
        }
    }
}
