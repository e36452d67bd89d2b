/*
 * Stores the app's settings in a private SharedPreferences file and exposes them through one
 * eagerly created instance whose typed getters and setters each pass a fixed key to a small set of
 * private read and write helpers. All state lives in the static prefs field, so init must run
 * before any accessor, and init also sets up the nested autograph store. Enum settings are stored
 * by constant name, and some purchase flags are stored as the string "YES" rather than a boolean.
 * A migration path reads values from older keys in the same file, returns them in a holder object
 * and removes those keys as it goes. A separate method clears an older preferences file.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.enums.Appearance;
import com.evtalor.ezywatermarklite.enums.Language;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;

/**
 * Every accessor below dereferences the static prefs, so calling any of them before init throws
 * NullPointerException.
 */
@SuppressWarnings({"unused"})
public class Settings {

    //singleton
    private Settings() {

    }

    // The instance holds no fields of its own that change; every instance method reads the shared
    // static prefs, so get() always hands back this one object.
    private static final Settings settingsInstance = new Settings();

    public static Settings get() {
        return settingsInstance;
    }

    private static final String DATE_COLOR = "DATE_COLOR";

    private static final String DATE_SIZE = "DATE_SIZE";

    private static final String DATE_POS_X = "DATE_POS_X";

    private static final String DATE_POS_Y = "DATE_POS_Y";

    private static final String IS_DATE_SHADOW_ENABLED = "IS_DATE_SHADOW_ENABLED";

    private static final String DATE_SHADOW_COLOR = "DATE_SHADOW_COLOR";

    private static final String DATE_FONT = "DATE_FONT";

    private static final String DATE_FONT_TYPE = "DATE_FONT_TYPE";

    private static final String SUCCESSFUL_WATERMARK_COUNT = "SUCCESSFUL_WATERMARK_COUNT";

    private static final String IS_DATA_COPIED_FROM_DEPRECATED_DESTINATION = "IS_DATA_COPIED_FROM_DEPRECATED_DESTINATION";

    private static final String USING_OUTDATED_VERSION = "USING_OUTDATED_VERSION";

    private static final String SHOULD_SHOW_TEMPLATE_PREVIEW_ISSUE_DIALOG = "SHOULD_SHOW_TEMPLATE_PREVIEW_ISSUE_DIALOG";

    private static final String IS_All_USER_SUBSCRIBED = "IS_All_USER_SUBSCRIBED";

    private static final String IS_GIVE_AWAY_SUBSCRIBED = "IS_GIVE_AWAY_SUBSCRIBED";

    // Null until the first init call, and shared by every caller of get().
    private static SharedPreferences prefs;

    public static void init(Context context)
    {
        // Only the first call opens the file; later calls, even with a different Context, keep the
        // store already opened.
        if(prefs == null)
        {
            prefs = context.getSharedPreferences("EzyWatermarkSettingPreferences",Context.MODE_PRIVATE);
        }
        // Runs on every init call, but AutographSettings.init has its own null guard, so repeated
        // calls open nothing new. Its init is private, so this is the only shown place that sets
        // up the autograph store.
        AutographSettings.init(context);
    }

    private boolean isContains(String key)
    {
        return prefs.contains(key);
    }

    // Each write opens its own editor and uses apply, which updates the in-memory store at once
    // and writes to disk in the background, so a getter called right after sees the new value.
    private void setBoolean(String key,boolean value)
    {
        prefs.edit().putBoolean(key,value).apply();
    }

    // Returns defValue only when the key is absent; under SharedPreferences rules a key holding a
    // different type throws ClassCastException instead.
    private boolean getBoolean(String key,boolean defValue)
    {
        return prefs.getBoolean(key,defValue);
    }

    private void setLong(String key,long value)
    {
        prefs.edit().putLong(key,value).apply();
    }

    private long getLong(String key,long defValue)
    {
        return prefs.getLong(key,defValue);
    }

    private void setInt(String key,int value)
    {
        prefs.edit().putInt(key,value).apply();
    }

    private int getInt(String key,int defValue)
    {
        return prefs.getInt(key,defValue);
    }

    private void setString(String key,String value)
    {
        prefs.edit().putString(key,value).apply();
    }

    private String getString(String key,String defValue)
    {
        return prefs.getString(key,defValue);
    }

