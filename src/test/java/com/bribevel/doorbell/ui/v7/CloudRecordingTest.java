/*
 * Exercises the cloud recording screen and the pages it leads to (plan details, the shop and the
 * free trial), against plans bought on a simulated cloud and recording settings held by a
 * simulated door. Tests reach the screen through the door's settings and openRecording, then
 * either read its rows or change them. Changes go through choose, which picks an item in a row's
 * dialog, and awaitDoor, which polls until the door holds the new value. Plan expiries are given
 * in seconds from the current clock, so the durations shown are checked against the time the test
 * runs.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.Utils;
import com.obbefen.door.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cloud recording, my plan and the free trial, from a door's settings, against the cloud's plans
 * and the door's recording settings.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRecordingTest extends DoorSession {
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String cam() {
        // The door's cloud account, derived from its peer id, under which plans are bought.
        return Utils.getPreString(peer);
    }

    /** The cloud recording screen from the door's settings, once the door's answer is shown. */
    private CloudRecordingActivity openRecording() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.function_19);
        return openRecording(settings);
    }

    @Test
    public void activePlanShowsItsExpiryRenewalAndTheDoorsSettings() throws Exception {
        ownerWithDoor();
        long now = System.currentTimeMillis() / 1000;
        // 3*86400 + 5*3600 + 1800 = 279000 s ahead; the screen shows whole days and hours, and the
        // spare half hour keeps it at 3 days 5 hours while the test's own seconds pass.
        assertTrue(sCloud.buyPlan(cam(), "Premium", now + 3 * 86400 + 5 * 3600 + 1800, true));
        // A stored 2 shows as 10s for both the call and post-event length, 5 s per step, just as a
        // stored 5 later shows 25s.
        door.setRecording("Call_record_len", "2");
        door.setRecording("Post_event_len", "2");

        CloudRecordingActivity recording = openRecording();
        assertEquals("3 days 5 hours", text(recording, R.id.tv_expire_date));
        assertEquals(recording.getString(R.string.on), text(recording, R.id.tv_auto_renewal));
        assertEquals("Premium", text(recording, R.id.tv_my_plan));
        assertEquals("10s", text(recording, R.id.tv_doorbell_status));
        assertEquals("Motion", text(recording, R.id.tv_motion_time));
        // Pre-event length isn't set here, and the screen shows 5s for it.
        assertEquals("5s", text(recording, R.id.tv_pre_event_time));
        assertEquals("10s", text(recording, R.id.tv_post_event_time));
        // With an active plan these rows are live; noPlanShowsNotActivated checks the opposite.
        assertTrue(recording.findViewById(R.id.ll_pre_event_time).isClickable());
        assertTrue(recording.findViewById(R.id.ll_post_event_time).isEnabled());
    }

    /** Picks an item in the row's choice dialog and confirms; returns the items offered. */
    private static CharSequence[] choose(CloudRecordingActivity recording, int row, int item) throws Exception {
        // Taken before the click so awaitDialog waits for a newer dialog instead of returning a
        // stale one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        recording.findViewById(row).performClick();
        AlertDialog dialog = awaitDialog(before);
        CharSequence[] items = shadowOf(dialog).getItems();
        shadowOf(dialog).clickOnItem(item);
        // Clicking the item only selects it; the positive button sends the choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return items;
    }

    private void awaitDoor(final String key, final String value) throws Exception {
        // The door gets settings asynchronously, so its stored value is polled rather than read
        // once.
        waitFor(key + "=" + value + " on the door", new Check() {
            @Override
            public boolean met() {
                return value.equals(door.getRecording(key));
            }
        });
    }

    @Test
    public void eachRecordingSettingIsSentToTheDoor() throws Exception {
        ownerWithDoor();
        sCloud.buyPlan(cam(), "Premium", System.currentTimeMillis() / 1000 + 86400, false);
        CloudRecordingActivity recording = openRecording();

        // With 5 s before the event, a call recording can't be 30 s long.
        assertEquals(6, choose(recording, R.id.ll_door_button, 5).length);
        awaitDoor("Call_record_len", "5");
        assertEquals("25s", text(recording, R.id.tv_doorbell_status));

        // A 25 s call leaves 0 s or 5 s before it.
        assertEquals(2, choose(recording, R.id.ll_pre_event_time, 0).length);
        awaitDoor("Record_pre_len", "0");

        choose(recording, R.id.ll_post_event_time, 2);
        awaitDoor("Post_event_len", "2");
        assertEquals("10s", text(recording, R.id.tv_post_event_time));

        // A fixed motion length leaves nothing after the event to choose.
        choose(recording, R.id.ll_motion_dectection, 3);
        awaitDoor("Motion_record_len", "3");
        // The 1297 message read back from the door has Call_record_len=5 as its first payload
        // entry.
        assertEquals("Call_record_len=5", door.awaitReceived(1297, 0).getPayloadStr()[0]);
        assertFalse(recording.findViewById(R.id.ll_post_event_time).isEnabled());
    }

    @Test
    public void noPlanShowsNotActivated() throws Exception {
        ownerWithDoor();
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.function_19);
        // openNext is used instead of openRecording: with no plan, the screen is polled for the
        // not-activated text.
        final CloudRecordingActivity recording = openNext(settings, CloudRecordingActivity.class);
        final String notActivated = recording.getString(R.string.not_actived_text);
        waitFor("no plan", new Check() {
            @Override
            public boolean met() {
                return notActivated.equals(text(recording, R.id.tv_my_plan));
            }
        });
        // Without a plan the expiry row is hidden and each plan or recording row checked is
        // disabled or unclickable.
        assertEquals(View.GONE, recording.findViewById(R.id.ll_expire_date).getVisibility());
        assertFalse(recording.findViewById(R.id.ll_my_plan).isEnabled());
        assertFalse(recording.findViewById(R.id.ll_door_button).isEnabled());
        assertFalse(recording.findViewById(R.id.ll_motion_dectection).isClickable());
        assertFalse(recording.findViewById(R.id.ll_pre_event_time).isEnabled());
    }

    @Test
    public void closedWhileItAsksForThePlanItLeavesNoWaitBehind() throws Exception {
        // Only door(), not ownerWithDoor; the started recording screen is handed to the shared
        // helper, which closes it while its plan request waits.
        door();
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.function_19);
        closeWhileWaiting(CloudRecordingActivity.class, shadowOf(settings).getNextStartedActivity(),
                R.string.ntut_tip_12, 11);
    }

    @Test
    public void myPlanShowsThePlanAndLeadsToTheShop() throws Exception {
        ownerWithDoor();
        sCloud.buyPlan(cam(), "Premium", System.currentTimeMillis() / 1000 + 86400, false);
        CloudRecordingActivity recording = openRecording();
        recording.findViewById(R.id.ll_my_plan).performClick();
        MyPlanSubscribeActivity plan = openNext(recording, MyPlanSubscribeActivity.class);
        assertEquals("Premium", text(plan, R.id.cloud_status));
        // The plan's features come as one numbered line each, every line ending in a newline.
        assertEquals("1. 30 days of clips\n2. Call and motion clips\n3. 10 downloads\n", text(plan, R.id.cloud_plan_status));
        assertEquals(plan.getString(R.string.myplan_for_recording2), text(plan, R.id.cloud_recording_plan_btn));

        plan.findViewById(R.id.cloud_recording_plan_btn).performClick();
        Intent shop = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop is the build's buy URI, opened with ACTION_VIEW.
        assertEquals(BuildConfig.nortekMyPlanBuyUri, shop.getDataString());

        // Back from the shop: the cloud recording screen again, with what was bought.
        opened.get(opened.size() - 1).pause().resume();
        Intent back = shadowOf(plan).getNextStartedActivity();
        assertEquals(CloudRecordingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(peer, back.getStringExtra("door_id"));
        // With CLEAR_TOP the existing recording screen comes forward instead of a second copy, and
        // the plan page finishes itself.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void freeTrialStartsOnTheDoorsAnswerOnlyOnceAndItsPageShowsItsEnd() throws Exception {
        ownerWithDoor();
        CloudRecordingActivity recording = startFreeTrial();
        assertEquals(recording.getString(R.string.free_trial), text(recording, R.id.tv_my_plan));
        // A 30-day trial read just after it starts is a little under 30 days, so whole hours give
        // 29 days 23 hours.
        assertEquals("29 days 23 hours", text(recording, R.id.tv_expire_date));

        recording.findViewById(R.id.ll_my_plan).performClick();
        MyPlanSubscribeActivity plan = openNext(recording, MyPlanSubscribeActivity.class);
        // 30L keeps the product a long: 30 * 86,400,000 ms is 2,592,000,000, past
        // Integer.MAX_VALUE, so it would overflow in int.
        String end = new SimpleDateFormat("MMM dd, yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000));
        assertTrue(text(plan, R.id.description).contains(end));
        // On a trial the plan page hides its shop button.
        assertEquals(View.GONE, plan.findViewById(R.id.cloud_recording_plan_btn).getVisibility());

        SubscriptionActivity trial = last(SubscriptionActivity.class);
        // A second start of the trial is refused with free_trial_fail.
        trial.findViewById(R.id.subs_btn2).performClick();
        waitForToast(R.string.free_trial_fail);

        // The door tells its new status; the free-trial page then shows when the trial ends.
        sDoorbell.pushStatus(peer);
        // The push is handled asynchronously, so the door's trial flag is polled.
        waitFor("the door on trial", new Check() {
            @Override
            public boolean met() {
                return info.getIsFreeTrial() == 1;
            }
        });
        UserSystemSettingsDoor settings = last(UserSystemSettingsDoor.class);
        comeBack(settings);
        // The settings screen is resumed first, then its function_20 row opens the page showing
        // function_41 followed by the end date.
        clickRow(settings, R.string.function_20);
        SubscriptionActivity page = openNext(settings, SubscriptionActivity.class);
        assertEquals(page.getString(R.string.function_41) + end, text(page, R.id.subs_tv2));
    }
}
