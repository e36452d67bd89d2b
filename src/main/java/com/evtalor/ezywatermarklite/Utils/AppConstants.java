/*
 * Holds the app's shared constants in one interface so any class can read them by name: request
 * codes for activity results and permission prompts, keys for Intent extras, bundles, broadcasts
 * and preferences, image and video size limits, in-app product ids and build flags. Fields
 * declared in an interface are implicitly public, static and final, so the explicit modifiers on
 * the request codes add nothing. Each value is a compile-time constant that is inlined where it is
 * used. The sender and the receiver of an extra or broadcast must use the same key from here, so
 * changing a value breaks that pairing.
 */
package com.evtalor.ezywatermarklite.Utils;

public interface AppConstants {

    //region Request Codes
    public static final int INTENT_SELECT_TEMPLATE = 100;
    public static final int REQUEST_CODE_IMAGE_FROM_INSTAGRAM = 330;
    public static final int REQUEST_CODE_IMAGE_FROM_FACEBOOK = 332;
    public static final int FILES_REQUEST = 13846;
    public static final int GOOGLE_DRIVE_REQUEST = 29814;
    public static final int PREVIEW_ACTIVITY_REQUEST = 29815;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = 998;
    public static final int REQUEST_CODE_IMAGE_FROM_CAMERA = 177;
    public static final int REQUEST_CODE_PICK_MULTIPLE_IMAGES = 299;
    public static final int INTENT_ACCESS_STORAGE_PERMISSION = 877;
    public static final int INTENT_BATCH_WATERMARK_PREVIEW = 789;
    public static final int REQUEST_CODE_WATERMARK_FROM_STICKERS = 179;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 999;
    public static final int ACTION_TAKE_VIDEO_FROM_CAMERA = 99;
    public static final int ACTION_SELECT_VIDEO_FROM_GALLERY = 112;
    public static final int ACTION_SELECT_IMAGE_FROM_GALLERY = 123;
    //endregion

    //region Intent keys
    String INTENT_KEY_IS_TEMPLATE = "isTemplate";
    String INTENT_KEY_IMAGE_PATH = "imagePath";
    String INTENT_KEY_CANVAS_PICTURE_PATH = "canvasPicturePath";
    String INTENT_KEY_FROM = "from";
    String INTENT_KEY_MAIN = "main";
    String INTENT_KEY_IS_OLD_TEMPLATE = "isOldTemplate";
    String keyValueYes = "yes";
    String INTENT_KEY_SELECT_TEMPLATE = "SelectTemplate";
    String INTENT_KEY_FINISH_ACTIVITY = "FinishActivity";
    String ACTION_SHARE_TEMPLATE = "com.evtalor.ezywatermark.SHARE_TEMPLATE";
    String INTENT_KEY_IMAGE_TYPE = "ImageType";
    /**
     * Formats are lowercase extensions without a dot, and jpeg and jpg are separate entries, so a
     * check against one of them does not match the other.
     */
    String csImageFormatJpeg = "jpeg";
    String csImageFormatPng = "png";
    String csImageFormatJpg = "jpg";
    String csShowGalleryTypeKey = "ShowGallery";
    String csMediaPathKey = "MediaPath";
    /**
     * Gallery modes run from 0 to 4. Mode 0 combines images and videos, and each of the others
     * selects a single kind of media.
     */
    int dGalleryShowImagesAndVideos = 0;
    int dGalleryShowImages = 1;
    int dGalleryShowVideos = 2;
    int dGalleryShowDocuments = 3;
    int dGalleryShowAudio = 4;
    String csGalleryKEY_DATA_RESULT = "KEY_DATA_RESULT";
    String csResultPath = "path";
    int dGalleryResultCode = 1;
    String keyAppVersionName = "appversion";
    //endregion

    String KEY_FROM_NEXT_SCREENS = "bFromNextScreens";

