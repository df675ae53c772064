package com.norvevia.c2c;

public enum C2CEvent {    
	/**
	 * C2C_REGISTERING
	 * <p>If the server account uses this account for the first time to log in service, then you need to encrypt the account.</p>
	 */
	C2C_REGISTERING(1, "Registering"),
	/**
	 * C2C_REGISTER_AGAIN
	 * <p>Encrypt account request sent to the server again</p>
	 */
	C2C_REGISTER_AGAIN(2, "Register Again"),
    /**
     * C2C_REGISTER_DONE
     * <p>When the notification callback message is resolved, can call the login interface to realize the login to the server.</p>
     */
	C2C_REGISTER_DONE(3, "Register Done"),
	/**
	 * C2C_REGISTER_FAIL
	 * <p>When the encryption server fails, it needs to wait and take the operation authority again.（API Function）</p>
	 */
	C2C_REGISTER_FAIL(4, "Wait Server Response"),
	/**
	 * C2C_OUTGOING_STATE
	 * <p>1.Call C2CApi.MakeCall after API Function.<br />
	 * 2.The connecting network of WSA.<br />
	 * 3.Send Connection Request and Registration Information.</p>
	 */
	C2C_OUTGOING_STATE(5, "Connect Network"),
    /**
     * C2C_OUTGOING_ERROR
     * <p>1.Error in input parameters Returned by C2CApi.MakeCall.<br />
     * 2.Cannot connect to self.<br />
     * 3.Line not available.<br />
     * 4.Error when conversion phone number to serial number.<br />
     * 5.Connect device error.<br />
     * 6.Error when sending commands to the server.<br />
     * 7.Cannot connect to the server.</p>
     */
	C2C_OUTGOING_ERROR(6, "Please Retry"),
	/**
	 * C2C_INCOMING_STATE
	 * <p>Connection request send successfully to the server.</p>
	 */
	C2C_INCOMING_STATE(7, "Incoming State"),
	/**
	 * C2C_INCOMING_ERROR
	 * <p>1.Sending Connection Request Errors.<br />
	 * 2.Network error.</P>
	 */
	C2C_INCOMING_ERROR(8, "Incoming Error"),
	/**
	 * C2C_REMOTE_RSP
	 * <p>Because the local host will check the content in C_SETUP_DONE, it is necessary to select the best network connectivity</p>
	 */
	C2C_REMOTE_RSP(9, "Search Best Route"),
	/**
	 * C2C_P2P_MODE
	 * <p>P2P connection.</p>
	 */
	C2C_P2P_MODE(10, "Remote Answered (P2P)"),
	/**
	 * C2C_RELAY_MODE
	 * <p>Relay connection.</p>
	 */
	C2C_RELAY_MODE(11, "Remote Answered (Relay)"),
	/**
	 * C2C_RECV_404
	 * <p>Peer terminals is offline, or call the wrong account.</p>
	 */
	C2C_RECV_404(12, "Remote Offline"),
	/**
	 * C2C_RECV_BUSY
	 * <p>Peer terminals is busy (another call is in session)</p>
	 */
	C2C_RECV_BUSY(13, "Remote Busy"),
	/**
	 * C2C_NOANSWER
	 * <p>There has been no reply from the peer terminal</p>
	 */
	C2C_NOANSWER(14, "No Response"),
	/**
	 * C2C_PACKET_LOSS
	 * <p>Packet loss rate too high (under relay mode)</p>
	 */
	C2C_PACKET_LOSS(15, "Packet Loss"),
	/**
	 * C2C_CALL_TERMINATED
	 * <p>Peer terminal disconnects or interrupts connection</p>
	 */
	C2C_CALL_TERMINATED(16, "Disconnect"),
	/**
	 * C2C_CONNECT_TIMEOUT
	 * <p>Reach the set timeout</p>
	 * 
	 */
	C2C_CONNECT_TIMEOUT(17, "Connect Timeout"),
	/**
	 * C2C_LAN_SCAN_TIMEOUT
	 * <p>Connection timed out on the LAN</p>
	 */
	C2C_LAN_SCAN_TIMEOUT(18, "Lan Scan Timeout"),
	/**
	 * C2C_LAN_SCAN_ERROR
	 * <p>Error connecting in LAN or LAN lines not supported</p>
	 */
	C2C_LAN_SCAN_ERROR(19, "Lan Scan Error"),
	/**
	 * C2C_COMMAND_MESSAGE
	 * <p>Received message from server.</p>
	 */
	C2C_COMMAND_MESSAGE(20, "Command Message"),
	/**
	 * C2C_COMMAND_ERROR
	 * <p>Network error, error message, illegal operation</p>
	 */
	C2C_COMMAND_ERROR(21, "Command Error"),
	/**
	 * C2C_COMMAND_ACK
	 * <p>Request message from server, return the response state</p>
	 */
	C2C_COMMAND_ACK(22, "Command Ack"),
	/**
	 * C2C_QOS_LEVEL_DOWN
	 * <p>Packet loss rate increased (under relay mode)</p>
	 */
	C2C_QOS_LEVEL_DOWN(23, "Qos Level Down"),
	/**
	 * C2C_QOS_LEVEL_UP
	 * <p>Improved network conditions (under relay mode)</p>
	 */
	C2C_QOS_LEVEL_UP(24, "Qos Level Up"),
	/**
	 * C2C_LOGOUT_BY_SVR
	 * <p>Signed out by server</p>
	 */
	C2C_LOGOUT_BY_SVR(25, "Logout By Server"),
	/**
	 * C2C_RELEASE_DONE
	 * <p>Call has been released</p>
	 */
	C2C_RELEASE_DONE(26, "Release Done"),
	/**
	 * C2C_RELEASE_FAIL
	 * <p>Either the peer terminal refused to call, or failed to disconnect the call after normal call</p>
	 */
	C2C_RELEASE_FAIL(27, "Release Fail"),
	/**
	 * C2C_RECV_ALERT
	 * <p>Received a notice from the peer terminal (call logs instance is established)</p>
	 */
	C2C_RECV_ALERT(28, "Recv Alert"),
	/**
	 * C2C_SETUP_DONE
	 * <p>Established call logs instance reply (for example, a server with an appropriate format and the correct frequency), if there is no "connection request" callback error message, then enter the real-time stream</p>
	 */
	C2C_SETUP_DONE(29, "Setup Done"),
	/**
	 * C2C_SETUP_ERROR
	 * <p>Call request error (such as lower access level, operation has not been listed in the list or terminal software does not support the call format Class)</p>
	 */
	C2C_SETUP_ERROR(30, "Setup Error"),
	/**
	 * C2C_RECV_4XX
	 * <p>Signaling failed</p>
	 */
	C2C_RECV_4XX(31, "Recv 4xx"),
	/**
	 * C2C_ARDT_DONE
	 * <p>Data transmission</p>
	 */
	C2C_ARDT_DONE(32, "ARDT Done"),
	/**
	 * C2C_ARDT_FAIL
	 * <p>Data transmission anomalies, Maybe call failed, need to try again</p>
	 */
	C2C_ARDT_FAIL(33, "ARDT Fail"),
	/**
	 * C2C_RELEASE_REQ
	 *<p>Received a disconnect call request from remote</p>
	 */
	C2C_RELEASE_REQ(34, "Release Request"),
	/**
	 * C2C_ARDT_REQ
	 *<p>Received a data transmission request (real-time stream) from remote</p>
	 */
	C2C_ARDT_REQ(35, "ARDT Request"),
	/**
	 * C2C_REQ_CANCELED
	 *<p>Request to cancel from remote</p>
	 */
	C2C_REQ_CANCELED(36, "Request Canceled"),
	/**
	 * C2C_INFO_MSG
	 *<p>Received a information message box (general mails/track record mails) from remote</p>
	 */
	C2C_INFO_MSG(37, "Information Message"),
	/**
	 * C2C_INFO_ACK
	 *<p>Response to remote's information message box</p>
	 */
	C2C_INFO_ACK(38, "Information ACK"),
	/**
	 * C2C_BYTE_MESSAGE
	 *<p>Receiving messages from the serial port of remote device (taking caution of: there is a limit on maximum data length on this communication channel)</p>
	 */
	C2C_BYTE_MESSAGE(39, "Byte Message"),
	/**
	 * C2C_BYTE_ERROR
	 *<p>Parameter error while sending messages through serial port from remote (taking caution of: there is a limit on maximum data length on this communication channel)</p>
	 */
	C2C_BYTE_ERROR(40, "Byte Error"),
	/**
	 * C2C_BYTE_ACK
	 *<p>Response to send messages through serial port from remote</p>
	 */
	C2C_BYTE_ACK(41, "Byte ACK"),
	/**
	 * C2C_CONNECT_STATE
	 *<p>Preparatory operation before the call starts</p>
	 */
	C2C_CONNECT_STATE(42, "Connect State"),
	/**
	 * C2C_CONNECT_ERROR
	 *<p>Maybe unable to connect with remote device, please check network environment</p>
	 */
	C2C_CONNECT_ERROR(43, "Connect Error"),
	/**
	 * C2C_CONNECT_P2P
	 *<p>Connection establishing on P2P mode, maybe network environment does not support n-n penetration or has trouble inputting accounts and passwords</p>
	 */
	C2C_CONNECT_P2P(44, "Connect P2P"),
	/**
	 * C2C_CONNECT_RELAY
	 *<p>Connection establishing on Relay mode similar to server forwarding mode</p>
	 */
	C2C_CONNECT_RELAY(45, "Connect Relay"),
	/**
	 * C2C_NOTIFY_DONE
	 *<p>Ring tone notice to the peer terminal(Only suitable for devices with TTS modules)</p>
	 */
	C2C_NOTIFY_DONE(46, "Notify Done"),
	/**
	 * C2C_NOTIFY_ERROR
	 * 
	 *<p>Send notice failed (TTS modules does not exist or other errors),</p>
	 */
	C2C_NOTIFY_ERROR(47, "Notify Error"),
	/**
	 * C2C_SERVICE_READY
	 *<p>Process C2CCmd's service</p>
	 */
	C2C_SERVICE_READY(48, "Service Ready"),
	/**
	 * C2C_COMMAND_PROCESS
	 *<p>Incoming command processing</p>
	 */
	C2C_COMMAND_PROCESS(49, "Command Process"),
	/**
	 * C2C_BYTE_PROCESS
	 *<p>Incoming picture processing</p>
	 */
	C2C_BYTE_PROCESS(50, "Byte Process"),
	/**
	 * C2C_LOGOUT_DONE
	 *<p>Account log out</p>
	 */
	C2C_LOGOUT_DONE(51, "Logout Done"),
	/**
	 * C2C_LOGOUT_FAIL
	 *<p>Account sign out failed</p>
	 */
	C2C_LOGOUT_FAIL(52, "Logout Fail"), 

