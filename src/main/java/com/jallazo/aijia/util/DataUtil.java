/*
 * Byte-level helpers for a device protocol: big-endian reads of 2 and 4 unsigned bytes, a 16-bit
 * big-endian encoder, a six-byte clock snapshot, and a timestamped export file path.
 */
package com.jallazo.aijia.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataUtil {

    public static final String DATA_USER_TYPE = "治疗记录";
    public static final String DATA_DEVICE_TYPE = "设备信息";
    public static final String DATA_ALARM_TYPE = "告警记录";

    /**
     * 根据byte数组，从哪个字节开始，读取一个4字节大小常量
     *
     * @param lBytes byte数组
     * @param start 字节数组开始位置
     * @return 4字节常量值
     */
    public static long getLongBy4Bytes(byte[] lBytes, int start) {
        long retL = 0;
        int length = 4;

        // A null or too-short array returns 0, which a caller cannot tell apart from a real zero
        // value.
        if (lBytes == null || lBytes.length < start + length) {
            return retL;
        }

        // Masking with 0xffL stops sign extension, so a 0xFF byte adds 255 rather than -1; for
        // example, {0x00,0x01,0x02,0xFF} read from 0 gives 0x000102FF = 66303.
        retL |= (lBytes[start] & 0xffL) << 24;
        retL |= (lBytes[start + 1] & 0xffL) << 16;
        retL |= (lBytes[start + 2] & 0xffL) << 8;
        retL |= (lBytes[start + 3] & 0xffL);

        return retL;
    }

    /**
     * 根据byte数组，从哪个字节开始，读取一个2字节大小常量
     *
     * @param lBytes byte数组
     * @param start 字节数组开始位置
     * @return 2字节常量值
     */
    public static int getIntBy2Bytes(byte[] lBytes, int start) {
        int retI = 0;
        int length = 2;

        if (lBytes == null || lBytes.length < start + length) {
            return retI;
        }

        // For example, {0x12,0x34} read from 0 gives 0x1234 = 4660.
        retI |= (lBytes[start] & 0xff) << 8;
        retI |= (lBytes[start + 1] & 0xff);

        return retI;
    }

    /**
     * 将int转换为byte数组，注意：只取低16位
     *
     * @param num int类型的数据
     * @return 包含两个元素的byte数组，高字节在前，低字节在后
     */
    public static byte[] int2byteArray(int num) {
        byte[] result = new byte[2];
        // For example, 0x12345 gives {0x23,0x45}, because bits above the low 16 are dropped.
        result[0] = (byte) (num >>> 8);// 取高位
        result[1] = (byte) (num);// 取低位
        return result;
    }


    public static String getDateTime(String type) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The path is the external storage root, then the type, an underscore, a 14-digit local
        // timestamp and ".xls".
        return Environment.getExternalStorageDirectory() + "/" + type + "_" + format.format(new Date()) + ".xls";
    }

    /**
     * 获取设备时间
     */
    public static byte[] getRTCData() {
        byte[] data = new byte[6];
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The year is sent as an offset from 2000, and Calendar months start at zero, so adding 1
        // gives 1 to 12.
        data[0] = (byte) (mCalendar.get(Calendar.YEAR) - 2000);
        data[1] = (byte) (mCalendar.get(Calendar.MONTH) + 1);
        data[2] = (byte) (mCalendar.get(Calendar.DATE));
        data[3] = (byte) (mCalendar.get(Calendar.HOUR_OF_DAY));
        data[4] = (byte) (mCalendar.get(Calendar.MINUTE));
        data[5] = (byte) (mCalendar.get(Calendar.SECOND));
        return data;
    }
}