    //region Setting file
    String PREF_SETTINGS = "EzyWatermarkSettingPreferences";
    //endregion
    float fDefaultTextSize = 80.0f;
    String VIDEO_PATH_KEY = "videoPath";
    String RESULT_VIDEO_PATH_KEY = "resultVideoPath";
    String key_Cartoons = "Cartoons";
    String key_Eagles = "Eagles";
    String key_Skulls = "Skulls";
    String key_Emoticons = "Emoticons";
    String key_Horoscopes = "Horoscopes";
    String key_FunKit = "FunKit";
    String key_Stickers = "Stickers";
    /**
     * Template versions are kept per kind: the general and image versions are 1 and the video
     * version is 2, so the two kinds can move on separately.
     */
    int nTemplateVersion = 1;
    int nImageTemplateVersion = 1;
    int nVideoTemplateVersion = 2;
    String ZIP_PASSWORD = "WhizP00lWM";
    /**
     * The leading slash means this is appended to a folder path, for example folder +
     * "/thumb.png", to form the thumbnail file path.
     */
    String csThumbDotPng = "/thumb.png";
    String SHARED_TEMPLATE_ZIP_NAME = "TemplateSharing.zip";
    String SHARED_TEMPLATE_FOLDER_NAME = "TemplateSharing";
    /**
     * These keys are matched as exact text, including their spelling, so changing the text on only
     * one side would stop the key from matching stored or sent values.
     */
    String REQUIREFORWARD_F = "requrieForward";
    String REQUIREPREVIEW_P = "requriePreview";
    /**
     * Colors are ARGB ints: the leading ff is full opacity, and 0xffffffff is opaque white, which
     * as an int is -1.
     */
    int nHueViewDefaultColor = 0xff133716;
    int nHueViewBlackWhiteColor = 0xffffffff;
    String key_Purchase_Batch = "keyBatchPurchase";
    String canProceedToBatchWatermarking = "canProceedToBatchWatermarking";
    String wannaBuyBatchWatermark = "wannaBuyBatchWatermark";

    //region Images and Video Related Sizes
    int TARGET_MAX_IMAGE_SIZE = 1024 * 1024 * (5 + 10);
    int WATERMARK_MAX_IMAGE_SIZE = 14000;
    /**
     * Equals 1024 * 1024 = 1,048,576; the int cast has no effect on an int literal.
     */
    int IMAGES_PIXELS_MULTIPLE = (int) 1048576; // 1024x1024
    String CURRENT_VIDEO_NUMBER = "currentVideoNum";
    String TOTAL_VIDEOS_NUMBER = "totalVideosNum";
    String CURRENT_VIDEO_PROGRESS = "currentVideoProgress";
    int JPEG_COMPRESSION_DEFAULT_VALUE = 80;
    String VIDEO_FILE = "VIDEO_FILE";
    /**
     * Together these give an 820 by 120 box, an aspect ratio of about 6.83 to 1.
     */
    float APPLOGO_BATCH_WIDTH = 820.0f;
    float APPLOGO_BATCH_HEIGHT = 120.0f;
    int MAX_ROTATION_VALUE_FOR_WATERMARK = 360;
    /**
     * The minimum is derived from the maximum, so rotation spans -360 to 360, and changing the
     * maximum moves both limits.
     */
    int MIN_ROTATION_VALUE_FOR_WATERMARK = -MAX_ROTATION_VALUE_FOR_WATERMARK;
    //endregion

    //region Bitrate bundle key
    String BITRATE_KEY = "bitrate";
    //endregion

    //region BatchWaterMarking
    String SingleWaterMarkBroadCastPhotoLite = "com.ezywatermark.singlewatermark.photoLite";
    String SingleWaterMarkBroadCastPhotoPro = "com.ezywatermark.singlewatermark.photoPro";
    String SingleWaterMarkBroadCastVideoPro = "com.ezywatermark.singlewatermark.videoPro";
    String SingleWaterMarkBroadCastVideoLite = "com.ezywatermark.singlewatermark.video";
    String BatchWaterMarkBroadCastLite = "com.ezywatermark.batchwatermarkLite";
    String BatchWaterMarkBroadCastPro = "com.ezywatermark.batchwatermarkPro";
    String MultipleWaterMarkBroadCastVideoPro = "com.ezywatermark.multiplewatermark.videoPro";
    String MultipleWaterMarkBroadCastVideoLite = "com.ezywatermark.multiplewatermark.video";
    //endregion

