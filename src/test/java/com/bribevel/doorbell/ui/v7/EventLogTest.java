package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.data.Door;
import com.obbefen.door.model.BindODP;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventLogTest extends EventLogFixture {

    @Test
    public void logLoadsFromTheDoorListAndTheTabsSplitCallsAndMotion() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        sCloud.addEvent(mCam, 6, today(1), null);
        sCloud.addEvent(mCam, 2, today(2), null);
        sCloud.addEvent(mCam, 5, today(3), "bob@mail.example");
        sCloud.addEvent(mCam, 13, today(4), null);
        sCloud.addEvent(mCam, 10, today(5), null);
        sCloud.addEvent(mCam, 4, today(6), null);
        sCloud.addEvent(mCam, 11, today(7), "ann@mail.example");
        sCloud.addEvent(mCam, 12, today(8), null);
        final EventLogActivity log = openEventLog(doors).get();
        assertEquals(log.getString(R.string.function_44), text(log.getActionBar().getCustomView(), android.R.id.title));
        waitForRows(log, 8);
        assertEquals(rowTime(today(8)), row(log, 0)[0]);
        assertEquals("Front", row(log, 0)[1]);
        assertEquals("ann@mail.example", row(log, 1)[1]);
        assertEquals(log.getString(R.string.no_answer_call_text), row(log, 7)[1]);
        waitFor("the downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).equals(log.getString(R.string.function_47)
                        + " 10 " + log.getString(R.string.function_48));
            }
        });

        log.findViewById(R.id.tv_call_logs).performClick();
        assertEquals(4, list(log).getAdapter().getCount());
        assertEquals("ann@mail.example", row(log, 0)[1]);
        assertEquals("bob@mail.example", row(log, 2)[1]);
        log.findViewById(R.id.tv_motion_logs).performClick();
        assertEquals(4, list(log).getAdapter().getCount());
        assertEquals(rowTime(today(2)), row(log, 3)[0]);
        log.findViewById(R.id.tv_all_log).performClick();
        assertEquals(8, list(log).getAdapter().getCount());
    }

    /** Picks a date in the log's date picker. */
    private static void pickDate(EventLogActivity log, long seconds) {
        log.findViewById(R.id.tv_log_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(seconds * 1000);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateFilterShowsTheChosenDayOfTheTab() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        sCloud.addEvent(mCam, 6, today(-60), null);
        sCloud.addEvent(mCam, 2, today(-10), null);
        sCloud.addEvent(mCam, 5, today(10), "bob@mail.example");
        EventLogActivity log = openEventLog(doors).get();
        waitForRows(log, 3);
        TextView date = (TextView) log.findViewById(R.id.tv_log_date);
        assertFalse(date.isEnabled());

        ((CheckBox) log.findViewById(R.id.check_box_date)).setChecked(true);
        assertTrue(date.isEnabled());
        assertEquals(1, list(log).getAdapter().getCount());
        assertEquals("bob@mail.example", row(log, 0)[1]);

        pickDate(log, today(-60));
        assertEquals(new SimpleDateFormat("EEEE,MMMd,yyyy").format(new Date(today(-60) * 1000)),
                date.getText().toString());
        assertEquals(1, list(log).getAdapter().getCount());
        assertEquals(rowTime(today(-60)), row(log, 0)[0]);

        log.findViewById(R.id.tv_motion_logs).performClick();
        assertEquals(0, list(log).getAdapter().getCount());
        assertEquals(View.VISIBLE, log.findViewById(R.id.no_clips_log_tip).getVisibility());
        assertEquals(log.getString(R.string.function_43), text(log, R.id.no_clips_log_tip));
        pickDate(log, today(-10));
        assertEquals(1, list(log).getAdapter().getCount());

        ((CheckBox) log.findViewById(R.id.check_box_date)).setChecked(false);
        assertFalse(date.isEnabled());
        log.findViewById(R.id.tv_all_log).performClick();
        assertEquals(3, list(log).getAdapter().getCount());
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownRefreshesTheFirst() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        for (int i = 0; i < 101; i++) {
            sCloud.addEvent(mCam, 2, today(0) + 60 * i, null);
        }
        final EventLogActivity log = openEventLog(doors).get();
        waitForRows(log, 100);
        View pull = log.findViewById(R.id.pull_refresh);
        list(log).setSelection(99);
        waitFor("the list at its end", new Check() {
            @Override
            public boolean met() {
                return list(log).getLastVisiblePosition() == 99;
            }
        });
        drag(pull, -400);
        waitForRows(log, 101);
        assertEquals(rowTime(today(0)), row(log, 100)[0]);

        list(log).setSelection(100);
        waitFor("the list at its new end", new Check() {
            @Override
            public boolean met() {
                return list(log).getLastVisiblePosition() == 100;
            }
        });
        drag(pull, -400);
        waitForToast(log.getString(R.string.function_52));

        sCloud.addEvent(mCam, 6, today(20), null);
        list(log).setSelection(0);
        waitFor("the list at its top", new Check() {
            @Override
            public boolean met() {
                return list(log).getFirstVisiblePosition() == 0;
            }
        });
        drag(pull, 400);
        waitFor("the refreshed first page", new Check() {
            @Override
            public boolean met() {
                return row(log, 0)[1].equals(log.getString(R.string.no_answer_call_text));
            }
        });
        assertEquals(100, list(log).getAdapter().getCount());
    }

    @Test
    public void rowOfADoorWithoutCloudRecordingShowsItsPicture() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        String session = sCloud.addEvent(mCam, 4, today(9), null);
        EventLogActivity log = openEventLog(doors).get();
        waitForRows(log, 1);
        list(log).performItemClick(null, 0, 0);
        Intent preview = shadowOf(log).getNextStartedActivity();
        assertEquals(PreviewPicActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT + "/media/" + session + ".png",
                preview.getStringExtra("thumbUrl"));

        final ImageView picture = (ImageView) open(PreviewPicActivity.class, preview).get()
                .findViewById(R.id.preview_image);
        waitFor("the picture", new Check() {
            @Override
            public boolean met() {
                return picture.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160;
            }
        });
    }

    private static ChooseTipsDialog chooseRow(EventLogActivity log, int position) {
        list(log).performItemClick(null, position, position);
        return (ChooseTipsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoPlaysAndDownloadsUntilNoDownloadsAreLeft() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        ODPManager.getmInstance().getOneODP(mDoor).setIsCloudRecording(1);
        String session = sCloud.addEvent(mCam, 10, today(9), null);
        sCloud.addEvent(mCam, 2, today(8), null);
        ActivityController<EventLogActivity> controller = openEventLog(doors);
        final EventLogActivity log = controller.get();
        waitForRows(log, 2);

        ChooseTipsDialog choice = chooseRow(log, 1);
        assertFalse(choice.findViewById(R.id.tv_video_tips).isEnabled());
        assertEquals(View.GONE, choice.findViewById(R.id.tv_video_store).getVisibility());
        choice.findViewById(R.id.tv_pic_tips).performClick();
        assertEquals(PreviewPicActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());

        choice = chooseRow(log, 0);
        assertTrue(choice.findViewById(R.id.tv_video_tips).isEnabled());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.tv_video_store).getVisibility());
        waitFor("the downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).contains(" 10 ");
            }
        });
        choice.findViewById(R.id.tv_video_tips).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        // A usage answer while the video is fetched leaves the video's dialog to the video's answer.
        log.onStreamListGetUsageInfoResult(WebAPIHelper.constructUsageInfoFromJson(
                new JSONObject().put("State", 200).put(WebAPIHelper.KEY_DOWNLOAD_REMAIN_COUNT, 10)));
        waitFor("the player", new Check() {
            @Override
            public boolean met() {
                return shadowOf(log).peekNextStartedActivity() != null;
            }
        });
        Intent play = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("http://" + BuildConfig.CLOUD_HOST + ":" + BuildConfig.CLOUD_PORT + "/media/" + session + ".mp4"),
                play.getData());
        assertEquals("video/mp4", play.getType());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        chooseRow(log, 0).findViewById(R.id.tv_video_store).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(log.getString(R.string.sure_to_download_video), shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final DownloadManager downloads = (DownloadManager) log.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("the download", new Check() {
            @Override
            public boolean met() {
                return shadowOf(downloads).getRequestCount() == 1;
            }
        });
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(play.getData(), shadowOf(request).getUri());
        String file = "/Download/Cloud2Me/" + mCam + "/Cloud2Me Downloads/"
                + new SimpleDateFormat("MM:dd:yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(today(9) * 1000)) + ".mp4";
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(file));

        // Eight more plays use up the ten downloads; the screen learns it when it comes back.
        for (int i = 0; i < 8; i++) {
            chooseRow(log, 0).findViewById(R.id.tv_video_tips).performClick();
            waitFor("the player", new Check() {
                @Override
                public boolean met() {
                    return shadowOf(log).getNextStartedActivity() != null;
                }
            });
        }
        controller.pause().resume();
        waitFor("no downloads left", new Check() {
            @Override
            public boolean met() {
                return text(log, R.id.tv_remain_times_download).equals(log.getString(R.string.function_51));
            }
        });
        chooseRow(log, 0).findViewById(R.id.tv_video_tips).performClick();
        assertEquals(log.getString(R.string.function_49), ShadowToast.getTextOfLatestToast());
        chooseRow(log, 0).findViewById(R.id.tv_video_store).performClick();
        assertEquals(log.getString(R.string.function_50), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void listErrorsTellADoorWithoutOwnerFromAnEmptyLog() throws Exception {
        Door.save(RuntimeEnvironment.getApplication(), new Door(1, "nobodys" + System.nanoTime() + "@"
                + BuildConfig.USER_DOMAIN, "local", "local-pwd", "Back"));
        final DoorPhoneList doors = signedInWithDoor();
        openEventLog(doors, 1);
        waitFor("the toast", new Check() {
            @Override
            public boolean met() {
                return ShadowToast.showedToast(doors.getString(R.string.event_fail_msg_9));
            }
        });

        // The door tells the app that its account is the admin, so the app reads its bound doors.
        sDoorbell.pushStatus(mDoor);
        waitFor("the bound door", new Check() {
            @Override
            public boolean met() {
                for (BindODP bound : SystemConfigManager.getInstance().getmAdminDbcList()) {
                    if (bound.getCamAcc().equalsIgnoreCase(mCam)) {
                        return true;
                    }
                }
                return false;
            }
        });
        final EventLogActivity log = openEventLog(doors).get();
        waitFor("the empty log", new Check() {
            @Override
            public boolean met() {
                return log.findViewById(R.id.no_clips_log_tip).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(log.getString(R.string.function_46), text(log, R.id.no_clips_log_tip));
        log.findViewById(R.id.tv_call_logs).performClick();
        assertEquals(log.getString(R.string.function_42), text(log, R.id.no_clips_log_tip));

        final CommonClipsLogsActivity motion = openClipsLog(R.string.detect_log).get();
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
        DoorPhoneList doors = signedInWithDoor();
        EventLogActivity log = openEventLog(doors).get();
        final View badge = log.getActionBar().getCustomView().findViewById(R.id.btn_txt);
        assertTrue(badge.getVisibility() != View.VISIBLE);
        sDoorbell.door(mDoor).offerFirmware("2.0.0", "2024-05-01", "Fixes");
        sDoorbell.pushStatus(mDoor);
        waitFor("the firmware badge", new Check() {
            @Override
            public boolean met() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void drawerReachesTheHubsTheShopTheFeedbackMailAndLogout() throws Exception {
        DoorPhoneList doors = signedInWithDoor();
        useTheDrawer(openEventLog(doors).get());
    }
}
