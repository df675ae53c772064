/*
 * Exercises BWSData's request builders and response readers against CloudStandIn, through the
 * EacSharing and StreamList singletons. The cloud is started once for the class and both
 * singletons point at the build's host and port. One test walks an account through sign-up,
 * verify, login, device group creation, camera binding and listing. It then fetches an event list
 * and the video of its first event. The other test checks the defaults the readers give for a
 * failed or empty response, and which error codes count as signed out.
 */
package com.norvevia.web.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvevia.web.EacSharing;
import com.norvevia.web.StreamList;
import com.obbefen.door.BuildConfig;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class BWSDataTest {
    private static final String DOMAIN = BuildConfig.USER_DOMAIN;
    private static CloudStandIn sCloud;
    private static EacSharing sSharing;

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @BeforeClass
    public static void startCloud() throws Exception {
        sCloud = CloudStandIn.start();
        sSharing = EacSharing.getInstance();
        sSharing.init(BuildConfig.APP_NAME, BuildConfig.COMPANY, BuildConfig.CLOUD_HOST, BuildConfig.CLOUD_PORT);
        StreamList.getInstance().init(BuildConfig.APP_NAME, BuildConfig.CLOUD_HOST, BuildConfig.CLOUD_PORT);
    }

    @Test
    public void buildersMakeRequestsThatTheServiceCarriesOut() throws Exception {
        // The nanosecond suffix keeps each run's account apart. The mixed case matters because the
        // mailed code is read back under the lower-case mail, while the requests send the mail as
        // typed.
        String mail = "Mixed" + System.nanoTime() + "@Mail.example";
        String lower = mail.toLowerCase();
        assertEquals(200, BWSData.getState(sSharing.signUp(BWSData.forSignUp(DOMAIN, mail, "pw", "Ann", "555"))));
        assertEquals(200, BWSData.getState(sSharing.signUpVerify(
                BWSData.forSignUpVerify(DOMAIN, mail, "pw", sCloud.lastCode(lower)))));
        assertEquals(200, BWSData.getState(sSharing.login(BWSData.forLogin(DOMAIN, mail, "pw"))));

        JSONObject group = sSharing.createDeviceGroup(BWSData.forCreateDeviceGroup(DOMAIN, mail, "", "home"));
        String groupId = group.getString("DeviceGroupId");
        assertEquals(200, BWSData.getState(sSharing.bindCamera(
                BWSData.forBindCamera(DOMAIN, mail, "", groupId, "cam-bws", "admin", "1234"))));
        JSONObject cams = sSharing.getCamList(BWSData.forGetCamList(DOMAIN, mail, ""));
        assertEquals("cam-bws", cams.getJSONArray("CameraList").getJSONObject(0).getString("CamAccount"));

        long now = System.currentTimeMillis() / 1000;
        // This adds an event 60 seconds old for the bound camera. It falls inside the hour queried
        // below, and its start time is the now - 60 that the video request passes.
        sCloud.addEvent("cam-bws", 10, now - 60, null);
        String token = new JSONObject().put("uid", lower.replace('@', '$') + "@" + DOMAIN)
                .put("service", "streamlist").toString();
        JSONObject events = StreamList.getInstance().getEventList(
                BWSData.forGetEventList(token, DOMAIN, mail, "", now - 3600, now, 1, 10, "cam-bws", DOMAIN));
        assertEquals(200, BWSData.getState(events));
        // The session id of the first listed event ties the video request to that event.
        String session = events.getJSONArray("list").getJSONObject(0).getString("session_id");
        JSONObject video = StreamList.getInstance().getEventListVideo(
                BWSData.forGetEventVideoList(token, DOMAIN, mail, "", now - 60, session, "cam-bws", DOMAIN));
        assertEquals(200, BWSData.getState(video));
    }

    @Test
    public void readersGiveDefaultsAndSignOutCodes() throws Exception {
        // An unknown account gives state 404 and the service's description. The readers with
        // nothing to read return defaults: status -1 and an empty profile name.
        JSONObject unknown = sSharing.login(BWSData.forLogin(DOMAIN, "nobody@mail.example", "pw"));
        assertEquals(404, BWSData.getState(unknown));
        assertEquals("No such account.", BWSData.getDescription(unknown));
        assertEquals(-1, BWSData.getStatus(unknown));
        assertEquals("", BWSData.getProfileUserName(unknown));
        // An empty object has neither state nor description, so the readers fall back to -1 and a
        // fixed text.
        assertEquals("Unknown error message.", BWSData.getDescription(new JSONObject()));
        assertEquals(-1, BWSData.getState(new JSONObject()));

        assertTrue(BWSData.isSignedOut(BWSData.ERROR_LOGIN_TOKEN));
        assertTrue(BWSData.isSignedOut(BWSData.ERROR_TOKEN_VALIDATION_ERROR));
        assertFalse(BWSData.isSignedOut(BWSData.ERROR_REQUEST));
    }
}
