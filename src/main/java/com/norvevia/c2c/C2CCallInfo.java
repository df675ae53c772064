package com.norvevia.c2c;

import java.io.Serializable;

/**
 * A C2CCallInfo object stands for a connected call info.
 * @deprecated Use {@link C2CExtraInfo} to replace in future.
 */
@Deprecated
public class C2CCallInfo implements Serializable {

	private static final long serialVersionUID = -623695839778216891L;
	
	private String peerId;
	private String localId;
	private int authLevel;
	private String customInfo;

    public C2CCallInfo() {

    }
	
	/**
	 * Constructs a C2CCallInfo with the specified values.
	 * @param peerId		The peer device ID
	 * @param localId		The local device ID
	 * @param authLevel		The peer device auth. level
	 * @param customInfo	The peer device custom info
	 */
	public C2CCallInfo(String peerId, String localId, int authLevel, String customInfo) {
		this.peerId = peerId;
		this.localId = localId;
		this.authLevel = authLevel;
		this.customInfo = customInfo;
	}
	
	/**
	 * Returns the terminal Id.
	 * @return The peer device ID
	 */
	public String getPeerId() {
		if (null == peerId) {			
			return "";
		}
		return peerId;
	}
	
	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	/**
	 * Returns the local Id.
	 * @return The local device ID
	 */
	public String getLocalId() {
		if (null == localId) {			
			return "";
		}
		return localId;
	}
	
	public void setLocalId(String localId) {
		this.localId = localId;
	}
	
	/**
	 * Returns the terminal access level.
	 * @return The peer device auth. level
	 */
	public int getAuthLevel() {
		return authLevel;
	}
	
	public void setAuthLevel(int authLevel) {
		this.authLevel = authLevel;
	}

	/**
	 * Returns the custom info from the server.
	 * @return The peer device custom info
	 */
	public String getCustomInfo() {
		if (null == customInfo) {			
			return "";
		}
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public String toString() {
		String info;
		info  = "Class : C2CCallInfo\n";
		info += ">> Peer ID = " + peerId;
		info += "\n>> Local ID = " + localId;
		info += "\n>> AuthLevel = " + authLevel;
		info += "\n>> Custom Info = " + customInfo;
		return info;
	}
}
