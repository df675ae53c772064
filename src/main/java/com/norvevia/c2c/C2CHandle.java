/*
 * C2CHandle is a single shared bridge between Java callers and a native library loaded when the
 * class initializes. Outbound, the public methods check or default their arguments, forward them
 * to private native methods and log the result with passwords masked. Inbound, private methods
 * take raw arguments and repackage them: Bundles for the protocol callback, C2CEvent, frame and
 * command objects for the C2CListener set, or plain arguments for the stream callbacks. State
 * shared across calls is the four single-slot callbacks, the listener set, the logging switch and
 * the version-2 flag that reroutes the string protocol-command senders. Callers obtain the handle
 * through getInstance, and enableVersion2 changes routing only for the sends made after it.
 */
package com.norvevia.c2c;

import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Final class with a private constructor, so it cannot be subclassed and getInstance is the only
 * place an instance is created.
 */
public final class C2CHandle {

    /**
     * Resolves to "C2CHandle" and tags every Log call in the class, including the version line in
     * getInstance that ignores mLogEnabled.
     */
    private static final String LOG_TAG = C2CHandle.class.getSimpleName();

    /**
     * Returned by getModuleVersion and printed by getInstance. getSDKVersion does not read this
     * constant; it asks the native side through getVersionString.
     */
    @SuppressWarnings("unused")
    public final static String VERSION = "2.3.0";

    /**
     * Printed only in the version line that getInstance logs when it creates the handle; nothing
     * else in the class reads BUILD.
     */
    public final static int BUILD = 2300003;

    /**
     * Like BUILD, read only when getInstance builds its version log line.
     */
    public final static int DEV_CODE = 1709141;

    public static final int FRAME_TYPE_I   = 1;
    public static final int FRAME_TYPE_IDR = 2;
    public static final int FRAME_TYPE_P   = 0;

    /**
     * The deprecated codec codes below are still exposed through the nested PayloadType interface,
     * so removing one breaks that interface too. JPG and JPEG share 26, so a received 26 cannot
     * tell the two names apart.
     */
    @Deprecated
    public static final int H263 = 34;
    @Deprecated
    public static final int H264 = 35;
    @Deprecated
    public static final int MPEG4 = 30;
    @Deprecated
    public static final int JPG = 26;
    @Deprecated
    public static final int JPEG = 26;

    /**
     * AAC is 96, the only code here above 35. Codes compared against these values should be taken
     * as plain ints with no range implied.
     */
    @Deprecated
    public static final int AAC = 96;

    /**
     * Audio codec codes span 0 to 18 and do not follow name order, for example PCM_8K is 4 and
     * ADPCM is 5, so compare against the named constant rather than an assumed sequence.
     */
    @Deprecated
    public static final int G729 = 18;
    @Deprecated
    public static final int G711_U = 0;
    @Deprecated
    public static final int G711_A = 8;
    @Deprecated
    public static final int G711_16 = 9;
    @Deprecated
    public static final int ADPCM = 5;
    @Deprecated
    public static final int PCM_8K = 4;
    @Deprecated
    public static final int ADPCM_11K = 10;
    @Deprecated
    public static final int PCM_11K = 6;
    @Deprecated
    public static final int PCM_16K = 7;
    @Deprecated
    public static final int ADPCM_16K = 11;

    /**
     * RTP command kinds run from 0x80 to 0x83, which is 128 to 131. StreamCommandCallback declares
     * the same four values next to receiveCommandStream.
     */
    public static final int RTP_COMMAND_MESSAGE = 0x80;
    public static final int RTP_COMMAND_ACK     = 0x81;
    public static final int RTP_COMMAND_ERROR   = 0x82;
    public static final int RTP_COMMAND_TIMEOUT = 0x83;

    // Qos
    public static final int QOS_STRICTEST = 0;
    /**
     * Together with QOS_STRICTEST above, the QoS levels run 0 through 4 from strictest to loosest.
     * Nothing in this class checks a code against that range before handing it on.
     */
    public static final int QOS_STRICT    = 1;
    public static final int QOS_DEFAULT   = 2;
    public static final int QOS_LOOSE     = 3;
    public static final int QOS_LOOSEST   = 4;

    /**
     * Transport modes are not in name order: P2P is 0, RELAY is 1, LAN is 2, UDP_RELAY is 3, and
     * TRANS_MODE_NONE below is -1. Compare them by constant, not by size.
     */
    public static final int TRANS_MODE_P2P       = 0;
    public static final int TRANS_MODE_LAN       = 2;
    public static final int TRANS_MODE_RELAY     = 1;
    public static final int TRANS_MODE_UDP_RELAY = 3;

    public static final int ALERT_TYPE_MOTION = 1;
    public static final int ALERT_TYPE_AUDIO  = 2;

    /**
     * Receive-path selectors, RTP as 0 and protocol as 1. They are not read anywhere in this
     * class.
     */
    public static final int RECV_BY_RTP      = 0;
    public static final int RECV_BY_PROTOCOL = 1;

    public static final int TRANS_MODE_NONE = -1;

    /**
     * The network modes reuse small numbers with different meanings from TRANS_MODE: UDP relay is
     * 2 here but 3 there, so values from one set cannot be used as the other.
     */
    public static final int NETWORK_MODE_UDP       = 0;
    public static final int NETWORK_MODE_TCP       = 1;
    public static final int NETWORK_MODE_UDP_RELAY = 2;

    /**
     * Starts false, so the four log helpers print nothing until setLogEnabled(true) is called. The
     * Log.i call in getInstance bypasses this flag.
     */
    private boolean mLogEnabled;

    /**
     * Lazily assigned by the first getInstance call and then returned on every later call. Nothing
     * resets it, deInitialize included, so the same object and its callbacks and listeners outlive
     * a deInitialize and initialize cycle.
     */
    private static C2CHandle c2cHandle = null;

    /**
     * Each of the four callbacks holds at most one receiver. A setter replaces the previous one,
     * and passing null turns that path off, because each dispatch method checks its field for null
     * before calling out.
     */
    private MediaStreamCallback mMediaStreamCallback;
    private ProtocolMessageCallback mProtocolMessageCallback;
    private StreamCommandCallback mStreamCommandCallback;
    private StreamStateCallback mStreamStateCallback;

    /**
     * A copy-on-write set: each iteration walks a snapshot, so a listener that adds or removes
     * listeners while being notified causes no ConcurrentModificationException. Set semantics mean
     * a listener added twice, by equals, is notified once.
     */
    private CopyOnWriteArraySet<C2CListener> listenerSet;
    /**
     * A Java-side mirror of the last value passed to setLocalAuthenticationEnabled. It is never
     * read back from the native side, so it starts false regardless of any native default.
     */
    private boolean mLocalAuthenticationEnabled;

    /**
     * Switched on only by enableVersion2, and nothing switches it off. While true, the string
     * forms of sendCommandByProtocol and sendCommandByProtocolViaConnection call the newer
     * natives.
     */
    private boolean mUseVersion2;

    /**
     * Creates the listener set and sets both flags false. mLogEnabled keeps its Java default of
     * false.
     */
    private C2CHandle() {
        listenerSet = new CopyOnWriteArraySet<C2CListener>();
        mLocalAuthenticationEnabled = false;
        mUseVersion2 = false;
    }

    /**
     * This helper and the three below differ only in log level. Each is silent while mLogEnabled
     * is false, so a message built for them costs string work but prints nothing when logging is
     * off.
     */
    private void logDebug(String logMsg){
        if (mLogEnabled)
            Log.d(LOG_TAG, logMsg);
    }

    private void logInfo(String logMsg){
        if (mLogEnabled)
            Log.i(LOG_TAG, logMsg);
    }

    private void logWarning(String logMsg){
        if (mLogEnabled)
            Log.w(LOG_TAG, logMsg);
    }

    private void logError(String logMsg){
        if (mLogEnabled)
            Log.e(LOG_TAG, logMsg);
    }

    /**
     * Sets the Java flag before calling the native switch, so later protocol sends take the new
     * route even if the native call has no visible result. Sends already made are unaffected.
     */
    public void enableVersion2() {
        mUseVersion2 = true;
        _enableVersion2();
    }

    /**
     * Assigned without any native call. From then on ProtocolMessageCallback builds Bundles for
     * this receiver, and null stops it.
     */
    public void setProtocolMessageCallback(ProtocolMessageCallback callback){
        mProtocolMessageCallback = callback;
    }

