package com.norvevia.c2c;

import java.io.Serializable;

/**
 * A C2CInitInfo object stands for some important parameters of function {@link C2C#initialize(C2CInitInfo)};
 * once all of the parameters are correctly set, the client can use the basic functions of initialization. 
 * C2CInitInfo implements by {@link Serializable}, it can be converted to ByteStream.
 */
public class C2CInitInfo implements Serializable {
	private static final long serialVersionUID = 1016067302901942063L;
	
	public static final int MIN_LINE = 1;
	public static final int MAX_LINE = 8;
	public static final int DEFAULT_LINE = 4;
	
	int maxLine;
	String serverAddr;
	String regAccount;
	String regPassword;
	C2CAVBufferSetup avBufferSetup;
	
	 /**
     * Constructs a C2CInitInfo with the specified values.<br>
     * @param maxLine		Maximum number of lines,between 1 and 8
     * @param serverAddr	The server address, in the form host:port
     * @param regAccount	User's account
     * @param regPassword	User's password
     * @param avBufferSetup The setting of setup audio buffer and video buffer, in {@link C2CAVBufferSetup}
     */
	public C2CInitInfo(int maxLine, String serverAddr, String regAccount,
			String regPassword, C2CAVBufferSetup avBufferSetup) {
		setMaxLine(maxLine);
		setServerAddr(serverAddr);
        setRegAccount(regAccount);
        setRegPassword(regPassword);
        setAVBufferSetup(avBufferSetup);
	}
	
	 /**
     * Constructs a C2CInitInfo with default line(4), the AVBufferSetup using the system default settings.<br>
     * @param serverAddr	The server address, in the form host:port
     * @param regAccount	User's account
     * @param regPassword	User's password
     * 
     * @see C2CInitInfo#C2CInitInfo(int, String, String, String, C2CAVBufferSetup)
     * @see C2CInitInfo#DEFAULT_LINE
     * @see C2CAVBufferSetup#C2CAVBufferSetup()  
     */
	public C2CInitInfo(String serverAddr, String regAccount, String regPassword) {
        this(DEFAULT_LINE, serverAddr, regAccount, regPassword, null);
	}

    /**
     * To call this method to get the max line number.
     * @return The maximum number of lines
     */
	public int getMaxLine() {
		return maxLine;
	}

	/**
     * To call this method to set the max line number.
     * @param maxLine Maximum number of lines,between 1 and 8
     * @link #MIN_LINE
     * @link #MAX_LINE 
     */
	public void setMaxLine(int maxLine) {
		if (maxLine > MAX_LINE) {
			this.maxLine = MAX_LINE;
			return;
		}
		
		if (maxLine < MIN_LINE) {
			this.maxLine = MIN_LINE;
			return;
		}
		
		this.maxLine = maxLine;
	}
	
	/**
     * To call this method to get the address of server.
     * @return The server address 
     */
	public String getServerAddr() {
		if (null == serverAddr) {
			return "";
		}
		return serverAddr;
	}

	/**
     * To call this method to set the server address.
     * @param serverAddr The server address, in the form host:port
     */
	public void setServerAddr(String serverAddr) { 
		this.serverAddr = serverAddr;
	}

	/**
     * To call this method to get the user's account.
     * @return The User's account
     */
	public String getRegAccount() {
		if (null == regAccount) {
			return "";
		}
		return regAccount;
	}

	/**
     * To call this method to set the user's account.
     * @param regAccount	User's account
     * 
     */
	public void setRegAccount(String regAccount) { 
		this.regAccount = regAccount;
	}
	
	/**
     * To call this method to get the user's password.
     * @return The User's password
     */
	public String getRegPassword() {
		if (null == regPassword) {
			return "";
		}
		return regPassword;
	}

	/**
     * To call this method to set the user's password.
     * @param regPassword	User's password
     * 
     */
	public void setRegPassword(String regPassword) {
		this.regPassword = regPassword;
	}
	
	/**
	 * To call this method to get the AVBufferSetup of C2CInitInfo.
	 * If you don't set the AVBufferSetup which one was C2CInitInfo's member,
	 * all the special setting about the video buffer and audio buffer will not work.
	 * 
	 * @return The setting of setup audio buffer and video buffer (see {@link C2CAVBufferSetup}).
	 * @see C2C#setAudioBuffer(String, C2CAVBufferSetup)
	 * @see C2C#setVideoBuffer(String, C2CAVBufferSetup)
	 * @see C2CInitInfo#setAVBufferSetup(C2CAVBufferSetup)
	 * @see C2CInitInfo#C2CInitInfo(int, String, String, String, C2CAVBufferSetup)
	 */
	public C2CAVBufferSetup getAVBufferSetup() {
		if (null == avBufferSetup) {
			return new C2CAVBufferSetup();
		}
		return avBufferSetup;
	}
	
	/**
	 * To call this method to set the AVBufferSetup of C2CInitInfo.<br>
	 * If you don't set the AVBufferSetup which one was C2CInitInfo's member,
	 * all the special setting about the video buffer and audio buffer will not work.<br>
	 * 
	 * 
	 * @param avBufferSetup The setting of setup audio buffer and video buffer (see {@link C2CAVBufferSetup}).
	 * @see C2C#setAudioBuffer(String, C2CAVBufferSetup)
	 * @see C2C#setVideoBuffer(String, C2CAVBufferSetup)
	 * @see C2CInitInfo#getAVBufferSetup()
	 * @see C2CInitInfo#C2CInitInfo(int, String, String, String, C2CAVBufferSetup)
	 */
	public void setAVBufferSetup(C2CAVBufferSetup avBufferSetup) {
		if (null == avBufferSetup) {
			this.avBufferSetup = new C2CAVBufferSetup();
		} else {
			this.avBufferSetup = avBufferSetup;
		}
	}
	
	public String toString() {
		String info;
		info  = ">> C2CInitInfo <<";
		info += ">> Server Address = " + serverAddr + "\n";
		info += ">> Account = " + regAccount + "\n";
		info += ">> Password = ***\n";
		info += avBufferSetup.toString();

		return info;
	}
}
