/*
 * Client for an account service. Each public operation turns null strings into empty ones, packs
 * them into a JSON object and encrypts that JSON with DataCiphered, using the API key and the
 * current time in seconds. It then posts the ciphertext and the time to an endpoint resolved
 * against the server URL. The reply's integer state, plus a token or account string for some
 * calls, is wrapped in a result object. The URL and key are fixed at construction, and the debug
 * flag is the only other shared field, so the calls do not depend on each other's order.
 */
package com.norvevia.android.web.eac;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The URL and key fields are set only in the constructor and are not reassigned afterwards.
 */
public class EACContext
{
    private static final String TAG = EACContext.class.getSimpleName();

    
    /**
     * This is the base against which every endpoint name is resolved with new URL(base, name).
     */
    private URL     mSerUrl;
    /**
     * Serves both as key material for DataCiphered and as the first argument to HttpRequest.post;
     * a null from the caller is stored as an empty string.
     */
    private String  mSerApiKey;
    /**
     * Read only by modifyPwd and modifyProfile, which then log the encoded request and time; it
     * stays false until showDebugMessage is called.
     */
    private boolean mDebugMsg;
    
    
    /**
     * Endpoint names are resolved relative to mSerUrl, so whether the base path ends in a slash
     * decides whether a name is appended to the path or replaces its last segment.
     */
    private interface API
    {
        String SIGNUP           = "signup";
        String VERIFY           = "accountverify";
        String LOGIN            = "login";
        String FORGOT           = "forgotpwd";
        String MODIFY_PWD       = "modifypwd";
        String MODIFY_PROFILE   = "modifyprofile";
    }
    
    
    /**
     * Null arguments are replaced with empty strings. An empty or otherwise unparsable URL, such
     * as one with no protocol, surfaces as EACException rather than MalformedURLException, and the
     * key is stored only once the URL parses.
     */
    public EACContext(String serverUrl, String serverApiKey) throws EACException
    {
        if(serverUrl == null)
        {
            serverUrl = "";
        }
        
        String apiKey = (serverApiKey == null) ? "" : serverApiKey;
        
        try
        {
            mSerUrl     = new URL(serverUrl);
            mSerApiKey  = apiKey;
        }
        catch (MalformedURLException e)
        {
            throw new EACException("create object error, parse server url fail (" + serverUrl + ")");
        }
    }
    
    
    /**
     * Takes effect on the next modifyPwd or modifyProfile call; the other operations do not read
     * the flag.
     */
    public void showDebugMessage(boolean show)
    {
        mDebugMsg = show;
    }
    
    
    /**
     * Nulls become empty strings, the password is cut to its first 20 characters and the name to
     * its first 64, so a 25-character password sends only its first 20. Returns a SignUpResult
     * built from the reply's state; a JSON build failure, a bad endpoint URL or a missing or
     * non-integer state all become EACException.
     */
    @NonNull
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public SignUpResult signUp (String domain, String account, String pwd, @Nullable String name) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        if(pwd == null)
        {
            pwd = "";
        }
        
        if(name == null)
        {
            name = "";
        }
        
        if(pwd.length() > 20)
        {
            pwd = pwd.substring(0, 20);
        }
        
