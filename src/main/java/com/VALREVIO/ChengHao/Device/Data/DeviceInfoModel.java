package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.Other.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 当前设备的共享数据（MyService 断开时置空，getInstance 重新创建）
 */
public class DeviceInfoModel {
    public static DeviceInfoModel instance;
    // 配对码：登录时附在密码后，设备回复前两位（占位值，需与设备固件一致）
    public static String pairCode = "00";

    public List<AromaModel> aromaModelList = new ArrayList<>();
    public List<GradeModel> gradeModelList = new ArrayList<>();
    public LampModel lampModel = new LampModel();
    public TotalControlModel controlModel = new TotalControlModel();

    public String PCBVersion = "";
    public String equipmentVersion = "";
    public String deviceName = "";
    public String deviceLabel = "";
    public String appendName = "";
    public String deviceType = "";
    public String oilUI = "000";        // 000 总量/余量, 010 估算, 011 可编辑余量, 100 百分比
    public String mac;
    public String mf = "";              // ak 或 gw
    public String iotId;
    public String productKey;
    public String productName;

    public double blueVersion;          // 2.0、3.0；4.0 为 gw
    public boolean hidVersion;
    public boolean reply;               // 需要回复确认
    public boolean custom;              // 支持自定义档位
    public boolean oil;
    public boolean battery;
    public boolean roundBattery;
    public boolean manyAroma;
    public boolean fan;
    public boolean lock;
    public boolean heart;               // 每 5 秒发送心跳
    public boolean isEncrypt;
    public boolean state;               // 云端在线

    public int pid;
    public int maxGrade;
    public int customOnMin;
    public int customOnMax;
    public int customOffMin;
    public int customOffMax;
    public int batteryAmount;

    public static DeviceInfoModel getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoModel.class) {
                instance = new DeviceInfoModel();
            }
        }
        return instance;
    }

    // i 从 0 开始；不存在时补建到 i（index 从 1 开始，雾化默认开）
    public AromaModel getAromaModel(int i) {
        while (aromaModelList.size() <= i) {
            AromaModel aromaModel = new AromaModel();
            aromaModel.index = aromaModelList.size() + 1;
            aromaModel.totalFog = true;
            aromaModelList.add(aromaModel);
        }
        return aromaModelList.get(i);
    }

    // 同步时间帧：指令（2.0 为 0x02，3.0 为 0x21）+ 年 月 日 星期(0 为星期日) 时 分 秒
    public byte[] getTime() {
        byte[] time = DataUtil.calendarToByteArray(Calendar.getInstance());
        byte[] bytes = new byte[time.length + 1];
        bytes[0] = (byte) (blueVersion == 2.0 ? 0x02 : 0x21);
        System.arraycopy(time, 0, bytes, 1, time.length);
        return bytes;
    }

    // SA_/SE_ 前缀存入 appendName，写名字时再拼回
    public void setDeviceName(String name) {
        name = name == null ? "" : name.replace("\u0000", "").trim();
        appendName = name.startsWith("SA_") || name.startsWith("SE_") ? name.substring(0, 3) : "";
        deviceName = name.substring(appendName.length());
    }
}