    public void setStreamCommandCallback(StreamCommandCallback callback){
        mStreamCommandCallback = callback;
    }

    /**
     * Unlike the other setters, this one also calls _streamingCallback on every call, including
     * when callback is null.
     */
    public void setStreamStateCallback(StreamStateCallback callback){
        mStreamStateCallback = callback;
        _streamingCallback();
    }

    public void setMediaStreamCallback(MediaStreamCallback callback){
        mMediaStreamCallback = callback;
    }

    /**
     * Builds a Bundle from the positional args according to messageId and returns whatever
     * receiveProtocolMessage returns, or null when no receiver is set. Missing strings become ""
     * and missing ints become Integer.MIN_VALUE. For example, C2C_REGISTER_DONE with args {"abc",
     * null} gives peerId "abc" and token "". Each branch reads fixed indexes, so args must be at
     * least as long as the branch needs, or the read throws ArrayIndexOutOfBoundsException.
     */
    private Object ProtocolMessageCallback(int line, int messageId, int subCode, Object... args){
        Object obj = null;
        if (mProtocolMessageCallback != null){
            Bundle bundle = new Bundle();
            if (args != null){
                // Only one branch can match because the message ids are distinct. An id with no
                // branch, and C2C_OUTGOING_STATE with any subCode other than C2C_PROCESSING,
                // reaches the receiver with an empty Bundle. When args is null, the Bundle is
                // empty for every id.
                if (Message.C2C_REGISTER_DONE == messageId){
                    // C2C_REGISTER_DONE
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putString("token", args[1]==null ? "" : (String)args[1]);
                }
                else if (Message.C2C_OUTGOING_STATE == messageId && SubEvent.C2C_PROCESSING == subCode){
                    // C2C_OUTGOING_STATE, C2C_PROCESSING
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putString("localId", args[1]==null ? "" : (String)args[1]);
                    // The cast unboxes an Integer; an arg of another boxed type throws
                    // ClassCastException. Integer.MIN_VALUE is the marker for an absent authLevel,
                    // so receivers should test for it rather than for zero.
                    bundle.putInt("authLevel", args[2]==null ? Integer.MIN_VALUE : (int)args[2]);
                    bundle.putString("customInfo", args[3]==null ? "" : (String)args[3]);
                }
                else if (Message.C2C_INCOMING_STATE == messageId){
                    // C2C_INCOMING_STATE
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putString("localId", args[1]==null ? "" : (String)args[1]);
                    bundle.putInt("authLevel", args[2]==null ? Integer.MIN_VALUE : (int)args[2]);
                    bundle.putString("customInfo", args[3]==null ? "" : (String)args[3]);
                }
                else if (Message.C2C_RELEASE_DONE == messageId){
                    // C2C_RELEASE_DONE
                    bundle.putInt("socket", args[0]==null ? Integer.MIN_VALUE : (int)args[0]);
                    // For C2C_RELEASE_DONE, positions 0 to 5 become socket, mode, relayCalleePort,
                    // relayCallerPort, peerIPAddr and peerPort. Only index 4 is a String; the rest
                    // are unboxed ints with the MIN_VALUE marker.
                    bundle.putInt("mode", args[1]==null ? Integer.MIN_VALUE : (int)args[1]);
                    bundle.putInt("relayCalleePort", args[2]==null ? Integer.MIN_VALUE : (int)args[2]);
                    bundle.putInt("relayCallerPort", args[3]==null ? Integer.MIN_VALUE : (int)args[3]);
                    bundle.putString("peerIPAddr", args[4]==null ? "" : (String)args[4]);
                    bundle.putInt("peerPort", args[5]==null ? Integer.MIN_VALUE : (int)args[5]);
                }
                else if (Message.C2C_COMMAND_MESSAGE == messageId){
                    // C2C_COMMAND_MESSAGE
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putString("msg", args[1]==null ? "" : (String)args[1]);
                }
                else if (Message.C2C_COMMAND_ERROR == messageId){
                    // C2C_COMMAND_ERROR
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                }
                else if (Message.C2C_COMMAND_ACK == messageId){
                    // C2C_COMMAND_ACK
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    // Unlike the neighbouring branches, msg is stored with no "" substitution, so
                    // a null args[1] reaches the receiver as a null from getString.
                    bundle.putString("msg", (String)args[1]);
                }
                else if (Message.C2C_RECV_ALERT == messageId){
                    // C2C_RECV_ALERT
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putString("msg", args[1]==null ? "" : (String)args[1]);
                    bundle.putString("appendix", args[2]==null ? "" : (String)args[2]);
                }
                else if (Message.C2C_BYTE_ERROR == messageId){
                    // C2C_BYTE_ERROR
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                }
                else if (Message.C2C_BYTE_MESSAGE == messageId){
                    // C2C_BYTE_MESSAGE
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    // The byte array is stored without a null check or a separate length, so a
                    // receiver may get null and must take the size from the array itself.
                    bundle.putByteArray("msg", (byte[])args[1]);
                }
                else if (Message.C2C_BYTE_ACK == messageId){
                    // C2C_BYTE_ACK
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    // Same layout as C2C_BYTE_MESSAGE: peerId as a string with "" for null, and
                    // the raw array under "msg", which may be null.
                    bundle.putByteArray("msg", (byte[])args[1]);
                }
                else if (Message.C2C_SETUP_DONE == messageId){
                    // C2C_SETUP_DONE
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    bundle.putInt("type", args[1]==null ? Integer.MIN_VALUE : (int)args[1]);
                }
                else if (Message.C2C_SETUP_ERROR == messageId){
                    // C2C_SETUP_ERROR
                    bundle.putString("peerId", args[0]==null ? "" : (String)args[0]);
                    // The error key is added only when subCode is C2C_ERROR_OCCUR. Any other sub
                    // code leaves the Bundle with peerId alone, so receivers should check
                    // containsKey before reading "error".
                    if (SubEvent.C2C_ERROR_OCCUR == subCode){
                        bundle.putInt("error", args[1]==null ? Integer.MIN_VALUE : (int)args[1]);
                    }
                }
            }
            // Logged before the receiver runs, so an exception thrown by the receiver still leaves
            // this line in the log when logging is on.
            logDebug("[ProtocolMessageCallback] callback to 'receiveProtocolMessage' method");
            obj = mProtocolMessageCallback.receiveProtocolMessage(
                    line, messageId, subCode, bundle);
        }

        return obj;
    }

    /**
     * Passes the four values through unchanged and returns the receiver's reply string, or null
     * when no StreamCommandCallback is set.
     */
    private String StreamCommandCallback(int line, int type, String did, String cmd){
        if (mStreamCommandCallback != null){
            logDebug("[StreamCommandCallback] callback to 'receiveCommandStream' method");
            return mStreamCommandCallback.receiveCommandStream(line, type, did, cmd);
        }
        else
            return null;
    }

    /**
     * Forwards the line number to onStreamStart. Nothing happens when no StreamStateCallback is
     * set.
     */
    private void StreamStartCallback(int line){
        if (mStreamStateCallback != null){
            logDebug("[StreamStartCallback] callback to 'onStreamStart' method");
            mStreamStateCallback.onStreamStart(line);
        }
    }

    /**
     * Counterpart of StreamStartCallback, forwarding the line number to onStreamStop.
     */
    private void StreamCloseCallback(int line){
        if (mStreamStateCallback != null){
            logDebug("[StreamCloseCallback] callback to 'onStopStart' method");
            mStreamStateCallback.onStreamStop(line);
        }
    }

    /**
     * Forwards all eight values unchanged and in the same order to receiveVideoStream. With no
     * MediaStreamCallback set, the frame is dropped without being logged.
     */
    private void VideoStreamCallback(int line, byte[] data, int size, int format, int incTimestamp, int samprate,
                                     int width, int flag){
        if (mMediaStreamCallback != null){
            logDebug("[VideoStreamCallback] callback to 'receiveVideoStream' method");
            mMediaStreamCallback.receiveVideoStream(line, data, size, format, incTimestamp, samprate, width, flag);
        }
    }