    private void setFloat(String key,float value)
    {
        prefs.edit().putFloat(key,value).apply();
    }

    private float getFloat(String key,float defValue)
    {
        return prefs.getFloat(key,defValue);
    }

    // These strings are the stored key names, so renaming one makes previously saved values
    // unreachable. "ImageResolution" and "ImageFormat" are also read by the migration code further
    // down.
    private final String prefrence_gotoHome = "go_to_home";
    private final String sFacebookLogin = "FacebookLogin";
    private final String sPenThickness = "PenThickness";
    private final String sEraserThickness = "EraserThickness";
    private final String saveImageResolution = "ImageResolution";
    private final String keyShadowTextColor = "ShadowColor";
    private final String sDisableAds = "DisableAds";
    private final String sRemoveLogo = "RemoveLogo";
    private final String sPurchaseFont = "PurchaseFont";
    private final String sDownloadFont = "DownloadFont";
    private final String keySavedText = "SaveText";
    private final String keyTextPositionX = "TextXpos";
    private final String keyTextPositionY = "TextYPos";
    private final String keyIsShadowEnabled = "isShadowEnabled";
    private final String key_JPEG_COMPRESSION = "key_jpeg_compression";
    private final String key_Purchase_Batch = "keyBatchPurchase";
    private final String keyAppVersionCode = "appVersionCode";
    private final String keyHueViewSavedColorText = "keyHueColorText";
    private final String keyTextColor = "TextColor";
    private final String sSaveImageFormat = "ImageFormat";
    private final String keySetTemplateName = "set_template_name";
    private final String keySaveTextFont = "TextFont";
    private final String keySavetextFontType = "TextFontType";
    private final String keyTextSize = "TextSize";
    private final String keyHueViewSavedColorShadow = "keyHueViewColorShadow";
    private final String keyDateFormat = "dateFormat";
    private final String keyTimeFormat = "timeFormat";
    private final String Chosen_Theme = "theme";
    private final String Chosen_Language = "language";
    private final String Should_Show_Preview_Activity = "shouldShowPreviewActivity";
    private final String Should_Help_Screen = "shouldShowHelpScreen";
    private final String Should_Show_Editing_Control_Dialog = "shouldShowDialog";
    private final String sHDVideo = "HDVideo";
    private final String keyLogCreationTimeStamp = "LogCreationTime";

    // Stores the constant's name, for example AUTO as "AUTO", which getChosen_Theme returns
    // unchanged.
    public void setChosen_Theme(@NonNull Appearance chosenTheme)
    {
        setString(Chosen_Theme,chosenTheme.name());
    }

    // Returns the raw stored string, not an enum; converting it back with valueOf is left to the
    // caller. It is "AUTO" when nothing is saved.
    public String getChosen_Theme()
    {
        return getString(Chosen_Theme,Appearance.AUTO.name());
    }

    public void setChosen_Language(@NonNull Language language)
    {
        setString(Chosen_Language,language.name());
    }

    // Falls back to the name of Language.ENGLISH when no language has been saved.
    public String getChosen_Language()
    {
        return getString(Chosen_Language,Language.ENGLISH.name());
    }

    public void setShouldShowPreviewActivity(boolean show)
    {
        setBoolean(Should_Show_Preview_Activity,show);
    }

    public boolean getShouldShowPreviewActivity()
    {
        // Defaults to true, so the preview is shown until something writes false.
        return getBoolean(Should_Show_Preview_Activity,true);
    }

    public void setShouldShowHelpScreen(boolean shouldShowHelpScreen)
    {
        setBoolean(Should_Help_Screen,shouldShowHelpScreen);
    }

    public boolean getShouldShowHelpScreen()
    {
        return getBoolean(Should_Help_Screen,true);
    }

    public void setShouldShowEditingControlDialog(boolean show)
    {
        setBoolean(Should_Show_Editing_Control_Dialog,show);
    }

    public boolean getShouldShowEditingControlDialog()
    {
        return getBoolean(Should_Show_Editing_Control_Dialog,true);
    }

    public boolean getsHDVideo()
    {
        // HD video defaults to on when the key is absent.
        return getBoolean(sHDVideo,true);
    }