    C2C_INFO_ERROR(53, "Info Error");


	private int code;
	private String info;
	private int line = -1;

	private C2CSubEvent subEvent;

	private NotificationPacket notificationPacket;
	private C2CResourceInfo resourceInfo;
	private C2CCallInfo callInfo;
	private C2CExtraInfo extraInfo;
	
	private C2CEvent(int val, String info) {
		code = val;
		this.info = info;
	}
	
	/**
	 * Returns the code(value) which bind to the enumerate constant via
	 * constructor.
	 * 
	 * @return The code of enumeration
	 */
	public int intValue() {
		return code;
	}

	/**
	 * Note: This method will be deprecated in the future, which is replaced by{@link #intValue()} method.
	 */
	@Deprecated
	public int getCode() {
		return code;
	}
	
	/**
	 * Returns the info which bind to the enumerate constant via
	 * construction.
	 * @return The info string of enumeration of C2CEvent
	 */
	public String getInfo() {
		return info;
	}
	
	public int getLine() {
		return line;
	}
	
	public void setLine(int line) {
		this.line = line;
	}
	
	/**
	 * Starts a new firing on the given line: drops the sub event and the infos that an earlier
	 * firing of this constant attached.
	 */
	void reset(int line) {
		this.line = line;
		subEvent = null;
		notificationPacket = null;
		resourceInfo = null;
		callInfo = null;
		extraInfo = null;
	}
	