    /**
     * Audio counterpart of VideoStreamCallback: six values passed straight to receiveAudioStream,
     * dropped when no receiver is set.
     */
    private void AudioStreamCallback(int line, byte[] data, int size, int format, int incTimestamp, int flag){
        if (mMediaStreamCallback != null){
            logDebug("[VideoStreamCallback] callback to 'receiveAudioStream' method");
            mMediaStreamCallback.receiveAudioStream(line, data, size, format, incTimestamp, flag);
        }
    }

    static {
        // Runs once, when the class is initialized. If the library cannot be loaded, that first
        // initialization, such as a getInstance call, fails with UnsatisfiedLinkError.
        // Compile-time int constants do not trigger initialization.
        System.loadLibrary("ntil-android-c2c");
    }

    /**
     * get instance of C2CHandle (Single instance).
     *
     * @return C2CHandle instance
     */
    public static C2CHandle getInstance(){
        // Only the first call creates the handle and writes the version line. That line goes
        // straight through Log.i, so it appears even though mLogEnabled is still false at that
        // point.
        if(null == c2cHandle){
            Log.i(LOG_TAG, "Version is " + VERSION + ", Build " + BUILD
                    + ", DEV_CODE " + DEV_CODE);
            c2cHandle = new C2CHandle();
        }

        return c2cHandle;
    }

    /**
     * Check if log-cat enable / disable.
     *
     * @return The boolean true if enable, Otherwise disable.
     */
    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    /**
     * Enable / disable to show log-cat.
     *
     * @param enabled "true" to enable to show log-cat, "false" to disable.
     */
    public void setLogEnabled(boolean enabled) {
        // The flag is set before logging, so enabling prints its message, while the "disabled"
        // message never prints because logInfo already sees false.
        mLogEnabled = enabled;
        if (enabled) {
            logInfo("enabled the log to print.");
        } else {
            logInfo("disabled the log to print");

        }
    }

    /**
     * Initialize c2c.
     *
     * @return the initialization result.
     */
    public int initialize(){
        // Passes three empty strings to the same native entry point the three-argument overload
        // uses.
        int ret = this._initialize("", "", "");
        logInfo(String.format("initialize without parameters, return = %d", ret));
        return ret;
    }

    /**
     * Initialize c2c.
     *
     * @param serverAddr - c2c service address.
     * @param regAccount - c2c account uid.
     * @param regPassword - c2c account password.
     * @return the initialization result.
     */
    public int initialize(final String serverAddr, final String regAccount, final String regPassword){
        int ret = this._initialize(serverAddr, regAccount, regPassword);
        // The password is written as "***" in the log, while the server and account appear as
        // given. The log is written after the native call, so it always includes the return code.
        logInfo(String.format("initialize, return = %d, server = %s, account = %s, password = %s",
                ret, serverAddr, regAccount, "***"));
        return ret;
    }

    /**
     * Initialize c2c.
     *
     * @param info the arguments such as server, account, password, max line and so on.
     *             See also {@link C2CInitInfo}
     * @return the initialization result.
     */
    public int initialize(C2CInitInfo info) throws NullPointerException {
        // Both null checks run before _initialize2, so a missing C2CInitInfo or buffer setup
        // throws NullPointerException without touching the native side.
        if (info == null)
            throw new NullPointerException("C2CInitInfo could not is null");

        final C2CAVBufferSetup setup = info.avBufferSetup;
        if (setup == null)
            throw new NullPointerException("C2CAVBufferSetup could not is null");

        int ret = this._initialize2(info);

        String template_return = ", return = ";
        String template_maxLine = "\n>> max line = ";
        String template_server = "\n>> server = ";
        String template_account = "\n>> account = ";
        String template_password = "\n>> password = ";
        String template_maxVideoFrames = "\n>> max video frames = ";
        String template_maxVideoSize = ", max video size = ";
        String template_maxAudioFrames = "\n>> max audio frames = ";
        String template_maxAudioSize = ", max audio size = ";

        // Built only after the native call, so it reports the return code together with the max
        // line and buffer sizes read from info and setup at that moment. Each getter runs even
        // when logging is off.
        logInfo("initialized" + template_return + ret
                + template_maxLine + info.getMaxLine()
                + template_server + info.serverAddr
                + template_account + info.regAccount
                + template_password + "***"
                + template_maxVideoFrames + setup.getMaxVideoFrames()
                + template_maxVideoSize + setup.getMaxVideoSize()
                + template_maxAudioFrames + setup.getMaxAudioFrames()
                + template_maxAudioSize + setup.getMaxAudioSize());

        return ret;
    }

    /**
     * @deprecated to replace by {#link {@link com.norvevia.c2c.C2CHandle#initialize(C2CInitInfo)}}.
     */
    @Deprecated
    public int initialize2(C2CInitInfo info){
        // Delegates to initialize(C2CInitInfo), so it applies the same null checks and the same
        // logging.
        return initialize(info);
    }

    /**
     * Terminate c2c.
     *
     * @return the termination result value.
     */
    public int deInitialize(){
        // Returns the native result unchanged. The singleton, its callbacks and its listeners stay
        // in place after this call.
        int ret = this._deInitialize();
        logInfo("deInitialized, return = " + ret);
        return ret;
    }

    /**
     * Set a local account to calling and taking phone.
     *
     * @param account - a local account for calling and taking phone.
     * @param password - the password of local account.
     * @param authLevel - a local auth level of the account.
     * @return the set result.
     */
    public int setLocalAuthentication(final String account, final String password, final int authLevel){
        // The log prints authLevel under the label "id". The password is masked; the account is
        // not.
        int ret = this._setLocalAuthentication(account, password, authLevel);
        logInfo("set local authentication, return = " + ret + ", account = " + account + ", password = " + "***" + ", id = " + authLevel);
        return ret;
    }

    public boolean isLocalAuthenticationEnabled() {
        return mLocalAuthenticationEnabled;
    }

    /**
     * The native switch is called before the mirror field is updated. Because the native method
     * returns nothing, the field is updated whenever the call returns normally.
     */
    public void setLocalAuthenticationEnabled(boolean enabled) {
        this._enableLocalAuthentication(enabled);
        mLocalAuthenticationEnabled = enabled;
        logInfo("set local authentication enabled is " + enabled);
    }

    /**
     * @deprecated to replace by {#link {@link #setLocalAuthenticationEnabled(boolean)}}.
     */
    @Deprecated
    public void enableLocalAuthentication(boolean b) {
        setLocalAuthenticationEnabled(b);
    }

    /**
     * start register to the given c2c server.
     *
     * @param server - specific the c2c service address.
     * @param account - specific the registration account.
     * @param password - specific the registration password.
     * @return The registration result.
     */
    public int startRegisterProcess(final String server, final String account, final String password) {
        // This overload's log line omits the return code, so failures show only in the returned
        // int.
        int ret = this._startRegisterProcess(server, account, password);
        logInfo("start register process, server = " + server + ", account = " + account
                + ", password = " + "***");
        return ret;
    }

    public int startRegisterProcess(final String server, final String account, final String password,
            final String notifyId) {
        // Same flow as the three-argument form, but it calls the native variant that also takes
        // notifyId, which the log prints under the label "token".
        int ret = this._startRegisterProcess2(server, account, password, notifyId);
        logInfo("start register process, server = " + server + ", account = " + account
                + ", password = " + "***" + ", token = " + notifyId);
        return ret;
    }

    public int startLogoutProcess() {
        // Logs only the method name, not the result. The outcome also arrives later through the
        // C2C_LOGOUT_DONE or C2C_LOGOUT_FAIL messages declared in Message.
        int ret = this._startLogoutProcess();
        logInfo("startLogoutProcess");
        return ret;
    }

    /**
     * Terminate c2c IO control operation
     *
     * @param line - connection line number.
     * @return The termination result value.
     */
    public int terminateConnection(final int line){
        // Returns the native result for the given line and logs it together with the line number.
        int ret = this._terminateConnection(line);
        logInfo("terminate connection, return = " + ret + ", lineId = " + line);
        return ret;
    }

    /**
     * Start calling and get the specific resource from peer device in c2c network.
     *
     * @param peerId - specific the c2c uid of peer device.
     * @param account - specific the account of peer device.
     * @param password - specific the password of account.
     * @return The connection result value.
     */
    public int startConnection(String peerId, final String account, final String password){
        // Both short overloads funnel into the five-argument form. This one passes a null command
        // and false for useTcpFirst, so it always takes the _startConnection path.
        return startConnection(peerId, account, password, null, false);
    }