    public void setsHDVideo(boolean hD)
    {
        setBoolean(sHDVideo,hD);
    }

    public long getKeyLogCreationTimeStamp() {
        // Returns 0 when no timestamp was ever saved; isContainsKeyLogCreationTimeStamp tells that
        // case apart from a stored 0.
        return getLong(keyLogCreationTimeStamp,0L);
    }

    public void setKeyLogCreationTimeStamp(long keyLogCreationTimeStamp) {
        // this. selects the key field, since the parameter has the same name as it.
        setLong(this.keyLogCreationTimeStamp,keyLogCreationTimeStamp);
    }

    public boolean isContainsKeyLogCreationTimeStamp()
    {
        return prefs.contains(keyLogCreationTimeStamp);
    }

    public boolean isContainsFacebookLogin()
    {
        return prefs.contains(sFacebookLogin);
    }

    public void setFaceBookLogin(String faceBookLogin)
    {
        setString(sFacebookLogin,faceBookLogin);
    }

    public boolean isContainsPenThickness()
    {
        return prefs.contains(sPenThickness);
    }

    public void setPenThickness(int penThickness)
    {
        setInt(sPenThickness,penThickness);
    }

    public int getPenThickness()
    {
        // Defaults to 1 when unset; setPenThickness stores any int without a range check.
        return getInt(sPenThickness,1);
    }

    public boolean isContainsEraserThickness()
    {
        return prefs.contains(sEraserThickness);
    }

    public void setEraserThickness(int eraserThickness)
    {
        setInt(sEraserThickness,eraserThickness);
    }

    public int getEraserThickness()
    {
        return getInt(sEraserThickness,1);
    }

    public boolean isContainsSaveImageResolution()
    {
        return prefs.contains(saveImageResolution);
    }

    public void setSaveImageResolution(@NonNull MaintainImageResolution saveImageResolution)
    {
        // Stores the enum name under "ImageResolution", the same key the migration code checks
        // with holdsEnumName.
        setString(this.saveImageResolution,saveImageResolution.name());
    }

    public MaintainImageResolution getSaveImageResolution()
    {
        // valueOf throws IllegalArgumentException if the key holds a string that is not a constant
        // name, such as an older numeric value that the migration has not yet removed.
        return MaintainImageResolution.valueOf(getString(saveImageResolution,MaintainImageResolution.MAINTAIN.name()));
    }

    public boolean isContainsShadowTextColor()
    {
        return prefs.contains(keyShadowTextColor);
    }

    public void setShadowTextColor(int shadowTextColor)
    {
        setInt(keyShadowTextColor,shadowTextColor);
    }

    public int getShadowTextColor()
    {
        // Defaults to 0, which as an ARGB color int is fully transparent.
        return getInt(keyShadowTextColor,0);
    }

    public void setDisableAds(boolean disableAds)
    {
        // true is stored as "YES" and false as a non-"YES" string, so the key stays present after
        // disabling and any isContains-style check would still report it.
        setString(sDisableAds,disableAds ? "YES" : "");
    }

    public boolean areAdsDisabled()
    {
        // The comparison ignores case, so "yes" also counts as disabled; an absent key gives the
        // default string, which does not match.
        return getString(sDisableAds,"").equalsIgnoreCase("YES");
    }

    public void setRemoveLogo(String removeLogo)
    {
        // Stored as the caller's raw string, without the "YES" convention used by the purchase
        // flags.
        setString(sRemoveLogo,removeLogo);
    }

    public String getRemoveLogo()
    {
        return getString(sRemoveLogo,"");
    }


    public boolean isContainsSHDVideo()
    {
        return prefs.contains(sHDVideo);
    }

    public boolean areFontsPurchased()
    {
        // Same "YES" convention as areAdsDisabled: only a stored "YES" (any case) counts as
        // purchased.
        return getString(sPurchaseFont,"").equalsIgnoreCase("YES");
    }

    public void setPurchaseFont(boolean purchaseFont)
    {
        setString(sPurchaseFont,purchaseFont ? "YES" : "");
    }

    public boolean hasProUserDownloadedFonts()
    {
        // Stored as a real boolean, unlike the other purchase flags, and defaults to false.
        return getBoolean(sDownloadFont,false);
    }

