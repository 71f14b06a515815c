/*
 * Encodes the scheduled spray tasks of the first aroma model into a device command and sends it
 * over Bluetooth. ctrlTasksAndPower converts the visible time models to Task objects, stores them
 * in DevicePropertyLocal and hands them to handleTasks. handleTasks picks an encrypted JSON form
 * or a raw byte frame, depending on DeviceInfoModel's isEncrypt flag. Both encoders share the same
 * 7-byte task record and an 8-byte countdown and quick-fragrance trailer, and both add six 16-bit
 * custom-gear values when a task has power 0. Conversion must run first, because it creates and
 * fills the custom-gear model the encoders read.
 */
package com.VALREVIO.ChengHao.Other;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Device.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Device.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CountDownModel;
import com.VALREVIO.ChengHao.Device.Data.gw.CustomizeGearModel;
import com.VALREVIO.ChengHao.Device.Data.gw.DP;
import com.VALREVIO.ChengHao.Device.Data.gw.DevicePropertyLocal;
import com.VALREVIO.ChengHao.Device.Data.gw.LevelMode;
import com.VALREVIO.ChengHao.Device.Data.gw.QuickFragranceModel;
import com.VALREVIO.ChengHao.Device.Data.gw.Task;

import java.util.ArrayList;
import java.util.List;

public class GwBleCtrl {
    /**
     * Any exception is logged and dropped, so callers get no sign that the write failed or was
     * skipped.
     */
    public static void ctrlTasksAndPower(){
        try {
            // 任务下发
            List<Task> tasks = convertDeviceTimeModelsToTasks(DeviceInfoModel.getInstance().getAromaModel(0).getShowTimeList());
            DevicePropertyLocal.getInstance().setTasks(tasks);
            byte[] data = handleTasks(tasks);
            Log.d("Scent", "ctrlTasksAndPower data -> " + HexConver.bytesToString(data));
            BluetoothManager.getInstance().writeGwData(data);
        }
        catch (Exception e){
            Log.e("Scent", "ctrlTasksAndPower error:" + e.getLocalizedMessage());
        }
    }

    /**
     * isEncrypt true selects the DP/JSON path sealed with the device MAC; otherwise the raw frame
     * is returned.
     */
    public static byte[] handleTasks(List<Task> tasks){
        return DeviceInfoModel.getInstance().isEncrypt ? handleWifiTasks(tasks) : handleBleTasks(tasks);
    }

    /**
     * Produces DP 4 (type 175), holding the task block as uppercase hex. When a task has power 0,
     * it also produces DP 15 with the gear values. It then encrypts the DP JSON with the device
     * MAC.
     */
    public static byte[] handleWifiTasks(List<Task> tasks){
        List<DP> dps = new ArrayList<>();
        List<byte[]> bytes = new ArrayList<>();
        boolean fragrance = false;
        bytes.add(new byte[]{});
        // A zero byte, then the task count as one byte; the cast keeps only the low 8 bits of the
        // count.
        bytes.add(new byte[]{0, (byte) tasks.size()});
        for (Task task : tasks){
            boolean status = task.isEnabled();
            Boolean[] repeat = task.getDays();

            // Power 0 marks a custom-gear task, which triggers the gear DP below.
            if(task.getPower() == 0){
                fragrance = true;
            }

            byte config = 0;
            // Bit 7 holds the enabled flag and bit i the day in slot i. For example, enabled with
            // slots 0 and 6 set gives 0x80 | 0x01 | 0x40 = 0xC1; null slots leave their bit clear.
            config = (byte)(status ? config | (1<<7) : config);
            for (int i = 0; i < repeat.length; i++) {
                if(repeat[i] == null) continue;
                config = (byte)(repeat[i] ? config | (1<<i) : config);
            }

            // Record order is config, start hour, start minute, end hour, end minute, spray,
            // power, each narrowed to a byte.
            byte[] taskBytes = new byte[]{
                    config,
                    (byte) task.getStartHour(),
                    (byte) task.getStartMinute(),
                    (byte) task.getEndHour(),
                    (byte) task.getEndMinute(),
                    (byte) task.getSpray(),
                    (byte) task.getPower()
            };
            bytes.add(taskBytes);
        }
        CountDownModel countDownModel = DevicePropertyLocal.getInstance().getCountDown();
        QuickFragranceModel quickFragranceModel = DevicePropertyLocal.getInstance().getQuickFragrance();
        // Two 4-byte records tagged 1 and 2, carrying countdown and quick-fragrance power; a
        // missing model sends power 0.
        bytes.add(new byte[]{
                (byte) 1,
                (byte) 0,
                (byte) 0,
                (byte) (countDownModel != null ? countDownModel.getPower() : 0),
                (byte) 2,
                (byte) 0,
                (byte) 0,
                (byte) (quickFragranceModel != null ? quickFragranceModel.getPower() : 0)
        });
        byte[] data = BluetoothDataParser.mergeByteArrays(bytes);
        String tasksStr = HexConver.bytesToString(data);
        dps.add(new DP(4, 175, tasksStr));

        if(fragrance){
            bytes = new ArrayList<>();
            // Reads the model that convertDeviceTimeModelsToTasks creates for custom-grade
            // entries; each of the six values is written as a big-endian pair.
            CustomizeGearModel model = DevicePropertyLocal.getInstance().getCustomizeGear();
            bytes.add(toTwoBytes(model.getRunSeconds()));
            bytes.add(toTwoBytes(model.getPauseSeconds()));
            bytes.add(toTwoBytes(model.getMinRunSeconds()));
            bytes.add(toTwoBytes(model.getMaxRunSeconds()));
            bytes.add(toTwoBytes(model.getMinPauseSeconds()));
            bytes.add(toTwoBytes(model.getMaxPauseSeconds()));
            data = BluetoothDataParser.mergeByteArrays(bytes);
            String gearStr = HexConver.bytesToString(data);
            dps.add(new DP(15, 175, gearStr));
        }

        return HexConver.dataEncrypt(dps, DeviceInfoModel.getInstance().mac);
    }