    /**
     * Start calling and get the specific resource from peer device in c2c network.
     *
     * @param peerId - specific the c2c uid of peer device.
     * @param account - specific the account of peer device.
     * @param password - specific the password of account.
     * @param command - specific the command message.
     * @return The connection result value.
     */
    public int startConnection(String peerId, final String account, final String password, final String command){
        return startConnection(peerId, account, password, command, false);
    }

    /**
     * Start calling and get the specific resource from peer device in c2c network.
     *
     * @param peerId - specific the c2c uid of peer device.
     * @param account - specific the account of peer device.
     * @param password - specific the password of account.
     * @param command - specific the command message.
     * @param useTcpFirst - specific to enforce a relay connection.
     * @return The connection result value.
     */
    public int startConnection(String peerId, final String account, final String password,
            final String command, final boolean useTcpFirst){
        int ret;

        // useTcpFirst picks _startConnectionEnforceRelay; otherwise _startConnection is used with
        // the same four arguments. The two log layouts differ only in labels. For example,
        // startConnection("p", "a", "pw") calls _startConnection("p", "a", "pw", null) and logs
        // "callMsg = null", since string concatenation renders null as "null".
        if (useTcpFirst) {
            ret = this._startConnectionEnforceRelay(peerId, account, password, command);

            String template_return = "\n>> return = ";
            String template_peerId = "\n>> peerId = ";
            String template_account = "\n>> account = ";
            String template_password = "\n>> password = ";
            String template_callMsg = "\n>> message = ";

            logInfo("start connection enforce relay"
                    + template_return + ret
                    + template_peerId + peerId
                    + template_account + account
                    + template_password + "***"
                    + template_callMsg + command);
        }
        else {
            ret = this._startConnection(peerId, account, password, command);

            String template_return = "\n>> return = ";
            String template_peerId = "\n>> peerId = ";
            String template_account = "\n>> authAccount = ";
            String template_password = "\n>> authPassword = ";
            String template_callMsg = "\n>> callMsg = ";

            logInfo("start connection" + template_return + ret
                    + template_peerId + peerId
                    + template_account + account
                    + template_password + "***"
                    + template_callMsg + command);
        }

        return ret;
    }

    public String getRegistrationUID(final String alias, final String PIN) {
        // Returns the native string as is, including null if the native side returns none; no
        // check is made on either argument.
        String regUID = this._getRegistrationUID(alias, PIN);
        logInfo("get registration uid = " + regUID + ", suffix = " + alias + ", domain = " + PIN);
        return regUID;
    }

    public String getRegistrationPassword(final String regUID) {
        // Only the returned password is masked in the log; the uid it was derived for is printed.
        String regPWD = this._getRegistrationPassword(regUID);
        logInfo("get registration password = " + "***" + ", uid = " + regUID);
        return regPWD;
    }

    public int getAuthLevel(final int line) {
        // The line number is passed through unchecked and the native result is returned as is.
        return this._getAuthLevel(line);
    }

    public int refreshRegisterProcess() {
        return this._refreshRegisterProcess();
    }

    public int setNotificationByProvider(final String provider, final int codeId) {
        // Only provider is checked, throwing NullPointerException before the native call; codeId
        // is passed through unchecked.
        if (provider == null)
            throw new NullPointerException("obj is null");

        return this._setNotificationByProvider(provider, codeId);
    }

    public int sendNotification2DesignatedUser(String peerId, String account, int authLevel, String message)
    {
        return this._sendNotification2DesignatedUser(peerId, account, authLevel, message);
    }

    /**
     * Checks run in this order: a null peerId throws NullPointerException; a null account or
     * password becomes "" with a warning; a null cmdMsg throws NullPointerException; a negative
     * cmdSize throws IllegalArgumentException; and a cmdSize past the array throws
     * IndexOutOfBoundsException. For example, a 10-byte array with cmdSize 12 fails the last
     * check, while cmdSize 0 passes. Exceptions are thrown whether or not logging is on.
     */
    public int sendByteCommand(String peerId, String account, String password, byte[] cmdMsg, int cmdSize) throws NullPointerException{
        if (peerId == null) {
            logError("sendByteCommand : peerId is null");
            throw new NullPointerException("sendByteCommand : peerId is null");
        }

        if (account == null) {
            account = "";
            logWarning("sendByteCommand : account is null");
        }

        if (password == null) {
            password = "";
            logWarning("sendByteCommand : password is null");
        }

        if (cmdMsg == null) {
            logError("sendByteCommand : cmdMsg is null");
            throw new NullPointerException("sendByteCommand : cmdMsg is null");
        }

        if (cmdSize < 0) {
            String msg = "sendByteCommand : cmdSize is negative, cmdSize = " + cmdSize;
            logError(msg);
            throw new IllegalArgumentException(msg);
        }

        if (cmdSize > cmdMsg.length) {
            String msg = "sendByteCommand : cmdMsg size over cmdMsg array, array length = "
                    + cmdMsg.length + ", cmdSize = " + cmdSize;
            logError(msg);
            throw new IndexOutOfBoundsException(msg);
        }

        int ret = this._sendByteCommand(peerId, account, password, cmdMsg, cmdSize);
        logDebug("send byte command, return = " + ret
                + ", peerId = " + peerId
                + ", account = " + account
                + ", password = " + "***"
                + ", cmdSize = " + cmdSize);

        return ret;
    }

    public int sendByteCommandViaConnection(final int lineId, final byte[] cmdMsg, final int cmdSize){
        // Unlike sendByteCommand, nothing here checks cmdMsg or cmdSize before they reach the
        // native call.
        int ret = this._sendByteCommandViaConnection(lineId, cmdMsg, cmdSize);
        logDebug("send byte command via connection, return = " + ret
                + ", line = " + lineId
                + ", cmdSize = " + cmdSize);

        return ret;
    }

    /**
     * @deprecated to replace by {#link {@link #setNotification(String, String, String, String, int, String)}}.
     */
    @Deprecated
    public int setNotification(String provider, String account, int authLevel){
        // Each deprecated notification setter runs the same validation and then calls its own
        // native variant, so a null provider or a negative authLevel never reaches the native
        // side.
        validateNotificationParams(provider, authLevel);

        return this._setNotification(provider, account, authLevel);
    }

    /**
     * @deprecated to replace by {#link {@link #setC2CNotification(String, String, String, String, int, String)}}.
     */
    @Deprecated
    public int setC2CNotification(String provider, String account, int authLevel){
        validateNotificationParams(provider, authLevel);

        return this._setC2CNotification(provider, account, authLevel);
    }

    /**
     * @deprecated to replace by {#link {@link #setNotification(String, String, String, String, int, String)}}.
     */
    @Deprecated
    public int setNotification(String provider, String account, int authLevel, String reserved){
        validateNotificationParams(provider, authLevel);

        return this._setNotification2(provider, account, authLevel, reserved);
    }

    /**
     * @deprecated to replace by {#link {@link #setC2CNotification(String, String, String, String, int, String)}}.
     */
    @Deprecated
    public int setC2CNotification(String provider, String account, int authLevel, String reserved){
        validateNotificationParams(provider, authLevel);

        return this._setC2CNotification2(provider, account, authLevel, reserved);
    }

    public int setNotification(final String notifyId, final String data,
                               final String title, final String body, final int action, final String reserved) {
        // action takes the place of authLevel in the shared validator, so a negative action is
        // rejected and zero is accepted.
        validateNotificationParams(notifyId, action);

        return this._setNotification3(notifyId, data, title, body, action, reserved);
    }

    /**
     * Throws NullPointerException for a null first argument and IllegalArgumentException for a
     * negative second one. The messages always say 'notifyId' and 'code', whichever public method
     * called it.
     */
    private void validateNotificationParams(String provider, int authLevel) {
        if (provider == null)
            throw new NullPointerException("'notifyId' can not be null");

        if (authLevel < 0)
            throw new IllegalArgumentException("'code' can not be negative value");
    }