    public void setHasProUserDownloadFonts(boolean downloadFont)
    {
        setBoolean(sDownloadFont,downloadFont);
    }

    public void setSavedText(String savedText)
    {
        setString(keySavedText,savedText);
    }

    public String getSavedText()
    {
        // New users see "Watermark" until a text is saved.
        return getString(keySavedText,"Watermark");
    }

    public boolean isContainsKeyTextPositionY()
    {
        return prefs.contains(keyTextPositionY);
    }


    // No getter pairing follows here; getTextPositionY below reads the same key.
    public void setTextPositionY(float textPositionY)
    {
        setFloat(keyTextPositionY,textPositionY);
    }

    public boolean isContainsKeyTextPositionX()
    {
        return prefs.contains(keyTextPositionX);
    }

    public void setTextPositionX(float textPositionX)
    {
        setFloat(keyTextPositionX,textPositionX);
    }

    public float getTextPositionX()
    {
        // -1 is returned when no X position has been saved, so a caller can tell "unset" apart
        // from a stored coordinate.
        return getFloat(keyTextPositionX,-1);
    }

    public float getTextPositionY()
    {
        return getFloat(keyTextPositionY,-1);
    }

    public boolean isContainsKeyIsShadowEnabled()
    {
        return prefs.contains(keyIsShadowEnabled);
    }

    public void setShadowEnabled(boolean isShadowEnabled)
    {
        setBoolean(keyIsShadowEnabled,isShadowEnabled);
    }

    public boolean getShadowEnabled()
    {
        // Text shadow defaults to off.
        return getBoolean(keyIsShadowEnabled,false);
    }

    public void setJPEGCompression(int jpegCompression)
    {
        setInt(key_JPEG_COMPRESSION,jpegCompression);
    }

    public int getJPEGCompression()
    {
        // Defaults to 80; setJPEGCompression stores any int without clamping it.
        return getInt(key_JPEG_COMPRESSION,80);
    }

    public boolean isContainsKeyPurchaseBatch()
    {
        return prefs.contains(key_Purchase_Batch);
    }

    public void setBatchPurchaseStatus(boolean batchPurchaseStatus)
    {
        // Same "YES" string convention as the ads flag, so isContainsKeyPurchaseBatch stays true
        // even after false is stored.
        setString(key_Purchase_Batch,batchPurchaseStatus ? "YES" : "");
    }

    public boolean getBatchPurchaseStatus()
    {
        return getString(key_Purchase_Batch,"").equalsIgnoreCase("YES");
    }

    public long getAppVersionCode()
    {
        // -1 marks that no version code has been saved yet.
        return getLong(keyAppVersionCode,-1);
    }

    public void setAppVersionCode(long appversionCode)
    {
        setLong(keyAppVersionCode,appversionCode);
    }


    public void setHueViewSavedColorText(int color)
    {
        setInt(keyHueViewSavedColorText,color);
    }

    public void setTextColor(int color)
    {
        setInt(keyTextColor,color);
    }

    public int getTextColor()
    {
        // Defaults to 0, a transparent color int, unlike the date color, which defaults to white.
        return getInt(keyTextColor,0);
    }

    public PreserveFileFormat getFileFormat()
    {
        // Uses the "ImageFormat" key, which the migration code also reads; a leftover numeric
        // value there makes valueOf throw IllegalArgumentException until the migration removes it.
        return PreserveFileFormat.valueOf(getString(sSaveImageFormat,PreserveFileFormat.PRESERVE.name()));
    }

    public void setFileFormat(@NonNull PreserveFileFormat format)
    {
        setString(sSaveImageFormat,format.name());
    }

    public boolean isContainsSaveImageFormat()
    {
        return prefs.contains(sSaveImageFormat);
    }

    public void setTemplateNameUIEnable(boolean value)
    {
        setBoolean(keySetTemplateName,value);
    }

    public boolean getTemplateNameUIEnable()
    {
        // Defaults to true, so the template-name UI starts enabled.
        return getBoolean(keySetTemplateName,true);
    }

    public String getSaveTextFont()
    {
        // An empty default means no font has been chosen.
        return getString(keySaveTextFont,"");
    }

    public void setSaveTextFont(String saveTextFont)
    {
        setString(keySaveTextFont,saveTextFont);
    }

