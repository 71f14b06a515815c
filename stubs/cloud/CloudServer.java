// Stand-in for the product's cloud service (Wi-Fi and SIM modes), for local runs and tests; loopback only.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CloudServer {
    public static class User {
        public int id;
        public String mobile = "", email = "", password, name, nickname, avatar = "";
        public final List<JSONObject> groups = new ArrayList<>();
    }

    /** source 1 = "ak" device (read through appYDetail), 2 = "gw" device (read by MAC). */
    public static class Device {
        public String sno, mac, product, groupId = "";
        public int pid, source, rssi = 20;
        public boolean online = true;
        public User owner;
        public final JSONObject props = new JSONObject();
    }

    /** Non-zero fails every request: an HTTP status answers with it and no body, -1 drops the connection unanswered. */
    public volatile int failing;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    public synchronized User addUser(String account, String password) {
        User u = new User();
        u.id = ++seq;
        u.password = password;
        u.name = u.nickname = "user" + u.id;
        setContact(u, account);
        users.add(u);
        return u;
    }

    public synchronized User user(String account) {
        return find(account);
    }

    /** A device known to the cloud but not bound yet; mac is its MAC or, for SIM devices, its IMEI. */
    public synchronized Device addDevice(String mac, int source, String product, int pid, String name) {
        Device d = new Device();
        d.sno = "SN" + String.format("%06d", ++seq);
        d.mac = mac;
        d.source = source;
        d.product = product;
        d.pid = pid;
        if (source == 1) d.props.put("B", new JSONObject().fluentPut("name", name).fluentPut("label", ""));
        else d.props.put("6", name);
        devices.put(key(mac), d);
        return d;
    }

    public synchronized void bind(String account, String mac) {
        devices.get(key(mac)).owner = find(account);
    }

    public synchronized Device device(String macOrSno) {
        for (Device d : devices.values()) if (d.sno.equals(macOrSno)) return d;
        return devices.get(key(macOrSno));
    }

    public synchronized JSONObject properties(String macOrSno) {
        return new JSONObject(new LinkedHashMap<>(device(macOrSno).props));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        if (failing != 0) {
            if (failing > 0) ex.sendResponseHeaders(failing, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        int app = path.indexOf("/app/");
        if (path.matches("/productImage/\\d+\\.png")) {
            send(ex, "image/png", png(path.substring(14, path.length() - 4)));
        } else if (files.containsKey(path.substring(1))) {
            send(ex, "image/jpeg", files.get(path.substring(1)));
        } else if (app < 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        } else {
            JSONObject reply;
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
                reply = answer(path.substring(app + 5), body, ex.getRequestHeaders().getFirst("Authorization"));
            } catch (RuntimeException e) {
                reply = err(400, "Bad request");
            }
            send(ex, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String op, JSONObject b, String token) {
        Object d = b.get("data");
        JSONObject o = d instanceof JSONObject ? (JSONObject) d : new JSONObject();
        String account = d instanceof String ? (String) d : o.containsKey("email") ? o.getString("email") : o.getString("mobile");
        switch (op) {
            case "user/login": {
                User u = find(account);
                if (u == null) return err(404, "Account not registered");
                if (!u.password.equals(o.getString("password"))) return err(1001, "Wrong password");
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, u);
                return ok(new JSONObject().fluentPut("sysUserId", u.id).fluentPut("jwtAuthenticationDto", new JSONObject().fluentPut("token", t)));
            }
            case "user/register": {
                if (find(account) != null) return err(1004, "Account already in use");
                if (!useCode("reg", account, o.getString("message"))) return err(1002, "Wrong verification code");
                User u = addUser(account, o.getString("password"));
                u.name = u.nickname = o.getString("name");
                return ok(null);
            }
            case "user/resetPassword": {
                User u = find(account);
                if (u == null) return err(404, "Account not registered");
                if (!useCode("password", account, o.getString("message"))) return err(1002, "Wrong verification code");
                u.password = o.getString("password");
                return ok(null);
            }
            case "sms/regEmail": case "sms/regPhone":
                return find(account) != null ? err(1004, "Account already in use") : sendCode("reg", account);
            case "sms/passwordEmail": case "sms/passwordPhone":
                return find(account) == null ? err(404, "Account not registered") : sendCode("password", account);
        }
        User u = tokens.get(token);
        if (u == null) return err(401, "Please log in");
        if (op.startsWith("device/property/")) {
            Device dev = mine(u, op.substring(16));
            if (dev == null) return err(404, "Device not found");
            return ok(new JSONObject(new LinkedHashMap<>(dev.props)).fluentPut("onlineStatus", dev.online));
        }
        switch (op) {
            case "sms/changePhone": case "sms/changeEmail":
                return find(account) != null ? err(1004, "Account already in use") : sendCode("change", account);
            case "user/contact":
                if (find(account) != null) return err(1004, "Account already in use");
                if (!useCode("change", account, o.getString("message"))) return err(1002, "Wrong verification code");
                setContact(u, account);
                return ok(null);
            case "user/info": {
                if (b.getIntValue("data") != u.id) return err(403, "No permission");
                JSONObject r = new JSONObject().fluentPut("username", u.name).fluentPut("nickname", u.nickname);
                if (!u.mobile.isEmpty()) r.put("mobile", u.mobile);
                if (!u.email.isEmpty()) r.put("email", u.email);
                if (!u.avatar.isEmpty()) r.put("avatar", u.avatar);
                return ok(r);
            }
            case "user/avatar":
                u.avatar = "avatar/" + u.id + "-" + (++seq) + ".jpg";
                files.put(u.avatar, Base64.getDecoder().decode(o.getString("file")));
                return ok(new JSONObject().fluentPut("avatar", u.avatar));
            case "user/nickname":
                u.nickname = o.getString("nickname");
                return ok(null);
            case "user/password":
                if (!u.password.equals(o.getString("oldPassword"))) return err(1001, "Wrong password");
                u.password = o.getString("password");
                return ok(null);
            case "user/delete":
                if (b.getIntValue("data") != u.id) return err(403, "No permission");
                users.remove(u);
                tokens.values().removeIf(x -> x == u);
                for (Device dev : devices.values()) if (dev.owner == u) unbind(dev);
                return ok(null);
            case "group/list":
                return ok(u.groups);
            case "group/create": {
                if (o.getString("name") == null || o.getString("name").trim().isEmpty()) return err(400, "Name is empty");
                JSONObject g = new JSONObject().fluentPut("roomId", String.valueOf(++seq)).fluentPut("name", o.getString("name"));
                u.groups.add(g);
                return ok(g);
            }
            case "group/edit": {
                JSONObject g = group(u, o.getString("id"));
                if (g == null) return err(404, "Group not found");
                g.put("name", o.getString("name"));
                return ok(null);
            }
            case "group/delete": {
                JSONObject g = group(u, (String) d);
                if (g == null) return err(404, "Group not found");
                u.groups.remove(g);
                for (Device dev : devices.values()) if (dev.owner == u && d.equals(dev.groupId)) dev.groupId = "";
                return ok(null);
            }
            case "device/page": {
                String groupId = o.containsKey("query") ? o.getJSONObject("query").getString("groupId") : null;
                JSONArray all = new JSONArray();
                for (Device dev : devices.values()) {
                    if (dev.owner != u || (groupId != null && !groupId.equals(dev.groupId))) continue;
                    all.add(new JSONObject().fluentPut("sno", dev.sno).fluentPut("mac", dev.mac).fluentPut("onlineStatus", dev.online ? 1 : 0)
                            .fluentPut("product", dev.product).fluentPut("deviceSource", dev.source));
                }
                int current = Math.max(1, o.getIntValue("current")), size = o.getIntValue("size") > 0 ? o.getIntValue("size") : 10;
                int from = Math.min(all.size(), (current - 1) * size);
                return ok(new JSONObject().fluentPut("records", new JSONArray(all.subList(from, Math.min(all.size(), from + size))))
                        .fluentPut("current", current).fluentPut("size", size).fluentPut("total", all.size()));
            }
            case "device/appYDetail": {
                Device dev = mine(u, account);
                if (dev == null) return err(404, "Device not found");
                return ok(new JSONObject().fluentPut("iotId", dev.sno).fluentPut("rssi", dev.rssi)
                        .fluentPut("imgId", Integer.toHexString(dev.pid).toUpperCase()).fluentPut("properties", dev.props));
            }
            case "device/move": {
                if (group(u, o.getString("groupId")) == null) return err(404, "Group not found");
                List<Device> moved = new ArrayList<>();
                for (Object sno : o.getJSONArray("snos")) {
                    Device dev = mine(u, (String) sno);
                    if (dev == null) return err(404, "Device not found");
                    moved.add(dev);
                }
                for (Device dev : moved) dev.groupId = o.getString("groupId");
                return ok(null);
            }
            case "device/delete": {
                List<Device> gone = new ArrayList<>();
                for (Object mac : (JSONArray) d) {
                    Device dev = mine(u, (String) mac);
                    if (dev == null) return err(404, "Device not found");
                    gone.add(dev);
                }
                for (Device dev : gone) unbind(dev);
                return ok(null);
            }
            case "device/newBindDevice": {
                Device dev = devices.get(key(o.getString("mac")));
                if (dev == null) return err(404, "Device not found");
                if (dev.owner != null && dev.owner != u) return err(1005, "Device is bound to another account");
                dev.owner = u;
                return ok(new JSONObject().fluentPut("sno", dev.sno));
            }
            case "device/bind": {
                Device dev = devices.get(key(b.getString("mac")));
                if (dev == null) dev = addDevice(b.getString("mac"), 2, "WIFI", b.getIntValue("pid"), b.getString("name"));
                if (dev.owner == u) return err(2000039, "Device already bound");
                if (dev.owner != null) return err(1005, "Device is bound to another account");
                dev.owner = u;
                dev.props.putIfAbsent("6", b.getString("name"));
                return ok(null);
            }
            case "device/control": case "device/appYSetProperty": {
                boolean gw = op.equals("device/control");
                Device dev = mine(u, gw ? b.getString("mac") : o.getString("iotId"));
                if (dev == null) return err(404, "Device not found");
                if (!dev.online) return err(1003, "Device offline");
                dev.props.putAll(gw ? b.getJSONObject("propertyMap") : o.getJSONObject("properties"));
                return ok(null);
            }
        }
        return err(404, "Unknown request");
    }

    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    private User find(String account) {
        for (User u : users) if (account != null && (account.equals(u.mobile) || account.equals(u.email))) return u;
        return null;
    }

    private static void setContact(User u, String account) {
        if (account.contains("@")) u.email = account;
        else u.mobile = account;
    }

    private Device mine(User u, String macOrSno) {
        Device dev = macOrSno == null ? null : device(macOrSno);
        return dev != null && dev.owner == u ? dev : null;
    }

    private static JSONObject group(User u, String roomId) {
        for (JSONObject g : u.groups) if (g.getString("roomId").equals(roomId)) return g;
        return null;
    }

    private static void unbind(Device dev) {
        dev.owner = null;
        dev.groupId = "";
    }

    private JSONObject sendCode(String purpose, String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + account, code);
        lastCodes.put(account, code);
        return ok(null);
    }

    private boolean useCode(String purpose, String account, String code) {
        return code != null && codes.remove(purpose + ":" + account, code);
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("message", "success").fluentPut("data", data);
    }

    private static JSONObject err(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }

    /** A small square in a colour derived from the product id. */
    private static byte[] png(String pid) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(pid.hashCode() | 0x404040).getRGB();
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