    /**
     * Set the notification to calling and taking phone.
     *
     * @param notifyId - The FCM or GCM service id.
     * @param data - the notification data
     * @param title - the notification title
     * @param body - the notification body
     * @param action - the notification action
     * @param reserved - the notification reserved data (customize)
     * @return the set result.
     */
    public int setC2CNotification(final String notifyId, final String data,
                                  final String title, final String body, final int action, final String reserved) {
        // Same checks as the six-argument setNotification, then the C2C-specific native variant
        // with the same argument order.
        validateNotificationParams(notifyId, action);

        return this._setC2CNotification3(notifyId, data, title, body, action, reserved);
    }

    public int queryNotification(String provider, final String regUID) {
        // Neither argument is checked; both go straight to the native side.
        return this._queryNotification(provider, regUID);
    }

    public int resetAllNotification() {
        return this._resetAllNotification();
    }

    public int sendCommandByRtp(final int lineId, final String tag, final String command, boolean createdByUser) {
        // No validation here. createdByUser is the only extra input compared with the deprecated
        // string form.
        return this._sendCommandByRtp(lineId, tag, command, createdByUser);
    }

    /**
     * @deprecated to replace by {#link {@link #sendCommandByRtp(int, String, String, boolean)}}.
     */
    @Deprecated
    public int sendCommandByRtp(final int lineId, final String tag, final String command){
        // Routed to the older native string variant, which does not depend on mUseVersion2.
        return this.sendCommandByRtp_StringArgs(lineId, tag, command);
    }

    /**
     * @deprecated to replace by {#link {@link #sendCommandByRtp(int, String, String, boolean)}}.
     */
    @Deprecated
    public int sendCommandByRtp(final int lineId, final int dataType, byte[] cmdMsg, final int cmdSize){
        return this.sendCommandByRtp_ByteArgs(lineId, dataType, cmdMsg, cmdSize);
    }

    public int sendCommandByProtocol(final String peerId, final String account, final String password, final String command){
        // The route depends on mUseVersion2. Before enableVersion2 is called, a send goes to
        // sendCommandByProtocol_StringArgs, and after it to _sendCommandByProtocol, with the same
        // four arguments. The byte-array overload below always uses its own native call.
        if (mUseVersion2) {
            return this._sendCommandByProtocol(peerId, account, password, command);
        } else {
            return this.sendCommandByProtocol_StringArgs(peerId, account, password, command);
        }
    }

    /**
     * @deprecated to replace by {#link {@link #sendCommandByProtocol(String, String, String, String)}}.
     */
    @Deprecated
    public int sendCommandByProtocol(final String peerId, final String account, final String password,
                                     final int dataType, byte[] cmdMsg, final int cmdSize){
        return this.sendCommandByProtocol_ByteArgs(peerId, account, password, dataType, cmdMsg, cmdSize);
    }

    public int sendCommandByProtocolViaConnection(final int lineId, final String command){
        // Same flag-based routing as sendCommandByProtocol, but the target is addressed by line
        // number instead of peer credentials.
        if (mUseVersion2) {
            return this._sendCommandByProtocolViaConnection(lineId, command);
        } else {
            return this.sendCommandByProtocolViaConnection_StringArgs(lineId, command);
        }
    }

    /**
     * @deprecated to replace by {#link {@link #sendCommandByProtocolViaConnection(int, String)}}.
     */
    @Deprecated
    public int sendCommandByProtocolViaConnection(final int lineId, final int dataType, byte[] cmdMsg, final int cmdSize){
        // This byte-array overload ignores mUseVersion2 and always calls the byte-argument native
        // variant.
        return this.sendCommandByProtocolViaConnection_ByteArgs(lineId, dataType, cmdMsg, cmdSize);
    }

    /**
     * @deprecated to replace by {#link {@link #sendCommandByRtp(int, String, String, boolean)}} or
     * {#link {@link #sendCommandByProtocol(String, String, String, String)}} or
     * {#link {@link #sendCommandByProtocolViaConnection(int, String)}}
     */
    @Deprecated
    public int sendCommand(C2CChannel channel, C2CCommand command) throws RuntimeException {
        // Both runtime-class checks happen before any type code is read, so an unknown channel or
        // command class throws ClassCastException first. Only then do getChannel and
        // getCommandStructure choose the overload, and any code outside 1 to 3 for channels or 1
        // to 2 for commands throws IllegalArgumentException. The string forms go through the
        // public senders, so protocol string sends still follow mUseVersion2.
        RTPChannel rtpChannel = null;
        ProtocolChannel ptcChannel = null;
        if (channel instanceof RTPChannel)
            rtpChannel = (RTPChannel)channel;
        else if (channel instanceof ProtocolChannel)
            ptcChannel = (ProtocolChannel)channel;
        else
            throw new ClassCastException("Could not find \"Channel\" class, you must implement the \"Channel\" class.");


        StringCommand stringCmd = null;
        ByteArrayCommand byteCmd = null;

        if (command instanceof StringCommand)
            stringCmd = (StringCommand)command;
        else if (command instanceof ByteArrayCommand)
            byteCmd = (ByteArrayCommand)command;
        else
            throw new ClassCastException("Could not find \"Command\" class, you must implement the \"Channel\" class.");

        final int channelType = channel.getChannel();
        final int commandType = command.getCommandStructure();

        // channel: 1 = RTP, 2 = protocol, 3 = protocol via connection; command: 1 = string, 2 = byte array
        if (1 == channelType){
            if (1 == commandType)
                return this.sendCommandByRtp(rtpChannel.getLine(), stringCmd.getTag(), stringCmd.getCommand());
            else if (2 == commandType)
                return this.sendCommandByRtp(rtpChannel.getLine(), byteCmd.getDataType(), byteCmd.getData(), byteCmd.getLength());
            else
                throw new IllegalArgumentException("Could not find the command identification, you must define the command type");
        }
        else if (2 == channelType){
            if (1 == commandType)
                return this.sendCommandByProtocol(ptcChannel.getPeerId(), ptcChannel.getLoginAccount(), ptcChannel.getLoginPassword(), stringCmd.getCommand());
            else if (2 == commandType)
                return this.sendCommandByProtocol(ptcChannel.getPeerId(), ptcChannel.getLoginAccount(), ptcChannel.getLoginPassword(), byteCmd.getDataType(), byteCmd.getData(), byteCmd.getLength());
            else
                throw new IllegalArgumentException("Could not find the command identification, you must define the command type");
        }
        else if (3 == channelType){
            // Channel type 3 reads its line from the ProtocolChannel, the same object type used
            // for type 2, but sends by line number rather than by peer credentials.
            if (1 == commandType)
                return this.sendCommandByProtocolViaConnection(ptcChannel.getLine(), stringCmd.getCommand());
            else if (2 == commandType)
                return this.sendCommandByProtocolViaConnection(ptcChannel.getLine(), byteCmd.getDataType(), byteCmd.getData(), byteCmd.getLength());
            else
                throw new IllegalArgumentException("Could not find the command identification, you must define the command type");
        }
        else {
            throw new IllegalArgumentException("Could not find the channel identification, you must define the channel type");
        }
    }

    /**
     * @deprecated to replace by {#link {@link #startConnection(String, String, String)}}
     */
    @Deprecated
    public int prepareGetResource(final String peerId, final String resourceId, final String data){
        // Maps resourceId to the account argument and data to the password argument, and adds a
        // fixed command string with useTcpFirst false.
        return this.startConnection(peerId, resourceId, data, "p=2;");
    }


    /**
     * @deprecated to replace by {#link {@link #sendCommandByProtocolViaConnection(int, String)}}.
     */
    @Deprecated
    public int startGetResource(final int lineId, final String command){
        // A straight alias, so it follows the same mUseVersion2 routing as
        // sendCommandByProtocolViaConnection.
        return this.sendCommandByProtocolViaConnection(lineId, command);
    }

    public String getSDKVersion(){
        // Reads the version from the native side on each call, unlike getModuleVersion, which
        // returns the VERSION constant.
        return this.getVersionString();
    }

    public void enableCSBCLib(){
        this._enableCSBCLib();
    }


    /**
     * Synchronized on this, the same monitor that callbackEvent and callbackCommand hold while
     * notifying. An add or remove therefore waits for a running event or command dispatch, and a
     * listener that blocks inside receiveMessage or receiveCommand holds up registration changes.
     */
    public synchronized void addListener(C2CListener obj){
        this.listenerSet.add(obj);
    }

    public synchronized void removeListener(C2CListener obj){
        this.listenerSet.remove(obj);
    }