    public String getSaveTextFontType()
    {
        return getString(keySavetextFontType,"");
    }

    public void setSaveTextFontType(String saveTextFontType)
    {
        setString(keySavetextFontType,saveTextFontType);
    }

    public float getTextSize()
    {
        // Defaults to 0F when no size has been saved.
        return getFloat(keyTextSize,0F);
    }

    public void setTextSize(float textSize)
    {
        setFloat(keyTextSize,textSize);
    }

    private final String keyLastCanvasPathForAttachment = "keyLastCanvasPathForAttachment";

    private final String keyLastTemplatePathForAttachment = "keyLastTemplatePathForAttachment";

    public String getLastCanvasPathForAttachment()
    {
        // Defaults to null rather than "", so callers must handle null when no path has been
        // saved.
        return getString(keyLastCanvasPathForAttachment,null);
    }

    public void setLastCanvasPathForAttachment(String path)
    {
        setString(keyLastCanvasPathForAttachment,path);
    }

    public String getLastTemplatePathForAttachment()
    {
        return getString(keyLastTemplatePathForAttachment,null);
    }

    public void setLastTemplatePathForAttachment(String path)
    {
        setString(keyLastTemplatePathForAttachment,path);
    }

    public void setDateFormat(String dateFormat)
    {
        setString(keyDateFormat,dateFormat);
    }

    public String getDateFormat()
    {
        // Default date pattern returned when none has been saved.
        return getString(keyDateFormat,"MM/dd/yyy");
    }

    public void setTimeFormat(String timeFormat)
    {
        setString(keyTimeFormat,timeFormat);
    }

    public String getTimeFormat()
    {
        // Default time pattern: 12-hour clock with an AM/PM marker.
        return getString(keyTimeFormat,"hh:mm a");
    }

    public void setGoToHomePrefs(boolean value)
    {
        setBoolean(prefrence_gotoHome,value);
    }

    public boolean getGoToHomePrefs()
    {
        return getBoolean(prefrence_gotoHome,false);
    }

    public void setHueViewColorShadow(int color)
    {
        setInt(keyHueViewSavedColorShadow,color);
    }

    public String getSaveDateFontType() {
        return getString(DATE_FONT_TYPE, "");
    }

    public void setSaveDateFontType(String saveDateFontType) {
        setString(DATE_FONT_TYPE,saveDateFontType);
    }

    public String getSaveDateFont() {
        return getString(DATE_FONT, "");
    }

    public void setSaveDateFont(String saveDateFont) {
        setString(DATE_FONT,saveDateFont);
    }

    public int getDateColor() {
        // The date text defaults to white and its shadow to black.
        return getInt(DATE_COLOR,Color.WHITE);
    }

    public void setDateColor(int dateColor) {
        setInt(DATE_COLOR,dateColor);
    }

    public int getDateShadowColor() {
        return getInt(DATE_SHADOW_COLOR,Color.BLACK);
    }

    public void setDateShadowColor(int dateColor) {
        setInt(DATE_SHADOW_COLOR,dateColor);
    }

    public boolean isDateShadowEnabled() {
        return getBoolean(IS_DATE_SHADOW_ENABLED,false);
    }

    public void setDateShadowEnabled(boolean isShadowEnbaled) {
        setBoolean(IS_DATE_SHADOW_ENABLED,isShadowEnbaled);
    }

    public boolean isGiveAwaySubscribed() {
        return getBoolean(IS_GIVE_AWAY_SUBSCRIBED,false);
    }

    public void setGiveAwaySubscribed(boolean subscribed) {
        setBoolean(IS_GIVE_AWAY_SUBSCRIBED,subscribed);
    }

    public boolean isAllUserTopicSubscribed() {
        return getBoolean(IS_All_USER_SUBSCRIBED,false);
    }

    public void setAllUserTopicSubscribed(boolean subscribed) {
        setBoolean(IS_All_USER_SUBSCRIBED,subscribed);
    }

    public float getDateSize() {
        // Size defaults to 0F, while the date positions below default to -1F as an "unset" marker.
        return getFloat(DATE_SIZE,0F);
    }

    public void setDateSize(float dateSize) {
        setFloat(DATE_SIZE,dateSize);
    }

    public float getDatePositionX() {
        return getFloat(DATE_POS_X,-1F);
    }

