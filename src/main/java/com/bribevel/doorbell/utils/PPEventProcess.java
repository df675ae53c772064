/*
 * Dispatches peer events received from the cloud according to their short event type, mostly by
 * parsing the payload and passing the result on. Results leave by one of these routes: a reply
 * queued on MessageQueueManager, a command through TcSendCommand, a Message to the Handler given
 * at construction, a TcSendEvent posted on EventBus, or an update to ODPInfo or
 * SystemConfigManager. String payloads become key/value maps through PPDataParse. The chime list,
 * change-log and update-ack cases read raw byte payloads; two private decoders at the end handle
 * the list and the change log. The fields mPeerId, mOdpInfo and value hold only what the latest
 * event put there, and each call that sets them overwrites them.
 */
package com.bribevel.doorbell.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.door.bean.ChimeVerBean;
import com.obbefen.door.bean.ODPSmpAccInfo;
import com.obbefen.door.bean.ReceivedC2CEvent;
import com.obbefen.door.cloud.DataInitManager;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.MessageQueueManager;
import com.obbefen.door.message.MessageType;
import com.obbefen.door.message.PPDataParse;
import com.obbefen.door.message.ReceivedMessageType;
import com.obbefen.door.message.RequestMessageType;
import com.obbefen.door.model.ODPInfo;
import com.obbefen.door.model.ODPManager;
import com.obbefen.door.model.SystemConfigManager;
import com.obbefen.door.model.TcSendCommand;
import com.obbefen.door.model.TcSendEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 通知管理
 */
public class PPEventProcess {
    private static final String TAG = "PPEventProcess";
    /**
     * These are the "what" codes of Messages sent to mHandler, together with MOTION_LOG, PIR_LOG
     * and DISPLAY_MSG below. The receiving Handler must switch on the same numbers, so changing a
     * value here means changing it there too.
     */
    private final int ALERT_ODP_FIRMWARE_UPDATE = 4000;
    private final int UPDATE_ODP_RECIVE_ACK = 5001;
    private final int UPDATE_ODP_RECIVE_INFO = 5002;
    /**
     * Holds the map parsed from the latest 1545, 2307 or 2589 payload. It is kept as a field
     * rather than a local, so it is replaced on each of those events.
     */
    private HashMap<String, String> value;
    private Context mContext;
    /**
     * Receives every Message this class sends. Messages are taken from it with obtainMessage, so
     * their target is already set.
     */
    private Handler mHandler;
    private ODPInfo mOdpInfo;
    private static final int MOTION_LOG = 1000;
    private static final int PIR_LOG = 2000;
    private static final int DISPLAY_MSG = 2001;
    /**
     * Peer id of the last event that set it. It is passed on inside handler payloads and used for
     * ODPManager lookups.
     */
    private String mPeerId;

