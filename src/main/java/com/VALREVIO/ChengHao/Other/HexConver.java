/*
 * Conversion helpers between bytes, integers and hex or binary text, plus the JSON framing used
 * for encrypted device data. buildDpJson wraps a list of DP points into a data map with a seconds
 * timestamp. dataEncrypt serialises that map and XORs it against a running index seeded from a
 * random byte and one byte of the MAC. dataDecrypt reverses this using the seed stored as the
 * first byte. GwBleCtrl uses bytesToString for logging and DP payloads, and dataEncrypt for the
 * Wi-Fi form of task commands.
 */
package com.VALREVIO.ChengHao.Other;

import android.util.Log;

import com.VALREVIO.ChengHao.Device.Data.gw.DP;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class HexConver {
    /**
     * Identity table: entry i holds i, so XOR with DICTIONARY[index] equals XOR with the index
     * itself.
     */
    private static final int[] DICTIONARY = new int[256];
    static { for (int i = 0; i < DICTIONARY.length; i++) DICTIONARY[i] = i; }

    /**
     * byte数组转16进制字符串
     */
    public static String bytesToString(byte[] bytes) {
        // Returns null, not an empty string, for null or empty input; otherwise gives two
        // uppercase hex digits per byte.
        String resultStr = null;
        if (bytes != null && bytes.length > 0) {
            final StringBuilder sb = new StringBuilder(bytes.length);
            for (final byte b : bytes) {
                StringBuilder sb2 = new StringBuilder(Integer.toHexString(b & 0xFF));
                if (sb2.length() == 1) {
                    sb2.insert(0, "0");
                }
                sb.append(sb2.toString().toUpperCase());
            }
            resultStr = sb.toString();
        }
        return resultStr;
    }


    /**
     * 十六进制转二进制字符串
     *
     * @param hexadecimal
     * @param digit       位数
     * @return
     */
    public static String hexadecimalToBinary(String hexadecimal, int digit) {

        // Parses as base 16, so text beyond the positive int range, such as "FFFFFFFF", or text
        // with non-hex characters throws NumberFormatException.
        int num = Integer.parseInt(hexadecimal, 16);// 将十六进制的字符串转换成十进制的数字
        return intToBinary(num, digit);
    }

    /**
     * 十进制转二进制字符串
     *
     * @param num
     * @param digit
     * @return
     */
    public static String intToBinary(int num, int digit) {
        // Pads with leading zeros to digit characters and, if longer, keeps only the lowest digit
        // bits. For example, (5, 8) gives "00000101" and (300, 8) gives "00101100", which is 300
        // mod 256.
        StringBuilder result = new StringBuilder();
        result.append(Integer.toBinaryString(num));
        while (result.length() < digit) {
            result.insert(0, "0");
        }

        if (result.length() > digit) {
            result.replace(0, result.length() - digit, "");
        }
        return result.toString();
    }

    /**
     * 十进制转十六进制字符串
     *
     * @param num
     * @param digit
     * @return
     */
    public static String intToHexadecimal(int num, int digit) {
        // Lowercase digits, left-padded with zeros but never truncated, so a wider value returns
        // more than digit characters; for example, (255, 4) gives "00ff".
        StringBuilder result = new StringBuilder();
        result.append(Integer.toString(num, 16));

        while (result.length() < digit) {
            result.insert(0, 0);
        }
        return result.toString();
    }

    /**
     * 二进制转十六进制
     *
     * @param binary
     * @param digit  位数
     */
    public static String binaryToHexadecimal(String binary, int digit) {

        // Same padding as intToHexadecimal after parsing base 2, so "11111111" with digit 4 gives
        // "00ff".
        int num = Integer.parseInt(binary, 2);//把二进制的字符串转换成十进制数字
        StringBuilder result = new StringBuilder();
        result.append(Integer.toString(num, 16));

        while (result.length() < digit) {
            result.insert(0, 0);
        }

        return result.toString();
    }

    /**
     * 十六进制字符数组转换为byte数组
     * <p>
     * 假设你的数据是 1A2B3C，实际上应该转换为 0x1A, 0x2B, 0x3C。因此，输入字符串应该是 "1A2B3C"。
     * 现在，你可以调用 hexStringToByteArray 函数将字符串转换为byte数组：
     * String hexString = "1A2B3C";
     * byte[] byteArray = hexStringToByteArray(hexString);
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStringToByteArray(String hexString) {
        // 创建byte数组，长度为十六进制字符串的长度除以2（因为每两个字符构成一个byte）
        int len = hexString.length();
        // An odd-length string throws StringIndexOutOfBoundsException at its last character,
        // because each step reads two characters.
        byte[] byteArray = new byte[len / 2];

        // 遍历十六进制字符串
        for (int i = 0; i < len; i += 2) {
            // 将每两个字符转换为一个byte
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }

        return byteArray;
    }

    /**
     * 将byte数组转换为int数值
     *
     * @param bytes
     * @return
     */
    public static int byteArrayToInt(byte[] bytes) {
        // 初始化int结果
        int result = 0;
        // Big-endian, e.g. {0x01, 0x2C} gives 300; past four bytes, the earliest bytes are shifted
        // out.
        if (bytes == null || bytes.length == 0) return result;
        // 遍历byte数组
        for (byte b : bytes) {
            // 将每个byte左移一个字节，然后与结果进行按位或操作
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * 去除末尾的零值字节
     *
     * @param bytes
     * @return
     */
    public static byte[] trimTrailingZeros(byte[] bytes) {
        // 判断数组是否为空
        if (bytes == null || bytes.length == 0) return new byte[0];
        // 从末尾开始查找第一个非零元素的位置
        int endIndex = bytes.length - 1;
        while (endIndex >= 0 && bytes[endIndex] == 0) { endIndex--; }
        // 处理所有元素都是零的情况
        if (endIndex < 0) return new byte[0];
        // 创建一个新的数组，只包含到第一个非零元素为止的部分
        byte[] trimmedArray = new byte[endIndex + 1];
        System.arraycopy(bytes, 0, trimmedArray, 0, endIndex + 1);
        return trimmedArray;
    }

    /**
     * 中文填充到以byte为单位的长度
     *
     * @param inputString
     * @param desiredLength
     * @return
     */
    public static byte[] padStringToFixedLength(String inputString, int desiredLength) {
        // 处理null字符串，视为空字符串
        inputString = (inputString == null) ? "" : inputString;
        // 将字符串转换为字节数组
        byte[] stringBytes = inputString.getBytes();
        // 创建一个期望长度的字节数组
        byte[] paddedBytes = new byte[desiredLength];
        // 将原始字节数组复制到新的字节数组中
        System.arraycopy(stringBytes, 0, paddedBytes, 0, Math.min(stringBytes.length, desiredLength));
        // The result is always desiredLength bytes. getBytes uses the platform default charset, so
        // a longer string is cut at that byte count, possibly mid-character, and a shorter one is
        // zero-filled.
        return paddedBytes;
    }

    /**
     * 加密json格式的字符串
     * @param dpJson
     * @param mac
     * @return
     */
    public static byte[] dataEncrypt(JSONObject dpJson, String mac) {
        // Serialises with Gson; the output length is the UTF-8 byte count plus one leading seed
        // byte.
        String json = new Gson().toJson(dpJson);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[bytes.length + 1];
        int index = 0;
        // Only a 12-character MAC enables encoding; with any other length, the returned buffer is
        // left as zero bytes.
        if (mac.length() == 12) {
            Random random = new Random();
            index =  random.nextInt(DICTIONARY.length);
            // The MAC byte at characters 8-9 is XORed with the random seed. The seed is stored
            // unchanged in data[0], and the XOR result becomes the starting index; for example,
            // seed 0x10 and MAC byte 0x3A start at 0x2A.
            int temp = index ^ Integer.parseInt(mac.substring(8, 10), 16);

            data[0] = (byte)index;
            index = temp;
            for (int i = 0; i < bytes.length; i++) {
                // Index wraps to 0 after 255, so payloads longer than 256 bytes reuse the same
                // sequence.
                if (index >= DICTIONARY.length) index = 0;
                int hex = DICTIONARY[index];
                data[i + 1] = (byte) (bytes[i] ^ hex);
                index++;
            }
        }
        return data;
    }

    public static byte[] dataEncrypt(List<DP> dps, String mac) {
        JSONObject dp = buildDpJson(dps);
        Log.d("Scent", "dataEncrypt, dpJson:\n" + dp.toJSONString());
        return dataEncrypt(dp, mac);
    }

    /**
     * 解密json格式的字符串
     * @param bytes
     * @param mac
     * @return
     */
    public static JSONObject dataDecrypt(byte[] bytes, String mac) {
        // Decrypts in place, so the caller's array is changed. The start index is recovered as
        // seed ^ MAC byte, matching dataEncrypt. Without a 12-character MAC, or with a single
        // byte, the payload is parsed unchanged.
        if (bytes.length > 1 && mac.length() == 12) {
            int index = Byte.toUnsignedInt(bytes[0]);
            index ^= Integer.parseInt(mac.substring(8, 10), 16);

            for (int i = 1; i < bytes.length; i++) {
                if (index >= DICTIONARY.length) index = 0;
                int hex = DICTIONARY[index];
                bytes[i] ^= hex;
                index++;
            }
        }
        // Drops the seed byte; an empty input array makes copyOfRange throw
        // IllegalArgumentException.
        String json = new String(Arrays.copyOfRange(bytes, 1, bytes.length), StandardCharsets.UTF_8);
        return JSONObject.parseObject(json);
    }

    /**
     * Builds {"data": {"<id>": {"value": v, "type": t}}, "time": epoch seconds}. Boolean values
     * become 1 or 0, and a repeated id keeps only the last point.
     */
    public static JSONObject buildDpJson(List<DP> dps) {
        JSONObject dp = new JSONObject();
        JSONObject data = new JSONObject();
        for (DP point : dps) {
            JSONObject value = new JSONObject();
            Object pointValue = point.getValue();
            if (pointValue instanceof Boolean) {
                value.put("value", ((Boolean) pointValue) ? 1 : 0);
            } else {
                value.put("value", pointValue);
            }
            value.put("type", point.getType());
            data.put(String.valueOf(point.getId()), value);
        }
        dp.put("data", data);
        dp.put("time", System.currentTimeMillis() / 1000);
        return dp;
    }

    /**
     * Joins two bytes big-endian as unsigned, e.g. (0x01, 0x2C) gives 300; intToTwoByteArray
     * splits 0 to 65535 back into the same pair.
     */
    public static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) + (low & 0xff);
    }

    public static byte[] intToTwoByteArray(int value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte)((value >> 8) & 0xff);
        bytes[1] = (byte)(value & 0xff);
        return bytes;
    }
}
