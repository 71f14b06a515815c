/*
 * Static helpers that pack device data into bytes and strings: time-of-day pairs, hex text,
 * seven-day repeat flags and calendar timestamps. GwBleCtrl uses convertStringToBoolean to turn a
 * stored repeat string into the per-task day bits.
 */
package com.VALREVIO.ChengHao.Other;

import java.util.Arrays;
import java.util.Calendar;

public class DataUtil {

    /**
     * Reads the first two bytes as unsigned hour and minute; only the pair (100, 0) returns false,
     * and any other pair returns true. Needs at least two bytes.
     */
    public static boolean isCountDown(byte[] bytes) {
        int hour = bytes[0] & 0xFF;
        int minute = bytes[1] & 0xFF;
        return hour != 100 || minute != 0;
    }

    /**
     * Lowercase hex, two characters per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff"; an empty
     * array gives an empty string.
     */
    public static String byteArrayToHexString(byte[] byteArray) {
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : byteArray) {
            String hexValue = String.format("%02x", aByte);
            hexString.append(hexValue);
        }
        return hexString.toString();
    }

    /**
     * Five fixed bytes followed by the same seven date fields as calendarToByteArray, except that
     * the year is stored as an offset from 2000. Month gets +1 because Calendar months start at 0,
     * and DAY_OF_WEEK - 1 maps Sunday to 0 and Saturday to 6.
     */
    public static byte[] toHexByteArray(Calendar calendar) {
        return new byte[]
                {
                        (byte) 0x00, (byte) 0x0a,
                        (byte) 0xaf, (byte) 0x00,
                        (byte) 0x07,
                        (byte) (calendar.get(Calendar.YEAR) - 2000),
                        (byte) (calendar.get(Calendar.MONTH) + 1),
                        (byte) (calendar.get(Calendar.DATE)),
                        (byte) (calendar.get(Calendar.DAY_OF_WEEK)-1),
                        (byte) calendar.get(Calendar.HOUR_OF_DAY),
                        (byte) calendar.get(Calendar.MINUTE),
                        (byte) calendar.get(Calendar.SECOND) };
    }

    /**
     * Slot i sets character i; only the first seven entries are read, and null or false entries
     * stay '0'.
     */
    public static String convertBooleanToString(Boolean[] booleanArray) {
        StringBuilder binaryString = new StringBuilder("0000000");
        for (int i = 0; i < booleanArray.length && i < 7; i++) {
            if (Boolean.TRUE.equals(booleanArray[i])) {
                binaryString.setCharAt(i, '1');
            }
        }
        return binaryString.toString();
    }

    /**
     * Reads the string right to left: character i fills slot 6 - i, so "1000000" sets only slot 6.
     * A null string or one shorter than seven characters gives all false.
     */
    public static Boolean[] convertStringToBoolean(String binaryString) {
        Boolean[] result = new Boolean[7];
        Arrays.fill(result, false);
        if (binaryString != null && binaryString.length() >= 7) {
            for (int i = 0; i < 7; i++) {
                char bit = binaryString.charAt(i);
                result[6 - i] = bit == '1';
            }
        }
        return result;
    }

    /**
     * Keeps only the last two digits of the year via % 100; month and weekday are shifted as in
     * toHexByteArray.
     */
    public static byte[] calendarToByteArray(Calendar calendar) {
        return new byte[]
                {
                        (byte) (calendar.get(Calendar.YEAR) % 100),
                        (byte) (calendar.get(Calendar.MONTH) + 1),
                        (byte) (calendar.get(Calendar.DATE)),
                        (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1),
                        (byte) calendar.get(Calendar.HOUR_OF_DAY),
                        (byte) calendar.get(Calendar.MINUTE),
                        (byte) calendar.get(Calendar.SECOND)
                };
    }

    public static void main(String[] args) {
        double a = 390.9835;
        long num = Math.round(a);
    }
}
