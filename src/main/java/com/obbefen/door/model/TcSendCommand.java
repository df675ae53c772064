/*
 * Static helpers that build device requests as RequestMessageType objects, each with a numeric
 * message id and an optional array of "key=value" strings, and deliver them in one of two ways.
 * Most of the first group serialize the message on the spot and pass the bytes, with the peer id
 * and login credentials, straight to C2CHandle.sendCommandByProtocol. The later group attaches
 * those credentials to the message with setPeerAccountInfo, or sets none, and hands the object to
 * MessageQueueManager, producing no bytes here. detectODPStatus walks every known ODP and calls
 * sendODPDetectProtocol, which registers a five-second ODPTimer before sending; if the timer
 * fires, it marks that ODP with live status 2.
 */
package com.obbefen.door.model;

import android.text.TextUtils;
import android.util.Log;

import com.norvevia.c2c.C2CHandle;
import com.obbefen.door.bean.ChimeInfoBean;
import com.obbefen.door.bean.ODPFeature;
import com.obbefen.door.bean.ODPTimer;
import com.obbefen.door.bean.QuietTimeSet;
import com.obbefen.door.data.LocalUserInfo;
import com.obbefen.door.message.DataConversion;
import com.obbefen.door.message.MessageQueueManager;
import com.obbefen.door.message.MessageType;
import com.obbefen.door.message.RequestMessageType;
import com.bribevel.doorbell.AppApplication;
import com.bribevel.doorbell.AppUtils;
import com.bribevel.doorbell.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

/**
 * Holds no instance state; every member is static and each call builds its own RequestMessageType,
 * so calls do not share message objects.
 */
public class TcSendCommand {
	private static final String TAG = "TcSendCommand";
	/**
	 * Sends message 520 directly with the added type and account as parameters;
	 * sendCloudRecordingResult uses the same id and keys but goes through the message queue
	 * instead.
	 */
	public static void sendChangeAccState(String peerId, String loginAccount, String loginPassword, int addedType, String addedAccount) {
		Log.d(TAG, "nsendChangeAccState = " + addedType + ", " + addedAccount);
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 520, new String[] { 
				"Added_type=" + addedType,
				"Added_account=" + addedAccount 
		});
		// Because this message carries parameters, the full message bytes are taken; the
		// parameterless requests below take only getByteArrayFromMessageHead.
		byte[] extrabyte = mType.getByteArrayFromMessage();
		
