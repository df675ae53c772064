/*
 * Drives the chime setup screens under Robolectric, from a door's settings through ChimeBoxAdd,
 * ChimeBoxName and ChimeWifiSet. It runs them against a simulated doorbell that accepts the chime
 * and a shadowed WifiManager with fixed scan results and saved networks. setUp builds that shared
 * state before each test. toName and toWifiList walk the screens in order and keep the add and
 * name screens in fields, so a test can check at the end that all of them finish. Each test then
 * takes one path: a custom name, pairing on the door's own Wi-Fi, a full chime list, or a wrong
 * password.
 */
package com.bribevel.doorbell.ui.v7;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Map;

/**
 * A chime added from the door's settings: its search, its name, the Wi-Fi it joins and the
 * pairing result that the chime and the door report.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeSetupTest extends DoorSession {
    /**
     * Handed to the simulated doorbell as the chime's MAC; the same string is the key checked in
     * the app's PnP encryption map.
     */
    private static final String CHIME_MAC = "0C0D0E0F1011";
    private ChimeBoxAdd mAdd;
    private ChimeBoxName mName;

    @Before
    public void setUp() throws Exception {
        door();
        sDoorbell.setupChime(CHIME_MAC, true);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Three scan results: a secured HomeWiFi, an open Cafe and one with an empty SSID; the
        // list test counts four rows without a row for the empty one.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeWiFi", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "[ESS]", -70, 2437),
                ShadowScanResult.newInstance("", "00:11:22:33:44:77", "[ESS]", -80, 2462)));
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs and keys inside double quotes, so the quotes belong to the
        // value; the two saved networks differ in security, HomeWiFi with a pre-shared key and
        // Cafe with KeyMgmt.NONE.
        home.SSID = "\"HomeWiFi\"";
        home.preSharedKey = "\"home-password\"";
        wifi.addNetwork(home);
        WifiConfiguration cafe = new WifiConfiguration();
        cafe.SSID = "\"Cafe\"";
        cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi.addNetwork(cafe);
    }

    /** From the door's settings to the chime's name: search and confirm. */
    private ChimeBoxName toName(UserSystemSettingsDoor settings) throws Exception {
        clickRow(settings, R.string.chime_setup);
        mAdd = openNext(settings, ChimeBoxAdd.class);
        // The confirm dialog is found by its whole message, the two attention strings around the
        // current door's name.
        ok(dialog(mAdd.getString(R.string.pnp_attention_1) + door.getName() + mAdd.getString(R.string.pnp_attention_2)));
        // Confirming must leave the chime's MAC mapped to 1 before the name screen is expected.
        assertEquals(1, (int) AppApplication.getPnpEncryptMap().get(CHIME_MAC));
        mName = openNext(mAdd, ChimeBoxName.class);
        return mName;
    }

    /** From the door's settings to the Wi-Fi list: search, confirm and name the chime. */
    private ChimeWifiSet toWifiList(UserSystemSettingsDoor settings) throws Exception {
        // front_door picks a preset name; the pairing test later finds the chime on the door as
        // Front Door.
        toName(settings).findViewById(R.id.front_door).performClick();
        return openNext(mName, ChimeWifiSet.class);
    }

    @Test
    public void aWordTypedOverInTheChimesOwnNameCountsOnce() throws Exception {
        ChimeBoxName name = toName(doorSettings());
        name.findViewById(R.id.custom_name).performClick();
        AlertDialog custom = dialog(name, R.string.nortek_account_name_custom_name);
        // 29 bytes before and after the word typed over.
        EditText field = (EditText) custom.findViewById(R.id.edit);
        field.setText("Chime by the garage side gate");
        // replace(25, 29) covers "gate", chars 25 to 28 of the 29-char text, so the name stays 29
        // chars and ends in "door"; only this edited text may reach the chime_name extra.
        field.getText().replace(25, 29, "door");
        ok(custom);
        ChimeWifiSet wifiSet = openNext(name, ChimeWifiSet.class);
        assertEquals("Chime by the garage side door", wifiSet.getIntent().getStringExtra("chime_name"));
    }

    @Test
    public void aChimeIsAddedOnTheWifiOfItsDoorOfTwo() throws Exception {
        // A second door, on another Wi-Fi; the chime is set up from its settings.
        String back = "back" + System.nanoTime() + "@sip.example";
        // The nanoTime suffix keeps the second door's address unique; its SSID and SSID_PSWD
        // features are what the list offers as the door's own Wi-Fi.
        door = sDoorbell.addDoor(back, "local", "local-pwd", "Back", "0A0B0C0D0E0F", "System2", c2c(mail));
        door.setFeature("SSID", "BackWiFi");
        door.setFeature("SSID_PSWD", "back-password");
        addDoor(last(DoorPhoneList.class), back, "local", "local-pwd", "Back");
        ChimeWifiSet wifiSet = toWifiList(doorSettings());
        ListView rows = (ListView) wifiSet.findViewById(R.id.wifi_list);
        // Row 0 must name BackWiFi, not the first door's network, since the setup ran from the
        // back door's settings.
        assertTrue(((String) item(rows, 0).get("title")).endsWith("\nBackWiFi"));
        tapItem(rows, 0);

        ok(dialog(wifiSet, R.string.nortek_connect_home_wifi));
        // Confirming sends the user to the system Wi-Fi settings, and by then the chime is already
        // on the door under the preset name.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifiSet).getNextStartedActivity().getAction());
        assertEquals(1, door.getChimes().size());
        assertEquals("Front Door", door.getChimes().get(0).getName());

        // Back from the system Wi-Fi settings.
        comeBack(wifiSet);
        // Once the screen resumes, the pairing result is confirmed and the chime list opens; its
        // adapter fills later, so the count is polled.
        ok(dialog(wifiSet, R.string.chime_pair_ok));
        ChimeBoxList list = openNext(wifiSet, ChimeBoxList.class);
        final ListView chimes = (ListView) list.findViewById(R.id.chime_list);
        waitFor("the chime list", new Check() {
            @Override
            public boolean met() {
                return chimes.getAdapter().getCount() == 1;
            }
        });
        // A finished setup closes all three setup screens, which is why toName keeps mAdd and
        // mName.
        assertTrue(wifiSet.isFinishing());
        assertTrue(mAdd.isFinishing());
        assertTrue(mName.isFinishing());
    }

    @Test
    public void aFullChimeListEndsTheSetup() throws Exception {
        // Four chimes already on the door make the list full here, so tapping a Wi-Fi row ends the
        // setup with the full-list dialog and adds none.
        for (int i = 0; i < 4; i++) {
            door.addChime("0C0D0E0F10A" + i, "Chime " + i);
        }
        ChimeWifiSet wifiSet = toWifiList(doorSettings());
        tapItem((ListView) wifiSet.findViewById(R.id.wifi_list), 0);

        ok(dialog(wifiSet, R.string.pwd_fail_dialog_msg_full));
        openNext(wifiSet, UserSystemSettings.class);
        assertTrue(wifiSet.isFinishing());
        assertEquals(4, door.getChimes().size());
    }

    @Test
    public void aWrongPasswordFailsThePairingAndSavedNetworksShowWhetherTheyAreSecured() throws Exception {
        ChimeWifiSet wifiSet = toWifiList(doorSettings());
        ListView rows = (ListView) wifiSet.findViewById(R.id.wifi_list);
        // The door's own Wi-Fi, the two named networks scanned, and another one typed in.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("HomeWiFi", item(rows, 1).get("title"));
        // The secured HomeWiFi and the open Cafe must show different signal icons.
        assertEquals(R.drawable.wifi_signal, item(rows, 1).get("image"));
        assertEquals("Cafe", item(rows, 2).get("title"));
        assertEquals(R.drawable.wifi_signal_three, item(rows, 2).get("image"));

        // The password typed for HomeWiFi differs from its saved key, and the pairing then fails
        // with no chime added.
        tapItem(rows, 1);
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.etPassWord)).setText("wrong-password");
        ok(password);

        ok(dialog(wifiSet, R.string.pwd_fail_dialog_msg));
        openNext(wifiSet, UserSystemSettings.class);
        assertTrue(wifiSet.isFinishing());
        assertEquals(0, door.getChimes().size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(ListView rows, int position) {
        // Wi-Fi list rows are maps keyed by title and image, hence the unchecked cast.
        return (Map<String, Object>) rows.getAdapter().getItem(position);
    }
}
