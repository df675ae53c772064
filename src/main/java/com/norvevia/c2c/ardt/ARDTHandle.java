package com.norvevia.c2c.ardt;

import java.util.HashSet;
import java.util.Iterator;

/**
 * <p>ARDT handle (single instance).
 * <ul>
 * <li>called this method <code>initialize()</code> to initialize ARDT module
 * <li>called this method <code>deInitialize()</code> to deInitialize ARDT module.
 * <li>called this method <code>startProcess(int )</code> to start ARDT processing
 * <li>called this method <code>addListener(ARDTListener)</code> to add a listener, see 
 * <code>ARDTListener</code>. Note, than you only need to implement the listener which you are interested.
 * </ul>
 * <p>Then you can get your ARDT socket response data from class 
 * <code>SocketDataInfo</code>. Also, file transfer event will be delived by class 
 * <code>NFTPInfo</code>.
 * 
 *
 */
public class ARDTHandle {
	/**
	 * This is only the starting capacity; the set grows past five listeners.
	 */
	private static final int DEFAULT_LISTENER_SIZE = 5;
	
	/** ARDT data mode, basic. */
	public static final int DATA_BASIC_MODE = 0x02;
	/** ARDT data mode, re-structure. */
	public static final int DATA_RESTRUCTURE_MODE = 0x01;
	
	/**
	 * These are the notifyType values that SocketEvent understands.
	 */
	private static final int NSOCKET_CONNECT_OK = 0x01;
	private static final int NSOCKET_CONNECT_FAIL = 0x02;
	private static final int NSOCKET_DISCONNECT = 0x03;
	
	public static final String VERSION = "1.0.3";
	public static final int BUILD = 1030001;
	
	private static ARDTHandle handle = null;
	private static NFTPListener ftlistener;
	private static NFTPHandle ft;
	
	private ARDTHandle() {
		// do nothing
	}	
	
	static {
		// Runs once, when the class is first used, before any native method here can be called. If
		// the library cannot be loaded, the class fails to initialize and no instance can be
		// obtained.
		System.loadLibrary("ntil-android-c2c");			
	}
	
	private HashSet<ARDTListener> listenerSet = new HashSet<ARDTListener>(DEFAULT_LISTENER_SIZE);
	
	/**
	 * Lazily creates the only instance, since the constructor is private.
	 */
	public static ARDTHandle getInstance()
	{
		if( handle == null )
		{
			handle = new ARDTHandle();
		}
		
		return handle;
	}

	public native void initialize();
	
	public native void deInitialize();
	
	
	/**
	 * Get ARDT handler version
	 * @return - 'x.y.z' (x: major, y: minor, z: rivision)
	 */
	@Deprecated
	public String getVersion()
	{
		return VERSION;
	}
	
	public native int startProcess(int mode) ;	
	
	/**
	 * Notify the listener collection socket event.
	 * @param socketID
	 * @param notifyType
	 */
	public void SocketEvent(int socketID, int notifyType)
	{	
		// The loops walk the live set. A listener must not add or remove listeners from inside its
		// callback, or the iterator throws ConcurrentModificationException.
		Iterator<ARDTListener> iter = listenerSet.iterator();
		// A notifyType other than 1, 2 or 3 notifies nobody.
		if( NSOCKET_CONNECT_OK == notifyType )
		{	
			while(iter.hasNext())
			{
				ARDTListener listener = iter.next();
				listener.SocketConnectOK(socketID);
			}
		}
		else if( NSOCKET_CONNECT_FAIL == notifyType )
		{	
			while(iter.hasNext())
			{
				ARDTListener listener = iter.next();
				listener.SocketConnectFail(socketID);
			}
			
		}
		else if( NSOCKET_DISCONNECT == notifyType )
		{	
			while(iter.hasNext())
			{
				ARDTListener listener = iter.next();
				listener.SocketDisconnect(socketID);
			}
			
		}
	}
	
	/**
	 * Append a ARDT listener.
	 * @param listener - {@code ARDTListener} instance.
	 */
	public void addListener(ARDTListener listener)
	{
		// Adding a listener that is already in the set has no effect, so each listener is called
		// at most once per event.
		listenerSet.add(listener);
	}
	
	/**
	 * Remove a ARDT listener
	 * @param listener - {@code ARDTListener}
	 */
	public void removeListener(ARDTListener listener)
	{
		listenerSet.remove(listener);
	}
	
	private void NFTPEvent(int notifyType,NFTPInfo info)
	{
		// Only one NFTP listener is held. It is installed when getNFTPHandle first creates the
		// NFTPHandle, so that must happen before file transfer events arrive.
		ftlistener.NFTPEvent(notifyType, info);
	}
	
	void setNFTPListener(NFTPListener listener)
	{
		// Replaces any listener set earlier.
		ftlistener = listener;
	}
	
	
	native int FT_Initialize(String parent_dir);
	
	/**
	 * Deinitialize the file transfer module.
	 */
	native void FT_DeInitialize();
	
	/**
	 * If download file from remote, call this method to get information about remote
	 * folder and files.
	 * @param sid
	 * @return
	 */
	native int FT_GetRemoteCurrentPath(int sid);
	
	native int FT_GetRemoteFileList(int sid,String currentPath);
	
	native int FT_SelectRemoteFile(int sid,String filename);
	
	native int FT_DeselectRemoteFile(int sid);
	
	native int FT_DeleteRemoteFile(int sid);
	
	native int FT_MoveRemoteFile(int sid);
	
	native int FT_RenameRemoteFile(int sid, String newname);
	
	native int FT_CreateRemoteDir(int sid, String dirname);
	
	native String FT_GetFileTypeString(int filetype);
	
	native int FT_StartDownloadFile(int sid, String localpath, String tmp_path, String filename, boolean overlay);
	
	native int FT_StopDownloadFile(int sid);
	
	native int FT_StartUploadFile(int sid, String localpath, String tmp_path,  String filename, boolean overlay);
	
	native int FT_StopUploadFile(int sid);	
	
	native int FT_Terminate(int sid);

	public static NFTPHandle getNFTPHandle() {
		// Created once and then reused, because each construction replaces the NFTP listener in
		// ARDTHandle.
		if (ft == null) {
			ft = new NFTPHandle();
		}
		return ft;
	}
}