		// The byte count is passed separately from the array, so it must stay extrabyte.length of
		// the same array.
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				20,
				extrabyte, 
				extrabyte.length);
	}
	public static void sendODPRequestFeature(String peerId, String loginAccount, String loginPassword) {
		// The password is never printed; the literal "***" is logged in its place, a pattern every
		// log line in this class follows.
		System.out.printf("sendODPRequestFeature = %s, %s, %s", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1281, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Flattens an ODPFeature into nineteen "key=value" strings in a fixed order, gs1 to gs19, and
	 * sends them directly as message 1283.
	 */
	public static void sendODPSetFeature(String peerId, String loginAccount, String loginPassword, ODPFeature feature) {
		System.out.printf("\nsendODPRequestFeature = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		// Numbers go through String.valueOf while some fields are concatenated directly; both
		// yield the same text, so the mix does not change the payload.
		String gs1 = "RX_gain=" + String.valueOf(feature.getmSpeakerVol());
		String gs2 = "TX_gain=" + String.valueOf(feature.getmMicroVol());
		String gs3 = "V_Resolution=" + feature.getmResolution();
		String gs4 = "V_FrameRate=" + String.valueOf(feature.getmFrameRate());
		String gs5 = "V_Brightness=" + String.valueOf(feature.getBrightness());
		String gs6 = "V_Contras=" + String.valueOf(feature.getContrast());
		String gs7 = "V_Hue=" + String.valueOf(feature.getHue());
		String gs8 = "V_Saturation=" + String.valueOf(feature.getSaturation());
		String gs9 = "V_Sharpness=" + String.valueOf(feature.getSharpness());
		// Booleans are sent as the digits 1 or 0, not as true or false.
		String gs10 = "V_Flip=" + String.valueOf(feature.isFlip() ? 1 : 0);
		String gs11 = "V_Mirror=" + String.valueOf(feature.isMirror() ? 1 : 0);
		// Key strings are sent exactly as written, including the space inside "V_Motion
		// Detection".
		String gs12 = "V_Motion Detection=" + feature.getMotionDetec();
		String gs13 = "V_PIR=" + String.valueOf(feature.getPIR());
		String gs14 = "V_AEtargetY=" + String.valueOf(feature.getTargetY());
		String gs15 = "Time_Zone=" + feature.getTimeZone();
		String gs16 = "V_MotionSensitivity=" + feature.getMotionSensitivity();
		String gs17 = "Quitetime_item=" + feature.getQuitetime();
		String gs18 = "DST_enable=" + feature.getDstEnable();
		String gs19 = "Ring_time=" + feature.getRingTime();
		
		mType.setType(3);
		// The array order is the order the parameters are added to the message; gs1 to gs19 appear
		// here in numeric order.
		mType.updateMessage((short) 1283,
				new String[]{
					gs1, gs2, gs3, gs4, gs5,
					gs6, gs7, gs8, gs9, gs10,
					gs11, gs12, gs13, gs14, gs15,
					gs16, gs17, gs18, gs19
				});
		byte[] extrabyte = mType.getByteArrayFromMessage();
		
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				20,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Asks for SMP account status with message 1025, repeating the login account and password as
	 * the two parameters of the message itself.
	 */
	public static void sendODPRequestSMPAccountStatus(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("\nsendODPRequestSMPAccountStatus = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1025, 
			new String[]{
				"ODP_local_account=" + loginAccount,
				"ODP_local_password=" + loginPassword
		});
		byte[] extrabyte = mType.getByteArrayFromMessage();
		System.out.printf("Send Data info: %d bytes\n", extrabyte.length);
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				20,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Message 0x0403, which is 1027 in decimal, names one SMP account and carries the ODP system
	 * password; sendRemoveSmpSelf reuses this method unchanged.
	 */
	public static void sendODPRemoveOneSMPAccount(String m_peerId, String m_loginAccount, String m_loginPassword, String smpAccount, String odpPassword) {
		System.out.printf("\nsendODPRequestSMPAccountStatus = %s, %s, %s, %s, %s\n", m_peerId, m_loginAccount, "***", smpAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 0x0403,
			new String[]{
				"SMP_account=" + smpAccount,
				"ODP_system_password=" + odpPassword
		    });
		byte[] extrabyte = mType.getByteArrayFromMessage();
		C2CHandle.getInstance().sendCommandByProtocol(m_peerId, m_loginAccount, m_loginPassword,
				20,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Parameterless request, message 1537, sent head-only with 39 in place of the 20 used by the
	 * parameterised sends above.
	 */
	public static void sendRequestODPVersion(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestODPVersion = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1537, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	public static void sendRequestODPSysLog(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestODPSysLog = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1799, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	/**
	 * Sets syslog with message 1797; the trailing comma after the port entry is legal in an array
	 * initializer and adds no fourth element.
	 */
	public static void sendSetODPSysLog(String peerId, String loginAccount, String loginPassword, String sysServer, String port, String isEnable) {
		// Only the enable flag is logged here; the server and port are not.
		System.out.printf("sendSetODPSysLog = %s, %s, %s, %s\n", peerId, loginAccount, "***", isEnable);
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1797, 
				new String[] { 
					"SYSLOG=" + isEnable,
					"SYSLOG_server=" + sysServer,
					"SYSLOG_port=" + port,
		});
		byte[] extrabyte = mType.getByteArrayFromMessage();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	/**
	 * Head-only request, message 1539, with the same shape as sendRequestODPVersion.
	 */
	public static void sendRequestCheckODPVersion(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestCheckODPVersion = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1539, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	/**
	 * Head-only request, message 1541.
	 */
	public static void sendUpdateODP(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendUpdateODP = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1541, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Sends message 1801 with a single REBOOT_TYPE parameter; the type string is passed through
	 * unchecked.
	 */
	public static void sendRebootODP(String peerId, String loginAccount, String loginPassword, String type) {
		System.out.printf("sendUpdateODP = %s, %s, %s, %s\n", peerId, loginAccount, "***", type);
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1801, new String[]{ "REBOOT_TYPE=" + type });
		byte[] extrabyte = mType.getByteArrayFromMessage();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Delegates to sendODPRemoveOneSMPAccount, so both produce the same 0x0403 message for the
	 * given account.
	 */
	public static void sendRemoveSmpSelf(String peerId, String loginAccount, String loginPassword,String smpAccount, String odpPassword){
		sendODPRemoveOneSMPAccount(peerId, loginAccount, loginPassword, smpAccount, odpPassword);
	}
	/**
	 * Head-only request, message 1285.
	 */
	public static void sendQueryQuietimeInfo(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendQueryQuietimeInfo = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1285, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	/**
	 * Sends any caller-chosen id as a head-only request. The %x format logs it in hex, so 1281 is
	 * printed as 501.
	 */
	public static void sendRequestODPInfoFromSMP(short msgId, String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestODPInfoFromSMP : cmd = %x, %s, %s, %s\n", msgId, peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage(msgId, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Head-only request, message 1543.
	 */
	public static void sendRequestODPUpdateLog(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestODPUpdateLog = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1543, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	/**
	 * Needs at least five entries in listSet: indexes 0 to 4 become slots 1 to 5 of the keys. A
	 * shorter list throws IndexOutOfBoundsException before anything is sent, and entries past
	 * index 4 are ignored.
	 */
	public static void sendSetQuietTime(String peerId, String loginAccount, String loginPassword, ArrayList<QuietTimeSet.QuietTime> listSet) throws Exception {
		System.out.printf("\nsendSetQuietTime = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		// Each slot adds five parameters: the enable flag as 1 or 0, then start hour, start
		// minute, end hour and end minute, giving 25 strings for message 1287.
		mType.updateMessage((short) 1287,
			new String[]{
				"Enable_time1=" + (listSet.get(0).isSelected ? 1 : 0),
				"Start_hour1=" + listSet.get(0).startTimeHour,
				"Start_minute1=" + listSet.get(0).startTimeMin,
				"End_hour1=" + listSet.get(0).endTimeHour,
				"End_minute1=" + listSet.get(0).endTimeMin,
				"Enable_time2=" + (listSet.get(1).isSelected ? 1 : 0),
				"Start_hour2=" + listSet.get(1).startTimeHour,
				"Start_minute2=" + listSet.get(1).startTimeMin,
				"End_hour2=" + listSet.get(1).endTimeHour,
				"End_minute2=" + listSet.get(1).endTimeMin,
				"Enable_time3=" + (listSet.get(2).isSelected ? 1 : 0),
				"Start_hour3=" + listSet.get(2).startTimeHour,
				"Start_minute3=" + listSet.get(2).startTimeMin,
				"End_hour3=" + listSet.get(2).endTimeHour,
				"End_minute3=" + listSet.get(2).endTimeMin,
				"Enable_time4=" + (listSet.get(3).isSelected ? 1 : 0),
				"Start_hour4=" + listSet.get(3).startTimeHour,
				"Start_minute4=" + listSet.get(3).startTimeMin,
				"End_hour4=" + listSet.get(3).endTimeHour,
				"End_minute4=" + listSet.get(3).endTimeMin,
				"Enable_time5=" + (listSet.get(4).isSelected ? 1 : 0),
				"Start_hour5=" + listSet.get(4).startTimeHour,
				"Start_minute5=" + listSet.get(4).startTimeMin,
				"End_hour5=" + listSet.get(4).endTimeHour,
				"End_minute5=" + listSet.get(4).endTimeMin
			});
		byte[] extrabyte = mType.getByteArrayFromMessage();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Head-only request, message 1301.
	 */
	public static void sendRequestODPQuitTime(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendRequestODPQuitTime = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1301, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	
	/**
	 * Sets the quiet-time item with message 1303; the key matches the Quitetime_item entry that
	 * sendODPSetFeature also sends.
	 */
	public static void sendSetODPQuitTime(String peerId, String loginAccount, String loginPassword, String quietTimeItem) {
		System.out.printf("sendSetODPQuitTime = %s, %s, %s\n", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 1303,
				new String[]{
				    "Quitetime_item=" + quietTimeItem
				});
		byte[] extrabyte = mType.getByteArrayFromMessage();
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Sends the head-only message 2049 to a single ODP.
	 */
	public static void sendODPDetectProtocol(String peerId, String loginAccount, String loginPassword) {
		System.out.printf("sendODPDetectProtocol = %s, %s, %s", peerId, loginAccount, "***");
		RequestMessageType mType = new RequestMessageType();
		mType.setType(3);
		mType.updateMessage((short) 2049, null);
		byte[] extrabyte = mType.getByteArrayFromMessageHead();
		// The timer is created and registered with ODPTimerMannager under this peer id before the
		// request goes out, so that a reply can find it and cancel it before the 5 * 1000 ms
		// delay, 5 seconds, runs out.
		ODPTimer myTimer = new ODPTimer(peerId);
		//(1) 如果经过5秒钟后不从Timer中去掉该ODP，则将该ODP标注为离线；
		//(2) 如果在5秒钟内返回，则使用listener从Timer中去掉该ODP 标注为在线；
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Copies the captured parameter, which Java requires to be effectively final for
				// use inside the anonymous TimerTask.
				String m_peerId = peerId;
				ODPInfo cach = ODPManager.getmInstance().getOneODP(m_peerId);
				// If the ODP has been dropped from ODPManager by the time the timer fires, only
				// the timer entry is removed and no status is written.
				if (cach == null) {
					ODPTimerMannager.getInstance().removeODPTimer(m_peerId);
					return;
				}
				Log.d(TAG, "set " + m_peerId + " off-line");
				// Status 2 is the value this method's log line calls off-line.
				cach.setOdpLiveStatus(2);
				// Removing the entry after it fires keeps ODPTimerMannager from holding timers
				// that have already run.
				ODPTimerMannager.getInstance().removeODPTimer(m_peerId);
			}
		}, 5 * 1000);
		ODPTimerMannager.getInstance().addODPTimer(myTimer);
		C2CHandle.getInstance().sendCommandByProtocol(peerId, loginAccount, loginPassword,
				39,
				extrabyte, 
				extrabyte.length);
	}
	
	/**
	 * Chime search goes through the queue as type 1 with no peer account attached; the literal 2
	 * sits in the same argument position where sendChimeSSID passes its computed 0 or 1 isEncryted
	 * flag.
	 */
	public static void sendSearchChime(String mac) {
		RequestMessageType msg = new RequestMessageType();
		msg.setType(1);
		msg.updateMessage((short) 2561,
				new String[] { "ODP_MAC_ADDRES=" + mac }, 2);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Queues the Wi-Fi SSID, password and local account for a chime as message 2565. A null
	 * doorInfo is logged and nothing is queued.
	 */
	public static void sendChimeSSID(ODPInfo doorInfo, String ssid,
			String sysPass, String extraData) {
		if (doorInfo == null) {
			Log.d(TAG, "sendChimeSSID... doorInfo is null.");
			return;
		}
		String C2cAccount = AppUtils
				.processWebLoginAccount(LocalUserInfo.getInstance().getC2cAccount(),
						LocalUserInfo.getInstance().getC2cServer());
		RequestMessageType msg = new RequestMessageType();
		String mac = doorInfo.getOdpMac();
		// The MAC is reformatted only when it is non-empty; a null MAC is kept and string
		// concatenation then writes "ODP_MAC_ADDRES=null".
		if (!TextUtils.isEmpty(mac)) {
			mac = Utils.Stringinsert(mac, ':');
		}
		msg.setType(2);
		HashMap<String, Integer> encryptMap = AppApplication.getInstance()
				.getPnpEncryptMap();
		int isEncryted = 0;
		// isEncryted becomes 1 only when extraData is non-empty, has an entry in the encrypt map,
		// and that entry equals 1. The null check comes first because unboxing a missing Integer
		// for == 1 would throw NullPointerException.
		if (!TextUtils.isEmpty(extraData) && encryptMap.get(extraData) != null && encryptMap.get(extraData) == 1) {
			isEncryted = 1;
		}
		// Accounts longer than 64 characters are cut to the part before the first "@". For
		// example, a 70-character "name@server" value becomes "name". A value with no "@" comes
		// back whole from split and stays over 64; exactly 64 characters is left alone.
		if (!TextUtils.isEmpty(C2cAccount) && C2cAccount.length() > 64) {
			C2cAccount = C2cAccount.split("@")[0];
		}
		msg.updateMessage((short) 2565,
				new String[] { "ODP_MAC_ADDRES=" + mac, "SSID=" + ssid,
						"SSID_PSWD=" + sysPass, "SMP_ID=" + C2cAccount },
				isEncryted);
		MessageQueueManager.getInstance().addMessage(msg);
	}

	/**
	 * Queues acknowledgement 2584 as type 3, addressed with doorInfo's credentials. There is no
	 * null check here, so a null doorInfo or account info throws.
	 */
	public static void sendAckRequestFromODP(ODPInfo doorInfo) {
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = doorInfo.getAccInfo().getOdpAcc();
		accountInfo.loginAccount = doorInfo.getAccInfo().getOdpLocalAcc();
		accountInfo.loginPassword = doorInfo.getAccInfo().getOdpLocalPwd();

		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage(
				(short) 2584,
				null);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Same steps and message id 2565 as sendChimeSSID, with a fifth ChimeBOX_name parameter added
	 * after SMP_ID.
	 */
	public static void sendChimeSSIDAndName(ODPInfo doorInfo, String ssid,
			String sysPass, String chimeName, String extraData) {
		if (doorInfo == null) {
			Log.d(TAG, "sendChimeSSIDAndName... doorInfo is null.");
			return;
		}
		String C2cAccount = AppUtils
				.processWebLoginAccount(LocalUserInfo.getInstance().getC2cAccount(),
						LocalUserInfo.getInstance().getC2cServer());
		RequestMessageType msg = new RequestMessageType();
		String mac = doorInfo.getOdpMac();
		if (!TextUtils.isEmpty(mac)) {
			mac = Utils.Stringinsert(mac, ':');
		}
		msg.setType(2);
		HashMap<String, Integer> encryptMap = AppApplication.getInstance()
				.getPnpEncryptMap();
		int isEncryted = 0;
		if (!TextUtils.isEmpty(extraData) && encryptMap.get(extraData) != null && encryptMap.get(extraData) == 1) {
			isEncryted = 1;
		}
		if (!TextUtils.isEmpty(C2cAccount) && C2cAccount.length() > 64) {
			C2cAccount = C2cAccount.split("@")[0];
			Log.e("tst","======================acc:"+C2cAccount);
		}
		msg.updateMessage((short) 2565,
				new String[] { "ODP_MAC_ADDRES=" + mac, "SSID=" + ssid,
						"SSID_PSWD=" + sysPass, "SMP_ID=" + C2cAccount ,"ChimeBOX_name="+chimeName},
				isEncryted);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Queues acknowledgement 2584 as type 2 with no peer account attached and the isEncryted flag
	 * taken from extraData, unlike sendAckRequestFromODP, which sends the same id as type 3 to a
	 * specific ODP.
	 */
	public static void sendAckRequest(String extraData) {
		RequestMessageType msg = new RequestMessageType();
		msg.setType(2);
		HashMap<String, Integer> encryptMap = AppApplication.getInstance()
				.getPnpEncryptMap();
		int isEncryted = 0;
		if (!TextUtils.isEmpty(extraData) && encryptMap.get(extraData) != null && encryptMap.get(extraData) == 1) {
			isEncryted = 1;
		}
		msg.updateMessage((short) 2584,
				null,isEncryted);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	/**
	 * Builds a raw payload rather than key=value strings: the MAC bytes, one length byte, then the
	 * UTF-8 name bytes. It is queued with updateMessageDatasNoLength as message 2578. Only
	 * doorInfo is null-checked; a null bean or name is not handled.
	 */
	public static void sendChimeSetName(ODPInfo doorInfo, ChimeInfoBean bean, String name) {
		if (doorInfo == null) {
			Log.d(TAG, "sendChimeSetName... the parameter is null.(doorInfo is null)");
			return;
		}
		byte[] nameBytes = DataConversion.StringToUTF8Byte(name);
		byte[] macBytes = bean.getMac();
		// For a 6-byte MAC and the name "Door" (4 bytes), total is 6 + 4 + 1 = 11: bytes 0 to 5
		// hold the MAC, byte 6 holds 4, and bytes 7 to 10 hold "Door".
		byte[] total = new byte[nameBytes.length + macBytes.length + 1];
		System.arraycopy(macBytes, 0, total, 0, macBytes.length);
		// The cast keeps only the low 8 bits, so a 300-byte name would record 44. Lengths from 128
		// to 255 are stored as negative signed bytes with the same bits.
		total[macBytes.length] = (byte) nameBytes.length;
		System.arraycopy(nameBytes, 0, total, macBytes.length +1, nameBytes.length);

		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = doorInfo.getAccInfo().getOdpAcc();
		accountInfo.loginAccount = doorInfo.getAccInfo().getOdpLocalAcc();
		accountInfo.loginPassword = doorInfo.getAccInfo().getOdpLocalPwd();
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessageDatasNoLength((short) 2578, total);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	/**
	 * Converts the binary chime MAC to text with DataConversion.binaryArrayToMac, then queues
	 * removal message 2580 with that MAC and the system password.
	 */
	public static void sendDelChime(ODPInfo doorInfo, byte[] ChmieMAC, String systemPass) {
		if (doorInfo == null) {
			Log.d(TAG, "sendDelChime... the parameter is null.(doorInfo is null)");
			return;
		}
		String macStr = DataConversion.binaryArrayToMac(ChmieMAC);
		Log.i(TAG, "sendDelChime...macStr: " + macStr);
		
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = doorInfo.getAccInfo().getOdpAcc();
		accountInfo.loginAccount = doorInfo.getAccInfo().getOdpLocalAcc();
		accountInfo.loginPassword = doorInfo.getAccInfo().getOdpLocalPwd();
		
		
		RequestMessageType msg =new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2580,
			new String[] {
			    "CHIMEBOX_MAC=" + macStr,
			    "ODP_system_password=" + systemPass,
			});
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Queues chime-list message 2576 using credentials read from doorInfo; the overload below
	 * sends the same id with credentials given directly.
	 */
	public static void sendODPGetChimeList(ODPInfo doorInfo) {
		if (doorInfo == null) {
			Log.d(TAG, "sendODPGetChimeList... the parameter is null.(doorInfo is null)");
			return;
		}
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = doorInfo.getAccInfo().getOdpAcc();
		accountInfo.loginAccount = doorInfo.getAccInfo().getOdpLocalAcc();
		accountInfo.loginPassword = doorInfo.getAccInfo().getOdpLocalPwd();
		
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2576, null);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	
    public static void sendODPGetChimeList(String peerId, String loginaccount,String loginpassword){
        MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
        accountInfo.peerId = peerId;
        accountInfo.loginAccount = loginaccount;
        accountInfo.loginPassword = loginpassword;
        
        RequestMessageType msg = new RequestMessageType();
        msg.setType(3);
        msg.setPeerAccountInfo(accountInfo);
        msg.updateMessage((short) 2576, null);
        MessageQueueManager.getInstance().addMessage(msg);
    }
    
	/**
	 * Uses id 2586, not the 2576 used by both sendODPGetChimeList overloads.
	 */
	public static void sendGetChimeList(String peerId, String loginaccount,String loginpassword){
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = loginaccount;
		accountInfo.loginPassword = loginpassword;
		
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2586, null);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Queues message 2588 for one chime, naming it by its MAC string as passed in, unformatted.
	 */
	public static void sendGetChimeVersion(String peerId, String loginaccount,String loginpassword,String chimeMac){
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = loginaccount;
		accountInfo.loginPassword = loginpassword;
			
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2588, new String[]
        {
           "CHIMEBOX_MAC=" + chimeMac
        });
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Parameterless queued request, message 2590.
	 */
	public static void sendGetChimeVerLog(String peerId, String loginaccount,String loginpassword){
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = loginaccount;
		accountInfo.loginPassword = loginpassword;
				
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2590, null);
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	/**
	 * Queues message 2592 for one chime, identified by its MAC string in the same way as
	 * sendGetChimeVersion.
	 */
	public static void sendChimeVerUpdate(String peerId, String loginaccount,String loginpassword,String chimeMac){
		MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = loginaccount;
		accountInfo.loginPassword = loginpassword;
					
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 2592, new String[]
	    {
	       "CHIMEBOX_MAC=" + chimeMac
	    });
		MessageQueueManager.getInstance().addMessage(msg);
	}
	
	
	
	
	
    /**
     * 定时器检查从连接后台服务器获取的ODP列表以确定ODP的在线状态
     */
    public static void detectODPStatus() {
    	// The count is checked first so an empty list returns without logging or sending anything.
    	int odpNum = ODPManager.getmInstance().getODPNum();
		if (odpNum <= 0) {
			return;
		}
		Log.d(TAG, " ODP number:" + ODPManager.getmInstance().getODPNum());
		
		// Each ODP with a non-empty peer id gets its own detect request and its own five-second
		// timer, so N reachable entries start N timers. Null entries and empty ids are skipped.
		for (ODPInfo odp : ODPManager.getmInstance().getAllODPList()) {
			if (odp == null) {
				continue;
			}
			String pearId = odp.getAccInfo().getOdpAcc();
			if (!TextUtils.isEmpty(pearId)) {
				sendODPDetectProtocol(pearId, odp.getAccInfo().getOdpLocalAcc(), odp.getAccInfo().getOdpLocalPwd());
			}
		}
    }
    
    /**
     * Queues message 520, the same id and keys as sendChangeAccState, but with cloudResult as the
     * Added_type value and delivered through the queue.
     */
    public static void sendCloudRecordingResult(String peerId, String account, String pwd, String addedAccount, int cloudResult) {
    	MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = account;
		accountInfo.loginPassword = pwd;
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 520,
				new String[] { 
					"Added_type=" + cloudResult,
					"Added_account=" + addedAccount 
				});
		MessageQueueManager.getInstance().addMessage(msg);
    }
    /**
     * Parameterless queued request, message 1289.
     */
    public static void sendCommandQueryExpireTime(String peerId, String account, String pwd) {
    	MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = account;
		accountInfo.loginPassword = pwd;
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 1289, null);
		MessageQueueManager.getInstance().addMessage(msg);
    }
    
    /**
     * Parameterless queued request, message 1299.
     */
    public static void sendCommandFreeTrial(String peerId, String account, String pwd) {
    	MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = account;
		accountInfo.loginPassword = pwd;
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 1299, null);
		MessageQueueManager.getInstance().addMessage(msg);
    }
    
    
    /**
     * Queues message 1297 with the four recording lengths as strings, sent verbatim with no
     * numeric check.
     */
    public static void sendCommandSetCRInfo(String peerId, String account, String pwd, String callRecordLen, String motionRecordLen, String recordPreLen, String postEventLen) {
    	MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = account;
		accountInfo.loginPassword = pwd;
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 1297, 
				new String[] {
					"Call_record_len=" + callRecordLen,
					"Motion_record_len=" + motionRecordLen,
					"Record_pre_len=" + recordPreLen,
					"Post_event_len=" + postEventLen
				});
		MessageQueueManager.getInstance().addMessage(msg);
    }
    /**
     * Queues message 525 carrying the request result and device group id as two parameters.
     */
    public static void sendDGIDToDBC(String peerId, String account, String pwd, String requestResult, String dgid) {
    	MessageType.C2CAccountInfo accountInfo = new MessageType.C2CAccountInfo();
		accountInfo.peerId = peerId;
		accountInfo.loginAccount = account;
		accountInfo.loginPassword = pwd;
		RequestMessageType msg = new RequestMessageType();
		msg.setType(3);
		msg.setPeerAccountInfo(accountInfo);
		msg.updateMessage((short) 525,
				new String[] {
					"RequestResult=" + requestResult,
					"DeviceGroupID=" + dgid
				});
		MessageQueueManager.getInstance().addMessage(msg);
    }
}