        if(name.length() > 64)
        {
            name = name.substring(0, 64);
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain).put("account", account).put("pwd", pwd).put("name", name);
        }
        catch (JSONException e)
        {
            throw new EACException("sign up error, generate JSON object fail");
        }

        // Whole seconds since the epoch, e.g. 12345678 ms gives "12345". This one string both keys
        // the encryption and is sent as the time field.
        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        // Because the time string is part of the key, the ciphertext for identical input changes
        // whenever the second changes.
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        // The request body carries only two fields: the Base64 ciphertext under code and the plain
        // time string under time.
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            // Resolution follows the base path: a base ending in /api/ yields /api/signup, while
            // one ending in /api yields /signup.
            url = new URL(mSerUrl, API.SIGNUP);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("sign up error, generate API url fail");
        }

        // The API key and the same time string used for encryption are passed to HttpRequest.post
        // along with the form fields.
        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            // getInt throws JSONException when state is absent or not numeric; a numeric string
            // such as "200" is coerced to an int.
            int state = ret.getInt("state");
            
            return new SignUpResult(state);
        }
        catch (JSONException e)
        {
            throw new EACException("sign up error, parse response JSON data fail");
        }
    }
    

    /**
     * Follows the same flow as signUp. randCode is sent as randcode with no length limit, and only
     * the password is cut to 20 characters.
     */
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public VerifyResult verify(String domain, String account, String pwd, String randCode) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        if(pwd == null)
        {
            pwd = "";
        }
        
        if(randCode == null)
        {
            randCode = "";
        }
        
        if(pwd.length() > 20)
        {
            pwd = pwd.substring(0, 20);
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain).put("account", account).put("pwd", pwd).put("randcode", randCode);
        }
        catch (JSONException e)
        {
            throw new EACException("verify error, generate JSON object fail");
        }

        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            url = new URL(mSerUrl, API.VERIFY);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("verify error, generate API url fail");
        }

        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            int state = ret.getInt("state");
            // optString falls back to an empty string when viewer_account is missing, so only a
            // missing or bad state fails the call.
            String viewerAccount = ret.optString("viewer_account", "");
            
            return new VerifyResult(state, viewerAccount);
        }
        catch (JSONException e)
        {
            throw new EACException("verify error, parse response JSON data fail");
        }
    }

    
    /**
     * Sends domain, account and a password cut to 20 characters. The returned LoginResult carries
     * the state and the login_token, which is empty when the reply has none.
     */
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public LoginResult login(String domain, String account, String pwd) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        if(pwd == null)
        {
            pwd = "";
        }
        
        if(pwd.length() > 20)
        {
            pwd = pwd.substring(0, 20);
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain).put("account", account).put("pwd", pwd);
        }
        catch (JSONException e)
        {
            throw new EACException("login error, generate JSON object fail");
        }

        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            url = new URL(mSerUrl, API.LOGIN);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("login error, generate API url fail");
        }

        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            int state = ret.getInt("state");
            String loginToken = ret.optString("login_token", "");
            
            return new LoginResult(state, loginToken);
        }
        catch (JSONException e)
        {
            throw new EACException("login error, parse response JSON data fail");
        }
    }

    
    /**
     * Posts only domain and account, with no length limits, to the forgotpwd endpoint and wraps
     * the reply's state in a ForgotResult.
     */
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public ForgotResult forgot(String domain, String account) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain).put("account", account);
        }
        catch (JSONException e)
        {
            throw new EACException("forgot error, generate JSON object fail");
        }

        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            url = new URL(mSerUrl, API.FORGOT);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("forgot error, generate API url fail");
        }

        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            int state = ret.getInt("state");
            
            return new ForgotResult(state);
        }
        catch (JSONException e)
        {
            throw new EACException("forgot error, parse response JSON data fail");
        }
    }

    
    /**
     * Sends randCode as randcode alongside a new password cut to 20 characters, and returns a
     * ModifyResult holding the state and any login_token from the reply.
     */
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public ModifyResult modifyPwd(String domain, String account, String randCode, String pwd) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        if(randCode == null)
        {
            randCode = "";
        }
        
        if(pwd == null)
        {
            pwd = "";
        }
        
        if(pwd.length() > 20)
        {
            pwd = pwd.substring(0, 20);
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain).put("account", account).put("randcode", randCode).put("pwd", pwd);
        }
        catch (JSONException e)
        {
            throw new EACException("modify error, generate JSON object fail");
        }

        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        // When debug messages are on, this logs the Base64 ciphertext and the time, not the plain
        // JSON.
        if(mDebugMsg)
        {
            Log.d(TAG, "call 'modify' method");
            Log.d(TAG, ">> request encoded = " + encodeData);
            Log.d(TAG, ">> request time = " + time);
        }
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            url = new URL(mSerUrl, API.MODIFY_PWD);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("modify error, generate API url fail");
        }

        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            int state = ret.getInt("state");
            String loginToken = ret.optString("login_token", "");
            
            return new ModifyResult(state, loginToken);
        }
        catch (JSONException e)
        {
            throw new EACException("modify error, parse response JSON data fail");
        }
    }

    
    /**
     * Both passwords are cut to 20 characters and a null nickname becomes empty; unlike signUp,
     * the nickname has no length cap. The caller's loginToken travels inside the encrypted JSON,
     * and the token from the reply comes back in the ModifyResult, empty when the reply has none.
     */
    @WorkerThread
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public ModifyResult modifyProfile(
            String domain, String account, String oldPassword, String newPassword, 
            @Nullable String newNickname, String loginToken) throws EACException
    {
        if(domain == null)
        {
            domain = "";
        }
        
        if(account == null)
        {
            account = "";
        }
        
        if(oldPassword == null)
        {
            oldPassword = "";
        }
        
        if(newPassword == null)
        {
            newPassword = "";
        }
        
        if(newNickname == null)
        {
            newNickname = "";
        }
        
        if(loginToken == null)
        {
            loginToken = "";
        }
        
        if(oldPassword.length() > 20)
        {
            oldPassword = oldPassword.substring(0, 20);
        }
        
        if(newPassword.length() > 20)
        {
            newPassword = newPassword.substring(0, 20);
        }
        
        JSONObject json = new JSONObject();
        
        try
        {
            json.put("domain", domain)
                .put("account", account)
                .put("oldpwd", oldPassword)
                .put("pwd", newPassword)
                .put("name", newNickname)
                .put("login_token", loginToken);
        }
        catch (JSONException e)
        {
            throw new EACException("modify error, generate JSON object fail");
        }

        String  time        = String.valueOf(System.currentTimeMillis() / 1000);
        String  encodeData  = DataCiphered.encode(json.toString(), mSerApiKey, time);
        
        if(encodeData.length() > 1024)
        {
        	encodeData.substring(0, 1024);
        }
        
        Map<String, String> data = new HashMap<String, String>(10);
        
        data.put("code", encodeData);
        data.put("time", time);
        
        if(mDebugMsg)
        {
            Log.d(TAG, "call 'modify' method");
            Log.d(TAG, ">> request encoded = " + encodeData);
            Log.d(TAG, ">> request time = " + time);
        }
        
        
        //
        // 构造请求地址，完成调用请求。获取返回JSON数据，封装成返回对象。
        //
        URL url;
        
        try
        {
            url = new URL(mSerUrl, API.MODIFY_PROFILE);
        }
        catch (MalformedURLException e)
        {
            throw new EACException("modify error, generate API url fail");
        }

        JSONObject ret = HttpRequest.post(mSerApiKey, url, true, data, time);

        try
        {
            int state = ret.getInt("state");
            String newLoginToken = ret.optString("login_token", "");
            
            return new ModifyResult(state, newLoginToken);
        }
        catch (JSONException e)
        {
            throw new EACException("modify error, parse response JSON data fail");
        }
    }
    
    
    /**
     * Checked exception this class raises for URL, JSON-building and response-parsing failures; it
     * carries only a message, not the underlying cause.
     */
    public static class EACException extends Exception
    {
        public EACException(String msg)
        {
            super(msg);
        }
    }
}
