/*
 * Keeps accounts, sign-in branches, device groups, cameras with their shares, events, download
 * counts and plans in in-memory maps, and answers each web request JSON with a reply that carries
 * State and Description. Accounts are keyed by lowercased domain and mail. A login from a new
 * branch is refused with 408 once three branches already hold tokens. A token from getTokenInfo
 * lets bindCameraByToken attach a camera to that token's group. Events added with addEvent are
 * paged newest first by getEventList, after checkViewer has matched the service token and the
 * viewer's admin or share right. eac maps the lowercase-key account API onto the same handlers and
 * folds their states into 200, 400 or 403, keeping 404 only for forgotpwd.
 */
package standin.cloud;

import com.obbefen.door.BuildConfig;
import com.obbefen.door.norvevia.WebAPIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud web services' state (accounts, sign-in branches, device groups, camera
 * bindings and shares, events, download counts and service plans), kept in memory. Each operation
 * takes the request JSON of the web clients and computes its reply from the request and the state.
 * The codes that the real service mails are printed instead (and kept for lastCode).
 */
class CloudState {
    static final int MAX_BRANCHES = 3;
    static final int DOWNLOAD_QUOTA = 10;
    static final long TRIAL_SECONDS = 30L * 24 * 3600;

    private static class Account {
        String domain;
        String mail;
        String password;
        String username = "";
        String phone = "";
        boolean verified;
        String signupCode;
        String resetCode;
        final LinkedHashMap<String, String> branchTokens = new LinkedHashMap<String, String>();
    }

    private static class Group {
        String id;
        String name;
        String owner;
    }

    private static class Camera {
        String admin;
        String groupId;
        String nickname = "";
        String loginAccount = "";
        String loginPassword = "";
        final LinkedHashSet<String> shared = new LinkedHashSet<String>();
        String replaceBy;
        String replaceCode;
    }

    private static class Event {
        String camAccount;
        int event;
        long time;
        String sessionId;
        String message;
        boolean hasVideo;
        boolean noPicture;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    private final Map<String, String[]> mGroupTokens = new HashMap<String, String[]>();
    private final Map<String, Camera> mCameras = new LinkedHashMap<String, Camera>();
    private final List<Event> mEvents = new ArrayList<Event>();
    private final Map<String, Integer> mDownloads = new HashMap<String, Integer>();
    private final Map<String, JSONObject> mPlans = new HashMap<String, JSONObject>();
    private final Map<String, String> mMailbox = new HashMap<String, String>();
    /** Bind lists (getCamList) answered, by account. */
    private final Map<String, Integer> mCamLists = new HashMap<String, Integer>();
    /** When each login was served (epoch ms). */
    private final List<Long> mLogins = new ArrayList<Long>();
    private int mNextGroup = 1;
    private final String mMediaBase;

    CloudState(String mediaBase) {
        mMediaBase = mediaBase;
    }

    // ---- helpers ----

