/*
 * Interprets the device's Bluetooth login reply into loginState. It resets the shared
 * DeviceInfoModel, works out the version from the reply text, checks the pairing code and, for
 * 3.0, reads feature flags from the bytes after the text. The int constructor sets a state
 * directly with no parsing.
 */
package com.VALREVIO.ChengHao.Device.Data;

import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PasswordModel {
    // 登录返回的状态
    // {0：正常, 1：配对码不匹配, 2：设备返回ERROR, 3：3.0版但没有数据}
    public int loginState;

    public PasswordModel(int loginState) {
        this.loginState = loginState;
    }

    public PasswordModel(byte[] bytes) {
        // Bytes 1 to 11 are read as text; byte 0 is skipped.
        String info = new String(Arrays.copyOfRange(bytes, 1, Math.min(12, bytes.length)), StandardCharsets.UTF_8);
        // A pair code is accepted when it equals the first two characters of
        // DeviceInfoModel.pairCode or is OK.
        List<String> pairCodeList = Arrays.asList(DeviceInfoModel.pairCode.substring(0, 2), "OK");
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        model.aromaModelList.clear();
        model.gradeModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();
        model.iotId = "";
        model.oilUI = "000";
        model.reply = false;

        // Text of 3 to 6 characters is treated like ERROR; 2 or fewer characters means an HID
        // device treated as 2.0.
        if (info.equals("ERROR") || (info.length() > 2 && info.length() < 7)) {
            // 设备返回错误
            loginState = 2;
        } else {
            if (info.length() > 2) {
                model.hidVersion = false;
                // Characters 4 to 6 are parsed as the version; only 2 and 3 are handled below, and
                // any other value leaves loginState at its default of 0.
                model.blueVersion = Double.parseDouble(info.substring(4, 7));
            } else {
                model.hidVersion = true;
                model.blueVersion = 2.0;
            }

            if (model.blueVersion == 2) {
                // 2.0
                String pairCode = info.length() >= 2 ? info.substring(0, 2) : info;
                model.manyAroma = false;
                model.fan = false;
                loginState = pairCodeList.contains(pairCode) ? 0 : 1;
            } else if (model.blueVersion == 3) {
                // 3.0
                if (bytes.length > 13) {
                    // In 3.0 replies the pair code sits at characters 7 and 8 of the text.
                    String pairCode = info.substring(7, 9);
                    String replyHex = HexConver.bytesToString(bytes);
                    // replyHex is the hex of all bytes, so digits 26-28 are byte 13. Bit string index
                    // 7 is the lowest bit.
                    String byte13Bits = HexConver.hexadecimalToBinary(replyHex.substring(26, 28), 8);
                    model.oil = byte13Bits.charAt(7) == '1';
                    model.battery = byte13Bits.charAt(6) == '1';
                    model.custom = byte13Bits.charAt(5) == '1';
                    model.manyAroma = byte13Bits.charAt(4) == '1';
                    model.fan = byte13Bits.charAt(3) == '1';
                    model.roundBattery = byte13Bits.charAt(0) == '1';

                    if (bytes.length > 14) {
                        String byte14Bits = HexConver.hexadecimalToBinary(replyHex.substring(28, 30), 8);
                        // The low three bits become oilUI, e.g. 010, which IOTDataParse treats as
                        // estimated oil values.
                        model.oilUI = byte14Bits.substring(5);
                        model.lampModel.show = byte14Bits.charAt(3) == '1';
                        model.controlModel.show = byte14Bits.charAt(1) == '1';
                        model.reply = byte14Bits.charAt(0) == '1';
                    }

                    if (bytes.length > 17) {
                        // 托盘灯
                        model.lampModel.ui = bytes[17];
                    }

                    loginState = pairCodeList.contains(pairCode) ? 0 : 1;
                } else {
                    // 没有数据
                    loginState = 3;
                }
            }
        }
    }
}
