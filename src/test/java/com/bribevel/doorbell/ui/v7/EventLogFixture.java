package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevel.doorbell.AppUtilsTest;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.StreamGetEventVideoList;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.norvevia.WebAPIHelper;
import com.obbefen.door.ui.ObbefenDrawerLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * What the event log and clip log tests share, on the screen tests' base: the owner of a door
 * attached to the cloud, the door's logs opened as the app opens them, their rows as the screens
 * draw them, a finger pulling a list, a video answer without its list, and the logs' drawer.
 */
abstract class EventLogFixture extends DoorSession {
    /** The door's account in the cloud (its C2C account before the '@'). */
    String cam;

    @Before
    public void storageOfThisTest() throws Exception {
        AppUtilsTest.useThisTestsStorage();
    }

    /** A new user owning a door attached to the user's device group: the door list. */
    DoorPhoneList ownerWithDoorList() throws Exception {
        ownerWithDoor();
        cam = Utils.getPreString(peer);
        return last(DoorPhoneList.class);
    }

    /** A door's event log, opened from its row in the door list. */
    static EventLogActivity openEventLog(DoorPhoneList doors, int row) {
        tapItem((ListView) doors.findViewById(R.id.hub_list), row);
        return openNext(doors, EventLogActivity.class);
    }

    /** The door's clip log, opened from the door's settings row with this label. */
    CommonClipsLogsActivity openClipsLog(int label) {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, label);
        return openNext(settings, CommonClipsLogsActivity.class);
    }

    /** A row's time text for an event at these epoch seconds. */
    static String rowTime(long seconds) {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    /** Epoch seconds of today's midnight plus the given hours. */
    static long today(int hours) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000 + hours * 3600L;
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /** Waits until the screen's list shows this many rows. */
    static void waitForRows(Activity screen, int rows) throws Exception {
        waitForRows(list(screen), rows);
    }

    /** The texts of a row as the screen's adapter draws it: time, then the caller or door name. */
    static String[] rowTexts(Activity screen, int position) {
        ListView list = list(screen);
        View row = list.getAdapter().getView(position, null, list);
        return new String[] {text(row, R.id.tv_event_time), text(row, R.id.tv_cam_name)};
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String title(Activity screen) {
        return text(screen.getActionBar().getCustomView(), android.R.id.title);
    }

    /** A finger dragging the list's container by dy pixels (positive: down). */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Pulls the list up from its last row, and waits until the footer shown while it loads is gone. */
    static void loadMore(Activity screen) throws Exception {
        final ListView list = list(screen);
        list.setSelection(list.getCount() - 1);
        waitFor("the last row shown", new Check() {
            @Override
            public boolean met() {
                return list.getLastVisiblePosition() == list.getCount() - 1;
            }
        });
        final ViewGroup pull = (ViewGroup) screen.findViewById(R.id.pull_refresh);
        drag(pull, -400);
        waitFor("the next page", new Check() {
            @Override
            public boolean met() {
                return pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Taps the play choice with the video request that it starts kept from the cloud, and gives
     * the screen a state-200 answer whose list is empty instead; returns the loading dialog.
     */
    static Dialog playAnsweredWithoutList(StreamGetEventVideoList.StreamGetEventVideoListResult screen, View play)
            throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable request) {
            }
        });
        play.performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.onStreamGetEventVideoListResult(WebAPIHelper.constructStreamListInfoFromJson(
                new JSONObject().put("State", 200).put("list", new JSONArray())));
        shadowOf(Looper.getMainLooper()).idle();
        return loading;
    }

    /**
     * Opens a log screen's drawer with its menu button and checks its header and each item: the
     * three hubs, the where-to-buy page, the feedback mail with the log file, and logout, which
     * closes the screen.
     */
    static void useTheDrawer(final Activity log) throws Exception {
        log.getActionBar().getCustomView().findViewById(R.id.btn_menu).performClick();
        // The drawer slides in as the screen is drawn, frame by frame.
        View screen = log.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(((ObbefenDrawerLayout) log.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        ListView menu = (ListView) log.findViewById(R.id.right_drawer);
        assertEquals(LocalUserInfo.getInstance().getC2cAccount(), text(menu, R.id.id_username));

        ListAdapter items = ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter();
        Class<?>[] hubs = {UserSystemSettings.class, UserAccountManager.class, UserAboutDevice.class};
        for (int i = 0; i < hubs.length; i++) {
            items.getView(i, null, menu).performClick();
            assertEquals(hubs[i].getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
        }
        items.getView(3, null, menu).performClick();
        assertEquals(Uri.parse(BuildConfig.nortekUri), shadowOf(log).getNextStartedActivity().getData());

        items.getView(4, null, menu).performClick();
        Intent mail = shadowOf(log).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri logFile = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bribevel.doorbell.FileProvider/cloud2me/log/log.txt", logFile.toString());

        logOut(log);
    }

    /** Logs out with the log screen's drawer item, which closes the screen; no timeout follows. */
    static void logOut(final Activity log) throws Exception {
        ListView menu = (ListView) log.findViewById(R.id.right_drawer);
        ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter().getView(5, null, menu).performClick();
        ok(dialog(log, R.string.sure_to_delete_logout));
        waitFor("the log closing", new Check() {
            @Override
            public boolean met() {
                return log.isFinishing();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ShadowToast.showedToast(log.getString(R.string.ntut_tip_12)));
    }
}
