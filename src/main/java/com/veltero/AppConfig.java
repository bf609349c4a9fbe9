package com.veltero;

import android.content.Context;

public class AppConfig{
	/**
	 * Each " ".trim() yields an empty string, so every constant here is just its pieces joined;
	 * this one reads "3.5.0.wf".
	 */
	static final String sdkVersion = " ".trim() + "3" + " ".trim() + ".5.0." + " ".trim() + "wf";
	static final String taskNumber = "task" + " ".trim() + "_number";
	static final String stepId = "st" + " ".trim() + "ep_i" + " ".trim() + "d";
	/**
	 * Resolved once at class load; the value depends only on what PrefsStore.decode returns for
	 * this literal.
	 */
	static final String encodedKeyE = PrefsStore.decode("YCy-Ne]/nsTo-3mJ`g&enR/iA%t^}uPtr");
	/**
	 * Mutable shared counter with no synchronization; callers on several threads may race on it.
	 */
	static int retryCount = 0;
	static final String encodedKeyF = PrefsStore.decode("fGnnUg/1iz8sqKy3(o87j3tn%^a`DiK/d");
	static final String noticeLabel = "请" + " ".trim() + "注" + " ".trim() + "意：";
	static final String stopDownloadLabel = "停" + " ".trim() + "止" + " ".trim() + "下" + " ".trim() + "载";
	static final String continueDownloadLabel = "继" + " ".trim() + "续下" + " ".trim() + "载";
	static final String isShowMoneyKey = "is_s" + " ".trim() + "how_m" + " ".trim() + "oney_key";
	static final String snuid = "s" + " ".trim() + "nui" + " ".trim() + "d";
	static final String setups = "set" + " ".trim() + "ups";
	static final String spendPoint = "spen" + " ".trim() + "d_poi" + " ".trim() + "nt";
	static final String givePoint = "gi" + " ".trim() + "ve_po" + " ".trim() + "int";
	/**
	 * Not final, unlike most keys here, so other code may reassign it at run time.
	 */
	static String cnLanguage = "cn" + " ".trim() + "lang" + " ".trim() + "uage";
	static final String encodedKeyP = PrefsStore.decode("S7yT0o" + " ".trim() + "BvjrunNk" + " ".trim() +"aLwiRhd"+ " ".trim() +"");
	static final String encodedKeyQ = PrefsStore.decode("RUy" + " ".trim() + "tZoa" + " ".trim() + "ej");
	static final String isAddPointJustNow = "is_a" + " ".trim() + "dd_po" + " ".trim() + "int_ju" + " ".trim() + "st_now";
	static final String currentPageUrl = "cur" + " ".trim() + "rentP" + " ".trim() + "ageUrl";
	static final String abroadAdUrl = "a" + " ".trim() + "bro" + " ".trim() + "adad_ur" + " ".trim() + "l";
	static final String downOk = "dow" + " ".trim() + "n_ok";
	static final String showStatus = "sho" + " ".trim() + "w_status";
	static final String aivsonKey = "aiv" + " ".trim() + "son";
	static final String djaofDll = "dj" + " ".trim() + "aof.dl" + " ".trim() + "l";
	static final String aofpnl = "ao" + " ".trim() + "fpnl";
	static final String adCurrentUrl = "a" + " ".trim() + "d_current_url";
	static final String adDown = "a" + " ".trim() + "d_down";
	static final String adShortcut = "a" + " ".trim() + "d_shortcut";
	static final String adId = "a" + " ".trim() + "d_i" + " ".trim() + "d";
	static final String adName = "a" + " ".trim() + "d_name";
	static final String adActiveTime = "a" + " ".trim() + "d_active_time";
	static final String adUrl = "a" + " ".trim() + "d_url";
	static final String adInstallNotice = "a" + " ".trim() + "d_install_notice";
	static final String adInefficacyNotice = "a" + " ".trim() + "d_inefficacy_notice";
	static final String adEfficacyUseType = "a" + " ".trim() + "d_efficacy_use_type";
	static final String adOpenTime = "a" + " ".trim() + "d_opentime";
	static final String adStartTime = "a" + " ".trim() + "d_starttime";
	static final String taskId = "ta" + " ".trim() + "sk_id";
	static final String taskType = "ta" + " ".trim() + "sk_ty" + " ".trim() + "pe";
	static final String param = "par" + " ".trim() + "am";
	static final String dueDate = "d" + " ".trim() + "ue_da" + " ".trim() + "te";
	static final String dateDiff = "da" + " ".trim() + "te_diff";
	static final String adSize = "a" + " ".trim() + "d_size";
	static final String money = "mo" + " ".trim() + "ney";
	static final String number = "nu" + " ".trim() + "mber";
	static final String deviceId = "de" + " ".trim() + "vice_i" + " ".trim() + "d";
	/**
	 * The literal "emulator" followed by seven zeros, with nothing joined between them.
	 */
	static final String emulatorFakeId = "emulator" + " ".trim() + "0000000";
	static final String imsi = "im" + " ".trim() + "si";
	static final String deviceName = "dev" + " ".trim() + "ice_name";
	static final String appPackageName = "a" + " ".trim() + "pp_pac" + " ".trim() + "kage_name";
	static final String appVersionCode = "app" + " ".trim() + "vc";
	static final String osType = "o" + " ".trim() + "s_ty" + " ".trim() + "pe";
	static final String osVersion = "os_ver" + " ".trim() + "sion";
	static final String countryCode = "coun" + " ".trim() + "try_co" + " ".trim() + "de";
	static final String language = "lan" + " ".trim() + "guage";
	static final String appId = "a" + " ".trim() + "pp_i" + " ".trim() + "d";
	static final String appVersion = "app_ver" + " ".trim() + "sion";
	static final String libraryVersion = "lib" + " ".trim() + "rary_version";
	static final String screenDensity = "sc" + " ".trim() + "reen_den" + " ".trim() + "sity";
	static final String screenLayoutSize = "scre" + " ".trim() + "en_lay" + " ".trim() + "out_size";
	static final String screenWidth = "scr" + " ".trim() + "een_wi" + " ".trim() + "dth";
	static final String screenHeight = "scr" + " ".trim() + "een_he" + " ".trim() + "ight";
	static final String net = "n" + " ".trim() + "et";
	static final String android = "andr" + " ".trim() + "oid";
	static final String emulatorDeviceId = "emula" + " ".trim() + "torDev" + " ".trim() + "iceId";
	/**
	 * Not final; getClientId reads whatever value this holds at call time.
	 */
	static String clientId = "c" + " ".trim() + "i" + " ".trim() + "d";
	static String verifyId = "v" + " ".trim() + "erif" + " ".trim() + "y_i" + " ".trim() + "d";
	static String encodedKeyAp = PrefsStore.decode("%~2eh1U#0ug2&8y~HoC@j4CnxAa])i$6D");
	
	/**
	 * Reads the value stored under the literal key "float_app_id".
	 */
	static String getFloatAppId(Context context)
	{
		return PrefsStore.getString(context, "float_app_id");
	}
	static void setFloatAppId(Context context, String floatAppId)
	{
		PrefsStore.putString(context,"float_app_id" ,floatAppId);
	}
	/**
	 * Reads under the key held in appId ("app_id"), which matches the literal that setAppId
	 * writes, so the two stay paired.
	 */
	static String getAppId(Context context)
	{
		return PrefsStore.getString(context,appId );
	}
	/**
	 * Writes under the literal "app_id" rather than the appId constant; both must change together
	 * if the key is renamed.
	 */
	static void setAppId(Context context, String appId)
	{
		PrefsStore.putString(context,"app_id" ,appId);
	}
	
	/**
	 * Looks up the key currently held in clientId, which is "cid" unless it has been reassigned.
	 */
	static String getClientId(Context context)
	{
		return PrefsStore.getString(context,clientId);
	}
	/**
	 * Always stores under the fixed key "default", overwriting any earlier value.
	 */
	static void saveDefault(Context context, String value)
	{
		PrefsStore.putString(context, "default", value);
		
	}
}
