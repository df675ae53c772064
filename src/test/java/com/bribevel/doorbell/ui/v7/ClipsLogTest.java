/*
 * Checks the two logs a door's settings open, the call log and the motion log, against events
 * added to a simulated cloud before or while a screen is open. Each test starts from an owner with
 * a door list, fills the cloud, and opens a log through EventLogFixture's helpers. Rows load
 * asynchronously, so each test waits for them before checking row texts, paging, refresh, taps on
 * a clip or the drawer.
 */
package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call log and the motion log that a door's settings open. */
@RunWith(RobolectricTestRunner.class)
public class ClipsLogTest extends EventLogFixture {

    @Test
    public void callLogAndMotionLogListTheirKindAndRefresh() throws Exception {
        ownerWithDoorList();
        // A missed call whose picture never reached the cloud.
        sCloud.dropPicture(sCloud.addEvent(cam, 6, today(1), null));
        // Six events of different kinds; the call log keeps three of them and the motion log
        // three.
        sCloud.addEvent(cam, 2, today(2), null);
        sCloud.addEvent(cam, 5, today(3), "bob@mail.example");
        sCloud.addEvent(cam, 12, today(4), null);
        sCloud.addEvent(cam, 11, today(5), "ann@mail.example");
        sCloud.addEvent(cam, 4, today(6), null);

        CommonClipsLogsActivity calls = openClipsLog(R.string.select_log);
        assertEquals(calls.getString(R.string.select_log), title(calls));
        waitForRows(calls, 3);
        // Rows are newest first: ann's event at today(5) tops bob's at today(3), and the row
        // without a peer reads as an unanswered call.
        assertEquals("ann@mail.example", rowTexts(calls, 0)[1]);
        assertEquals("bob@mail.example", rowTexts(calls, 1)[1]);
        assertEquals(calls.getString(R.string.no_answer_call_text), rowTexts(calls, 2)[1]);

        CommonClipsLogsActivity motion = openClipsLog(R.string.detect_log);
        assertEquals(motion.getString(R.string.detect_log), title(motion));
        waitForRows(motion, 3);
        // Motion rows show the door's name where call rows show the caller.
        assertEquals(door.getName(), rowTexts(motion, 0)[1]);

        // An event added after loading appears only after a pull-to-refresh; a 400 drag on
        // pull_refresh triggers it, and the newer event becomes row 0.
        sCloud.addEvent(cam, 13, today(7), null);
        drag(motion.findViewById(R.id.pull_refresh), 400);
        waitForRows(motion, 4);
        assertEquals(rowTime(today(7)), rowTexts(motion, 0)[0]);
    }

    @Test
    public void pullUpToAPageWithoutTheLogsKindKeepsTheList() throws Exception {
        ownerWithDoorList();
        sCloud.addEvent(cam, 2, today(0), null);
        for (int i = 1; i <= 100; i++) {
            // Each event is 60 later than the one before, so all 101 times differ and the first
            // event is the oldest; the first page fills at 100.
            sCloud.addEvent(cam, 6, today(0) + 60 * i, null);
        }
        CommonClipsLogsActivity calls = openClipsLog(R.string.select_log);
        waitForRows(calls, 100);
        // The second and last page holds the motion event alone.
        loadMore(calls);
        // A page with none of this log's events must neither hide the list nor show the empty tip,
        // and the row count stays at 100.
        assertEquals(View.VISIBLE, calls.findViewById(R.id.rl_pull_refreshView).getVisibility());
        assertFalse(calls.findViewById(R.id.no_clips_log_tip).getVisibility() == View.VISIBLE);
        assertEquals(100, list(calls).getAdapter().getCount());
    }

    @Test
    public void clipRowShowsThePictureOrPlaysTheVideo() throws Exception {
        ownerWithDoorList();
        String session = sCloud.addEvent(cam, 10, today(1), null);
        final CommonClipsLogsActivity calls = openClipsLog(R.string.select_log);
        waitForRows(calls, 1);
        // Before the free trial, a tap opens only the picture preview, with a thumbnail URL built
        // from the event's session.
        tapItem(list(calls), 0);
        Intent preview = shadowOf(calls).getNextStartedActivity();
        assertEquals(PreviewPicActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("thumbUrl").endsWith("/media/" + session + ".png"));

        startFreeTrial();
        tapItem(list(calls), 0);
        // With the trial on, a tap offers a choice dialog whose store option is hidden.
        ChooseTipsDialog choice = (ChooseTipsDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, choice.findViewById(R.id.tv_video_store).getVisibility());
        // This first play attempt, made through the fixture's helper, closes its dialog and shows
        // event_fail_msg_5 instead of starting a player.
        Dialog unread = playAnsweredWithoutList(calls, choice.findViewById(R.id.tv_video_tips));
        assertFalse(unread.isShowing());
        assertEquals(calls.getString(R.string.event_fail_msg_5), ShadowToast.getTextOfLatestToast());

        tapItem(list(calls), 0);
        ((ChooseTipsDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_video_tips).performClick();
        // The player isn't started at once on the click, so the test peeks, which leaves the
        // intent queued, until one is started, then takes it.
        waitFor("the player", new Check() {
            @Override
            public boolean met() {
                return shadowOf(calls).peekNextStartedActivity() != null;
            }
        });
        Intent play = shadowOf(calls).getNextStartedActivity();
        // The player is a plain ACTION_VIEW of the clip's mp4 with type video/mp4.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/media/" + session + ".mp4"));
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void clipLogDrawerReachesTheHubsTheShopTheFeedbackMailAndLogout() throws Exception {
        ownerWithDoorList();
        useTheDrawer(openClipsLog(R.string.select_log));
    }
}