    //region BroadCast Related Keys
    String FAILED_MSG = "failedMsg";
    String ON_PROGRESS = "onProgress";
    String ON_COMPLETED = "onCompleted";
    String ON_FAILED = "onFailed";
    String ON_CANCELLED = "onCanceled";
    String ON_BATCH_WATER_MARK_COMPLETED = "onBatchWatermarkCompleted";
    String ON_INDIVIDUAL_ITEM_COMPLETED = "onIndividualItemCompleted";
    String LISTENER_TYPE = "listenerType";
    String SHOULD_FINISH_HOME = "should_finish";
    String UPDATE_CURRENT_VIDEO_PROGRESS = "updateCurrentVideoMergingProgress";
    String isFromCameraKey = "isFromCamera";
    //endregion

    //region Filter Keys
    String FILTER_ACTION_TYPE = "filterActionType";
    //endregion

    //region App Accessories
    String Attachment = "attachments";
    String keyLastTemplatePathForAttachment = "keyLastTemplatePathForAttachment";
    String keyLastCanvasPathForAttachment = "keyLastCanvasPathForAttachment";
    String sHDVideo = "HDVideo";
    String sRemoveLogo = "RemoveLogo";
    String sPenThickness = "PenThickness";
    //endregion

    String IS_CAPTURED_IMAGE = "isCapturedImage";
    String WATERMARK_IMAGE_PATH_KEY = "watermarkImagePath";
    String WATERMARK_LANDSCAPE_IMAGE_PATH_KEY = "landscapeImagePath";
    String WATERMARK_PORTRAIT_IMAGE_PATH_KEY = "portraitImagePath";
    String KEY_TEMP_BEAN = "TempBean";

     String isMultiSelectAllow = "isMultiSelectAllow";
    //region : In app product ids
    String REMOVE_LOGO_IN_APP_PRODUCT = "com.evtalor.ezywatermark.removelogo";
    String DISABLE_AD_IN_APP_PRODUCT = "com.evtalor.ezywatermarklite.disableads.test";
    String FONT_IN_APP_PRODUCT = "com.evtalor.ezywatermarklite.purchasefont.test";
    String BATCH_WATERMARK_IN_APP_PRODUCT = "com.evtalor.ezywatermark.purchasebatch";
    //endregion

    boolean CHECK_LIECENCSE_TEST = false;
    boolean isForNonGoogleStore = true;
    String KEY_ADD_OPENED_TIME_STAMP = "ADD_OPENED_KEY";

    /**
     * End minus start is 691,200, which is eight days if the values count seconds.
     */
    long giveAwayStartDate = 1671843601; // UTC time value
    long giveAwayEndDate = 1672534801; // UTC time value

    String GOOGLE_DRIVE_DOWNLOADED_FILE = "GOOGLE_DRIVE_DOWNLOADED_FILE";
    String IS_APP_DESTROYED_DURING_WATERMARK = "isAppDestroyedDuringWatermark";
    String WATER_MARKING_IN_PROGRESS = "isWaterMarkingInProgress";
    String INTENT_SEND_TEMPLATE_TO_BATCH = "sendTemplateToBatch";
    String IS_FOR_SINGLE_VIDEO = "isForSingleVideo";
    boolean CHECK_LOG_DISABLE = false;

    String LT_BASE64_LICENSE_KEY = "YOUR_LT_BASE64_LICENSE_KEY";
    String LT_V_BASE64_LICENSE_KEY = "YOUR_LT_V_BASE64_LICENSE_KEY";
    String PRO_BASE64_LICENSE_KEY = "YOUR_PRO_BASE64_LICENSE_KEY";
    String PRO_V_BASE64_LICENSE_KEY = "YOUR_PRO_V_BASE64_LICENSE_KEY";

}
