package com.bribevel.doorbell.ui.v7;

import static com.bribevel.doorbell.ui.v7.DoorScreens.dialog;
import static com.bribevel.doorbell.ui.v7.DoorScreens.ok;
import static com.bribevel.doorbell.ui.v7.DoorScreens.started;
import static com.bribevel.doorbell.ui.v7.DoorScreens.tapItem;
import static com.bribevel.doorbell.ui.v7.DoorScreens.tapRow;
import static com.bribevel.doorbell.ui.v7.DoorScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.doorbell.DoorState;
import standin.doorbell.DoorbellStandIn;

/**
 * A chime added from the door's settings: its search, its name, the Wi-Fi it joins and the
 * pairing result that the chime and the door report.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeSetupTest {
    private static final String CHIME_MAC = "0C0D0E0F1011";
    private static final String MAC = DoorScreens.MAC;
    private DoorState mDoor;
    private ChimeBoxAdd mAdd;
    private ChimeBoxName mName;

    @Before
    public void setUp() throws Exception {
        mDoor = DoorScreens.door();
        DoorbellStandIn.start(null).setupChime(CHIME_MAC, true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("", "00:11:22:33:44:77", "[ESS]", -80, 2462)));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeWiFi\"";
        home.preSharedKey = "\"home-password\"";
        wifi.addNetwork(home);
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.addNetwork(cafe);
    }

    @After
    public void closeScreens() {
        DoorScreens.closeAll();
    }

    @AfterClass
    public static void stopDoorbell() {
        DoorbellStandIn.stop();
    }

    /** From the door's settings to the Wi-Fi list: search, confirm and name the chime. */
    private ChimeWifiSet toWifiList(UserSystemSettingsDoor settings) throws Exception {
        // The door's MAC and Wi-Fi come with its features, read by its quiet-hours screen.
        tapRow(settings, R.string.quiet_hour);
        final WifiChimeRingTimeActivity quiet = started(settings, WifiChimeRingTimeActivity.class);
        waitUntil("the door's features", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MAC.equals(ODPManager.getmInstance().getOneODP(0).getOdpMac());
            }
        });
        quiet.finish();

        tapRow(settings, R.string.chime_setup);
        mAdd = started(settings, ChimeBoxAdd.class);
        ok(dialog(mAdd.getString(R.string.pnp_attention_1) + "Door" + mAdd.getString(R.string.pnp_attention_2)));
        assertEquals(1, (int) AppApplication.getPnpEncryptMap().get(CHIME_MAC));
        mName = started(mAdd, ChimeBoxName.class);
        mName.findViewById(R.id.front_door).performClick();
        return started(mName, ChimeWifiSet.class);
    }

    @Test
    public void aChimeIsAddedOnTheDoorsWifiAndListed() throws Exception {
        UserSystemSettingsDoor settings = DoorScreens.doorSettings();
        ChimeWifiSet wifiSet = toWifiList(settings);
        ListView rows = (ListView) wifiSet.findViewById(R.id.wifi_list);
        tapItem(rows, 0);

        ok(dialog(wifiSet, R.string.nortek_connect_home_wifi));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifiSet).getNextStartedActivity().getAction());
        assertEquals(1, mDoor.getChimes().size());
        assertEquals("Front Door", mDoor.getChimes().get(0).getName());

        // Back from the system Wi-Fi settings.
        DoorScreens.comeBack(wifiSet);
        ok(dialog(wifiSet, R.string.chime_pair_ok));
        ChimeBoxList list = started(wifiSet, ChimeBoxList.class);
        final ListView chimes = (ListView) list.findViewById(R.id.chime_list);
        waitUntil("the chime list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chimes.getAdapter().getCount() == 1;
            }
        });
        assertTrue(wifiSet.isFinishing());
        assertTrue(mAdd.isFinishing());
        assertTrue(mName.isFinishing());
    }

    @Test
    public void aFullChimeListEndsTheSetup() throws Exception {
        for (int i = 0; i < 4; i++) {
            mDoor.addChime("0C0D0E0F10A" + i, "Chime " + i);
        }
        ChimeWifiSet wifiSet = toWifiList(DoorScreens.doorSettings());
        tapItem((ListView) wifiSet.findViewById(R.id.wifi_list), 0);

        ok(dialog(wifiSet, R.string.pwd_fail_dialog_msg_full));
        started(wifiSet, UserSystemSettings.class);
        assertTrue(wifiSet.isFinishing());
        assertEquals(4, mDoor.getChimes().size());
    }

    @Test
    public void aWrongPasswordFailsThePairingAndSavedNetworksShowWhetherTheyAreSecured() throws Exception {
        ChimeWifiSet wifiSet = toWifiList(DoorScreens.doorSettings());
        ListView rows = (ListView) wifiSet.findViewById(R.id.wifi_list);
        // The door's own Wi-Fi, the two named networks scanned, and another one typed in.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("HomeWiFi", row(rows, 1).get("title"));
        assertEquals(R.drawable.wifi_signal, row(rows, 1).get("image"));
        assertEquals("Cafe", row(rows, 2).get("title"));
        assertEquals(R.drawable.wifi_signal_three, row(rows, 2).get("image"));

        tapItem(rows, 1);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.etPassWord)).setText("wrong-password");
        ok(password);

        ok(dialog(wifiSet, R.string.pwd_fail_dialog_msg));
        started(wifiSet, UserSystemSettings.class);
        assertTrue(wifiSet.isFinishing());
        assertEquals(0, mDoor.getChimes().size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListView rows, int position) {
        return (Map<String, Object>) rows.getAdapter().getItem(position);
    }
}
