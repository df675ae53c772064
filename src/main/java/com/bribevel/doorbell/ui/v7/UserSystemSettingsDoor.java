package com.bribevel.doorbell.ui.v7;

import android.content.Intent;
import android.os.Bundle;

import com.bribevel.doorbell.R;
import com.bribevel.doorbell.presenter.PwdResetPresenter;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;

/**
 * One door's settings. Extra "door_id" (int): the door's position in ODPManager's list. The screen
 * is singleTop, so the CLEAR_TOP return from the password reset keeps this instance and its door.
 */
public class UserSystemSettingsDoor extends HubActivity {
    private int mDoorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDoorId = getIntent().getIntExtra("door_id", 0);
        super.onCreate(savedInstanceState);
        ODPInfo door = ODPManager.getmInstance().getOneODP(mDoorId);
        setHubTitle(door != null ? door.getOdpName() : getString(R.string.system_settings));
    }

    @Override
    protected void addRows() {
        addRow(getString(R.string.quiet_hour), new Intent(this, WifiChimeRingTimeActivity.class)
                .putExtra("doorId", mDoorId).putExtra("protocal", 1));
        addRow(getString(R.string.chime_setup), doorIntent(ChimeBoxAdd.class));
        addRow(getString(R.string.chime_list_title), doorIntent(ChimeBoxList.class));
        addRow(getString(R.string.select_log), clipsLogIntent("1"));
        addRow(getString(R.string.detect_log), clipsLogIntent("2"));
        addRow(getString(R.string.function_19), cloudIntent(CloudRecordingActivity.class));
        // SubscriptionActivity shows "expire" after its text: the trial's end, once known.
        addRow(getString(R.string.function_20), cloudIntent(SubscriptionActivity.class)
                .putExtra("expire", ODPManager.getmInstance().getOneODP(mDoorId).getFreeTrialEnd()));
        addRow(getString(R.string.extend_subscription), new Intent(this, ExtendSubscriptionActivity.class));
        addRow(getString(R.string.night_vision), new Intent(this, NightVersionActivity.class));
        addRow(getString(R.string.motion_picture), new Intent(this, MotionDetectionPicActivity.class));
        addRow(getString(R.string.forget_password), resetRow(SystemRenewPwdTip.class));
        addRow(getString(R.string.door_phone_ap_password), doorIntent(DoorPhoneAPPasswordInput.class));
        addRow(getString(R.string.request_reset_code), resetRow(BackDoorPwdRequestReset.class));
    }

    /** Starts a screen of the door-password reset, whose requests go to the door over C2C. */
    private Runnable resetRow(final Class<?> screen) {
        return new Runnable() {
            @Override
            public void run() {
                PwdResetPresenter.getInstance().setPwdResetMode(PwdResetPresenter.MODE_CLIENT);
                startActivity(doorIntent(screen));
            }
        };
    }

    /** Starts a cloud screen, which reads "door_id" as this door's account. */
    private Intent cloudIntent(Class<?> screen) {
        String doorAcc = ODPManager.getmInstance().getOneODP(mDoorId).getAccInfo().getOdpAcc();
        return new Intent(this, screen).putExtra("door_id", doorAcc);
    }

    /** Starts a screen that reads "door_id" as this door's int position. */
    private Intent doorIntent(Class<?> screen) {
        return new Intent(this, screen).putExtra("door_id", mDoorId);
    }

    /** Starts this door's clip log: "doorId" is the door account, "logType" "1" calls, "2" motion. */
    private Intent clipsLogIntent(String logType) {
        String doorAcc = ODPManager.getmInstance().getOneODP(mDoorId).getAccInfo().getOdpAcc();
        return new Intent(this, CommonClipsLogsActivity.class).putExtra("doorId", doorAcc)
                .putExtra("logType", logType);
    }
}
