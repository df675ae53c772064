package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.utils.ChooseTipsDialog;
import com.obbefen.door.model.ODPManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The call log and the motion log that a door's settings open. */
public class ClipsLogTest extends EventLogFixture {

    @Test
    public void callLogAndMotionLogListTheirKindAndRefresh() throws Exception {
        signedInWithDoor();
        sCloud.addEvent(mCam, 6, today(1), null);
        sCloud.addEvent(mCam, 2, today(2), null);
        sCloud.addEvent(mCam, 5, today(3), "bob@mail.example");
        sCloud.addEvent(mCam, 12, today(4), null);
        sCloud.addEvent(mCam, 11, today(5), "ann@mail.example");
        sCloud.addEvent(mCam, 4, today(6), null);

        CommonClipsLogsActivity calls = openClipsLog(R.string.select_log).get();
        assertEquals(calls.getString(R.string.select_log), text(calls.getActionBar().getCustomView(), android.R.id.title));
        waitForRows(calls, 3);
        assertEquals("ann@mail.example", row(calls, 0)[1]);
        assertEquals("bob@mail.example", row(calls, 1)[1]);
        assertEquals(calls.getString(R.string.no_answer_call_text), row(calls, 2)[1]);

        final CommonClipsLogsActivity motion = openClipsLog(R.string.detect_log).get();
        assertEquals(motion.getString(R.string.detect_log), text(motion.getActionBar().getCustomView(), android.R.id.title));
        waitForRows(motion, 3);
        assertEquals("Front", row(motion, 0)[1]);

        sCloud.addEvent(mCam, 13, today(7), null);
        drag(motion.findViewById(R.id.pull_refresh), 400);
        waitForRows(motion, 4);
        assertEquals(rowTime(today(7)), row(motion, 0)[0]);
    }

    @Test
    public void clipRowShowsThePictureOrPlaysTheVideo() throws Exception {
        signedInWithDoor();
        String session = sCloud.addEvent(mCam, 10, today(1), null);
        final CommonClipsLogsActivity calls = openClipsLog(R.string.select_log).get();
        waitForRows(calls, 1);
        list(calls).performItemClick(null, 0, 0);
        Intent preview = shadowOf(calls).getNextStartedActivity();
        assertEquals(PreviewPicActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("thumbUrl").endsWith("/media/" + session + ".png"));

        ODPManager.getmInstance().getOneODP(mDoor).setIsCloudRecording(1);
        list(calls).performItemClick(null, 0, 0);
        ChooseTipsDialog choice = (ChooseTipsDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, choice.findViewById(R.id.tv_video_store).getVisibility());
        choice.findViewById(R.id.tv_video_tips).performClick();
        waitFor("the player", new Check() {
            @Override
            public boolean met() {
                return shadowOf(calls).peekNextStartedActivity() != null;
            }
        });
        Intent play = shadowOf(calls).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().endsWith("/media/" + session + ".mp4"));
        assertEquals("video/mp4", play.getType());
    }

    @Test
    public void clipLogDrawerReachesTheHubsTheShopTheFeedbackMailAndLogout() throws Exception {
        signedInWithDoor();
        useTheDrawer(openClipsLog(R.string.select_log).get());
    }
}