    private static String low(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static JSONObject reply(int state, String description) throws JSONException {
        return new JSONObject().put("State", state).put("Description", description);
    }

    private static JSONObject ok() throws JSONException {
        return reply(200, "OK");
    }

    private String code() {
        return String.valueOf(1000 + mRandom.nextInt(9000));
    }

    private String hex() {
        return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    private void mail(String to, String what, String code) {
        mMailbox.put(low(to), code);
        System.out.println("[cloud stand-in] mail to " + to + ": " + what + " code " + code);
    }

    private Account account(String domain, String mail) {
        return mAccounts.get(low(domain) + "|" + low(mail));
    }

    private Account account(JSONObject req) {
        return account(req.optString("Domain"), req.optString("Account"));
    }

    private boolean loggedIn(Account a, String branch, String token) {
        return a != null && token != null && token.length() > 0 && token.equals(a.branchTokens.get(branch));
    }

    /**
     * The viewer of a stream or plan request holds an unexpired token of that service ("streamlist"
     * or "sphttps"), issued for its C2C account by the CSBC service.
     */
    private static boolean tokenValid(Object token, String service, String account) {
        if (!(token instanceof JSONObject) || !service.equals(((JSONObject) token).optString("service"))) {
            return false;
        }
        JSONObject t = (JSONObject) token;
        long expires = t.optLong("expires", 0);
        if (expires > 0 && expires < System.currentTimeMillis() / 1000) {
            return false;
        }
        String uid = t.optString("uid", "");
        int at = uid.lastIndexOf('@');
        if (at > 0) {
            uid = uid.substring(0, at);
        }
        int dollar = uid.lastIndexOf('$');
        if (dollar >= 0) {
            uid = uid.substring(0, dollar) + "@" + uid.substring(dollar + 1);
        }
        return uid.length() > 0 && uid.equalsIgnoreCase(account);
    }

    // ---- for the other stand-ins and the tests ----

    synchronized boolean isAccount(String mail, String password) {
        for (Account a : mAccounts.values()) {
            if (a.verified && a.mail.equalsIgnoreCase(mail) && a.password.equals(password)) {
                return true;
            }
        }
        return false;
    }

    synchronized String lastCode(String mail) {
        return mMailbox.get(low(mail));
    }

    /** A camera that got the token of getTokenInfo attaches itself to that token's device group. */
    synchronized boolean bindCameraByToken(String camAccount, String token) {
        String[] entry = mGroupTokens.get(token);
        Group group = entry == null ? null : mGroups.get(entry[0]);
        if (group == null) {
            return false;
        }
        Camera cam = mCameras.get(low(camAccount));
        if (cam != null && !group.owner.equals(cam.admin)) {
            return false;
        }
        bind(low(camAccount), cam, group);
        return true;
    }

    synchronized String addEvent(String camAccount, int event, long eventTime, String answeredBy) {
        Event e = new Event();
        e.camAccount = low(camAccount);
        e.event = event;
        e.time = eventTime;
        e.sessionId = "S" + hex();
        e.message = answeredBy == null ? "" : answeredBy.replace('@', '$');
        // 10-13 are the kinds with a cloud video (the app offers play and download for these
        // only); 2, 4, 5 and 6 have their picture alone
        e.hasVideo = event >= 10;
        mEvents.add(e);
        return e.sessionId;
    }

    synchronized void dropPicture(String sessionId) {
        for (Event e : mEvents) {
            if (e.sessionId.equals(sessionId)) {
                e.noPicture = true;
            }
        }
    }

    synchronized int eventKind(String sessionId) {
        for (Event e : mEvents) {
            if (e.sessionId.equals(sessionId)) {
                return e.event;
            }
        }
        return -1;
    }

    // ---- accounts ----

    synchronized JSONObject signUp(JSONObject req) throws JSONException {
        String mail = req.optString("Account").trim();
        String password = req.optString("Password");
        if (mail.length() == 0 || password.length() == 0 || mail.indexOf('@') <= 0) {
            return reply(400, "Account and password are required.");
        }
        Account a = account(req);
        if (a != null && a.verified) {
            return reply(409, "Account already exists.");
        }
        if (a == null) {
            a = new Account();
            a.domain = low(req.optString("Domain"));
            a.mail = low(mail);
            mAccounts.put(a.domain + "|" + a.mail, a);
        }
        a.password = password;
        a.username = req.optString("Username", "");
        a.phone = req.optString("Phone", "");
        a.signupCode = code();
        mail(a.mail, "sign-up", a.signupCode);
        return ok();
    }

    synchronized JSONObject signUpVerify(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        if (a.signupCode == null || !a.signupCode.equals(req.optString("Randcode"))
                || !a.password.equals(req.optString("Password"))) {
            return reply(403, "Verification failed.");
        }
        a.verified = true;
        a.signupCode = null;
        return ok().put("ViewerAccount", a.mail.replace('@', '$') + "@" + a.domain);
    }

    synchronized List<Long> logins() {
        return new ArrayList<Long>(mLogins);
    }

    synchronized JSONObject login(JSONObject req) throws JSONException {
        mLogins.add(System.currentTimeMillis());
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        if (!a.verified || !a.password.equals(req.optString("Password"))) {
            return reply(403, "Wrong account or password.");
        }
        String branch = req.optString("Branch", "");
        if (!a.branchTokens.containsKey(branch) && a.branchTokens.size() >= MAX_BRANCHES) {
            JSONArray list = new JSONArray();
            for (String b : a.branchTokens.keySet()) {
                list.put(new JSONObject().put("Branch", b));
            }
            return reply(408, "Too many devices signed in.").put("BranchList", list);
        }
        String token = hex();
        a.branchTokens.put(branch, token);
        return ok().put("LoginToken", token);
    }

    synchronized JSONObject forgotPassword(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        a.resetCode = code();
        mail(a.mail, "password reset", a.resetCode);
        return ok();
    }

    synchronized JSONObject forgotPasswordVerification(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        if (a.resetCode == null || !a.resetCode.equals(req.optString("Randcode"))) {
            return reply(403, "Verification failed.");
        }
        return ok();
    }

    synchronized JSONObject changePassword(JSONObject req) throws JSONException {
        JSONObject r = forgotPasswordVerification(req);
        String password = req.optString("Password");
        if (r.getInt("State") != 200) {
            return r;
        }
        if (password.length() == 0) {
            return reply(400, "Password is required.");
        }
        Account a = account(req);
        a.password = password;
        a.resetCode = null;
        return ok();
    }

    synchronized JSONObject changeUserPassword(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        if (!a.branchTokens.containsKey(req.optString("Branch", ""))) {
            return reply(403, "Not signed in.");
        }
        if (req.optString("Password").length() == 0) {
            return reply(400, "Password is required.");
        }
        a.password = req.optString("Password");
        return ok();
    }

    // ---- device groups ----

    synchronized JSONObject createDeviceGroup(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        Group g = new Group();
        g.id = "DG" + (mNextGroup++) + hex().substring(0, 6);
        g.name = req.optString("DeviceGroupName", "");
        g.owner = a.mail;
        mGroups.put(g.id, g);
        return ok().put("DeviceGroupName", g.name).put("DeviceGroupId", g.id);
    }

    synchronized JSONObject getDeviceGroupList(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        JSONArray list = new JSONArray();
        for (Group g : mGroups.values()) {
            if (g.owner.equals(a.mail)) {
                list.put(new JSONObject().put("DeviceGroupName", g.name).put("DeviceGroupId", g.id));
            }
        }
        return ok().put("DeviceGroupList", list);
    }

    synchronized JSONObject removeDeviceGroup(JSONObject req) throws JSONException {
        Account a = account(req);
        Group g = mGroups.get(req.optString("DeviceGroupId"));
        if (a == null || g == null || !g.owner.equals(a.mail)) {
            return reply(404, "No such device group.");
        }
        for (Camera c : mCameras.values()) {
            if (g.id.equals(c.groupId)) {
                return reply(409, "A camera is bound to the device group.");
            }
        }
        mGroups.remove(g.id);
        mPlans.remove(g.id);
        return ok();
    }

    synchronized JSONObject getTokenInfo(JSONObject req) throws JSONException {
        Account a = account(req);
        if (!loggedIn(a, req.optString("Branch", ""), req.optString("LoginToken"))) {
            return reply(405, "Login token is not valid.");
        }
        Group g = mGroups.get(req.optString("DeviceGroupId"));
        if (g == null || !g.owner.equals(a.mail)) {
            return reply(404, "No such device group.");
        }
        String token = hex();
        long now = System.currentTimeMillis() / 1000;
        mGroupTokens.put(token, new String[]{g.id, String.valueOf(now)});
        return ok().put("message", token).put("timestamp", now);
    }

    // ---- cameras and shares ----

    private void bind(String camAccount, Camera cam, Group group) {
        if (cam == null) {
            cam = new Camera();
            mCameras.put(camAccount, cam);
        }
        cam.admin = group.owner;
        cam.groupId = group.id;
    }

    /**
     * The camera's device group gets a plan (title and features in its description) that runs
     * until expires (epoch seconds); false when the camera is bound to no group.
     */
    private boolean putPlan(String camAccount, String productId, String title, long expires, boolean autoRenewal)
            throws JSONException {
        Camera cam = mCameras.get(low(camAccount));
        if (cam == null) {
            return false;
        }
        mPlans.put(cam.groupId, new JSONObject()
                .put("ProductId", productId)
                .put("DeviceGroupId", cam.groupId)
                .put("Expires", String.valueOf(expires))
                .put("Opened", String.valueOf(System.currentTimeMillis() / 1000))
                .put("Active", "1")
                .put("Description", title + ", 30 days of clips, Call and motion clips, " + DOWNLOAD_QUOTA + " downloads")
                .put("AutoRenewal", autoRenewal ? "1" : "0"));
        return true;
    }

    /** The door starts its camera's free trial; a group that has or had a plan gets none. */
    synchronized boolean startFreeTrial(String camAccount) throws JSONException {
        Camera cam = mCameras.get(low(camAccount));
        if (cam == null || mPlans.containsKey(cam.groupId)) {
            return false;
        }
        long expires = System.currentTimeMillis() / 1000 + TRIAL_SECONDS;
        return putPlan(camAccount, "free-trial", BuildConfig.MODULE_CR_PLAN + "(" + expires + ")", expires, false);
    }

    /** A plan bought on the web shop (outside the app) for the camera's group. */
    synchronized boolean buyPlan(String camAccount, String title, long expires, boolean autoRenewal)
            throws JSONException {
        return putPlan(camAccount, "plan-" + low(title), title, expires, autoRenewal);
    }

    synchronized JSONObject bindCamera(JSONObject req) throws JSONException {
        Account a = account(req);
        Group g = mGroups.get(req.optString("DeviceGroupId"));
        if (a == null || g == null || !g.owner.equals(a.mail)) {
            return reply(404, "No such device group.");
        }
        String camAccount = low(req.optString("CamAccount"));
        if (camAccount.length() == 0) {
            return reply(400, "CamAccount is required.");
        }
        Camera cam = mCameras.get(camAccount);
        if (cam != null && !cam.admin.equals(a.mail)) {
            return reply(409, "The camera has another admin.");
        }
        bind(camAccount, cam, g);
        cam = mCameras.get(camAccount);
        cam.loginAccount = req.optString("CamLoginAccount", "");
        cam.loginPassword = req.optString("CamLoginPassword", "");
        return ok();
    }

    /** The camera of the request, or null with the error reply put in errorOut[0]. */
    private Camera adminCamera(JSONObject req, JSONObject[] errorOut, int notAdminState) throws JSONException {
        Camera cam = mCameras.get(low(req.optString("CamAccount")));
        if (cam == null) {
            errorOut[0] = reply(404, "No such camera.");
            return null;
        }
        Account me = account(req);
        if (me == null || !cam.admin.equals(me.mail)) {
            errorOut[0] = reply(notAdminState, "Not the camera's admin.");
            return null;
        }
        return cam;
    }

    synchronized JSONObject unbindCamera(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 403);
        if (cam == null) {
            return err[0];
        }
        mCameras.remove(low(req.optString("CamAccount")));
        return ok();
    }

    synchronized JSONObject setCameraNickname(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 403);
        if (cam == null) {
            return err[0];
        }
        cam.nickname = req.optString("Nickname", "");
        return ok();
    }

