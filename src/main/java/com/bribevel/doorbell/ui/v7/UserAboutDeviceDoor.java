package com.bribevel.doorbell.ui.v7;

import android.os.Bundle;

import com.bribevel.doorbell.R;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.TcSendCommand;
import com.ypy.eventbus.EventBus;

/**
 * About one door. Extra "door_id" (int): the door's position in ODPManager's list. It shows the
 * door's name, firmware version, MAC and status; the version and MAC come from the door's answer
 * to the version request (1538) that the screen sends when it opens.
 */
public class UserAboutDeviceDoor extends HubActivity {
    private int mDoorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDoorId = getIntent().getIntExtra("door_id", 0);
        super.onCreate(savedInstanceState);
        setHubTitle(getString(R.string.about_devices));
        EventBus.getDefault().register(this);
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        if (door != null) {
            TcSendCommand.sendRequestODPVersion(door.getAccInfo().getOdpAcc(),
                    door.getAccInfo().getOdpLocalAcc(), door.getAccInfo().getOdpLocalPwd());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 1538: the door's version; the answer's sender MAC is the door's MAC. */
    public void onEventMainThread(ReceivedC2CEvent event) {
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        if (event.getMsg().getEventType() != 1538 || door == null
                || door != ODPManager.getmInstance().getOneODP(event.getPeerId())) {
            return;
        }
        door.setVersionInfo(PPDataParse.parsePPDataStrArray(event.getMsg().getPayloadStr(), (short) 1538)
                .get("ODP_version"));
        door.setOdpMac(event.getMsg().getServerMac());
        refreshRows();
    }

    @Override
    protected void addRows() {
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        if (door == null) {
            return;
        }
        addRow(getString(R.string.about_door_name) + ": " + door.getOdpName(), null);
        addRow(getString(R.string.about_door_version) + ": " + orEmpty(door.getVersionInfo()), null);
        addRow(getString(R.string.about_door_mac) + ": " + orEmpty(door.getOdpMac()), null);
        addRow(getString(R.string.about_door_status) + ": "
                + DoorPhoneList.statusText(this, door.getOdpLiveStatus()), null);
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