    public synchronized boolean isAddedListener(C2CListener obj){
        // Membership follows the set's equals-based lookup, not object identity.
        return this.listenerSet.contains(obj);
    }


    /**
     * Maps a raw message id to a C2CEvent and sends it to every listener. The id must match some
     * C2CEvent.intValue(); if none does, event stays null and reset throws NullPointerException.
     */
    private void onMessage(int lineId, int messageId, int subCode){

        // The loop has no break, so if two constants shared an intValue the last one declared
        // would win.
        C2CEvent event = null;
        for (C2CEvent e :
                C2CEvent.values()) {
            if (e.intValue() == messageId)
                event = e;
        }

        // The event is a shared C2CEvent constant, not a fresh object. Anything stored by reset
        // and the setters is seen by every holder of that constant, so listeners should read it
        // inside receiveMessage rather than keep it for later.
        event.reset(lineId);

        // A subCode of 0 leaves the event with no sub event. A non-zero code with no matching
        // C2CSubEvent passes null to setSubEvent.
        if (0 != subCode) {
            C2CSubEvent subEvent = null;
            for (C2CSubEvent s :
                    C2CSubEvent.values()) {
                if (s.code == subCode)
                    subEvent = s;
            }

            // Runs after reset, so a sub event from an earlier use of the shared constant is
            // replaced by this lookup.
            event.setSubEvent(subEvent);
        }

        // Dispatch happens under the listener lock; audio and video frames take a separate path
        // without it.
        this.callbackEvent(event);
    }

    private void onAudioFrame(int lineId, byte[] audioData, int dataSize, int payloadType,
                              int incTimestamp, int sampleRate){

        // An unknown payload code maps to PayloadType.UNKNOWN here, so listeners always get a
        // non-null payload for audio. The video path below leaves it null instead.
        com.norvevia.c2c.PayloadType payload = com.norvevia.c2c.PayloadType.UNKNOWN;
        for (com.norvevia.c2c.PayloadType p:
                com.norvevia.c2c.PayloadType.values()) {
            if (p.code == payloadType)
                payload = p;
        }

        // One frame object is built per call and the same instance goes to every listener. This
        // loop takes no lock, relying on the copy-on-write snapshot for iteration.
        BaseAudioFrame frame = new BaseAudioFrame(lineId, audioData, dataSize, payload, incTimestamp, sampleRate);
        for (C2CListener c2CListener:
                this.listenerSet) {
            c2CListener.receiveAudio(frame);
        }
    }

    private void onVideoStreamProcess(int line, byte[] videoData, int size, int payloadType,
                                      int incTimestamp, int fps, int type, int bitrate){

        // Starts at null rather than UNKNOWN, so a video frame with an unrecognised payload code
        // reaches listeners with a null payload type.
        com.norvevia.c2c.PayloadType payload = null;
        for (com.norvevia.c2c.PayloadType p:
                com.norvevia.c2c.PayloadType.values()) {
            if (p.code == payloadType)
                payload = p;
        }

        // The constructor takes type before payload and bitrate before fps, which differs from
        // this method's parameter order; keep that in mind when changing either signature.
        BaseVideoFrame frame = new BaseVideoFrame(line, videoData, size, type, payload, incTimestamp, bitrate, fps);
        for (C2CListener c2CListener:
                this.listenerSet) {
            c2CListener.receiveVideo(frame);
        }
    }

    private void onRecvRtpStringCommand(int line, int type, String tag, String command){
        // A fresh RTPChannel is created for each received command, so listeners should not rely on
        // channel identity across calls.
        RTPChannel channel = new RTPChannel(line);
        StringCommand stringCommand = new StringCommand(tag, command);
        // The command type is set after construction because this StringCommand constructor takes
        // only the tag and text.
        stringCommand.setComandType(type);
        this.callbackCommand(channel, stringCommand);
    }

    private void onRecvRtpByteCommand(int line, int type, int dataType, byte[] data, int size){
        // Byte commands carry the type in the constructor, so no extra setter is needed, unlike
        // the string path.
        this.callbackCommand(new RTPChannel(line), new ByteArrayCommand(type, dataType, data, size));
    }

    private void onRecvProtocolStringCommand(int line, int type, String peerId, String command){
        // The protocol string path builds a StringCommand with no tag, and the channel records
        // both the line and the sending peer.
        ProtocolChannel channel = new ProtocolChannel(line, peerId);
        StringCommand stringCommand = new StringCommand(command);
        stringCommand.setComandType(type);
        this.callbackCommand(channel, stringCommand);
    }

    private void onRecvProtocolByteCommand(int line, int type, String peerId, int dataType, byte[] data, int size){
        // Wraps the raw bytes with their size and data type and dispatches them through the same
        // locked listener loop as string commands.
        this.callbackCommand(new ProtocolChannel(line, peerId), new ByteArrayCommand(type, dataType, data, size));
    }

    private void ProtocolMessageNotification(int line, String provider, String account){
        NotificationPacket notiPacket = new NotificationPacket(line, provider, account);
        // Always reuses the shared C2C_RECV_ALERT constant, and reset clears the line-specific
        // state before the packet is attached.
        C2CEvent event = C2CEvent.C2C_RECV_ALERT;
        event.reset(line);
        event.setNotificationPacket(notiPacket);
        this.callbackEvent(event);
    }

    private void callback_C2CObject(final int lineId, final Object obj,
                                    final int eventCode, final int errorCode){
        // Picks the event by the runtime type of obj: a C2CCallInfo maps through eventCode, a
        // C2CResourceInfo becomes C2C_RELEASE_DONE and a C2CExtraInfo becomes C2C_REGISTER_DONE. A
        // null obj or any other type matches none of the instanceof checks, so nothing is
        // dispatched.
        if (obj instanceof C2CCallInfo){
            C2CCallInfo callInfo = (C2CCallInfo)obj;
            // eventCode must match a C2CEvent, otherwise reset below throws
            // NullPointerException.
            C2CEvent event = null;
            for (C2CEvent e :
                    C2CEvent.values()) {
                if (eventCode == e.intValue())
                    event = e;
            }

            event.reset(lineId);

            // Only C2C_PROCESSING is turned into a sub event; any other errorCode is ignored and
            // no sub event is set here.
            if (C2CSubEvent.C2C_PROCESSING.code == errorCode){
                event.setSubEvent(C2CSubEvent.C2C_PROCESSING);
            }

            event.setCallInfo(callInfo);
            this.callbackEvent(event);
        }
        else if (obj instanceof C2CResourceInfo){
            C2CResourceInfo resourceInfo = (C2CResourceInfo)obj;
            // The event is fixed rather than looked up, so eventCode and errorCode play no part
            // for resource info.
            C2CEvent event = C2CEvent.C2C_RELEASE_DONE;
            event.reset(lineId);
            event.setResourceInfo(resourceInfo);
            this.callbackEvent(event);
        }
        else if (obj instanceof C2CExtraInfo){
            C2CExtraInfo extraInfo = (C2CExtraInfo)obj;
            // Like the resource branch, the event is fixed; only lineId and the extra info change
            // what listeners see.
            C2CEvent event = C2CEvent.C2C_REGISTER_DONE;
            event.reset(lineId);
            event.setExtraInfo(extraInfo);
            this.callbackEvent(event);
        }
    }

    /**
     * Holds the lock on this for the whole loop, so one event reaches every listener before any
     * add or remove proceeds. Each listener receives the same shared event constant.
     */
    private void callbackEvent(C2CEvent event){
        synchronized (this) {
            for (Iterator<C2CListener> iterator = this.listenerSet.iterator();
                 iterator.hasNext(); ) {
                C2CListener listener = iterator.next();
                listener.receiveMessage(event);
            }
        }
    }

    /**
     * Same locking and snapshot iteration as callbackEvent; every listener gets the same channel
     * and command instances.
     */
    private void callbackCommand(C2CChannel channel, C2CCommand command){
        synchronized (this) {
            for (Iterator<C2CListener> iterator = this.listenerSet.iterator();
                 iterator.hasNext(); ) {
                C2CListener listener = iterator.next();
                listener.receiveCommand(channel, command);
            }
        }
    }



    /* Native Methods */
    public native boolean isAnyMediaSessionAlive();

    public native boolean isMediaSessionAlive(int line);

    /**
     * Entry point for both string-based initialize overloads; the no-argument form passes empty
     * strings for all three values.
     */
    private native int _initialize(String M2MServerAddr, String registration, String password);

