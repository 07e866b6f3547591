/*
 * Function codes exchanged with the device as 16-bit values, grouped by feature. Reads and writes
 * of a feature sit in adjacent high bytes, for example gain reads in 0x02xx and gain writes in
 * 0x03xx. The low byte picks the variant: 01 for one item, 02 for all items, and higher values for
 * extra operations such as bypass or reset. Every value is below 0x8000, so it fits in a signed
 * short as a positive number.
 */
package com.cyvotra.comm;

public class CFunIndex {
    /**
     * Device-level codes occupy 2 to 7, pairing get and set where both exist, plus a reset.
     */
    public static final short FUN_LINK_STATUS_GET = 2;
    public static final short FUN_DEV_INFO_GET = 3;
    public static final short FUN_DEV_INFO_SET = 4;
    public static final short FUN_PASSWORD_GET = 5;
    public static final short FUN_PASSWORD_SET = 6;
    public static final short FUN_DEV_RESET = 7;

    /**
     * Preset codes run from 257 to 264, which is 0x0101 to 0x0108, so their high byte is 1.
     */
    public static final short FUN_PRESET_INFO_GET = 257;
    public static final short FUN_PRESET_INFO_SET = 258;
    public static final short FUN_PRESET_NAME_GET = 259;
    public static final short FUN_PRESET_NAME_MULTI_GET = 260;
    public static final short FUN_PRESET_SAVE = 261;
    public static final short FUN_PRESET_LOAD = 262;
    public static final short FUN_PRESET_DEL = 263;
    public static final short FUN_PRESET_WR = 264;

    /**
     * Value 1 is an acknowledgement code and differs from every other code here.
     */
    public static final short FUN_ACK = 1;
    ////---------AmDsp16-----------------------------
    public static final short FUN_AM_MASTERVOL_GET = 0x1001;   //获取主音量
    public static final short FUN_AM_MASTERVOL_SET = 0x1101;   //设置主音量
    public static final short FUN_AM_GAIN_GET = 0x0201;        //获取增益
    public static final short FUN_AM_GAIN_SET = 0x0301;        //设置增益
    public static final short FUN_AM_GAIN_MULTI_GET = 0x0202;  //获取所有增益
    public static final short FUN_AM_GAIN_MULTI_SET = 0x0302;  //设置所有增益

    /**
     * Delay codes add a third variant, 03 for the mode, and a write-only 04 for bypass.
     */
    public static final short FUN_AM_DELAY_GET = 0x0401;        //获取单个通道延时
    public static final short FUN_AM_DELAY_MULTI_GET = 0x0402;  //获取所有通道延时
    public static final short FUN_AM_DELAY_SET = 0x0501;        //设置单个通道延时
    public static final short FUN_AM_DELAY_MULTI_SET = 0x0502;  //设置所有通道延时
    public static final short FUN_AM_DELAY_MODE_GET = 0x0403;   //获取延时模式
    public static final short FUN_AM_DELAY_MODE_SET = 0x0503;   //设置延时模式
    public static final short FUN_AM_DELAY_BYPASS_SET = 0x0504;   //设置延时Bypass模式

    /**
     * Beyond single and multi, the EQ write group has 03 for bypass and 04 for reset, neither with
     * a matching read code.
     */
    public static final short FUN_AM_EQ_GET = 0x0601;        //获取单个EQ
    public static final short FUN_AM_EQ_MULTI_GET = 0x0602;  //获取所有EQ
    public static final short FUN_AM_EQ_SET = 0x0701;         //设置单个EQ
    public static final short FUN_AM_EQ_MULTI_SET = 0x0702;   //设置所有EQ
    public static final short FUN_AM_EQ_BYPASS_SET = 0x0703;   //设置所有EQBypass
    public static final short FUN_AM_EQ_RESET= 0x0704;   //复位EQ

    public static final short FUN_AM_HPF_GET = 0x0801;        //获取单个HP
    public static final short FUN_AM_HPF_MULTI_GET = 0x0802;  //获取所有HP
    public static final short FUN_AM_HPF_SET = 0x0901;         //设置单个HP
    public static final short FUN_AM_HPF_MULTI_SET = 0x0902;   //设置所有HP

    public static final short FUN_AM_LPF_GET = 0x0A01;        //获取单个LP
    public static final short FUN_AM_LPF_MULTI_GET = 0x0A02;  //获取所有LP
    public static final short FUN_AM_LPF_SET = 0x0B01;         //设置单个LP
    public static final short FUN_AM_LPF_MULTI_SET = 0x0B02;   //设置所有LP

    public static final short FUN_AM_OUTMODE_GET = 0x0C01;        //获取单个输出模式
    public static final short FUN_AM_OUTMODE_MULTI_GET = 0x0C02;  //获取所有输出模式
    public static final short FUN_AM_OUTMODE_SET = 0x0D01;         //设置单个输出模式
    public static final short FUN_AM_OUTMODE_MULTI_SET = 0x0D02;   //设置所有输出模式

    public static final short FUN_AM_BOOSTER_GET = 0x0E01;        //获取单个BOOSTER
    public static final short FUN_AM_BOOSTER_MULTI_GET = 0x0E02;  //获取所有BOOSTER
    public static final short FUN_AM_BOOSTER_SET = 0x0F01;         //设置单个BOOSTER
    public static final short FUN_AM_BOOSTER_MULTI_SET = 0x0F02;   //设置所有BOOSTER

    /**
     * One read code and one write code in groups 0x12 and 0x13 cover several grouped settings
     * together.
     */
    public static final short FUN_AM_REMOUT_GET = 0x1201;        //获取压缩延时、噪音门、主输出等
    public static final short FUN_AM_REMOUT_SET = 0x1301;         //设置压缩延时、噪音门、主输出等

    public static final short FUN_AM_NG_GET = 0x1401;        //获取噪音门
    public static final short FUN_AM_NG_SET = 0x1501;         //设置噪音门

    public static final short FUN_AM_INSRC_GET = 0x1601;        //获取输入选择
    public static final short FUN_AM_INSRC_SET = 0x1701;        //设置输入选择

    public static final short FUN_AM_MIXERS_GET = 0x1801;        //获取单个混音设置
    public static final short FUN_AM_MIXERS_MULTI_GET = 0x1802;   //获取所有混音设置
    public static final short FUN_AM_MIXERS_SET = 0x1901;        //设置单个混音设置
    public static final short FUN_AM_MIXERS_MULTI_SET = 0x1902;   //设置所有混音设置

    /**
     * This pair breaks the even-read, odd-write pattern of the other groups: reads are 0x1B and
     * writes are 0x1C.
     */
    public static final short FUN_AM_MAIN_SRC_ATTEN_GET = 0x1B01;   //获取音源衰减
    public static final short FUN_AM_MAIN_SRC_ATTEN_SET = 0x1C01;   //设置音源衰减
}