    public void setDatePositionX(float datePosX) {
        setFloat(DATE_POS_X,datePosX);
    }

    public float getDatePositionY() {
        return getFloat(DATE_POS_Y,-1F);
    }

    public void setDatePositionY(float datePosY) {
        setFloat(DATE_POS_Y,datePosY);
    }

    public boolean isDataCopiedFromDeprecatedDestination() {
        return getBoolean(IS_DATA_COPIED_FROM_DEPRECATED_DESTINATION,false);
    }

    public void setDataCopiedFromDeprecatedDestination(boolean dataCopiedFromDeprecatedDestination) {
        setBoolean(IS_DATA_COPIED_FROM_DEPRECATED_DESTINATION,dataCopiedFromDeprecatedDestination);
    }

    public int getSuccessfulWatermarkCount() {
        return getInt(SUCCESSFUL_WATERMARK_COUNT,0);
    }

    public void incrementSuccessfulWatermarkCount() {
        // Reads the current count, 0 if absent, and stores one more, so 4 becomes 5. Past
        // Integer.MAX_VALUE, Java int arithmetic wraps the stored value to Integer.MIN_VALUE.
        setInt(SUCCESSFUL_WATERMARK_COUNT,getSuccessfulWatermarkCount() + 1);
    }

    public boolean usingOutdatedVersion() {
        return getBoolean(USING_OUTDATED_VERSION,false);
    }

    public void setUsingOutdatedVersion(boolean usingOutdatedVersion) {
        setBoolean(USING_OUTDATED_VERSION,usingOutdatedVersion);
    }

    public boolean shouldShowTemplatePreviewIssueDialog() {
        // Defaults to false, so the dialog shows only after something stores true.
        return getBoolean(SHOULD_SHOW_TEMPLATE_PREVIEW_ISSUE_DIALOG,false);
    }

    public void setShouldShowTemplatePreviewIssueDialog(boolean shouldShow) {
        setBoolean(SHOULD_SHOW_TEMPLATE_PREVIEW_ISSUE_DIALOG,shouldShow);
    }

    /**
     * Holds the settings read from the preference keys of version 4.0.7 so they can be migrated
     */
    public static class MigrationClassForVersion407toNext {
        /**
         * A final holder, filled once in the constructor by
         * retrieveAndDiscardPrefKeysOfVersion407; the two int fields carry either an older numeric
         * value or an enum ordinal.
         */
        private final int imageResolutionDimension;
        private final boolean wasImageResolutionTurnedOn;
        private final int preserveFormat;
        private final boolean wasPreserveFormatTurnedOn;
        private final boolean shouldShowPreviewActivity;

        public MigrationClassForVersion407toNext(int imageResolutionDimension, boolean wasImageResolutionTurnedOn, int preserveFormat, boolean wasPreserveFormatTurnedOn, boolean shouldShowPreviewActivity) {
            this.imageResolutionDimension = imageResolutionDimension;
            this.wasImageResolutionTurnedOn = wasImageResolutionTurnedOn;
            this.preserveFormat = preserveFormat;
            this.wasPreserveFormatTurnedOn = wasPreserveFormatTurnedOn;
            this.shouldShowPreviewActivity = shouldShowPreviewActivity;
        }

        public int getImageResolutionDimension() {
            return imageResolutionDimension;
        }

        public boolean wasImageResolutionTurnedOn() {
            return wasImageResolutionTurnedOn;
        }

        public int getPreserveFormat() {
            return preserveFormat;
        }

        public boolean wasPreserveFormatTurnedOn() {
            return wasPreserveFormatTurnedOn;
        }

        public boolean shouldShowPreviewActivity() {
            return shouldShowPreviewActivity;
        }

        /**
         * Reads the older "appversion" string and parses it as a float: "4.5" gives 4.5f, while an
         * empty value or one with two dots gives -1. The catch also turns a non-string stored
         * value, or use before init, into -1. Because the migration removes "appversion", this
         * must be called before retrieveAndDiscardPrefKeysOfVersion407 to see the old value.
         */
        public static float getPreviouslySavedVersionName() {
            try {
                String version = Settings.get().getAppVersionName();
                if(version.isEmpty())
                    return -1;
                else
                    return Float.parseFloat(version);
            }
            catch (Exception ignore) {}

            return -1;
        }
    }

