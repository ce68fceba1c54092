/*
 * Builds command frames as byte arrays, each one a shared prefix joined to a command body through
 * BaseCMD. Query and control commands use Basecmd, and set commands use SetBasecmd. SETSYSTIME and
 * SETSPOTime carry a payload that ends in a checksum from Utils.getXor. The class holds no state
 * beyond the two public prefixes.
 */
package com.dratator.dratator.data;

import com.dratator.dratator.utils.Utils;

import java.util.Calendar;

public class BaseDeviceCommond {

    /**
     * Public and mutable: reassigning it changes the prefix of every later query or control frame.
     */
    public static byte[] Basecmd = {};

    /**
     * Public and mutable prefix for every later set frame, including the two checksum-bearing
     * ones.
     */
    public static byte[] SetBasecmd = {};

    /**
     * Returns a new array from BaseCMD, so callers may modify it without touching the shared
     * prefix.
     */
    public static byte[] STARTCHECK(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }
    public static byte[] STOPCHECK(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }
    public static byte[] GETHISTORYDATA(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }
    public static byte[] CLEARHISTORYDATA(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }
    public static byte[] GETSYSTIME(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }

    public static byte[] GETSPOTIME(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }

    public static byte[] GETDEVICEINFO(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }

    public static byte[] RESET(){

        byte[] _stopcmd = {};

        return    BaseCMD(Basecmd, _stopcmd);
    }
    /**
     * The body is 0x20, then two-digit year, month, day, hour, minute and second, then the
     * checksum. substring(2, 4) keeps the last two year digits (2024 becomes 24), and MONTH gets
     * +1 because Calendar months start at 0.
     */
    public static byte[] SETSYSTIME(){
        Calendar c = Calendar.getInstance();
        String date = c.get(Calendar.YEAR)+ "";
        date=date.substring(2, 4);
        int year = Integer.parseInt(date);

        int moth = c.get(Calendar.MONTH)+1;

        int day = c.get(Calendar.DAY_OF_MONTH);

        int hh = c.get(Calendar.HOUR_OF_DAY);
        int mm = c.get(Calendar.MINUTE);
        int ss = c.get(Calendar.SECOND);


        // the checksum covers the length-prefixed frame, the command sent starts at the command byte
        byte[] _stopcmd={(byte)32,(byte)(year),(byte)moth,(byte)day,(byte)(hh), (byte) (mm), (byte) (ss), (byte) (Utils.getXor(new byte[]{0,(byte)7,(byte)0x20,(byte)(year),(byte)moth,(byte)day,(byte)hh, (byte) (mm), (byte) (ss)}))};
       return    BaseCMD(SetBasecmd, _stopcmd);
    }

    public static byte[] SETSWITCHON(){

        byte[] _stopcmd = {};

        return    BaseCMD(SetBasecmd, _stopcmd);
    }
    public static byte[] SETSWITCHOFF(){

        byte[] _stopcmd = {};

        return    BaseCMD(SetBasecmd, _stopcmd);
    }

    /**
     * The body is 0x21, then each argument narrowed to a byte, then the checksum. Values over 255
     * wrap, so 300 becomes 44.
     */
    public static byte[] SETSPOTime(int sh, int sm, int eh, int em, byte th, int ti){

        byte[] _stopcmd = {(byte)0x21,(byte)sh,(byte)sm, (byte) eh, (byte) em, (byte) th, (byte) ti, (byte) (Utils.getXor(new byte[]{0,(byte)7,(byte)0x21,(byte)sh,(byte)sm, (byte) eh, (byte) em, (byte) th, (byte) ti}))};

        return    BaseCMD(SetBasecmd, _stopcmd);
    }
    /**
     * Copies head, then body, into a new array of their combined length, so {1,2} and {3} give
     * {1,2,3}.
     */
    public static byte[] BaseCMD(byte[] head, byte[] body) {
        byte[] result = new byte[head.length + body.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(body, 0, result, head.length, body.length);
        return result;
    }

}
