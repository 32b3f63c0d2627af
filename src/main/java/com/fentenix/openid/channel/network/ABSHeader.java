/*
 * Carries the common header fields of a JSON request or response: writeTo puts them into a
 * JSONObject under fixed key names, and readFrom copies back whichever of those keys are present.
 * PlatID, DeviceType and Version are static, so a value read from one response is used by every
 * header written afterwards, while the other fields belong to each instance.
 */
package com.fentenix.openid.channel.network;

import com.fentenix.openid.channel.util.TerminalIdStore;
import com.fentenix.openid.channel.util.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ABSHeader extends ABSIO {
    /**
     * Key names shared by writeTo and readFrom; they are static and not final, so reassigning one
     * changes the key in both directions for every header.
     */
    public static String   Plat_ID       = "PlatID";

    public static String   Cmd_ID        = "CmdID";

    public static String   Device_Type   = "DeviceType";

    public static String   Os_Type       = "OsType";

    public static String   Pro_Version   = "ProVersion";

    public static String   Terminal_ID   = "TerminalID";

    public static String   AC_ID         = "ACID";

    public static String   VERSION       = "Version";

    public static String   Token_ID      = "TokenID";

    public static String   Ret_Code      = "RetCode";

    public static String   Err_Msg       = "ErrMsg";

    public static String   Action_       = "Action";                  // 业务操作

    public static String   Country       = "Country";                 // 国家编码

    public static String   Lang          = "Lang";                    // 语言

    public static String   Currency      = "Currency";                // 货币缩写

    public static int      PlatID        = 10000;                     // 平台编码

    public static int      DeviceType    = 100;                       // 设备编码

    public static String   Version       = VersionInfo.sdkVersion;

    public static String   SdkVersion       = VersionInfo.protocolVersion;

    public int             CmdID         = 0x00000000;

    public int             OsType        = 1;                         // 操作系统，1 android

    public String          TerminalID    = null;

    public String          ACID          = "999";

    public String          TokenID       = "";

    public final static int SUCCESS         = 0;

    public final static int RETCODE_NETWORK_EXCEPTION  = -1;

    /**
     * Starts at RETCODE_NETWORK_EXCEPTION (-1), so a header that never read a "RetCode" key
     * reports failure rather than SUCCESS (0).
     */
    public int             RetCode       = RETCODE_NETWORK_EXCEPTION;

    public String          ErrMsg        = "";

    public int             Action        = 0;

    public String          mCountry      = "CHN";

    public String          mLang         = "CHS";                     // 语言，默认中文

    public String          mCurrency     = "RMB";                     // 货币，默认人民币

    public int             ProVersion    = 2;

    /**
     * Returns null for a null jo; otherwise fills jo in place and returns it. Action is not
     * written, and Country, Lang and Currency are written but never read back.
     */
    @Override
    public JSONObject writeTo(JSONObject jo) throws JSONException {
        if (jo == null)
            return null;

        jo.put(Plat_ID, PlatID);

        jo.put(Cmd_ID, CmdID);

        jo.put(Device_Type, DeviceType);

        jo.put(Os_Type, OsType);

        jo.put(Pro_Version, ProVersion);

        // Fetched from TerminalIdStore on each call, not taken from the TerminalID field.
        jo.put(Terminal_ID, TerminalIdStore.getTerminalId());

        // Always the literal "999", whatever ACID holds.
        jo.put(AC_ID, "999");

        jo.put(VERSION, Version);

        jo.put(Token_ID, TokenID);

        jo.put(Ret_Code, RetCode);

        jo.put(Err_Msg, ErrMsg);

        jo.put(Country, mCountry);

        jo.put(Lang, mLang);

        jo.put(Currency, mCurrency);

        return jo;
    }

    /**
     * Fields whose key is absent keep their current values. Each value is cast, so a key of
     * another JSON type, such as a number sent as a string, throws ClassCastException after the
     * earlier fields are already set.
     */
    @Override
    public void readFrom(JSONObject jo) throws JSONException {
        if (jo == null)
            return;

        if (jo.has(Plat_ID))
            PlatID = (Integer) jo.get(Plat_ID);

        if (jo.has(Cmd_ID))
            CmdID = (Integer) jo.get(Cmd_ID);

        if (jo.has(Device_Type))
            DeviceType = (Integer) jo.get(Device_Type);

        if (jo.has(Os_Type))
            OsType = (Integer) jo.get(Os_Type);

        if (jo.has(Pro_Version))
            ProVersion = (Integer) jo.get(Pro_Version);

        if (jo.has(Terminal_ID))
            TerminalID = (String) jo.get(Terminal_ID);

        if (jo.has(AC_ID))
            ACID = (String) jo.get(AC_ID);

        if (jo.has(VERSION))
            Version = (String) jo.get(VERSION);

        if (jo.has(Token_ID))
            TokenID = (String) jo.get(Token_ID);

        if (jo.has(Ret_Code))
            RetCode = (Integer) jo.get(Ret_Code);

        if (jo.has(Action_))
            Action = (Integer) jo.get(Action_);

        if (jo.has(Err_Msg))
            ErrMsg = (String) jo.get(Err_Msg);
    }

}