	public boolean hasSubEvent() {
		return subEvent == null ? false : true;
	}
	
	public C2CSubEvent getSubEvent() {
		return subEvent;
	}
	
	public void setSubEvent(C2CSubEvent subEvent) {
		this.subEvent = subEvent;
	}
	
	public boolean hasNotificationPacket() {
		return notificationPacket == null ? false : true;
	}
	
	public NotificationPacket getNotificationPacket() {
		return notificationPacket;
	}

	public void setNotificationPacket(NotificationPacket notificationPacket) {
		this.notificationPacket = notificationPacket;
	}

	public boolean hasResourceInfo() {
		return resourceInfo == null ? false : true;
	}
	
	public C2CResourceInfo getResourceInfo() {
		return resourceInfo;
	}
	
	public void setResourceInfo(C2CResourceInfo resourceInfo) {
		this.resourceInfo = resourceInfo;
	}

	public boolean hasCallInfo() {
		return callInfo == null ? false : true;
	}
	
	public C2CCallInfo getCallInfo() {
		return callInfo;
	}
	
	public void setCallInfo(C2CCallInfo callInfo) {
		this.callInfo = callInfo;
	}

	public boolean hasExtraInfo() {
		return !(null == extraInfo);
	}

	public C2CExtraInfo getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(C2CExtraInfo extraInfo) {
		this.extraInfo = extraInfo;
	}
}
