package com.bribevel.doorbell.ui.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevel.doorbell.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.doorbell.Chime;

/**
 * A door's chimes: renamed and removed in its chime list, and their firmware listed, updated and
 * its change log shown from the devices' about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChimeListTest extends DoorSession {
    private Chime mHall;

    @Before
    public void setUp() throws Exception {
        // Hall is added first, so it is row 0 of the chime list and Kitchen is row 1.
        door();
        mHall = door.addChime("0C0D0E0F10A0", "Hall");
        door.addChime("0C0D0E0F10A1", "Kitchen");
    }

    /**
     * Builds a fresh row view from the adapter, with no view to reuse, so the text is what the
     * adapter shows now.
     */
    private static String name(ListView rows, int position, int view) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(view)).getText().toString();
    }

    private static void tapButton(ListView rows, int position, int button) {
        rows.getAdapter().getView(position, null, rows).findViewById(button).performClick();
    }

    @Test
    public void aChimeIsRenamedAndRemovedWithTheDoorsSystemPassword() throws Exception {
        UserSystemSettingsDoor settings = doorSettings();
        clickRow(settings, R.string.chime_list_title);
        ChimeBoxList list = openNext(settings, ChimeBoxList.class);
        ListView rows = (ListView) list.findViewById(R.id.chime_list);
        waitForRows(rows, 2);

        tapButton(rows, 0, R.id.chime_rename);
        AlertDialog rename = dialog("Rename Hall");
        // A word of a 29-byte name typed over: the name it leaves counts, 29 bytes.
        EditText field = (EditText) rename.findViewById(R.id.edit);
        field.setText("Porch chime by the front gate");
        // Characters 25 to 28 spell gate, so replace(25, 29, door) swaps them and gives the porch
        // string checked next.
        field.getText().replace(25, 29, "door");
        final String porch = "Porch chime by the front door";
        assertEquals(porch, field.getText().toString());
        ok(rename);
        waitFor("the new name", new Check() {
            @Override
            public boolean met() {
                return porch.equals(mHall.getName());
            }
        });
        waitFor("the list", new Check() {
            @Override
            public boolean met() {
                return porch.equals(name(rows, 0, R.id.chime_name));
            }
        });

        // A wrong password must leave both rows in place and show the request_remove_fail toast.
        tapButton(rows, 1, R.id.chime_delete);
        AlertDialog remove = dialog(list, R.string.chime_remove_title);
        ((EditText) remove.findViewById(R.id.edit)).setText("not-the-password");
        ok(remove);
        waitFor("the refusal", new Check() {
            @Override
            public boolean met() {
                return list.getString(R.string.request_remove_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(2, rows.getAdapter().getCount());

        tapButton(rows, 1, R.id.chime_delete);
        remove = dialog(list, R.string.chime_remove_title);
        ((EditText) remove.findViewById(R.id.edit)).setText(SYSTEM_PASSWORD);
        ok(remove);
        waitForRows(rows, 1);
        assertEquals(list.getString(R.string.remove_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, door.getChimes().size());
        assertEquals(porch, name(rows, 0, R.id.chime_name));
    }

    @Test
    public void chimeFirmwareIsListedUpdatedAndItsChangeLogShown() throws Exception {
        // Only Hall gets newer firmware; the door's offer supplies the change log text A quieter
        // ring.
        mHall.offerFirmware("1.1.0");
        door.offerFirmware("2.0.0", "2026-01-02", "A quieter ring");
        UserAboutDevice about = aboutDevices();
        clickRow(about, R.string.chime_2);
        ChimeListVer firmware = openNext(about, ChimeListVer.class);
        ListView rows = (ListView) firmware.findViewById(R.id.chimelist);
        // The door's header row, then its two chimes; the first has new firmware.
        waitForRows(rows, 3);
        // Row 0 is the door's header row; Hall shows firmware_new, and Kitchen, which has no
        // offer, shows an empty info text.
        assertEquals("Door", name(rows, 0, R.id.row_name));
        assertEquals("Hall", name(rows, 1, R.id.row_name));
        assertEquals(firmware.getString(R.string.firmware_new), name(rows, 1, R.id.row_info));
        assertEquals("", name(rows, 2, R.id.row_info));
        assertEquals(View.VISIBLE, firmware.findViewById(R.id.button_layout).getVisibility());

        // button2 shows the door's change log in a nortek_firmware_6 dialog.
        firmware.findViewById(R.id.button2).performClick();
        AlertDialog log = dialog(firmware, R.string.nortek_firmware_6);
        assertEquals("A quieter ring", ((TextView) log.findViewById(R.id.name_one)).getText().toString());
        ok(log);

        // Tapping the header row starts no screen; only a chime row opens ChimeOneVerInfo.
        tapItem(rows, 0);
        assertNull(shadowOf(firmware).getNextStartedActivity());
        tapItem(rows, 1);
        final ChimeOneVerInfo chime = openNext(firmware, ChimeOneVerInfo.class);
        // 1.0.0 is the version Hall reports before its update.
        waitFor("the chime's version", new Check() {
            @Override
            public boolean met() {
                return "1.0.0".equals(((TextView) chime.findViewById(R.id.odp_version)).getText().toString());
            }
        });
        assertEquals("0C:0D:0E:0F:10:A0", ((TextView) chime.findViewById(R.id.odp_mac)).getText().toString());
        assertEquals(View.VISIBLE, chime.findViewById(R.id.button_layout).getVisibility());

        chime.findViewById(R.id.button1).performClick();
        ok(dialog(chime, R.string.nortek_firmware_2));
        dialog(chime, R.string.nortek_firmware_10);
        assertEquals("1.1.0", mHall.getVersion());
    }

    @Test
    public void firmwareScreensClosedWhileTheyWaitLeaveNoWaitBehind() throws Exception {
        UserAboutDevice about = aboutDevices();
        clickRow(about, R.string.chime_2);
        Intent list = shadowOf(about).getNextStartedActivity();
        // The list screen is closed while it waits on the door; it is then reopened from the same
        // intent and must still load all three rows, so the closed screen left no wait behind.
        closeWhileWaiting(ChimeListVer.class, list, R.string.request_time_out, 20);

        ChimeListVer firmware = open(ChimeListVer.class, list);
        ListView rows = (ListView) firmware.findViewById(R.id.chimelist);
        waitForRows(rows, 3);
        tapItem(rows, 1);
        // The single-chime screen opened from row 1 gets the same close-while-waiting check.
        closeWhileWaiting(ChimeOneVerInfo.class, shadowOf(firmware).getNextStartedActivity(),
                R.string.request_time_out, 20);
    }
}
