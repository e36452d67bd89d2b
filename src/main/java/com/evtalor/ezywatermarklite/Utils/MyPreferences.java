/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, with typed get and update helpers.
 * Every helper reopens the file through the stored Context, and every update writes synchronously
 * with commit. Typed accessors built on those helpers track the video watermark state: a
 * single-video flag, a batch flag, a canvas-updated flag and three path strings.
 * resetVideoWatermark returns all six to their read defaults, and isVideoWatermarking reports true
 * while either in-progress flag is set.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

    private static final String PREF_NAME= "app.pref";
    private static final String choiceLang = "choiceLanguage";
    private static final String membershipLang = "membershipLanguage";
    private static final String appLanguage = "appLanguage";
    private static final String DeviceToken = "DeviceToken";
    private static final String sessionId = "SessionID";
    private static final String membershipTypeId = "MembershipTypeId";
    private static final String membershipStatusId = "MembershipStatusId";
    private static final String membershipTypeName = "MembershipTypeName";
    private static final String membershipExpiryDate = "MembershipExpiryDate";
    private static final String firstName = "FirstName";
    private static final String lastName = "LastName";
    private static final String redeemCount = "redeemCount";
    private static final String email = "Email";
    private static final String isTestUser = "isTestUser";
    private static final String isRatePopupShow = "isRatePopupShow"; //Whether wants to show rate popup
    private static final String RatePopupDate = "ratePopupShow"; //At Point reaches when to show rate popup
    /**
     * The string values, not the constant names, are the keys on disk, so changing a value leaves
     * earlier saved entries unreachable and reads fall back to their defaults.
     */
    private static final String WatermarkSingleVideoInProgress = "WMSingleVideoInProgress";
    private static final String WatermarkBatchVideoInProgress = "WMBatchVideoInProgress";
    private static final String IsCanvasUpdate = "IsCanvasUpdated";

    private static final String VideoPath = "VideoPath";
    private static final String SavedVideoPath = "SavedVideoPath";
    private static final String SavedVideoImagePath = "SavedVideoImagePath";

    private static final String CityId = "csId";
    private static final String CityName = "csName";
    private static final String CityImage = "csImage";
    private static final String CityBannerText = "csBannerText";
    private static final String CityLatitute = "nLatitude";
    private static final String CityLongitude = "nLongitude";
    private static final String Expired = "isExpired";
    private static final String FeedFilter = "FeedFilter";
    private static final String LastReminderTime = "lastReminderTime";

    /**
     * Set once by the constructor and used by every helper to open the preference file, so it must
     * be non-null before any get or update call.
     */
    private Context myContext = null;

    public MyPreferences(Context context)
    {
        this.myContext = context;
    }

    // Helper Method
    // Pref : Update Preference Values
    public void updatePrefString(String csKey, String csValue) {
        // Each call reopens the same named file in MODE_PRIVATE instead of caching it, so all
        // instances of this class read and write the same values.
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(csKey, csValue);
        // commit writes synchronously, so the value is on disk when this returns and an immediate
        // get sees it; its boolean success result is discarded.
        editor.commit();
    }

    public void updatePrefBoolean(String csKey, boolean bValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(csKey, bValue);
        editor.commit();
    }

    public void updatePrefInt(String csKey, int bValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(csKey, bValue);
        editor.commit();
    }

    public void updatePrefLong(String csKey, long bValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(csKey, bValue);
        editor.commit();
    }

    // Pref : Get Preference Values
    public String getPrefString(String csKey, String bValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is absent; a key stored earlier under another
        // type makes SharedPreferences throw ClassCastException instead.
        return settings.getString(csKey, bValue);
    }

    //Pref: Get preference Boolean Values
    public boolean getPrefBoolean(String csKey, boolean defValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(csKey, defValue);
    }

    public int getPrefInt(String csKey, int defValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getInt(csKey, defValue);
    }

    public long getPrefLong(String csKey, long defValue) {
        SharedPreferences settings = myContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return settings.getLong(csKey, defValue);
    }

    public boolean getIsSingleVideoWatermarking() {
        // A flag that was never written reads as false, so a fresh install counts as not
        // watermarking.
        return getPrefBoolean(WatermarkSingleVideoInProgress,false);
    }

    public void setIsSingleVideoWatermarking(boolean isWatermarking) {
        updatePrefBoolean(WatermarkSingleVideoInProgress,isWatermarking);
    }

    public boolean getIsBatchVideoWatermarking() {
        return getPrefBoolean(WatermarkBatchVideoInProgress,false);
    }

    public void setIsBatchVideoWatermarking(boolean isWatermarking) {
        updatePrefBoolean(WatermarkBatchVideoInProgress,isWatermarking);
    }

    public boolean getIsCanvasUpdated(){
        return getPrefBoolean(IsCanvasUpdate,false);
    }

    public void setIsCanvasUpdated(boolean isCanvasUpdated){
         updatePrefBoolean(IsCanvasUpdate,isCanvasUpdated);
    }

    public void setVideoPath(String csVideoPath) { updatePrefString(VideoPath,csVideoPath); }
    /**
     * An unset path reads as an empty string rather than null, so callers can test it with
     * isEmpty.
     */
    public String getVideoPath() { return getPrefString(VideoPath,""); }


    public void setSavedVideoPath(String csSavedVideoPath) { updatePrefString(SavedVideoPath,csSavedVideoPath); }
    public String getSavedVideoPath() { return getPrefString(SavedVideoPath,""); }

    public void setSavedVideoImagePath(String csSavedVideoImagePath) { updatePrefString(SavedVideoImagePath,csSavedVideoImagePath); }
    public String getSavedVideoImagePath() { return getPrefString(SavedVideoImagePath,""); }


    /**
     * Each setter commits on its own, so this makes six separate synchronous writes in this order,
     * not one combined edit.
     */
    public void resetVideoWatermark(){
        setIsBatchVideoWatermarking(false);
        setIsSingleVideoWatermarking(false);
        setIsCanvasUpdated(false);
        setSavedVideoImagePath("");
        setVideoPath("");
        setSavedVideoPath("");
    }

    public boolean isWatermarking(){
        // Delegates entirely to the video check, so it has the same result as isVideoWatermarking.
        return isVideoWatermarking();
    }

    public  boolean isVideoWatermarking(){
        // Either flag is enough: batch false with single true returns true, and only both false
        // returns false.
        return (getIsBatchVideoWatermarking() || getIsSingleVideoWatermarking()) ;
    }
}