    // True when the key holds the exact name of one of the given constants, as the current
    // setters store it.
    private static boolean holdsEnumName(String key, Enum<?>[] values)
    {
        // Reads through getAll instead of getString, so a value of another type yields false
        // instead of throwing ClassCastException.
        Object value = prefs.getAll().get(key);
        if (!(value instanceof String))
            return false;
        for (Enum<?> e : values) {
            if (e.name().equals(value))
                return true;
        }
        return false;
    }

    // Returns null when none of the older keys is present. Otherwise it builds a holder from their
    // values, with defaults where a key is missing, and removes those keys.
    public MigrationClassForVersion407toNext retrieveAndDiscardPrefKeysOfVersion407(@NonNull Context context)
    {
        /*
            Migration Class for version 4.0.7
         */
        //Image Resolution
        int imageResolutionDimension = 0;
        // Stays false unless the Pro branch below sets it.
        boolean wasImageResolutionTurnedOn = false;
        //preserve Format
        int preserveFormat = 0;
        // Left unassigned here; Java definite assignment is satisfied because it is set inside the
        // branch before the only read.
        boolean wasPreserveFormatTurnedOn;
        //should show preview activity
        boolean shouldShowPreviewActivity = true;
        // Any one of these seven legacy keys starts the migration, and the keys are removed as
        // they are read, so a second call normally returns null. "ImageFormat" and
        // "ImageResolution" are also the keys that setFileFormat and setSaveImageResolution write,
        // so values stored through those setters are recognised and left in place.
        final boolean isCurrentFormat = holdsEnumName("ImageFormat", PreserveFileFormat.values());
        final boolean isCurrentResolution = holdsEnumName("ImageResolution", MaintainImageResolution.values());
        if (prefs.contains("ImageResolutionDimension") ||
                (prefs.contains("ImageResolution") && !isCurrentResolution) ||
                (prefs.contains("ImageFormat") && !isCurrentFormat) ||
                prefs.contains("IsImageFormatSetByUser") ||
                prefs.contains("appversion") ||
                prefs.contains("set_show_preview") ||
                prefs.contains("bShowWhatsNew")) {

            if (prefs.contains("ImageFormat") && !isCurrentFormat) {
                String imageFormat = prefs.getString("ImageFormat", "0");
                // The match ignores case, so "preserve" is mapped to "0" as well.
                if ("PRESERVE".equalsIgnoreCase(imageFormat)) {
                    imageFormat = "0";
                }
                // "PRESERVE" has just been mapped to "0". Any other non-numeric value makes
                // Integer.parseInt throw NumberFormatException, and nothing here catches it.
                preserveFormat = Integer.parseInt(imageFormat);
                prefs.edit().remove("ImageFormat").apply();
            } else if (isCurrentFormat) {
                // A current enum name is turned into its ordinal, so reordering the constants in
                // PreserveFileFormat changes the migrated number.
                preserveFormat = PreserveFileFormat.valueOf(prefs.getString("ImageFormat", "")).ordinal();
            }
            // 0 means "preserve": "PRESERVE" maps to 0 and gives true, while "2" gives false. If
            // neither branch above ran, preserveFormat stays 0 and the flag is true.
            wasPreserveFormatTurnedOn = (preserveFormat == 0);

            // Remove IsImageFormatSetByUser
            prefs.edit().remove("IsImageFormatSetByUser").apply();

            if (prefs.contains("ImageResolutionDimension")) {
                // The older value is read as a string with "1" as a fallback. A non-numeric value
                // throws NumberFormatException out of this method, and a non-string value throws
                // ClassCastException.
                String imageResolution = prefs.getString("ImageResolutionDimension", "1");
                imageResolutionDimension = Integer.parseInt(imageResolution);
                prefs.edit().remove("ImageResolutionDimension").apply();
            } else if (isCurrentResolution) {
                // As with the format, a current name becomes its ordinal, so the result depends on
                // the declaration order in MaintainImageResolution.
                imageResolutionDimension = MaintainImageResolution.valueOf(prefs.getString("ImageResolution", "")).ordinal();
            }

            // Lite forces the flag off whatever the dimension. Pro turns it on only for dimension
            // 0, so a stored "0" gives true and "2" gives false. If neither check is true, the
            // flag stays false.
            if (CommonMethods.isImageWatermarkLite(context)) {
                wasImageResolutionTurnedOn = false;
            } else if(CommonMethods.isImageWatermarkPro(context)) {
                wasImageResolutionTurnedOn = (imageResolutionDimension == 0);
            }
            // "ImageResolution" is removed without being read, unless it holds a current setting.
            if (!isCurrentResolution) {
                prefs.edit().remove("ImageResolution").apply();
            }

            if (prefs.contains("set_show_preview")) {
                // Falls back to true, matching the initial value, if the stored value is somehow
                // missing at read time.
                shouldShowPreviewActivity = prefs.getBoolean("set_show_preview", true);
                prefs.edit().remove("set_show_preview").apply();
            }

            // Remove app version
            if (prefs.contains("appversion")) {
                prefs.edit().remove("appversion").apply();
            }

            // Removing what's new tutorial flag
            if (prefs.contains("bShowWhatsNew")) {
                prefs.edit().remove("bShowWhatsNew").apply();
            }
            // The two flags are derived from the numbers, so the holder carries both the raw
            // values and the on/off results.
            return new MigrationClassForVersion407toNext(imageResolutionDimension,wasImageResolutionTurnedOn, preserveFormat,wasPreserveFormatTurnedOn, shouldShowPreviewActivity);
        }
        // null signals that nothing was migrated, which is also the usual result of a second call;
        // callers must check for it.
        return null;
    }