    private native int _initialize2(C2CInitInfo info);

    private native int _deInitialize();

    private native void _enableVersion2();

    @Deprecated
    public native void enableExtension();

    private native int _setLocalAuthentication(String account, String password, int authLevel);

    private native void _enableLocalAuthentication(boolean enable);

    private native int _startRegisterProcess(String server, String account, String password);

    private native int _startRegisterProcess2(String server, String account, String password, String notifyId);

    private native int _startLogoutProcess();

    public native int redoRegistration();

    public native boolean isRegistrationDone();

    private native String _getRegistrationUID(String alias, String PIN);

    private native String _getRegistrationPassword(String regUID);

    private native int _terminateConnection(int line);

    private native int _startConnectionEnforceRelay(String peerId, String account, String password, String command);

    private native int _startConnection(String peerId, String account, String password, String command);

    private native int sendCommandByProtocol_StringArgs(String peerId, String account, String password, String command);

    private native int sendCommandByProtocol_ByteArgs(String peerId, String account, String password, int dataType, byte[] cmdMsg, int cmdSize);

    private native int _sendCommandByProtocol(String peerId, String account, String password, String command);

    private native int sendCommandByProtocolViaConnection_StringArgs(int line, String command);

    private native int sendCommandByProtocolViaConnection_ByteArgs(int line, int dataType, byte[] cmdMsg, int cmdSize);

    private native int _sendCommandByProtocolViaConnection(int line, String command);

    private native String getVersionString();

    private native void _enableCSBCLib();

    private native int _getAuthLevel(final int line);

    private native int _refreshRegisterProcess();

    private native int _setNotificationByProvider(final String provider, final int codeId);

    private native int _sendNotification2DesignatedUser(String peerId, String account, int authLevel, String message);

    /**
     * Public and called directly, so unlike the wrapped natives it gets no argument checks or
     * logging in Java.
     */
    public native int audioPutInData(int line, byte[] data, int dataLen, int payloadType, int incTimestamp, int samprate, int codecInfoSize);

    public native int videoPutInData(int line, byte[] data, int dataLen, int frameType, int incTimestamp,
                                     int samprate, int frameWidth, int frameRateType, int codecInfoSize, int payloadType);

    public native int getDefaultSocketBufferSize();
    public native int setDefaultSocketBufferSize(int bufferSize);

    public native int setRegistrationPollingMode(int mode);
    public native int getReferenceRandomString(int length, String digitOnly, int bRFC3261);

    public native int getMaxByteCommandSize();
    public native int getMaxRtpCommandSize();

    public native int getMaxValidFeedbackSize();

    public native boolean showDebugMessage(boolean show);

    public native void mediaBufferReset(int line);

    public native void stopMediaSession(int line);

    public native void stopAllMediaSession();

    public native int sendAlert(String notifyId, int action, String data);

    public native int setFastConnection(boolean fast);

    public native int setTcpRelayFirst(boolean first);

    private native int _setNotification(String provider, String account, int authLevel);

    private native int _setC2CNotification(String provider, String account, int authLevel);

    private native int _setNotification2(String provider, String account, int authLevel, String appendix);

    private native int _setC2CNotification2(String provider, String account, int authLevel, String appendix);

    private native int _setNotification3(String notifyId, String data,
                                         String title, String body, int action, String reserved);

    private native int _setC2CNotification3(String notifyId, String data,
                                            String title, String body, int action, String reserved);

    private native int _queryNotification(String provider, String account);

    private native int _resetAllNotification();

    private native int _sendByteCommand(String did, String account, String password, byte[] cmdMsg, int cmdSize);

    private native int _sendByteCommandViaConnection(int lineId, byte[] cmdMsg, int cmdSize);

    private native int _sendCommandByRtp(int lineId, String tag, String command, boolean createdByUser);

    @Deprecated
    private native int sendCommandByRtp_StringArgs(int lineId, String tag, String command);

    /**
     * @deprecated to replace by {#link {@link #_sendCommandByRtp(int, String, String, boolean)}}.
     */
    @Deprecated
    private native int sendCommandByRtp_ByteArgs(int lineId, int dataType, byte[] cmdMsg, int cmdSize);

    /**
     * Called from setStreamStateCallback each time a stream state receiver is set or cleared.
     */
    private native void _streamingCallback();

    public native int acceptCurrentRequest(int line);

    public native int rejectCurrentRequest(int line);

    @Deprecated
    public native int releaseSocketControl(int conn);

    public native long getCurrentTimestamps();

    public native int setStrictnessOfQoS(int lineId, int code);

    public native int setLowBandwidthMode(int lineId, boolean enabled);

    public native int queryTransmissionMode(int lineId);

    public native int setPacketLossEventTriggerDuration(int msec);

    public native int getMaxSupportedMediaLine();

    /**
     * Returns the Java constant, so it can differ from what getSDKVersion reports from the native
     * side.
     */
    @Deprecated
    public String getModuleVersion(){
        return VERSION;
    }

    /**
     * Extends the nested PayloadType interface, so implementers see the codec codes and the three
     * frame types as unqualified names.
     */
    public interface MediaStreamCallback extends PayloadType {
        public static final int FRAME_TYPE_P = C2CHandle.FRAME_TYPE_P;
        public static final int FRAME_TYPE_I = C2CHandle.FRAME_TYPE_I;
        public static final int FRAME_TYPE_IDR = C2CHandle.FRAME_TYPE_IDR;

        void receiveAudioStream(int lineId, byte[] audioData, int dataSize, int payloadType, int incTimestamp, int flag);
        void receiveVideoStream(int line, byte[] videoData, int size, int payloadType, int incTimestamp, int fps, int type, int bitrate);
    }

    /**
     * Extends Message and SubEvent, so eventCode and subCode can be compared with unqualified
     * constants. The Bundle keys depend on the event, as built in the private
     * ProtocolMessageCallback method.
     */
    public interface ProtocolMessageCallback extends Message, SubEvent{
        Object receiveProtocolMessage(int lineId, int eventCode, int subCode, Bundle parameters);
    }

    public interface StreamCommandCallback {

        public static final int RTP_COMMAND_MESSAGE = C2CHandle.RTP_COMMAND_MESSAGE;
        public static final int RTP_COMMAND_ACK = C2CHandle.RTP_COMMAND_ACK;
        public static final int RTP_COMMAND_ERROR = C2CHandle.RTP_COMMAND_ERROR;
        public static final int RTP_COMMAND_TIMEOUT = C2CHandle.RTP_COMMAND_TIMEOUT;

        /**
         * The returned string is passed back unchanged by the private StreamCommandCallback
         * method; returning null is allowed.
         */
        String receiveCommandStream(int lineId, int type, String did, String cmd);
    }

    public interface StreamStateCallback {
        /**
         * Called with the line number only; both methods are skipped when no receiver is
         * registered.
         */
        void onStreamStart(int lineId);

        void onStreamStop(int lineId);

    }

    /**
     * Inside C2CHandle this nested name hides any top-level type named PayloadType, which is why
     * the frame handlers spell out com.norvevia.c2c.PayloadType in full.
     */
    public interface PayloadType {
        public static final int MPEG4 = C2CHandle.MPEG4;
        public static final int JPEG = C2CHandle.JPEG;
        public static final int JPG = C2CHandle.JPG;
        public static final int H263 = C2CHandle.H263;
        public static final int H264 = C2CHandle.H264;

        public static final int G729 = C2CHandle.G729;
        public static final int G711_U = C2CHandle.G711_U;
        public static final int G711_A = C2CHandle.G711_A;
        public static final int G711_16 = C2CHandle.G711_16;
        public static final int ADPCM = C2CHandle.ADPCM;
        public static final int ADPCM_11K = C2CHandle.ADPCM_11K;
        public static final int ADPCM_16K = C2CHandle.ADPCM_16K;
        public static final int PCM_8K = C2CHandle.PCM_8K;
        public static final int PCM_11K = C2CHandle.PCM_11K;
        public static final int PCM_16K = C2CHandle.PCM_16K;

        public static final int AAC = C2CHandle.AAC;
    }

