// Stands in for the SDK server's database: everything the server stand-in knows, in memory (devices, users and their
// bindings, tokens, captchas and sent messages, orders and their payment notifications, roles, reported errors,
// pending app events, pre-registrations, pushed tokens, uploaded logs and the decrypted data points). Records are
// JSON-like maps; the getters hand out copies. Routes does the logic while holding this object's lock.
package sdkserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** uid -> user: uid, uname, pwd_hash, salt, guest_device, third {login_type -> open id}, channel_accounts
     *  {channel_id[/type] -> vendor id}, area_code, phone_num, email, register_time, device_id, total_money,
     *  delivered_orders, events (pending app events), read_notices, notification_token. */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> captchas = new LinkedHashMap<>();
    final Map<String, String> outbox = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** purchase token -> order id it paid. */
    final Map<String, String> usedPurchases = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> roles = new LinkedHashMap<>();
    final List<Map<String, Object>> roleReports = new ArrayList<>();
    final List<Map<String, Object>> errors = new ArrayList<>();
    /** purchase token -> pre-registration record (uid, reported, awarded to role). */
    final Map<String, Map<String, Object>> preRegistrations = new LinkedHashMap<>();
    final List<Map<String, Object>> uploads = new ArrayList<>();
    /** device id -> data points (pn, pv, id_type, host, path, time). */
    final Map<String, List<Map<String, Object>>> dataPoints = new LinkedHashMap<>();
    private long nextUid = 10_000_001L;
    private long nextOrder = 1;

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String hash(String salt, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Map<String, Object> newUser(String deviceId) {
        String uid = Long.toString(nextUid++);
        Map<String, Object> u = Json.map("uid", uid, "uname", "", "pwd_hash", "", "salt", randomHex(8),
                "guest_device", "", "third", new LinkedHashMap<String, Object>(),
                "channel_accounts", new LinkedHashMap<String, Object>(), "area_code", "", "phone_num", "",
                "email", "", "register_time", now(), "device_id", deviceId, "total_money", 0L,
                "delivered_orders", 0L, "events", new ArrayList<Object>(), "read_notices", new ArrayList<Object>(),
                "notification_token", "");
        users.put(uid, u);
        return u;
    }

    synchronized Map<String, Object> userByName(String uname) {
        for (Map<String, Object> u : users.values()) if (uname.equalsIgnoreCase((String) u.get("uname"))) return u;
        return null;
    }

    synchronized Map<String, Object> userBy(String key, String value) {
        for (Map<String, Object> u : users.values()) if (value.equals(u.get(key))) return u;
        return null;
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> userByThird(String loginType, String openId) {
        for (Map<String, Object> u : users.values()) {
            if (openId.equals(((Map<String, Object>) u.get("third")).get(loginType))) return u;
        }
        return null;
    }

    synchronized void setPassword(Map<String, Object> user, String pwd) {
        user.put("pwd_hash", hash((String) user.get("salt"), pwd));
    }

    synchronized boolean passwordMatches(Map<String, Object> user, String pwd) {
        return !"".equals(user.get("pwd_hash")) && user.get("pwd_hash").equals(hash((String) user.get("salt"), pwd));
    }

    synchronized String issueToken(String uid, long loginType, boolean newUser) {
        String token = randomHex(16);
        tokens.put(token, Json.map("token", token, "uid", uid, "login_type", loginType, "is_reg_user", newUser ? 1L : 0L,
                "issued", now()));
        return token;
    }

    synchronized String newCaptcha(String target, String smsType, String areaCode) {
        String code = digits(6);
        captchas.put(target, Json.map("target", target, "code", code, "sms_type", smsType, "area_code", areaCode,
                "issued", now()));
        send(target, code);
        return code;
    }

    synchronized void send(String target, String text) {
        outbox.put(target, text);
        System.out.println("[sdkserver] message to " + target + ": " + text);
    }

    synchronized Map<String, Object> newOrder(Map<String, Object> fields) {
        String id = String.format("EY%d%06d", now(), nextOrder++);
        Map<String, Object> o = new LinkedHashMap<>(fields);
        o.put("order_id", id);
        o.put("status", "created");
        o.put("created", now());
        o.put("notifications", new ArrayList<Object>());
        orders.put(id, o);
        return o;
    }

    // ---- read-only views for tests and the command line (copies) ----

    /** The code last sent to this email address or phone number (phone numbers without the area code). */
    public synchronized String lastCaptcha(String target) {
        Map<String, Object> c = captchas.get(target);
        return c == null ? null : (String) c.get("code");
    }

    /** The last message "sent" to an email address or phone number: a captcha or a new password. */
    public synchronized String lastMessage(String target) {
        return outbox.get(target);
    }

    public synchronized Map<String, Object> user(String uid) {
        Map<String, Object> u = Json.copy(users.get(uid));
        if (u != null) {
            u.remove("pwd_hash");
            u.remove("salt");
        }
        return u;
    }

    public synchronized Map<String, Object> userNamed(String uname) {
        Map<String, Object> u = userByName(uname);
        return u == null ? null : user((String) u.get("uid"));
    }

    public synchronized Map<String, Object> device(String deviceId) {
        return Json.copy(devices.get(deviceId));
    }

    public synchronized Map<String, Object> order(String orderId) {
        return Json.copy(orders.get(orderId));
    }

    public synchronized List<Map<String, Object>> orders() {
        return Json.copy(new ArrayList<>(orders.values()));
    }

    public synchronized List<Map<String, Object>> roles() {
        return Json.copy(new ArrayList<>(roles.values()));
    }

    public synchronized List<Map<String, Object>> roleReports() {
        return Json.copy(roleReports);
    }

    public synchronized List<Map<String, Object>> errors() {
        return Json.copy(errors);
    }

    public synchronized List<Map<String, Object>> uploads() {
        return Json.copy(uploads);
    }

    public synchronized List<Map<String, Object>> preRegistrations() {
        return Json.copy(new ArrayList<>(preRegistrations.values()));
    }

    public synchronized List<Map<String, Object>> dataPoints(String deviceId) {
        return Json.copy(dataPoints.getOrDefault(deviceId, new ArrayList<>()));
    }

    public synchronized Map<String, List<Map<String, Object>>> dataPoints() {
        return Json.copy(dataPoints);
    }
}