    /**
     * Parts are merged in this order: [0xFF, level], a 2-byte length, [0, count], one 7-byte
     * record per task, the 8-byte trailer and, for level 2, the 12-byte gear block.
     */
    public static byte[] handleBleTasks(List<Task> tasks){
        List<byte[]> bytes = new ArrayList<>();
        bytes.add(new byte[]{});
        // Length is 7 bytes per task plus 12, which covers this length field, the count pair and
        // the trailer (2 + 2 + 8) plus the records. For example, 2 tasks give 26. The gear block
        // is not counted.
        bytes.add(toTwoBytes(tasks.size() * 7 + 4 + 4 + 4));
        bytes.add(new byte[]{});
        bytes.add(new byte[]{0, (byte) tasks.size()});
        boolean fragrance = false;
        for (Task task : tasks){
            boolean status = task.isEnabled();
            Boolean[] repeat = task.getDays();

            if(task.getPower() == 0){
                fragrance = true;
            }

            byte config = 0;
            config = (byte)(status ? config | (1<<7) : config);
            for (int i = 0; i < repeat.length; i++) {
                if(repeat[i] == null) continue;
                config = (byte)(repeat[i] ? config | (1<<i) : config);
            }

            byte[] taskBytes = new byte[]{
                    config,
                    (byte) task.getStartHour(),
                    (byte) task.getStartMinute(),
                    (byte) task.getEndHour(),
                    (byte) task.getEndMinute(),
                    (byte) task.getSpray(),
                    (byte) task.getPower()
            };
            bytes.add(taskBytes);
        }
        CountDownModel countDownModel = DevicePropertyLocal.getInstance().getCountDown();
        QuickFragranceModel quickFragranceModel = DevicePropertyLocal.getInstance().getQuickFragrance();
        bytes.add(new byte[]{
                (byte) 1,
                (byte) 0,
                (byte) 0,
                (byte) (countDownModel != null ? countDownModel.getPower() : 0),
                (byte) 2,
                (byte) 0,
                (byte) 0,
                (byte) (quickFragranceModel != null ? quickFragranceModel.getPower() : 0)
        });

        // Level 2 signals that the gear block follows; level 1 means tasks only.
        int level = 1;
        if(fragrance){
            level = 2;
            bytes.add(new byte[]{});
            CustomizeGearModel model = DevicePropertyLocal.getInstance().getCustomizeGear();
            bytes.add(toTwoBytes(model.getRunSeconds()));
            bytes.add(toTwoBytes(model.getPauseSeconds()));
            bytes.add(toTwoBytes(model.getMinRunSeconds()));
            bytes.add(toTwoBytes(model.getMaxRunSeconds()));
            bytes.add(toTwoBytes(model.getMinPauseSeconds()));
            bytes.add(toTwoBytes(model.getMaxPauseSeconds()));
        }

        // Inserted at the front last, because the level is known only after scanning the tasks.
        bytes.add(0, new byte[] { (byte) 0xFF, (byte) level});

        return BluetoothDataParser.mergeByteArrays(bytes);
    }

    /**
     * Skips null and hidden models, so the output can be shorter than the input. Custom-grade
     * models become power 0 and also change shared state: they ensure a CustomizeGearModel exists,
     * switch the level mode to CustomizeGear and copy the model's work and stop times into run and
     * pause seconds. With several such models, the last one's times win.
     */
    public static List<Task> convertDeviceTimeModelsToTasks(List<DeviceTimeModel> models) {
        List<Task> tasks = new ArrayList<Task>();
        for (DeviceTimeModel model : models) {
            if(model == null || !model.isShow()) { continue; }
            Task task = new Task();
            task.setEnabled(model.isTimeOnOff());
            // The repeat string becomes seven day slots via DataUtil.convertStringToBoolean; a
            // null or short string gives no days.
            task.setDays(DataUtil.convertStringToBoolean(model.getRepeat()));
            task.setStartHour(model.getHourOn());
            task.setStartMinute(model.getMinuteOn());
            task.setEndHour(model.getHourOff());
            task.setEndMinute(model.getMinuteOff());
            if(model.isCustomGrade()){
                task.setPower(0);
            }
            else{
                task.setPower(model.getGrade());
            }

            task.setSpray(1);

            if(model.isCustomGrade()){
                if(DevicePropertyLocal.getInstance().getCustomizeGear() == null)
                {
                    DevicePropertyLocal.getInstance().setCustomizeGear(new CustomizeGearModel());
                }
                DevicePropertyLocal.getInstance().setLevelMode(LevelMode.CustomizeGear);
                DevicePropertyLocal.getInstance().getCustomizeGear().setRunSeconds(model.getCustomWork());
                DevicePropertyLocal.getInstance().getCustomizeGear().setPauseSeconds(model.getCustomStop());
            }

            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Big-endian low 16 bits, e.g. 300 gives {0x01, 0x2C}; values above 65535 lose their higher
     * bits.
     */
    private static byte[] toTwoBytes(int value) {
        byte highByte = (byte) ((value >> 8) & 0xFF);
        byte lowByte = (byte) (value & 0xFF);
        return new byte[]{highByte, lowByte};
    }
}
