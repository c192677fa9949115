// Stands in for the SDK server's API: one method per `route_path` the client posts (comm/network/SdkRequest.kt and
// core/network/SdkRequest.kt), the log upload (core SdkRequest.uploadLogFile) and the encrypted data-point upload
// (comm SdkRequest.dpEventRecord). Each answers {"code":1,"msg":..,"data":{..}} on success; failures carry an
// HTTP-like code (400 bad input, 401 wrong credentials/captcha/token, 402 not paid, 403 unknown game, 404 not found,
// 409 conflict), never 0, 1 or 2, which the client reads as success on some routes.
package sdkserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Routes {
    private final Store store;
    private final Map<String, Object> settings;

    Routes(Store store, Map<String, Object> settings) {
        this.store = store;
        this.settings = settings;
    }

    /** A failure: the code and message go back to the client as they are. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> a = Json.map("code", 1L, "msg", msg);
        if (data != null) a.put("data", data);
        return a;
    }

    Map<String, Object> handle(Map<String, Object> req) {
        String route = Json.str(req, "route_path");
        Map<String, Object> common = Json.object(req.get("common"));
        synchronized (store) {
            try {
                seeDevice(common);
                switch (route) {
                    case "initialize": return initialize(common);
                    case "login_verify": return loginVerify(req, common);
                    case "member_register": return memberRegister(req, common);
                    case "member_login": return memberLogin(req);
                    case "third_plat_login": return thirdPlatLogin(req, common);
                    case "modify_pwd": return modifyPwd(req);
                    case "forgot_pwd_email_auto": return forgotPwd(req, "email");
                    case "forgot_pwd_auto": return forgotPwd(req, "phone_num");
                    case "email_captcha": return captcha(req, "email");
                    case "phone_captcha": return captcha(req, "phone_num");
                    case "bind_email":
                    case "bind_member_email": return bindTarget(req, "email");
                    case "bind_phone":
                    case "bind_member_phone": return bindTarget(req, "phone_num");
                    case "bind_member_user": return bindMemberUser(req);
                    case "bind_third_plat_login": return bindThird(req);
                    case "order_init": return orderInit(req, common);
                    case "order_notify": return orderNotify(req, common);
                    case "get_user_info": return getUserInfo(req);
                    case "event_report": return eventReport(req);
                    case "report_role_info": return reportRole(req);
                    case "report_error_info": return reportError(req, common);
                    case "get_fbpage_info": return ok("ok", Json.copy(section("fbpage")));
                    case "read_notice": return readNotice(req);
                    case "report_notification_token": return reportNotificationToken(req);
                    case "report_pre_register_user": return reportPreRegister(req);
                    case "pre_reg_get_award": return preRegAward(req);
                    default: throw new Fail(404, "unknown route_path: " + route);
                }
            } catch (Fail f) {
                return Json.map("code", (long) f.code, "msg", f.getMessage());
            }
        }
    }

    // ---- device, init, login ----

    private void seeDevice(Map<String, Object> common) {
        String deviceId = Json.str(common, "device_id");
        if (deviceId.isEmpty()) return;
        Map<String, Object> d = store.devices.computeIfAbsent(deviceId,
                k -> Json.map("device_id", k, "first_seen", Store.now(), "requests", 0L));
        d.put("id_type", Json.str(common, "id_type"));
        d.put("last_seen", Store.now());
        d.put("requests", Json.num(d, "requests", 0) + 1);
        d.put("common", Json.copy(common));
    }

    private Map<String, Object> initialize(Map<String, Object> common) {
        Object games = settings.get("games");
        if (games instanceof List && !((List<?>) games).isEmpty()) {
            boolean known = false;
            for (Object g : (List<?>) games) {
                Map<String, Object> game = Json.object(g);
                known |= Json.str(game, "game_code").equals(Json.str(common, "game_code"))
                        && Json.str(game, "gcp_code").equals(Json.str(common, "gcp_code"));
            }
            if (!known) throw new Fail(403, "unknown game " + Json.str(common, "game_code") + "/" + Json.str(common, "gcp_code"));
        }
        return ok("ok", Json.map("self_config", Json.copy(section("self_config"))));
    }

    /**
     * channel_ext is the channel's login result: this server's {uid, token} for the SDK's own login (channels 4, 7,
     * 8), or a vendor's (OPPO {token, ssoid, type}, Leidian {userId, token}, Huawei {access_token}), which gets a
     * user per channel and vendor id and a token of this server. Vendor tokens are taken as they are: the vendors'
     * servers can't be asked here.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> loginVerify(Map<String, Object> req, Map<String, Object> common) {
        Map<String, Object> ext = Json.object(req.get("channel_ext"));
        if (ext == null) throw new Fail(400, "channel_ext is not a login result");
        if (!ext.containsKey("uid")) {
            String vendorId = "";
            for (String k : new String[] {"ssoid", "userId", "access_token"}) if (vendorId.isEmpty()) vendorId = Json.str(ext, k);
            String channel = Json.str(common, "channel_id");
            if (vendorId.isEmpty() || channel.isEmpty()) throw new Fail(401, "channel_ext carries no account");
            String key = channel + (ext.containsKey("type") ? "/" + Json.str(ext, "type") : "");
            Map<String, Object> u = null;
            for (Map<String, Object> x : store.users.values()) {
                if (vendorId.equals(((Map<String, Object>) x.get("channel_accounts")).get(key))) u = x;
            }
            boolean created = u == null;
            if (created) {
                u = store.newUser(Json.str(common, "device_id"));
                ((Map<String, Object>) u.get("channel_accounts")).put(key, vendorId);
            }
            ext = Json.map("uid", u.get("uid"), "token", store.issueToken((String) u.get("uid"), -1, created));
        }
        Map<String, Object> t = store.tokens.get(Json.str(ext, "token"));
        if (t == null || !t.get("uid").equals(Json.str(ext, "uid"))) throw new Fail(401, "token is not valid for this uid");
        long ttl = Json.num(section("login"), "token_ttl_seconds", 0);
        if (ttl > 0 && Store.now() - Json.num(t, "issued", 0) > ttl) throw new Fail(401, "token expired");
        Map<String, Object> u = store.users.get(Json.str(t, "uid"));
        t.put("verified", Store.now());
        Map<String, Object> data = Json.map("uid", u.get("uid"), "token", t.get("token"), "is_reg_user", t.get("is_reg_user"));
        data.putAll(realName(u));
        data.put("user_register_time", u.get("register_time"));
        data.put("bind_login_type_list", bindTypes(u));
        return ok("ok", data);
    }

    private Map<String, Object> memberRegister(Map<String, Object> req, Map<String, Object> common) {
        String uname = Json.str(req, "uname");
        String pwd = Json.str(req, "pwd");
        checkAccount(uname, pwd);
        Map<String, Object> u = store.newUser(Json.str(common, "device_id"));
        u.put("uname", uname);
        store.setPassword(u, pwd);
        return loginAnswer(u, 4, true, "registered");
    }

    private Map<String, Object> memberLogin(Map<String, Object> req) {
        String uname = Json.str(req, "uname");
        String pwd = Json.str(req, "pwd");
        if (uname.isEmpty() || pwd.isEmpty()) throw new Fail(400, "account and password are required");
        Map<String, Object> u = store.userByName(uname);
        if (u == null) throw new Fail(404, "account not found");
        if (!store.passwordMatches(u, pwd)) throw new Fail(401, "wrong password");
        return loginAnswer(u, 4, false, "ok");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> thirdPlatLogin(Map<String, Object> req, Map<String, Object> common) {
        long type = Json.num(req, "login_type", -1);
        String deviceId = Json.str(common, "device_id");
        Map<String, Object> u;
        boolean created = false;
        if (type == 0) {
            if (deviceId.isEmpty()) throw new Fail(400, "guest login needs the device id (common.device_id)");
            u = store.userBy("guest_device", deviceId);
            if (u == null) {
                u = store.newUser(deviceId);
                u.put("guest_device", deviceId);
                created = true;
            }
        } else {
            String openId = Json.str(req, "third_plat_id");
            if (type < 0 || type == 4 || openId.isEmpty()) throw new Fail(400, "login_type and third_plat_id are required");
            u = store.userByThird(Long.toString(type), openId);
            if (u == null) {
                u = store.newUser(deviceId);
                ((Map<String, Object>) u.get("third")).put(Long.toString(type), openId);
                created = true;
            }
        }
        return loginAnswer(u, type, created, "ok");
    }

    /** The login answer read by UserSignInImpl.verifyLogin/userRegister and EYuanGameSdk.onLoginResult. */
    private Map<String, Object> loginAnswer(Map<String, Object> u, long loginType, boolean created, String msg) {
        Map<String, Object> login = section("login");
        Map<String, Object> data = Json.map("uid", u.get("uid"),
                "token", store.issueToken((String) u.get("uid"), loginType, created),
                "is_reg_user", created ? 1L : 0L,
                "has_bind_account", "".equals(u.get("uname")) ? 0L : 1L,
                "phone_num", u.get("phone_num"),
                "email", u.get("email"),
                "bind_login_type_list", bindTypes(u),
                "upload_log_auto", Json.num(login, "upload_log_auto", 0),
                "is_checked_18_status", Json.num(login, "is_checked_18_status", 1),
                "checked_18_status_line", Json.str(login, "checked_18_status_line"),
                "user_register_time", u.get("register_time"));
        data.putAll(realName(u));
        return ok(msg, data);
    }

    private Map<String, Object> realName(Map<String, Object> u) {
        Map<String, Object> login = section("login");
        boolean needed = Json.num(login, "phone_rn_required", 0) == 1 && "".equals(u.get("phone_num"));
        return Json.map("sdk_phone_rn", needed ? 0L : 1L, "sdk_phone_rn_line", Json.str(login, "sdk_phone_rn_line"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> bindTypes(Map<String, Object> u) {
        List<Object> types = new ArrayList<>();
        for (String t : ((Map<String, Object>) u.get("third")).keySet()) types.add(Long.parseLong(t));
        return types;
    }

    private void checkAccount(String uname, String pwd) {
        if (!uname.matches(Json.str(settings, "account_pattern"))) throw new Fail(400, "account name is not valid");
        if (!pwd.matches(Json.str(settings, "password_pattern"))) throw new Fail(400, "password is not valid");
        if (store.userByName(uname) != null) throw new Fail(409, "account name is taken");
    }

    private Map<String, Object> user(Map<String, Object> req) {
        String uid = Json.str(req, "uid");
        if (uid.isEmpty()) throw new Fail(400, "uid is required");
        Map<String, Object> u = store.users.get(uid);
        if (u == null) throw new Fail(404, "unknown uid " + uid);
        return u;
    }

    // ---- password, captcha, bindings ----

    private Map<String, Object> modifyPwd(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        if ("".equals(u.get("uname"))) throw new Fail(409, "this user has no account and password");
        if (!store.passwordMatches(u, Json.str(req, "pwd"))) throw new Fail(401, "wrong password");
        String newPwd = Json.str(req, "new_pwd");
        if (!newPwd.matches(Json.str(settings, "password_pattern"))) throw new Fail(400, "new password is not valid");
        store.setPassword(u, newPwd);
        return ok("password changed", null);
    }

    /** Forgot password: the account's bound email or phone must match; a new password is sent there. */
    private Map<String, Object> forgotPwd(Map<String, Object> req, String field) {
        Map<String, Object> u = store.userByName(Json.str(req, "uname"));
        if (u == null) throw new Fail(404, "account not found");
        String target = field.equals("email") ? Json.str(req, "email").toLowerCase() : Json.str(req, "phone_number");
        if (target.isEmpty() || !target.equals(u.get(field))) throw new Fail(401, "the " + field + " does not match the account");
        String areaCode = Json.str(req, "area_code");
        if (field.equals("phone_num") && !areaCode.isEmpty() && !areaCode.equals(u.get("area_code"))) {
            throw new Fail(401, "the area code does not match the account");
        }
        String pwd = Store.randomHex(4) + Store.digits(2);
        store.setPassword(u, pwd);
        store.send(target, pwd);
        return ok("a new password has been sent to " + target, null);
    }

    private Map<String, Object> captcha(Map<String, Object> req, String field) {
        String target;
        if (field.equals("email")) {
            target = Json.str(req, "email").toLowerCase();
            if (!target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "email is not valid");
        } else {
            target = Json.str(req, "phone_number");
            if (!target.matches("[0-9]{5,15}")) throw new Fail(400, "phone number is not valid");
        }
        if (store.userBy(field, target) != null) throw new Fail(409, target + " is already bound");
        store.newCaptcha(target, Json.str(req, "sms_type"), Json.str(req, "area_code"));
        return ok("captcha sent to " + target, null);
    }

    /** bind_email / bind_member_email / bind_phone / bind_member_phone: captcha first, then the optional account. */
    private Map<String, Object> bindTarget(Map<String, Object> req, String field) {
        Map<String, Object> u = user(req);
        String target = field.equals("email") ? Json.str(req, "email").toLowerCase() : Json.str(req, "phone_number");
        if (!"".equals(u.get(field))) throw new Fail(409, "this user already has a bound " + field);
        Map<String, Object> c = store.captchas.get(target);
        long ttl = Json.num(settings, "captcha_ttl_seconds", 600);
        if (c == null || !c.get("code").equals(Json.str(req, "sms_code")) || Store.now() - Json.num(c, "issued", 0) > ttl) {
            throw new Fail(401, "wrong or expired captcha");
        }
        if (store.userBy(field, target) != null) throw new Fail(409, target + " is already bound");
        String uname = Json.str(req, "uname");
        String pwd = Json.str(req, "pwd");
        boolean addAccount = !uname.isEmpty() && "".equals(u.get("uname"));
        if (addAccount) checkAccount(uname, pwd);
        store.captchas.remove(target);
        u.put(field, target);
        if (field.equals("phone_num")) {
            String area = Json.str(req, "area_code");
            u.put("area_code", area.isEmpty() ? Json.str(c, "area_code") : area);
        }
        if (addAccount) {
            u.put("uname", uname);
            store.setPassword(u, pwd);
        }
        return ok(target + " bound", null);
    }

    private Map<String, Object> bindMemberUser(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        if (!"".equals(u.get("uname"))) throw new Fail(409, "this user already has an account");
        String uname = Json.str(req, "uname");
        String pwd = Json.str(req, "pwd");
        checkAccount(uname, pwd);
        u.put("uname", uname);
        store.setPassword(u, pwd);
        return ok("account bound", null);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> bindThird(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        long type = Json.num(req, "login_type", -1);
        String openId = Json.str(req, "third_plat_id");
        if (type <= 0 || type == 4 || openId.isEmpty()) throw new Fail(400, "login_type and third_plat_id are required");
        Map<String, Object> owner = store.userByThird(Long.toString(type), openId);
        if (owner != null && owner != u) throw new Fail(409, "this third-party account is bound to another user");
        Map<String, Object> third = (Map<String, Object>) u.get("third");
        if (third.containsKey(Long.toString(type)) && owner != u) throw new Fail(409, "this platform is already bound");
        third.put(Long.toString(type), openId);
        return ok("third-party account bound", Json.map("bind_login_type_list", bindTypes(u)));
    }

    // ---- orders ----

    private Map<String, Object> orderInit(Map<String, Object> req, Map<String, Object> common) {
        Map<String, Object> u = user(req);
        if (Json.str(req, "product_id").isEmpty()) throw new Fail(400, "product_id is required");
        Object products = settings.get("products");
        if (products instanceof List && !((List<?>) products).contains(Json.str(req, "product_id"))) {
            throw new Fail(404, "unknown product " + Json.str(req, "product_id"));
        }
        if (Json.num(req, "amount", 0) <= 0) throw new Fail(400, "amount must be positive");
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String k : new String[] {"role_id", "role_name", "role_level", "role_ctime", "server_id", "server_name",
                "product_id", "product_name", "product_desc", "cp_order_id", "cp_ext", "channel_ext"}) {
            fields.put(k, Json.str(req, k));
        }
        fields.put("uid", u.get("uid"));
        fields.put("amount", Json.num(req, "amount", 0));
        fields.put("device_id", Json.str(common, "device_id"));
        fields.put("package_name", Json.str(common, "package_name"));
        Map<String, Object> o = store.newOrder(fields);
        Map<String, Object> pay = section("order");
        String id = (String) o.get("order_id");
        return ok("order created", Json.map("order_id", id,
                "notify_url", Json.str(pay, "notify_url").replace("{order_id}", id),
                "payment", Json.num(pay, "payment", 1),
                "payment_url", Json.str(pay, "payment_url").replace("{order_id}", id),
                "is_pay_open_browser", Json.num(pay, "is_pay_open_browser", 0)));
    }

    /**
     * The client's payment notice (EYuanGameChannel.charge): order_id plus order_notify_data, the purchase the billing
     * service returned (Play: Purchase.originalJson; Huawei: {"purchase_data","signature"}). The order becomes paid
     * here and nowhere else, only for a purchased purchase (of this order's product and account id, when the purchase
     * names them) whose token paid no other order.
     * 1 = delivered now, 2 = this purchase was delivered before (the client consumes on both).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> orderNotify(Map<String, Object> req, Map<String, Object> common) {
        String orderId = Json.str(req, "order_id");
        Map<String, Object> o = store.orders.get(orderId);
        if (o == null) throw new Fail(404, "unknown order " + orderId);
        Map<String, Object> note = Json.map("time", Store.now(), "order_notify_data", Json.str(req, "order_notify_data"));
        ((List<Object>) o.get("notifications")).add(note);
        try {
            Map<String, Object> data = Json.object(req.get("order_notify_data"));
            Map<String, Object> purchase = data != null && data.containsKey("purchase_data")
                    ? Json.object(data.get("purchase_data")) : data;
            if (purchase == null) throw new Fail(400, "order_notify_data is not a purchase");
            String token = Json.str(purchase, "purchaseToken");
            if (token.isEmpty()) token = Json.str(purchase, "purchaseId");
            if (token.isEmpty()) throw new Fail(400, "the purchase has no token");
            String product = Json.str(purchase, "productId");
            if (!product.isEmpty() && !product.equals(o.get("product_id"))) {
                throw new Fail(400, "the purchase is for product " + product);
            }
            String account = Json.str(purchase, "obfuscatedAccountId");
            if (account.isEmpty()) account = Json.str(purchase, "developerPayload");
            if (!account.isEmpty() && !account.equals(orderId)) throw new Fail(400, "the purchase belongs to order " + account);
            String pkg = Json.str(purchase, "packageName");
            String app = Json.str(common, "package_name");
            if (!pkg.isEmpty() && !app.isEmpty() && !pkg.equals(app)) throw new Fail(400, "the purchase is for package " + pkg);
            // purchased: 0 in Play's and Huawei's purchase JSON (Play: 4 pending)
            long state = Json.num(purchase, "purchaseState", 0);
            if (state != 0) throw new Fail(402, "the purchase is not in the purchased state (" + state + ")");
            String paidOrder = store.usedPurchases.get(token);
            if (paidOrder != null && !paidOrder.equals(orderId)) throw new Fail(409, "the purchase paid order " + paidOrder);
            if ("paid".equals(o.get("status"))) {
                if (!token.equals(o.get("purchase_token"))) throw new Fail(409, "the order was paid by another purchase");
                note.put("result", 2L);
                return Json.map("code", 2L, "msg", "already delivered", "data", Json.map("order_id", orderId, "status", "paid"));
            }
            o.put("status", "paid");
            o.put("paid_time", Store.now());
            o.put("purchase_token", token);
            o.put("purchase", purchase);
            store.usedPurchases.put(token, orderId);
            Map<String, Object> u = store.users.get((String) o.get("uid"));
            u.put("total_money", Json.num(u, "total_money", 0) + Json.num(o, "amount", 0));
            long delivered = Json.num(u, "delivered_orders", 0) + 1;
            u.put("delivered_orders", delivered);
            Map<String, Object> events = section("events_on_delivery");
            List<Object> pending = (List<Object>) u.get("events");
            if (delivered == 1 && events.get("first") instanceof List) pending.addAll((List<Object>) events.get("first"));
            if (events.get("each") instanceof List) pending.addAll((List<Object>) events.get("each"));
            note.put("result", 1L);
            return ok("delivered", Json.map("order_id", orderId, "status", "paid"));
        } catch (Fail f) {
            note.put("result", (long) f.code);
            note.put("msg", f.getMessage());
            throw f;
        }
    }

    private Map<String, Object> getUserInfo(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        return ok("ok", Json.map("uid", u.get("uid"), "total_money", u.get("total_money")));
    }

    /** The app events the server holds for the user (filled on delivery); handed out once. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> eventReport(Map<String, Object> req) {
        List<Object> pending = (List<Object>) user(req).get("events");
        Map<String, Object> data = new LinkedHashMap<>();
        if (!pending.isEmpty()) data.put("events", new ArrayList<>(pending));
        pending.clear();
        return ok("ok", data);
    }

    // ---- reports ----

    private Map<String, Object> reportRole(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        String roleId = Json.str(req, "role_id");
        String serverId = Json.str(req, "server_id");
        if (roleId.isEmpty() || serverId.isEmpty()) throw new Fail(400, "role_id and server_id are required");
        Map<String, Object> report = Json.map("time", Store.now());
        for (String k : new String[] {"report_role_type", "role_id", "role_name", "role_level", "role_power", "role_gold",
                "role_change", "role_ctime", "party_id", "party_name", "server_id", "server_name", "vip_level"}) {
            report.put(k, Json.str(req, k));
        }
        report.put("uid", u.get("uid"));
        store.roleReports.add(report);
        Map<String, Object> role = store.roles.computeIfAbsent(u.get("uid") + "/" + serverId + "/" + roleId,
                k -> Json.map("first_report", Store.now()));
        role.putAll(Json.copy(report));
        return ok("ok", null);
    }

    private Map<String, Object> reportError(Map<String, Object> req, Map<String, Object> common) {
        store.errors.add(Json.map("time", Store.now(), "report_type", Json.str(req, "report_type"),
                "error_msg", Json.str(req, "error_msg"), "device_id", Json.str(common, "device_id")));
        return ok("ok", null);
    }

    /** popup=1 while the user has notices (settings "notices") not read yet; reading marks them read. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> readNotice(Map<String, Object> req) {
        List<Object> read = (List<Object>) user(req).get("read_notices");
        long unread = 0;
        Object notices = settings.get("notices");
        if (notices instanceof List) {
            for (Object n : (List<Object>) notices) {
                String id = Json.str(Json.object(n), "id");
                if (!read.contains(id)) {
                    read.add(id);
                    unread++;
                }
            }
        }
        return ok("ok", Json.map("popup", unread > 0 ? 1L : 0L, "unread", unread));
    }

    private Map<String, Object> reportNotificationToken(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        if (Json.str(req, "token").isEmpty()) throw new Fail(400, "token is required");
        u.put("notification_token", Json.str(req, "token"));
        return ok("ok", null);
    }

    private Map<String, Object> reportPreRegister(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        String token = Json.str(req, "order_notify_data");
        if (token.isEmpty()) throw new Fail(400, "order_notify_data (the pre-registration purchase) is required");
        Map<String, Object> p = store.preRegistrations.get(token);
        if (p != null && !p.get("uid").equals(u.get("uid"))) throw new Fail(409, "this pre-registration belongs to another user");
        if (p == null) {
            store.preRegistrations.put(token, Json.map("purchase_token", token, "uid", u.get("uid"), "reported", Store.now()));
        }
        return ok("ok", null);
    }

    /** The client reads code 0 as "award sent" here (EYuanGameSdk.reportPreRegisterOrder). */
    private Map<String, Object> preRegAward(Map<String, Object> req) {
        Map<String, Object> u = user(req);
        String token = Json.str(req, "order_notify_data");
        if (token.isEmpty() || !"pre_reg".equals(Json.str(req, "task_id")) || Json.str(req, "role_id").isEmpty()) {
            throw new Fail(400, "order_notify_data, task_id pre_reg and role_id are required");
        }
        Map<String, Object> p = store.preRegistrations.get(token);
        if (p != null && !p.get("uid").equals(u.get("uid"))) throw new Fail(409, "this pre-registration belongs to another user");
        if (p != null && p.containsKey("awarded")) throw new Fail(409, "the pre-registration award was given already");
        if (p == null) {
            p = Json.map("purchase_token", token, "uid", u.get("uid"));
            store.preRegistrations.put(token, p);
        }
        p.put("awarded", Store.now());
        for (String k : new String[] {"server_id", "server_name", "role_id", "role_name"}) p.put(k, Json.str(req, k));
        return Json.map("code", 0L, "msg", "award sent to role " + Json.str(req, "role_id"));
    }

    // ---- log upload (multipart) and data points (https) ----

    Map<String, Object> uploadLog(Map<String, String> fields, byte[] file, String fileName) {
        synchronized (store) {
            try {
                if (file == null || file.length == 0) throw new Fail(400, "no file");
                String md5 = md5hex(file);
                if (!md5.equalsIgnoreCase(fields.getOrDefault("upload_file_sign", ""))) {
                    throw new Fail(400, "upload_file_sign does not match the file");
                }
                String uid = fields.getOrDefault("uid", "");
                if (!uid.isEmpty() && !store.users.containsKey(uid)) throw new Fail(404, "unknown uid " + uid);
                Map<String, Object> rec = Json.map("time", Store.now(), "file_name", fileName, "size", (long) file.length, "md5", md5);
                fields.forEach((k, v) -> { if (!rec.containsKey(k)) rec.put(k, v); });
                store.uploads.add(rec);
                return ok("log uploaded", Json.map("md5", md5, "size", (long) file.length));
            } catch (Fail f) {
                return Json.map("code", (long) f.code, "msg", f.getMessage());
            }
        }
    }

    /** {"p": Base64(AES/ECB/PKCS5(json, md5hex(ts+reverse(ts))[8,24])), "ts": seed} -> recorded per device. */
    @SuppressWarnings("unchecked")
    Map<String, Object> dataPoint(Map<String, Object> body, String host, String path) {
        synchronized (store) {
            try {
                String ts = Json.str(body, "ts");
                if (ts.isEmpty() || Json.str(body, "p").isEmpty()) throw new Fail(400, "p and ts are required");
                String key = md5hex((ts + new StringBuilder(ts).reverse()).getBytes(StandardCharsets.UTF_8)).substring(8, 24);
                Map<String, Object> json;
                try {
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                    byte[] plain = c.doFinal(Base64.getDecoder().decode(Json.str(body, "p")));
                    json = Json.object(new String(plain, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new Fail(400, "p does not decrypt: " + e);
                }
                if (json == null || !(json.get("data") instanceof List)) throw new Fail(400, "the decrypted body has no data list");
                List<Map<String, Object>> points =
                        store.dataPoints.computeIfAbsent(Json.str(json, "device_id"), k -> new ArrayList<>());
                for (Object item : (List<Object>) json.get("data")) {
                    Map<String, Object> e = Json.object(item);
                    points.add(Json.map("pn", Json.str(e, "pn"), "pv", e == null ? null : e.get("pv"),
                            "id_type", Json.str(json, "id_type"), "host", host, "path", path, "time", Store.now()));
                }
                return ok("ok", Json.map("row", (long) ((List<Object>) json.get("data")).size()));
            } catch (Fail f) {
                return Json.map("code", (long) f.code, "msg", f.getMessage());
            }
        }
    }

    static String md5hex(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> section(String name) {
        Map<String, Object> s = Json.object(settings.get(name));
        return s == null ? new LinkedHashMap<>() : s;
    }
}
