package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribevel.doorbell.R;
import com.obbefen.door.model.ODPManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * A door's quiet hours, set with the whole feature set (protocol 1) or alone (protocol 2), and its
 * firmware updated and its change log shown from the devices' about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorSettingsTest extends DoorSession {

    @Before
    public void setUp() throws Exception {
        door();
    }

    /**
     * A condition for waitFor that holds once the radio button with this id is checked, which is
     * how the screen shows the value it has read from the door.
     */
    private static Check checked(final WifiChimeRingTimeActivity quiet, final int button) {
        return new Check() {
            @Override
            public boolean met() {
                return ((RadioButton) quiet.findViewById(button)).isChecked();
            }
        };
    }

    @Test
    public void quietHoursAreReadAndSetWithTheDoorsFeatures() throws Exception {
        // The item picks the radio button one past it: item 3 is expected to check button four,
        // and choosing button six later must send item 5.
        door.setFeature("Quitetime_item", "3");
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.quiet_hour);
        final WifiChimeRingTimeActivity quiet = openNext(settings, WifiChimeRingTimeActivity.class);
        waitFor("the door's quiet time", checked(quiet, R.id.ringtime_check_four));

        ((RadioButton) quiet.findViewById(R.id.ringtime_check_six)).setChecked(true);
        // Checking button six must clear button four; the test relies on the buttons acting as one
        // group.
        assertTrue(!((RadioButton) quiet.findViewById(R.id.ringtime_check_four)).isChecked());
        quiet.findViewById(R.id.btn_set).performClick();
        waitFor("the door's new quiet time", new Check() {
            @Override
            public boolean met() {
                return "5".equals(door.getFeature("Quitetime_item"));
            }
        });
        // The other features go back unchanged.
        assertEquals("720", door.getFeature("V_Resolution"));
    }

    @Test
    public void quietHoursClosedWhileTheyAreReadLeaveNoWaitBehind() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.quiet_hour);
        // The started intent is built here into a screen of its own, not through open;
        // closeWhileWaiting closes it before the door's reply, runs the looper 11 seconds, and
        // checks that the time-out toast didn't appear.
        closeWhileWaiting(WifiChimeRingTimeActivity.class, shadowOf(settings).getNextStartedActivity(),
                R.string.request_time_out2, 11);
    }

    @Test
    public void quietHoursAreSetAloneWithTheStartersValues() throws Exception {
        // With protocol 2 the item (2) and end time (30) come as extras, so button three and the
        // title with 30 between its two parts are checked right away, with no wait.
        final WifiChimeRingTimeActivity quiet = open(WifiChimeRingTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiChimeRingTimeActivity.class)
                        .putExtra("doorId", 0).putExtra("protocal", 2)
                        .putExtra("Quitetime_item", 2).putExtra("Quitetime_endTime", 30));
        final TextView title = (TextView) quiet.findViewById(R.id.quit_time_title);
        assertTrue(((RadioButton) quiet.findViewById(R.id.ringtime_check_three)).isChecked());
        assertEquals(quiet.getString(R.string.wifi_chime_quite_time_title1) + " 30 "
                + quiet.getString(R.string.wifi_chime_quite_time_title2), title.getText().toString());

        ((RadioButton) quiet.findViewById(R.id.ringtime_check_twelve)).setChecked(true);
        // Button twelve is item 11, which the title shows as always on; the door must then hold
        // "11".
        quiet.findViewById(R.id.btn_set).performClick();
        waitFor("the title of the new quiet time", new Check() {
            @Override
            public boolean met() {
                return quiet.getString(R.string.wifi_chime_quite_time_always_on).equals(title.getText().toString());
            }
        });
        assertEquals("11", door.getFeature("Quitetime_item"));
    }

    @Test
    public void doorFirmwareIsUpdatedAndItsChangeLogShown() throws Exception {
        door.offerFirmware("2.0.0", "2026-01-02", "Sharper night video");
        // The door list learns of the new firmware from the status that the door sends.
        sDoorbell.pushStatus(PEER);
        waitFor("the door's status", new Check() {
            @Override
            public boolean met() {
                return ODPManager.getmInstance().getOneODP(0).isHasUpdateFirmware();
            }
        });
        UserAboutDevice about = aboutDevices();
        clickRow(about, R.string.obbefen_doors);
        final DBCListVer doors = openNext(about, DBCListVer.class);
        assertEquals(View.VISIBLE, doors.findViewById(R.id.button_layout).getVisibility());

        // Button two shows the change log that came with the offered firmware, in the dialog's
        // first name field.
        doors.findViewById(R.id.button2).performClick();
        AlertDialog log = dialog(doors, R.string.nortek_firmware_6);
        assertEquals("Sharper night video", ((TextView) log.findViewById(R.id.name_one)).getText().toString());
        ok(log);

        doors.findViewById(R.id.button1).performClick();
        ok(dialog(doors, R.string.nortek_firmware_2));
        ok(dialog(doors, R.string.nortek_firmware_10));
        assertEquals(doors.getString(R.string.SEND_UPDATE_COMMAND_OK), ShadowToast.getTextOfLatestToast());
        assertEquals("2.0.0", door.getVersion());

        // Nothing newer: the door says its firmware is the latest.
        doors.findViewById(R.id.button1).performClick();
        ok(dialog(doors, R.string.nortek_firmware_2));
        ok(dialog(doors, R.string.update_version_message_2));
    }

    @Test
    public void aboutADoorShowsItsVersionAndMac() throws Exception {
        UserAboutDevice about = aboutDevices();
        clickRow(about, R.string.obbefen_doors);
        DBCListVer doors = openNext(about, DBCListVer.class);
        // The door's about screen lists the version at row 1 and the MAC at row 2; the version is
        // waited for, while the MAC is checked at once.
        tapItem((ListView) doors.findViewById(R.id.dbclist), 0);
        final UserAboutDeviceDoor door = openNext(doors, UserAboutDeviceDoor.class);
        final ListView rows = (ListView) door.findViewById(R.id.hub_list);
        waitFor("the door's version", new Check() {
            @Override
            public boolean met() {
                return (door.getString(R.string.about_door_version) + ": 1.0.0").equals(rows.getAdapter().getItem(1));
            }
        });
        assertEquals(door.getString(R.string.about_door_mac) + ": " + MAC, rows.getAdapter().getItem(2));
    }
}
