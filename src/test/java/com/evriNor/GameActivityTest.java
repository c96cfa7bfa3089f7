/*
 * Drives GameActivity under Robolectric and checks it only through what the stubs record: engine
 * calls that the l stub logs under the tag "engine", dialogs and ads that the a_2 and AdMob stubs
 * produce, and the root layout's children. create writes the online params into the preferences
 * file that the OnlineConfigAgent stub reads, then builds the activity; launch also runs start
 * through visible. The stubs post their callbacks to the main looper, which Robolectric runs only
 * when told, so each step that expects a callback's effect idles first. restoreStatics undoes the
 * static settings that tests change, since statics outlive a test.
 */
package com.evriNor;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.a_2;
import com.chartboost.sdk.b_2;
import com.cocos2dx.lib.l;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * mdpi makes one dp one pixel, so the screen is 1280 by 720 pixels, the size every coordinate
 * below is worked against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameActivityTest {

    /**
     * controlType 8 is the five-key pad that the layout tests expect, which with the game view and
     * banner gives the 2 + 5 children asserted below.
     */
    @After
    public void restoreStatics() {
        GameActivity.controlType = 8;
        GameActivity.buildControls = true;
        GameActivity.designWidth = 0;
        GameActivity.touchMode = 0;
    }

    /** Puts online params (name, value pairs) where the agent keeps what its server sent. */
    private static ActivityController<GameActivity> create(String... params) {
        // The OnlineConfigAgent stub's getConfigParam reads this same file, so these pairs become
        // the activity's online params; they are committed before the activity is built.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit();
        // params[0] is a name, params[1] its value, and so on; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < params.length; index += 2) editor.putString(params[index], params[index + 1]);
        editor.commit();
        // Only onCreate has run on return, which lets a test set fields between create and start.
        return Robolectric.buildActivity(GameActivity.class).create();
    }

    private static GameActivity launch(String... params) {
        // visible attaches the window, so views get laid out and receive dispatched touches; idle
        // then runs what the stubs posted during startup.
        GameActivity activity = create(params).start().resume().visible().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every main-looper message due at the current clock time without moving the clock;
        // delayed messages need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> engine(String call) {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            // Matching the name plus "(" keeps one call name from matching a longer one;
            // engine("m") gives lines such as "m(0, 0, 29, 1, 0)", in log order.
            if (item.msg.startsWith(call + "(")) calls.add(item.msg);
        }
        return calls;
    }

    /** A touch with one pointer for each x, y pair, dispatched through the window as the system does. */
    private static void touch(GameActivity activity, int action, float... xy) {
        // Each x, y pair becomes one pointer whose id is its index: 75, 510, 75, 645 makes pointer
        // 0 at 75, 510 and pointer 1 at 75, 645.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int index = 0; index < properties.length; index++) {
            properties[index] = new MotionEvent.PointerProperties();
            properties[index].id = index;
            coords[index] = new MotionEvent.PointerCoords();
            coords[index].x = xy[2 * index];
            coords[index].y = xy[2 * index + 1];
        }
        long time = SystemClock.uptimeMillis();
        // Down time equals event time; after the pointers come metaState and buttonState 0, x and
        // y precision 1, then device id, edge flags, source and flags 0. dispatchTouchEvent lets
        // the window's views see the event before the activity's onTouchEvent.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private static boolean back(GameActivity activity) {
        // Calls onKeyDown directly, with no key-up, so the result is the activity's own answer on
        // whether it consumed Back.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static AlertDialog shownDialog() {
        // The message is how these tests tell that an ad's closing or the Back key reached the
        // exit dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure to exit this game?", shadowOf(dialog).getMessage());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void launchStartsEngineWithScreenAndDesignScalesAndLoadsStartAd() {
        // With the 1280-pixel-wide screen, the expected 0.5 in the i line below matches 640 /
        // 1280.
        GameActivity.designWidth = 640;
        GameActivity activity = create().get();
        // The start interstitial's closing then opens the exit dialog, which shows it loaded and showed.
        activity.exitOnAdClose = true;
        idle();
        shownDialog();
        assertSame(activity, GameActivity.instance);
        // The engine stub's statics point back at this activity and its handler; l.i uses ca to
        // call initViews(0).
        assertSame(activity, l.ca);
        assertSame(GameActivity.gameHandler, l.m);
        assertEquals(activity.getFilesDir().getAbsolutePath(), GameActivity.filesPath);
        assertEquals(35, GameActivity.sdkVersion);
        assertEquals(asList("i(1280, 720, 0.5, 1.0, 0.0)"), engine("i"));
    }

    @Test
    public void gameViewBannerAndPad() {
        GameActivity activity = launch();
        assertTrue(activity.rootLayout.getChildAt(0) instanceof RendererView);
        View banner = activity.rootLayout.getChildAt(1);
        assertTrue(banner instanceof AdView);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Game view, banner, then the five keys of controlType 8.
        assertEquals(2 + 5, activity.rootLayout.getChildCount());
        assertTrue(GameActivity.keyControls.layoutBuilt);
        activity.initViews(1);
        // initViews(1) puts an OpenGlView at index 7, after the seven children counted above.
        assertTrue(activity.rootLayout.getChildAt(7) instanceof OpenGlView);
    }

    @Test
    public void onlineParamsOtherThanBanner1HideTheBannerAndNonNumericKeepDefaults() {
        GameActivity activity = launch("param_banner", "0");
        // A numeric value other than 1 hides the banner with INVISIBLE, which keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, activity.rootLayout.getChildAt(1).getVisibility());
        // Same preferences file as before, so "abc" replaces "0"; non-numeric values leave the
        // banner visible and the end ad type at 0.
        activity = launch("param_banner", "abc", "param_end", "abc");
        assertEquals(View.VISIBLE, activity.rootLayout.getChildAt(1).getVisibility());
        back(activity); // end ad type stays 0: the interstitial, whose closing opens the dialog
        idle();
        shownDialog();
    }

    @Test
    public void padLayoutPlacesKeysOnceAndOnlyForKnownTypes() {
        GameActivity activity = launch();
        StringBuilder places = new StringBuilder();
        for (ControlPad.KeyLayout key : GameActivity.keyControls.keyLayouts) {
            places.append(key.keyCode).append(':').append(key.getLeft()).append(',').append(key.getTop()).append(',')
                    .append(key.getWidth()).append(' ');
        }
        // keyCode:left,top,width. On the left, 450 + 120 + 15 = 585 and 585 + 120 + 15 = 720, the
        // screen's bottom; on the right, 1145 + 120 + 15 = 1280.
        assertEquals("29:15,450,120 32:15,585,120 62:1010,540,120 51:1145,405,120 47:1145,540,120 ", places.toString());
        GameActivity.keyControls.layoutKeys();
        // A second layoutKeys adds no views: still 7 children.
        assertEquals(7, activity.rootLayout.getChildCount());

        // Expected key counts for controlType 0 to 9; type 9 gets none, yet layoutBuilt still
        // turns true.
        int[] keyCounts = {6, 6, 5, 4, 4, 4, 3, 3, 5, 0};
        for (int type = 0; type < keyCounts.length; type++) {
            GameActivity.controlType = type;
            // A separate pad on a detached FrameLayout, so the activity's own pad and root stay
            // untouched.
            ControlPad pad = new ControlPad(activity, new FrameLayout(activity), GameActivity.gameHandler,
                    activity.getResources().getDisplayMetrics());
            pad.layoutKeys();
            assertEquals(keyCounts[type], pad.keyLayouts.size());
            assertTrue(pad.layoutBuilt);
        }
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void padScalesSizesAndMarginsByScreenWidth() {
        launch();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) GameActivity.keyControls.keyLayouts.get(0).getLayoutParams();
        // A 1920-pixel width is 1.5 times 1280: width 120 becomes 180 and margin 15 becomes 22.5,
        // which comes out as 22. The bottom margin 22 * 2 + 180 = 224 matches 15 * 2 + 120 = 150
        // at 1280 (720 - 570).
        assertEquals(180, params.width);
        assertEquals(22, params.leftMargin);
        assertEquals(22 * 2 + 180, params.bottomMargin);
    }

    @Test
    public void padKeysGrowWhileHeldAndSendTheirCodesNotTouches() {
        GameActivity activity = launch();
        View left = GameActivity.keyControls.keyLayouts.get(0), right = GameActivity.keyControls.keyLayouts.get(1);
        // 75, 510 is inside the left key (15 to 135 across, 450 to 570 down); while it is held,
        // the key grows 4 pixels to 124.
        touch(activity, ACTION_DOWN, 75, 510);
        assertEquals(124, left.getLayoutParams().width);
        // Index 1 in the action's pointer-index bits marks the second pointer as the one going
        // down; 645 is inside the right key (585 to 705).
        touch(activity, ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 75, 510, 75, 645);
        assertEquals(124, right.getLayoutParams().height);
        touch(activity, ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 75, 510, 75, 645);
        assertEquals(120, right.getLayoutParams().height);
        touch(activity, ACTION_UP, 75, 510);
        assertEquals(120, left.getLayoutParams().width);
        // The keys log x and y as 0, the key code in the mode slot and a last value of 0 on press
        // and 1 on release; no game touch is logged.
        assertEquals(asList("m(0, 0, 29, 1, 0)", "m(0, 0, 32, 1, 0)", "m(0, 0, 32, 1, 1)", "m(0, 0, 29, 1, 1)"), engine("m"));
    }

    @Test
    public void keyEdgePixelsMissAndGoToTheGame() {
        GameActivity activity = launch();
        // x 15 is the left key's left edge, yet this press goes to the game; at 16, 569 it hits,
        // so 569, the key's last row, counts.
        touch(activity, ACTION_DOWN, 15, 510);
        touch(activity, ACTION_UP, 15, 510);
        touch(activity, ACTION_DOWN, 16, 569);
        // Off the pad, a down then up logs types 0 and 1 plus a type 3 entry at the same point;
        // touchMode 0 puts 0 in the mode slot.
        assertEquals(asList("m(15, 510, 0, 0, 0)", "m(15, 510, 0, 0, 1)", "m(15, 510, 0, 0, 3)", "m(0, 0, 29, 1, 0)"), engine("m"));
    }

    @Test
    public void gameTouchesOffThePad() throws InterruptedException {
        // touchMode 2 shows in the mode slot of down and up entries; move and type 3 entries carry
        // 0.
        GameActivity.touchMode = 2;
        GameActivity activity = launch();
        // A fast move: down, scroll, then up and a fling.
        touch(activity, ACTION_DOWN, 640, 300);
        // idleFor moves Robolectric's clock, so the events' uptimes are 10 ms apart: 60 pixels per
        // 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        touch(activity, ACTION_MOVE, 700, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        touch(activity, ACTION_UP, 760, 300);
        // Taps at 0, 100 and 550 ms: the second is dropped and does not move the 500 ms window.
        for (long pause : new long[] {0, 100, 450}) {
            // Real sleeps, which leave Robolectric's clock where it was; the pauses add up to 0,
            // 100 and 100 + 450.
            Thread.sleep(pause);
            touch(activity, ACTION_DOWN, 500, 200);
            touch(activity, ACTION_UP, 500, 200);
        }
        // Both the single up and the taps' type 3 entries are counted here: the second tap logs
        // its down and up but no type 3.
        assertEquals(asList("m(640, 300, 2, 0, 0)", "m(700, 300, 0, 0, 2)", "m(760, 300, 2, 0, 1)", "m(760, 300, 2, 0, 1)",
                "m(500, 200, 2, 0, 0)", "m(500, 200, 2, 0, 1)", "m(500, 200, 0, 0, 3)", "m(500, 200, 2, 0, 0)", "m(500, 200, 2, 0, 1)",
                "m(500, 200, 2, 0, 0)", "m(500, 200, 2, 0, 1)", "m(500, 200, 0, 0, 3)"), engine("m"));
    }

    @Test
    public void gameLoopCoalescesImmediateTicksAndCancelDropsAll() {
        launch();
        GameActivity.GameHandler handler = GameActivity.gameHandler;
        // Two requests at or below 0 and two at 10 ms give three a() calls within 20 ms.
        handler.schedule(0);
        handler.schedule(-1);
        handler.schedule(10);
        handler.schedule(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(3, engine("a").size());
        handler.schedule(0);
        handler.schedule(50);
        // cancel drops both the immediate and the 50 ms request: 100 ms later the count is still
        // 3.
        handler.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, engine("a").size());
        handler.schedule(0);
        // With one tick pending, SEND_TAP_EVENT adds a w() call and the tick still runs once.
        handler.sendEmptyMessage(GameActivity.GameHandler.SEND_TAP_EVENT);
        idle();
        assertEquals(4, engine("a").size());
        assertEquals(asList("w()"), engine("w"));
    }

    @Test
    public void engineMessagesLayOutThePadAndShowAds() {
        GameActivity.buildControls = false;
        // buildControls false leaves the game view and banner only until message 100; param_prob
        // -1 keeps message 7 from showing an ad.
        GameActivity activity = launch("param_middle", "1", "param_prob", "-1");
        assertEquals(2, activity.rootLayout.getChildCount());
        GameActivity.messageHandler.sendEmptyMessage(100);
        idle();
        assertEquals(2 + 5, activity.rootLayout.getChildCount());

        // With the exit armed, a Chartboost ad's closing opens the dialog. The network restarts
        // with only the ad type that the message should show cached.
        activity.exitAfterAd = true;
        // The stub's a(activity, null, null) empties both caches and e caches more-apps only; c
        // and f post a close only for a cached location.
        a_2.a(activity, null, null);
        a_2.e("Default");
        GameActivity.messageHandler.sendEmptyMessage(101);
        idle();
        shownDialog().dismiss();
        a_2.a(activity, null, null);
        a_2.b("Default");
        GameActivity.messageHandler.sendEmptyMessage(102);
        idle();
        shownDialog().dismiss();
        GameActivity.messageHandler.sendEmptyMessage(7);
        idle();
        // Still only the dialogs from 101 and 102.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void probabilityOf100AlwaysShowsTheMiddleAd() {
        GameActivity activity = launch("param_prob", "100");
        activity.exitOnAdClose = true;
        // The dialogs are never dismissed, so 20 shown means every one of the 20 rolls showed the
        // middle ad.
        for (int roll = 0; roll < 20; roll++) GameActivity.messageHandler.sendEmptyMessage(7);
        idle();
        assertEquals(20, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startAdTypes1And2ShowOnTheFirstCacheCallbackOnly() {
        for (String type : new String[] {"1", "2"}) {
            ShadowDialog.reset();
            ActivityController<GameActivity> controller = create("param_start", type);
            // Set between create and start, so the ad that start leads to opens the exit dialog
            // when it closes.
            controller.get().exitAfterAd = true;
            controller.start();
            idle();
            shownDialog();
            a_2.b("Default");
            a_2.e("Default");
            idle();
            // Fresh cached callbacks for both ad types show nothing more: only the first after
            // start shows an ad.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void backKeyExitReachesTheDialogForEachEndAdType() {
        for (String type : new String[] {"0", "1", "2"}) {
            GameActivity activity = launch("param_end", type);
            assertTrue(back(activity));
            idle();
            click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
            // Cancel clears all three exit flags, so the next Back starts over.
            assertFalse(activity.exitAfterAd || activity.exitOnAdClose || activity.exitKeyHandled);
            back(activity);
            idle();
            click(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
            assertTrue(activity.isFinishing());
            // Neutral exits: the activity finishes and the engine gets one o(); ShadowLog.clear
            // resets that count for the next type.
            assertEquals(1, engine("o").size());
            ShadowLog.clear();
        }
    }

    @Test
    public void moreBringsTheDialogBackAndASecondBackPressOnlyClearsTheGuard() {
        for (String type : new String[] {"0", "2"}) {
            ShadowDialog.reset();
            GameActivity activity = launch("param_end", type);
            back(activity);
            assertTrue(back(activity));
            // The second Back, before the looper runs, still returns true but only clears
            // exitKeyHandled, and only one dialog appears.
            assertFalse(activity.exitKeyHandled);
            idle();
            AlertDialog dialog = shownDialog();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            a_2.a(activity, null, null); // only the more-apps page cached: More must show that
            a_2.e("Default");
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            // The positive button takes More; the more-apps close opens a second dialog.
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            shownDialog();
            // A middle interstitial closing now brings no dialog.
            GameActivity.messageHandler.sendEmptyMessage(102);
            idle();
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            back(activity);
            idle();
            // Back after that opens a third dialog.
            assertEquals(3, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void failedAdResetsTheExit() throws Exception {
        GameActivity activity = launch("param_end", "1");
        back(activity);
        // The field is private; reflection lets b(), the interstitial-failed callback, be played
        // directly.
        java.lang.reflect.Field listener = GameActivity.class.getDeclaredField("chartboostListener");
        listener.setAccessible(true);
        ((b_2) listener.get(activity)).b();
        assertFalse(activity.exitAfterAd || activity.exitOnAdClose || activity.exitKeyHandled);
    }

    @Test
    public void lifecycleCachesAdsAndPausesAndResumesTheEngine() {
        ActivityController<GameActivity> controller = create();
        // Nothing is cached for "Default" until start caches both the interstitial and more-apps.
        assertFalse(a_2.a("Default") || a_2.d("Default"));
        controller.start();
        assertTrue(a_2.a("Default") && a_2.d("Default"));
        controller.resume().pause().resume().pause().stop().destroy();
        // Each resume and pause round adds one j() and one h(); stop and destroy add neither.
        assertEquals(asList("j()", "j()"), engine("j"));
        assertEquals(asList("h()", "h()"), engine("h"));
    }
}