    synchronized int camLists(String account) {
        Integer n = mCamLists.get(low(account));
        return n == null ? 0 : n;
    }

    synchronized JSONObject getCamList(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        String me = low(req.optString("Account"));
        mCamLists.put(me, camLists(me) + 1);
        for (Map.Entry<String, Camera> e : mCameras.entrySet()) {
            Camera c = e.getValue();
            if (c.admin.equals(me)) {
                list.put(new JSONObject().put("CamAccount", e.getKey()).put("DeviceGroupId", c.groupId)
                        .put("Nickname", c.nickname));
            }
        }
        return ok().put("CameraList", list);
    }

    synchronized JSONObject getSharingCameraList(JSONObject req) throws JSONException {
        JSONArray list = new JSONArray();
        String me = low(req.optString("Account"));
        for (Map.Entry<String, Camera> e : mCameras.entrySet()) {
            Camera c = e.getValue();
            if (c.shared.contains(me)) {
                list.put(new JSONObject().put("CamAccount", e.getKey()).put("AdminAccount", c.admin)
                        .put("DeviceGroupId", c.groupId));
            }
        }
        return ok().put("CameraList", list);
    }

    synchronized JSONObject shareCameraInvitation(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 403);
        if (cam == null) {
            return err[0];
        }
        // The request's Domain is the admin's; the invitee, of any domain, is named by mail.
        Account invited = null;
        for (Account a : mAccounts.values()) {
            if (a.verified && a.mail.equals(low(req.optString("ShareAccount")))) {
                invited = a;
            }
        }
        if (invited == null) {
            return reply(404, "No such account to share with.");
        }
        if (invited.mail.equals(cam.admin)) {
            return reply(409, "The admin can't share with itself.");
        }
        cam.shared.add(invited.mail);
        return ok();
    }

