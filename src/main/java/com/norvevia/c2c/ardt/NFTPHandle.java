package com.norvevia.c2c.ardt;

import java.util.HashSet;
import java.util.Iterator;

/**
 * NFTPHandle for managing FileTransfer module
 *
 * <ul>
 * <li>You can call {@link NFTPHandle#getRemoteCurrentPath(int)} to get current path
 * <li>You can call {@link NFTPHandle#getRemoteFileList(int, String)} to get file list
 * <li>You can call {@link NFTPHandle#selectRemoteFile(int, String)} to select specific file,
 * you can call {@link NFTPHandle#deselectRemoteFile(int)} to deselect file 
 * <li>You can call {@link NFTPHandle#deleteRemoteFile(int)} to delete file
 * <li>You can call {@link NFTPHandle#createRemoteDir(int, String)} to create dir
 * <li>You can call {@link NFTPHandle#startUploadFile(int, String, String, String, boolean)} or
 * {@link NFTPHandle#startDownloadFile(int, String, String, String, boolean)} to transfer file
 * <li>call method {@link NFTPHandle#addListener(NFTPListener)} to interested in event
 * </ul> 
 */
public class NFTPHandle {
	private static final int DEFAULT_LISTENER_SIZE = 5;
	
	private HashSet<NFTPListener> listenerSet = new HashSet<NFTPListener>(DEFAULT_LISTENER_SIZE);
	/**
	 * This fan-out listener is the one registered with ARDTHandle, which holds only a single NFTP
	 * listener. It passes each event to every listener added here, so several consumers can share
	 * that one slot.
	 */
	private NFTPListener nftpListener = new NFTPListener() {
		@Override
		protected void NFTPEvent(int notifyType, NFTPInfo info) {
			// Walks the live set, so a listener must not add or remove listeners while it handles
			// an event.
			Iterator<NFTPListener> iter = listenerSet.iterator();
			while (iter.hasNext()) {
				NFTPListener listener = iter.next();
				listener.NFTPEvent(notifyType, info);
			}
		}
		
	};
	
	/**
	 * This is package-private; obtain the instance through ARDTHandle.getNFTPHandle. Each
	 * construction takes over the NFTP listener in ARDTHandle, so a second instance would stop
	 * events reaching the first.
	 */
	NFTPHandle() {
		ARDTHandle.getInstance().setNFTPListener(nftpListener);
	}
	
	/**
	 * Add NFTPListener for NFTP event notification
	 * @param listener - {@code NFTPListener} 
	 */
	public void addListener(NFTPListener listener) {
		// Adding the same listener twice keeps one entry, so it still gets each event once.
		listenerSet.add(listener);
	}
	
	public void removeListener(NFTPListener listener) {
		listenerSet.remove(listener);
	}
	
	/**
	 * Initialize ARDT file transfer module.
	 * @param path - the path which to be used (/sdcard/xxx_path)
	 * @return
	 */
	public int initialize(String path) {
		// This and the methods below only forward to the native calls on the ARDTHandle singleton
		// and return their int result unchanged.
		return ARDTHandle.getInstance().FT_Initialize(path);
	}
	
	public void deInitialize() {
		ARDTHandle.getInstance().FT_DeInitialize();
	}
	
	/**
	 * To get remote current path.
	 * @param sid
	 * @return
	 */
	public int getRemoteCurrentPath(int sid) {
		return ARDTHandle.getInstance().FT_GetRemoteCurrentPath(sid);
	}
	
	/**
	 * To get remote file list at remote directory {@code currentPath}
	 * @param sid
	 * @param currentPath
	 * @return
	 */
	public int getRemoteFileList(int sid,String currentPath) {
		return ARDTHandle.getInstance().FT_GetRemoteFileList(sid, currentPath);
	}
	
	/**
	 * Select file {@code filename}
	 * @param sid
	 * @param filename
	 * @return
	 */
	public int selectRemoteFile(int sid,String filename) {
		return ARDTHandle.getInstance().FT_SelectRemoteFile(sid, filename);
	}

	/**
	 * Deselect file
	 * @param sid
	 * @return
	 */
	public int deselectRemoteFile(int sid) {
		return ARDTHandle.getInstance().FT_DeselectRemoteFile(sid);	
	}
	
	/**
	 * Delete remote file
	 * @param sid
	 * @return
	 */
	public int deleteRemoteFile(int sid) {
		return ARDTHandle.getInstance().FT_DeleteRemoteFile(sid);	
	}

	/**
	 * Move remote file to other path.
	 * @param sid
	 * @return
	 */
	public int moveRemoteFile(int sid) {
		return ARDTHandle.getInstance().FT_MoveRemoteFile(sid);	
	}

	/**
	 * Rename file to new name
	 * @param sid
	 * @param newname
	 * @return
	 */
	public int renameRemoteFile(int sid, String newname)
	{
		return ARDTHandle.getInstance().FT_RenameRemoteFile(sid, newname);
	}

	/**
	 * Create directory.
	 * @param sid
	 * @param dirname
	 * @return
	 */
	public int createRemoteDir(int sid, String dirname)
	{
		return ARDTHandle.getInstance().FT_CreateRemoteDir(sid, dirname);
	}

	/**
	 * Get file type string.
	 * @param filetype
	 * @return
	 */
	public String getFileTypeString(int filetype)
	{
		return ARDTHandle.getInstance().FT_GetFileTypeString(filetype);	
	}

	/**
	 * Download file from remote.
	 * @param sid
	 * @param destDirectory
	 * @param srcDirectory
	 * @param fileName
	 * @param bOverwrite
	 * @return
	 */
	public int startDownloadFile(int sid, String destDirectory, String srcDirectory,  String fileName, boolean bOverwrite)
	{
		// destDirectory is passed as the native localpath, srcDirectory as tmp_path, and
		// bOverwrite as overlay.
		return ARDTHandle.getInstance().FT_StartDownloadFile(sid, destDirectory, srcDirectory, fileName, bOverwrite);
	}

	/**
	 * Stop download file.
	 * @param sid
	 * @return
	 */
	public int stopDownloadFile(int sid)
	{
		return ARDTHandle.getInstance().FT_StopDownloadFile(sid);
	}

	/**
	 * upload file.
	 * @param sid
	 * @param destDirectory
	 * @param srcDirectory
	 * @param fileName
	 * @param bOverwrite
	 * @return
	 */

 	public int startUploadFile(int sid, String destDirectory, String srcDirectory,  String fileName, boolean bOverwrite)
	{
		// The arguments map the same way as in startDownloadFile: destDirectory becomes localpath
		// and srcDirectory becomes tmp_path.
		return ARDTHandle.getInstance().FT_StartUploadFile(sid, destDirectory, srcDirectory, fileName, bOverwrite);
	}
	/**
	 * Stop upload file.
	 * @param sid
	 * @return
	 */
	public int stopUploadFile(int sid)
	{
		return ARDTHandle.getInstance().FT_StopUploadFile(sid);
	}

	/**
	 * Terminate specific file transfer data stream.
	 * @param sid
	 * @return
	 */
	public int terminate(int sid)
	{
		return ARDTHandle.getInstance().FT_Terminate(sid);
	}    
}
