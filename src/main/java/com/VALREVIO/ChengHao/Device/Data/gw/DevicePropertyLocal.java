/*
 * Keeps one shared snapshot of a device's state, reached through getInstance, and turns it into
 * outgoing data or into the app's DeviceInfoModel. Fields are filled through setters and stay null
 * when unknown. toByteArray picks the BLE or Wi-Fi encoding from isEncrypt, and both encoders
 * write only the fields that are non-null. tranToDeviceInfoModel copies the same fields into the
 * DeviceInfoModel singleton, so the setters must run before either call for their values to
 * appear. setInstanceNull drops the snapshot, so the next getInstance starts empty.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.AromaModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.GradeModel;
import com.VALREVIO.ChengHao.Device.Data.LampModel;
import com.VALREVIO.ChengHao.Device.Data.TotalControlModel;
import com.VALREVIO.ChengHao.Other.BluetoothDataParser;
import com.VALREVIO.ChengHao.Other.DataUtil;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class DevicePropertyLocal {
    /**
     * Created lazily by getInstance and cleared by setInstanceNull; it is public, so code
     * elsewhere can also replace it directly.
     */
    public static DevicePropertyLocal instance;//单例
    private Boolean on;//设备开关机状态
    private String name;//设备名称
    private String mac;//设备的mac
    private String password;//设备密码
    private Boolean initialed;//设备是否已经初始化
    private Fan fan;//风扇信息
    private Boolean supportLock;//查询设备是否支持童锁功能
    private Boolean lock;//设备童锁状态
    private Mode mode;//当前设备使用的模式
    private LevelMode levelMode;//当前设备使用的档位模式
    private List<Task> tasks;//定时任务列表
    private CountDownModel countDown;//倒数计时模式的属性
    private FixedGear manualGear; //手动档位模式的属性
    private QuickFragranceModel quickFragrance;//当前设备快速飘香模式的属性
    private Integer power;//当前设备电量
    private OilRemaining oil;//当前设备香液信息
    private List<Integer> oilNumber;//当前支持的香液数目
    private Calendar currentTime;//设备的时间或当前时间
    private Light light;//设备的小夜灯设置
    private Battery battery;//设备的电池信息
    private Boolean passwordCorrect;//设备的密码是否正确
    private List<GearMode> fixedGear;//设备的固定档位设置
    private CustomizeGearModel customizeGear;//自定义档位设置，工作和停止时间长度
    private String pcbVersion;//pcb板子的版本号
    private String mcuVersion;//mcu的软件版本号
    private String deviceType;//设备类型
    private Integer lightBrightness;//灯的亮度
    private Long lightColor;//灯的颜色
    private List<Integer> oilRemaining;//香液的余量

    /**
     * Its default of false means a fresh instance encodes for BLE until setEncrypt(true) is
     * called.
     */
    public boolean isEncrypt = false;//true是wifi，false是ble


    /**
     * Creates the instance on the first call only; after that, every caller gets the same object
     * until setInstanceNull clears it.
     */
    public static DevicePropertyLocal getInstance() {
        if (instance == null) {
            synchronized (DevicePropertyLocal.class) {
                instance = new DevicePropertyLocal();
            }

        }
        return instance;
    }

    /**
     * After this, getInstance builds a new instance with every field null and isEncrypt false, so
     * all earlier state is lost.
     */
    public static void setInstanceNull(){
        instance = null;
    }

    public byte[] toByteArray() {
        if (!isEncrypt){return toBleByteArray();}
        return toWifiByteArray();
    }

    /**
     * Builds a list of DP entries from the non-null fields, in the order time, name, on, fan,
     * light, lock, oil, and passes it with the mac to HexConver.dataEncrypt. Byte fields are
     * turned into a hex string with HexConver.bytesToString before they are wrapped in a DP. The
     * password is not included here, unlike in toBleByteArray.
     */
    public byte[] toWifiByteArray() {
        List<DP> dps = new ArrayList<>();
        if (getCurrentTime() != null) {
            String currentTimeDPString = HexConver.bytesToString(DataUtil.calendarToByteArray(getCurrentTime()));
            dps.add(new DP(10, 0xAF, currentTimeDPString));
        }
        // An empty name is treated like a null one and sends nothing.
        if (getName() != null && !Objects.equals(getName(), "")) {
            dps.add(new DP(6, 0xBF, getName()));
        }
        if (getOn() != null) {
            // The on state goes out as the number 1 or 0.
            dps.add(new DP(1, 1, getOn() ? 1 : 0));
        }
        if (getFan() != null) {
            Fan fan = getFan();
            // Each fan value is cast to a byte, keeping only its low 8 bits; a level of 300, for
            // example, is sent as 44.
            byte[] fanByte = {(byte) fan.getSize(), (byte) fan.getMaxLevel(), (byte) fan.getCurrentLevel()};
            String fanDPString = HexConver.bytesToString(fanByte);
            dps.add(new DP(2, 0xAF, fanDPString));
        }
        if (getLight() != null) {
            // The first byte is always 1 and the second is 1 when the light is on, 0 when off;
            // supportLight is not sent.
            byte[] lightByte = {(byte) 1, (byte) (getLight().isLightOn() ? 1 : 0)};
            String lightDPString = HexConver.bytesToString(lightByte);
            dps.add(new DP(11, 0xAF, lightDPString));
        }
        if (isLock() != null) {
            dps.add(new DP(3, 0x11, isLock() ? 1 : 0));
        }

        OilRemaining oilRemaining = getOil();
        if (oilRemaining!=null){
            byte[] oilRemainingBytes;
            // Type 0 sends a six-byte block whose last byte is 0xC1 when remainingPercent is set
            // and non-zero, else 0xC0, so remainingPercent 0 and null both give 0xC0. Any other
            // type sends 0x71, then capacity, lastRemaining, remainingPercent and atomization as
            // the two bytes HexConver.intToTwoByteArray returns for each, then four zero bytes: 13
            // bytes in all. A null value is sent as 0.
            if (oilRemaining.type==0){
                oilRemainingBytes=new byte[]{
                        (byte) 0x00, (byte) 0x08, (byte) 0xAF,
                        (byte) 0x00, (byte) 0x01, (byte) ((oilRemaining.remainingPercent!=null&&oilRemaining.remainingPercent.intValue()!=0)?0xC1:0xC0)
                    };
            }else {
                // atomization passes through intValue, so any fractional part is dropped before
                // its two bytes are taken.
                oilRemainingBytes = new byte[]{
                        (byte) 0x71,
                        HexConver.intToTwoByteArray(oilRemaining.capacity != null ? oilRemaining.capacity.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.capacity != null ? oilRemaining.capacity.intValue() : 0)[1],
                        HexConver.intToTwoByteArray(oilRemaining.lastRemaining != null ? oilRemaining.lastRemaining.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.lastRemaining != null ? oilRemaining.lastRemaining.intValue() : 0)[1],
                        HexConver.intToTwoByteArray(oilRemaining.remainingPercent != null ? oilRemaining.remainingPercent.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.remainingPercent != null ? oilRemaining.remainingPercent.intValue() : 0)[1],
                        HexConver.intToTwoByteArray((int) (oilRemaining.atomization != null ? oilRemaining.atomization.intValue() : 0.0F))[0],
                        HexConver.intToTwoByteArray((int) (oilRemaining.atomization != null ? oilRemaining.atomization.intValue() : 0.0F))[1],
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00
                };
            }
            // Both oil layouts go into the same DP, built with the values 8 and 0xAF.
            String remainingData = HexConver.bytesToString(oilRemainingBytes);
            dps.add(new DP(8, 0xAF,remainingData));
        }

        return HexConver.dataEncrypt(dps,mac);

    }

    /**
     * Concatenates one byte array per non-null field with mergeByteArrays, behind a two-byte
     * header of 0xFF and the number of fields written. The fixed-layout entries start with the
     * same values the matching DP gets in toWifiByteArray. In the 0xAF entries, the two bytes
     * after 0xAF equal the number of payload bytes that follow. count goes up once per field, even
     * where two arrays are added.
     */
    public byte[] toBleByteArray() {
        List<byte[]> bytesList = new ArrayList<>();
        int count = 0;
        // Name, password and time each add an empty array and then the raw value; the name is
        // padded by HexConver.padStringToFixedLength to a length of 19.
        if (getName() != null && !Objects.equals(getName(), "")) {
            bytesList.add(new byte[]{});
            bytesList.add(HexConver.padStringToFixedLength(getName(), 19));
            count++;
        }//第一个dp的byte数组
        if (getOn() != null) {
            count++;
            byte[] dpBytes = {
                    (byte) 0x00,
                    (byte) 0x01,
                    (byte) 0x01,
                    getOn() ? (byte) 0x01 : 0x00

            };
            bytesList.add(dpBytes);
        }//开关机状态
        if (getFan() != null) {
            count++;
            Fan fan = getFan();
            // Layout: 0x00 0x02, 0xAF, the length 0x00 0x03, then size, max level and current
            // level, each cast to a byte.
            byte[] dpBytes = {
                    0x00,
                    0x02,
                    (byte) 0xAF,
                    0x00,
                    0x03,
                    (byte) fan.getSize(),
                    (byte) fan.getMaxLevel(),
                    (byte) fan.getCurrentLevel()
            };
            bytesList.add(dpBytes);
        }
        if (isLock() != null) {
            count++;
            // Four bytes: 0x00 0x03, 0x11, then 1 for locked or 0 for unlocked; this entry has no
            // length bytes.
            byte[] dpBytes = {
                    0x00,
                    0x03,
                    (byte) 0x11,
                    (byte) (isLock() ? 0x01 : 0x00)
            };
            bytesList.add(dpBytes);
        }
        if (getLight() != null) {
            count++;
            // Light entry with a payload length of 2: a fixed 1, then the on flag.
            byte[] dpBytes = {
                    0x00,
                    0x0b,
                    (byte) 0xAF,
                    0x00,
                    0x02,
                    0x01,
                    (byte) (getLight().isLightOn() ? 0x01 : 0x00)
            };
            bytesList.add(dpBytes);
        }
        // String.getBytes with US_ASCII replaces any non-ASCII character with '?', so such a
        // password is not sent as typed.
        if (password != null && !password.isEmpty()) {
            count++;
            bytesList.add(new byte[]{});
            bytesList.add(password.getBytes(StandardCharsets.US_ASCII));
        }

        if (getCurrentTime() != null) {
            count++;
            bytesList.add(new byte[]{});
            bytesList.add(DataUtil.calendarToByteArray(getCurrentTime()));
        }

        OilRemaining oilRemaining = getOil();
        if (oilRemaining!=null){
            count++;
            if (oilRemaining.type==0){
                byte[] dpBytes = {
                        0x00, (byte) 0x08, (byte) 0xAF,
                        (byte) 0x00, (byte) 0x01, (byte) ((oilRemaining.remainingPercent!=null&&oilRemaining.remainingPercent.intValue()!=0)?0xC1:0xC0)
                };
                bytesList.add(dpBytes);
            }else {
                // Same 13-byte payload as the Wi-Fi branch for a non-zero type, preceded by 0x00
                // 0x08, 0xAF and the length 0x00 0x0d (13).
                byte[] dpBytes = {
                        0x00, (byte) 0x08, (byte) 0xAF,
                        (byte) 0x00, (byte) 0x0d,
                        (byte) 0x71,
                        HexConver.intToTwoByteArray(oilRemaining.capacity != null ? oilRemaining.capacity.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.capacity != null ? oilRemaining.capacity.intValue() : 0)[1],
                        HexConver.intToTwoByteArray(oilRemaining.lastRemaining != null ? oilRemaining.lastRemaining.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.lastRemaining != null ? oilRemaining.lastRemaining.intValue() : 0)[1],
                        HexConver.intToTwoByteArray(oilRemaining.remainingPercent != null ? oilRemaining.remainingPercent.intValue() : 0)[0],
                        HexConver.intToTwoByteArray(oilRemaining.remainingPercent != null ? oilRemaining.remainingPercent.intValue() : 0)[1],
                        HexConver.intToTwoByteArray((int) (oilRemaining.atomization != null ? oilRemaining.atomization.intValue() : 0.0F))[0],
                        HexConver.intToTwoByteArray((int) (oilRemaining.atomization != null ? oilRemaining.atomization.intValue() : 0.0F))[1],
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x00
                };
                bytesList.add(dpBytes);
            }
        }

        // The header is inserted at index 0 only after every field has been checked, because count
        // is known only then; with no fields set, the list holds only the header 0xFF 0x00.
        bytesList.add(0, new byte[]{(byte) 0xFF, (byte) count});
        return BluetoothDataParser.mergeByteArrays(bytesList);
    }

    /**
     * Copies this snapshot into the DeviceInfoModel singleton. Most null fields leave the earlier
     * model values in place, while reply, the version flags, oil, the device name and mf are set
     * on every call.
     */
    public void tranToDeviceInfoModel(Boolean isDemo) {
        DeviceInfoModel model = DeviceInfoModel.getInstance();

        // The lamp is replaced only when light is known; show comes from supportLight, and state
        // is 1 for on or 0 for off.
        LampModel lampModel=new LampModel();
        if (getLight()!=null){
            lampModel.show=getLight().isSupportLight();
            lampModel.state=getLight().isLightOn()?1:0;
            model.lampModel=lampModel;
        }

        TotalControlModel controlModel = new TotalControlModel();
        if (getOn() != null) {
            controlModel.show = true;
            controlModel.onOff = getOn();
            model.controlModel = controlModel;
        } else {
            // When on is unknown, an existing controlModel is kept; a hidden one is created only
            // when none exists yet.
            if (model.controlModel == null) {
                controlModel.show = false;
                model.controlModel = controlModel;
            }
        }

        model.iotId="";
        model.reply=false;
        model.hidVersion=true;
        model.blueVersion=4.0;
        // A null name falls back to the name BluetoothManager reports; an empty name is still
        // copied.
        if (this.name!=null){
            model.setDeviceName(this.name);
        }else {
            model.setDeviceName(BluetoothManager.getInstance().getDeviceName());
        }
        model.oil=true;
        // mf is null only until the first call completes, because mf is set to "gw" further down;
        // so lock and fan support are decided once, from whether lock and fan were known at that
        // first call.
        if (model.mf == null) {
            model.lock = isLock()!=null;
            model.fan =getFan()!=null;
            model.custom = getCustomizeGear()!=null;
        }

        //总风扇
        AromaModel aromaModel = model.getAromaModel(0);
        // totalFan is set only when both the index-0 aroma model and the fan exist; a current
        // level above 0 counts as running.
        if (getFan()!=null&&aromaModel != null) {
            aromaModel.totalFan = getFan().currentLevel > 0;
        }

        model.roundBattery = true;
        // Unlike lock and fan, custom is refreshed on every call.
        model.custom = getCustomizeGear()!=null;
        model.manyAroma =false;
        model.mf = "gw";

        OilRemaining oilRemaining = getOil();
        if (oilRemaining != null) {
            // The oil fields are copied with each null read as 0.
            aromaModel.index = 1;
            aromaModel.total = oilRemaining.capacity!=null?oilRemaining.capacity.intValue():0;
            aromaModel.remainder = oilRemaining.remainingPercent!=null?oilRemaining.remainingPercent.intValue():0;
            aromaModel.oldOilAmount = oilRemaining.lastRemaining!=null?oilRemaining.lastRemaining.intValue():0;
            // atomization is divided by 1000 to give fogAmount, so 2500 gives 2.5.
            aromaModel.fogAmount = oilRemaining.atomization!=null? oilRemaining.atomization.intValue() / 1000.0F:0.0F;
            // Type 0 selects the oilUI value "100" and any other type "010"; the same split
            // chooses the oil layout in the encoders.
            if (getOil().type==0){
                model.oilUI="100";
            }else {
                model.oilUI="010";
            }
            aromaModel.totalFog = true;
            if (getFan()!=null){
                aromaModel.totalFan = getFan().currentLevel > 0 ;
            }
        }
        // Each GearMode becomes a GradeModel, with work taken from run and pause from pause; a
        // null or empty list leaves the model's existing list unchanged.
        if (fixedGear!=null&&!fixedGear.isEmpty()){
            List<GradeModel> gradeModels = new ArrayList<>();
            for (GearMode gearMode : this.fixedGear) {
                GradeModel gradeModel=new GradeModel();
                gradeModel.work=gearMode.getRun();
                gradeModel.pause=gearMode.getPause();
                gradeModels.add(gradeModel);
            }
            model.gradeModelList=gradeModels;
        }
    }

    @Override
    public String toString() {
        // Lists the state for logging but leaves out name, mac, password, lock, initialed, the
        // version and type strings, the light brightness and colour, and oilRemaining.
        return "DevicePropertyLocal{" +
                "on=" + on +
                fan +
                ", supportLock=" + supportLock +
                ", mode=" + mode +
                ", levelMode=" + levelMode +
                ", tasks=" + tasks +
                ", countDown=" + countDown +
                ", manualGear=" + manualGear +
                ", quickFragrance=" + quickFragrance +
                ", power=" + power +
                oil +
                ", oilNumber=" + oilNumber +
                ", currentTime=" + currentTime +
                ", light=" + light +
                ", battery=" + battery +
                ", passwordCorrect=" + passwordCorrect +
                ", fixedGear=" + fixedGear +
                ", customizeGear=" + customizeGear +
                '}';
    }

    public Boolean getOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    public Fan getFan() {
        return fan;
    }

    public void setFan(Fan fan) {
        this.fan = fan;
    }

    public Boolean isSupportLock() {
        return supportLock;
    }

    public void setSupportLock(Boolean supportLock) {
        this.supportLock = supportLock;
    }

    /**
     * The Calendar is held by reference, so later changes to that object show up in the next
     * encoding.
     */
    public Calendar getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Calendar currentTime) {
        this.currentTime = currentTime;
    }

    public OilRemaining getOil() {
        return oil;
    }

    public void setOil(OilRemaining oil) {
        this.oil = oil;
    }

    /**
     * Null means the lock state is unknown, and both encoders then leave out the lock entry;
     * callers must check for null before unboxing.
     */
    public Boolean isLock() {
        return lock;
    }

    public void setLock(Boolean lock) {
        this.lock = lock;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public LevelMode getLevelMode() {
        return levelMode;
    }

    public void setLevelMode(LevelMode levelMode) {
        this.levelMode = levelMode;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    public CountDownModel getCountDown() {
        return countDown;
    }

    public void setCountDown(CountDownModel countDown) {
        this.countDown = countDown;
    }

    public FixedGear getManualGear() {
        return manualGear;
    }

    public void setManualGear(FixedGear manualGear) {
        this.manualGear = manualGear;
    }

    public QuickFragranceModel getQuickFragrance() {
        return quickFragrance;
    }

    public void setQuickFragrance(QuickFragranceModel quickFragrance) {
        this.quickFragrance = quickFragrance;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Light getLight() {
        return light;
    }

    public void setLight(Light light) {
        this.light = light;
    }

    public Boolean getPasswordCorrect() {
        return passwordCorrect;
    }

    public void setPasswordCorrect(Boolean passwordCorrect) {
        this.passwordCorrect = passwordCorrect;
    }

    public List<GearMode> getFixedGear() {
        return fixedGear;
    }

    public void setFixedGear(List<GearMode> fixedGear) {
        this.fixedGear = fixedGear;
    }

    public CustomizeGearModel getCustomizeGear() {
        return customizeGear;
    }

    public void setCustomizeGear(CustomizeGearModel customizeGear) {
        this.customizeGear = customizeGear;
    }

    public List<Integer> getOilNumber() {
        return oilNumber;
    }

    public void setOilNumber(List<Integer> oilNumber) {
        this.oilNumber = oilNumber;
    }

    public String getPcbVersion() {
        return pcbVersion;
    }

    public void setPcbVersion(String pcbVersion) {
        this.pcbVersion = pcbVersion;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Separate from getOil: neither encoder nor tranToDeviceInfoModel reads this list.
     */
    public List<Integer> getOilRemaining() {
        return oilRemaining;
    }

    public void setOilRemaining(List<Integer> oilRemaining) {
        this.oilRemaining = oilRemaining;
    }

    public Integer getLightBrightness() {
        return lightBrightness;
    }

    public void setLightBrightness(Integer lightBrightness) {
        this.lightBrightness = lightBrightness;
    }

    public Long getLightColor() {
        return lightColor;
    }

    public void setLightColor(Long lightColor) {
        this.lightColor = lightColor;
    }

    public Battery getBattery() {
        return battery;
    }

    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getInitialed() {
        return initialed;
    }

    public void setInitialed(Boolean initialed) {
        this.initialed = initialed;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }
}
