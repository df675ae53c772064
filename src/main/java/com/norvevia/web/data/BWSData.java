/*
 * Builds the JSON request bodies that callers send, and reads fields out of JSON responses. Each
 * builder creates a new JSONObject, puts identity keys (Domain, Account, usually Branch), then
 * puts the fields for its operation and returns it. Nothing is kept between calls, so the class
 * holds no state and the builders can be called in any order. Shorter overloads delegate to the
 * full form, filling the omitted argument with an empty string, or with null for sign-up. The
 * response readers use opt lookups with fallbacks, so a missing field yields a default value
 * instead of throwing.
 */
package com.norvevia.web.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. Every builder returns an object the caller owns and may extend before
 * use; no call affects the result of a later one.
 */
public final class BWSData {

    /**
     * These are public constants for callers to compare against. Within this class, only
     * ERROR_LOGIN_TOKEN and ERROR_TOKEN_VALIDATION_ERROR are consulted, by isSignedOut.
     */
    public static final int ERROR_JSON_PARSING_ERROR                  = 101;
    public static final int ERROR_LOGIN_TOKEN                         = 102;
    public static final int ERROR_REQUEST                             = 103;

    public static final int ERROR_BAD_REQUEST                         = 400;
    /**
     * This is one of the two codes that isSignedOut treats as signed out.
     */
    public static final int ERROR_TOKEN_VALIDATION_ERROR              = 405;

