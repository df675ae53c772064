/*
 * Drives the event log screen through Robolectric: each test seeds events on sCloud for the camera
 * cam, opens EventLogActivity from the door list, then checks rows, tabs, the date filter, paging,
 * previews, video play, downloads and error tips. The helpers pickDate, scrollTo, chooseRow and
 * awaitPlayer turn view clicks and polls into user steps. waitFor polls a Check until it is met,
 * which the tests need because list loads, counts, downloads and toasts arrive after the click
 * that asks for them. Rows are read newest first, so the event added last lands at position 0.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A door's event log, opened from the door list, against the cloud stand-in's events. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest extends EventLogFixture {
    /**
     * Base URL the assertions expect for media: a session id plus ".png" is the picture, plus
     * ".mp4" the video, as the preview, player and download intents below show.
     */
    private static final String MEDIA = "http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT + "/media/";

    @Test
    public void logLoadsFromTheDoorListAndTheTabsSplitCallsAndMotion() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // Eight events one step apart, seeded before the screen opens so the first load sees them
        // all; the two given a user name are expected to show that name in place of the door's
        // name.
        sCloud.addEvent(cam, 6, today(1), null);
        sCloud.addEvent(cam, 2, today(2), null);
        sCloud.addEvent(cam, 5, today(3), "bob@mail.example");
        sCloud.addEvent(cam, 13, today(4), null);
        sCloud.addEvent(cam, 10, today(5), null);
        sCloud.addEvent(cam, 4, today(6), null);
        sCloud.addEvent(cam, 11, today(7), "ann@mail.example");
        sCloud.addEvent(cam, 12, today(8), null);
        final EventLogActivity log = openEventLog(doors, 0);
        assertEquals(log.getString(R.string.function_44), title(log));
        waitForRows(log, 8);
        // Newest first: row 0 carries today(8), the last event added, and row 7 the first one
        // added.
        assertEquals(rowTime(today(8)), rowTexts(log, 0)[0]);
        assertEquals(door.getName(), rowTexts(log, 0)[1]);
        assertEquals("ann@mail.example", rowTexts(log, 1)[1]);
        // Row 7, the oldest event, shows the unanswered-call text where other rows show a name.
        assertEquals(log.getString(R.string.no_answer_call_text), rowTexts(log, 7)[1]);
        // The remaining-download count loads apart from the list, so it is polled; the label is
        // function_47, the count 10, then function_48, joined by single spaces.
        waitFor("the downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).equals(log.getString(R.string.function_47)
                        + " 10 " + log.getString(R.string.function_48));
            }
        });

        // Counts are asserted right after each tab click with no wait, so the test expects tabs to
        // filter the rows already loaded.
        log.findViewById(R.id.tv_call_logs).performClick();
        assertEquals(4, list(log).getAdapter().getCount());
        // Within the call tab the order stays newest first: ann's event at today(7) comes before
        // bob's at today(3).
        assertEquals("ann@mail.example", rowTexts(log, 0)[1]);
        assertEquals("bob@mail.example", rowTexts(log, 2)[1]);
        log.findViewById(R.id.tv_motion_logs).performClick();
        assertEquals(4, list(log).getAdapter().getCount());
        // The motion tab's last row, position 3, is its oldest event, the one at today(2).
        assertEquals(rowTime(today(2)), rowTexts(log, 3)[0]);
        log.findViewById(R.id.tv_all_log).performClick();
        assertEquals(8, list(log).getAdapter().getCount());
    }

    /** Picks a date in the log's date picker. */
    private static void pickDate(EventLogActivity log, long seconds) {
        // Clicking the date text opens the picker, taken here as the latest dialog shown.
        log.findViewById(R.id.tv_log_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Event times are in seconds and Calendar wants milliseconds, hence the factor 1000; only
        // year, month and day reach the picker, so the time of day plays no part.
        day.setTimeInMillis(seconds * 1000);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posts, so the list is already
        // filtered when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateFilterShowsTheChosenDayOfTheTab() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // The test relies on the three timestamps falling on three different days, with today(10)
        // on the day the filter starts at.
        sCloud.addEvent(cam, 6, today(-60), null);
        sCloud.addEvent(cam, 2, today(-10), null);
        sCloud.addEvent(cam, 5, today(10), "bob@mail.example");
        EventLogActivity log = openEventLog(doors, 0);
        waitForRows(log, 3);
        TextView date = (TextView) log.findViewById(R.id.tv_log_date);
        // The date text stays disabled until the checkbox turns the filter on.
        assertFalse(date.isEnabled());

        ((CheckBox) log.findViewById(R.id.check_box_date)).setChecked(true);
        assertTrue(date.isEnabled());
        // Checking the box filters at once to the starting day, which leaves only bob's event.
        assertEquals(1, list(log).getAdapter().getCount());
        assertEquals("bob@mail.example", rowTexts(log, 0)[1]);

        pickDate(log, today(-60));
        // The label uses the pattern EEEE,MMMd,yyyy in the default locale: full weekday, month,
        // day number and year with no spaces after the commas.
        assertEquals(new SimpleDateFormat("EEEE,MMMd,yyyy").format(new Date(today(-60) * 1000)),
                date.getText().toString());
        assertEquals(1, list(log).getAdapter().getCount());
        assertEquals(rowTime(today(-60)), rowTexts(log, 0)[0]);

        // The day filter stays on across tab switches: the motion tab has nothing on the day of
        // today(-60) and shows the function_43 empty tip.
        log.findViewById(R.id.tv_motion_logs).performClick();
        assertEquals(0, list(log).getAdapter().getCount());
        assertEquals(View.VISIBLE, log.findViewById(R.id.no_clips_log_tip).getVisibility());
        assertEquals(log.getString(R.string.function_43), text(log, R.id.no_clips_log_tip));
        // Picking another day while on the motion tab refilters that tab, where the today(-10)
        // event is expected.
        pickDate(log, today(-10));
        assertEquals(1, list(log).getAdapter().getCount());

        ((CheckBox) log.findViewById(R.id.check_box_date)).setChecked(false);
        // Unchecking disables the date text again and the all tab shows all three events.
        assertFalse(date.isEnabled());
        log.findViewById(R.id.tv_all_log).performClick();
        assertEquals(3, list(log).getAdapter().getCount());
    }

    /** Scrolls the log's list to this row and waits until the list shows it. */
    private static void scrollTo(final EventLogActivity log, final int position) throws Exception {
        // setSelection only asks for the position and the list lays out later, so visibility is
        // polled.
        list(log).setSelection(position);
        waitFor("row " + position + " shown", new Check() {
            @Override
            public boolean met() {
                return list(log).getFirstVisiblePosition() <= position && position <= list(log).getLastVisiblePosition();
            }
        });
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownRefreshesTheFirst() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // 101 events one minute apart; the first load is expected to stop at 100, leaving one for
        // a second page.
        for (int i = 0; i < 101; i++) {
            sCloud.addEvent(cam, 2, today(0) + 60 * i, null);
        }
        final EventLogActivity log = openEventLog(doors, 0);
        waitForRows(log, 100);
        View pull = log.findViewById(R.id.pull_refresh);
        // The list is scrolled to its last row before the upward drag so the drag acts at the
        // list's end.
        scrollTo(log, 99);
        drag(pull, -400);
        waitForRows(log, 101);
        // The one extra row is the oldest event, today(0), appended at position 100.
        assertEquals(rowTime(today(0)), rowTexts(log, 100)[0]);

        scrollTo(log, 100);
        drag(pull, -400);
        // With all 101 loaded, another upward drag brings the function_52 toast and no new rows.
        waitForToast(R.string.function_52);

        // A new event, newer than all others, is added before dragging down at the top.
        sCloud.addEvent(cam, 6, today(20), null);
        scrollTo(log, 0);
        drag(pull, 400);
        waitFor("the refreshed first page", new Check() {
            @Override
            public boolean met() {
                return rowTexts(log, 0)[1].equals(log.getString(R.string.no_answer_call_text));
            }
        });
        // Refreshing reloads only the first page: the new event plus the 99 newest older ones
        // makes 100, so the oldest two drop out.
        assertEquals(100, list(log).getAdapter().getCount());
    }

    @Test
    public void loadMoreOnATabCountsPagesWithoutEntriesOfTheTab() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // The oldest event stands alone; the 100 newer ones of another type fill the whole first
        // page.
        sCloud.addEvent(cam, 2, today(0), null);
        for (int i = 1; i <= 100; i++) {
            sCloud.addEvent(cam, 6, today(0) + 60 * i, null);
        }
        EventLogActivity log = openEventLog(doors, 0);
        waitForRows(log, 100);
        // On the call tab, and again on the motion tab below, load more keeps fetching pages even
        // though they hold no rows for the tab.
        log.findViewById(R.id.tv_call_logs).performClick();
        // The second and last page holds the motion event alone.
        loadMore(log);
        // This second call runs past the last page; its end-of-log toast is awaited after the
        // switch to motion.
        loadMore(log);
        log.findViewById(R.id.tv_motion_logs).performClick();
        // The motion tab holds only the single event from the second page.
        assertEquals(1, list(log).getAdapter().getCount());
        waitForToast(R.string.function_52);

        // Refreshed on the motion tab, the first page has no motion; load more goes on to the second.
        final ViewGroup pull = (ViewGroup) log.findViewById(R.id.pull_refresh);
        // Dragging down on the motion tab reloads only the first page, which has no motion event.
        drag(pull, 400);
        waitFor("the refreshed first page", new Check() {
            @Override
            public boolean met() {
                // The pull container's first child is treated as the refresh header; its GONE
                // state marks the refresh as finished.
                return pull.getChildAt(0).getVisibility() == View.GONE;
            }
        });
        assertEquals(0, list(log).getAdapter().getCount());
        // The empty first page still counts as loaded, so load more goes on to page two and its
        // motion event shows.
        loadMore(log);
        assertEquals(1, list(log).getAdapter().getCount());
    }

    @Test
    public void rowOfADoorWithoutCloudRecordingShowsItsPicture() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // addEvent returns the session id, which names the event's media files under MEDIA.
        String session = sCloud.addEvent(cam, 4, today(9), null);
        EventLogActivity log = openEventLog(doors, 0);
        waitForRows(log, 1);
        // Here a tap starts the picture preview directly, and its intent carries the thumbnail URL
        // in the thumbUrl extra.
        tapItem(list(log), 0);
        Intent preview = shadowOf(log).peekNextStartedActivity();
        assertEquals(MEDIA + session + ".png", preview.getStringExtra("thumbUrl"));

        final ImageView picture = (ImageView) openNext(log, PreviewPicActivity.class).findViewById(R.id.preview_image);
        waitFor("the picture", new Check() {
            @Override
            public boolean met() {
                // The preview counts as loaded once a bitmap 160 pixels wide is drawn, the width
                // the test expects of the served picture.
                return picture.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160;
            }
        });
    }

    /**
     * Taps a row and returns the latest dialog, which the video test expects to be the
     * ChooseTipsDialog with picture, video and download choices.
     */
    private static ChooseTipsDialog chooseRow(EventLogActivity log, int position) {
        tapItem(list(log), position);
        return (ChooseTipsDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Only peeks at the next started activity, so the intent stays queued for the caller to take.
     */
    private static void awaitPlayer(final EventLogActivity log) throws Exception {
        waitFor("the player", new Check() {
            @Override
            public boolean met() {
                return shadowOf(log).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void videoPlaysAndDownloadsUntilNoDownloadsAreLeft() throws Exception {
        DoorPhoneList doors = ownerWithDoorList();
        // The trial starts before the log opens, so the screen loads with it in place.
        startFreeTrial();
        String session = sCloud.addEvent(cam, 10, today(9), null);
        sCloud.addEvent(cam, 2, today(8), null);
        final EventLogActivity log = openEventLog(doors, 0);
        waitForRows(log, 2);

        // Row 1, the event at today(8), has video disabled and download hidden, leaving the
        // picture choice.
        ChooseTipsDialog choice = chooseRow(log, 1);
        assertFalse(choice.findViewById(R.id.tv_video_tips).isEnabled());
        assertEquals(View.GONE, choice.findViewById(R.id.tv_video_store).getVisibility());
        choice.findViewById(R.id.tv_pic_tips).performClick();
        openNext(log, PreviewPicActivity.class);

        // Row 0, the today(9) event, offers both video and download.
        choice = chooseRow(log, 0);
        assertTrue(choice.findViewById(R.id.tv_video_tips).isEnabled());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.tv_video_store).getVisibility());
        waitFor("the downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).contains(" 10 ");
            }
        });
        // The dialog the fixture helper returns must have closed, and the toast must carry
        // event_fail_msg_5.
        Dialog unread = playAnsweredWithoutList(log, choice.findViewById(R.id.tv_video_tips));
        assertFalse(unread.isShowing());
        assertEquals(log.getString(R.string.event_fail_msg_5), ShadowToast.getTextOfLatestToast());

        chooseRow(log, 0).findViewById(R.id.tv_video_tips).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A usage answer while the video is fetched leaves the video's dialog to the video's answer.
        log.onStreamListGetUsageInfoResult(WebAPIHelper.constructUsageInfoFromJson(
                new JSONObject().put("State", 200).put(WebAPIHelper.KEY_DOWNLOAD_REMAIN_COUNT, 10)));
        // awaitPlayer only peeks; getNextStartedActivity then takes the intent so later waits see
        // fresh ones.
        awaitPlayer(log);
        Intent play = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(MEDIA + session + ".mp4", play.getDataString());
        assertEquals("video/mp4", play.getType());
        // Idling runs the loading dialog's dismissal before the assertion that it is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        chooseRow(log, 0).findViewById(R.id.tv_video_store).performClick();
        // Download asks for confirmation first; the request reaches DownloadManager only after OK.
        ok(dialog(log, R.string.sure_to_download_video));
        final DownloadManager downloads = (DownloadManager) log.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("the download", new Check() {
            @Override
            public boolean met() {
                return shadowOf(downloads).getRequestCount() == 1;
            }
        });
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The download fetches the same URL the player was given.
        assertEquals(play.getData(), shadowOf(request).getUri());
        // The file goes under Download/Cloud2Me/ then the camera id and "Cloud2Me Downloads",
        // named by the event time in the pattern MM-dd-yyyy hh-mm-ss a with English AM/PM.
        String file = "/Download/Cloud2Me/" + cam + "/Cloud2Me Downloads/"
                + new SimpleDateFormat("MM-dd-yyyy hh-mm-ss a", Locale.ENGLISH).format(new Date(today(9) * 1000)) + ".mp4";
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(file));

        // Eight more plays use up the ten downloads; the screen learns it when the user comes back.
        for (int i = 0; i < 8; i++) {
            chooseRow(log, 0).findViewById(R.id.tv_video_tips).performClick();
            awaitPlayer(log);
            // Each player intent is taken so the next awaitPlayer waits for a new launch.
            shadowOf(log).getNextStartedActivity();
        }
        // Coming back to the screen makes it fetch the remaining count again.
        comeBack(log);
        waitFor("no downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).equals(log.getString(R.string.function_51));
            }
        });
        // With no downloads left, play stops at the function_49 toast and download at function_50,
        // and no second request reaches DownloadManager.
        chooseRow(log, 0).findViewById(R.id.tv_video_tips).performClick();
        assertEquals(log.getString(R.string.function_49), ShadowToast.getTextOfLatestToast());
        chooseRow(log, 0).findViewById(R.id.tv_video_store).performClick();
        assertEquals(log.getString(R.string.function_50), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void listErrorsTellADoorWithoutOwnerFromAnEmptyLog() throws Exception {
        final DoorPhoneList doors = ownerWithDoorList();
        // A second door under a fresh account name, made unique by nanoTime so each run gets a new
        // one.
        addDoor(doors, "nobodys" + System.nanoTime() + "@" + BuildConfig.USER_DOMAIN, "local", "local-pwd", "Back");
        // Opening the log for this second door is expected to end in the event_fail_msg_9 toast
        // shown over the door list.
        openEventLog(doors, 1);
        waitFor("the door without owner", new Check() {
            @Override
            public boolean met() {
                return ShadowToast.showedToast(doors.getString(R.string.event_fail_msg_9));
            }
        });

        final EventLogActivity log = openEventLog(doors, 0);
        waitFor("the empty log", new Check() {
            @Override
            public boolean met() {
                return log.findViewById(R.id.no_clips_log_tip).getVisibility() == View.VISIBLE;
            }
        });
        // The empty tip differs per tab: function_46 on the all tab, function_42 on the call tab.
        assertEquals(log.getString(R.string.function_46), text(log, R.id.no_clips_log_tip));
        log.findViewById(R.id.tv_call_logs).performClick();
        assertEquals(log.getString(R.string.function_42), text(log, R.id.no_clips_log_tip));

        // The separate motion clips log shows the function_43 tip when empty and leaves its
        // pull-refresh view INVISIBLE.
        final CommonClipsLogsActivity motion = openClipsLog(R.string.detect_log);
        waitFor("the empty motion log", new Check() {
            @Override
            public boolean met() {
                return motion.findViewById(R.id.no_clips_log_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(log.getString(R.string.function_43), text(motion, R.id.no_clips_log_tip));
        assertEquals(View.INVISIBLE, motion.findViewById(R.id.rl_pull_refreshView).getVisibility());
    }

    @Test
    public void firmwareBadgeFollowsTheDoorWhileTheLogIsOpen() throws Exception {
        EventLogActivity log = openEventLog(ownerWithDoorList(), 0);
        final View badge = log.getActionBar().getCustomView().findViewById(R.id.btn_txt);
        assertTrue(badge.getVisibility() != View.VISIBLE);
        // Newer firmware is offered on the door and its status pushed while the log is open; the
        // badge on the action bar's custom view must turn visible.
        door.offerFirmware("2.0.0", "2024-05-01", "Fixes");
        sDoorbell.pushStatus(peer);
        waitFor("the firmware badge", new Check() {
            @Override
            public boolean met() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void secondUserAfterALogoutSeesItsOwnEvents() throws Exception {
        DoorPhoneList first = ownerWithDoorList();
        // logOut gets the log screen, yet it is the door list behind it that must finish and start
        // the login screen.
        logOut(openEventLog(first, 0));
        // The door list gives way to the login screen.
        assertTrue(first.isFinishing());
        assertEquals(UserLoginUI.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        DoorPhoneList doors = ownerWithDoorList();
        sCloud.addEvent(cam, 5, today(3), "bob@mail.example");
        // The first user's door stays stored in the first slot.
        EventLogActivity log = openEventLog(doors, 1);
        waitForRows(log, 1);
        // The second user's row shows bob's name, the event seeded after the second login.
        assertEquals("bob@mail.example", rowTexts(log, 0)[1]);
    }

    @Test
    public void drawerReachesTheHubsTheShopTheFeedbackMailAndLogout() throws Exception {
        useTheDrawer(openEventLog(ownerWithDoorList(), 0));
    }
}