    /**
     * Ids are not declared in numeric order: 12 to 24 appear at the end and C2C_BYTE_PROCESS,
     * which is 50, sits among the forties. Always compare with the named constant. No id here is
     * 0.
     */
    public interface Message {
        public static final int C2C_REGISTERING         = 0x00000001;       //= 1    //Register to C2C Server is still in progress. Please wait.
        public static final int C2C_REGISTER_AGAIN      = 0x00000002;       //= 2
        public static final int C2C_REGISTER_DONE       = 0x00000003;       //= 3    //Registration has finished successfully. This APP is ready to call or take controller.
        public static final int C2C_REGISTER_FAIL       = 0x00000004;       //= 4    //Register again now.
        public static final int C2C_OUTGOING_STATE      = 0x00000005;       //= 5    //Finding device or calling to device is still in progress. Please wait.
        public static final int C2C_OUTGOING_ERROR      = 0x00000006;       //= 6    //Finding device or calling to device was not successful.
        public static final int C2C_INCOMING_STATE      = 0x00000007;       //= 7    //Ring bell and show who is on line (include preview image).
        public static final int C2C_INCOMING_ERROR      = 0x00000008;       //= 8    //Please check incoming call codes.
        public static final int C2C_REMOTE_RSP          = 0x00000009;       //= 9   //Remote party's call info (include IP address) has been received successfully.
        public static final int C2C_P2P_MODE            = 0x0000000a;       //= 10    //Enter P2P mode; this APP can transmit/receive this APP to/from the peer device.
        public static final int C2C_RELAY_MODE          = 0x0000000b;       //= 11    //Enter Relay mode; this APP can transmit/receive this APP to/from the peer device.
        public static final int C2C_NOANSWER            = 0x0000000e;       //= 14    //Nobody answer call, please call again later.
        public static final int C2C_PACKET_LOSS         = 0x0000000f;       //= 15
        public static final int C2C_CALL_TERMINATED     = 0x00000010;       //= 16    //C2C luck something wrong. Terminate the call and call again please.
        public static final int C2C_CONNECT_TIMEOUT     = 0x00000011;       //= 17    //C2C and ICE exchanging procedure has timed out.
        public static final int C2C_LAN_SCAN_TIMEOUT    = 0x00000012;       //= 18    //LAN scanning request has timed out.
        public static final int C2C_LAN_SCAN_ERROR      = 0x00000013;       //= 19    //LAN scanning was not successful.
        public static final int C2C_LOGOUT_BY_SVR       = 0x00000019;       //= 25    //Device is logged out by C2C; Re-registration is needed to to gain connectivity.
        public static final int C2C_RELEASE_DONE        = 0x0000001a;       //= 26    //C2C Server has released the controller control successfully.
        public static final int C2C_RELEASE_FAIL        = 0x0000001b;       //= 27    //C2C Server failed to release the controller control.
        public static final int C2C_RECV_ALERT          = 0x0000001c;       //= 28    //Motion or sound has been detected at the peer device.
        public static final int C2C_SETUP_DONE          = 0x0000001d;       //= 29    //The peer device has been started up completely. There are two states for device setup.
        public static final int C2C_SETUP_ERROR         = 0x0000001e;       //= 30    //The peer device has been started up incompletely. An "Ownership" process is needed to finish the set-up.
        public static final int C2C_RECV_4XX            = 0x0000001f;       //= 31    //(SIP) 4xx has been received from the peer site or C2C Server; the control operation was rejected.
        public static final int C2C_ARDT_DONE           = 0x00000020;       //= 32    //C2C ARDT message has been received successfully.
        public static final int C2C_ARDT_FAIL           = 0x00000021;       //= 33    //C2C ARDT message has not been sent successfully. Please retry to send ARDT message.
        public static final int C2C_RELEASE_REQ         = 0x00000022;       //= 34    //Release control request has been issued on the APP side.
        public static final int C2C_ARDT_REQ            = 0x00000023;       //= 35    //ARDT request has been sent successfully.
        public static final int C2C_REQ_CANCELED        = 0x00000024;       //= 36    //ARDT message has been canceled.
        public static final int C2C_INFO_MSG            = 0x00000025;       //= 37    //Information has been received successfully.
        public static final int C2C_INFO_ACK            = 0x00000026;       //= 38    //Information message has been sent successfully.
        public static final int C2C_BYTE_MESSAGE        = 0x00000027;       //= 39
        public static final int C2C_BYTE_PROCESS        = 0x00000032;       //= 50
        public static final int C2C_BYTE_ERROR          = 0x00000028;       //= 40     //Peer device has not received the byte command successfully.
        public static final int C2C_BYTE_ACK            = 0x00000029;       //= 41     //Peer device has received the byte command successfully.
        public static final int C2C_CONNECT_STATE       = 0x0000002a;       //= 42
        public static final int C2C_CONNECT_ERROR       = 0x0000002b;       //= 43
        public static final int C2C_CONNECT_P2P         = 0x0000002c;       //= 44
        public static final int C2C_CONNECT_RELAY       = 0x0000002d;       //= 45
        public static final int C2C_NOTIFY_DONE         = 0x0000002e;       //= 46
        public static final int C2C_NOTIFY_ERROR        = 0x0000002f;       //= 47
        public static final int C2C_SERVICE_READY       = 0x00000030;       //= 48
        public static final int C2C_COMMAND_PROCESS     = 0x00000031;       //= 49
        public static final int C2C_LOGOUT_DONE         = 0x00000033;       //= 51
        public static final int C2C_LOGOUT_FAIL         = 0x00000034;       //= 52
        public static final int C2C_INFO_ERROR          = 0x00000035;       //= 53

        public static final int C2C_RECV_BUSY           = 0x0000000d;       //= 13
        public static final int C2C_RECV_404            = 0x0000000c;       //= 12

        public static final int C2C_COMMAND_MESSAGE     = 0x00000014;       //= 20
        public static final int C2C_COMMAND_ACK         = 0x00000016;       //= 22
        public static final int C2C_COMMAND_ERROR       = 0x00000015;       //= 21

        public static final int C2C_QOS_LEVEL_DOWN      = 0x00000017;       //= 23
        public static final int C2C_QOS_LEVEL_UP        = 0x00000018;       //= 24
    }

    /**
     * Codes run from 0 to 34 with no gaps. C2C_SUCCESS being 0 matters because onMessage treats a
     * subCode of 0 as no sub event and skips the lookup entirely.
     */
    public interface SubEvent {
        public static final int C2C_SUCCESS = 0;
        public static final int C2C_ERROR_OCCUR = 1;
        public static final int C2C_UNAUTHORIZED = 2;
        public static final int C2C_INVALID_ACCOUNT = 3;
        public static final int C2C_SRV_DISCONNECT = 4;
        public static final int C2C_SRV_NO_RESP = 5;
        public static final int C2C_NEED_AUTH = 6;
        public static final int C2C_PROCESSING = 7;
        public static final int C2C_REMOTE_BUSY = 8;
        public static final int C2C_REMOTE_UNREACHED = 9;
        public static final int C2C_REMOTE_NO_RESP = 10;
        public static final int C2C_LOCAL_BUSY = 11;
        public static final int C2C_MESSAGE_TOO_LARGE = 12;
        public static final int C2C_FORBIDDEN = 13;
        public static final int C2C_TIMEOUT = 14;
        public static final int C2C_RELAY_FAIL = 15;
        public static final int C2C_RELAY_NO_RESP = 16;
        public static final int C2C_UNAVAILABLE = 17;
        public static final int C2C_INVALID_ARGS = 18;
        public static final int C2C_INVALID_STATE = 19;
        public static final int C2C_SOCKET_ERROR = 20;
        public static final int C2C_STARTUP_FAIL = 21;
        public static final int C2C_GET_INFO_FAIL = 22;
        public static final int C2C_NOT_ALLOWED = 23;
        public static final int C2C_BAD_FORMAT = 24;
        public static final int C2C_OUT_OF_MEMORY = 25;
        public static final int C2C_INVALID_FRAME = 26;
        public static final int C2C_BUFFER_OVERFLOW = 27;
        public static final int C2C_REDIRECT = 28;
        public static final int C2C_OP_DENIED = 29;
        public static final int C2C_NO_RESOURCE = 30;
        public static final int C2C_SVR_FAIL = 31;
        public static final int C2C_TRYING = 32;
        public static final int C2C_OP_PENDING = 33;
        public static final int C2C_PENDING_TIMEOUT = 34;
    }
}
