/*
 * Keeps the app's in-memory list of doorbell entries (ODPInfo) behind a lazily created singleton,
 * and updates it from stored door records, incoming C2C events and a JSON account list.
 * initiaODPInfo fills the list from up to two stored Door slots. updateODPStatu then routes
 * received events by type to a payload parser, which changes live status, name, firmware and
 * account flags and posts EventBus events so listeners refresh. Push registration walks the same
 * list and stores registerODP's 0, -1 or 1 result on each entry. All lookups are linear scans that
 * match an account string or a prefix from Utils.getPreString.
 */
package com.obbefen.door.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.obbefen.door.BuildConfig;
import com.obbefen.door.bean.ODPAccount;
import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.data.APPSharePre;
import com.obbefen.door.data.Door;
import com.obbefen.door.message.DataConversion;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.GetFcmTokenService;
import com.bribevel.doorbell.utils.Utils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODPManager {
    /**
     * Set on the first getmInstance call and kept in this static field from then on.
     */
    private static ODPManager mInstance;

    /**
     * Every method reads and writes this one list, and getAllODPList returns this same object
     * rather than a copy, so changes made by callers show up here. Only addOneODP and addODPToList
     * add to it, and neither adds null.
     */
    private ArrayList<ODPInfo> mList = new ArrayList<ODPInfo>();

    private ODPManager() {
    }

    public static ODPManager getmInstance() {
        if (mInstance == null) {
            mInstance = new ODPManager();
        }

        return mInstance;
    }

    public ArrayList<ODPInfo> getAllODPList() {
        return mList;
    }

    public void addOneODP(ODPInfo info) {
        if (info != null) {
            mList.add(info);
        } else {
            Log.d(TAG, "addOneODP... ODPInfo null...");
        }
    }

    /**
     * Builds a new entry with an empty ODPFeature, a null second account field and live status 2,
     * appends it and returns it for further setup. An empty or null name falls back to the index,
     * so index 3 with name "" becomes "Doorbell 3".
     */
    public ODPInfo addODPToList(int index, String mUUID, String mAccount, String mPassword, String mODPName) {
        ODPInfo mODPInfo = new ODPInfo();
        ODPAccount mODPAccount = new ODPAccount(mUUID, null, mAccount, mPassword);
        ODPFeature mODPFeature = new ODPFeature();
        mODPInfo.setAccInfo(mODPAccount);
        mODPInfo.setmFeature(mODPFeature);
        mODPInfo.setOdpIndex(index);
        mODPInfo.setOdpLiveStatus(2);

        if (TextUtils.isEmpty(mODPName)) {
            mODPInfo.setOdpName("Doorbell " + index);
        } else {
            mODPInfo.setOdpName(mODPName);
        }

        mList.add(mODPInfo);
        return mODPInfo;
    }

    /**
     * Sets the account state of every entry to 0; updateODPAccState calls this first, so only
     * accounts listed in the new JSON end up set to 1.
     */
    public void resetAPPAdminStatus() {
        for (ODPInfo mInfo : mList) {
            if (mInfo != null) {
                mInfo.setOdpSmpAccState(0);
            }
        }
    }

    /**
     * Applies Utils.getPreString to each entry's account, compares the result with the given name
     * and returns the first match, or null if none matches.
     */
    public ODPInfo getOneODPPreName(String preName) {
        for (ODPInfo mInfo : mList) {
            String accName = Utils.getPreString(mInfo.getAccInfo().getOdpAcc());

            if (accName.equals(preName)) {
                return mInfo;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match against getOdpAcc, where the first match wins and null means no
     * entry. Both status parsers look entries up by C2C peer id through this method.
     */
    public ODPInfo getOneODP(String mAccount) {
        for (ODPInfo mInfo : mList) {
            if (mInfo.getAccInfo().getOdpAcc().equals(mAccount)) {
                return mInfo;
            }
        }

        return null;
    }

    /**
     * Uses the same match as getOneODP(String), but an unknown account yields an empty string
     * instead of null.
     */
    public String getOneODPName(String mAccount) {
        for (ODPInfo mInfo : mList) {
            if (mInfo.getAccInfo().getOdpAcc().equals(mAccount)) {
                return mInfo.getOdpName();
            }
        }

        return "";
    }

    /**
     * An in-range index returns that entry. In one extra case, a list with exactly one entry
     * returns entry 0 for index 1. So size 1 with index 1 gives the only entry, while size 1 with
     * index 2 gives null.
     */
    public ODPInfo getOneODP(int index) {
        if (index < mList.size()) {
            return mList.get(index);
        }

        if (index == 1 && mList.size() == 1) {
            // not empty !
            Log.i(TAG, "getOneODP. exception occur...");
            return mList.get(0);
        }

        return null;
    }

    public int getODPNum() {
        if (mList != null) {
            return mList.size();
        }

        return 0;
    }

    /**
     * Gives every entry live status 4, the same value initiaODPInfo assigns to freshly loaded
     * doors.
     */
    public void resetODPStatus() {
        ODPInfo mODPInfo;
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            mODPInfo = mList.get(i);

            if (mODPInfo != null) {
                mODPInfo.setOdpLiveStatus(4);
            }
        }
    }

    public void updateODPInfoRegGCMStatus(String account, int status) {
        ODPInfo mODPInfo = getOneODP(account);
        if (mODPInfo != null) {
            mODPInfo.setOdpGCMRegStatus(status);
        }
    }

    /**
     * Returns -1 for an unknown account. Otherwise it returns the stored value, which is
     * registerODP's result (0, -1 or 1) or whatever updateODPInfoRegGCMStatus last set.
     */
    public int getODPInfoRegGCMStatus(String account) {
        ODPInfo mODPInfo = getOneODP(account);
        if (mODPInfo != null) {
            return mODPInfo.getOdpGCMRegStatus();
        }

        return -1;
    }

    /**
     * Retries registration only for entries whose status is not 1, which covers those that lacked
     * a token (0), failed (-1) or were never registered. registerAllODP below does the same for
     * every entry regardless of status.
     */
    public void checkODPRegisterGCM(Context context) {
        for (ODPInfo mInfo : mList) {
            if (mInfo.getOdpGCMRegStatus() != 1) {
                mInfo.setOdpGCMRegStatus(registerODP(context, mInfo.getAccInfo().getOdpAcc()));
            }
        }
    }

    public void registerAllODP(Context context) {
        for (ODPInfo mInfo : mList) {
            if (mInfo != null) {
                mInfo.setOdpGCMRegStatus(registerODP(context, mInfo.getAccInfo().getOdpAcc()));
            }
        }
    }

    /**
     * Only the server call is made for each account; the registration status stored on each entry
     * is left unchanged.
     */
    public void unRegisterAllODP(Context context) {
        for (ODPInfo mInfo : mList) {
            if (mInfo != null) {
                unRegisterODP(context, mInfo.getAccInfo().getOdpAcc());
            }
        }
    }

    /***
     * don't start new thread to do registration...
     */
    public int unRegisterODP(Context context, String account) {
        // With no stored token it returns -1 and makes no server call, and unlike registerODP it
        // does not start GetFcmTokenService.
        String gcmToken = APPSharePre.readGcmToken(context);

        if (gcmToken.isEmpty()) {
            // task failure...
            Log.d(this.getClass().getSimpleName(), "unRegisterODP ... " + account + "  could not get the tocke!");
            return -1;
        }

        // Makes the same call as registerODP but passes 0 instead of 8 as the third argument. The
        // raw line id is returned, so any negative value means failure.
        int lineId = C2CHandle.getInstance().setNotification(gcmToken, account, 0,
                BuildConfig.APP_NAME);

        Log.d(this.getClass().getSimpleName(), "line id:" + lineId);
        if (lineId < 0) {
            Log.d(this.getClass().getSimpleName(), "unRegisterODP to GCM failed...");
        } else {
            Log.d(this.getClass().getSimpleName(), "unRegisterODP to GCM ok...");
        }

        return lineId;
    }

    /***
     * don't start new thread to do registration...
     */
    public int registerODP(Context context, String account) {
        // Callers store the result as the entry's GCM status: 0 when no token is stored yet, -1
        // when setNotification returns a negative line id, and 1 otherwise.
        String gcmToken = APPSharePre.readGcmToken(context);

        if (gcmToken.isEmpty()) {
            // task failure...
            Log.d(this.getClass().getSimpleName(), "registerODP ... " + account + "  could not get the tocke!");
            // Asks GetFcmTokenService for a token and leaves this entry at status 0, which
            // checkODPRegisterGCM retries because it is not 1.
            AppApplication.getInstance().startService(
                    new Intent(AppApplication.getInstance(), GetFcmTokenService.class));
            return 0;
        }

        int lineId = C2CHandle.getInstance().setNotification(gcmToken, account, 8,
                BuildConfig.APP_NAME);

        Log.d(this.getClass().getSimpleName(), "line id:" + lineId);
        if (lineId < 0) {
            Log.d(this.getClass().getSimpleName(), "register to GCM failed...");
            return -1;
        } else {
            Log.d(this.getClass().getSimpleName(), "register to GCM ok...");
            return 1;
        }
    }

    /**
     * True when any entry has new chime or doorbell firmware. The chime scan runs first, and a hit
     * there skips the doorbell scan.
     */
    public boolean getUpdateFlag() {
        return (getChimeUpdateFlag() || getODPUpdateFlag());
    }

    /**
     * Each flag scan stops at the first flagged entry, and an empty list gives false. The flags
     * are set by updateODPListStautsFromAck.
     */
    public boolean getChimeUpdateFlag() {
        boolean isUpdate = false;
        for (ODPInfo info : mList) {
            if (null != info) {
                if (info.isChimeNewFirmware()) {
                    isUpdate = true;
                    break;
                }
            }
        }

        return isUpdate;
    }

    public boolean getODPUpdateFlag() {
        boolean isUpdate = false;
        for (ODPInfo info : mList) {
            if (null != info) {
                if (info.isHasUpdateFirmware()) {
                    isUpdate = true;
                    break;
                }
            }
        }

        return isUpdate;
    }

    /**
     * Loads stored doors from slots 0 and 1 only and skips any slot whose id is empty. Each loaded
     * entry starts at live status 4 and is appended without clearing mList first.
     */
    public void initiaODPInfo(Context context){
        String mAccount;
        for (int i = 0; i < 2; i++) {
            Door door = Door.read(context, i);
            mAccount = door.getId();
            if (!mAccount.isEmpty()) {
                ODPInfo mOdpinfo = new ODPInfo();

                // The door id goes into the first ODPAccount argument, the same position where
                // addODPToList puts its UUID.
                mOdpinfo.setAccInfo(new ODPAccount(mAccount, null, door.getAccount(),
                        door.getPassword()));

                mOdpinfo.setOdpIndex(door.getIndex());
                mOdpinfo.setOdpName(door.getODPName());
                mOdpinfo.setOdpSmpAccState(door.getOdpSmpAccState());
                Log.d(TAG, "door.getODPName():" + door.getODPName());

                // set the initial door status...
                mOdpinfo.setOdpLiveStatus(4);
                mOdpinfo.setVersionInfo(door.getVersionInfo());
                mOdpinfo.setIsCloudRecording(door.getIsCloudRecording());

                // Replaces the name set above when the stored name is empty, so index 0 becomes
                // "Doorbell 0".
                if (TextUtils.isEmpty(door.getODPName())) {
                    mOdpinfo.setOdpName("Doorbell " + door.getIndex());
                }

                ODPManager.getmInstance().addOneODP(mOdpinfo);
            }
        }
    }

    /**
     * Event type 2050 goes to the ack parser and 2051 to the single-byte info parser. Any other
     * type leaves res at 0 and posts nothing. Only a result of 2, meaning a changed live status,
     * posts ODBStatusUpEvent.
     */
    public synchronized void updateODPStatu(ReceivedC2CEvent e){
        int res = 0;
        if (e.getMsg().getEventType() == 2050) {
            res = ODPManager.getmInstance().updateODPListStautsFromAck(e);
        } else if (e.getMsg().getEventType() == 2051) {
            res = updateODPListStautsFromInfo(e);
        }

        /**res: 0-condition is wrong; 1-success, but not need to update ui; 2-need to update adapter ui*/
        if (res == 2) {
            TcSendEvent.ODBStatusUpEvent event = (TcSendEvent.ODBStatusUpEvent) TcSendEvent.createSubEvent("ODBStatusUpEvent");
            EventBus.getDefault().post(event);
        }
    }
    /**
     * Removes the peer's timer first, even when no entry matches. The payload is a single status
     * byte. The result is 0 for an unknown peer, 1 when the status is unchanged and 2 when it
     * changed.
     */
    private synchronized int updateODPListStautsFromInfo(ReceivedC2CEvent e) {
        int result = 0;
        String peer_id_tmp = e.getPeerId();
        Log.d("updat...sFromInfo", peer_id_tmp);
        ODPTimerMannager.getInstance().removeODPTimer(peer_id_tmp);
        ODPInfo mInfo = ODPManager.getmInstance().getOneODP(peer_id_tmp);
        if (null == mInfo) {
            Log.d(TAG, "Info. Can't find DBC with peer id, cancel update dbc status.");
            return result;
        }

        //must be update List
        result = 1;
        byte status = e.getMsg().getPayloadByte();
        if (mInfo.getOdpLiveStatus() != status) {
            mInfo.setOdpLiveStatus(status);
            //will be update UI
            result = 2;
        }

        return result;
    }

    /**
     * Reads the payload as follows: byte 0 is live status, byte 1 is the name length n read as
     * unsigned, bytes 2 to n+1 hold the UTF-8 name, and one flag byte sits at 2+n. Returns 0 for
     * an unknown peer, otherwise 1, or 2 once the live status has changed.
     */
    synchronized public int updateODPListStautsFromAck(ReceivedC2CEvent e) {
        String peer_id_tmp = e.getPeerId();
        Log.d("updat...sFromAck", peer_id_tmp);
        ODPTimerMannager.getInstance().removeODPTimer(peer_id_tmp);
        ODPInfo mInfo = ODPManager.getmInstance().getOneODP(peer_id_tmp);
        if (null == mInfo) {
            Log.d(TAG, "Ack. Can't find DBC with peer id, cancel update dbc status.");
            return 0;
        }

        Log.d("updateODPListStauts", peer_id_tmp + " door on-line");
        int update = 1;
        try {
            byte[] data = e.getMsg().getPayloadByteArray();
            DataConversion.printHexString("Get SMP_ASK_ODP_REG_STATUS_ACK... data:", data);
            byte livestatus = data[0];
            byte[] buffer;
            // The mask turns a negative byte into the range 0 to 255, so a length byte of 0xC8
            // means 200 bytes rather than -56.
            int nameLen = data[1] & 0xFF;
            buffer = new byte[nameLen];
            System.arraycopy(data, 2, buffer, 0, buffer.length);
            String doorName = DataConversion.UTF8ByteToString(buffer, buffer.length);

            // get live status
            if (mInfo.getOdpLiveStatus() != livestatus) {
                update = 2;
                mInfo.setOdpLiveStatus(livestatus);
            }

            // get name
            if (!doorName.equals(mInfo.getOdpName())) {
                mInfo.setOdpName(doorName);
                // A changed name is also saved to the stored Door at this entry's index, so
                // initiaODPInfo loads the new name next time.
                Door door = Door.read(AppApplication.getInstance(), mInfo.getOdpIndex());
                door.setODPName(doorName);
                Door.save(AppApplication.getInstance(), door);
            }

            // The flag byte holds bits 0-1 for door firmware, 2-3 for chime firmware, 4-5 for
            // account state, 6 for cloud expiry and 7 for free trial. The masks drop the sign bits
            // that shifting a byte brings in. For 0x92, door is 2, chime 0, account state 1, cloud
            // expiry 0 and free trial 1.
            byte bData = data[2 + nameLen];
            byte door = (byte)(bData & 0x03);
            byte chimeVersion = (byte)((bData >> 2) & 0x03);
            byte AppAccState = (byte)((bData >> 4) & 0x03);
            byte CloudExpire = (byte)((bData >> 6) & 0x01);
            byte FreeTrial = (byte)((bData >> 7) & 0x01);

            Log.d(TAG, "========== door:" + door);
            Log.d(TAG, "========== chimeVersion:" + chimeVersion);
            Log.d(TAG, "========== mAccState:" + AppAccState);
            Log.d(TAG, "========== mCloudExpire:" + CloudExpire + " mFreeTrial:" + FreeTrial);

            mInfo.setIsFreeTrial(FreeTrial);
            mInfo.setIsCloudExpire(CloudExpire);

            // Compares the previous state before the new one is stored below. A move into state 1
            // queries the cloud bind list and a move into state 2 queries the shared list; an
            // unchanged state triggers neither.
            if (!"1".equalsIgnoreCase(mInfo.getmAppAccState())
                    && AppAccState == 1){
                Log.d(TAG, "not admin--> admin, start query the cloud state.");
                SystemConfigManager.getInstance().checkCloudBindList();
            }
            if (!"2".equalsIgnoreCase(mInfo.getmAppAccState())
                    && AppAccState == 2){
                Log.d(TAG, "not share--> share, start query the cloud state.");
                SystemConfigManager.getInstance().checkCloudSharedList();
            }
            mInfo.setmAppAccState(String.valueOf(AppAccState));

            // Only the value 2 in each two-bit field counts as new firmware; 0, 1 and 3 clear the
            // flag.
            if(door == 2){
                mInfo.setHasUpdateFirmware(true);
            }else {
                mInfo.setHasUpdateFirmware(false);
            }

            if(chimeVersion == 2){
                mInfo.setChimeNewFirmware(true);
            }else {
                mInfo.setChimeNewFirmware(false);
            }

            // if door or both door and chime have new firmware...
            TcSendEvent.UpdateFirmwareEvent event = (TcSendEvent.UpdateFirmwareEvent) TcSendEvent.createSubEvent("UpdateFirmwareEvent");
            // deviceType is 3 when both flags are set, 2 for chime only, 1 for door only and 0 for
            // neither; for the 0x92 example it is 1. The event is posted on every successful
            // parse, even when nothing needs updating.
            if (mInfo.isChimeNewFirmware() && mInfo.isHasUpdateFirmware()) {
                event.setDeviceType(3);
            } else if (mInfo.isChimeNewFirmware()) {
                event.setDeviceType(2);
            } else if (mInfo.isHasUpdateFirmware()){
                event.setDeviceType(1);
            } else if (!mInfo.isChimeNewFirmware() && !mInfo.isHasUpdateFirmware()) {
                event.setDeviceType(0);
            }

            EventBus.getDefault().post(event);
        } catch (Exception ex) {
            // A payload shorter than the name length implies throws inside the try. Changes made
            // before the failing read remain, and the method still returns 1 or 2.
            ex.printStackTrace();
        }

        return update;
    }

    /**
     * Expects a JSON object whose CameraList array holds objects with CamAccount and
     * DeviceGroupId. Every entry is reset first, so if the string fails to parse, all entries stay
     * at 0. A missing key stops the loop at that item but keeps the matches made before it.
     */
    synchronized public void updateODPAccState(String str) {
        resetAPPAdminStatus();
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONArray jsonArray = jsonObject.getJSONArray("CameraList");
            ArrayList<String> bindAccounts = new ArrayList<>();
            String camaccount;
            JSONObject jObject;
            ODPInfo mInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                jObject = jsonArray.getJSONObject(i);
                camaccount = jObject.getString("CamAccount");

                if (!TextUtils.isEmpty(camaccount)) {
                    // CamAccount is matched against the getPreString form of each entry's account,
                    // not the full account.
                    mInfo = getOneODPPreName(camaccount);
                    if (mInfo != null) {
                        mInfo.setOdpSmpAccState(1);
                        mInfo.setmDGID(jObject.getString("DeviceGroupId"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive match against the DGIDs stored by updateODPAccState. Null or empty input
     * never matches, and neither does an entry without a DGID.
     */
    public boolean isUsedDGID(String dgid) {
        if (TextUtils.isEmpty(dgid)) {
            return false;
        }

        for (ODPInfo mODP : mList) {
            if (!TextUtils.isEmpty(mODP.getmDGID()) && mODP.getmDGID().equalsIgnoreCase(dgid)) {
                return true;
            }
        }

        return false;
    }

    private static final String TAG = "ODPManager";
}
