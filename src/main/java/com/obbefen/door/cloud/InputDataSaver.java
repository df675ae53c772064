/*
 * Holds the parameters that the cloud request classes read, such as domains, accounts, branch,
 * tokens, hosts, paging and time ranges, as one mutable object shared between callers and
 * requests. Most string setters pass through toSetString, so null is stored as an empty string.
 * The int and long setters remap -1, so an explicit -1 is not mistaken for the unset marker.
 * setChangedDataField merges another instance into this one, taking only values that are set and
 * non-empty there. Requests may also write back, as the password change does after a 200 state.
 */
package com.obbefen.door.cloud;

import android.text.TextUtils;

public class InputDataSaver {

	/**
	 * Marker for an int or long field that was never set; page and limit start at it, and the
	 * three time fields start at the same value -1.
	 */
	public final static int INT_NULL = -1;
	/**
	 * Value that toSetInt and toSetLong store in place of -1, so a caller who passes -1 still
	 * counts as having set the field; for example setPage(-1) stores -2 and hasPageField then
	 * returns true.
	 */
	public final static int INT_VISIBLE = -2;

	private String appName = null;
	private String eacHost = null;
	private String eacPort = null;
	private String userDomain = null;
	private String userAccount = null;
	private String userPassword = null;
	private String userName = null;
	private String userPhone = null;
	private String randCode = null;

	private String userNewPassword = null;
	private String userSignupAcc = null;
	private String userSignupPwd = null;
	private String company = null;

	private String eacToken = null;
	/**
	 * Unlike the marked fields, eacTimestamp, c2cTokenExpire and spTokenExpire are primitives with
	 * no unset marker; 0 is their starting value.
	 */
	private  long eacTimestamp;
	private String sharingListHost = null;
	private String sharingListPort = null;

	private String cameraLoginAccount = null;
	private String cameraLoginPassword = null;

	private String shareUserAccount = null;
	private String shareUserDomain = null;
	private String cancelUserAccount = null;
	private String cancelUserDomain = null;
	private String spaceValue = null;
	private String spaceKey  = null;

	private String groupId = null;
	private String streamListHost = null;
	private String streamListPort = null;

    private String replacedBranch = null;
    private String viewerBranch = null;
	private String c2cToken = null;
	private long c2cTokenExpire;
	private String camDomain = null;
	private String camAccount = null;
	private String sessionId = null;
	private int page = INT_NULL;
	private int limit = INT_NULL;

	/**
	 * The three times start at -1, the INT_NULL value, which setChangedDataField reads as not set.
	 */
	private long startTime = -1;
	private long endTime = -1;
	private long eventTime = -1;
	private String videoUrl = null;

	/**
	 * spToken starts as an empty string, not null, and its setter stores whatever it gets, null
	 * included.
	 */
	private String spToken = "";
	private long spTokenExpire = 0;
	private String spHost = null;
	private String spPort = null;

	private String mCameraNickName;

	public long getEacTimestamp() {
		return eacTimestamp;
	}

	public void setEacTimestamp(long timestamp) {
		eacTimestamp = timestamp;
	}

	public  String getSpHost() {
		return spHost;
	}

	/**
	 * This setter, like those for the port, nickname, group ID, replaced branch, phone, company,
	 * eac token and sp token, stores its argument as given, so null stays null here, unlike the
	 * setters that go through toSetString.
	 */
	public  void setSpHost(String spHost) {
		this.spHost = spHost;
	}

	public  String getSpPort() {
		return spPort;
	}

	public  void setSpPort(String spPort) {
		this.spPort = spPort;
	}

	public String getCameraNickName() {
		return mCameraNickName;
	}

	public void setCameraNickName(String cameraNickName) {
		mCameraNickName = cameraNickName;
	}

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

	public String getReplacedBranch() {
		return replacedBranch;
	}

