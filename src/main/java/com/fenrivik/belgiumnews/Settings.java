/*
 * Wraps the app's default shared preferences as typed getters and setters for layout, language,
 * notification, download, ad and update-check options. Each getter reads one key and returns a
 * default when the key is absent; some defaults come from resources or from the device locale
 * through the private default helpers. Each setter opens an editor, writes one value and commits
 * it synchronously. Several integer options are stored as strings and parsed on read, while others
 * are stored as real ints, so each key must keep one storage type for both reads and writes.
 */
package com.fenrivik.belgiumnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Settings {

	/**
	 * Besides obtaining the preferences, this context is used to read resource defaults, so
	 * getters with resource-based defaults depend on it.
	 */
	Context myContext;

	// key name
	private static final String FULL_LAYOUT_KEY = "FULL_LAYOUT_KEY";
	/**
	 * Changing any of these key strings, or the inline literal keys used further down, leaves
	 * existing stored values unreachable, and the getter falls back to its default.
	 */
	private static final String USING_EXTRA_WEBBROWSER_KEY = "USING_EXTRA_WEBBROWSER_KEY";
	private static final String HOT_TREND_URL_KEY = "HOT_TREND_URL_KEY";
	private static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
	private static final String HOT_TOPIC_URL_PARAM_KEY = "HOT_TOPIC_URL_PARAM_KEY";
	private static final String SOUND_NOTIFICATION_KEY = "SOUND_NOTIFICATION_KEY";
	private static final String COUNTRY_CODE_SELECTED_KEY = "COUNTRY_CODE_SELECTED_KEY";
	private static final String CHECK_UPDATE = "CHECK_UPDATE";
	private static final String DATABASE_VERSION = "DATABASE_VERSION";
	private static final String ADMOB_KEY = "ADMOB";
	private static final String UPDATE_CHECK_DATE_KEY = "UPDATE_CHECK_DATE";
	private static final String ADMOB_NATIVE_KEY = "ADMOB_NATIVE_KEY";
	private static final String ADMOB_NATIVE_APP_ID_KEY = "ADMOB_NATIVE_APP_ID_KEY";
	private static final String ADMOB_CHECK_DATE_KEY = "ADMOB_CHECK_DATE";
	private static final String IS_ADMOB_NATIVE_KEY = "IS_ADMOB_NATIVE_KEY";
	private static final String ADMOB_INTERESTIAL__KEY = "ADMOB_INTERESTIAL__KEY";
	private static final String ADMOB_INTERESTIAL_APP_ID_KEY = "ADMOB_INTERESTIAL_APP_ID_KEY";
	private static final String HOT_TREND_URL_KEY_NEW = "HOT_TREND_URL_KEY_NEW";
	private static final String DATABASE_VERSION_IGNORE_KEY = "DATABASE_VERSION_IGNORE_KEY";
	private static final String ADMOB_TYPE_KEY = "ADMOB_TYPE_KEY";
	private static final String LAUNCH_APP_COUNT_KEY = "LAUNCH_APP_COUNT_KEY";
	private static final String RATING_APP_DONT_SHOW_KEY = "RATING_APP_DONT_SHOW_KEY";
	private static final String TOP_NEWS_KEY = "TOP_NEWS_KEY";

	// when true, ads are always treated as blocked
	private static boolean NEWSPAPERS_PRO_VERSION = false;

	/**
	 * Static, so every Settings instance shares one preferences object and each constructor call
	 * replaces it; all instances read the same default preferences file of the app.
	 */
	private static SharedPreferences settings;

	public Settings(Context context) {
		myContext = context;
		settings = PreferenceManager.getDefaultSharedPreferences(myContext);
	}
	
	public int getLaunchAppCount()
	{
		// Returns 0 when the key was never written; stored as a real int, unlike the string-backed
		// options.
		return settings.getInt(LAUNCH_APP_COUNT_KEY, 0);
	}
	public void setLaunchAppCount(int appCount) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(LAUNCH_APP_COUNT_KEY, appCount);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here, as in every setter of this class.
		editor.commit();
	}
	

	public boolean getRatingDontShow()
	{
		return settings.getBoolean(RATING_APP_DONT_SHOW_KEY, false);
	}
	public void setRatingDontShow(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(RATING_APP_DONT_SHOW_KEY, value);
		editor.commit();
	}
	
	public int getFullLayout() {
		// Stored as a string and parsed here, so a non-numeric stored value makes Integer.parseInt
		// throw NumberFormatException; with no stored value the layout is 1.
		return Integer.parseInt(settings.getString(FULL_LAYOUT_KEY, "1"));
	}

	public void setFullLayout(int value) {
		SharedPreferences.Editor editor = settings.edit();
		// Written with String.valueOf to keep the string type that getFullLayout reads back;
		// storing it with putInt would make getString throw ClassCastException.
		editor.putString(FULL_LAYOUT_KEY, String.valueOf(value));
		editor.commit();
	}
	private String getTextSizeDefault()
	{
		try
		{
			// Uses the first entry of the text size values array as the default; a missing
			// resource or an empty array throws, and the catch falls back to "14".
			String[] result = myContext.getResources().getStringArray(R.array.textSizeArrayValue);
			return result[0];
		}catch (Exception e) {
			return "14";
		}
	}
	private String getIntervalTimerDefault()
	{
		try
		{
			// Same pattern as the text size default: first entry of the interval array, or "30" if
			// the lookup or index fails.
			String[] result = myContext.getResources().getStringArray(R.array.downloadIntervalArrayValue);
			return result[0];
		}catch (Exception e) {
			return "30";
		}
	}
	private String getDefaultLanguage()
	{
		try {
			Locale locale = Locale.getDefault();
			String lang = locale.getLanguage().toLowerCase();
			// Maps the device language to a stored language code. For example, a French locale
			// gives "fr" and so "3", Spanish gives "2", and English or any other language gives
			// "1".
			switch (lang) {
			case "en":
				return "1";
			case "es":
				return "2";
			case "fr":
				return "3";
			default:
				return "1";
			}
		}catch (Exception e) {
			return "1";
		}
	}
	public int getChooseLanguage() {
		// The default is recomputed from the locale on every call, even when a value is stored, so
		// until a choice is saved the result follows the device language.
		return Integer.parseInt(settings.getString("ChooseLanguage", getDefaultLanguage()));
	}

	public void setChooseLanguage(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ChooseLanguage", String.valueOf(value));
		editor.commit();
	}

	public int getTextSize() {
		// The default is read from resources on every call; a stored value that is not numeric
		// throws when parsed.
		return Integer.parseInt(settings.getString("text_size", getTextSizeDefault()));
	}

	public void setTextSize(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("text_size", String.valueOf(value));
		editor.commit();
	}

	public int getChooseImage() {
		return Integer.parseInt(settings.getString("ChooseImage", "1"));
	}

	public void setChooseImage(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ChooseImage", String.valueOf(value));
		editor.commit();
	}

	public int getCollapseExpand() {
		// Defaults to 0 when unset, while the other string-backed choices here default to 1 or 2.
		return Integer.parseInt(settings.getString("CollapseExpand", "0"));
	}

	public void setCollapseExpand(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CollapseExpand", String.valueOf(value));
		editor.commit();
	}

	public boolean getAutoDownload() {
		return settings.getBoolean("auto_download", false);
	}

	public void setAutoDownload(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("auto_download", value);
		editor.commit();
	}

	
	/**
	 * Lấy giá trị có muốn mở website trong flash Browser hay không?
	 */
	public boolean getIsExtralWebBrowser() {
		return settings.getBoolean(USING_EXTRA_WEBBROWSER_KEY, false);
	}

	public void setIsExtralWebBrowser(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(USING_EXTRA_WEBBROWSER_KEY, value);
		editor.commit();
	}

	public boolean getNotification() {
		return settings.getBoolean(NOTIFICATION_KEY, true);
	}

	public void setNotification(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NOTIFICATION_KEY, value);
		editor.commit();
	}
	
	
	/**
	 * Hot trend URL
	 */
	public String getHotTrendURLNew() {
		// Returns an empty string when no URL has been saved under this key.
		return settings.getString(HOT_TREND_URL_KEY_NEW, "");
	}

	public void setHotTrendURLNew(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HOT_TREND_URL_KEY_NEW, value);
		editor.commit();
	}
	public String getHotTrendURL() {
		return settings.getString(HOT_TREND_URL_KEY, "");
	}

	public void setHotTrendURL(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HOT_TREND_URL_KEY, value);
		editor.commit();
	}
	/**
	 * Hot trend URL Param
	 */
	public String getHotTopicParamURL() {
		// These fixed query parameters are returned when no value has been saved.
		return settings.getString(HOT_TOPIC_URL_PARAM_KEY, "ned=us&hl=en&gl=US");
	}

	public void setHotTopicParamURL(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HOT_TOPIC_URL_PARAM_KEY, value);
		editor.commit();
	}
	
	public boolean getSoundNotification() {
		return settings.getBoolean(SOUND_NOTIFICATION_KEY, true);
	}

	public void setSoundNotification(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SOUND_NOTIFICATION_KEY, value);
		editor.commit();
	}
	
	
	public boolean getIsAdsBlocked() {
		// in the pro version ads are always blocked, regardless of the stored option
		if (NEWSPAPERS_PRO_VERSION == true )
		{
			return true;
		}
		// When the flag is false, the stored option decides, defaulting to not blocked.
		return settings.getBoolean("ads_blocker", false);
	}

	public void setIsAdsBlocked(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ads_blocker", value);
		editor.commit();
	}

	public boolean getCheckUpdate() {
		return settings.getBoolean(CHECK_UPDATE, false);
	}

	public void setCheckUpdate(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CHECK_UPDATE, value);
		editor.commit();
	}

	public String getCountryCodeSelected() {
		// The resource default is looked up on every call, even when a code is already stored.
		return settings.getString(COUNTRY_CODE_SELECTED_KEY, myContext.getResources().getString(R.string.country_code));
	}

	public void setCountryCodeSelected(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(COUNTRY_CODE_SELECTED_KEY, value);
		editor.commit();
	}

	public int getDatabaseVersion()
	{
		// Defaults to 1 when never written; stored as an int, so writing this key as a string
		// would break this read.
		return settings.getInt(DATABASE_VERSION, 1);
	}
	public void setDatabaseVersion(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DATABASE_VERSION, value);
		editor.commit();
	}
	public String getAdmobNativeKey() {
		// A saved ad unit id takes precedence over the id bundled in resources, which is only the
		// fallback.
		return settings.getString(ADMOB_NATIVE_KEY, myContext.getResources().getString(R.string.native_admob_unit_id));
	}
	public void setAdmobNativeKey(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADMOB_NATIVE_KEY, value);
		editor.commit();
	}
	public String getAdmobNativeAppIDKey() {
		return settings.getString(ADMOB_NATIVE_APP_ID_KEY, myContext.getResources().getString(R.string.native_admob_app_id));
	}
	public void setAdmobNativeAppIDKey(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADMOB_NATIVE_APP_ID_KEY, value);
		editor.commit();
	}
	public String getAdmobInterestialAppIDKey() {
		return settings.getString(ADMOB_INTERESTIAL_APP_ID_KEY, myContext.getResources().getString(R.string.interestial_admob_app_id));
	}
	public void setAdmobInterestialAppIDKey(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADMOB_INTERESTIAL_APP_ID_KEY, value);
		editor.commit();
	}
	
	
	public String getAdmobInterestialKey() {
		return settings.getString(ADMOB_INTERESTIAL__KEY, myContext.getResources().getString(R.string.interestial_admob_unit_id));
	}
	public void setAdmobInterestialKey(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADMOB_INTERESTIAL__KEY, value);
		editor.commit();
	}
	public boolean getIsAdmobNative() {
		// Defaults to true when the key was never written.
		return settings.getBoolean(IS_ADMOB_NATIVE_KEY,true);
	}
	public void setIsAdmobNative(boolean value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_ADMOB_NATIVE_KEY, value);
		editor.commit();
	}
	public String getAdMobKey() {
		return settings.getString(ADMOB_KEY, myContext.getResources().getString(R.string.banner_ad_unit_id));
	}
	public void setAdMobKey(String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ADMOB_KEY, value);
		editor.commit();
	}
	
	public Long getAdMobCheckDate() {
		// Returns a boxed Long; 0 means no check date has been recorded.
		return settings.getLong(ADMOB_CHECK_DATE_KEY, 0L);
	}

	public void setAdMobCheckDate(long value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(ADMOB_CHECK_DATE_KEY, value);
		editor.commit();
	}
	
	public Long getUpdateCheckDate() {
		// Like the ad check date, 0 means no update check has been recorded.
		return settings.getLong(UPDATE_CHECK_DATE_KEY, 0L);
	}

	public void setUpdateCheckDate(long value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(UPDATE_CHECK_DATE_KEY, value);
		editor.commit();
	}
	
	public void setDatabaseVersionIgnoreKey(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(DATABASE_VERSION_IGNORE_KEY, value);
		editor.commit();
	}

	public int getDatabaseVersionIgnoreKey() {

		// Defaults to 0 when unset; stored as an int.
		return settings.getInt(DATABASE_VERSION_IGNORE_KEY, 0);
	}

	/**
	 * Lấy giá trị xem có phát Ringtone khi có bài mới?
	 */
	public boolean getRingtone() {
		// This class has no setter for this key; the result is true when it is unset.
		return settings.getBoolean("PlaySound", true);
	}

	/**
	 * SVibate khi có bài mới?
	 */
	public boolean getVibrate() {
		// No setter for this key exists in this class; the result is true when it is unset.
		return settings.getBoolean("Vibration", true);
	}

	/**
	 * Tải chỉ trên wifi?
	 */
	public boolean getWifiOnly() {
		// No setter for this key exists in this class; with no stored value, downloads are limited
		// to wifi.
		return settings.getBoolean("WifiOnly", true);
	}

	public int getIntervalTimer() {
		// The string default comes from the first entry of the interval array, or "30"; the stored
		// value is parsed as an int.
		return Integer.parseInt(settings.getString("DownloadInterval", getIntervalTimerDefault()));
	}

	public void setIntervalTimer(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DownloadInterval", String.valueOf(value));
		editor.commit();
	}
	public int getAdmobType() {
		// Stored as a real int, with a default of 2 when unset.
		return settings.getInt(ADMOB_TYPE_KEY, 2);
	}
	public void setAdmobType(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ADMOB_TYPE_KEY, value);
		editor.commit();
	}
	public int getDarkTheme() {
		// Stored as a string and parsed, with a default of "2" when unset; setDarkTheme must keep
		// writing a string.
		return Integer.parseInt(settings.getString("DARK_THEME_KEY", "2"));
	}

	public void setDarkTheme(int value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DARK_THEME_KEY", String.valueOf(value));
		editor.commit();
	}
}
