// Stand-in for a real aroma diffuser, for Robolectric runs: it advertises, takes the app's GATT connection and answers its frames.
package diffuser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import com.VALREVIO.ChengHao.Other.HexConver;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * One diffuser of family "ak" (frames on fff0/fff6, Bluetooth 3.0 login) or "gw" (data points on ee01/ff01, encrypted
 * with the advertised MAC when the scan record says so). Replies come on its own radio thread, as a real device's would.
 */
public class Diffuser {
    public final String mf, address, mac;          // mac: the 12 hex digits a gw advertises and encrypts with
    public final boolean encrypted;
    public String name, label = "", password, type = "A310", pcb = "PCB_V1.0", mcu = "MCU_V2.0", oilName = "Lavender";
    public boolean power = true, lock, mist = true, needsPairCode, connected, loggedIn;
    public int fan = 1, fanMax = 3, lamp, oil = 200, oilTotal = 300, customWork = 10, customPause = 30;
    public int features = 0xD0, typeIndex;          // login byte 14 (see login); typeIndex > 0: the type as its index, 0x89
    public float fog = 2.5f;                        // oil used per hour
    public int[][] gears = {{10, 50}, {20, 40}, {30, 30}};   // fixed gears: work, pause seconds
    // slot = timer index - 1: {on, days (bit i = repeat char 6-i), hourOn, minuteOn, hourOff, minuteOff, grade (0 custom)}
    public int[][] timers = new int[5][];
    public String ssid, wifiPassword;               // set by Wi-Fi provisioning
    public int network = 4;                         // the ak's Wi-Fi state told after provisioning (4: on the network)
    public String imei;                             // an ak with a SIM card: advertised as such, told on 0x52
    public byte[] clock;                            // the last time the app synced (yy MM dd weekday HH mm ss)
    public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());   // every frame the app wrote

    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "diffuser");
        t.setDaemon(true);
        return t;
    });
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int verdict;                            // gw point 13 answer: A1 login ok, A0 refused, C1 password changed

    private Diffuser(String mf, String name, String address, String password, boolean encrypted) {
        this.mf = mf;
        this.name = name;
        this.address = address;
        this.password = password;
        this.encrypted = encrypted;
        mac = address.replace(":", "").toUpperCase();
    }

    public static Diffuser ak(String name, String address, String password) {
        return new Diffuser("ak", name, address, password, false);
    }

    public static Diffuser gw(String name, String address, String password, boolean encrypted) {
        return new Diffuser("gw", name, address, password, encrypted);
    }

    /** Puts the diffuser in range: Bluetooth on, scan permissions granted, advertised to running and later scans. */
    public Diffuser install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) callback.onScanResult(1, result);
        return this;
    }

    /** The diffuser drops the link (call it on the main thread, the app closes pages in answer). */
    public void disconnect() {
        if (gatt != null && connected) shadowOf(gatt).notifyDisconnection(address);
    }

    /** Runs the main looper until done holds or the time is up; the app and the radio work on other threads meanwhile. */
    public static boolean await(BooleanSupplier done, long timeoutMs) {
        for (long end = System.currentTimeMillis() + timeoutMs; ; pause(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
        }
    }

    // Flags, the name, and the maker data the app's scan lists read: 0x5943 for ak (byte 4 "01" = Wi-Fi, "10" = SIM), 0x460C for gw
    // (pid 80 and the MAC at bytes 11-16 mark an encrypted one, byte 17 bit 1 = Wi-Fi).
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] maker = "ak".equals(mf) ? cat(0x43, 0x59, 3, 0, 1, 0, imei == null ? 0x40 : 0x80)
                : cat(0x0C, 0x46, 3, 0, encrypted ? 0x50 : 0x51, new byte[8], unhex(mac), 2);
        return cat(2, 1, 6, n.length + 1, 9, n, maker.length + 1, 0xFF, maker);
    }

    private void connect(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        app = s.getGattCallback();
        s.setGattCallback(relay);
        String[][] services = "ak".equals(mf) ? new String[][]{{"fff0", "fff6"}} : new String[][]{{"ee01", "ee02", "ee03"}, {"ff01", "ff02", "ff03"}};
        for (String[] u : services) s.addDiscoverableService(service(u));
        gatt = g;
        notifying.clear();
        message.reset();
        loggedIn = false;
        radio.execute(() -> {
            pause(50);
            s.notifyConnection(address);
        });
    }

    // The first characteristic notifies (ak writes to it too), the second, if any, takes gw writes.
    private static BluetoothGattService service(String[] u) {
        BluetoothGattService service = new BluetoothGattService(uuid(u[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid(u[1]),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | write, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (u.length > 2) service.addCharacteristic(new BluetoothGattCharacteristic(uuid(u[2]), write, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    private static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    // Sits between the shadow gatt and the app's callback to see the link state, the enabled notifications and the writes.
    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            connected = state == BluetoothProfile.STATE_CONNECTED;
            loggedIn &= connected;
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying.add(d.getCharacteristic().getUuid());
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            BluetoothGattService service = c.getService();
            writes.add(v);
            radio.execute(() -> {
                if ("ak".equals(mf)) ak(service, v);
                else gwFrame(service, v);
            });
            app.onCharacteristicWrite(g, c, status);
        }
    };

    // Notifies on the service's first characteristic, once the app has enabled it. A copy carries the value so the
    // app's own writes to fff6 cannot overwrite it in flight.
    private void send(BluetoothGattService service, byte[] value) {
        BluetoothGattCharacteristic c = service.getCharacteristics().get(0);
        if (!connected || !notifying.contains(c.getUuid())) return;
        BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(c.getUuid(), c.getProperties(), c.getPermissions());
        out.setValue(value);
        app.onCharacteristicChanged(gatt, out, value);
    }

    // ------------------- ak -------------------

    private void ak(BluetoothGattService s, byte[] v) {
        String text = new String(v, 1, v.length - 1, StandardCharsets.UTF_8);
        switch (v[0] & 0xFF) {
            case 0x8F: login(s, text); break;
            case 0x0F: password = text.substring(0, Math.min(4, text.length())); send(s, v); break;
            case 0x21: clock = Arrays.copyOfRange(v, 1, v.length); send(s, cat(0x41)); break;
            case 0x22: name = text; send(s, cat(0x42, name)); break;
            case 0x23: label = text; send(s, cat(0x43, label)); break;
            case 0x28: oilName = text.split("\0")[0]; send(s, cat(0x48, pad(oilName, 16))); break;
            case 0x2A:
                if (v.length >= 14) {   // one timer: aroma, index, show, on + repeat, on time, off time, grade, custom work, pause
                    timers[v[2] - 1] = v[3] == 0 ? null : new int[]{(v[4] & 0x80) >> 7, v[4] & 0x7F, v[5], v[6], v[7], v[8], v[9]};
                    if (v[9] == 0) { customWork = u16(v, 10); customPause = u16(v, 12); }
                    send(s, cat(0x4A, Arrays.copyOfRange(v, 1, v.length)));
                } else {                // the aroma's fan and mist switches
                    fan = (v[3] & 2) == 0 ? 0 : Math.max(fan, 1);
                    mist = (v[3] & 1) == 1;
                    send(s, control());
                }
                break;
            case 0x2B: oilTotal = u16(v, 2); oil = u16(v, 4); send(s, cat(0x4B, 100, u16(oilTotal), u16(oil))); break;
            case 0x2D:
                power = (v[1] & 1) == 1;
                fan = (v[1] & 2) == 0 ? 0 : Math.max(fan, 1);
                lamp = (v[1] & 0x10) == 0 ? 0 : Math.max(lamp, 1);
                send(s, control());
                break;
            case 0x30: fog = u16(v, 2) / 100f; send(s, cat(0x50, 1, v[2], v[3], v[4], v[5], u16(oil))); break;
            case 0x31: lamp = v[3]; send(s, cat(0x51, v[1], 0, lamp)); break;
            case 0x52: send(s, cat(0x52, imei)); break;
            case 0x32:
                JSONObject wifi = JSON.parseObject(text);
                ssid = wifi.getString("ssid");
                wifiPassword = wifi.getString("pwd");
                send(s, cat(0x53, network));
                break;
            case 0x86: send(s, cat(0x86, pcb)); break;
            case 0x88: send(s, cat(0x88, mcu)); break;
            case 0x84: send(s, cat(0x84, limits())); break;
            default: break;                 // acknowledgements (0xC1...), heartbeat 0xE0
        }
    }

    // 0x8F + 4 digits (+ pair code). A refusal reads "ERROR"; success reads digits, "3.0", the pair code echo, then
    // the feature bytes: 13 = oil, custom gear, fan; 14 = wants acknowledgements, power switch, lamp, oil UI "000".
    private void login(BluetoothGattService s, String text) {
        String pw = text.substring(0, Math.min(4, text.length())), code = text.substring(pw.length());
        if (!pw.equals(password)) {
            send(s, cat(0x8F, "ERROR"));
        } else if (needsPairCode && code.isEmpty()) {
            send(s, cat(0x8F, pw + "3.0"));  // 3.0 without data: the app logs in again with the pair code
        } else {
            loggedIn = true;
            send(s, cat(0x8F, pw + "3.0" + (code.length() >= 2 ? code.substring(0, 2) : "OK") + "00", 0, 0x15, features, 0, 0, 0));
            send(s, cat(0x42, name));
            send(s, cat(0x43, label));
            send(s, cat(0x44, pad(pcb, 16), mcu));
            send(s, cat(0x46, gears.length, limits()));
            send(s, cat(0x47, gearBytes(false)));
            send(s, cat(0x48, pad(oilName, 16)));
            send(s, cat(0x4B, 100, u16(oilTotal), u16(oil)));
            send(s, cat(0x50, 1, u16(Math.round(fog * 100)), 0, 0, u16(oil)));
            send(s, control());
            send(s, cat(0x51, 0, 0, lamp));
            for (int i = 0; i < timers.length; i++) {
                int[] t = timers[i];
                send(s, t == null ? cat(0x4A, 1, i + 1, new byte[6], 1, new byte[4])
                        : cat(0x4A, 1, i + 1, 1, t[0] << 7 | t[1], t[2], t[3], t[4], t[5], t[6], u16(customWork), u16(customPause)));
            }
            send(s, typeIndex > 0 ? cat(0x89, typeIndex) : cat(0x45, type));   // the app opens its control page on the type
            // it reports its versions after login, once the control page is up, so the about list fills
            new Thread(() -> { pause(1000); radio.execute(() -> send(s, cat(0x44, pad(pcb, 16), mcu))); }).start();
        }
    }

    private byte[] control() {              // 0x4D bits: lamp, 1, demo, fan, power
        return cat(0x4D, (lamp > 0 ? 0x10 : 0) | 8 | (fan > 0 ? 2 : 0) | (power ? 1 : 0));
    }

    private byte[] limits() {               // custom gear work min/max, pause min/max (seconds)
        return cat(u16(5), u16(900), u16(5), u16(900));
    }

    private byte[] gearBytes(boolean counted) {
        byte[] b = counted ? cat(gears.length) : new byte[0];
        for (int[] gear : gears) b = cat(b, u16(gear[0]), u16(gear[1]));
        return b;
    }

    // ------------------- gw -------------------

    // Frames are [id][index from 1][up to 18 bytes]; one shorter than 20 bytes ends the message.
    private void gwFrame(BluetoothGattService s, byte[] v) {
        if (v.length < 2) return;
        if (v[1] == 1) message.reset();
        message.write(v, 2, v.length - 2);
        if (v.length < 20) {
            byte[] m = message.toByteArray();
            message.reset();
            gw(s, m);
        }
    }

    private void gw(BluetoothGattService s, byte[] m) {
        if (m.length < 2) {                 // 01 01 00 after the login: the app asks for everything
            if (m.length == 1 && m[0] == 0) report(s, 1, 2, 3, 4, 5, 6, 8, 11, 14, 15);
            return;
        }
        Map<Integer, byte[]> in = new LinkedHashMap<>();
        if (encrypted) {
            JSONObject o = HexConver.dataDecrypt(m.clone(), mac);
            if (o.containsKey("CID")) {     // Wi-Fi provisioning: the app waits for a reply that holds "MAC"
                ssid = o.getJSONObject("PL").getString("SSID");
                wifiPassword = o.getJSONObject("PL").getString("Password");
                JSONObject r = new JSONObject();
                r.put("CID", o.get("CID"));
                r.put("MAC", mac);
                sendGw(s, HexConver.dataEncrypt(r, mac));
                return;
            }
            JSONObject data = o.getJSONObject("data");
            for (String key : data.keySet()) {
                JSONObject dp = data.getJSONObject(key);
                Object value = dp.get("value");
                in.put(Integer.valueOf(key), !(value instanceof String) ? cat(dp.getIntValue("value"))
                        : dp.getIntValue("type") == 0xBF ? ((String) value).getBytes(StandardCharsets.UTF_8) : unhex((String) value));
            }
        } else {                            // FF count, then [point(2)][type][value] or [point(2)][type][length(2)][payload]
            for (int i = 2; i + 4 <= m.length; ) {
                int id = u16(m, i);
                if (!Arrays.asList(1, 2, 3, 4, 8, 11, 13, 15).contains(id)) break;   // name, password and time go without header
                if (id == 1 || id == 3) {
                    in.put(id, new byte[]{m[i + 3]});
                    i += 4;
                } else {
                    in.put(id, Arrays.copyOfRange(m, i + 5, i + 5 + u16(m, i + 3)));
                    i += 5 + u16(m, i + 3);
                }
            }
        }
        List<Integer> back = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> e : in.entrySet()) {
            byte[] p = e.getValue();
            switch (e.getKey()) {
                case 1: power = p[0] == 1; break;
                case 2: fan = p[2] & 0xFF; break;
                case 3: lock = p[0] == 1; break;
                case 4: tasks(p); break;
                case 6: name = new String(p, StandardCharsets.UTF_8).trim(); break;
                case 8: if ((p[0] & 0xFF) == 0x71) { oilTotal = u16(p, 1); oil = u16(p, 5); fog = u16(p, 7) / 1000f; } break;
                case 10: clock = p; continue;
                case 11: lamp = p[1]; break;
                case 13:                    // 01 + digits: login; C0 + digits: new password
                    String pw = new String(p, 1, p.length - 1, StandardCharsets.US_ASCII);
                    if (p[0] == 1) loggedIn = pw.equals(password);
                    else password = pw;
                    verdict = p[0] == 1 ? (loggedIn ? 0xA1 : 0xA0) : 0xC1;
                    break;
                case 15: customWork = u16(p, 0); customPause = u16(p, 2); break;
                default: continue;
            }
            back.add(e.getKey());
        }
        if (!back.isEmpty()) report(s, back.stream().mapToInt(Integer::intValue).toArray());
    }

    // Point 4 from the app: [0, count, tasks of 7, 1, 0, 0, power, 2, 0, 0, power], or with the two mode bytes first.
    private void tasks(byte[] p) {
        int o = p.length == 12 + 7 * (p[3] & 0xFF) ? 2 : 0;
        timers = new int[5][];
        for (int i = 0, s = o + 2; i < Math.min(p[o + 1], 5); i++, s += 7) {
            timers[i] = new int[]{(p[s] & 0x80) >> 7, p[s] & 0x7F, p[s + 1], p[s + 2], p[s + 3], p[s + 4], p[s + 6]};
        }
    }

    // {type, value}: 0x01 switch and 0x11 byte values are ints, 0xBF is text, 0xAF bytes.
    private Object[] point(int id) {
        switch (id) {
            case 1: return new Object[]{0x01, power ? 1 : 0};
            case 2: return new Object[]{0xAF, cat(1, fanMax, fan)};
            case 3: return new Object[]{0x11, lock ? 1 : 0};
            case 4:                         // interval mode, tasks, no countdown (100:00) at gear 1, quick fragrance off
                byte[] b = cat(0, 0, 0, (int) Arrays.stream(timers).filter(t -> t != null).count());
                for (int[] t : timers) if (t != null) b = cat(b, t[0] << 7 | t[1], t[2], t[3], t[4], t[5], 1, t[6]);
                return new Object[]{0xAF, cat(b, 1, 100, 0, 1, 2, 0, 5, 0)};
            case 5: return new Object[]{0xBF, pcb + " " + mcu};
            case 6: return new Object[]{0xBF, name};
            case 8: return new Object[]{0xAF, cat(0x71, u16(oilTotal), u16(oil), u16(oil), u16(Math.round(fog * 1000)), new byte[4])};
            case 11: return new Object[]{0xAF, cat(1, lamp > 0 ? 1 : 0)};
            case 13: return new Object[]{0x11, verdict};
            case 14: return new Object[]{0xAF, gearBytes(true)};
            default: return new Object[]{0xAF, cat(u16(customWork), u16(customPause), limits())};
        }
    }

    // Encrypted: {"data":{"id":{"value":..,"type":..}},"time":..} XORed with the MAC; plain: FF, count, binary points.
    private void report(BluetoothGattService s, int... ids) {
        if (encrypted) {
            JSONObject data = new JSONObject(true);
            for (int id : ids) {
                Object[] p = point(id);
                JSONObject dp = new JSONObject(true);
                dp.put("value", p[1] instanceof byte[] ? hex((byte[]) p[1]) : p[1]);
                dp.put("type", p[0]);
                data.put(String.valueOf(id), dp);
            }
            JSONObject o = new JSONObject(true);
            o.put("data", data);
            o.put("time", System.currentTimeMillis() / 1000);
            sendGw(s, HexConver.dataEncrypt(o, mac));
        } else {
            byte[] b = cat(0xFF, ids.length);
            for (int id : ids) {
                Object[] p = point(id);
                byte[] value = p[1] instanceof String ? ((String) p[1]).getBytes(StandardCharsets.UTF_8) : p[1] instanceof byte[] ? (byte[]) p[1] : null;
                b = cat(b, 0, id, p[0], value == null ? cat(p[1]) : cat(u16(value.length), value));
            }
            sendGw(s, b);
        }
    }

    private void sendGw(BluetoothGattService s, byte[] m) {
        int id = new Random().nextInt(255);
        for (int i = 0, n = 1; ; i += 18, n++) {
            int k = Math.min(18, m.length - i);
            send(s, cat(id, n, Arrays.copyOfRange(m, i, i + k)));
            if (k < 18) return;
        }
    }

    // ------------------- bytes -------------------

    // Joins ints (one byte each), strings (UTF-8) and byte arrays.
    static byte[] cat(Object... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] x = p instanceof byte[] ? (byte[]) p : p instanceof String ? ((String) p).getBytes(StandardCharsets.UTF_8) : new byte[]{((Number) p).byteValue()};
            b.write(x, 0, x.length);
        }
        return b.toByteArray();
    }

    static byte[] pad(String s, int n) {   // a fixed field, zero-filled
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), n);
    }

    static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