    public static JSONObject forLogin(@NonNull String uid,
                                      @NonNull String email,
                                      @NonNull String password,
                                      @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Password", password);
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            // Rethrows the checked JSONException as an unchecked one so callers need no try block.
            // The same pattern ends every builder below, so any failure reaches the caller as a
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends Branch as the empty string, so the key is still present with an empty value. Passing
     * null would instead leave the key out.
     */
    public static JSONObject forLogin(@NonNull String uid,
                                      @NonNull String email,
                                      @NonNull String password) {
        return forLogin(uid, email, password, "");
    }

    /**
     * Unlike login, sign-up carries no Branch. For username and phone, JSONObject.put with a null
     * value stores no mapping. A null username therefore yields a body with only Domain, Account,
     * Password and Phone, while an empty string is kept as an empty value.
     */
    @NonNull
    public static JSONObject forSignUp(@NonNull String uid,
                                      @NonNull String email,
                                      @NonNull String password,
                                      @Nullable String username,
                                      @Nullable String phone) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Password", password);
            // A null here leaves the Username key out entirely rather than sending a JSON null.
            request.put("Username", username);
            request.put("Phone", phone);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * In this form phone is the fourth argument, which is the username position in the
     * five-argument form. Mixing up the overloads would send the phone number as Username. This
     * form passes null for username, so its body never has a Username key.
     */
    @NonNull
    public static JSONObject forSignUp(@NonNull String uid,
                                      @NonNull String email,
                                      @NonNull String password,
                                      @NonNull String phone) {
        return forSignUp(uid, email, password, null, phone);
    }

    /**
     * Repeats the sign-up credentials and adds Randcode. randcode has no non-null annotation; a
     * null value drops the Randcode key, as put does for any null.
     */
    @NonNull
    public static JSONObject forSignUpVerify(@NonNull String uid,
                                             @NonNull String email,
                                             @NonNull String password,
                                             String randcode) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Password", password);
            request.put("Randcode", randcode);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A three-key identity body with no password. forGetCamList, forGetViewerSpace,
     * forGetDeviceGroupList, forGetSharingCameraList and the three-argument forLogout produce
     * identical bodies for the same arguments, all lower-casing Account.
     */
    @NonNull
    public static JSONObject forGetUserDeviceBranchList(@NonNull String uid,
                                                        @NonNull String email,
                                                        @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Carries two branch values: Branch from os and ReplacedBranch from replaceOs. Both are plain
     * strings, so passing them in the wrong order sends them swapped without any error. A null
     * password drops the Password key.
     */
    @NonNull
    public static JSONObject forReplaceUserDeviceBranch(@NonNull String uid,
                                                      @NonNull String email,
                                                      String password,
                                                      @NonNull String os,
                                                      @NonNull String replaceOs) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Password", password);
            request.put("Branch", os);
            request.put("ReplacedBranch", replaceOs);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds DeviceGroupName to the identity fields. The name is sent unchanged, with no trimming
     * and no case change, unlike Account.
     */
    @NonNull
    public static JSONObject forCreateDeviceGroup(@NonNull String uid,
                                                  @NonNull String email,
                                                  @NonNull String os,
                                                  @NonNull String deviceGroupName) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupName", deviceGroupName);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the same keys and values as forGetDeviceList except that Account is lower-cased here.
     * The two bodies therefore differ only when the email has upper-case letters.
     */
    @NonNull
    public static JSONObject forGetCamList(@NonNull String uid, @NonNull String email, @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pairs with forSetViewerSpace: same identity fields, without the Space object.
     */
    @NonNull
    public static JSONObject forGetViewerSpace(@NonNull String uid, @NonNull String email, @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * space must be the text of a JSON object, because it is parsed and nested as an object rather
     * than sent as a string. For example, "{\"a\":1}" becomes Space: {"a":1}. Text such as "[1]"
     * or "abc" makes the JSONObject constructor throw JSONException, which reaches the caller as a
     * RuntimeException.
     */
    @NonNull
    public static JSONObject forSetViewerSpace(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String space) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            // Parsing runs after the identity keys are put. On failure the partly filled object is
            // discarded because it is never returned.
            request.put("Space", new JSONObject(space));

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identifies one camera by DeviceGroupId plus CamAccount, with devicePhoneNumber filling
     * CamAccount. The bind, unbind, nickname, camera password and camera timezone builders use the
     * same mapping.
     */
    @NonNull
    public static JSONObject forGetCameraSpace(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String groupId,
                                               @NonNull String devicePhoneNumber) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same parsing rule for space as forSetViewerSpace. The camera keys are put first, so
     * a malformed space fails only after they are set, and nothing is returned.
     */
    @NonNull
    public static JSONObject forSetCameraSpace(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String groupId,
                                               @NonNull String devicePhoneNumber,
                                               @NonNull String space) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);
            request.put("Space", new JSONObject(space));

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The body has only the identity keys; which list is meant is not encoded in the body itself.
     */
    @NonNull
    public static JSONObject forGetDeviceGroupList(@NonNull String uid, @NonNull String email, @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONObject forGetSharingCameraList(@NonNull String uid,
                                                     @NonNull String email,
                                                     @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extends the camera identity with the camera's login pair in CamLoginAccount and
     * CamLoginPassword. HubAccount is optional: TextUtils.isEmpty is true for both null and "", so
     * either value leaves the key out, while "hub1" adds HubAccount: "hub1".
     */
    @NonNull
    public static JSONObject forBindCamera(@NonNull String uid,
                                           @NonNull String email,
                                           @NonNull String os,
                                           @NonNull String groupId,
                                           @NonNull String devicePhoneNumber,
                                           @NonNull String deviceUser,
                                           @NonNull String devicePassword,
                                           @NonNull String cameraDatabaseAccount) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);
            request.put("CamLoginAccount", deviceUser);
            request.put("CamLoginPassword", devicePassword);

            // Checking for emptiness, not just relying on put ignoring null, also drops the empty
            // string that the seven-argument overload passes.
            if (!TextUtils.isEmpty(cameraDatabaseAccount)) {
                request.put("HubAccount", cameraDatabaseAccount);
            }

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    public static JSONObject forBindCamera(@NonNull String uid,
                                           @NonNull String email,
                                           @NonNull String os,
                                           @NonNull String groupId,
                                           @NonNull String devicePhoneNumber,
                                           @NonNull String deviceUser,
                                           @NonNull String devicePassword) {
        // Passes the empty string, so a body built through this overload never has a HubAccount
        // key.
        return forBindCamera(uid, email, os, groupId, devicePhoneNumber, deviceUser, devicePassword, "");
    }

    /**
     * Unbinding needs only the camera identity, not the login pair. Its keys match
     * forGetCameraSpace exactly.
     */
    @NonNull
    public static JSONObject forUnBindCamera(@NonNull String uid,
                                             @NonNull String email,
                                             @NonNull String os,
                                             @NonNull String groupId,
                                             @NonNull String devicePhoneNumber) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Response Data
     */

    public static int getState(JSONObject response) {
        // Returns -1 when State is absent or cannot be read as a number. optInt also converts a
        // numeric string such as "0" to 0 and truncates a double such as 2.7 to 2. A null response
        // throws NullPointerException.
        return response.optInt("State", -1);
    }

    public static int getStatus(JSONObject response) {
        // Reads the lower-case key "status", which is a different key from State. Lookup is
        // case-sensitive, so a response that has only "Status" yields -1.
        return response.optInt("status", -1);
    }

    public static String getDescription(JSONObject response) {
        // A missing key yields the fallback text. A value that is present but not a string, such
        // as the number 5, comes back in string form as "5".
        return response.optString("Description", "Unknown error message.");
    }

    public static String getProfileUserName(JSONObject response) {
        // Returns "" when Profile is missing, when it is not a JSON object, or when it has no
        // Username. Callers cannot tell these cases apart.
        JSONObject profile = response.optJSONObject("Profile");

        return profile != null ? profile.optString("Username", "") : "";
    }

    public static String getProfileUserPhone(JSONObject response) {
        // Uses the same two-level lookup as getProfileUserName, reading Phone from Profile, with
        // "" as the fallback at both levels.
        JSONObject profile = response.optJSONObject("Profile");

        return profile != null ? profile.optString("Phone", "") : "";
    }
    /**
     * The smallest body here: only Domain and the lower-cased Account, with no Branch and no
     * password.
     */
    @NonNull
    public static JSONObject forForgotPassword(@NonNull String uid,
                                               @NonNull String email) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Pairs the account with Randcode but, unlike forSignUpVerify, sends no Password. A null
     * randcode drops the Randcode key.
     */
    @NonNull
    public static JSONObject forForgotPasswordVerify(@NonNull String uid,
                                                     @NonNull String email,
                                                     String randcode) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Randcode", randcode);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the password together with Randcode. In the parameter list randcode comes before
     * password, the reverse of forSignUpVerify. Both are strings, so swapped arguments compile and
     * send the values under each other's keys.
     */
    @NonNull
    public static JSONObject forChangePassword(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String randcode,
                                               String password) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Randcode", randcode);
            request.put("Password", password);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Username is put exactly as given, and Branch comes from os. An empty name is sent as an
     * empty value, while null removes the key.
     */
    @NonNull
    public static JSONObject forChangeUserName(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String name) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("Username", name);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills Branch with "", so the key is present with an empty value.
     */
    @NonNull
    public static JSONObject forChangeUserName(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String name) {
        return forChangeUserName(uid, email, "", name);
    }

    /**
     * Phone is put as given, with no format check.
     */
    @NonNull
    public static JSONObject forChangeUserPhone(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String phone) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("Phone", phone);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills Branch with "", mirroring the other identity overloads.
     */
    @NonNull
    public static JSONObject forChangeUserPhone(@NonNull String uid,
                                                @NonNull String email,
                                                @NonNull String phone) {
        return forChangeUserPhone(uid, email, "", phone);
    }

    /**
     * Carries a password without any Randcode, identifying the user by Domain, Account and Branch.
     * This differs from forChangePassword, which sends Randcode and no Branch.
     */
    @NonNull
    public static JSONObject forChangeUserPassword(@NonNull String uid,
                                                   @NonNull String email,
                                                   @NonNull String os,
                                                   @NonNull String password) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("Password", password);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills Branch with "".
     */
    @NonNull
    public static JSONObject forChangeUserPassword(@NonNull String uid,
                                                   @NonNull String email,
                                                   @NonNull String password) {
        return forChangeUserPassword(uid, email, "", password);
    }

    public static JSONObject forLogout(@NonNull String uid,
                                       @NonNull String email,
                                       @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills Branch with "", so the logout body still has all three keys.
     */
    public static JSONObject forLogout(@NonNull String uid,
                                       @NonNull String email) {
        return forLogout(uid, email, "");
    }

    /**
     * Gives the same keys as forBindCamera without the optional HubAccount. The credentials go in
     * CamLoginAccount and CamLoginPassword.
     */
    public static JSONObject forChangeCameraPassword(@NonNull String uid,
                                                     @NonNull String email,
                                                     @NonNull String os,
                                                     @NonNull String groupId,
                                                     @NonNull String devicePhoneNumber,
                                                     @NonNull String deviceUser,
                                                     @NonNull String devicePassword) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);
            request.put("CamLoginAccount", deviceUser);
            request.put("CamLoginPassword", devicePassword);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This shorter form leaves out os, the third argument, not a trailing one. Positional callers
     * must not pass a branch here, or every later value shifts by one key. Branch is filled with
     * "".
     */
    public static JSONObject forChangeCameraPassword(@NonNull String uid,
                                                     @NonNull String email,
                                                     @NonNull String groupId,
                                                     @NonNull String devicePhoneNumber,
                                                     @NonNull String deviceUser,
                                                     @NonNull String devicePassword) {
        return forChangeCameraPassword(uid, email, "", groupId, devicePhoneNumber, deviceUser, devicePassword);
    }

    /**
     * Uses a separate key scheme: snake_case names with viewer_ and cam_ prefixes. The token is a
     * string holding a JSON object, parsed into c2c_token. Token text that is not a JSON object
     * throws JSONException, wrapped in RuntimeException, before any other field is set. startTime,
     * endTime, page and limit are put unchanged with no range or order check, so an endTime
     * earlier than startTime is sent as it is.
     */
    @NonNull
    public static JSONObject forGetEventList(@NonNull String token,
                                             @NonNull String uid,
                                             @NonNull String email,
                                             @NonNull String os,
                                             @NonNull long startTime,
                                             @NonNull long endTime,
                                             @NonNull int page,
                                             @NonNull int limit,
                                             @NonNull String deviceAccount,
                                             @NonNull String deviceDomain) {
        JSONObject request = new JSONObject();

        try {
            request.put("c2c_token", new JSONObject(token));
            request.put("viewer_domain", uid);
            request.put("viewer_account", email.toLowerCase());
            request.put("viewer_branch", os);
            request.put("start_time", startTime);
            request.put("end_time", endTime);
            request.put("page", page);
            request.put("limit", limit);
            request.put("cam_account", deviceAccount);
            request.put("cam_domain", deviceDomain);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same snake_case scheme and token parsing as forGetEventList. eventId is sent under
     * session_id, and one event_time replaces that method's time window and paging fields.
     */
    @NonNull
    public static JSONObject forGetEventVideoList(@NonNull String token,
                                                  @NonNull String uid,
                                                  @NonNull String email,
                                                  @NonNull String os,
                                                  @NonNull long eventTime,
                                                  @NonNull String eventId,
                                                  @NonNull String deviceAccount,
                                                  @NonNull String deviceDomain) {
        JSONObject request = new JSONObject();

        try {
            request.put("c2c_token", new JSONObject(token));
            request.put("viewer_domain", uid);
            request.put("viewer_account", email.toLowerCase());
            request.put("viewer_branch", os);
            request.put("event_time", eventTime);
            request.put("session_id", eventId);
            request.put("cam_account", deviceAccount);
            request.put("cam_domain", deviceDomain);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @NonNull
    public static JSONObject forGetProfile(@NonNull String uid,
                                           @NonNull String email,
                                           @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Account is also sent unchanged here. Only CamAccount identifies the camera, with no
     * DeviceGroupId. A null devicePhoneNumber drops that key.
     */
    @NonNull
    public static JSONObject forCancelSharedCameraBySharedUser(@NonNull String uid,
                                                               @NonNull String email,
                                                               @NonNull String os,
                                                               String devicePhoneNumber) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("CamAccount", devicePhoneNumber);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Account is unchanged here as well. Nickname is put as given, so an empty string sends an
     * empty nickname, while a null devicePhoneNumber drops CamAccount.
     */
    @NonNull
    public static JSONObject forSetCameraNickname(@NonNull String uid,
                                                  @NonNull String email,
                                                  @NonNull String os,
                                                  @NonNull String groupId,
                                                  String devicePhoneNumber,
                                                  @NonNull String nickname) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);
            request.put("Nickname", nickname);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same three keys as forGetCamList, but without lower-casing Account.
     */
    @NonNull
    public static JSONObject forGetDeviceList(@NonNull String uid,
                                              @NonNull String email,
                                              @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives a body identical to forGetDeviceList for the same arguments.
     */
    @NonNull
    public static JSONObject forGetSharingDeviceList(@NonNull String uid,
                                                     @NonNull String email,
                                                     @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * The hub version of forBindCamera. HubAccount names the hub, and HubLoginAccount and
     * HubLoginPassword carry its login. Account is lower-cased again here.
     */
    @NonNull
    public static JSONObject forBindHub(@NonNull String uid,
                                        @NonNull String email,
                                        @NonNull String os,
                                        @NonNull String groupId,
                                        @NonNull String hubAccount,
                                        @NonNull String hubLoginAccount,
                                        @NonNull String hubLoginPassword) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("HubAccount", hubAccount);
            request.put("HubLoginAccount", hubLoginAccount);
            request.put("HubLoginPassword", hubLoginPassword);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves out the hub login pair. Its keys match forGetHubTimezone exactly.
     */
    @NonNull
    public static JSONObject forUnBindHub(@NonNull String uid,
                                          @NonNull String email,
                                          @NonNull String os,
                                          @NonNull String groupId,
                                          @NonNull String hubAccount
                                          ) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("HubAccount", hubAccount);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * token is a JSONObject that is already built and goes under C2CToken as it is. The event
     * builders instead parse a string into c2c_token. Account is sent unchanged.
     */
    @NonNull
    public static JSONObject forUpdateNotificationToken(@NonNull String uid,
                                                        @NonNull String email,
                                                        @NonNull String os,
                                                        @NonNull JSONObject token,
                                                        @NonNull String notifyId,
                                                        @NonNull String notifySystem) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("C2CToken", token);
            request.put("NotifyId", notifyId);
            request.put("NotifySystem", notifySystem);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The parameter order puts token and deviceAccount before the user identity, unlike most
     * builders here. AlertType and NotifySystem are passed through as given.
     */
    @NonNull
    public static JSONObject forSubscribeUserByBindingRelation(@NonNull JSONObject token,
                                                               @NonNull String deviceAccount,
                                                               @NonNull String uid,
                                                               @NonNull String email,
                                                               @NonNull String os,
                                                               @NonNull String alertType,
                                                               @NonNull String systemType) {
        JSONObject request = new JSONObject();

        try {
            request.put("C2CToken", token);
            request.put("CamAccount", deviceAccount);
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("AlertType", alertType);
            request.put("NotifySystem", systemType);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identifies the camera by CamAccount and CamDomain, not by DeviceGroupId. Account is sent
     * unchanged.
     */
    @NonNull
    public static JSONObject forUnsubscribeUser(@NonNull JSONObject token,
                                                @NonNull String deviceAccount,
                                                @NonNull String deviceDomain,
                                                @NonNull String uid,
                                                @NonNull String email,
                                                @NonNull String os) {
        JSONObject request = new JSONObject();

        try {
            request.put("C2CToken", token);
            request.put("CamAccount", deviceAccount);
            request.put("CamDomain", deviceDomain);
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Timezone is sent as the caller's string, with no validation.
     */
    @NonNull
    public static JSONObject forSetCameraTimezone(@NonNull String uid,
                                                  @NonNull String email,
                                                  @NonNull String os,
                                                  @NonNull String groupId,
                                                  @NonNull String devicePhoneNumber,
                                                  @NonNull String timezone) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);
            request.put("Timezone", timezone);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the same keys as forGetCameraSpace and forUnBindCamera.
     */
    @NonNull
    public static JSONObject forGetCameraTimezone(@NonNull String uid,
                                                  @NonNull String email,
                                                  @NonNull String os,
                                                  @NonNull String groupId,
                                                  @NonNull String devicePhoneNumber) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("CamAccount", devicePhoneNumber);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The hub version of forSetCameraTimezone, using HubAccount in place of CamAccount.
     */
    @NonNull
    public static JSONObject forSetHubTimezone(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String groupId,
                                               @NonNull String hubAccount,
                                               @NonNull String timezone) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("HubAccount", hubAccount);
            request.put("Timezone", timezone);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the same keys as forUnBindHub.
     */
    @NonNull
    public static JSONObject forGetHubTimezone(@NonNull String uid,
                                               @NonNull String email,
                                               @NonNull String os,
                                               @NonNull String groupId,
                                               @NonNull String hubAccount) {
        JSONObject request = new JSONObject();

        try {
            request.put("Domain", uid);
            request.put("Account", email.toLowerCase());
            request.put("Branch", os);
            request.put("DeviceGroupId", groupId);
            request.put("HubAccount", hubAccount);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps one camera in a one-element CameraList, so the body has the same shape as the array
     * overload. For deviceAccount "c1" and deviceDomain "d1", CameraList is
     * [{"CamAccount":"c1","CamDomain":"d1"}]. Account is sent unchanged, and enable is put as an
     * int with no range check.
     */
    @NonNull
    public static JSONObject forUpdateUserSubscription(@NonNull JSONObject token,
                                                       @NonNull String deviceAccount,
                                                       @NonNull String deviceDomain,
                                                       @NonNull String uid,
                                                       @NonNull String email,
                                                       @NonNull String os,
                                                       @NonNull int enable) {
        JSONObject request = new JSONObject();
        JSONArray cameraList = new JSONArray();
        JSONObject camera = new JSONObject();

        try {
            camera.put("CamAccount", deviceAccount);
            camera.put("CamDomain", deviceDomain);
            cameraList.put(camera);

            request.put("C2CToken", token);
            request.put("CameraList", cameraList);
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("Enable", enable);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes a CameraList the caller built. Its elements are not inspected here, so they are sent
     * in whatever shape they have; an empty array yields CameraList: [].
     */
    @NonNull
    public static JSONObject forUpdateUserSubscription(@NonNull JSONObject token,
                                                       @NonNull JSONArray cameraList,
                                                       @NonNull String uid,
                                                       @NonNull String email,
                                                       @NonNull String os,
                                                       @NonNull int enable) {
        JSONObject request = new JSONObject();

        try {
            request.put("C2CToken", token);
            request.put("CameraList", cameraList);
            request.put("Domain", uid);
            request.put("Account", email);
            request.put("Branch", os);
            request.put("Enable", enable);

            return request;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true only for 405 and 102. Every other code returns false, including 400 and the -1
     * default from getState or getStatus.
     */
    public static boolean isSignedOut(int errorCode) {
        return errorCode == BWSData.ERROR_TOKEN_VALIDATION_ERROR || errorCode == BWSData.ERROR_LOGIN_TOKEN;
    }
}
