package com.norvevia.c2c.csbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvevia.c2c.C2CHandle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A CSBC service request as the app's fetchers make it, answered by the native stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CSBCHandleTest {
    private static final String UID = "ann$mail.example@sip.example";

    private final BlockingQueue<CSBCHandle.InfoCB> mInfos = new LinkedBlockingQueue<CSBCHandle.InfoCB>();
    private final CSBCHandle.InfoCallback mCallback = new CSBCHandle.InfoCallback() {
        @Override
        public void onInfoCallback(CSBCHandle.InfoCB info) {
            mInfos.add(info);
        }
    };

    @Before
    public void setUp() {
        C2CHandle.getInstance().enableCSBCLib();
        // The singleton outlives each test, so it is reset before initialize is required to return
        // 0 and every test starts from the same state.
        CSBCHandle.getInstance().deInitialize();
        assertEquals(0, CSBCHandle.getInstance().initialize(mCallback));
        CSBCHandle.getInstance().setDebugOn(true);
        CSBCHandle.getInstance().setInfoCallback(mCallback);
    }

    @Test
    public void aServiceRequestBringsTokenAndAddress() throws Exception {
        for (String service : new String[]{"streamlist", "sphttps"}) {
            assertTrue(CSBCHandle.getInstance().getServiceInfo(service, UID) >= 0);
            // poll does not wait, so the callback must already have run inside getServiceInfo. A
            // later callback would leave info null and the next line would throw.
            CSBCHandle.InfoCB info = mInfos.poll();
            assertEquals(CSBCHandle.CBEvent.REQ_DONE, info.getCallbackEvent());
            assertEquals(service, info.getServiceName());
            assertEquals(3600, info.getExpiresIn());
            JSONObject token = new JSONObject(info.getToken());
            assertEquals(UID, token.getString("uid"));
            assertTrue(token.getLong("expires") > System.currentTimeMillis() / 1000);
            assertEquals(1, info.getAddress().getAddressNumber());
            assertEquals("127.0.0.1", info.getAddress().getServiceAddress(0).getAddress());
            assertEquals(18080, info.getAddress().getServiceAddress(0).getPort());
        }
    }

    @Test
    public void anUnknownServiceIsNotFoundAndNothingAnswersAfterDeInitialize() {
        // For SERVICE_OTA the call itself returns 0, while the failure reaches only the callback
        // as CSBC_NOTFOUND_REQ.
        assertEquals(0, CSBCHandle.getInstance().getServiceInfo(CSBCHandle.SERVICE_OTA, UID));
        CSBCHandle.InfoCB info = mInfos.poll();
        assertEquals(CSBCHandle.CBEvent.ERROR, info.getCallbackEvent());
        assertEquals(CSBCHandle.CSBC_NOTFOUND_REQ, info.getErrorCode());

        CSBCHandle.getInstance().deInitialize();
        assertTrue(CSBCHandle.getInstance().getServiceInfo("streamlist", UID) < 0);
        assertNull(mInfos.poll());
    }
}
