/*
 * Decodes one received Bluetooth frame. The first byte picks a branch that reads fixed byte
 * positions into event objects obtained from getInstance, and most branches then post that object
 * on the default EventBus. The 0x84 branch only hands the frame to Stall, and the 0x83 branch
 * updates SEvent without posting it. The 0x86 branch reads the version that the 0x8f branch stores
 * in PEvent, so the order in which frames arrive matters.
 */
package com.VALREVIO.ChengHao.ble;

import android.util.Log;

import com.VALREVIO.ChengHao.bean.AEvent;
import com.VALREVIO.ChengHao.bean.CEvent;
import com.VALREVIO.ChengHao.bean.PEvent;
import com.VALREVIO.ChengHao.bean.SEvent;
import com.VALREVIO.ChengHao.bean.Stall;
import com.VALREVIO.ChengHao.utils.DataUtil;

import de.greenrobot.event.EventBus;

public class ReceiverUtil {
    /**
     * 处理蓝牙返回的msg
     */
    public static void analysis(byte[] data){
        // Null or empty frames are dropped before logging; past this point only data[0] is
        // guaranteed, and each branch indexes further bytes without checking the length.
        if ( data == null || data.length < 1 ) {
            return ;
        }
        String string = DataUtil.getStringByBytes(data);
        Log.i("Scent","Rx:" + string);
        Log.d("scent","Rx:" + string);
        // Codes above 0x7F need the byte cast because data[0] is signed; a leading byte that
        // matches no case is logged and otherwise ignored.
        switch ( data[0] ) {
            /**
             * 返回设备信息
             */
            case (byte)0x8f:{
                PEvent pEvent = PEvent.getInstance();
                // Since && binds tighter than ||, this accepts any of three byte pairs at
                // positions 1 and 2; the frame needs at least three bytes.
                if(data[1] == 0x4F && data[2] == 0x4B || (data[1] == 0x42 && data[2] == 0x41) || (data[1] == 0x48 && data[2] == 0x4C)) {
                    pEvent.setRight(true);
                }else{
                    pEvent.setRight(false);
                }
                // The version byte at index 4 is taken only from frames longer than six bytes;
                // shorter frames leave PEvent's version unchanged.
                if (data.length > 6)
                    pEvent.setVersion(data[4]);
                EventBus.getDefault().post(pEvent);
                break;
            }

            case (byte)0x81: {
                SEvent sEvent = SEvent.getInstance();
                // The text passed on starts after the first four characters of the logged string,
                // and check(data[1]) turns the high bit of byte 1 into the flag that goes with it.
                sEvent.setName(check(data[1]), DataUtil.asciiToString(string.substring(4, string.length())));
                EventBus.getDefault().post(sEvent);
                break;
            }
            case (byte)0x8D:
            case 0x0D:{
                SEvent sEvent = SEvent.getInstance();
                sEvent.setPower(data[3]);
                // Bytes 1 and 2 form a big-endian unsigned count, and & 0xff stops sign extension:
                // 0x01, 0x2C gives 1*256 + 44 = 300, and bytes of 0x80 and up stay positive.
                int remain = (data[1] & 0xff)*256 + (data[2] & 0xff);
                sEvent.setRemain(remain);
                EventBus.getDefault().post(sEvent);
                break;
            }
            case (byte)0x85:{
                SEvent sEvent = SEvent.getInstance();
                sEvent.setLable(check(data[1]), DataUtil.asciiToString(string.substring(4, string.length())));
                EventBus.getDefault().post(sEvent);
                break;
            }

            case (byte)0x86:
            case (byte)0x87:
            case (byte)0x88:
            case (byte)0x89:{
                AEvent aEvent = AEvent.getInstance();
                switch (data[0]) {
                    case (byte)0x88:{
                        aEvent.setVersion(DataUtil.asciiToString(string.substring(2, string.length())));
                        break;
                    }
                    case (byte)0x87:{
                        aEvent.setProduct_num(DataUtil.asciiToString(string.substring(4, string.length())));
                        break;
                    }
                    case (byte)0x89:{
                        aEvent.setDate(DataUtil.asciiToString(string.substring(4, string.length())));
                        break;
                    }
                    case (byte)0x86: {
                        // A PEvent version of 0x32 forces the model flag to false instead of
                        // taking it from byte 1.
                        if(PEvent.getInstance().getVersion() == 0x32)
                            aEvent.setModel(false, DataUtil.asciiToString(string.substring(2, string.length())));
                        else
                            aEvent.setModel(check(data[1]), DataUtil.asciiToString(string.substring(2, string.length())));
                        break;
                    }
                }
                EventBus.getDefault().post(aEvent);
                break;
            }
            /**
             * 主动返回当前grade,stall信息
             */
            case (byte)0x83: {
                // Reads up to index 13, so this frame needs at least 14 bytes; oil and remain are
                // paired big-endian as above.
                int oil = (data[12] & 0xff)*256 + (data[13] & 0xff);
                int remain = (data[10] & 0xff)*256 + (data[11] & 0xff);
                SEvent.getInstance().setOil(oil);
                SEvent.getInstance().setRemain(remain);

                // Byte 9 is a bit set: 0x08 sets hasCustom, 0x02 sets hasDisplayOil, and 0x10
                // decides oilOrBt only when 0x02 is set. For example, 0x1A turns all three on,
                // while 0x18 leaves oilOrBt untouched.
                if((data[9] & 0x8) == 0x8)
                {
                    SEvent.getInstance().setHasCustom(true);
                }
                else{
                    SEvent.getInstance().setHasCustom(false);
                }
                if((data[9] & 0x2) == 0x2)
                {
                    SEvent.getInstance().setHasDisplayOil(true);
                    if((data[9] & 0x10) == 0x10){
                        SEvent.getInstance().setOilOrBt(true);
                    }
                    else{
                        SEvent.getInstance().setOilOrBt(false);
                    }
                }
                else{
                    SEvent.getInstance().setHasDisplayOil(false);
                }

                // When bytes 2 to 5 are all zero the method returns here, after SEvent has been
                // updated but before CEvent receives the frame or anything is posted.
                if(data[2] == 0 && data[3] == 0 && data[4] == 0 && data[5] == 0 )return;
                CEvent cEvent = CEvent.getInstance();
                cEvent.add(data);
                cEvent.setMaxGrade(data[8]);
                EventBus.getDefault().post(cEvent);
                break;
            }
            case (byte)0x84: {

                Stall.getInstance().setBytes(data);
                break;
            }

        }
    }


    // true when the high bit of the byte is clear
    private static boolean check(byte data){
        // Shifting the signed byte keeps its sign, so sign is 0 for 0x00 to 0x7F and -1 for 0x80
        // to 0xFF; for example, 0x85 gives false.
        int sign = data >> 7;
        if (sign == 0) {
            return true;
        } else {
            return false;
        }
    }



}
