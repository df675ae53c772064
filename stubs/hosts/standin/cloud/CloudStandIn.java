package standin.cloud;

import com.obbefen.door.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the cloud web services (sharing/account, stream list, service plans and the
 * account API of EACContext): one HTTP server on BuildConfig.CLOUD_HOST : CLOUD_PORT, started
 * in-process by the tests and the start command, with its state in memory (CloudState).
 * <ul>
 * <li>POST /&lt;operation&gt; with a JSON request, as the web clients of com.norvevia.web send it,
 * answers JSON;</li>
 * <li>POST /eac/&lt;name&gt; (signup, accountverify, login, forgotpwd, modifypwd, modifyprofile)
 * takes EACContext's form fields time and code (AES of the JSON under the MD5 of
 * "time|EAC_API_KEY") and answers the encrypted JSON;</li>
 * <li>GET /media/&lt;session&gt;.png and .mp4 serve the thumbnail and the video of an event.</li>
 * </ul>
 */
public class CloudStandIn {
    public static final String EAC_API_KEY = "standin-eac-key";
    public static final String EAC_PATH = "/eac/";

    private static CloudStandIn sRunning;
    // kept when the server stops, so that a restarted server and its earlier users agree
    private static CloudState sState;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final CloudState mState;

    private CloudStandIn(String host, int port) throws IOException {
        if (sState == null) {
            sState = new CloudState("http://" + host + ":" + port + "/media/");
        }
        mState = sState;
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "cloud-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /**
     * Starts the server on the settings' host and port, or returns the one already running. While
     * another run on this machine holds the port, it waits up to two minutes for it.
     */
    public static synchronized CloudStandIn start() throws IOException, InterruptedException {
        for (int tries = 240; sRunning == null; tries--) {
            try {
                sRunning = new CloudStandIn(BuildConfig.CLOUD_HOST, Integer.parseInt(BuildConfig.CLOUD_PORT));
            } catch (BindException e) {
                if (tries == 0) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        return sRunning;
    }

    /** Stops the server; its state stays for the next start. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    /** For the doorbell stand-in's login checker: a verified account with this mail and password. */
    public boolean isAccount(String mail, String password) {
        return mState.isAccount(mail, password);
    }

    /** The last code mailed to this account (sign-up, password reset, admin replacement). */
    public String lastCode(String mail) {
        return mState.lastCode(mail);
    }

    /** When the cloud served each login (epoch ms). */
    public List<Long> logins() {
        return mState.logins();
    }

    /** How many bind lists (getCamList) the cloud has answered for this account. */
    public int camLists(String account) {
        return mState.camLists(account);
    }

    /** The door starts the free trial of its camera's device group (once a group). */
    public boolean startFreeTrial(String camAccount) {
        try {
            return mState.startFreeTrial(camAccount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A cloud-recording plan bought on the web shop for the camera's device group, until expires (s). */
    public boolean buyPlan(String camAccount, String title, long expires, boolean autoRenewal) {
        try {
            return mState.buyPlan(camAccount, title, expires, autoRenewal);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A camera given a device group's token (from getTokenInfo) attaches itself to that group. */
    public boolean bindCameraByToken(String camAccount, String token) {
        return mState.bindCameraByToken(camAccount, token);
    }

    /**
     * Records an event of a camera (2 motion, 4 PIR, 5 answered, 6 missed; 10-13 the same without
     * video) at eventTime (epoch seconds); answeredBy is the mail of who answered, or null.
     * Returns the event's session id.
     */
    public String addEvent(String camAccount, int event, long eventTime, String answeredBy) {
        return mState.addEvent(camAccount, event, eventTime, answeredBy);
    }

    /** The event's picture never reached the cloud: the event list gives it an empty thumb_url. */
    public void dropPicture(String sessionId) {
        mState.dropPicture(sessionId);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/media/")) {
            serveMedia(exchange, path.substring("/media/".length()));
        } else if (path.startsWith(EAC_PATH)) {
            serveEac(exchange, path.substring(EAC_PATH.length()), new String(body, "UTF-8"));
        } else {
            JSONObject req = new JSONObject(new String(body, "UTF-8"));
            JSONObject reply = operation(path.substring(1), req);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no operation " + path).getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
            }
        }
    }

    private JSONObject operation(String name, JSONObject req) throws Exception {
        switch (name) {
            case "signUp": return mState.signUp(req);
            case "signUpVerify": return mState.signUpVerify(req);
            case "login": return mState.login(req);
            case "forgotPassword": return mState.forgotPassword(req);
            case "forgotPasswordVerification": return mState.forgotPasswordVerification(req);
            case "changePassword": return mState.changePassword(req);
            case "changeUserPassword": return mState.changeUserPassword(req);
            case "createDeviceGroup": return mState.createDeviceGroup(req);
            case "getDeviceGroupList": return mState.getDeviceGroupList(req);
            case "removeDeviceGroup": return mState.removeDeviceGroup(req);
            case "getTokenInfo": return mState.getTokenInfo(req);
            case "getCamList": return mState.getCamList(req);
            case "getSharingCameraList": return mState.getSharingCameraList(req);
            case "bindCamera": return mState.bindCamera(req);
            case "unbindCamera": return mState.unbindCamera(req);
            case "setCameraNickname": return mState.setCameraNickname(req);
            case "shareCameraInvitation": return mState.shareCameraInvitation(req);
            case "cancelSharedCameraByAdmin": return mState.cancelSharedCameraByAdmin(req);
            case "cancelSharedCameraBySharedUser": return mState.cancelSharedCameraBySharedUser(req);
            case "getTheSharedUserListOfTheCamera": return mState.getTheSharedUserListOfTheCamera(req);
            case "replaceCameraAdminAccountWithSharedUser": return mState.replaceCameraAdminAccountWithSharedUser(req);
            case "verifyReplaceCameraAdminAccountWithSharedUser": return mState.verifyReplaceCameraAdminAccountWithSharedUser(req);
            case "getEventList": return mState.getEventList(req);
            case "getEventListVideo": return mState.getEventListVideo(req);
            case "getUsageInfo": return mState.getUsageInfo(req);
            case "getOwnerDeviceGroupPrivilegePlans": return mState.getOwnerDeviceGroupPrivilegePlans(req);
            default: return null;
        }
    }

    private void serveEac(HttpExchange exchange, String name, String form) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String time = fields.get("time");
        String code = fields.get("code");
        if (time == null || code == null) {
            send(exchange, 400, "text/plain", "time and code are required".getBytes("UTF-8"));
            return;
        }
        SecretKeySpec key = eacKey(time);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        JSONObject in = new JSONObject(new String(cipher.doFinal(Base64.decodeBase64(code)), "UTF-8"));
        JSONObject out = mState.eac(name, in);
        if (out == null) {
            send(exchange, 404, "text/plain", ("no API " + name).getBytes("UTF-8"));
            return;
        }
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] sealed = cipher.doFinal(out.toString().getBytes("UTF-8"));
        send(exchange, 200, "text/plain", Base64.encodeBase64(sealed));
    }

    private static SecretKeySpec eacKey(String time) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest((time + "|" + EAC_API_KEY).getBytes("UTF-8"));
        return new SecretKeySpec(new String(Hex.encodeHex(digest)).getBytes("US-ASCII"), "AES");
    }

    private void serveMedia(HttpExchange exchange, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        int kind = dot < 0 ? -1 : mState.eventKind(file.substring(0, dot));
        if (kind < 0) {
            send(exchange, 404, "text/plain", ("no media " + file).getBytes("UTF-8"));
        } else if (file.endsWith(".png")) {
            // one solid picture: green for calls, orange for motion
            boolean call = kind == 5 || kind == 6 || kind == 10 || kind == 11;
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            int rgb = (call ? new Color(46, 125, 50) : new Color(239, 108, 0)).getRGB();
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else {
            // an MP4 file type box followed by a free box naming the event
            byte[] note = ("event " + file).getBytes("UTF-8");
            ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
            mp4.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm'});
            int size = 8 + note.length;
            mp4.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size,
                    'f', 'r', 'e', 'e'});
            mp4.write(note);
            send(exchange, 200, "video/mp4", mp4.toByteArray());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
