package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.AppUtilsTest;
import com.bribevel.doorbell.R;
import com.bribevel.doorbell.StartApp;
import com.norvevia.web.EacSharing;
import com.norvevia.web.data.BWSData;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.data.Door;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.ui.ObbefenDrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import standin.cloud.CloudStandIn;
import standin.doorbell.DoorbellStandIn;

/**
 * The base of the event log tests: a signed-in user whose door is attached to the user's device
 * group in the cloud stand-in, reached from the door list as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EventLogFixture {
    static CloudStandIn sCloud;
    static DoorbellStandIn sDoorbell;

    final ArrayList<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();
    String mMail;
    String mDoor;
    String mCam;

    interface Check {
        boolean met() throws Exception;
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartApp.startStandIns();
        sCloud = CloudStandIn.start();
        sDoorbell = DoorbellStandIn.start(null);
    }

    @Before
    public void storageOfThisTest() throws Exception {
        AppUtilsTest.useThisTestsStorage();
    }

    /** Closes the screens, so that none stays registered with the app's singletons. */
    @After
    public void closeScreens() {
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            mOpened.get(i).pause().stop().destroy();
        }
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mOpened.add(controller);
        return controller;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.met()) {
            assertTrue("waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(text, new Check() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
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

    /**
     * A new user with one stored door, logged in through the login screen: the door list. The door
     * is attached to the user's device group with the group's token, as the door does.
     */
    DoorPhoneList signedInWithDoor() throws Exception {
        mMail = "user" + System.nanoTime() + "@mail.example";
        EacSharing sharing = EacSharing.getInstance();
        sharing.init(BuildConfig.APP_NAME, BuildConfig.COMPANY, BuildConfig.EAC_DOMAIN, BuildConfig.EAC_PORT);
        sharing.signUp(BWSData.forSignUp(BuildConfig.USER_DOMAIN, mMail, "pw", "user", "555"));
        sharing.signUpVerify(BWSData.forSignUpVerify(BuildConfig.USER_DOMAIN, mMail, "pw", sCloud.lastCode(mMail)));
        mCam = "door" + System.nanoTime();
        mDoor = mCam + "@" + BuildConfig.USER_DOMAIN;
        sDoorbell.addDoor(mDoor, "local", "local-pwd", "Front", "001122334477", "System1",
                AppUtils.processWebLoginAccount(mMail, BuildConfig.USER_DOMAIN));
        Door.save(RuntimeEnvironment.getApplication(), new Door(0, mDoor, "local", "local-pwd", "Front"));

        // Each test is a new start of the app: no tokens of an earlier test's user.
        if (DataInitManager.getmInputData() != null) {
            DataInitManager.getmInputData().setC2CToken("");
            DataInitManager.getmInputData().setEacToken("");
        }
        final UserLoginUI login = open(UserLoginUI.class, null).get();
        login.mWebAcc.setText(mMail);
        login.mWebPwd.setText("pw");
        login.mLogin.performClick();
        waitFor("the door list", new Check() {
            @Override
            public boolean met() {
                return shadowOf(login).peekNextStartedActivity() != null
                        && !TextUtils.isEmpty(DataInitManager.getmInputData().getEacToken());
            }
        });
        assertTrue(sCloud.bindCameraByToken(mCam, DataInitManager.getmInputData().getEacToken()));
        return open(DoorPhoneList.class, shadowOf(login).getNextStartedActivity()).get();
    }

    ActivityController<EventLogActivity> openEventLog(DoorPhoneList doors) {
        return openEventLog(doors, 0);
    }

    /** A door's event log, opened from its row in the door list. */
    ActivityController<EventLogActivity> openEventLog(DoorPhoneList doors, int row) {
        ((ListView) doors.findViewById(R.id.hub_list)).performItemClick(null, row, row);
        Intent next = shadowOf(doors).getNextStartedActivity();
        assertEquals(EventLogActivity.class.getName(), next.getComponent().getClassName());
        return open(EventLogActivity.class, next);
    }

    /** The door's clip log, opened from the door's settings row with this label. */
    ActivityController<CommonClipsLogsActivity> openClipsLog(int label) {
        UserSystemSettingsDoor settings = open(UserSystemSettingsDoor.class, new Intent(
                RuntimeEnvironment.getApplication(), UserSystemSettingsDoor.class).putExtra("door_id", 0)).get();
        ListView rows = (ListView) settings.findViewById(R.id.hub_list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (settings.getString(label).equals(String.valueOf(rows.getAdapter().getItem(i)))) {
                rows.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonClipsLogsActivity.class.getName(), next.getComponent().getClassName());
        return open(CommonClipsLogsActivity.class, next);
    }

    /** Waits until the screen's list shows this many rows. */
    static void waitForRows(final Activity screen, final int rows) throws Exception {
        waitFor(rows + " rows", new Check() {
            @Override
            public boolean met() {
                return list(screen).getAdapter().getCount() == rows;
            }
        });
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.list);
    }

    /** The texts of a row as the screen's adapter draws it: time, then the caller or door name. */
    static String[] row(Activity screen, int position) {
        ListView list = list(screen);
        View row = list.getAdapter().getView(position, null, list);
        return new String[] {((TextView) row.findViewById(R.id.tv_event_time)).getText().toString(),
                ((TextView) row.findViewById(R.id.tv_cam_name)).getText().toString()};
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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

        items.getView(5, null, menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(log.getString(R.string.sure_to_delete_logout), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the log closing", new Check() {
            @Override
            public boolean met() {
                return log.isFinishing();
            }
        });
    }
}