    /**
     * Only stores the references. Nothing is read or sent until processServerPPEvent is called.
     */
    public PPEventProcess(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * 处理云端上报的事件
     */
    public void processServerPPEvent(ReceivedC2CEvent event) {
        // A null event is logged and dropped. Otherwise event.getMsg() must be non-null, because
        // its event type is read before any case runs.
        if (event == null) {
            Log.d(TAG, "processServerPPEvent -- event null");
            return;
        }
        Message msg;
        HashMap<String, String> data;
        ReceivedMessageType messageData;
        short eventType = event.getMsg().getEventType();
        // There is no default branch, so any type not listed here is ignored without a log. A
        // return inside a case leaves the whole method, not just the switch.
        switch (eventType) {
            case 521: {//移除resultAcc
                try {
                    mPeerId = event.getPeerId();
                    String[] payloadStr = event.getMsg().getPayloadStr();
                    if(payloadStr == null) {
                        Log.d(TAG, "SMP_ADD_RECORD_SUCCESS_ACK null.... return");
                        return;
                    }
                     for(String str : payloadStr) {
                        System.out.print(str);
                    }
                    // Keys missing from the parsed map give null from get. The checks below
                    // compare against literals first, so a null counts as failure instead of
                    // throwing.
                    data = PPDataParse.parsePPDataStrArray(payloadStr, (short) 521);
                    String addedResult = data.get("Added_result");
                    String addedAccount = data.get("Added_account");
                    // Only a result of "1" removes the account from SystemConfigManager. Any other
                    // value, or a missing key, is only logged.
                    if("1".equalsIgnoreCase(addedResult)) {
                        Log.d(TAG, "SMP_ADD_RECORD_SUCCESS_ACK  successful. remove :" + addedAccount);
                        //移除resultAcc
                        SystemConfigManager.getInstance().removeResultAcc(addedAccount);
                    } else {
                        Log.d(TAG, "SMP_ADD_RECORD_SUCCESS_ACK  operation failed.");
                    }
                    
                } catch (Exception e) {
                    Log.d(TAG, "Process SMP_ADD_RECORD_SUCCESS_ACK error......");
                    e.printStackTrace();
                }
            }
            break;
            
            case 522: {
                mPeerId = event.getPeerId();
                mOdpInfo = ODPManager.getmInstance().getOneODP(mPeerId);
                if(mOdpInfo == null) {
                    Log.d(TAG, "Cann't find the ODP, so ignore this ODP_TO_SMP_REQUEST_TOKEN_INFO");
                    return;
                }
                // The token and timestamp come from the input data held by DataInitManager, not
                // from the event.
                String mToken = DataInitManager.getmInputData().getEacToken();
                long mTimestamp = DataInitManager.getmInputData().getEacTimestamp();
                // Reply 523 is queued only when the token is non-empty. It carries two key=value
                // strings: token abc and timestamp 42 give "Token_info=abc" and "Timestamp=42".
                if(!TextUtils.isEmpty(mToken)) {
                    Log.d(TAG, "Not admin for this DBC.");
                    RequestMessageType messageType = new RequestMessageType();
                    MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
                    accountInfo.peerId = mPeerId;
                    accountInfo.loginAccount = "LOGIN_ACCOUNT_PLACEHOLDER";
                    accountInfo.loginPassword = "LOGIN_PASSWORD_PLACEHOLDER";

                    // The message type and peer-account setup match the 2052 reply built in case
                    // 2051.
                    messageType.setType(3);
                    messageType.setPeerAccountInfo(accountInfo);
                    messageType.updateMessage((short) 523, new String[]{"Token_info=" + mToken, "Timestamp=" + mTimestamp});
                    MessageQueueManager.getInstance().addMessage(messageType);
                } else {
                    Log.d(TAG, "token is null.");
                }
            }
            break;
            //DBCCloudAccountList
            case 1026: {
                mPeerId = event.getPeerId();
                String[] payloadStr = event.getMsg().getPayloadStr();
                if(payloadStr == null) {
                    Log.d(TAG, "SMP_GET_ODP_SMP_ACCOUNT_ACK null.... return");
                    return;
                }
                mOdpInfo = ODPManager.getmInstance().getOneODP(mPeerId);
                if(mOdpInfo == null) {
                    Log.d(TAG, "Cann't find the ODP, so ignore this SMP_GET_ODP_SMP_ACCOUNT_ACK");
                    return;
                }
                HashMap<String,String> map =PPDataParse.parsePPDataStrArray(payloadStr, (short) 1026);
                HashSet<ODPSmpAccInfo> dbcAccountList = new HashSet<ODPSmpAccInfo>();
                // Reads the keys SMP_account1 to SMP_account4 with their matching state keys. If
                // only SMP_account1 and SMP_account3 are present, the set gets two entries and the
                // other two indexes are logged and skipped.
                for(int i = 1; i <= 4; i++) {
                    String smpAccount = map.get("SMP_account" + i);
                    String smpAccountState = map.get("SMP_account_state" + i);
                    if(TextUtils.isEmpty(smpAccount)) {
                        Log.d(TAG, "can' find " + "SMP_account" + i);
                    } else {
                        //转换account
                        String loginAccount = Utils.processOrignalLoginAccount(smpAccount);
                        dbcAccountList.add(new ODPSmpAccInfo(loginAccount, smpAccountState));
                    }
                }
                if(mOdpInfo != null) {
                    // The list on ODPInfo is replaced as a whole. The shared-account query follows
                    // only when getOdpSmpAccState() returns 1.
                    mOdpInfo.setmDBCSmpAccList(dbcAccountList);
                    if(mOdpInfo.getOdpSmpAccState() == 1) {
                        SystemConfigManager.getInstance().querySharedAccList(mOdpInfo);
                    }
                }
            }
            break;
            //ODP_TO_SMP_REQUEST_DEVICEGROUPID_INFO
            case 524: {
                mPeerId = event.getPeerId();
                Log.d(TAG, "ODP_TO_SMP_REQUEST_DEVICEGROUPID_INFO from " + mPeerId);
                mOdpInfo = ODPManager.getmInstance().getOneODP(mPeerId);
                if(mOdpInfo == null) {
                    Log.d(TAG, "Cann't find the ODP, so ignore this ODP_TO_SMP_REQUEST_DEVICEGROUPID_INFO");
                    return;
                }
                // The DGID must already be stored on the ODPInfo. When it is empty, nothing is
                // sent, so the peer gets no answer to its request.
                String mDGID = mOdpInfo.getmDGID();
                if(TextUtils.isEmpty(mDGID)) {
                    Log.d(TAG, mPeerId + " has not got its DGID");
                    return;
                } else {
                    Log.d(TAG, mPeerId + " got its DGID :" + mDGID + " and send it to the DBC.");
                    TcSendCommand.sendDGIDToDBC(mOdpInfo.getAccInfo().getOdpAcc(),
                                mOdpInfo.getAccInfo().getOdpLocalAcc(),
                                mOdpInfo.getAccInfo().getOdpLocalPwd(),
                            "1" ,mDGID);
                }

            }
            break;
            case 1545: {
                ReceivedMessageType firmwareMsg = event.getMsg();
                if(firmwareMsg.getPayloadStr() == null) {
                    return;
                }
                for(String str : firmwareMsg.getPayloadStr()) {
                    System.out.println(str);
                }
                value = PPDataParse.parsePPDataStrArray(firmwareMsg.getPayloadStr(), (short) 1545);
                // Only updateType "0" raises the firmware alert. Any other value or a missing key
                // does nothing.
                if("0".equalsIgnoreCase(value.get("updateType"))) {
                    mHandler.sendEmptyMessage(ALERT_ODP_FIRMWARE_UPDATE);
                }
            }
            break;
            case 2305:
                messageData = event.getMsg();
                if(messageData.getPayloadStr() == null) {
                    return;
                }
                String[] strArray = messageData.getPayloadStr();
                for(String str : strArray) {
                    System.out.println(str);
                }
                // A payload whose first string is empty is dropped before parsing.
                if(TextUtils.isEmpty(messageData.getPayloadStr()[0])) {
                    return;
                }
                try {
                    mPeerId = event.getPeerId();
                    data = PPDataParse.parsePPDataStrArray(messageData.getPayloadStr(), (short) 2305);
                    // The Handler receives a three-element String array: title, motion flag and
                    // peer id. The first two are null when their keys are absent.
                    String[] oneMotionLog = new String[]{data.get("SysTitle"), data.get("MotionDetect") , mPeerId};
                    msg = mHandler.obtainMessage();
                    msg.what = MOTION_LOG;
                    msg.obj = oneMotionLog;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2050: {
                // The whole event object is forwarded without reading its payload. The Handler has
                // to take whatever it needs from it.
                Message info_msg = mHandler.obtainMessage();
                info_msg.what = UPDATE_ODP_RECIVE_ACK;
                info_msg.obj = event;
                mHandler.sendMessage(info_msg);
            }
            break;
            case 2051:{
                mPeerId = event.getPeerId();
                Log.d(TAG, "Got  ODP_ASK_SMP_REG_STATUS... peerId:" + mPeerId);
                // An empty peer id ends handling with no reply and no handler message.
                if(TextUtils.isEmpty(mPeerId)) return;
                RequestMessageType messageType = new RequestMessageType();
                MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
                accountInfo.peerId = mPeerId;
                accountInfo.loginAccount = "LOGIN_ACCOUNT_PLACEHOLDER";
                accountInfo.loginPassword = "LOGIN_PASSWORD_PLACEHOLDER";
                messageType.setType(3);
                messageType.setPeerAccountInfo(accountInfo);
                //检查用户是否在列表中，并将结果回复给DBC
                if(ODPManager.getmInstance().getOneODP(mPeerId) != null) {
                    messageType.updateMessageData((short) 2052, (byte)1);
                    //如果该用户在列表中的话，则检查dbc中的列表是否与服务器上的列表是否一致。
                    checkDBCCloudAccList(mPeerId);
                } else {
                    Log.d(TAG, "Send ODP_ASK_SMP_REG_STATUS_ACK... ODP account is not in the smp lost...");
                    messageType.updateMessageData((short) 2052, (byte)3);
                }
                MessageQueueManager.getInstance().addMessage(messageType);
                
                // This message is sent after the reply is queued, whether or not the peer was
                // known.
                Message info_msg = mHandler.obtainMessage();
                info_msg.what = UPDATE_ODP_RECIVE_INFO;
                info_msg.obj = event;
                mHandler.sendMessage(info_msg);
            }
            break;
            case 2307:
                ReceivedMessageType pirMsg = event.getMsg();
                if(pirMsg.getPayloadStr() == null) {
                    return;
                }
                for(String str : pirMsg.getPayloadStr()) {
                    System.out.println(str);
                }
                value = PPDataParse.parsePPDataStrArray(pirMsg.getPayloadStr(), (short) 2307);
                try {
                    mPeerId = event.getPeerId();
                    // Same three-element layout as the motion log: title, PIR flag and peer id.
                    String[] pirLog = new String[]{value.get("SysTitle"), value.get("PIRDetect"), mPeerId};
                    msg = mHandler.obtainMessage();
                    msg.what = PIR_LOG;
                    msg.obj = pirLog;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2313:{
                ReceivedMessageType displayMsg = event.getMsg();
                if(displayMsg.getPayloadStr() == null) {
                    return;
                }
                for(String str : displayMsg.getPayloadStr()) {
                    System.out.println(str);
                }
                HashMap<String, String> displayData = PPDataParse.parsePPDataStrArray(displayMsg.getPayloadStr(), (short) 2313);

                //处理DisplayMsg
                try {
                    mPeerId = event.getPeerId();
                    // A two-element array: message content and peer id.
                    String[] msgContent = new String[]{displayData.get("MsgContent"), mPeerId};
                    msg = mHandler.obtainMessage();
                    msg.what = DISPLAY_MSG;
                    msg.obj = msgContent;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2587: {
                System.out.println("SMP_GET_ODP_CHIMEBOX_NEW_LIST_ACK...");
                ReceivedMessageType chimeListMsg = event.getMsg();
                chimeListMsg.getServerMac();
                mPeerId = event.getPeerId();
                mOdpInfo = ODPManager.getmInstance().getOneODP(mPeerId);
                if(mOdpInfo == null) {
                    Log.d(TAG, "Cann't find the ODP, so ignore this SMP_GET_ODP_CHIMEBOX_NEW_LIST_ACK");
                    return;
                }
                try {
                    // A null byte payload leaves the ODPInfo's chime list unchanged.
                    // ChimeVerListEvent is still posted, so subscribers are notified either way.
                    byte[] payload = chimeListMsg.getPayloadByteArray();
                    DataConversion.printHexString("Get SMP_GET_ODP_CHIMEBOX_NEW_LIST_ACK... data:", payload);
                    if(payload != null) {
                        ArrayList<ChimeVerBean> mList =  transformDataToBeanAndUpdataList(payload);
                        mOdpInfo.setChimeVerBean(mList);
                    }
                    // The sub-event carries only the peer id; the decoded list is on the ODPInfo
                    // set above. A failure while decoding lands in the catch below, so no event is
                    // posted and the old list stays.
                    TcSendEvent.ChimeVerListEvent subEvent = (TcSendEvent.ChimeVerListEvent) TcSendEvent
                            .createSubEvent("ChimeVerListEvent");
                    subEvent.setOdpPeerId(mPeerId);
                    EventBus.getDefault().post(subEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }break;
            case 2589: {
                mPeerId = event.getPeerId();
                try {
                    // The event is created before the payload check. A null payload returns
                    // without posting it.
                    TcSendEvent.ChimeVerAckEvent subEvent = (TcSendEvent.ChimeVerAckEvent) TcSendEvent
                            .createSubEvent("ChimeVerAckEvent");

                    String[] payloadStr = event.getMsg().getPayloadStr();
                    if(payloadStr == null) {
                        Log.d(TAG, "SMP_GET_CHIMEBOX_VERSION_ACK null.... return");
                        return;
                    }
                    for(String str : payloadStr) {
                        System.out.print(str);
                    }
                    value = PPDataParse.parsePPDataStrArray(payloadStr, (short) 2589);
                    try {
                        subEvent.setChimeVersion(value.get("CHIMEBOX_version"));
                        subEvent.setChimeIP(value.get("CHIMEBOX_IP"));
                        subEvent.setChimeMac(value.get("CHIMEBOX_MAC"));
                        subEvent.setChimeSSID(value.get("SSID"));
                        subEvent.setWifiSignal(value.get("Wifi_signal"));
                        subEvent.setUpdateVersion(value.get("Update_version"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Posting sits in finally, so subscribers still get the event if a setter
                        // throws. Fields set before the failing setter keep their values.
                        EventBus.getDefault().post(subEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            case 2591:{
                try {
                    byte[] payload = event.getMsg().getPayloadByteArray();
                    TcSendEvent.ChimeVerLogEvent subEvent = (TcSendEvent.ChimeVerLogEvent) TcSendEvent
                            .createSubEvent("ChimeVerLogEvent");

                    // The decoder catches its own exceptions, so this post runs even for a short
                    // or null payload. The event then has fields filled only up to the point where
                    // decoding stopped.
                    transformDataToLogBean(payload, subEvent);
                    EventBus.getDefault().post(subEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }break;
            case 2593:{
                try {
                    byte[] payload = event.getMsg().getPayloadByteArray();
                    DataConversion.printHexString("Get SMP_TO_ODP_UPDATE_CHIMEBOX_ACK... data:", payload);
                    TcSendEvent.ChimeUpdateACK subEvent = (TcSendEvent.ChimeUpdateACK) TcSendEvent.createSubEvent("ChimeUpdateACK");
                    try{
                        // An empty payload posts the event without data. A null payload throws
                        // inside this inner try; that is caught, and the event is still posted
                        // without data.
                        if(payload.length != 0) {
                            subEvent.setData(payload[0]);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(subEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } break;
        }
    }

    /**
     * Asks the device for its account status again, but only for a peer whose getOdpSmpAccState()
     * is 1 and whose try count is above zero. The count is lowered and stored before the request
     * goes out. So with a try count of 2, the first two 2051 events from that peer send a request
     * and the third sends none.
     */
    private void checkDBCCloudAccList(String peerId) {
        ODPInfo odpInfo = ODPManager.getmInstance().getOneODP(peerId);
        if(odpInfo != null) {
            int count = odpInfo.getTryCount();
            Log.d(TAG, "checkDBCCloudAccList:" + peerId + " admin:" + odpInfo.getOdpSmpAccState() + " tryCount:" + count);
            if(odpInfo.getOdpSmpAccState() == 1 && count > 0) {
                Log.d(TAG, "checkDBCCloudAccList:" + peerId + " start to check cloud and dbc list.");
                count--;
                odpInfo.setTryCount(count);
                TcSendCommand.sendODPRequestSMPAccountStatus(odpInfo.getAccInfo().getOdpAcc(),
                        odpInfo.getAccInfo().getOdpLocalAcc(), odpInfo.getAccInfo().getOdpLocalPwd());
            }
        }
    }

    /**
     * 解析:SMP_TO_ODP_GET_VERSION_CHANGE_LOG_ACK
     */
    private void transformDataToLogBean(byte[] payload, TcSendEvent.ChimeVerLogEvent subEvent) {
        // Each length byte is masked to 0..255. Example: bytes 03 '1' '.' '0' 02 'a' 'b' 00 01 00
        // give version "1.0", date "ab", an empty description, push 1 and policy 0, which uses all
        // ten bytes. Any read past the end throws and is caught at the bottom, so setters already
        // called keep their values.
        try {
            DataConversion.printHexString("Get SMP_TO_ODP_GET_VERSION_CHANGE_LOG_ACK... data:", payload);
            //version length (1 byte)
            //version
            //version release date length (1 byte)
            //version release date
            //description length (1 byte)
            //description
            //push firmware (1 byte)
            //update policy (1 byte)
            int index = 0;
            int length = payload[index++]&0xFF;
            byte[] verBytes = new byte[length];
            // If a length byte claims more bytes than remain, arraycopy throws here. The later
            // fields then stay unset.
            System.arraycopy(payload, index, verBytes, 0, verBytes.length);
            String ver = DataConversion.UTF8ByteToString(verBytes, verBytes.length);
            subEvent.setVersion(ver);
            index += verBytes.length;
            
            length = payload[index++]&0xFF;
            byte[] dateBytes = new byte[length];
            System.arraycopy(payload, index, dateBytes, 0, dateBytes.length);
            String verDate = DataConversion.UTF8ByteToString(dateBytes, dateBytes.length);
            subEvent.setDate(verDate);
            index += dateBytes.length;
            
            length = payload[index++]&0xFF;
            byte[] desBytes = new byte[length];
            System.arraycopy(payload, index, desBytes, 0, desBytes.length);
            String des = DataConversion.UTF8ByteToString(desBytes, desBytes.length);
            subEvent.setDescription(des);
            index += desBytes.length;
            
            //Push firmware
            byte push = payload[index++];
            // Push and policy are stored as raw signed bytes, without the 0xFF mask used for the
            // lengths.
            subEvent.setPush(push);
            
            //update policy
            byte policy = payload[index++];
            subEvent.setPolicy(policy);
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Layout: one count byte, then for each chime a 6-byte MAC, a version length byte, the version
     * bytes, a status byte and a signal byte. One chime with version "2.1" needs 1+6+1+3+1+1 = 13
     * bytes. Reading past the end throws out of this method into the try of case 2587, so no new
     * list is set.
     */
    private ArrayList<ChimeVerBean> transformDataToBeanAndUpdataList(byte[] bytes) {
        // The count is not masked. A first byte of 0x80 or more becomes negative, the loop runs
        // zero times, and an empty list is returned.
        int numbers = (int) bytes[0];
        ArrayList<ChimeVerBean> mList = new ArrayList<>();
        int index = 1;
        for (int i = 0; i < numbers; i++) {
            byte[] mac = new byte[6];
            System.arraycopy(bytes, index, mac, 0 , mac.length);
            index += mac.length;
            DataConversion.printHexString("chime mac: ", mac);
            byte length = bytes[index++];
            int ver_len = length &0xFF;
            byte[] ver = new byte[ver_len];
            System.arraycopy(bytes, index, ver, 0, ver.length);
            String mVer = DataConversion.UTF8ByteToString(ver, ver.length);
            index += ver.length;
            byte status = bytes[index++];
            byte l = bytes[index++];
            // Signal is masked to 0..255 before storing. Status stays a signed byte.
            int signal = l&0xFF;
            mList.add(new ChimeVerBean(mVer, mac, status, signal));
        }
        return mList;
    }

}