	public void setReplacedBranch(String replacedBranch) {
		this.replacedBranch = replacedBranch;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public long getC2cTokenExpire() {
		return c2cTokenExpire;
	}

	public void setC2cTokenExpire(long c2cTokenExpire) {
		this.c2cTokenExpire = c2cTokenExpire;
	}

	public String getEacToken() {
		return eacToken;
	}

	public void setEacToken(String eacToken) {
		this.eacToken = eacToken;
	}

	/**
	 * Passing null stores "" rather than null; setChangedDataField treats "" as unset, so such a
	 * field is never copied out of this object into another.
	 */
	public void setAppName(String name) {
		appName = toSetString(name);
	}

	public void setEACHost(String host) {
		eacHost = toSetString(host);
	}

	public void setEACPort(String port) {
		eacPort = toSetString(port);
	}

	public void setUserDomain(String domain) {
		userDomain = toSetString(domain);
	}
	public void setUserAccount(String acc) {
		userAccount = toSetString(acc);
	}
	public void setUserPassword(String pwd) {
		userPassword = toSetString(pwd);
	}
	public void setUserName(String name) {
		userName = toSetString(name);
	}

	public void setRandCode(String code){ randCode = toSetString(code);}

	public void setSignupAcc(String acc) {
		userSignupAcc = toSetString(acc);
	}
	public void setSignupPwd(String pwd) {
		userSignupPwd = toSetString(pwd);
	}
	/**
	 * The password change calls this with "" after a successful request, which empties the pending
	 * new password.
	 */
	public void setUserNewPassword(String pwd) {
		userNewPassword = toSetString(pwd);
	}

	public void setSharingHost(String host) {
		sharingListHost = toSetString(host);
	}

	public void setSharingPort(String port) {
		sharingListPort = toSetString(port);
	}

	public void setCameraLoginAccount(String acc) {
		cameraLoginAccount = toSetString(acc);
	}

	public void setCameraLoginPassword(String pwd) {
		cameraLoginPassword = toSetString(pwd);
	}

	public void setShareUserAccount(String acc) {
		shareUserAccount = toSetString(acc);
	}
	public void setShareUserDomain(String domain) {
		shareUserDomain = toSetString(domain);
	}

	public void setCancelUserAccount(String acc) {
		cancelUserAccount = toSetString(acc);
	}
	public void setCancelUserDomain(String domain) {
		cancelUserDomain = toSetString(domain);
	}

    public void setViewerBranch(String branch) {
		viewerBranch = toSetString(branch);
	}

	public void setC2CToken(String token) {
		c2cToken = toSetString(token);
	}
	
	public void setCamDomain(String domain){
		camDomain = toSetString(domain);
	}
	
	public void setCamAccount(String acc){
		camAccount = toSetString(acc);
	}

	public void setSessionId(String id){
		sessionId = toSetString(id);
	}
	public void setStreamListHost (String streamListHost){
		this.streamListHost = toSetString(streamListHost);
	}
	/**
	 * toSetInt turns -1 into -2; any other value, including 0 or other negatives, is stored
	 * unchanged.
	 */
	public void setPage(int page){
		this.page = toSetInt(page);
	}
	
	public void setLimit(int limit){
		this.limit = toSetInt(limit);
	}
	
	public void setStreamListPort(String streamListPort){
		this.streamListPort = toSetString(streamListPort);
	}

	/**
	 * An explicit -1 becomes -2 via toSetLong, so it is no longer read as unset.
	 */
	public void setStartTime(long startTime){
		this.startTime = toSetLong(startTime);
	}

	public void setEndTime (long endTime){
		this.endTime = toSetLong(endTime);
	}

	public void setEventTime(long eventTime){
		this.eventTime = toSetLong(eventTime);
	}

	public void setVideoUrl(String videoUrl){
		this.videoUrl = toSetString(videoUrl);
	}
	public String getAppName()	{
		return appName;
	}

	public String getEACHost() {
		return eacHost;
	}

	public String getEACPort() {
		return eacPort;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserPassword(){
		return userPassword;
	}
	
	public String getUserName() {
		return userName;
	}

	public String getRandCode(){return  randCode;}

	public String getUserSignupAcc() {
		return userSignupAcc;
	}
	
	public String getUserSignupPwd() {
		return userSignupPwd;
	}
	public String getUserNewPassword() {
		return userNewPassword;
	}
	
	public String getSharingHost(){
		return sharingListHost;
	}
	
	public String getSharingPort(){
		return sharingListPort;
	}
	
	public String getCamLoginAccount(){
		return cameraLoginAccount;
	}
	
	public String getCamLoginPassword(){
		return cameraLoginPassword;
	}
	
	public String getShareUserAccount(){
		return shareUserAccount;
	}
	public String getShareUserDomain() {
		return shareUserDomain;
	}
	public String getCancelUserAccount(){
		return cancelUserAccount;
	}
	public String getCancelUserDomain() {
		return cancelUserDomain;
	}

    /**
     * Unlike the other getters this never returns null: an unset branch comes back as "", which
     * the requests put into their Branch field.
     */
    public String getViewerBranch() {
		return (viewerBranch == null) ? "" : viewerBranch;
	}

	public String getC2CToken() {
		return c2cToken;
	}

	public String getSpToken() {
		return spToken;
	}

	public void setSpToken(String spToken) {
		this.spToken = spToken;
	}

	public long getSpTokenExpire() {
		return spTokenExpire;
	}

	public void setSpTokenExpire(long spTokenExpire) {
		this.spTokenExpire = spTokenExpire;
	}

	public String getCamDomain(){
		return camDomain;
	}
	
	public String getCamAccount(){
		return camAccount;
	}

	public String getSessionId(){
		return sessionId;
	}
	public String getStreamListHost (){
		return streamListHost;
	}

	public int getPage(){
		return page;
	}
	
	public int getLimit(){
		return limit;
	}
	
	public String getStreamListPort(){
		return streamListPort;
	}

	public long getStartTime(){
		return startTime;
	}

	public long  getEndTime (){
		return endTime;
	}

	public long getEventTime(){
		return eventTime;
	}

	public String getVideoUrl(){
		return videoUrl;
	}
	/**
	 * Neither setPage nor the merge ever stores -1, so this is false only until the first value
	 * arrives.
	 */
	public boolean hasPageField(){
		return page != INT_NULL;
	}
	
	public boolean hasLimitField(){
		return limit != INT_NULL;
	}
	
	/**
	 * Copies field by field from input, keeping the current value wherever input's is null, empty
	 * or -1; for example an input with userAccount "" and page 3 leaves userAccount alone and sets
	 * page to 3. Fields not listed, such as randCode, groupId, company, phone, the signup pair,
	 * eacToken, eacTimestamp, the expiry times, the sp fields, the space pair, replacedBranch and
	 * the nickname, are never copied.
	 */
	public void setChangedDataField(InputDataSaver input) {
		appName = getChangedString(input.getAppName(), appName);
		eacHost = getChangedString(input.getEACHost(), eacHost);
		eacPort = getChangedString(input.getEACPort(), eacPort);
		userDomain = getChangedString(input.getUserDomain(), userDomain);
		userAccount = getChangedString(input.getUserAccount(), userAccount);
		userPassword = getChangedString(input.getUserPassword(), userPassword);
		userName = getChangedString(input.getUserName(), userName);
		userNewPassword = getChangedString(input.getUserNewPassword(), userNewPassword);
		
		sharingListHost = getChangedString(input.getSharingHost(), sharingListHost);
		sharingListPort = getChangedString(input.getSharingPort(), sharingListPort);
		
		cameraLoginAccount = getChangedString(input.getCamLoginAccount(), cameraLoginAccount);
		cameraLoginPassword = getChangedString(input.getCamLoginPassword(), cameraLoginPassword);
		
		shareUserAccount = getChangedString(input.getShareUserAccount(), shareUserAccount);
		shareUserDomain = getChangedString(input.getShareUserDomain(), shareUserDomain);
		
		cancelUserAccount = getChangedString(input.getCancelUserAccount(), cancelUserAccount);
		cancelUserDomain =  getChangedString(input.getCancelUserDomain(), cancelUserDomain);
		
		streamListHost = getChangedString(input.getStreamListHost(), streamListHost);
		streamListPort = getChangedString(input.getStreamListPort(), streamListPort);
        // input.getViewerBranch() turns null into "", which counts as unset here, so a missing
        // branch in input keeps this object's branch.
        viewerBranch = getChangedString(input.getViewerBranch(), viewerBranch);
		c2cToken = getChangedString(input.getC2CToken(), c2cToken);
		
		camAccount = getChangedString(input.getCamAccount(), camAccount);
		camDomain = getChangedString(input.getCamDomain(), camDomain);

		sessionId = getChangedString(input.getSessionId(), sessionId);
		
		page = getChangedInt(input.getPage(), page);
		limit = getChangedInt(input.getLimit(), limit);
		
		startTime = getChangedLong(input.getStartTime(), startTime);
		endTime = getChangedLong(input.getEndTime(), endTime);
		eventTime = getChangedLong(input.getEventTime(), eventTime);
		videoUrl = getChangedString(input.getVideoUrl(), videoUrl);
		
	}

	/**
	 * Null and empty both count as unset; a string of spaces is non-empty and does overwrite.
	 */
	private String getChangedString(String sNew, String sOld) {
		return (sNew == null || TextUtils.isEmpty(sNew)) ? sOld : sNew;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = toSetString(spaceKey);
	}

	public String getSpaceValue() {
		return spaceValue;
	}

	public void setSpaceValue(String spaceValue) {
		this.spaceValue = toSetString(spaceValue);
	}

	private int getChangedInt(int iNew, int iOld) {
		return iNew == INT_NULL ? iOld : iNew;
	}

	/**
	 * Longs use the same -1 int marker, widened to long, so an input time of -1 is skipped while
	 * the -2 from an explicit -1 is copied.
	 */
	private long getChangedLong(long lNew, long lOld) {
		return lNew == INT_NULL ? lOld : lNew;
	}

	/**
	 * Reserves -1 for the unset state by remapping it to INT_VISIBLE.
	 */
	private int toSetInt(int i) {
		return i == INT_NULL  ? INT_VISIBLE : i;
	}


	private long toSetLong(long l) {
		return l == INT_NULL ? INT_VISIBLE : l;
	}
	/**
	 * Null becomes "", so getters of these fields return null only if their setter was never
	 * called.
	 */
	private String toSetString(String s) {
		return (s == null) ? "" : s;
	}
}
