/*
 * Holds one gear as a pair of run and pause values and decodes lists of such pairs. Both parsers
 * read a count followed by that many four-byte groups, each made of two unsigned 16-bit big-endian
 * values. The String form takes hex text and the byte[] form takes raw bytes.
 */
package com.VALREVIO.ChengHao.Device.Data.gw;

import java.util.ArrayList;
import java.util.List;

public class GearMode {
    private int run;
    private int pause;

    public GearMode(int run, int pause) {
        this.run = run;
        this.pause = pause;
    }

    public int getRun() {
        return run;
    }

    public void setRun(int run) {
        this.run = run;
    }

    public int getPause() {
        return pause;
    }

    public void setPause(int pause) {
        this.pause = pause;
    }


    /**
     * 解析工作档位（十六进制字符串）
     */
    public static List<GearMode> parseHexData(String hexData) {
        // For "010003000A" the count is 0x01, and the single group gives run 0x0003 = 3 and pause
        // 0x000A = 10. Null or empty input gives an empty list. Input that is too short or not hex
        // throws IllegalArgumentException; the length error thrown inside the try is caught and
        // rethrown with an "Error parsing hex data" message.
        if (hexData == null || hexData.isEmpty()) {
            return new ArrayList<>();
        }

        // Trimming happens before the length checks, so spaces around the text are ignored.
        hexData = hexData.trim();
        if (hexData.length() < 2) {
            throw new IllegalArgumentException("Invalid hex string length: " + hexData.length());
        }

        List<GearMode> result = new ArrayList<>();
        try {
            // 解析前1字节（groupSize）
            int groupSize = Integer.parseInt(hexData.substring(0, 2), 16);

            // 检查数据长度是否足够
            int expectedLength = 2 + groupSize * 8;
            // A groupSize of 3 needs at least 2 + 3 * 8 = 26 hex characters; any characters after
            // the last group are ignored.
            if (hexData.length() < expectedLength) {
                throw new IllegalArgumentException("Invalid data length: Expected at least " + expectedLength + ", got " + hexData.length());
            }

            for (int i = 0; i < groupSize; i++) {
                int start = 2 + i * 8; // 每组8个字符（4字节）

                int endIndex = start + 8;
                if (endIndex > hexData.length()) {
                    break;
                }

                // 解析 2 字节为 int
                int operatingSeconds = Integer.parseInt(hexData.substring(start, start + 4), 16);
                int pauseSeconds = Integer.parseInt(hexData.substring(start + 4, start + 8), 16);

                result.add(new GearMode(operatingSeconds, pauseSeconds));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error parsing hex data: " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * 解析工作档位（字节数组）
     */
    public static List<GearMode> parseHexData(byte[] bytes) {
        // Unlike the String form, this one prints to standard error and returns an empty list when
        // the array is too short, instead of throwing. For {0x01, 0x01, 0x2C, 0x00, 0x05} the
        // count is 1, run is 0x012C = 300 and pause is 5.
        if (bytes == null || bytes.length == 0) {
            return new ArrayList<>();
        }

        // 解析前1字节（groupSize）
        int groupSize = bytes[0] & 0xFF;

        // 检查数据长度是否足够（1 字节 groupSize + groupSize * 4 字节）
        int expectedLength = 1 + groupSize * 4;
        if (bytes.length < expectedLength) {
            System.err.println("Invalid byte array length: expected at least " + expectedLength + ", got " + bytes.length);
            return new ArrayList<>();
        }

        List<GearMode> result = new ArrayList<>();
        for (int i = 0; i < groupSize; i++) {
            int start = 1 + i * 4; // 每组 4 字节

            // 防止越界
            if (start + 4 > bytes.length) {
                break;
            }

            // 解析 2 字节为 int
            int operatingSeconds = ((bytes[start] & 0xFF) << 8) | (bytes[start + 1] & 0xFF);
            int pauseSeconds = ((bytes[start + 2] & 0xFF) << 8) | (bytes[start + 3] & 0xFF);

            result.add(new GearMode(operatingSeconds, pauseSeconds));
        }

        return result;
    }

}