    synchronized JSONObject cancelSharedCameraByAdmin(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 403);
        if (cam == null) {
            return err[0];
        }
        if (!cam.shared.remove(low(req.optString("ShareAccount")))) {
            return reply(404, "The camera isn't shared with that account.");
        }
        return ok();
    }

    synchronized JSONObject cancelSharedCameraBySharedUser(JSONObject req) throws JSONException {
        Camera cam = mCameras.get(low(req.optString("CamAccount")));
        if (cam == null || !cam.shared.remove(low(req.optString("Account")))) {
            return reply(404, "The camera isn't shared with this account.");
        }
        return ok();
    }

    synchronized JSONObject getTheSharedUserListOfTheCamera(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 403);
        if (cam == null) {
            return err[0];
        }
        JSONArray users = new JSONArray();
        for (String s : cam.shared) {
            users.put(new JSONObject().put("Account", s));
        }
        return ok().put("message", "OK").put("UserList", users);
    }

    synchronized JSONObject replaceCameraAdminAccountWithSharedUser(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 409);
        if (cam == null) {
            return err[0];
        }
        String newAdmin = low(req.optString("ShareAccount"));
        if (!cam.shared.contains(newAdmin)) {
            return reply(404, "The camera isn't shared with that account.");
        }
        cam.replaceBy = newAdmin;
        cam.replaceCode = code();
        mail(cam.admin, "admin replacement", cam.replaceCode);
        return ok();
    }

    synchronized JSONObject verifyReplaceCameraAdminAccountWithSharedUser(JSONObject req) throws JSONException {
        JSONObject[] err = new JSONObject[1];
        Camera cam = adminCamera(req, err, 409);
        if (cam == null) {
            return err[0];
        }
        String code = req.optString("Randcode");
        if (code.length() != 4) {
            return reply(500, "The code must have 4 characters.").put("message", "length error");
        }
        String newAdmin = low(req.optString("ShareAccount"));
        if (cam.replaceCode == null || !cam.replaceCode.equals(code) || !newAdmin.equals(cam.replaceBy)) {
            return reply(20018, "Wrong code.").put("message", "code error");
        }
        Group g = mGroups.get(cam.groupId);
        cam.shared.remove(newAdmin);
        cam.shared.add(cam.admin);
        cam.admin = newAdmin;
        cam.replaceBy = null;
        cam.replaceCode = null;
        if (g != null) {
            g.owner = newAdmin;
        }
        return ok().put("message", "OK");
    }

    // ---- events and downloads ----

    /** null when the viewer may see the camera's events, else the error reply. */
    private JSONObject checkViewer(JSONObject req) throws JSONException {
        String viewer = req.optString("viewer_account").trim();
        String camAccount = low(req.optString("cam_account"));
        if (viewer.length() == 0 || camAccount.length() == 0) {
            return reply(400, "viewer_account and cam_account are required.");
        }
        if (!tokenValid(req.opt("c2c_token"), "streamlist", viewer)) {
            return reply(403, "The service token is not valid.");
        }
        Camera cam = mCameras.get(camAccount);
        if (cam == null) {
            return reply(404, "The camera has no owner.");
        }
        if (!cam.admin.equalsIgnoreCase(viewer) && !cam.shared.contains(low(viewer))) {
            return reply(406, "The camera isn't shared with this account.");
        }
        return null;
    }

    private String downloadsKey(JSONObject req) {
        return low(req.optString("viewer_account")) + "|" + low(req.optString("cam_account"));
    }

    private int downloadsLeft(JSONObject req) {
        Integer n = mDownloads.get(downloadsKey(req));
        return n == null ? DOWNLOAD_QUOTA : n;
    }

    synchronized JSONObject getEventList(JSONObject req) throws JSONException {
        JSONObject err = checkViewer(req);
        if (err != null) {
            return err;
        }
        int limit = req.optInt("limit", 0);
        int page = req.optInt("page", 0);
        if (limit <= 0 || page <= 0) {
            return reply(400, "page and limit must be positive.");
        }
        long start = req.optLong("start_time", 0);
        long end = req.optLong("end_time", Long.MAX_VALUE);
        String camAccount = low(req.optString("cam_account"));
        List<Event> found = new ArrayList<Event>();
        for (Event e : mEvents) {
            if (e.camAccount.equals(camAccount) && e.time >= start && e.time <= end) {
                found.add(e);
            }
        }
        if (found.isEmpty()) {
            return reply(404, "No events.");
        }
        // newest first (of equal times, the one recorded last)
        java.util.Collections.reverse(found);
        java.util.Collections.sort(found, new java.util.Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(b.time, a.time);
            }
        });
        Camera cam = mCameras.get(camAccount);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
            Event e = found.get(i);
            list.put(new JSONObject()
                    .put("event", e.event)
                    .put("event_time", e.time)
                    .put("cam_account", e.camAccount)
                    .put("cam_domain", req.optString("cam_domain"))
                    .put("cam_name", cam.nickname)
                    // 2: the event's record is complete (the app lists 2, 4, 5 and 6 only then)
                    .put("video_status", 2)
                    .put("session_id", e.sessionId)
                    // a JSON list of picture URLs, written as text; empty for an event without one
                    .put("thumb_url", e.noPicture ? "" : new JSONArray().put(mMediaBase + e.sessionId + ".png").toString())
                    .put("message", e.message));
        }
        return ok().put("list", list)
                .put(WebAPIHelper.KEY_PAGE_COUNT, (found.size() + limit - 1) / limit)
                .put(WebAPIHelper.KEY_EVENT_COUNT, found.size());
    }

    synchronized JSONObject getEventListVideo(JSONObject req) throws JSONException {
        JSONObject err = checkViewer(req);
        if (err != null) {
            return err;
        }
        Event found = null;
        String camAccount = low(req.optString("cam_account"));
        for (Event e : mEvents) {
            if (e.sessionId.equals(req.optString("session_id")) && e.camAccount.equals(camAccount)) {
                found = e;
            }
        }
        if (found == null || !found.hasVideo) {
            return reply(404, "No video for this event.");
        }
        int left = downloadsLeft(req);
        if (left <= 0) {
            return reply(405, "No downloads left.");
        }
        mDownloads.put(downloadsKey(req), left - 1);
        JSONArray list = new JSONArray().put(new JSONObject()
                .put("video_url", mMediaBase + found.sessionId + ".mp4")
                .put("video_time", String.valueOf(found.time))
                .put("runtime", "10")
                .put("event", String.valueOf(found.event)));
        return ok().put("list", list);
    }

    synchronized JSONObject getUsageInfo(JSONObject req) throws JSONException {
        JSONObject err = checkViewer(req);
        if (err != null) {
            return err;
        }
        return ok().put(WebAPIHelper.KEY_DOWNLOAD_REMAIN_COUNT, downloadsLeft(req));
    }

    // ---- plans ----

    synchronized JSONObject getOwnerDeviceGroupPrivilegePlans(JSONObject req) throws JSONException {
        Account a = account(req);
        if (a == null) {
            return reply(404, "No such account.");
        }
        if (!tokenValid(req.opt("C2CToken"), "sphttps", a.mail)) {
            return reply(403, "The service token is not valid.");
        }
        JSONArray data = new JSONArray();
        for (Group g : mGroups.values()) {
            if (g.owner.equals(a.mail) && mPlans.containsKey(g.id)) {
                data.put(mPlans.get(g.id));
            }
        }
        if (data.length() == 0) {
            return reply(462, "No plan is activated.");
        }
        return ok().put("Data", data);
    }

    // ---- the account API of EACContext (lowercase keys, its own states) ----

    synchronized JSONObject eac(String name, JSONObject in) throws JSONException {
        JSONObject req = new JSONObject()
                .put("Domain", in.optString("domain"))
                .put("Account", in.optString("account"))
                .put("Password", in.optString("pwd"))
                .put("Randcode", in.optString("randcode"))
                .put("Branch", "");
        JSONObject r;
        JSONObject out = new JSONObject();
        if ("signup".equals(name)) {
            r = signUp(req.put("Username", in.optString("name")));
        } else if ("accountverify".equals(name)) {
            r = signUpVerify(req);
            out.put("viewer_account", r.optString("ViewerAccount"));
        } else if ("login".equals(name)) {
            r = login(req);
            out.put("login_token", r.optString("LoginToken"));
        } else if ("forgotpwd".equals(name)) {
            r = forgotPassword(req);
        } else if ("modifypwd".equals(name)) {
            r = changePassword(req);
            if (r.getInt("State") == 200) {
                out.put("login_token", login(req).optString("LoginToken"));
            }
        } else if ("modifyprofile".equals(name)) {
            r = modifyProfile(in);
            out.put("login_token", in.optString("login_token"));
        } else {
            return null;
        }
        int state = r.getInt("State");
        if (state != 200 && state != 400 && !(state == 404 && "forgotpwd".equals(name))) {
            state = 403;
        }
        return out.put("state", state);
    }

    private JSONObject modifyProfile(JSONObject in) throws JSONException {
        Account a = account(in.optString("domain"), in.optString("account"));
        if (a == null || !a.branchTokens.containsValue(in.optString("login_token"))
                || !a.password.equals(in.optString("oldpwd"))) {
            return reply(403, "Verification failed.");
        }
        if (in.optString("pwd").length() > 0) {
            a.password = in.optString("pwd");
        }
        if (in.optString("name").length() > 0) {
            a.username = in.optString("name");
        }
        return ok();
    }
}