    // Works on a separate preferences file, not the one opened by init. When
    // CommonMethods.hasNougat() is true the whole file is deleted; otherwise every entry is
    // cleared with apply, which leaves an empty file behind.
    public void removeDeprecatedPrefFileOfVersion407(Context context)
    {
        String ACTUAL_PREFS = "MySharedPrefrences";
        //deleting Deprecated Sharedpref file
        if(CommonMethods.hasNougat()) {
            context.deleteSharedPreferences(ACTUAL_PREFS);
        }
        else {
            SharedPreferences.Editor editor = context.getSharedPreferences(ACTUAL_PREFS, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }
    @Deprecated
    private String getAppVersionName()
    {
        // Reads the older "appversion" key from the main store and returns "" when it is absent.
        return getString("appversion", "");
    }

    // Keeps the autograph colors in their own preferences file with its own static store. Its init
    // is private and called only from Settings.init, so Settings.init must run before any of these
    // accessors.
    public static class AutographSettings {
        //singleton
        private AutographSettings() {

        }

        private static final String sAutographColorPreference = "AutographColorPreference";

        private static final String keyAutographColor = "PreviousColorAutographScreen";

        private static final String keyHueViewSavedColorAutograph = "keyHueColorAutograph";

        private static final AutographSettings autographSettings = new AutographSettings();
        /**
         * Null until Settings.init runs; each accessor below dereferences it.
         */
        private static SharedPreferences autographPrefs;

        public static AutographSettings get() {
            return autographSettings;
        }

        private static void init(Context context)
        {
            if(autographPrefs == null)
            {
                // Opened only once; later Settings.init calls leave the first store in place.
                autographPrefs = context.getSharedPreferences(sAutographColorPreference,Context.MODE_PRIVATE);
            }
        }

        private boolean isContains(String key)
        {
            return autographPrefs.contains(key);
        }

        private void setInt(String key,int value)
        {
            autographPrefs.edit().putInt(key,value).apply();
        }

        private int getInt(String key,int defValue)
        {
            return autographPrefs.getInt(key,defValue);
        }

        public boolean isContainsKeyAutographColor()
        {
            // Tells a stored color apart from the Color.BLACK fallback that getAutographColor
            // returns.
            return autographPrefs.contains(keyAutographColor);
        }

        public int getAutographColor()
        {
            // Defaults to black when no autograph color has been saved.
            return getInt(keyAutographColor,Color.BLACK);
        }

        public void setAutographColor(int color)
        {
            setInt(keyAutographColor,color);
        }

        public void setHueViewSavedColorAutograph(int color)
        {
            // Written under a different key from the autograph color, so saving one does not
            // change the other.
            setInt(keyHueViewSavedColorAutograph,color);
        }
    }
}
