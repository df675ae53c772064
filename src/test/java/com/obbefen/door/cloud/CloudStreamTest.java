/*
 * Checks the event list, event video, download usage and service plan requests of the cloud
 * package against mCloud. @Before binds a fresh camera to the viewer's device group and records
 * four events at fixed offsets from now. viewer fetches the C2C and SP tokens through the same
 * fetch classes the app runs, copies them into a new request input and sets a search window of the
 * last 180 days. Results of every kind arrive through callbacks in mResults, and each helper casts
 * the next one back to the type its request delivers.
 */
package com.obbefen.door.cloud;

import static com.obbefen.door.cloud.CloudFixture.DOMAIN;
import static com.obbefen.door.cloud.CloudFixture.next;
import static com.obbefen.door.cloud.CloudFixture.saver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.norvevia.c2c.csbc.CSBCHandle;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.norvevia.SpServiceInfo;
import com.obbefen.door.norvevia.StreamListInfo;
import com.obbefen.door.norvevia.UsageInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class CloudStreamTest extends CloudFixture {
    private final BlockingQueue<Object> mResults = new LinkedBlockingQueue<Object>();
    private long mNow;
    private String mAdmin;
    private String mCam;
    private String mGroup;

    @Before
    public void cameraWithEvents() throws Exception {
        mAdmin = CloudFixture.account(mCloud, "viewer", "pw");
        mCam = "cam" + System.nanoTime();
        mGroup = deviceGroup(mAdmin);
        // The camera is bound directly through the sharing handle, not through a request class,
        // using the owner's fields plus group and camera account.
        DataInitManager.getSharingHandle().bindCamera(owner(mAdmin).put("DeviceGroupId", mGroup).put("CamAccount", mCam));
        mNow = System.currentTimeMillis() / 1000;
        // Times are in seconds. This first event lies 400 days back, outside the 180-day window
        // viewer sets, so only the events 300, 200 and 100 seconds old are listed.
        mCloud.addEvent(mCam, 6, mNow - 400L * 24 * 3600, null);
        mCloud.addEvent(mCam, 2, mNow - 300, null);
        // This event carries a sender, which the event list returns with its @ turned into $.
        mCloud.addEvent(mCam, 5, mNow - 200, "bob@mail.example");
        mCloud.addEvent(mCam, 12, mNow - 100, null);
    }

    /** The viewer's service tokens, fetched through the CSBC library as the app does. */
    private InputDataSaver viewer(String mail) throws Exception {
        // C2CFetchServicePre and C2CFetchSPService take no input, and the SP token is read back
        // from this shared input, so the account is set on it first.
        InputDataSaver global = DataInitManager.getmInputData();
        global.setUserAccount(mail);
        // Clearing the token lets the loop below tell a newly fetched token from one left by an
        // earlier viewer call.
        global.setSpToken("");
        new C2CFetchServicePre(new C2CFetchServicePre.C2CFetchServiceResult() {
            @Override
            public void onC2CFetchServiceResult(CSBCHandle.InfoCB info) {
                mResults.add(info);
            }
        }).fetchService();
        // The pre-fetch callback event is expected to be 1 before the SP fetch starts.
        assertEquals(1, ((CSBCHandle.InfoCB) next(mResults)).getCallbackEvent());
        new C2CFetchSPService().fetchService();
        // Waits at most 100 times 100 ms, about ten seconds, for the SP token to appear.
        for (int i = 0; i < 100 && TextUtils.isEmpty(global.getSpToken()); i++) {
            Thread.sleep(100);
        }
        DataInitManager.getInstance().initializeStreamListHandle(null, global);
        DataInitManager.getInstance().initializeSP(null, global);

        // Tokens are copied into a fresh input, so a later viewer call for another account changes
        // only the shared input, not this one.
        InputDataSaver input = saver(mail, "pw");
        input.setC2CToken(global.getC2CToken());
        input.setSpToken(global.getSpToken());
        input.setCamAccount(mCam);
        input.setCamDomain(DOMAIN);
        input.setStartTime(mNow - 180L * 24 * 3600);
        input.setEndTime(mNow);
        return input;
    }

    /**
     * Sets page and limit on the caller's input, so successive calls reuse its tokens, camera and
     * window.
     */
    private StreamListInfo events(InputDataSaver input, int page, int limit) throws InterruptedException {
        input.setPage(page);
        input.setLimit(limit);
        new StreamGetEventList(new StreamGetEventList.StreamGetEventListResult() {
            @Override
            public void onStreamGetEventListResult(StreamListInfo info) {
                mResults.add(info);
            }
        }).doExcute(input);
        return (StreamListInfo) next(mResults);
    }

    private StreamListInfo video(InputDataSaver input, JSONObject event) throws Exception {
        input.setSessionId(event.getString("session_id"));
        input.setEventTime(event.getLong("event_time"));
        new StreamGetEventVideoList(new StreamGetEventVideoList.StreamGetEventVideoListResult() {
            @Override
            public void onStreamGetEventVideoListResult(StreamListInfo info) {
                mResults.add(info);
            }
        }).doExcute(input);
        return (StreamListInfo) next(mResults);
    }

    /**
     * Requires state 200 and returns only the remaining download count.
     */
    private int downloadsLeft(InputDataSaver input) throws InterruptedException {
        new StreamListGetUsageInfo(new StreamListGetUsageInfo.StreamListGetUsageInfoResult() {
            @Override
            public void onStreamListGetUsageInfoResult(UsageInfo info) {
                mResults.add(info);
            }
        }).doExcute(input);
        UsageInfo usage = (UsageInfo) next(mResults);
        assertEquals(200, usage.getState());
        return usage.getDownloadRemainCount();
    }

    @Test
    public void eventListPagesTheWindowNewestFirst() throws Exception {
        InputDataSaver input = viewer(mAdmin);
        // With three events in the window and a limit of 2, the answer is expected to report 2
        // pages and 3 events: page 1 holds types 12 then 5, newest first, and page 2 the remaining
        // type 2.
        StreamListInfo first = events(input, 1, 2);
        assertEquals(200, first.getState());
        assertEquals(2, first.getPageCount());
        assertEquals(3, first.getEventCount());
        JSONArray list = new JSONObject(first.getData()).getJSONArray("list");
        assertEquals(12, list.getJSONObject(0).getInt("event"));
        assertEquals(5, list.getJSONObject(1).getInt("event"));
        assertEquals("bob$mail.example", list.getJSONObject(1).getString("message"));
        JSONArray second = new JSONObject(events(input, 2, 2).getData()).getJSONArray("list");
        assertEquals(1, second.length());
        assertEquals(2, second.getJSONObject(0).getInt("event"));
    }

    @Test
    public void videoOfAnEventCountsAgainstTheDownloads() throws Exception {
        InputDataSaver input = viewer(mAdmin);
        // A limit of 10 fetches all three events, index 0 being the newest (12) and index 2 the
        // oldest (2).
        JSONArray list = new JSONObject(events(input, 1, 10).getData()).getJSONArray("list");
        int left = downloadsLeft(input);
        // Fetching the newest event's video is expected to lower the remaining downloads by one;
        // the clip's video_time is that event's time, now minus 100, as text.
        StreamListInfo video = video(input, list.getJSONObject(0));
        assertEquals(200, video.getState());
        JSONObject clip = new JSONObject(video.getData()).getJSONArray("list").getJSONObject(0);
        assertEquals("12", clip.getString("event"));
        assertEquals(String.valueOf(mNow - 100), clip.getString("video_time"));
        assertEquals(left - 1, downloadsLeft(input));
        // The oldest listed event is expected to have no clip and give 404.
        assertEquals(404, video(input, list.getJSONObject(2)).getState());
    }

    @Test
    public void eventListRefusesOthersTokensAndCameras() throws Exception {
        String stranger = CloudFixture.account(mCloud, "stranger", "pw");
        InputDataSaver strangers = viewer(stranger);
        InputDataSaver input = viewer(mAdmin);
        // The admin's request with the stranger's C2C token is expected to give 403, and a
        // malformed token 5000.
        input.setC2CToken(strangers.getC2CToken());
        assertEquals(403, events(input, 1, 10).getState());
        input.setC2CToken("not a token");
        assertEquals(5000, events(input, 1, 10).getState());
        // viewer set the admin's camera on the stranger's input too, so the stranger's own tokens
        // for that camera give 406, and an unknown camera 404.
        assertEquals(406, events(strangers, 1, 10).getState());
        strangers.setCamAccount("nobodys-cam");
        assertEquals(404, events(strangers, 1, 10).getState());
    }

    @Test
    public void planOfTheOwnersGroupAfterTheDoorStartsItsFreeTrial() throws Exception {
        SPGetOwnerDeviceGroupPrivilegesPlans.SPGetOwnerDeviceGroupPrivilegesPlansResult plans =
                new SPGetOwnerDeviceGroupPrivilegesPlans.SPGetOwnerDeviceGroupPrivilegesPlansResult() {
            @Override
            public void onSPGetOwnerDeviceGroupPrivilegesPlansResult(SpServiceInfo info) {
                mResults.add(info);
            }
        };
        InputDataSaver input = viewer(mAdmin);
        new SPGetOwnerDeviceGroupPrivilegesPlans(plans).doExcute(input);
        // Before startFreeTrial the plan request is expected to give 462; afterwards 200 with the
        // owner's group in the first Data entry.
        assertEquals(462, ((SpServiceInfo) next(mResults)).getState());

        assertTrue(mCloud.startFreeTrial(mCam));
        new SPGetOwnerDeviceGroupPrivilegesPlans(plans).doExcute(input);
        SpServiceInfo info = (SpServiceInfo) next(mResults);
        assertEquals(200, info.getState());
        JSONObject plan = new JSONObject(info.getData()).getJSONArray("Data").getJSONObject(0);
        assertEquals(mGroup, plan.getString("DeviceGroupId"));
        // The first comma-separated field of the description must contain
        // BuildConfig.MODULE_CR_PLAN.
        assertTrue(plan.getString("Description").split(",")[0].contains(BuildConfig.MODULE_CR_PLAN));
    }
}
