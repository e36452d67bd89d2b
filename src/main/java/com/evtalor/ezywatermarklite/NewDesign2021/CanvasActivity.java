/*
 * Runs the editing screen where watermarks are placed over a background image or video before
 * export or template saving. The background is fitted to the screen, and every text, date, image,
 * sticker, autograph or QR watermark becomes a view on layoutForAddingWatermarksOnRuntime, driven
 * by one shared touch listener. Each watermark has three records: an entry in
 * listWatermarkImageText, a TemplateData in textHashmap under its view id, and a type token in
 * watermarkTypesAdded used by the Lite limits. The obj and ObjText fields are working copies of
 * the selected watermark, which handlers write back into its entry. A static MediaPlayer, rebuilt
 * by the surface callbacks, plays the video.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtalor.ezyvideowatermarklite.utils.VideoPlayerState;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import eightbitlab.com.blurview.BlurView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.enums.TextType;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.ImageProcess;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;
import java.io.IOException;
import android.os.AsyncTask;
import android.widget.Toast;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.imgcodecs.Imgcodecs;
import android.content.ActivityNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import androidx.appcompat.app.AlertDialog;
import needle.Needle;
import needle.UiRelatedTask;
import android.animation.ValueAnimator;
import android.text.InputType;
import android.view.KeyEvent;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.interfaces.OnRotationAngleChangedListener;
import com.evtalor.utils.Events;
import android.view.animation.AlphaAnimation;
import com.evtalor.ezywatermarklite.FontDetail;
import android.Manifest;
import com.evtalor.ezywatermarklite.CatalogActivity;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.socialmedia.Facebook.FacebookAlbumActivity;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import androidx.core.content.ContextCompat;
import com.evtalor.ezywatermarklite.newdesign.GoogleDriveImagesActivity;
import com.evtalor.ezywatermarklite.socialmedia.instagram.InstagramActivity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import com.evtalor.ezywatermarklite.zxing.QRCode;
import net.glxn.qrgen.core.image.ImageType;
import com.evtalor.ezywatermarklite.dialog.TemplateNameDialog;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;
import com.evtalor.ezywatermarklite.parcable.IntentImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WMRect;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.utils.ImageUtils;
import java.util.Locale;
import com.evtalor.ads.BannerAd;
import com.evtalor.ezywatermarklite.parcable.WatermarkImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkTextParcelable;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * The activity is its own listener for clicks, seek bar changes, media player prepare and
 * completion, and surface lifecycle events.
 *
 * Canvas screen where image and text watermarks are placed on a runtime layout. A single touch
 * listener handles selecting, dragging, pinch-scaling and rotating whichever watermark is under
 * the finger.
 *
 * Adds image and text watermarks to the canvas, including their layout, styling and
 * shadow setup.
 *
 * Editing screen where watermarks are placed over an image or a video. It also plays the video and
 * saves the result as a template or sends it on to export.
 *
 * Activity that places a text watermark (ObjText_TextView) and an image watermark (objImageView)
 * over a canvas. Each change is applied to the view and mirrored into that view's TemplateData
 * entry in textHashmap.
 *
 * The editing canvas where image, text, QR and template watermarks are placed, selected, moved and
 * deleted before export.
 *
 * Canvas screen for adding text, date, image, sticker, template and QR watermarks; one text
 * watermark at a time is the selected one.
 *
 * Screen that shows a video on a SurfaceView under a layer of movable watermark views. It controls
 * playback through a seek bar and captures the watermark layer as bitmaps.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    /**
     * mode is compared with the literal values 0, 1 and 2 in the touch listener rather than with
     * NONE, DRAG and ZOOM, so these constants and those literals must keep the same values: 0
     * idle, 1 one-finger drag, 2 two-finger scale and rotate.
     */
    private static final int NONE=0;
    /**
     * Set on every touch-down through the literal 1. It stays in force until a second finger lands
     * far enough from the first, or a pinch ends and resets mode to 0.
     */
    private static final int DRAG=1;
    /**
     * Static and public, so the mute state is shared across instances and readable from other
     * classes for the life of the process.
     *
     * Static, so the mute state carries over to later instances of this screen, as the static
     * player does.
     */
    public static boolean muted;
    /**
     * Entered only after a second finger goes down more than 10 px from the first. While it holds,
     * move events scale and rotate the selection instead of dragging it.
     */
    private static final int ZOOM=2;
    /**
     * Static, so one player is shared by every instance of this activity and outlives any single
     * instance; releasing or replacing it affects them all.
     *
	 * Static, so one player is shared by every instance of this activity and outlives it.
	 * setCanvasImagePath creates a player only while this is null.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Visible window height last used to place the text entry panel. The layout listener moves the
     * panel again only when the visible frame height differs from this value, which avoids
     * resetting its layout params on every layout pass.
     */
    private int oldKeyboardHeight;
    /**
     * Background bitmap decoded on a pool thread in addCanvasImageToView. It stays null when
     * decoding fails, and for a non-template canvas that makes the UI step show an error dialog
     * whose button finishes the screen.
     */
    private Bitmap bitmapa;
    BlurView blurView;
    private ImageView imageviewCanvas,imageAppLogoVideo;
    private ImageView btnPlayMainMenu;
    /**
     * TempBean of the template passed in through the intent extra. It goes with isOldTemplate to
     * the export parcelable and to TemplateGenerator when saving.
     */
    private TempBean oldTempBean;
    private LinearLayout objTextParentLayout;
    private LinearLayout parentLayout;
    /**
     * View of the selected text watermark. It is set when text is added, loaded from a template or
     * touched, and set to null on deselect, tick or delete. Most text menu handlers and the text
     * branches of the touch listener read it directly.
     */
    private TextView ObjText_TextView;
    /**
     * Most recent TextView built by addText or addTextViewOnCanvasImage. The selection itself is
     * tracked through ObjText_TextView, which those methods point at the same view.
     */
    private TextView objTextView;

    private TextView tvShowChangedWatermarkOpecityPercentage;

    /**
     * Selected image watermark view. Together with objMatrix, objImageViewRect, objStart and
     * objSavedMatrix it forms the working copy that drag, resize, rotate and align change and then
     * write back into the matching WatermarkImage entry, found by view id.
     */
    private WatermarkImageView objImageView;

    /**
     * Screen-space bounds of the selected image: the drawable's bounds mapped through objMatrix.
     * It is copied into the list entry, where the touch-down hit test reads it, and into
     * img_rect_map2 of the TemplateData.
     */
    private RectF objImageViewRect;
    /**
     * Image matrix at the start of a one-finger drag. Each move event resets objMatrix to it and
     * adds the whole offset from objStart, so the offsets of successive events do not pile up.
     */
    private Matrix objSavedMatrix = new Matrix();
    private LinearLayout rlMainMenuMediaController;
    /**
     * Hit rect of the selected text view in its parent's coordinates. The text alignment methods
     * refresh it after moving the view to (0, 0) and use its size and offset.
     */
    private Rect currentImage;
    /**
     * Hit rect of the canvas view, read straight after the view is added to the container.
     */
    private Rect mainCanvas;
    /**
     * Full-size overlay that dims everything below the selected watermark.
     * bringChildViewToFrontWithBackgroundTint raises it and then the watermark, so only the
     * selection draws above it.
     */
    private View backgroundTintView;
    private ProgressBar progressBar;
    /**
     * Callback for the shared text entry panel. showKey_edittextChange and showQRCode replace it,
     * so the panel always reports to whichever feature opened it last: text editing, QR content or
     * a rotation angle.
     */
    private OnEnterPressedListener onEnterPressedListener;
    private View btnAddWatermarkMenu;
    /* Variables for canvas Sizing */
    private float imageWidth;
    /**
     * Size of the decoded background bitmap in pixels, read on the pool thread before the canvas
     * is fitted.
     */
    private float imageHeight;
    /**
     * Window-to-image height ratio. For old templates it is overwritten with the window height
     * after the local copy heightRatio is taken, and the fitting code uses that copy.
     */
    private float ratioHeight;
    /**
     * Window-to-image width ratio. Landscape and square backgrounds are fitted with it.
     */
    private float ratioWidth;
    /**
     * Scratch matrix for image alignment: a copy of the image matrix with its translation zeroed,
     * then given the target translation and applied.
     */
    private Matrix tempMatrixForAlignment;
    /**
     * Left edge of the centred canvas on screen, (screen width − canvas width) / 2. A 1080 px
     * screen with a 900 px canvas gives 90.
     */
    private float xOffsetForAlignment;
    /**
     * Its progress and maximum are in milliseconds, since the maximum is set from the video's
     * duration metadata.
     */
    private SeekBar mediaSeekBar;
    /**
     * Pending seek target in milliseconds set by the seek bar touch callbacks. The update runnable
     * or onProgressChanged applies it once and resets it to 0, so 0 means no pending seek.
     */
    private int syncProgress;
    private View layoutBottomBar;
    private RelativeLayout rootView;
    private RelativeLayout rlAdLayout;
    /**
     * Container for the canvas view, the video surface, the tint overlay and all watermark views.
     * Its child order sets the drawing order, and every capture draws this layout.
     */
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    /**
     * One input field reused for editing watermark text, entering QR content and typing a rotation
     * angle. The input type and hint are set again each time it is opened.
     */
    private EditText etMainTextChangeText;
    /**
     * Panel that holds the input field. globalLayoutListener shows it and places it just above the
     * soft keyboard, and hides it when the keyboard closes.
     */
    private RelativeLayout rlMainTextChangeTextBackground;
    private Animation slideDownBottomBarAnimation,slideUpBottomBarAnimation;
    private TextView txtvMainMenuVideoProgress;
    /**
     * Snapshot of the watermark layer drawn by createTemplateThumbnail or createImageForMerging.
     * Export saves it as the template preview PNG, and TemplateGenerator receives it when saving.
     */
    private Bitmap bitmap;
    private RelativeLayout rlMainShowOpecityChange;
    /**
     * Most recently created TemplateData. addLogoTemplates and addImageWatermarkOnCanvas read this
     * field again in their UI callbacks to register it, so it must not be replaced between
     * starting an image load and that callback.
     */
    private TemplateData templateData;
    /**
     * Modal dialog shown while a template loads or is saved. The template chain dismisses it when
     * its index passes the last entry.
     */
    private ProgressDialog progDailog;
    private Button mute_btn;

    interface OnEnterPressedListener{
        void onEnterPressed(String text);
    }

    /**
     * Set to this activity in onCreate. Used wherever a Context is needed inside callbacks.
     */
    private Activity myContext = null;
    /**
     * Attributes used in adding text/image/stickers watermark
     */
    private MenuView addWatermarkMenuBottomSheet = null;
    /**
     * Menu for the selected image: resize, rotate, opacity, align, delete and tick. Its callbacks
     * work on the image working copy.
     */
    private ImageWatermarkMenu imageWatermarkMenu = null;
    /**
     * Menu for the selected text: size, colour, font, shadow, opacity, rotation, align, delete and
     * tick. Its callbacks work on ObjText_TextView.
     */
    private TextWatermarkMenu textWatermarkMenu = null;
	// To render in canvas (original video)
    private final VideoPlayerState videoPlayerState = new VideoPlayerState();
    /**
     * Raw touch point where the current image drag began. It is stored with the watermark and
     * written into TemplateData as img_PointXY and transform slots 5 and 6.
     */
    private PointF objStart;
    /**
     * Handler created on the main thread together with the activity, so mUpdateTimeTask always
     * runs on the UI thread and can update views.
     */
    private final Handler updateProgressBarHandler = new Handler();
    /**
     * Read once when the activity is constructed; later changes to CommonMethods.fScreenHeight are
     * not seen here.
     *
     * Read once when the activity object is built. Later changes to CommonMethods.fScreenHeight
     * are not picked up.
     *
     * Read once when the activity object is created; later changes to CommonMethods.fScreenHeight
     * are not seen.
     */
    private final int screenHeightWithoutStatusBar = CommonMethods.fScreenHeight;
    /**
     * Number of move events since the last release. The image branch then sets it to 5 (finger
     * within 12 px of the start) or 20 (farther away), and release treats 0 to 5 as a tap.
     */
    private int iOutOfImageSelectedCount;
    /**
     * Move events in the current text gesture. A touch outside the selected text with fewer than
     * 15 move events before release counts as a tap and deselects it.
     */
    private int iOutOfTextSelectedCount;
    /**
     * Shared by both aligners: nine matrix values for an image, or an x, y pair for a text view.
     * Each alignment call allocates it again.
     */
    private float[] matrixValuesForAlignment;
    /**
     * Layout height of the text view when the pinch began. The scaled height is this value times
     * the scale.
     */
    private int ObjTextTextViewTemporaryHeight;
    /**
     * Layout width of the text view when the pinch began. The scaled width is this value times the
     * scale.
     */
    private int ObjTextTextViewTemporaryWidth;
    /**
     * Start translations for the animated alignment in getAnimation, index 0 for x and 1 for y.
     */
    private final float[] initValuesForAlignment = new float[2];

    /**
     * Target left edge of the image for the current alignment, before the rect's own offset is
     * subtracted.
     */
    private float xValueForAlignment = 0;
    /**
     * Target top edge of the image for the current alignment, before the rect's own offset is
     * subtracted.
     */
    private float yValueForAlignment = 0;
    /**
     * Background image path. For video it becomes the saved transparent canvas-sized bitmap, and
     * rotateCameraImage may point it at a copied file. Export passes it on.
     */
    private String strCanvasImagePath = "";
    /**
     * Holder of the video SurfaceView. It is set by addCanvasVideoToView, which runs after
     * setCanvasImagePath has already built the first player with setDisplay(vidHolder).
     */
    private SurfaceHolder vidHolder;
    /**
     * Final references, so these lists are cleared and refilled rather than replaced, and any
     * holder of them keeps seeing current contents.
     *
     * Holds slot tags such as "autograph" and "camera_library_facebook_catalog_recent". Each
     * delete removes only the first matching tag, so one tag stands for one watermark.
     *
     * Type names used by the Lite limits on how many watermarks of each kind may exist.
     *
     * Holds one token per added watermark kind, which the Lite checks use to limit how many of
     * each kind exist.
     *
     * Holds type markers such as "autograph" and "camera_library_facebook_catalog_recent".
     * Removing a marker takes only the first match.
     */
    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();
    /**
     * Watermarks on the canvas. The most recently selected one is kept at index 0, so it is
     * hit-tested first.
     *
     * Watermarks currently on the canvas. Export is refused when this list is empty.
     *
     * Index 0 is where a reselected text watermark is moved.
     */
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    /**
     * Screen size used to fit the background image; set on the pool thread from CommonMethods.
     */
    private float windowWidth;
    /**
     * Screen height used to fit the background image.
     */
    private float windowHeight;
    /**
     * True while the input panel is collecting QR content. A touch-down on a canvas with no
     * watermarks clears it and closes the keyboard.
     */
    private boolean QRCODE_ACTIVE = false;
    /**
     * Layout params replaced before each new canvas or watermark view. The video code shares one
     * instance between the surface and the canvas view.
     */
    private RelativeLayout.LayoutParams params = null;
    /**
     * Path of the image watermark about to be added. Each source stores its result here just
     * before calling an add method, and the recents step may replace it with the saved copy.
     */
    private String strLogoImagePath = "";
    /**
     * Next view id to hand out. Each watermark view takes the current value and the counter then
     * goes up by one, so ids are 0, 1, 2… and double as textHashmap keys.
     */
    private int iIDForWatermarks = 0;
    /**
     * Text passed to the summary log when the next watermark view is added; each menu path sets it
     * before adding.
     */
    private String optionSelectedForLoggingPurpose = "";
    /**
     * Template mode: the export button saves a template, the background comes from
     * canvasPicturePath, and a TempBean extra may be loaded onto the canvas.
     */
    private boolean isTemplate = false;
    /**
     * Set when the screen was started by a share intent carrying an image or video MIME type; the
     * file path then comes from the shared data.
     */
    private boolean isFromSendIntent = false;
    /**
     * When false, the next image add skips saving the file to recents and sets the flag back to
     * true. The recent and QR paths clear it because their files are already stored.
     */
    private boolean isCurrentWatermarkAddedAsRecent = true;
    /**
     * Last keyboard state seen by globalLayoutListener. closeSoftKeyBoard hides the keyboard
     * through the window when this says it is open.
     */
    private boolean KeyboardNotVisible = true;
    /**
     * Set once the panel has been placed for the current visible height; cleared when that height
     * changes so the panel is placed again.
     */
    private boolean EditTextCheck = false;
    /**
     * Set after the first text watermark is added. In the Pro image build, later text watermarks
     * are placed 20 px higher.
     */
    private boolean isNewTextWatermarkAdded = false;
    /**
     * Editing an existing template, or started by a share or without extras. It skips the
     * orientation fix for new images and keeps the text menu closed when text is added.
     */
    private boolean isOldTemplate = false;
    /**
     * From the SelectTemplate extra. After a template is saved, the batch screen opens instead of
     * the template list.
     */
    private boolean isFromBatchWatermark = false;
    /**
     * Template name used when saving. Empty means ask for one when the name dialog is enabled, or
     * generate one.
     */
    private String csTemplateName = "";
    /**
     * Type label logged while an image watermark loads; it is reset to empty after the view is
     * added.
     */
    private String csCurrentWatermarkType = "";
    /**
     * Type name stored with the next image watermark, such as Image, Recent, catalog, QRCode or
     * autograph. The Lite removal checks match against it.
     */
    private String strWatermarkTypeName = "";
    /**
     * Canvas size fitted to the screen, keeping the background's aspect ratio.
     */
    private float newCanvasWidth = 0;
    /**
     * Height of the fitted canvas.
     */
    private float newCanvasHeight = 0;
    /**
     * Canvas size used by alignment and capture. The aligners may lower canvasHeight to
     * screenHeightWithoutStatusBar.
     */
    private float canvasWidth = 0;
    /**
     * Height counterpart of canvasWidth; alignment may lower it to the screen height.
     */
    private float canvasHeight = 0;
    /**
     * Last absolute image rotation in degrees, 0 to 360. Slider rotation applies only the
     * difference from it.
     */
    private float fPreviousRotationAngle = 0;
    /**
     * Set once the touch-down loop has found its target, so later entries in the same pass are not
     * matched as well.
     */
    private boolean SelectedImgCheck = false;
    /**
     * Starts at -1, which matches no list index until a real position is stored.
     *
     * Index of the selected entry, or -1 when nothing is selected.
     */
    private int indexPos = -1;
    /**
     * A watermark is selected and follows drag, pinch and menu edits.
     */
    private boolean isViewAllowToMove = false;
    /**
     * Set on a touch-down hit and cleared on release. While set, a new hit does not load the
     * working copy again or reorder the list.
     */
    private boolean bWatermarkImageTextSelectedOnEachOther = false;
    /**
     * Set to true by every move event.
     */
    public  boolean isWatermarkImageDrage = false;
    /**
     * The touch-down landed outside the selected text. A short tap then deselects it on release.
     */
    private boolean bOutOfTextSelected = false;
    /**
     * The touch-down landed outside the selected image. A short tap then deselects it on release.
     */
    private boolean bOutOfImageSelected = false;
    /**
     * Last rotation angle applied to text, from finger angle or slider.
     */
    private int text_rotation_angle;
    //these variable used for text view
    private boolean ObjTextSaveTextViewSizeOnce = false;
    /**
     * Shadow on or off for the selected text. It is copied into the WatermarkText and into
     * TemplateData.
     */
    private boolean bShadowColor = false;

    /**
     * True when the last watermark added or touched is text. rotateImageWithSeekArkRotateDialler
     * then rotates the text view instead of the image matrix.
     */
    private boolean bIsTextviewAddedonScreen = false;
    /**
     * Set by an image alignment. The next release only clears it, so that release does not run the
     * deselect or write-back logic.
     */
    private boolean isImageAligned = false;

    /**
     * Set again when a pinch ends. The next text rotate move records the finger angle and the
     * view's rotation as the base for that gesture.
     */
    private boolean FirstRotation=true;
    /**
     * Cleared on the first image rotate move and reset nowhere in this class.
     */
    private boolean isImageFirstRotation=true;
    /**
     * Finger spacing when the pinch began; the scale is the new spacing divided by this value.
     */
    private float oldDist=1f;
    /**
     * View rotation when the rotate gesture began; the new rotation is built from it.
     */
    private int lastRotationPoint;
    // 0 = none, 1 = drag, 2 = zoom/rotate
    private int mode = NONE;
    /**
     * "image", or the text type value, of the selected watermark. It picks the branch taken in
     * every touch phase.
     */
    private String sSelectedWatermarkType = "";

    /**
     * Finger angle when the current rotate gesture began.
     */
    private int startTouchFrom;
    /**
     * Video file path from the intent or the share.
     */
    private String strVideoPath;
    /**
     * Image matrix at the start of a pinch or slider resize. Each step starts again from it and
     * applies the full scale, so repeated steps do not multiply.
     */
    private final Matrix savedMatrix =new Matrix();
    /**
     * Working matrix of the selected image. It is applied to the view after every touch event.
     */
    private Matrix objMatrix = new Matrix();
    ////starting points for set tex
    private PointF ObjTextStart =new PointF();
    /**
     * Padding in px added to the pinch-scaled text size. It becomes −5 once a scaled width comes
     * out negative and stays −5.
     */
    private double dTextViewSizeOffset = 5;
    /**
     * Text size in px when the pinch began; the new size is this value times the scale.
     */
    private float fTextViewSize;
    /**
     * 2.68% of the text size; computed by the shadow methods.
     */
    private float fTextviewRatioShadowHieght;
    /**
     * Shadow radius: 1 when shadow is on, 0 when off.
     */
    private float fTextviewShadowRadius;
    /**
     * Alpha of the watermark being faded in or out by the opacity buttons.
     */
    private float fImageviewAlphaValue;

    /**
     * Finger angle when the pinch began. Image rotation applies the difference from it.
     */
    private float fingersDownRot;


    /**
     * Index of the next template entry to add. Each entry advances it once, whether added, skipped
     * or failed.
     */
    private int nCurrentTemplateWatermarkIndex;


    /**
     * The info array of the template being applied.
     */
    private JSONArray currentTemplateWatermarksJsonArray = new JSONArray();
    /**
     * Path of the cropped overlay PNG written for video export.
     */
    private String sSavedImagePaths;
    /**
     * Folder that holds the template's image files, taken from the template JSON.
     */
    private String templateFolderPath = "";

    /**
     * Keyed by Integer; putting an existing key replaces its TemplateData.
     *
     * Template data keyed by watermark view id, updated with position, size and rotation as the
     * user edits.
     *
     * Template data for each watermark view, keyed by view id. Most handlers fetch entries without
     * a null check, so a view must be registered here before its menu is used.
     *
     * Template text entries, keyed by the id of the watermark's view.
     *
     * Cleared together with the watermark lists when a template is applied.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    /**
     * Passed to the export screen inside the parcelable.
     */
    private final List<File> templateJsonFile = new ArrayList<>();
    /**
     * Video size after the rotation swap and before fitting. The logo overlay starts from a bitmap
     * of this size.
     */
    private int nOriginalVideoWidth = 0,nOriginalVideoHeight = 0;

    /**
     * Shared by every watermark view. Each view fills the container, so the topmost one receives
     * all touches. The listener therefore ignores which view was hit: it tests the touch against
     * the list entries in order and treats the first match as the target.
     */
    private final View.OnTouchListener watermarkViewTouchListener = new View.OnTouchListener() {

        // Pivot for scaling and rotating, kept across touch events
        private final Point pivotXY = new Point();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hits are accepted in raw screen coordinates or in view-local coordinates, since
            // either may match the stored rects.
            float fTouchRawX = event.getRawX();
            float fTouchRawY = event.getRawY();
            float fTouchX = event.getX();
            float fTouchY = event.getY();
            // ACTION_MASK removes the pointer index bits, so second-finger down and up events
            // reach the POINTER_DOWN and POINTER_UP cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // Touch-down: find the first entry under the finger and make it the working copy,
                // or mark the touch as outside the current selection.
                case MotionEvent.ACTION_DOWN:
                    hideBackgroundTint();
                    // Entries are moved to index 0 only just before a break, so the loop never
                    // continues over the shifted indices.
                    for (int index = 0; index < listWatermarkImageText.size(); index++) {

                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);

                        if (objWatermarkImageText.getObjWatermarkImage() != null) {

                            WatermarkImage objWatermarkImage = listWatermarkImageText.get(index).getObjWatermarkImage();

                            // Every entry the loop visits is drawn unselected first, so only the
                            // hit entry ends up highlighted.
                            showViewAsSelected(objWatermarkImageText.getObjWatermarkImage().getWatermarkImageView(), false);

                            // A hit needs no earlier match in this pass, plus the touch inside
                            // this entry's stored rect in either coordinate system.
                            if (!SelectedImgCheck
                                    &&
                                    ((fTouchRawX >= objWatermarkImageText.getObjRectFImaveView().left && fTouchRawX <= objWatermarkImageText.getObjRectFImaveView().right && fTouchRawY >= objWatermarkImageText.getObjRectFImaveView().top && fTouchRawY <= objWatermarkImageText.getObjRectFImaveView().bottom)
                                            || (fTouchX >= objWatermarkImageText.getObjRectFImaveView().left && fTouchX <= objWatermarkImageText.getObjRectFImaveView().right && fTouchY >= objWatermarkImageText.getObjRectFImaveView().top && fTouchY <= objWatermarkImageText.getObjRectFImaveView().bottom))) {

                                indexPos = index;
                                objImageView = objWatermarkImage.getWatermarkImageView();
                                showViewAsSelected(objImageView, true);

                                // Raises the tint and then the image, so the other watermarks
                                // appear dimmed beneath it.
                                bringChildViewToFrontWithBackgroundTint(objWatermarkImage.getWatermarkImageView());
                                isViewAllowToMove = true;
                                bOutOfTextSelected = false;
                                SelectedImgCheck = true;
                                bOutOfImageSelected = false;
                                sSelectedWatermarkType = "image";
                                layoutForAddingWatermarksOnRuntime.invalidate();

                                // Loads the working copy and moves the entry to index 0 only on
                                // the first hit since the last release. Index 0 is then tested
                                // first on later touches.
                                if (!bWatermarkImageTextSelectedOnEachOther) {

                                    bWatermarkImageTextSelectedOnEachOther = true;
                                    objMatrix = objWatermarkImage.getMatrix();
                                    objImageViewRect = objWatermarkImage.getImageViewRect();
                                    objStart = objWatermarkImage.getStart();
                                    objSavedMatrix = objWatermarkImage.getSavedMatrix();
                                    listWatermarkImageText.remove(index);
                                    listWatermarkImageText.add(0, objWatermarkImageText);
                                }

                                // Shows the image menu and hides the text menu and bottom bar, so
                                // only one menu is open.
                                imageWatermarkMenu.showMenu();
                                textWatermarkMenu.hideMenu();
                                hideBottomBarWithSlideAnimation();

                                break;
                            } else if (isViewAllowToMove) {
                                bOutOfImageSelected = true;
                                SelectedImgCheck = false;
                                break;
                            } else {
                                SelectedImgCheck = false;
                            }
                        }
                        // Text entries follow the same pattern, using the view's own point test.
                        if (objWatermarkImageText.getObjWatermarkText() != null) {
                            WatermarkText objWatermarkText = listWatermarkImageText.get(index).getObjWatermarkText();

                            showViewAsSelected(objWatermarkImageText.getObjWatermarkText().getObjTextView(), false);

                            int[] iaLocation=new int[2];
                            objWatermarkText.getObjTextView().getLocationOnScreen(iaLocation);

                            // isPointOnTextView decides the hit, tried with raw and with local
                            // coordinates.
                            if (!SelectedImgCheck &&
                                    (objWatermarkText.isPointOnTextView(new PointF(fTouchRawX, fTouchRawY))
                                            || objWatermarkText.isPointOnTextView(new PointF(fTouchX, fTouchY)))) {
                                SelectedImgCheck = true;
                                indexPos = index;

                                // A hit already handled since the last release keeps the current
                                // text working copy and list order.
                                if (bWatermarkImageTextSelectedOnEachOther) {
                                    break;
                                }

                                // Loads the entry's stored drag state, layout size, parent and
                                // shadow flag as the text working copy.
                                ObjTextStart = objWatermarkText.getStart();
                                ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
                                ObjText_TextView = objWatermarkText.getObjTextView();
                                showViewAsSelected(ObjText_TextView, true);
                                ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
                                ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();
                                objTextParentLayout = objWatermarkText.getParentLayout();
                                bShadowColor = objWatermarkText.isbShadowColor();

                                // Raises the tint, then this text's parent layout above it, then
                                // the TextView within that layout.
                                bringChildViewToFrontWithBackgroundTint(objWatermarkText.getParentLayout());

                                objTextParentLayout.bringChildToFront(objWatermarkText.getObjTextView());

                                // Opens the text menu for this text type and closes the image menu
                                // and bottom bar.
                                textWatermarkMenu.showMenu(objWatermarkText.getSelectedTextType());
                                imageWatermarkMenu.hideMenu();

                                hideBottomBarWithSlideAnimation();

                                isViewAllowToMove = true;
                                bOutOfTextSelected = false;
                                sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();

                                bWatermarkImageTextSelectedOnEachOther = true;

                                layoutForAddingWatermarksOnRuntime.invalidate();
                                // Moves the selected text to index 0 so it is tested first next
                                // time.
                                listWatermarkImageText.remove(index);
                                listWatermarkImageText.add(0, objWatermarkImageText);
                                break;
                            } else if (isViewAllowToMove) {
                                objWatermarkText.getObjTextView().setBackgroundColor(Color.TRANSPARENT);
                                bOutOfTextSelected = true;
                                SelectedImgCheck = false;
                                break;
                            } else {
                                SelectedImgCheck = false;
                            }
                        }
                    }

                    // QR entry mode ends if a touch arrives while the canvas has no watermarks.
                    if (QRCODE_ACTIVE && listWatermarkImageText.size() == 0) {
                        QRCODE_ACTIVE = false;
                        closeSoftKeyBoard();
                    }

                    // An image drag starts from the current matrix: it is saved, the rect remapped
                    // and the raw touch point stored as the origin.
                    if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                        // closeSoftKeyBoard also toggles the add menu open or closed, as well as
                        // hiding the keyboard.
                        closeSoftKeyBoard();
                        if (isViewAllowToMove && objMatrix != null) {
                            showViewAsSelected(objImageView, true);
                            bIsTextviewAddedonScreen = false;
                            objSavedMatrix.set(objMatrix);
                            objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
                            objMatrix.mapRect(objImageViewRect);
                            // Raw point so the offset is measured in the same screen frame as
                            // later move events.
                            objStart.set(new PointF(event.getRawX(), event.getRawY()));
                        }
                    }

                    // A text drag starts by storing the finger's offset from the view's top-left
                    // corner.
                    if (isTextType(sSelectedWatermarkType)) {
                        closeSoftKeyBoard();
                        if (isViewAllowToMove) {
                            showViewAsSelected(ObjText_TextView, true);
                            bIsTextviewAddedonScreen = true;

                            // Raw screen point minus the view's x and y; later moves set x and y
                            // to raw minus this offset.
                            float fTouchCompareValX = event.getRawX() - ObjText_TextView.getX();
                            float fTouchCompareValY = event.getRawY() - ObjText_TextView.getY();

                            ObjTextStart.set(new PointF(fTouchCompareValX, fTouchCompareValY));
                            // When the flag is set, the current measured size becomes the layout
                            // size and the base for a later pinch.
                            if (ObjTextSaveTextViewSizeOnce) {
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                layoutParams.width = ObjText_TextView.getWidth();
                                layoutParams.height = ObjText_TextView.getHeight();
                                ObjTextTextViewTemporaryWidth = layoutParams.width;
                                ObjTextTextViewTemporaryHeight = layoutParams.height;
                            }
                        }
                    }
                    // Every touch-down enters DRAG, even when nothing was hit.
                    mode = 1;

                    break;
                // Second finger down: record the base spacing, angle and size for scale and
                // rotation.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (isViewAllowToMove) {
                        if (isTextType(sSelectedWatermarkType)) {
                            // Text base size is read before the spacing check, so it is current
                            // even if the pinch is ignored.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                            ObjTextTextViewTemporaryWidth = layoutParams.width;
                            ObjTextTextViewTemporaryHeight = layoutParams.height;
                        }
                        // Spacing of 10 px or less leaves mode at DRAG. That keeps the scale
                        // ratio, new spacing over this one, from jumping when the fingers land
                        // almost together.
                        oldDist = CommonMethods.spacing(event);
                        if (oldDist <= 10f) {
                            break;
                        }
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                            // Base matrix for this pinch; every scale step restarts from it.
                            savedMatrix.set(objMatrix);
                        }
                        mode = 2;
                        // Finger angle at pinch start; image rotation applies the change from
                        // this.
                        fingersDownRot = CommonMethods.rotation(event);

                        if (isTextType(sSelectedWatermarkType)) {
                            // Text size and raw pivot at pinch start.
                            fTextViewSize = ObjText_TextView.getTextSize();
                            pivotXY.x = (int) event.getRawX();
                            pivotXY.y = (int) event.getRawY();
                        }
                    }
                    break;
                // Release: a short tap outside the selection deselects it and writes its state
                // back. After an alignment, one release is consumed instead.
                case MotionEvent.ACTION_UP:
                    if (!isImageAligned) {
                        if (isViewAllowToMove) {

                            // Only DRAG releases, so lifting the last finger after a pinch (mode
                            // 0) keeps the image selected.
                            if (sSelectedWatermarkType.equalsIgnoreCase("image") && mode == 1) {
                                // Move events set the count to 5 when within 12 px and 20 beyond,
                                // and release resets it to 0. Touching outside and moving 4 px
                                // gives 5 and deselects; moving 30 px gives 20, drags the image
                                // along and keeps it selected.
                                if (bOutOfImageSelected && iOutOfImageSelectedCount >= 0 && iOutOfImageSelectedCount <= 5) {
                                    showViewAsSelected(objImageView, false);
                                    imageWatermarkMenu.hideMenu();
                                    showBottomBarWithSlideAnimation();
                                    // Writes the working copy back into the entry with the same
                                    // view id.
                                    for (int index = 0; index < listWatermarkImageText.size(); index++) {
                                        if (listWatermarkImageText.get(index).getObjWatermarkImage() != null) {
                                            if (objImageView.getId() ==
                                                    listWatermarkImageText.get(index).getObjWatermarkImage().getWatermarkImageView().getId()) {

                                                listWatermarkImageText.get(index).getObjWatermarkImage().setImageviewWater(objImageView);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setImageViewRect(objImageViewRect);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setMatrix(objMatrix);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setStart(objStart);
                                                listWatermarkImageText.get(index).getObjWatermarkImage().setSavedMatrix(objSavedMatrix);
                                                listWatermarkImageText.get(index).setObjRectFImaveView(objImageViewRect);
                                                // Saves the drag origin and mapped rect into
                                                // TemplateData. img_rect_map2 is ordered left,
                                                // right, top, bottom.
                                                textHashmap.get(objImageView.getId()).img_PointXY[0] = objStart.x;
                                                textHashmap.get(objImageView.getId()).img_PointXY[1] = objStart.y;

                                                textHashmap.get(objImageView.getId()).img_rect_map2[0] = objImageViewRect.left;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[1] = objImageViewRect.right;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[2] = objImageViewRect.top;
                                                textHashmap.get(objImageView.getId()).img_rect_map2[3] = objImageViewRect.bottom;

                                                // Moves the deselected image to the front of the
                                                // list.
                                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);
                                                listWatermarkImageText.remove(index);
                                                listWatermarkImageText.add(0, objWatermarkImageText);
                                                break;
                                            }
                                        }
                                    }
                                    // Clears the image working copy so no image counts as
                                    // selected.
                                    objImageView = null;
                                    objMatrix = null;
                                    objImageViewRect = null;
                                    objStart = null;
                                    objSavedMatrix = null;
                                    isViewAllowToMove = false;
                                    indexPos = -1;
                                }
                                // Reset for the next gesture, whether or not it deselected.
                                iOutOfImageSelectedCount = 0;

                            }
                            // Every text release saves the view position for its type, so the next
                            // text or date watermark appears where this one was left.
                            if (isTextType(sSelectedWatermarkType)) {
                                if (TextType.SIMPLE.isEqual(sSelectedWatermarkType)){
                                    Settings.get().setTextPositionX(ObjText_TextView.getX());
                                    Settings.get().setTextPositionY(ObjText_TextView.getY());
                                }else if (TextType.DATE.isEqual(sSelectedWatermarkType)){
                                    Settings.get().setDatePositionX(ObjText_TextView.getX());
                                    Settings.get().setDatePositionY(ObjText_TextView.getY());
                                }

                                // Text tap handling happens only for DRAG releases.
                                if (mode == 1) {
                                    if (bOutOfTextSelected) {
                                        // Unlike images, distance is not checked: fewer than 15
                                        // move events after touching outside is a tap, and 15 or
                                        // more keeps the selection.
                                        if (iOutOfTextSelectedCount >= 0 && iOutOfTextSelectedCount < 15) {
                                            showViewAsSelected(ObjText_TextView, false);
                                            isViewAllowToMove = false;
                                            textWatermarkMenu.hideMenu();
                                            showBottomBarWithSlideAnimation();
                                            closeSoftKeyBoard();
                                            // Writes the text working copy back into the entry
                                            // with the same view id.
                                            for (int index = 0; index < listWatermarkImageText.size(); index++) {
                                                if (listWatermarkImageText.get(index).getObjWatermarkText() != null) {
                                                    if (ObjText_TextView.getId() ==
                                                            listWatermarkImageText.get(index).getObjWatermarkText().getObjTextView().getId()) {

                                                        WatermarkText objWatermarkText = listWatermarkImageText.get(index).getObjWatermarkText();

                                                        objWatermarkText.setStart(ObjTextStart);
                                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                                        objWatermarkText.setbShadowColor(bShadowColor);
                                                        // Stores the final on-screen position for export.
                                                        listWatermarkImageText.get(index).setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));


                                                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(index);
                                                        listWatermarkImageText.remove(index);
                                                        listWatermarkImageText.add(0, objWatermarkImageText);

                                                        // After write-back the entry sits at index 0. Blank
                                                        // text is dropped there; non-blank plain text
                                                        // becomes the default text for the next watermark.
                                                        String savedText = ObjText_TextView.getText().toString().trim();
                                                        if (savedText.isEmpty()) {
                                                            // An empty text watermark is removed
                                                            listWatermarkImageText.remove(0);
                                                            layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                                                        } else if (objWatermarkText.getSelectedTextType() == TextType.SIMPLE){
                                                            Settings.get().setSavedText(savedText);
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            // Clears the text working copy so no text counts as
                                            // selected.
                                            ObjTextStart = null;
                                            ObjTextSaveTextViewSizeOnce = false;
                                            ObjText_TextView = null;
                                            ObjTextTextViewTemporaryWidth = 0;
                                            ObjTextTextViewTemporaryHeight = 0;
                                            objTextParentLayout = null;
                                            indexPos = -1;
                                        }
                                    } else {

                                        // Release on the selected text: its current layout size
                                        // becomes the base for a later pinch.
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                        ObjTextTextViewTemporaryWidth = layoutParams.width;
                                        ObjTextTextViewTemporaryHeight = layoutParams.height;

                                    }
                                    // Reset for the next gesture.
                                    iOutOfTextSelectedCount = 0;
                                }
                            }

                            // Ends the gesture, so the next touch-down hit loads the working copy
                            // again.
                            bWatermarkImageTextSelectedOnEachOther = false;
                        }
                    } else {
                        // Consumes the release that follows an alignment and keeps the aligned
                        // image selected.
                        isImageAligned = false;
                    }
                    break;
                // A finger lifts during a pinch. Mode becomes 0, so the remaining finger neither
                // drags nor scales until the next touch-down.
                case MotionEvent.ACTION_POINTER_UP:
                    FirstRotation = true;
                    if (isViewAllowToMove) {
                        mode = 0;
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                            // Commits the pinched image's rect, pivot and drag data to its entry
                            // and TemplateData.
                            postResizeImage();
                        }
                        if (isTextType(sSelectedWatermarkType)) {
                            // Commits the pinched text's working copy to its entry by view id.
                            int ObjTextView_ID = ObjText_TextView.getId();

                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                if (listWatermarkImageText.get(k).getObjWatermarkText() != null) {

                                    if (listWatermarkImageText.get(k).getObjWatermarkText().getObjTextView().getId()
                                            == ObjTextView_ID) {
                                        WatermarkText objWatermarkText = listWatermarkImageText.get(k).getObjWatermarkText();
                                        objWatermarkText.setStart(ObjTextStart);
                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                        objWatermarkText.setbShadowColor(bShadowColor);
                                        listWatermarkImageText.get(k).setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Move: one-finger drag in mode 1, two-finger scale and rotate in mode 2, then
                // write-back.
                case MotionEvent.ACTION_MOVE:
                    isWatermarkImageDrage = true;

                    if (isViewAllowToMove) {
                        if (mode == 1) {
                            if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                // Incremented here but replaced just below by 5 or 20.
                                iOutOfImageSelectedCount += 1;
                                // Starts from the drag-start matrix so the translation below is
                                // the total offset, not a step.
                                objMatrix.set(objSavedMatrix);

                                float dx = event.getRawX() - objStart.x;
                                float dy = event.getRawY() - objStart.y;

                                // 12 px on either axis separates a tap from a drag. dx 5, dy 8
                                // gives 5 and no translation; dx 15 gives 20 and the image
                                // follows. Coming back within 12 px shows the image at its start
                                // again, since the matrix was just reset.
                                if (Math.abs(dx) >= 12 || Math.abs(dy) >= 12) {
                                    iOutOfImageSelectedCount = 20;
                                } else {
                                    iOutOfImageSelectedCount = 5;
                                }
                                if (iOutOfImageSelectedCount != 5) {
                                    if (indexPos != -1 && objImageView != null ) {
                                        // Slots 5 and 6 hold the drag origin. Slot 10 is set to 1
                                        // whenever a transform is recorded; new images start with
                                        // 0.
                                        textHashmap.get(objImageView.getId()).Transformations[5] = objStart.x;
                                        textHashmap.get(objImageView.getId()).Transformations[6] = objStart.y;
                                        textHashmap.get(objImageView.getId()).Transformations[10] = 1;
                                    }
                                    objMatrix.postTranslate(dx, dy);

                                    int width=objImageView.getDrawable().getBounds().width();
                                    int height=objImageView.getDrawable().getBounds().height();

                                    // Recomputes the screen bounds after the translation.
                                    objImageViewRect = new RectF(0, 0,width , height);

                                    objMatrix.mapRect(objImageViewRect);

                                    if (textHashmap.get(objImageView.getId()) != null)

                                        textHashmap.get(objImageView.getId()).Transformations[10] = 1;


                                }
                            }


                            // The text view follows the finger.
                            if (isTextType(sSelectedWatermarkType)) {
                                iOutOfTextSelectedCount++;

                                // Raw finger position minus the grab offset stored on touch-down.
                                int fTouchCompareValX = (int) (event.getRawX() - ObjTextStart.x);
                                int fTouchCompareValY = (int) (event.getRawY() - ObjTextStart.y);


                                // With two pointers the position comes from view-local pointer
                                // coordinates as x0 + (x0 − x1) / 2; for example x0 100 and x1 300
                                // give 0.
                                if (event.getPointerCount() == 2) {
                                    double Touchdistance = (event.getX(0) - event.getX(1));
                                    double Touchyy = (event.getY(0) - event.getY(1));
                                    fTouchCompareValX = (int) (Touchdistance / 2 + event.getX(0));
                                    fTouchCompareValY = (int) (Touchyy / 2 + event.getY(0));
                                }

                                ObjText_TextView.setX(fTouchCompareValX);
                                ObjText_TextView.setY(fTouchCompareValY);

                                // Mirrors the new position into TemplateData when an entry exists.
                                if (ObjText_TextView != null && textHashmap.containsKey(ObjText_TextView.getId())) {
                                    textHashmap.get(ObjText_TextView.getId()).X_pos = fTouchCompareValX;
                                    textHashmap.get(ObjText_TextView.getId()).Y_pos = fTouchCompareValY;
                                }

                            }
                        } else if (mode == 2) {
                            // Scale and rotate only while exactly two pointers are down.
                            if (event.getPointerCount() == 2) {
                                float newDist = CommonMethods.spacing(event);
                                // The same 10 px guard as pinch start keeps the scale ratio
                                // bounded.
                                if (newDist > 10f) {
                                    float scale = newDist / oldDist;

                                    if (isTextType(sSelectedWatermarkType)) {
                                        // Scales the size captured at pinch start, so the factor
                                        // is absolute: a 200×60 base at scale 1.5 gives 300 + 5 by
                                        // 90 + 5.
                                        double TextwidthVal = (ObjTextTextViewTemporaryWidth * scale);
                                        double TextHeightVal = (ObjTextTextViewTemporaryHeight * scale);

                                        if (TextwidthVal < 0) {
                                            dTextViewSizeOffset = -5;
                                        }
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                                        layoutParams.width = (int) (TextwidthVal + dTextViewSizeOffset);
                                        layoutParams.height = (int) (TextHeightVal + dTextViewSizeOffset);
                                        ObjText_TextView.setLayoutParams(layoutParams);
                                        // Font size uses the same absolute factor: 80 px at scale
                                        // 1.5 gives 120 px, which is sent to the menu, Settings
                                        // and TemplateData.
                                        ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextViewSize * scale);
                                        textWatermarkMenu.setTextWatermarkSize((int) (fTextViewSize * scale));

                                        if (ObjText_TextView != null) {
                                            float fdValue = (fTextViewSize * scale);
                                            if (TextType.SIMPLE.isEqual(sSelectedWatermarkType))
                                                Settings.get().setTextSize(fdValue);
                                            else if (TextType.DATE.isEqual(sSelectedWatermarkType))
                                                Settings.get().setDateSize(fdValue);
                                            if (textHashmap.containsKey(ObjText_TextView.getId())) {
                                                textHashmap.get(ObjText_TextView.getId()).textSize = fdValue;
                                            }
                                        }
                                    }

                                    if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                        // Restarts from the pinch-start matrix, then scales about
                                        // the current centre of the mapped image.
                                        objMatrix.set(savedMatrix);
                                        Rect temprect = objImageView.getDrawable().getBounds();

                                        objImageViewRect = new RectF(0, 0, temprect.width(), temprect.height());

                                        objMatrix.mapRect(objImageViewRect);

                                        // Scale around the image centre
                                        pivotXY.x = (int) (objImageViewRect.width() / 2 + objImageViewRect.left);
                                        pivotXY.y = (int) (objImageViewRect.height() / 2 + objImageViewRect.top);

                                        objMatrix.postScale(scale, scale, pivotXY.x, pivotXY.y);

                                        // Slots 0–4 record pivot, scale and drawable size, and
                                        // slot 10 marks a transform, when a list index is
                                        // selected.
                                        if (indexPos != -1) {
                                            textHashmap.get(objImageView.getId()).Transformations[0] = pivotXY.x;
                                            textHashmap.get(objImageView.getId()).Transformations[1] = pivotXY.y;
                                            textHashmap.get(objImageView.getId()).Transformations[2] = scale;
                                            textHashmap.get(objImageView.getId()).Transformations[3] = objImageView.getDrawable().getBounds().width();
                                            textHashmap.get(objImageView.getId()).Transformations[4] = objImageView.getDrawable().getBounds().height();
                                            textHashmap.get(objImageView.getId()).Transformations[10] = 1;

                                        }

                                        // Remaps the bounds after scaling so hit testing matches
                                        // the new size.
                                        objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
                                        objMatrix.mapRect(objImageViewRect);

                                        objImageView.setImageMatrix(objMatrix);
                                    }
                                }

                                // Rotation is the base rotation minus the change in finger angle:
                                // base 30, start angle 50, now 20 gives 30 − (50 − 20) = 0.
                                if (isTextType(sSelectedWatermarkType)) {
                                    if (FirstRotation) {
                                        startTouchFrom = (int) CommonMethods.rotation(event);
                                        lastRotationPoint = (int) ObjText_TextView.getRotation();
                                        FirstRotation = false;
                                    }
                                    text_rotation_angle = (int) CommonMethods.rotation(event);
                                    if (ObjText_TextView != null && textHashmap.containsKey(ObjText_TextView.getId())) {
                                        textHashmap.get(ObjText_TextView.getId()).rotation = text_rotation_angle;
                                    }
                                    ObjText_TextView.setRotation(lastRotationPoint - (startTouchFrom - text_rotation_angle));
                                    textWatermarkMenu.setTextWatermarkRotationValue((int) ObjText_TextView.getRotation());
                                }


                                // Adds the finger-angle change since pinch start. When the scale
                                // step ran, the matrix was reset to the pinch-start one first, so
                                // the rotation is not added again on each event.
                                if (sSelectedWatermarkType.equalsIgnoreCase("image")) {
                                    float fTouchAngle = CommonMethods.rotation(event);
                                    float fRotationAngle = fTouchAngle - fingersDownRot;

                                    if (isImageFirstRotation) {
                                        startTouchFrom = (int) fTouchAngle;
                                        lastRotationPoint = (int) objImageView.getRotation();

                                        isImageFirstRotation = false;
                                    }

                                    objMatrix.postRotate(fRotationAngle, pivotXY.x, pivotXY.y);

                                    if (indexPos != -1) {
                                        textHashmap.get(objImageView.getId()).Transformations[7] = fRotationAngle;
                                        textHashmap.get(objImageView.getId()).Transformations[8] = pivotXY.x;
                                        textHashmap.get(objImageView.getId()).Transformations[9] = pivotXY.y;
                                    }

                                    // Reads the net angle back from the matrix as atan2 of MSKEW_X
                                    // over MSCALE_X. That runs opposite to postRotate: a 30°
                                    // postRotate reads −30, which wraps to 330 for the menu.
                                    float[] mValues = new float[9];
                                    objMatrix.getValues(mValues);

                                    float angle = Math.round(Math.atan2(mValues[1], mValues[0]) * (180 / Math.PI));

                                    if (angle < 0) {
                                        fPreviousRotationAngle = angle + 360f;
                                    } else {
                                        fPreviousRotationAngle = angle;
                                    }
                                    if (angle < 0 || angle < 0) {
                                        angle = angle + 360f;
                                    }

                                    imageWatermarkMenu.setImageWatermarkRotation((int) angle);

                                }
                            }
                        }

                        // Each move writes the image working copy back into its entry, so export
                        // and hit testing see the latest matrix and rect.
                        if (sSelectedWatermarkType.equalsIgnoreCase("image")) {

                            int ObjImageView_ID = objImageView.getId();
                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                WatermarkImage objWatermarkImage = listWatermarkImageText.get(k).getObjWatermarkImage();

                                if (objWatermarkImage != null) {
                                    if (objWatermarkImage.getWatermarkImageView().getId() == ObjImageView_ID) {
                                        objWatermarkImage.setImageviewWater(objImageView);
                                        objWatermarkImage.setImageViewRect(objImageViewRect);
                                        objWatermarkImage.setMatrix(objMatrix);
                                        objWatermarkImage.setStart(objStart);
                                        objWatermarkImage.setSavedMatrix(objSavedMatrix);
                                        listWatermarkImageText.get(k).setObjRectFImaveView(objImageViewRect);
                                    }
                                }
                            }
                        }
                        // Each move also writes the text working copy back, including its
                        // on-screen position.
                        if (isTextType(sSelectedWatermarkType)) {
                            int temp_ObjTextView_ID = ObjText_TextView.getId();

                            for (int k = 0; k < listWatermarkImageText.size(); k++) {
                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(k);
                                WatermarkText objWatermarkText = objWatermarkImageText.getObjWatermarkText();

                                if (objWatermarkText != null) {
                                    if (objWatermarkText.getObjTextView().getId() ==
                                            temp_ObjTextView_ID) {

                                        objWatermarkText.setStart(ObjTextStart);
                                        objWatermarkText.setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                                        objWatermarkText.setObjTextView(ObjText_TextView);
                                        objWatermarkText.setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                                        objWatermarkText.setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                                        objWatermarkText.setParentLayout(objTextParentLayout);
                                        objWatermarkText.setbShadowColor(bShadowColor);
                                        objWatermarkImageText.setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

            // Applies the working matrix after any event while an image is selected.
            if (isViewAllowToMove && sSelectedWatermarkType.equalsIgnoreCase("image")) {
                if (objImageView != null) {
                    objImageView.setImageMatrix(objMatrix);
                }
            }

            // Returning true consumes the touch-down, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }

    };


	/**
	 * Runs on each layout pass of the content view to follow the soft keyboard. Keyboard height is
	 * the stored screen height minus the visible frame height, and over 100 px counts as open.
	 * Screen 2200 with a 1400 px frame gives 800: the panel shows at top margin 1400 − its height.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			double screenHeight = CommonMethods.fScreenHeight;
			double keypadHeight = screenHeight - (r.bottom - r.top);

			if (keypadHeight > 100) {
				KeyboardNotVisible = false;
				rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);

				// A changed visible height means the keyboard was resized, so the panel must be
				// placed again.
				if (EditTextCheck) {
					if (r.height() != oldKeyboardHeight) {
						EditTextCheck = false;
					}
				}

				// Puts the panel's bottom edge at the top of the keyboard and remembers the height
				// this was done for.
				if (!EditTextCheck) {
					RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) rlMainTextChangeTextBackground.getLayoutParams();
					par.topMargin = r.height() - par.height;
					rlMainTextChangeTextBackground.setLayoutParams(par);
					oldKeyboardHeight = r.height();
					EditTextCheck = true;
				}
			} else {
				// Keyboard closed: hide the panel.
				KeyboardNotVisible = true;
				rlMainTextChangeTextBackground.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Reposts itself every 500 ms whatever the player state, so it keeps running until it is
	 * removed from the handler, at the latest when the screen is destroyed.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			String strProgress;
			// No player: show a zero time.
			if (mediaPlayer == null) {
				txtvMainMenuVideoProgress.setText("00:00:00");
			} else if (mediaPlayer.isPlaying()) {
				// A pending seek from the seek bar is applied once on the next tick while playing,
				// and then cleared.
				if (syncProgress > 0) {
					Log.e(".......................", "..................");
					Log.e(" syncProgress........ ", " syncProgress...... " + syncProgress);
					Log.e(".......................", "..................");
					mediaPlayer.seekTo(syncProgress);
					strProgress = CommonMethods.millisecondTime(syncProgress).trim();
					txtvMainMenuVideoProgress.setText(strProgress);
					mediaSeekBar.setProgress(syncProgress);
					syncProgress = 0;
				} else {
					// Otherwise mirror the player position in ms into the label and seek bar.
					long totalDuration = mediaPlayer.getCurrentPosition();
					strProgress = CommonMethods.millisecondTime(totalDuration).trim();
					txtvMainMenuVideoProgress.setText(strProgress);
					mediaSeekBar.setProgress((int) totalDuration);
				}
			}
			updateProgressBarHandler.postDelayed(this, 500);
		}
	};



    // Methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before the layout is inflated.
		CommonMethods.updateAppLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canvas);
		// Starts loading the full-screen ad shown before export.
		getApp().loadFullScreenAd();

		myContext = this;
		// All view binding and intent handling happen in uiInit.
		uiInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showAdsOnLiteVersion();
	}

	@Override
	protected void onDestroy() {
		updateProgressBarHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}

	/**
	 * Binds views, reads the launch intent and extras to choose image, video, template or
	 * shared-file mode, wires the three menus and then loads the background. Menus are wired
	 * before setCanvasImagePath because loading a template adds watermarks that open them.
	 */
	private void uiInit() {


		View textwaterMarkMenuView = findViewById(R.id.layoutTextWatermarkMenu);
		View imageWatermarkMenuView = findViewById(R.id.layoutImageWatermarkMenu);

		rlAdLayout = (RelativeLayout) findViewById(R.id.adLayout);

		// Add-watermark menu built in code and placed in the menubar layout.
		addWatermarkMenuBottomSheet = new MenuView(CanvasActivity.this, getActivity());
		LinearLayout menubar = findViewById(R.id.menubar);
		menubar.addView(addWatermarkMenuBottomSheet);

		// Both menus wrap views from the layout and report to this activity.
		imageWatermarkMenu = new ImageWatermarkMenu(CanvasActivity.this, imageWatermarkMenuView);
		textWatermarkMenu = new TextWatermarkMenu(CanvasActivity.this, textwaterMarkMenuView);

		etMainTextChangeText = (EditText) findViewById(R.id.etMainTextChangeText);
		rlMainShowOpecityChange = (RelativeLayout) findViewById(R.id.rlMainShowOpecityChange);

		rlMainShowOpecityChange = (RelativeLayout) findViewById(R.id.rlMainShowOpecityChange);
		tvShowChangedWatermarkOpecityPercentage = (TextView) findViewById(R.id.tvShowChangedWatermarkOpecityPercentage);

		rlMainMenuMediaController = (LinearLayout) findViewById(R.id.rlMainMenuMediaController);
		rlMainTextChangeTextBackground = (RelativeLayout) findViewById(R.id.rlMainTextChangeTextBackground);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layoutForAddingWatermarksOnRuntime = (RelativeLayout) findViewById(R.id.layoutForAddingWatermarksOnRuntime);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		layoutBottomBar = findViewById(R.id.layoutBottomBar);

		txtvMainMenuVideoProgress = (TextView) findViewById(R.id.txtvMainMenuVideoProgress);
		btnPlayMainMenu = (ImageView) findViewById(R.id.btnPlayMainMenu);
		// The activity handles clicks for these buttons in onClick by view id.
		btnPlayMainMenu.setOnClickListener(this);

		mute_btn = (Button) findViewById(R.id.mute_btn);
		Common.genericSelector(mute_btn);
		mute_btn.setOnClickListener(this);

		mediaSeekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		mediaSeekBar.setOnSeekBarChangeListener(this);
		btnAddWatermarkMenu = findViewById(R.id.btnAddWatermarkMenu);
		// Taps on empty space toggle the add-watermark menu.
		layoutForAddingWatermarksOnRuntime.getRootView().setOnClickListener(view -> {
			if (addWatermarkMenuBottomSheet.isShowing()){
				addWatermarkMenuBottomSheet.hideMenu();
			}else
			{
				addWatermarkMenuBottomSheet.showMenu();
			}
		});
		btnAddWatermarkMenu.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);

		// A share intent counts only for image or video MIME types.
		if (getIntent().getAction() != null && Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
			if (getIntent().getType().startsWith("video/") || getIntent().getType().startsWith("image/")) {
				isFromSendIntent = true;
			}
		}
		Bundle extras = getIntent().getExtras();
		if (isFromSendIntent) {
			// A shared video path is resolved here; a shared image path is resolved in
			// setCanvasImagePath.
			if (getIntent().getType() != null && getIntent().getType().startsWith("video/")) {
				Logger.errorLog("ezyWM", "MainActivity:User Shared Image from Gallery:SENDINTENT:", true);
				strVideoPath = CommonMethods.getSharedFilePath(getIntent(), myContext);

			}
		}
		// Read from any extras, including on a share.
		if(extras != null){
			isFromBatchWatermark = extras.getBoolean("SelectTemplate",false);
		}
		// Template flags come from extras only for a normal launch. A share or missing extras sets
		// isOldTemplate, which skips the orientation fix.
		if (!isFromSendIntent && extras != null) {
			isOldTemplate = extras.getBoolean("isOldTemplate", false);
			isTemplate = extras.getBoolean("isTemplate", false);
		}
		else
			isOldTemplate = true;
		TextView btnExport = (TextView) findViewById(R.id.btnExport);

		// In template mode the menu's export button reads Save.
		if (isTemplate) {
			addWatermarkMenuBottomSheet.setBtnExportText(R.string.SAVE);
		}
		btnExport.setOnClickListener(this);

		findViewById(R.id.btnMainTextChangeTextDone).setOnClickListener(this);

		progDailog = new ProgressDialog(myContext);
		// Starts watching the keyboard through globalLayoutListener.
		adjustsoftkeyboardand_EditTextPosition();

		setAddWatermarkMenuListener();
		setTextWatermarkMenuListener();
		setImageWatermarkMenuListener();

		// Loads the background last, after the menus and dialog exist.
		setCanvasImagePath(getIntent());

		slideDownBottomBarAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		slideUpBottomBarAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		// The menu's start animation runs 300 ms after setup.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> {
			addWatermarkMenuBottomSheet.startingAnimation(0);
		}, 300);
	}

	/**
	 * Blurs the content root into blurView with a 2 px radius, clearing each frame with the window
	 * background.
	 */
	private void setBlurView() {
		final View decorView = getWindow().getDecorView();
		final ViewGroup rootView = decorView.findViewById(android.R.id.content);
		BlurAlgorithm algorithm = getBlurAlgorithm();
		final Drawable windowBackground = decorView.getBackground();

//Set drawable to draw in the beginning of each blurred frame (Optional).
//Can be used in case your layout has a lot of transparent space and your content
//gets a too low alpha value after blur is applied.
		blurView.setupWith(rootView,algorithm )
				.setBlurEnabled(true)
				.setFrameClearDrawable(windowBackground)
				.setBlurRadius(2f);
	}

	/**
	 * RenderEffect blur on API 31 and above, RenderScript below.
	 */
	private BlurAlgorithm getBlurAlgorithm() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // API Level 31 and above
			return  new RenderEffectBlur();
		else
			return new RenderScriptBlur(this);
	}

	/**
	 * Resolves the background from the intent and builds the canvas. Image and template modes use
	 * canvasPicturePath, or the shared file; video mode uses videoPath and, if no static player
	 * exists, starts an async prepare on a new one.
	 */
	private void setCanvasImagePath(final Intent intent) {
		if (!isFromSendIntent) {
			if (CommonMethods.isImageWatermark(CanvasActivity.this) || isTemplate) {
				strCanvasImagePath = intent.getStringExtra("canvasPicturePath");
			} else if (CommonMethods.isVideoWatermark(CanvasActivity.this))
				strVideoPath = intent.getStringExtra("videoPath");
		} else
			strCanvasImagePath = CommonMethods.getSharedFilePath(intent, myContext);

		// Image path: show the unsupported-file dialog when needed, then fix orientation for new
		// work.
		if (CommonMethods.isImageWatermark(CanvasActivity.this) || isTemplate) {
			if(strCanvasImagePath!=null)
			CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(CanvasActivity.this, strCanvasImagePath, true,isTemplate);
			// For a new canvas with a non-zero orientation in image mode, rotateCameraImage copies
			// the file into the cache directory and points strCanvasImagePath at the copy.
			if (!isOldTemplate) {
				final int orientation = CommonMethods.getOrientationOfImage(strCanvasImagePath);
				final String failurePath = Common.getCacheDirectory(CanvasActivity.this).getAbsolutePath();
				if (orientation != 0) {
					if (CommonMethods.isImageWatermark(CanvasActivity.this)) {
						rotateCameraImage(strCanvasImagePath, failurePath, true);
					} else {
						try {
							Bitmap Rotated_Image = BitmapFactory.decodeFile(failurePath);
							ImageProcess.modifyOrientation(Rotated_Image, failurePath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (mediaPlayer == null) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDisplay(vidHolder);
				mediaPlayer.setDataSource(strVideoPath);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Returns at once; onPrepared runs when the player is ready.
				mediaPlayer.prepareAsync();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Template mode always builds an image canvas, even in a video build.
		if (CommonMethods.isVideoWatermark(CanvasActivity.this) && !isTemplate)
			addCanvasVideoToView();
		else if (CommonMethods.isImageWatermark(CanvasActivity.this) || isTemplate)
			addCanvasImageToView(intent);
	}

	/**
	 * Initializes the canvas for a video watermark: scales the imported video
	 * to fit the screen and renders it in a SurfaceView.
	 */
	private void addCanvasVideoToView() {
		try {

			hideProgressBar();

			Logger.errorLog("ezyWM", "MainActivity:Adding Video to Canvas:addCanvasVideotoView:", true);

			float fViewWidth, fViewHeight;
			fViewWidth = CommonMethods.fScreenWidth;
			fViewHeight = CommonMethods.fScreenHeight;

			// An empty video path leaves the canvas without a surface.
			if (!strVideoPath.isEmpty()) {
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:strVideoPath = " + strVideoPath, true);
				videoPlayerState.setFilename(strVideoPath);

				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(strVideoPath);
				// fetches video width
				int videoWidth = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				int videoHeight = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				// fetches video rotation
				int rotation = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				// Duration in milliseconds, used as the seek bar maximum.
				double duration = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:Video Width = " + videoWidth, true);
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:Video Height = " + videoHeight, true);

				// The media controls appear only for video.
				rlMainMenuMediaController.setVisibility(View.VISIBLE);
				mediaSeekBar.setMax((int) duration);

				// Video rotated 90 or 270 degrees displays with width and height swapped, so
				// 1920×1080 at 90° is fitted as 1080×1920.
				if (rotation == 90 || rotation == 270) {
					int temp = videoWidth;
					videoWidth = videoHeight;
					videoHeight = temp;
				}
				videoPlayerState.setVideoWidth(videoWidth);
				videoPlayerState.setVideoHeight(videoHeight);

				// Metadata is read, so the retriever is released.
				metaRetriever.release();
				metaRetriever = null;

				float fVideoWidth = videoWidth;
				float fVideoHeight = videoHeight;

				// Size kept for the logo overlay.
				nOriginalVideoWidth = videoWidth;
				nOriginalVideoHeight = videoHeight;

				float ratio, wRatio, hRatio;
				wRatio = fViewWidth / fVideoWidth;
				hRatio = fViewHeight / fVideoHeight;

				// Landscape or square is fitted by width and portrait by height. Then, if the
				// other side overflows, everything shrinks: 1080×1920 on 1080×2000 gives
				// 1125×2000, then × 0.96 gives 1080×1920.
				if (fVideoWidth >= fVideoHeight) {
					ratio = wRatio;
				} else {
					ratio = hRatio;
				}

				newCanvasHeight = ratio * fVideoHeight;
				newCanvasWidth = ratio * fVideoWidth;

				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:newCanvasHeight = " + newCanvasHeight, true);
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:newCanvasWidth = " + newCanvasWidth, true);

				if (newCanvasWidth > fViewWidth) {
					ratio = fViewWidth / newCanvasWidth;
					newCanvasHeight = ratio * newCanvasHeight;
					newCanvasWidth = ratio * newCanvasWidth;
				} else if (newCanvasHeight > fViewHeight) {
					ratio = fViewHeight / newCanvasHeight;
					newCanvasHeight = ratio * newCanvasHeight;
					newCanvasWidth = ratio * newCanvasWidth;
				}
				// The player state gets the fitted size.
				videoPlayerState.setVideoWidth((int) newCanvasWidth);
				videoPlayerState.setVideoHeight((int) newCanvasHeight);

				Bitmap bmpCanvasImage;
				// A transparent bitmap of canvas size is saved and its path becomes
				// strCanvasImagePath, which export reads as the canvas image.
				bmpCanvasImage = Bitmap.createBitmap((int) newCanvasWidth, (int) newCanvasHeight, Bitmap.Config.ARGB_8888);
				strCanvasImagePath = Common.saveTransparentImage(bmpCanvasImage, myContext);
				final SurfaceView videoSurface = new SurfaceView(this);

				// Sets the id to identify the video view.
				videoSurface.setId(R.id.videoSurface);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoSurface.setLayoutParams(params);

				// Transparent view over the video with the canvas id. The capture methods hide it
				// while drawing, and it takes taps to toggle the menu.
				imageviewCanvas = new ImageView(this);
				imageviewCanvas.setId(R.id.imageViewCanvas);
				imageviewCanvas.setLayoutParams(params);

				canvasWidth = newCanvasWidth;
				canvasHeight = newCanvasHeight;

				// The surface and imageviewCanvas share this params object, so sizing it sizes
				// both, centred in the container.
				RelativeLayout.LayoutParams videoSurfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
				videoSurfaceParams.width = (int) newCanvasWidth;
				videoSurfaceParams.height = (int) newCanvasHeight;

				videoSurface.setLayoutParams(videoSurfaceParams);
				// The surface goes in first, so the canvas view and watermarks draw above it.
				layoutForAddingWatermarksOnRuntime.addView(videoSurface);
				imageviewCanvas.setScaleType(ImageView.ScaleType.FIT_CENTER);

				imageviewCanvas.setLayoutParams(videoSurfaceParams);

				imageviewCanvas.setImageBitmap(bmpCanvasImage);
				DisplayMetrics display = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(display);// Gets the width and height of phone screen.
				videoSurface.setMinimumWidth((int) fViewWidth);// Sets screen width as min width for video
				videoSurface.setMinimumHeight((int) newCanvasHeight);// sets min height for video

				mainCanvas = new Rect();
				videoSurface.getHitRect(mainCanvas);
				// Added after the surface so it sits on top of the video.
				layoutForAddingWatermarksOnRuntime.addView(imageviewCanvas);

				imageviewCanvas.getHitRect(mainCanvas);
				imageviewCanvas.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (addWatermarkMenuBottomSheet.isShowing()){
							addWatermarkMenuBottomSheet.hideMenu();
						}else
						{
							addWatermarkMenuBottomSheet.showMenu();
						}
					}
				});
				// It sets current SurfaceHolder to the one that was created earlier.
				vidHolder = videoSurface.getHolder();
				// Surface callbacks to this activity rebuild the player whenever the surface is
				// created or changed.
				vidHolder.addCallback(this);

				Logger.errorLog("ezyWM", "MainActivity:Video Added On Canvas: VideoWidth=" + videoWidth + " VideoHeight=" + videoHeight + " Duration=" + duration + " Rotation=" + rotation, true);

				addWatermarkMenuBottomSheet.showMenu();

				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView Finished:", true);

				// The tint is added last, above the canvas, and stays hidden until something is
				// selected.
				addBackgroundTintView();

			}
			if (isFromSendIntent)
				rlMainMenuMediaController.setVisibility(View.VISIBLE);

			// Lite video builds overlay the app logo unless the remove-logo setting is YES.
			if (CommonMethods.isVideoWatermarkLite(CanvasActivity.this))
				if (!Settings.get().getRemoveLogo().equalsIgnoreCase("YES"))
					addAppLogoToCanvas();
		} catch (Exception e) {
			Logger.errorLog("ezyWM", "MainActivity:addCanvasImagetoViewException:" + e.getMessage(), true);
		}
	}

	/**
	 * Draws the logo into a transparent canvas-sized bitmap at the top-right, 10 dp from the top,
	 * 28.3% of canvas width wide (1080 gives 305 px), and overlays it. createTemplateThumbnail
	 * hides this view while capturing.
	 */
	private void addAppLogoToCanvas() {
		try {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageAppLogoVideo = new ImageView(CanvasActivity.this);
			// An empty bitmap at original video size, scaled to canvas size, gives a transparent
			// layer matching the canvas.
			Bitmap scaleBmp = Bitmap.createBitmap(nOriginalVideoWidth, nOriginalVideoHeight, Bitmap.Config.ARGB_8888);
			scaleBmp = Bitmap.createScaledBitmap(scaleBmp, (int) canvasWidth, (int) canvasHeight, true);
			Bitmap appLogo = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_video_lite);
			int fAppLogoNewWidth = (int) (canvasWidth * 0.283F);
			appLogo = CommonMethods.resizeBitmap2(CanvasActivity.this, appLogo, fAppLogoNewWidth);
			Canvas canvas = new Canvas(scaleBmp);
			float paddingBottom = CommonMethods.dpToPx(10, CanvasActivity.this);
			paddingBottom = (paddingBottom / canvasHeight) * canvasHeight;
			// x is bitmap width minus logo width, so the logo touches the right edge.
			canvas.drawBitmap(appLogo, scaleBmp.getWidth() - appLogo.getWidth(), paddingBottom, new Paint());
			imageAppLogoVideo.setImageBitmap(scaleBmp);
			layoutForAddingWatermarksOnRuntime.addView(imageAppLogoVideo, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Decodes the background on a pool thread, fits it to the window, then on the UI thread adds
     * imageviewCanvas and loads a template when one was passed. The add button stays disabled
     * until that UI step runs.
     */
    private void addCanvasImageToView(final Intent intent) {

        Logger.errorLog("ezyWM", "MainActivity:Adding Background Image On Canvas: addCanvasImageToView()", true);
        Runnable addCameraImage = () -> {
            hideProgressBar();
            btnAddWatermarkMenu.setEnabled(true);
            // Without a bitmap, a non-template shows an error and finishes; a template continues
            // with an empty canvas view at screen size.
            if (!isTemplate && bitmapa == null) {
                CommonMethods.showAlertDialog(getActivity(), null, getString(R.string.ID_IMAGE_NOT_LOADED), false, v ->
                        finish());
            } else {
                imageviewCanvas = new ImageView(myContext);
                imageviewCanvas.setId(R.id.imageViewCanvas);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageviewCanvas.setLayoutParams(params);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageviewCanvas.getLayoutParams();
                layoutParams.width = (int) newCanvasWidth;
                layoutParams.height = (int) newCanvasHeight;
                Logger.errorLog("ezyWM", "MainActivity:isTemplate = " + isTemplate, true);
                // FIT_XY at the fitted size keeps the aspect ratio, since the size already matches
                // it.
                imageviewCanvas.setScaleType(ImageView.ScaleType.FIT_XY);
                imageviewCanvas.setLayoutParams(layoutParams);
                imageviewCanvas.setImageBitmap(bitmapa);
                layoutForAddingWatermarksOnRuntime.addView(imageviewCanvas);
                mainCanvas = new Rect();
                imageviewCanvas.getHitRect(mainCanvas);
                imageviewCanvas.setOnClickListener(v -> {
                    if (addWatermarkMenuBottomSheet.isShowing()) {
                        addWatermarkMenuBottomSheet.hideMenu();
                    } else {
                        addWatermarkMenuBottomSheet.showMenu();
                    }
                });
                Logger.errorLog("ezyWM", "MainActivity:Background Image Added On Canvas", true);
                // An old template with a TempBean is applied from its first entry; otherwise a new
                // template starts with no name.
                if (isTemplate) {
                    if (isOldTemplate) {
                        TempBean tempBean = (TempBean) intent.getSerializableExtra("TempBean");
                        if (tempBean != null) {
                            oldTempBean = tempBean;
                            Logger.errorLog("ezyWM", "MainActivity:Loading Template", true);
                            csTemplateName = tempBean.name;
                            nCurrentTemplateWatermarkIndex = 0;
                            applyTemplateOnCanvas(tempBean);
                        } else {
                            Logger.errorLog("ezyWM", "MainActivity:Prepare Canvas For New Template", true);
                            csTemplateName = "";
                        }
                    } else {
                        Logger.errorLog("ezyWM", "MainActivity:Prepare Canvas For New Template", true);
                        csTemplateName = "";
                    }
                }
                // The tint is added after the canvas so it can cover it.
                addBackgroundTintView();
            }
        };
        // With no path, the canvas is sized to the screen and built directly on the calling
        // thread.
        if (strCanvasImagePath != null && !strCanvasImagePath.isEmpty()) {
            showProgressBar();
            btnAddWatermarkMenu.setEnabled(false);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // A bitmap already decoded is reused.
                if (bitmapa == null) {
                    bitmapa = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), strCanvasImagePath);
                }
                // Decode failed: size the canvas to the screen and let the UI step report the
                // error.
                if (bitmapa == null) {
                    canvasWidth = CommonMethods.getScreenWidth(this);
                    canvasHeight = CommonMethods.getScreenHeight(this);
                    runOnUiThread(addCameraImage);
                    return;
                }
                imageWidth = bitmapa.getWidth();
                imageHeight = bitmapa.getHeight();

                windowWidth = CommonMethods.fScreenWidth;
                windowHeight = CommonMethods.fScreenHeight;
                ratioWidth = windowWidth / imageWidth;
                ratioHeight = windowHeight / imageHeight;
                // The sizing below keeps the computed height ratio even if the field is changed for old templates
                float heightRatio = ratioHeight;

                //Change Canvas sizing
                if (isTemplate) {
                    // The orientation branch below sets both sizes again; here only ratioHeight
                    // changes, to the window height for old templates.
                    if (isOldTemplate) {
                        newCanvasWidth = windowWidth;
                        ratioHeight = windowHeight;
                    } else {
                        newCanvasWidth = imageWidth * ratioWidth;
                    }
                } else {
                    newCanvasWidth = imageWidth * ratioWidth;
                }
                Logger.errorLog("ezyWM", "MainActivity:Background Image Info:ImageWidth=" + imageWidth + " ImageHeight=" + imageHeight, true);
                //Scale landscape images by the width ratio and portrait images by the height ratio
                if (imageWidth >= imageHeight) {
                    newCanvasHeight = imageHeight * ratioWidth;
                    newCanvasWidth = imageWidth * ratioWidth;
                } else {
                    newCanvasHeight = imageHeight * heightRatio;
                    newCanvasWidth = imageWidth * heightRatio;
                }
                // Overflow fallback: portrait 3000×4000 on a 1080×2000 window gives 1500×2000 by
                // height, then 1080 / 1500 = 0.72 gives 1080×1440.
                if (newCanvasWidth > windowWidth) {
                    float multi_factor = windowWidth / newCanvasWidth;
                    newCanvasHeight *= multi_factor;
                    newCanvasWidth *= multi_factor;
                } else if (newCanvasHeight > windowHeight) {
                    float multi_factor = windowHeight / newCanvasHeight;
                    newCanvasHeight *= multi_factor;
                    newCanvasWidth *= multi_factor;
                }
                // Alignment and capture use these copies.
                canvasWidth = newCanvasWidth;
                canvasHeight = newCanvasHeight;
                // Views may only be touched on the UI thread.
                runOnUiThread(addCameraImage);
            });
        } else {

            canvasWidth = CommonMethods.getScreenWidth(this);
            canvasHeight = CommonMethods.getScreenHeight(this);

            addCameraImage.run();
        }
    }

    /**
     * Full-size overlay in 60%-alpha black, hidden until something is selected.
     */
    private void addBackgroundTintView() {
        backgroundTintView = new View(this);
        backgroundTintView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundTintView.setBackgroundColor(Color.parseColor("#99000000"));
        hideBackgroundTint();
        layoutForAddingWatermarksOnRuntime.addView(backgroundTintView);
    }


    /**
     * Raises the tint and then the view, so the view is the only child drawn above the tint.
     */
    private void bringChildViewToFrontWithBackgroundTint(final View view) {
        layoutForAddingWatermarksOnRuntime.bringChildToFront(backgroundTintView);
        layoutForAddingWatermarksOnRuntime.bringChildToFront(view);
    }


    /**
     * Copies the image into filepath as Canvas.<ext>, or to filepath itself, and points
     * strCanvasImagePath at the copy. If OpenCV cannot read the file, the screen finishes. The
     * copy source is strCanvasImagePath, not imgpath.
     */
    public void rotateCameraImage(final String imgpath, String filepath, boolean iscanvas) {
        File targetFile;
        String extension;
        extension = FilenameUtils.getExtension(imgpath);
        if (iscanvas)
            targetFile = new File(filepath, "Canvas." + extension);
        else
            targetFile = new File(filepath);
        if (ImageProcess.addAlphaChannel(Imgcodecs.imread(imgpath)) == null) {
            finish();
            return;
        }
        try {
            CommonMethods.copyFile(new File(strCanvasImagePath), targetFile);
            strCanvasImagePath = targetFile.getAbsolutePath();
        } catch (IOException e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "rotateCameraImage()", "IOException", e, true);
        }
    }

    /**
     * Reads template.json from the template folder: "info" lists the watermark entries and
     * "folderpath" is where their images are read from. It shows the loading dialog and starts the
     * chain; callers set the index to 0 first. A JSON error is only logged.
     */
    private void applyTemplateOnCanvas(final TempBean objTempBean) {
        File jsonpath = new File(objTempBean.path + "/template.json");
        String str_json = TemplateUtils.readJSONTemplate(jsonpath);
        try {
            JSONObject jsonObject = new JSONObject(str_json);
            currentTemplateWatermarksJsonArray = jsonObject.getJSONArray("info");
            templateFolderPath = jsonObject.getString("folderpath");
            progDailog.setMessage(myContext.getString(R.string.LOAD) + " " + myContext.getString(R.string.ID_TEMPLATE));
            progDailog.show();
            addCurrentWatermarkOnTemplate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the entry at nCurrentTemplateWatermarkIndex. A skipped or unreadable entry advances
     * the index here and moves on; an added one advances it once its view is in place. The
     * loading dialog is dismissed when the index reaches the array length, and an empty "info"
     * array dismisses it at once.
     */
    private void addCurrentWatermarkOnTemplate() {
        if (nCurrentTemplateWatermarkIndex >= currentTemplateWatermarksJsonArray.length()) {
            progDailog.dismiss();
            return;
        }
        try {
            boolean ifExit = false;
            JSONObject jsonObject = currentTemplateWatermarksJsonArray.getJSONObject(nCurrentTemplateWatermarkIndex);
            String watermarkType = jsonObject.getString("type");
            // The legacy TXT type maps to the plain text type.
            if (watermarkType.equalsIgnoreCase("TXT"))
                watermarkType = TextType.SIMPLE.getTextValue();
            if (TextType.SIMPLE.isEqual(watermarkType) || TextType.DATE.isEqual(watermarkType)) {
                // Lite allows one text-type watermark. If a plain or date token exists, this entry
                // is skipped; otherwise its token is recorded before adding.
                if (CommonMethods.isWatermarkLite(this)) {
                    for (int i = 0; i < watermarkTypesAdded.size(); i++) {
                        String strWatermarkType = watermarkTypesAdded.get(i);
                        if (TextType.SIMPLE.isEqual(strWatermarkType) || TextType.DATE.isEqual(strWatermarkType)) {
                            ifExit = true;
                            break;
                        }
                    }
                    if (!ifExit) {
                        watermarkTypesAdded.add(watermarkType);
                        addTextOnTemplate(jsonObject);
                    } else {
                        nCurrentTemplateWatermarkIndex++;
                        addCurrentWatermarkOnTemplate();
                    }
                } else {
                    addTextOnTemplate(jsonObject);
                }
            } else {
                // Every other type is treated as an image entry.
                addImageOnTemplate(jsonObject, templateFolderPath);
            }
        } catch (JSONException e) {
            // An unreadable entry is logged and skipped.
            Logger.writeExceptionLog(getClass().getSimpleName(), "addCurrentWatermarkOnTemplate()", "Exception", e, true);
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Parses one image entry: the view_name file in the folder, opacity with 0 read as 1, and
     * string arrays matrix, rect_scale, pointxy and transform turned into floats. A missing folder
     * or file skips to the next entry, and a missing file also shows a toast.
     */
    private void addImageOnTemplate(final JSONObject jsonObject, String folderPAth) throws JSONException {
        File file = new File(folderPAth);
        if (!file.exists()) {
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
            return;
        }
        String viewName = jsonObject.getString("view_name");
        String watermarkType = jsonObject.getString("imgwatermarktype");
        float opacity = Float.parseFloat(jsonObject.getString("opacity"));
        if (opacity == 0)
            opacity = 1;
        File img = new File(folderPAth + "/" + viewName);
        //check for template version
        int template_version = 0;
        // Without view_template_version the version is 0, which selects the non-version-1 sizing
        // in image builds.
        if (jsonObject.has("view_template_version"))
            template_version = jsonObject.getInt("view_template_version");

        if (img.exists()) {
            strLogoImagePath = folderPAth + "/" + viewName;
            JSONArray matrixArray = jsonObject.getJSONArray("matrix");
            float[] matrix = new float[matrixArray.length()];
            for (int i = 0; i < matrixArray.length(); i++) {
                matrix[i] = Float.parseFloat(matrixArray.getString(i));
            }
            JSONArray rect_scaleArray = jsonObject.getJSONArray("rect_scale");
            float[] rect_scale = new float[rect_scaleArray.length()];
            for (int i = 0; i < rect_scaleArray.length(); i++) {
                rect_scale[i] = Float.parseFloat(rect_scaleArray.getString(i));
            }
            JSONArray pointXYArray = jsonObject.getJSONArray("pointxy");
            float[] pointXY = new float[pointXYArray.length()];
            for (int i = 0; i < pointXYArray.length(); i++) {
                pointXY[i] = Float.parseFloat(pointXYArray.getString(i));
            }
            JSONArray transformArray = jsonObject.getJSONArray("transform");
            float[] transform = new float[transformArray.length()];
            for (int i = 0; i < transformArray.length(); i++) {
                transform[i] = Float.parseFloat(transformArray.getString(i));
            }
            // Lite: the first entry of type empty, catalog, Recent or autograph is checked. If an
            // image token exists and this entry is not an autograph, that watermark and its token
            // are removed. Then this entry's token is recorded.
            if (CommonMethods.isWatermarkLite(this)) {
                for (int i = 0; i < listWatermarkImageText.size(); i++) {
                    String strWatermarkTypeName = listWatermarkImageText.get(i).getStrWatermarkTypeName();
                    if (strWatermarkTypeName.isEmpty() || strWatermarkTypeName.equalsIgnoreCase("catalog") || strWatermarkTypeName.equalsIgnoreCase("Recent") || strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                        for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                            if (watermarkTypesAdded.get(j).equalsIgnoreCase("camera_library_facebook_catalog_recent") && !watermarkType.equalsIgnoreCase("autograph")) {
                                watermarkTypesAdded.remove(j);
                                layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(i).getObjWatermarkImage().getWatermarkImageView());
                                listWatermarkImageText.remove(i);
                                break;
                            }
                        }
                        break;
                    }
                }
                if (watermarkType.equalsIgnoreCase("autograph")) {
                    watermarkTypesAdded.add("autograph");
                } else {
                    watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                }
            }
            // Adding the view continues the chain.
            addLogoTemplates(opacity, matrix, rect_scale, watermarkType, pointXY, transform, template_version);
        } else {
            Toast.makeText(this, getString(R.string.file_missing) + img.getName(), Toast.LENGTH_LONG).show();
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Builds the view for a template image: registers TemplateData with the saved matrix, rect,
     * point and transforms, sizes the decode from the bounds and template version, loads the
     * bitmap off the UI thread, then adds the view with the saved matrix and advances the chain.
     */
    private void addLogoTemplates(float alphaVal, float[] MatrixView, float[] imgRectMap,
                                  final String watermarkName, float[] ptPos, float[] trans,
                                  int templateVersion) {
        try {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            final WatermarkImageView iv = new WatermarkImageView(CanvasActivity.this);
            final android.graphics.Matrix mt = new android.graphics.Matrix();
            final android.graphics.Matrix savedmt = new android.graphics.Matrix();
            templateData = new TemplateData("IMG");
            templateData.imgAlpha = alphaVal;
            templateData.MatrixView = MatrixView;
            templateData.img_rect_map2 = imgRectMap;
            File file = new File(strLogoImagePath);
            templateData.img_Folder_Path = file.getAbsolutePath();
            templateData.img_Name = file.getName();
            templateData.img_PointXY = ptPos;
            templateData.Transformations = trans;
            final int Tempid;
            // Takes the next id for the view and the TemplateData key.
            Tempid = iIDForWatermarks;
            iIDForWatermarks += 1;
            iv.setId(Tempid);
            iv.setTag("image_view");

            strWatermarkTypeName = watermarkName;
            // Read image bounds only
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strLogoImagePath, options);
            final Rect finalRect, rectView, finalRectView;
            // Image builds size both rects by the template version. Video always uses version 1,
            // where the flag picks full or half screen width; version 2 and up gets full width.
            if (CommonMethods.isImageWatermark(this)) {
                rectView = calculateResizeRect(templateVersion, options.outWidth,
                        options.outHeight, CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, true);
                finalRectView = calculateResizeRect(templateVersion, options.outWidth,
                        options.outHeight, CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, false);
            } else {
                rectView = (templateVersion < 2) ?
                        calculateResizeRect(
                                1,
                                options.outWidth,
                                options.outHeight,
                                CommonMethods.fScreenWidth,
                                CommonMethods.fScreenHeight, false)
                        : calculateResizeRect(
                        1,
                        options.outWidth,
                        options.outHeight,
                        CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, true);
                finalRectView = calculateResizeRect(
                        1,
                        options.outWidth,
                        options.outHeight,
                        CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, false);
            }

            // Never decodes larger than the file: if the file is smaller than the target on either
            // side, its own size is used.
            finalRect = (options.outWidth < rectView.width() || options.outHeight < rectView.height())
                    ? new Rect(0, 0, options.outWidth, options.outHeight) : rectView;

            mt.setValues(MatrixView);

            Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {
                @Override
                protected Bitmap doWork() {
                    // Runs on the background thread.
                    return CommonMethods.loadScaledImageUsingImageLoaderSynchronously(CanvasActivity.this.getActivity(),
                            strLogoImagePath, finalRect.width(), finalRect.height());
                }

                @Override
                protected void thenDoUiRelatedWork(Bitmap bitmap) {
                    // A failed decode skips to the next entry.
                    if (bitmap == null) {
                        nCurrentTemplateWatermarkIndex++;
                        addCurrentWatermarkOnTemplate();
                        return;
                    }
                    mt.setValues(MatrixView);
                    iv.setImageBitmap(bitmap);
                    iv.setAlpha(alphaVal);
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                    RectF src = new RectF(0, 0, finalRect.width(), finalRect.height());
                    RectF dst = new RectF(0, 0, finalRectView.width(), finalRectView.height());
                    mt.mapRect(src);
                    iv.setOnTouchListener(watermarkViewTouchListener);
                    layoutForAddingWatermarksOnRuntime.addView(iv, params);
                    Logger.writeSummaryLog(getClass().getSimpleName(), "addLogoTemplates()",
                            optionSelectedForLoggingPurpose, true);

                    // These placement steps are replaced below when the saved template matrix is
                    // set again.
                    mt.postTranslate(CommonMethods.fScreenWidth / 3.0f, CommonMethods.fScreenHeight / 3.0f);

                    RectF result = new RectF(0, 0, finalRect.width(), finalRect.height());
                    mt.mapRect(result);

                    if (bitmap.getWidth() > dst.width()) {
                        mt.postScale(0.5f, 0.5f, 0, 0);
                        mt.postTranslate(CommonMethods.fScreenWidth / 2.0f - dst.width() / 2.0f, CommonMethods.fScreenHeight / 2.0f - dst.height() / 2.0f);
                    } else {
                        mt.postTranslate(CommonMethods.fScreenWidth / 2.0f - bitmap.getWidth() / 2.0f, CommonMethods.fScreenHeight / 2.0f - bitmap.getHeight() / 2.0f);
                    }

                    iv.setImageMatrix(mt);
                    bIsTextviewAddedonScreen = false;

                    // store template data under the view id
                    textHashmap.put(Tempid, templateData);
                    // Saved rect values are left, right, top, bottom, so they are reordered into
                    // RectF(left, top, right, bottom) for hit testing.
                    RectF src1 = new RectF(imgRectMap[0], imgRectMap[2], imgRectMap[1], imgRectMap[3]);

                    savedmt.setValues(MatrixView);
                    // Inserted at index 0 so it is hit-tested first.
                    listWatermarkImageText.add(0, new WatermarkImageText(new WatermarkImage(iv,
                            dst, mt, new PointF(0, 0), savedmt,
                            strLogoImagePath, 0, templateVersion, finalRect), null, src1, null, strWatermarkTypeName));

                    WatermarkImage objWatermarkImage = listWatermarkImageText.get(0).getObjWatermarkImage();
                    objImageView = objWatermarkImage.getWatermarkImageView();
                    // The saved template matrix is set again, so the view shows the stored
                    // placement. The list entry holds this same mt object.
                    mt.setValues(MatrixView);
                    objImageView.setImageMatrix(mt);
                    objMatrix = objWatermarkImage.getMatrix();
                    objImageViewRect = objWatermarkImage.getImageViewRect();
                    objStart = objWatermarkImage.getStart();
                    objSavedMatrix = objWatermarkImage.getSavedMatrix();
                    bringChildViewToFrontWithBackgroundTint(objWatermarkImage.getWatermarkImageView());
                    // Template watermarks load unselected.
                    isViewAllowToMove = false;
                    bOutOfImageSelected = false;
                    sSelectedWatermarkType = "image";
                    layoutForAddingWatermarksOnRuntime.invalidate();
                    // Only now does the chain move to the next entry, so entries load one after
                    // another.
                    nCurrentTemplateWatermarkIndex++;
                    addCurrentWatermarkOnTemplate();

                }
            });
        } catch (Exception e) {
            // Any failure still advances the chain, so one bad entry does not stop loading.
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Maps one text entry onto addText: TXT becomes the plain type, opacity 0 becomes 1, numbers
     * stored as strings are parsed, and a missing shadow_color falls back to the saved setting.
     * Parse errors go to the caller, which skips the entry.
     */
    private void addTextOnTemplate(JSONObject json) throws JSONException {
        // load json data here inside add text
        String text = json.getString("text");
        String textType = json.getString("type");
        addText(
                text,
                (textType.equalsIgnoreCase("TXT") ?
                        TextType.SIMPLE.getTextValue() : textType),
                !json.getString("font").equalsIgnoreCase("-1") ?
                        json.getString("font") : "-1",
                json.getInt("textcolor"),
                Float.parseFloat(json.getString("opacity")) == 0 ? 1 :
                        Float.parseFloat(json.getString("opacity")),
                Float.parseFloat(json.getString("textsize")),
                Float.parseFloat(json.getString("rotation")),
                Float.parseFloat(json.getString("x_position")),
                Float.parseFloat(json.getString("y_position")),
                Boolean.parseBoolean(json.getString("shadow")),
                json.has("shadow_color") ? json.getInt("shadow_color") : Settings.get().getShadowTextColor());
    }

    /**
     * Creates a full-size LinearLayout with one TextView, registers TemplateData under the new id,
     * inserts the entry at index 0 and makes it the unselected text working copy, styles the view,
     * then advances the template chain. Exceptions also advance it.
     */
    private void addText(String text, String textType, String fontname, int textcolor,
                         float alpha, float textSize, float rotation,
                         float Xpos, float Ypos, boolean shadow, int shadowColorCode) {
        try {
            //initializing lineLayout
            parentLayout = new LinearLayout(CanvasActivity.this);
            parentLayout.setId(R.id.addTextParentLayout);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            parentLayout.setLayoutParams(layoutParams1);
            layoutForAddingWatermarksOnRuntime.addView(parentLayout);
            //initializing TextView
            objTextView = new TextView(CanvasActivity.this);
            templateData = new TemplateData("TXT");
            templateData.textStr = text;
            templateData.ColorText = textcolor;
            templateData.fontPath = fontname;
            templateData.textAlpha = alpha;
            templateData.textSize = textSize;
            templateData.rotation = (int) rotation;
            templateData.X_pos = Xpos;
            templateData.Y_pos = Ypos;
            templateData.shadow = shadow;
            templateData.shadowColor = shadowColorCode;

            // Registered under the id before the counter increments, so the view and key share it.
            textHashmap.put(iIDForWatermarks, templateData);
            objTextView.setId(iIDForWatermarks++);
            objTextView.setText(text);
            objTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            objTextView.setGravity(Gravity.FILL);
            objTextView.setPadding(5, 5, 5, 5);
            objTextView.setMaxLines(1);
            objTextView.setSingleLine(true);
            objTextView.measure(0, 0);                       //measure
            objTextView.setRotation(rotation);
            objTextView.setAlpha(alpha);
            parentLayout.addView(objTextView);
            Logger.writeSummaryLog(getClass().getSimpleName(), "addText()", optionSelectedForLoggingPurpose, true);
            // The touch listener goes on the full-size layout, not the TextView.
            parentLayout.setOnTouchListener(watermarkViewTouchListener);
            objTextView.setSingleLine(true);
            bIsTextviewAddedonScreen = true;
            objTextView.setX(layoutForAddingWatermarksOnRuntime.getWidth() / 3.0f);
            objTextView.setY(layoutForAddingWatermarksOnRuntime.getHeight() / 2.0f);
            // The stored template position replaces the default placement just above.
            objTextView.setX(Xpos);
            objTextView.setY(Ypos);
            WatermarkImageText objWatermarkImageText = new WatermarkImageText(null,
                    new WatermarkText(
                            new PointF(0, 0),
                            false,
                            objTextView,
                            0,
                            0,
                            parentLayout,
                            "",
                            false), null, new PointF(Xpos, Ypos), textType);
            // The shadow flag is stored on the entry for export.
            objWatermarkImageText.getObjWatermarkText().setbShadowColor(shadow);
            listWatermarkImageText.add(0, objWatermarkImageText);
            WatermarkText objWatermarkText = listWatermarkImageText.get(0).getObjWatermarkText();
            ObjTextStart = objWatermarkText.getStart();
            ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
            ObjText_TextView = objWatermarkText.getObjTextView();
            ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
            ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();
            objTextParentLayout = objWatermarkText.getParentLayout();
            bShadowColor = objWatermarkText.isbShadowColor();
            bringChildViewToFrontWithBackgroundTint(objWatermarkText.getParentLayout());
            objTextParentLayout.bringChildToFront(objWatermarkText.getObjTextView());
            isViewAllowToMove = false;
            bOutOfTextSelected = false;
            sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();
            layoutForAddingWatermarksOnRuntime.invalidate();
            currentImage = new Rect();
            ObjText_TextView.getHitRect(currentImage);
            ObjText_TextView.setText(text.trim());
            ObjText_TextView.setSingleLine(true);
            // Size 0 falls back to 80 px.
            if (textSize == 0) {
                ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
            } else {
                ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Colour 0 keeps the default. Otherwise the first two hex digits, the alpha, are
            // dropped and the rest parsed as opaque RGB: 0xFFFF0000 becomes #ff0000.
            if (textcolor != 0) {
                String TextColor = "#" + Integer.toHexString(textcolor).substring(2);
                ObjText_TextView.setTextColor(Color.parseColor(TextColor));
            }
            // "-1" means the default font. A path containing "sys" is loaded from the file system;
            // anything else from assets.
            if (!fontname.equalsIgnoreCase("-1")) {
                Typeface tf = null;
                if(fontname.contains("sys")){
                    tf = Typeface.createFromFile(fontname);
                }else
                tf = Typeface.createFromAsset(getAssets(), fontname);
                if (tf != null)
                    ObjText_TextView.setTypeface(tf);
            }
            // Resets the layout size and records the text size in TemplateData.
            setTextWatermarkParams();
            addTextshadow(shadow, Xpos, Ypos, shadowColorCode);
            // Advances the template chain to the next entry.
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        } catch (Exception ex) {
            ex.printStackTrace();
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Shadow radius is 1 when enabled and 0 otherwise, offset 3,3 in the given colour.
     */
    private void addTextshadow(boolean shadow, float Xpos, float Ypos, int shadowColorCode) {
        fTextviewRatioShadowHieght = ObjText_TextView.getTextSize() * 0.0268f;
        if (shadow) {
            fTextviewShadowRadius = 1.0f;
        } else {
            fTextviewShadowRadius = 0.0f;
        }
        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3.0f, 3.0f, shadowColorCode);
    }

    /**
     * Upgrade prompt shown when the Lite list already holds three watermarks. Buy opens the store
     * listing of the matching Pro app and falls back to the web address when no store app handles
     * it; offline, the dialog just closes.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CanvasActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom);
        builder.setMessage(getString(R.string.only_allow_3_watermarks));
        builder.setPositiveButton(getString(R.string.ID_BUY_NOW), (di, i) -> {
            if (Common.isConnectedWithInternet(CanvasActivity.this)) {
                String appName = CommonMethods.isVideoWatermark(this) ? "com.evtalor.ezyvideowatermarkpro" : "com.evtalor.ezywatermarkpro";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
            } else {
                di.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.ID_LATER), (di, i) -> {
            di.dismiss();
        });
        builder.create().show();
    }

    /**
     * One dispatcher for the activity's own buttons, selected by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddWatermarkMenu) {
            // Lite stops adding at three watermarks and shows the upgrade dialog instead.
            if (CommonMethods.isWatermarkLite(this) && listWatermarkImageText.size() == 3) {
                showDialog();
                return;
            } else {
                addWatermarkMenuBottomSheet.showMenu();
            }
        } else if (v.getId() == R.id.btnMainTextChangeTextDone) {
            closeSoftKeyBoard();
            // The done button acts like Enter on the input field.
            onEditorActionClicked(KeyEvent.KEYCODE_ENTER, onEnterPressedListener);
        } else if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.mute_btn) {
            // Toggles volume between 0 and 1 on the static player and records the state in the
            // static flag.
            if (!muted) {
                mute_btn.setBackground(getResources().getDrawable(R.drawable.mute_sound));
                mediaPlayer.setVolume(0, 0);
                muted = true;
            } else {
                mute_btn.setBackground(getResources().getDrawable(R.drawable.unmute_sound));
                mediaPlayer.setVolume(1, 1);
                muted = false;
            }
        } else if (v.getId() == R.id.btnPlayMainMenu) {

            // Play/pause toggles on the existing player, and playing starts the progress ticker.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_icon));
                } else {
                    try {
                        mediaPlayer.start();
                        btnPlayMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_icon));
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If start fails and no player exists, one is built and prepared
                        // synchronously.
                        try {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDisplay(vidHolder);
                                mediaPlayer.setDataSource(strVideoPath);
                                mediaPlayer.prepare();
                                mediaPlayer.setOnPreparedListener(this);

                                mediaPlayer.setOnCompletionListener(this);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            } else {
                // No player yet: build one and prepare it synchronously. Playback starts on the
                // next press.
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay(vidHolder);
                    mediaPlayer.setDataSource(strVideoPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(this);

                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (v.getId() == R.id.btnExport) {

            // Template mode saves a template; otherwise the canvas goes to export.
            if (isTemplate) {
                Events.get().eventClick(FirebaseEvents.SavingTemplateFrom.label, FirebaseEvents.Create_Template.label, FirebaseEvents.Saved_Menu.label);
                startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                    @Override
                    public void onTemplateGenerated() {
                        onTemplateDone();
                    }

                    @Override
                    public void onTemplateGeneratedFail() {
                        onTemplateDone();
                    }

                    private void onTemplateDone() {

                        if (progDailog != null) {
                            progDailog.dismiss();
                        }
                        Toast.makeText(CanvasActivity.this, getString(R.string.ID_SAVED_TEMPLETE), Toast.LENGTH_SHORT).show();
                        // Leaves 600 ms after the toast, clearing the screens above the target.
                        new Handler().postDelayed(() -> {

                            Intent intent;
                            if (isFromBatchWatermark) {
                                intent = new Intent(getActivity(), StartBatchWatermarkScreen.class);

                            } else {
                                intent = new Intent(getActivity(), TemplateActivity.class);
                            }
                            intent.putExtra("bFromNextScreens", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("sendTemplateToBatch", isFromBatchWatermark);
                            startActivity(intent);

                        }, 600);
                    }
                });
            } else {
                // Captures the thumbnail first so export has it. An empty canvas shows dialog 6.
                createTemplateThumbnail();
                if (listWatermarkImageText.size() > 0) {
                    startExportOrSaveActivity();

                } else {
                    dialogSettings(6, getString(R.string.ERROR), getString(R.string.errorMSg), null, "");

                }
            }
        }
    }

    /**
     * Needs at least one watermark. Stops the keyboard listener, captures the thumbnail, then asks
     * for a name (none set and the name dialog on), generates one, or reuses the current one, and
     * saves.
     */
    private void startTemplateCreationProcess(TemplateGenerator.TemplateGeneratorListener temp) {
        if (listWatermarkImageText.size() > 0) {
            removeGlobalLayoutListener();
            createTemplateThumbnail();
            if (csTemplateName.isEmpty() && Settings.get().getTemplateNameUIEnable()) {
                showTemplateNameDialog(temp);
            } else if (csTemplateName.isEmpty()) {
                csTemplateName = TemplateUtils.getNewTemplateName(this);
                saveTemplate(temp);
            } else {
                saveTemplate(temp);
            }
        } else {
            dialogSettings(8, getString(R.string.ERROR), getString(R.string.ID_ATLEAST_ONE_WATERMARK_FOR_SAVE), null, "");
        }
    }

    /**
     * Leaves at once when nothing was added; otherwise asks first. Image mode pops this screen,
     * while video mode returns to the home screen and clears the screens above it.
     */
    @Override
    public void onBackPressed() {
        if (watermarkTypesAdded.isEmpty() && listWatermarkImageText.isEmpty()) {
            if (CommonMethods.isImageWatermark(this)) {
                super.onBackPressed();
            } else if (CommonMethods.isVideoWatermark(this)) {
                Intent intent = new Intent(CanvasActivity.this, HomeScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.lost_changes_warning)
                    .setPositiveButton(R.string.YES, (di, i) -> {
                        if (CommonMethods.isImageWatermark(this)) {
                            super.onBackPressed();
                        } else if (CommonMethods.isVideoWatermark(this)) {
                            Intent intent = new Intent(CanvasActivity.this, HomeScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.NO, null)
                    .show();
        }
    }

    /**
     * Every result, including those of pickers started from this class, is passed to the menu
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        addWatermarkMenuBottomSheet.handleOnActivityResult(requestCode,resultCode,data);
    }

    /**
     * Image menu callbacks act on the image working copy.
     */
    private void setImageWatermarkMenuListener() {
        imageWatermarkMenu.setListener(new ImageWatermarkMenu.ImageWatermarkMenuListener() {
            private float screenWidth = -1;

            @Override
            public void onImageWatermarkTick(View view) {
                // Replays a touch-down and release at (0, 0). When that point is outside the
                // selected image's rect, the down marks it outside and the up, with no moves,
                // deselects and commits it, as a real tap would.
                watermarkViewTouchListener.onTouch(view, MotionEvent.obtain(10, 10, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                watermarkViewTouchListener.onTouch(view, MotionEvent.obtain(10, 10, MotionEvent.ACTION_UP, 0f, 0f, 0));

                showBottomBarWithSlideAnimation();
            }

            @Override
            public void onResizeImageWatermark(float incrementValue) {
                // −2 marks the start of a resize and −1 the end; any other value is a slider
                // fraction.
                if (incrementValue == -2) {//start of resize
                    savedMatrix.set(objMatrix);
                } else if (incrementValue == -1) { //end of resize
                    postResizeImage();
                } else {
                    objMatrix.set(savedMatrix);
                    if (screenWidth == -1) {
                        screenWidth = CommonMethods.getScreenWidth(CanvasActivity.this);
                    }

                    float f = screenWidth * 0.1f;
                    // Maps the fraction to a scale of 1.9 × value + 0.1, whatever the screen
                    // width: 0 gives 0.1, 0.5 gives 1.05, 1 gives 2.0. It is applied from the
                    // matrix saved at resize start.
                    float factorStep = (((screenWidth * 2) - f) * incrementValue + f) / screenWidth;

                    PointF centerPivot = getCenterPivotOfImageView(objImageView, objMatrix);

                    resizeImage(factorStep, centerPivot);
                    objImageView.invalidate();

                }
            }

            @Override
            public void onMenuShown() {
                // Shows TemplateData opacity as a percentage, with 0 or less shown as 100.
                int imgOpacity = (int) Math.ceil(textHashmap.get(objImageView.getId()).imgAlpha * 100.0);
                imageWatermarkMenu.setImageWatermarkOpacity(imgOpacity <= 0 ? 100 : imgOpacity);
                float[] v = new float[9];
                objMatrix.getValues(v);
                // Reads the current angle, wraps it to 0–360 and resets the base, so slider moves
                // apply from the image's actual angle.
                float rotation = Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
                if (rotation < 0) {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    imageWatermarkMenu.setImageWatermarkRotation((int) (rotation + 360));
                } else {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    imageWatermarkMenu.setImageWatermarkRotation((int) (rotation < 0 ? rotation + 360 : rotation));
                }
            }

            @Override
            public void onRotateWatermark(int progress) {
                // Uses the matrix angle to choose the wrap: a negative current angle adds 360 to
                // progress, otherwise a negative progress is wrapped. The absolute value is then
                // applied as a difference.
                float[] v = new float[9];
                objMatrix.getValues(v);
                float rotation = Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
                if (rotation < 0) {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    progress += 360;
                    rotateImageWithSeekArkRotateDialler(progress);
                } else {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    float angle = (progress < 0 ? progress + 360 : progress);
                    rotateImageWithSeekArkRotateDialler((int) (angle));
                }
            }

            @Override
            public void onImageWatermarkDelete() {
                deleteCurrentImageWatermark();
            }

            @Override
            public void onIncreaseOpacity(TextView tvOpacity) {
                increaseImageWatermarkOpacity(tvOpacity);
            }

            @Override
            public void onDecreaseOpacity(TextView tvOpacity) {

                decreaseImageWatermarkOpacity(tvOpacity);
            }

            @Override
            public void onAlignImageTopLeft() {
                alignImageWatermarkTopLeft();
            }

            @Override
            public void onAlignImageTopCenter() {
                alignImageCenterTop();
            }

            @Override
            public void onAlignImageTopRight() {
                alignImageTopRight();
            }

            @Override
            public void onAlignImageCenter() {
                alignImageCenter();
            }

            @Override
            public void onAlignImageBottomLeft() {
                alignImageBottomLeft();
            }

            @Override
            public void onAlignImageBottomCenter() {
                alignImageCenterBottom();
            }

            @Override
            public void onAlignImageBottomRight() {
                alignImageBottomRight();
            }

            @Override
            public void onTextImageRotationClicked(OnRotationAngleChangedListener listener) {


                // The typed angle is taken modulo 360, and non-numeric input resets to 0. Posting
                // lets the panel show before the keyboard is requested.
                showKey_edittextChange("", getString(R.string.angles_in_degrees), InputType.TYPE_CLASS_NUMBER, angleText -> {

                    try {
                        int angle = Integer.parseInt(angleText) % 360;
                        listener.onRotationAngleChanged(angle);
                        onRotateWatermark(angle);
                    } catch (NumberFormatException e) {
                        listener.onRotationAngleChanged(0);
                        onRotateWatermark(0);
                    }


                });

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {

                    showKeyboard(etMainTextChangeText);
                    etMainTextChangeText.requestFocus();
                });


            }
        });
    }

    /**
     * Centre of the drawable bounds mapped through the matrix, truncated to whole pixels: a rect
     * 100..300 × 50..150 gives (200, 100).
     */
    private PointF getCenterPivotOfImageView(ImageView objImage, Matrix matrix) {
        Rect r = objImage.getDrawable().getBounds();
        RectF rect = new RectF(0, 0, r.width(), r.height());
        matrix.mapRect(rect);
        PointF pivot = new PointF();
        pivot.x = (int) (rect.width() / 2 + rect.left);
        pivot.y = (int) (rect.height() / 2 + rect.top);
        return pivot;
    }

    /**
     * Prepares image alignment: copies the matrix with translation zeroed, so the mapped rect is
     * the rotated and scaled extent around the origin. Each aligner sets translation = target −
     * rect.left or rect.top. It also caps canvasHeight at screen height and sets the canvas left
     * offset.
     */
    private void preImageWatermarkAlignmentAdjustments() {
        if (objImageView == null)
            return;
        tempMatrixForAlignment = new Matrix();
        matrixValuesForAlignment = new float[9];
        objImageView.getImageMatrix().getValues(matrixValuesForAlignment);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        if (screenHeightWithoutStatusBar < canvasHeight) {
            canvasHeight = screenHeightWithoutStatusBar;
        }
        xValueForAlignment = 0;
        yValueForAlignment = 0;
        matrixValuesForAlignment[Matrix.MTRANS_X] = 0;
        matrixValuesForAlignment[Matrix.MTRANS_Y] = 0;
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        Rect r = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, r.width(), r.height());
        tempMatrixForAlignment.mapRect(objImageViewRect);

        xOffsetForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
    }

    /**
     * Remaps the rect with the final matrix so it holds on-screen bounds. Both stored matrices are
     * synced so the next drag or resize starts from the aligned position, and the list entry and
     * its TemplateData get the new rect, which the export, the template and the hit test read.
     */
    private void postAlignmentValuesAdjustments() {
        Rect r = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, r.width(), r.height());
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        tempMatrixForAlignment.mapRect(objImageViewRect);
        objImageView.setImageMatrix(tempMatrixForAlignment);
        objMatrix.set(tempMatrixForAlignment);
        objSavedMatrix.set(tempMatrixForAlignment);
        objMatrix.set(objSavedMatrix);
        postResizeImage();
        isImageAligned = true;
        layoutForAddingWatermarksOnRuntime.invalidate();
    }

    /**
     * Canvas top-left plus 1 px: with a 1080×2000 screen and 900×1200 canvas, x = 90 + 1 and y =
     * 400 + 1.
     */
    private void alignImageWatermarkTopLeft() {
        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;

        float xPadding = 1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        // Subtracting the rect's own left and top puts the rotated extent's corner exactly on the
        // target.
        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }

    /**
     * x = canvas width − image width + offset − 1: 900 − 200 + 90 − 1 = 789, so the right edge is
     * at 989, 1 px inside the canvas edge at 990.
     */
    private void alignImageTopRight() {
        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = canvasWidth - objImageViewRect.width() + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;


        float xPadding = -1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }

    /**
     * Horizontally centred on the canvas, 1 px below its top: x = 450 − w/2 + 90 + 1.
     */
    private void alignImageCenterTop() {
        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;

        float xPadding = 1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }


    /**
     * Animates the translation from its current value to the alignment target over 2 s, with
     * separate x and y animators writing the same value array.
     */
    private void getAnimation() {
        initValuesForAlignment[0] = matrixValuesForAlignment[Matrix.MTRANS_X];
        matrixValuesForAlignment[Matrix.MTRANS_X] = (xValueForAlignment + (objImageViewRect.left * -1));

        initValuesForAlignment[1] = matrixValuesForAlignment[Matrix.MTRANS_Y];
        matrixValuesForAlignment[Matrix.MTRANS_Y] = (yValueForAlignment + (objImageViewRect.top * -1));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initValuesForAlignment[1], matrixValuesForAlignment[Matrix.MTRANS_Y]).setDuration(2000);
        valueAnimator.addUpdateListener((animator) -> {

            matrixValuesForAlignment[Matrix.MTRANS_Y] = (float) animator.getAnimatedValue();

            tempMatrixForAlignment.setValues(matrixValuesForAlignment);
            tempMatrixForAlignment.mapRect(objImageViewRect);
            objImageView.setImageMatrix(tempMatrixForAlignment);
            objMatrix.set(tempMatrixForAlignment);

            objSavedMatrix.set(tempMatrixForAlignment);
            objMatrix.set(objSavedMatrix);
        });
        valueAnimator.start();

        ValueAnimator valueAnimatorX = ValueAnimator.ofFloat(initValuesForAlignment[0], matrixValuesForAlignment[Matrix.MTRANS_X]).setDuration(2000);
        valueAnimatorX.addUpdateListener((animator) -> {

            matrixValuesForAlignment[Matrix.MTRANS_X] = (float) animator.getAnimatedValue();
            tempMatrixForAlignment.setValues(matrixValuesForAlignment);
            tempMatrixForAlignment.mapRect(objImageViewRect);
            objImageView.setImageMatrix(tempMatrixForAlignment);
            objMatrix.set(tempMatrixForAlignment);
            objSavedMatrix.set(tempMatrixForAlignment);

            objMatrix.set(objSavedMatrix);
        });
        valueAnimatorX.start();

    }

    /**
     * Bottom edge at the screen centre plus half the canvas height, minus 1: 1000 + 600 − h − 1.
     * Indices 2 and 5 are MTRANS_X and MTRANS_Y.
     */
    private void alignImageCenterBottom() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        xValueForAlignment += 1;
        yValueForAlignment -= 1;

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }


    /**
     * Vertical centring uses only the screen centre, since the canvas itself is centred on screen.
     */
    private void alignImageCenter() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) - (objImageViewRect.height() / 2);

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    /**
     * Left edge at the canvas offset plus 1, bottom as in alignImageCenterBottom.
     */
    private void alignImageBottomLeft() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        xValueForAlignment += 1;
        yValueForAlignment -= 1;

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    /**
     * Right edge 1 px inside the canvas, bottom 1 px above the canvas bottom.
     */
    public void alignImageBottomRight() {

        preImageWatermarkAlignmentAdjustments();

        xValueForAlignment = canvasWidth - (objImageViewRect.width()) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar / 2.0f) + (canvasHeight / 2) - (objImageViewRect.height());

        xValueForAlignment -= 1;
        yValueForAlignment -= 1;

        matrixValuesForAlignment[2] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[5] = yValueForAlignment + (objImageViewRect.top * -1);

        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();

    }

    /**
     * Steps down by 0.05 while alpha is at least 0.0999, so from 1.0 it goes 0.95, 0.90 … and
     * stops near 0.05 rather than reaching 0.
     */
    private void decreaseImageWatermarkOpacity(TextView textOpecity) {

        if (objImageView == null)
            return;

        fImageviewAlphaValue = objImageView.getAlpha();

        if (fImageviewAlphaValue >= 0.0999f) {
            fImageviewAlphaValue = fImageviewAlphaValue - 0.05f;

            objImageView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(objImageView.getId()).imgAlpha = fImageviewAlphaValue;
        }

        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    /**
     * Steps up by 0.05 while alpha is below 1 and records it in TemplateData.
     */
    private void increaseImageWatermarkOpacity(TextView textOpecity) {

        if (objImageView == null)
            return;

        fImageviewAlphaValue = objImageView.getAlpha();

        if (fImageviewAlphaValue < 1) {
            fImageviewAlphaValue = fImageviewAlphaValue + 0.05f;

            objImageView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(objImageView.getId()).imgAlpha = fImageviewAlphaValue;
        }

        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    /**
     * Shows ceil(alpha × 100) as a percentage. The overlay fades out over 1.5 s and stays faded
     * (fill after) until the next change restarts it.
     */
    private void showWatermarkImageOpacityChange(float alfaValue, TextView textOpecity) {
        rlMainShowOpecityChange.setVisibility(View.VISIBLE);

        int progressValue = (int) Math.ceil(alfaValue * 100.0);
        tvShowChangedWatermarkOpecityPercentage.setText(progressValue + " %");
        textOpecity.setText(String.valueOf(progressValue));

        // fade the opacity indicator out
        Animation RightSwipe0 = new AlphaAnimation(1.0f, 0.0f);
        RightSwipe0.setDuration(1500);
        RightSwipe0.setFillAfter(true);

        rlMainShowOpecityChange.startAnimation(RightSwipe0);

    }

    /**
     * Text menu callbacks act on ObjText_TextView, the selected text.
     */
    private void setTextWatermarkMenuListener() {
        textWatermarkMenu.setListener(new TextWatermarkMenu.TextWatermarkMenuListener() {
            @Override
            public void onMenuShown() {
                // Opens with the view's opacity as a percentage, its rotation and its size in px.
                textWatermarkMenu.setCurrentWatermarkOpacityAndRotationValues((int) Math.ceil(ObjText_TextView.getAlpha() * 100.0), (int) ObjText_TextView.getRotation());
                textWatermarkMenu.setTextWatermarkSize((int) ObjText_TextView.getTextSize());
            }

            @Override
            public void onTextWatermarkMenuTick(TextType selectedTextType) {
                textWatermarkMenuTick(selectedTextType);
            }

            // Applies the colour and records it for the template.
            @Override
            public void onTextWatermarkMenuColorChange(int nColorCode) {
                if (ObjText_TextView == null)
                    return;

                TemplateData objTemData = textHashmap.get(ObjText_TextView.getId());
                objTemData.ColorText = nColorCode;
                ObjText_TextView.setTextColor(nColorCode);
            }

            @Override
            public void onTextWatermarkSizeChange(int nSize) {
                if (ObjText_TextView == null)
                    return;

                // The slider's size in px, with the view fitted to the resized text.
                ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nSize);
                ObjText_TextView.measure(0, 0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();
                layoutParams.width = ObjText_TextView.getMeasuredWidth();
                layoutParams.height = ObjText_TextView.getMeasuredHeight();
                ObjText_TextView.setLayoutParams(layoutParams);
                // Saves the size as the default for the next watermark of this type.
                if (TextType.SIMPLE.isEqual(sSelectedWatermarkType))
                    Settings.get().setTextSize(nSize);
                else if (TextType.DATE.isEqual(sSelectedWatermarkType))
                    Settings.get().setDateSize(nSize);
                if (textHashmap.containsKey(ObjText_TextView.getId())) {
                    textHashmap.get(ObjText_TextView.getId()).textSize = nSize;
                }
            }

            @Override
            public void onRotateWatermark(int nAngle) {
                rotateTextWatermark(nAngle);
            }

            @Override
            public void onTextWatermarkFontChange(FontDetail selectedFont) {
                changeTextWatermarkFont(selectedFont);
            }

            @Override
            public void onTextWatermarkTextChange() {
                changeTextWatermarkText();
            }

            // The colour comes from the menu; on or off comes from the saved setting for that
            // type, and other types keep the shadow on.
            @Override
            public void onTextWatermarkShadowColorChange(int nColorCode, TextType textType) {
                boolean shadow = true;
                switch (textType) {
                    case SIMPLE:
                        shadow = Settings.get().getShadowEnabled();
                        break;
                    case DATE:
                        shadow = Settings.get().isDateShadowEnabled();
                        break;
                }
                applyTextShadow(shadow, nColorCode);
            }

            @Override
            public void onTextWatermarkOpacityIncrease(TextView textOpacityValue) {
                increaseTextWatermarkOpacity(textOpacityValue);
            }

            @Override
            public void onTextWatermarkOpacityDecrease(TextView textOpacityValue) {
                decreaseTextWatermarkOpacity(textOpacityValue);
            }

            @Override
            public void onTextWatermarkDelete() {
                textWatermarkDelete();
            }

            @Override
            public void onAlignTextTopLeft() {
                alignTextWatermarkTopLeft();
            }

            @Override
            public void onAlignTextTopCenter() {
                alignTextWatermarkTopCenter();
            }

            @Override
            public void onAlignTextTopRight() {
                alignTextWatermarkTopRight();
            }

            @Override
            public void onAlignTextCenter() {
                alignTextWatermarkCenter();
            }

            @Override
            public void onAlignTextBottomLeft() {
                alignTextWatermarkBottomLeft();
            }

            @Override
            public void onAlignTextBottomCenter() {
                alignTextWatermarkBottomCenter();
            }

            @Override
            public void onAlignTextBottomRight() {
                alignTextWatermarkBottomRight();
            }

            @Override
            public void onColorDialogOpened() {

            }

            @Override
            public void onTextImageRotationClicked(OnRotationAngleChangedListener listener) {
                // Typed angle modulo 360; non-numeric input resets to 0.
                showKey_edittextChange("", getString(R.string.angles_in_degrees), InputType.TYPE_CLASS_NUMBER, selectedText -> {

                    int rotationAngle;
                    try {
                        rotationAngle = Integer.parseInt(selectedText) % 360;
                        listener.onRotationAngleChanged(rotationAngle);
                        rotateTextWatermark(rotationAngle);
                    } catch (NumberFormatException e) {
                        listener.onRotationAngleChanged(0);
                        rotateTextWatermark(0);
                    }
                });

                new Handler(Looper.getMainLooper()).post(() -> {
                    showKeyboard(etMainTextChangeText);
                    etMainTextChangeText.requestFocus();
                });
            }
        });
    }

    /**
     * Moves the text view to (0, 0) first, so its hit rect shows only size and rotation. The
     * aligners then subtract the rect's left and top. It also caps canvasHeight and sets the
     * canvas offset.
     */
    private void textWatermarkPreAlignment() {
        matrixValuesForAlignment = new float[2];
        matrixValuesForAlignment[0] = 0;
        matrixValuesForAlignment[1] = 0;
        ObjText_TextView.setX(matrixValuesForAlignment[0]);
        ObjText_TextView.setY(matrixValuesForAlignment[1]);

        if (screenHeightWithoutStatusBar < canvasHeight)
            canvasHeight = screenHeightWithoutStatusBar;

        xOffsetForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
    }

    /**
     * Applies the computed x, y to the view.
     */
    private void textWatermarkPostAlignment() {
        ObjText_TextView.setX(matrixValuesForAlignment[0]);
        ObjText_TextView.setY(matrixValuesForAlignment[1]);
    }

    /**
     * 1080×2000 screen, 900×1200 canvas, 300×100 text: x = 450 − 150 + 90 = 390, y = 1000 + 600 −
     * 100 = 1500, each minus the rect offset.
     */
    private void alignTextWatermarkBottomCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth / 2;
        x = x - (currentImage.width() / 2.0f) + xOffsetForAlignment - currentImage.left;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y = y + canvasHeight / 2;
        y = y - currentImage.height();
        y += (currentImage.top * -1);
        matrixValuesForAlignment[1] = y;
        textWatermarkPostAlignment();
    }

    /**
     * Top edge is the canvas top, (2000 − 1200) / 2 = 400 in the same example.
     */
    private void alignTextWatermarkTopCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);
        float x = canvasWidth / 2;
        x = x - (currentImage.width() / 2.0f) + xOffsetForAlignment - currentImage.left;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar - canvasHeight;
        y = y / 2;
        y += (currentImage.top * -1);
        matrixValuesForAlignment[1] = y;
        textWatermarkPostAlignment();
    }

    /**
     * Centred on the canvas horizontally and on the screen vertically: (2000 − 100) / 2 = 950.
     */
    private void alignTextWatermarkCenter() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = (canvasWidth / 2);
        x = x - (currentImage.width() / 2.0f);
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        float y = currentImage.height();
        y = screenHeightWithoutStatusBar - y;
        y = y / 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    /**
     * x = 900 − 300 + 90 = 690, so the right edge lands at 990, the canvas edge.
     */
    private void alignTextWatermarkBottomRight() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth - currentImage.width();
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y += canvasHeight / 2;
        y -= currentImage.height();
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    /**
     * Right edge on the canvas edge and top on the canvas top.
     */
    private void alignTextWatermarkTopRight() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        float x = canvasWidth - currentImage.width();
        x += xOffsetForAlignment;
        matrixValuesForAlignment[0] = x;

        float y = screenHeightWithoutStatusBar - canvasHeight;
        y /= 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    /**
     * Left edge at the canvas offset and bottom on the canvas bottom.
     */
    private void alignTextWatermarkBottomLeft() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        matrixValuesForAlignment[0] = xOffsetForAlignment;

        float y = screenHeightWithoutStatusBar / 2.0f;
        y += canvasHeight / 2;
        y -= currentImage.height();
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    /**
     * Left edge at the canvas offset and top on the canvas top.
     */
    private void alignTextWatermarkTopLeft() {
        textWatermarkPreAlignment();
        ObjText_TextView.getHitRect(currentImage);

        matrixValuesForAlignment[0] = xOffsetForAlignment;

        float y = screenHeightWithoutStatusBar - canvasHeight;
        y /= 2;
        matrixValuesForAlignment[1] = y;
        matrixValuesForAlignment[0] += (currentImage.left * -1);
        matrixValuesForAlignment[1] += (currentImage.top * -1);
        textWatermarkPostAlignment();
    }

    /**
     * Wraps a negative angle by adding 360 and passes it on. With bIsTextviewAddedonScreen set,
     * the text view is rotated.
     */
    private void rotateTextWatermark(int nAngle) {
        float[] matrixValues = new float[9];
        float r2d = 180.0f / 3.141592653589793f;
        float fUserSelectedAngleInDegree = (float) Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]);
        float currentAngle = Math.round(fUserSelectedAngleInDegree * r2d);

        if (currentAngle < 0.0f) {
            fPreviousRotationAngle = currentAngle < 0.0 ? currentAngle + 360.0f : currentAngle;
            nAngle = nAngle + 360;
            rotateImageWithSeekArkRotateDialler((int) (float) nAngle);
        } else {
            fPreviousRotationAngle = currentAngle < 0.0f ? currentAngle + 360.0f : currentAngle;
            if (nAngle < 0)
                nAngle = nAngle + 360;
            rotateImageWithSeekArkRotateDialler((int) (float) nAngle);
        }
    }

    /**
     * System fonts load from a file path and Custom fonts from assets; any other type sets a null
     * typeface, the default. The path is stored in TemplateData.
     */
    private void changeTextWatermarkFont(FontDetail selectedFont) {
        if (ObjText_TextView == null)
            return;

        Typeface textFont;

        String strFontPaths = selectedFont.getsFontPaths();
        String strFontType = selectedFont.getsFontType();
        textFont = strFontType.equalsIgnoreCase("System") ? Typeface.createFromFile(strFontPaths) : null;
        textFont = strFontType.equalsIgnoreCase("Custom") ? Typeface.createFromAsset(myContext.getAssets(), strFontPaths) : textFont;

        TemplateData objTemData = textHashmap.get(ObjText_TextView.getId());
        objTemData.fontPath = strFontPaths;
        ObjText_TextView.setTypeface(textFont);
        ObjText_TextView.setIncludeFontPadding(true);
    }

    /**
     * Text: the view rotation becomes the negated angle and is stored. Image: rotates about the
     * centre by the negated difference from the last angle, so 30 then 90 gives postRotate(−60).
     * postRotate(−60) reads back from the matrix as +60, matching the slider.
     */
    private void rotateImageWithSeekArkRotateDialler(int progress) {

        if (bIsTextviewAddedonScreen) {
            text_rotation_angle = progress;

            ObjText_TextView.setRotation(-1 * ((float) text_rotation_angle));
            TemplateData itemData = textHashmap.get(ObjText_TextView.getId());
            itemData.rotation = -1 * (text_rotation_angle);

        } else {
            float userSelectedAngleInDegree = progress;
            float degreeDiff = userSelectedAngleInDegree - fPreviousRotationAngle;
            fPreviousRotationAngle = userSelectedAngleInDegree;

            objImageViewRect = new RectF(0, 0, objImageView.getDrawable().getBounds().width(), objImageView.getDrawable().getBounds().height());
            objMatrix.mapRect(objImageViewRect);
            PointF pivotPoint = getCenterPivotOfImageView(objImageView, objMatrix);
            Logger.debugLog(pivotPoint.toString());
            objMatrix.postRotate(-1 * (degreeDiff), pivotPoint.x, pivotPoint.y);

            TemplateData objImageTextHashmap = textHashmap.get(objImageView.getId());
            if (objImageTextHashmap == null)
                return;

            objImageTextHashmap.img_rotation[0] = -1 * (degreeDiff);
            objImageTextHashmap.img_rotation[1] = pivotPoint.x;
            objImageTextHashmap.img_rotation[2] = pivotPoint.y;

            objImageView.setImageMatrix(objMatrix);
        }
    }

    /**
     * Same step rule as image opacity, applied to the selected text and its TemplateData.
     */
    private void decreaseTextWatermarkOpacity(TextView textOpecity) {
        closeSoftKeyBoard();
        fImageviewAlphaValue = ObjText_TextView.getAlpha();

        if (fImageviewAlphaValue >= 0.0999f) {
            fImageviewAlphaValue = fImageviewAlphaValue - 0.05f;

            ObjText_TextView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(ObjText_TextView.getId()).textAlpha = fImageviewAlphaValue;
        }
        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);

    }

    private void increaseTextWatermarkOpacity(TextView textOpecity) {
        closeSoftKeyBoard();
        fImageviewAlphaValue = ObjText_TextView.getAlpha();

        if (fImageviewAlphaValue < 1) {
            fImageviewAlphaValue = fImageviewAlphaValue + 0.05f;

            ObjText_TextView.setAlpha(fImageviewAlphaValue);
            textHashmap.get(ObjText_TextView.getId()).textAlpha = fImageviewAlphaValue;
        }
        showWatermarkImageOpacityChange(fImageviewAlphaValue, textOpecity);
    }

    /**
     * Opens the input panel with the trimmed current text. Enter with non-blank text calls
     * updateTextViewWithNewText, which reads the field itself.
     */
    private void changeTextWatermarkText() {
        QRCODE_ACTIVE = false;
        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        String prefilledText;
        prefilledText = ObjText_TextView != null && ObjText_TextView.getText() != null ? ObjText_TextView.getText().toString().trim() : "";
        showKey_edittextChange(prefilledText, getString(R.string.empty_textboxMSG), InputType.TYPE_CLASS_TEXT, selectedText -> {
            boolean isSimpleText = TextType.SIMPLE.isEqual(sSelectedWatermarkType);
            updateTextViewWithNewText(isSimpleText);
        });

        new Handler(Looper.getMainLooper()).post(() -> {
            showKeyboard(etMainTextChangeText);
            etMainTextChangeText.requestFocus();
        });
    }

    /**
     * Removes the selected text. One plain or date token is freed (the first found, of either
     * kind) along with its TemplateData, entry and layout, then the working copy is cleared.
     */
    private void textWatermarkDelete(){
        bIsTextviewAddedonScreen=false;
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        textWatermarkMenu.hideMenu();
        showBottomBarWithSlideAnimation();
        closeSoftKeyBoard();

        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            if (objWaterImageText.getObjWatermarkText() != null) {
                if (ObjText_TextView.getId() == objWaterImageText.getObjWatermarkText().getObjTextView().getId()) {

                    String watermarkTypeName = objWaterImageText.getStrWatermarkTypeName();

                    if (TextType.SIMPLE.isEqual(watermarkTypeName) || TextType.DATE.isEqual(watermarkTypeName)) {
                        for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                            String watermarkName = watermarkTypesAdded.get(j);
                            if (TextType.SIMPLE.isEqual(watermarkName) || TextType.DATE.isEqual(watermarkName)) {
                                watermarkTypesAdded.remove(j);
                                break;
                            }
                        }
                    }

                    textHashmap.remove(ObjText_TextView.getId());

                    listWatermarkImageText.remove(i);
                    layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                    break;
                }
            }
        }
        showViewAsSelected(ObjText_TextView, false);

        ObjTextStart = null;
        ObjTextSaveTextViewSizeOnce = false;
        ObjText_TextView            = null;
        ObjTextTextViewTemporaryWidth = 0;
        ObjTextTextViewTemporaryHeight = 0;
        objTextParentLayout = null;
    }

    /**
     * Confirms the text edit: deselects every text, writes the working copy back, moves it to the
     * front and stores the text. Blank text is removed, and plain text becomes the saved default.
     */
    private void textWatermarkMenuTick(TextType textType) {
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        textWatermarkMenu.hideMenu();
        showBottomBarWithSlideAnimation();
        closeSoftKeyBoard();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            if (objWaterImageText.getObjWatermarkText() != null) {
                showViewAsSelected( objWaterImageText.getObjWatermarkText().getObjTextView(), false);

                if (ObjText_TextView.getId() == objWaterImageText.getObjWatermarkText().getObjTextView().getId()) {
                    objWaterImageText.getObjWatermarkText().setStart(ObjTextStart);
                    objWaterImageText.getObjWatermarkText().setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                    objWaterImageText.getObjWatermarkText().setObjTextView(ObjText_TextView);
                    objWaterImageText.getObjWatermarkText().setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                    objWaterImageText.getObjWatermarkText().setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                    objWaterImageText.getObjWatermarkText().setParentLayout(objTextParentLayout);
                    objWaterImageText.getObjWatermarkText().setbShadowColor(bShadowColor);
                    objWaterImageText.setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));

                    listWatermarkImageText.remove(i);
                    listWatermarkImageText.add(0, objWaterImageText);

                    String text = ObjText_TextView.getText().toString().trim();

                    if (ObjText_TextView != null) {
                        if (textHashmap.containsKey(ObjText_TextView.getId()))
                            textHashmap.get(ObjText_TextView.getId()).textStr = ObjText_TextView.getText().toString();
                    }

                    if (text.isEmpty()) {
                        listWatermarkImageText.remove(0);
                        layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                        break;
                    }

                    if (textType == TextType.SIMPLE)
                        Settings.get().setSavedText(text);
                    break;
                }
            }
        }
        ObjTextStart = null;
        ObjTextSaveTextViewSizeOnce = false;
        ObjText_TextView            = null;
        ObjTextTextViewTemporaryWidth = 0;
        ObjTextTextViewTemporaryHeight = 0;
        objTextParentLayout = null;
    }

    /**
     * Routes the add menu. Each click callback checks the limits and opens a source; each onAdd
     * callback stores the chosen path in strLogoImagePath and adds the watermark.
     */
    private void setAddWatermarkMenuListener(){
        addWatermarkMenuBottomSheet.setListener(new MenuView.AddWatermarkMenuListener() {
            @Override
            public void onCreateTemplateClicked(TemplateGenerator.TemplateGeneratorListener templateGeneratorListener) {
                try {
                    Logger.errorLog("ezyWM", "Home:ChooseImageFromFacebook:", true);
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionHandler permissionHandler = new PermissionHandler();
                    permissionHandler.permissions = permissions;
                    // Re-registers this listener when the screen resumes after the permission
                    // request.
                    permissionHandler.codeToExecuteOnResume = () -> {
                        setAddWatermarkMenuListener();
                    };
                    permissionHandler.shouldShowPermanentlyDeniedDialog = false;

                    requestPermission(permissionHandler, new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted() {

                            // Wraps the menu's listener so the progress dialog is dismissed before
                            // it is told the result.
                            startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                                @Override
                                public void onTemplateGenerated() {
                                    if(progDailog != null)
                                        progDailog.dismiss();
                                    templateGeneratorListener.onTemplateGenerated();
                                }

                                @Override
                                public void onTemplateGeneratedFail() {
                                    if(progDailog != null)
                                        progDailog.dismiss();
                                    templateGeneratorListener.onTemplateGeneratedFail();
                                }
                            });

                        }

                        @Override
                        public void onPermissionDenied() {
                            Toast.makeText(CanvasActivity.this, R.string.ID_PERMISSION_DENIED, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGalleryClicked() {
                checkIfNewGalleryWatermarkAllowed();
            }

            @Override
            public void onAddWatermarkFromGallery(String imagePath) {
                // The path must be stored before the add, which reads the field.
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onAutographClicked() {
                checkIfNewAutographCanBeAdded();
            }

            @Override
            public void onAddAutographWatermark(String autographPath) {
                strLogoImagePath = autographPath;
                manageAndAddAutographWatermarkOnCanvas();
            }

            @Override
            public void onCameraClicked() {
                checkIfNewCameraWatermarkAllowed();
            }

            @Override
            public void onAddWatermarkFromCamera(String watermarkPath) {
                strLogoImagePath = watermarkPath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onStickerClicked() {
                checkIfNewStickerWatermarkCanBeAdded();
            }

            @Override
            public void onAddStickerWatermark(String csImagePath) {
                strLogoImagePath = csImagePath;
                manageAndAddStickerWatermark();
            }

            @Override
            public void onAddQrCode() {
                // Lite refuses while an image token exists and offers replacement. On Enter, the
                // image token is recorded before the QR bitmap is built.
                if(!checkIfNewQrCodeWatermarkCanBeAdded()){
                    dialogSettings(1, "QRCode", getString(R.string.WMARK_REPLACE), null, "");
                } else {
                    showQRCode(qrText -> {
                        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                        updateMakeQRcode();
                    });

                    optionSelectedForLoggingPurpose = "QR Code added";
                }
            }

            @Override
            public void onGoogleDriveClicked() {
                checkIfNewGoogleDriveWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromGoogleDrive(String watermarkPath) {
                strLogoImagePath = watermarkPath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onAddWatermarkFromRecent(int nPosition, String thumbnailPath) {
                checkAndAddWatermarkFromRecents(nPosition, thumbnailPath);
            }

            @Override
            public void onAddTextWatermark() {
                checkIfNewTextWatermarkCanBeAdded();
            }

            @Override
            public void back() {
                onBackPressed();
            }

            // Same behaviour as the export button in onClick.
            @Override
            public void export() {
                if (isTemplate){
                    Events.get().eventClick(FirebaseEvents.SavingTemplateFrom.label, FirebaseEvents.Create_Template.label, FirebaseEvents.Saved_Menu.label);

                    startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                        @Override
                        public void onTemplateGenerated() {
                            onTemplateDone();
                        }

                        @Override
                        public void onTemplateGeneratedFail() {
                            onTemplateDone();
                        }

                        private void onTemplateDone() {
                            if (progDailog != null) {
                                progDailog.dismiss();
                            }

                            Toast.makeText(CanvasActivity.this, getString(R.string.ID_SAVED_TEMPLETE), Toast.LENGTH_SHORT).show();

                            new Handler().postDelayed(() -> {
                                Intent iSaveAsTelete = null;
                                if (isFromBatchWatermark) {
                                    iSaveAsTelete = new Intent(getActivity(), StartBatchWatermarkScreen.class);
                                } else
                                    iSaveAsTelete = new Intent(getActivity(), TemplateActivity.class);

                                iSaveAsTelete.putExtra("bFromNextScreens", true);
                                iSaveAsTelete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                iSaveAsTelete.putExtra("sendTemplateToBatch", isFromBatchWatermark);
                                startActivity(iSaveAsTelete);
                            },600);
                        }
                    });
                } else {
                    createTemplateThumbnail();
                    if (listWatermarkImageText.size() > 0) {
                        startExportOrSaveActivity();
                    } else {
                        dialogSettings(6, getString(R.string.ERROR), getString(R.string.errorMSg), null, "");
                    }
                }
            }

            @Override
            public void onAddDateWatermarkClicked() {
                checkAndAddNewDateWatermark();
            }

            @Override
            public void onTemplateClicked(int nPosition, TempBean objData) {
                Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Template.label);
                checkAndApplyTemplateFromMenu(nPosition, objData);
            }

            @Override
            public void onFacebookClicked() {
                checkIfNewFacebookWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromFacebook(String imagePath) {
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onInstagramClicked() {
                checkIfNewInstagramWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromInstagram(String imagePath) {
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onShowLoadingProgress() {
                showProgressBar();
            }
        });
    }

    /**
     * Removes the selected image's view, entry and TemplateData. An autograph frees one autograph
     * token; empty, Image, QRCode, catalog and Recent free one shared image token. Then the
     * working copy is cleared.
     */
    private void deleteCurrentImageWatermark() {
        fImageviewAlphaValue = 1.0f;
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        layoutForAddingWatermarksOnRuntime.invalidate();
        showBottomBarWithSlideAnimation();
        imageWatermarkMenu.hideMenu();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            if (objWaterImageText.getObjWatermarkImage() != null && objImageView.getId() == objWaterImageText.getObjWatermarkImage().getWatermarkImageView().getId()) {
                layoutForAddingWatermarksOnRuntime.removeView(this.objImageView);

                String strWatermarkTypeName = objWaterImageText.getStrWatermarkTypeName();
                if (strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                        String strWatermarkName = watermarkTypesAdded.get(j);
                        if (strWatermarkName.equalsIgnoreCase("autograph")) {
                            watermarkTypesAdded.remove(j);
                            break;
                        }
                    }
                }

                if (strWatermarkTypeName.isEmpty() || strWatermarkTypeName.equalsIgnoreCase("Image") ||
                        strWatermarkTypeName.equalsIgnoreCase("QRCode")
                || strWatermarkTypeName.equalsIgnoreCase("catalog") || strWatermarkTypeName.equalsIgnoreCase("Recent")) {
                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                        String strWatermarkName = watermarkTypesAdded.get(j);
                        if (strWatermarkName.equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                            watermarkTypesAdded.remove(j);
                            break;
                        }
                    }
                }

                textHashmap.remove(this.objImageView.getId());

                listWatermarkImageText.remove(i);
                break;
            }
        }

        showViewAsSelected(objImageView, false);
        objImageView            = null;
        objMatrix               = null;
        objImageViewRect        = null;
        objStart                = null;
        objSavedMatrix          = null;
    }

    private void selectWatermarkFromFacebook() {
        // Request code 332; the result goes through onActivityResult to the menu.
        Intent intent = new Intent(myContext, FacebookAlbumActivity.class);
        intent.putExtra("from", "main");
        intent.putExtra("ImageType", 2);
        startActivityForResult(intent, 332);
        optionSelectedForLoggingPurpose = "Image added from Facebook";
    }

    private void selectStickerWatermark(){
        // Request code 179; the result goes through onActivityResult to the menu.
        Intent intent = new Intent(myContext, CatalogActivity.class);
        intent.putExtra("from", "main");
        startActivityForResult(intent, 179);
        optionSelectedForLoggingPurpose = "Image added from Stickers";
    }

    /**
     * Parts 0 and 2 of the file name, split on underscores, name the full image in the recents
     * folder: a_b_c.png gives a_c.png. That file is used if present, else the thumbnail. It is
     * copied to a timestamped Recent_ file off the UI thread, then added without saving to recents
     * again.
     */
    private void addRecentWatermarkFromThumbPath(String csThumbPath) {
        addWatermarkMenuBottomSheet.hideMenu();
        String[] preimageNamesfix = csThumbPath.split("/");
        String[] preimageName = preimageNamesfix[preimageNamesfix.length - 1].split("_");
        String imageName = preimageName[0] + "_" + preimageName[2];
        File myPath;
        if (new File(Common.getT_RecentySavedWatermarkImages(myContext).getAbsolutePath() + "/" + imageName).exists())
        {
            myPath = new File(Common.getT_RecentySavedWatermarkImages(myContext).getAbsolutePath(), imageName);
            strLogoImagePath = myPath.getAbsolutePath();
        }
        else
        {
            strLogoImagePath = csThumbPath;
        }
        final File fDirectory = Common.getTemporaryRecentsDirectory(myContext);


        if (!fDirectory.exists())
            fDirectory.mkdirs();


        showProgressBar();
        Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
            @Override
            protected String doWork() {
                if (fDirectory.exists()) {
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
                    File fTempCropImage = new File(fDirectory, "Recent_" + timeStamp + ".png");

                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(strLogoImagePath).getChannel();
                        dst = new FileOutputStream(fTempCropImage).getChannel();
                        if (dst != null && src != null) {
                            // Copies the whole file; the new path is used only if both channels
                            // opened.
                            dst.transferFrom(src, 0, src.size());
                            strLogoImagePath = fTempCropImage.getAbsolutePath();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (src != null)
                                src.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (dst != null)
                                dst.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return strLogoImagePath;
            }

            @Override
            protected void thenDoUiRelatedWork(String portraitPath) {
                // The file is already in recents, so the next add must not save it again.
                isCurrentWatermarkAddedAsRecent = false;
                optionSelectedForLoggingPurpose = "Picked from Recent";
                strWatermarkTypeName = "Recent";
                addImageWatermarkOnCanvas();
            }
        });
    }

    // In the lite version only one image-type watermark may be on the canvas; reserves the slot when free.
    private boolean isRecentWatermarkAllowed() {
        boolean canAddRecent = true;
        if (CommonMethods.isWatermarkLite(this)) {
            boolean existtemplate = false;
            // Any image token means Lite cannot add another recent image.
            for (int i = watermarkTypesAdded.size() - 1; i >= 0; i--) {
                if (watermarkTypesAdded.get(i).equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                    existtemplate = true;
                    canAddRecent = false;
                    break;

                }
            }

            if (!existtemplate) {
                // Reserves the slot here, so callers must not record the token again.
                watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                canAddRecent = true;
            }
        }
        return canAddRecent;
    }

    /**
     * Adds a new text or date watermark from saved settings. It builds the layout and view,
     * registers TemplateData, applies colour and font, places and selects it, fixes size and
     * shadow, then opens the input panel so the text can be typed.
     */
    private void addTextViewOnCanvasImage(TextType watermarkType, String textToAdd, String textFontType, String textFontPath, int textColorCode, int shadowColorCode, boolean enableShadow, float textSize, float textPosX, float textPosY) {
        try {
            addWatermarkMenuBottomSheet.hideMenu();

            parentLayout = new LinearLayout(this);
            parentLayout.setId(R.id.addTextParentLayout);
            LinearLayout.LayoutParams params43 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            parentLayout.setLayoutParams(params43);
            layoutForAddingWatermarksOnRuntime.addView(parentLayout);

            // Empty saved text falls back to the default watermark string.
            String formattedString = textToAdd.isEmpty() ? getString(R.string.watermark) : textToAdd;

            objTextView = new TextView(CanvasActivity.this);
            templateData = new TemplateData("TXT");
            objTextView.setText(formattedString);

            LinearLayout.LayoutParams params31 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params31.setMargins(0, 0, 0, 0);
            objTextView.setGravity(Gravity.FILL);

            textHashmap.put(iIDForWatermarks, templateData);
            // Colour 0 means none saved, so the theme's watermark colour is used and recorded.
            int textColor = textColorCode != 0 ? textColorCode : ContextCompat.getColor(this, R.color.watermark_text_color);
            objTextView.setTextColor(textColor);
            textHashmap.get(iIDForWatermarks).ColorText = textColor;

            //get font
            if (!textFontType.isEmpty()) {
                // A font that fails to load leaves the default typeface in place.
                try {
                    Typeface tf = null;
                    if (textFontType.equalsIgnoreCase("System"))
                        tf = Typeface.createFromFile(textFontPath);
                    if (textFontType.equalsIgnoreCase("Custom"))
                        tf = Typeface.createFromAsset(getAssets(), textFontPath);
                    objTextView.setTypeface(tf);
                    textHashmap.get(iIDForWatermarks).fontPath = textFontPath;
                } catch (Exception e) {
                    Logger.debugLog("Font file was not found at " + textFontPath + ". Resetting it to default font.");
                }
            }
            //shadow color
            textHashmap.get(iIDForWatermarks).shadowColor = shadowColorCode;
            // The id is read for TemplateData above, then assigned and incremented here.
            objTextView.setId(iIDForWatermarks++);
            objTextView.setPadding(5, 5, 5, 5);
            objTextView.setMaxLines(1);
            objTextView.setSingleLine(true);
            parentLayout.addView(objTextView, params31);
            Logger.writeSummaryLog(this.getClass().getSimpleName(), "addTextViewOnCanvasImage()", optionSelectedForLoggingPurpose, true);
            Logger.errorLog("ezyWM", "MainActivity:Text Watermark Added", true);

            //Checking if the points are within screen bounds
            if (areGivenPointsOutsideOfScreen(textPosX, textPosY)) {
                textPosX = layoutForAddingWatermarksOnRuntime.getWidth() / 3f;
                textPosY = layoutForAddingWatermarksOnRuntime.getHeight() / 2f;
            }

            if (isNewTextWatermarkAdded && CommonMethods.isImageWatermarkPro(this)) {
                textPosY = textPosY - 20f;
            }

            objTextView.setX(textPosX);
            objTextView.setY(textPosY);
            Logger.errorLog("ezyWM", "MainActivity:TextPosX=" + textPosX + " TextPosY=" + textPosY, true);

            parentLayout.setOnTouchListener(watermarkViewTouchListener);
            bIsTextviewAddedonScreen = true;
            showViewAsSelected(objTextView, true);

            // Inserted at index 0 as the newest watermark.
            listWatermarkImageText.add(0, new WatermarkImageText(null, new WatermarkText(new PointF(0, 0), false, objTextView, 0, 0, parentLayout, "", false), null, new PointF(objTextView.getX(), objTextView.getY()), watermarkType.getTextValue()));

            // get objects of current watermark id
            WatermarkText objWaterMarkTemp = listWatermarkImageText.get(0).getObjWatermarkText();
            PointF ObjTextStartTemp = objWaterMarkTemp.getStart();
            boolean ObjTextSaveTextViewSizeOnceTemp = objWaterMarkTemp.isbSaveTextViewSizeOnce();
            TextView ObjText_TextViewTemp = objWaterMarkTemp.getObjTextView();
            int ObjTextViewTemporaryWidthTemp = objWaterMarkTemp.getiTextViewTemporaryWidth();
            int ObjTextViewTemporaryHeightTemp = objWaterMarkTemp.getiTextViewTemporaryHeight();
            LinearLayout objTextParentLayoutTemp = objWaterMarkTemp.getParentLayout();

            // set text objects just like old
            ObjTextStart = ObjTextStartTemp;
            ObjTextSaveTextViewSizeOnce = ObjTextSaveTextViewSizeOnceTemp;
            ObjText_TextView = ObjText_TextViewTemp;
            ObjTextTextViewTemporaryWidth = ObjTextViewTemporaryWidthTemp;
            ObjTextTextViewTemporaryHeight = ObjTextViewTemporaryHeightTemp;
            objTextParentLayout = objTextParentLayoutTemp;
            bShadowColor = enableShadow;

            bringChildViewToFrontWithBackgroundTint(objWaterMarkTemp.getParentLayout());

            objTextParentLayout.bringChildToFront(objWaterMarkTemp.getObjTextView());

            // Old templates add text without opening the text menu.
            if (!isOldTemplate) {
                textWatermarkMenu.showMenu(objWaterMarkTemp.getSelectedTextType());
                imageWatermarkMenu.hideMenu();
                hideBottomBarWithSlideAnimation();
            } else {
                textWatermarkMenu.hideMenu();
            }

            isViewAllowToMove = true;
            bOutOfTextSelected = false;
            sSelectedWatermarkType = objWaterMarkTemp.getSelectedTextType().getTextValue();

            layoutForAddingWatermarksOnRuntime.invalidate();

            addShadowLayerToTextviewText(shadowColorCode);

            // Too small or missing sizes fall back to the default size
            if (textSize == 0f || textSize < 40f) {
                textSize = 80f;
                // A size raised to 80 is also saved as the default for that type.
                switch (watermarkType) {
                    case SIMPLE:
                        Settings.get().setTextSize(textSize);
                        break;
                    case DATE:
                        Settings.get().setDateSize(textSize);
                        break;
                }
            }
            // The final size is set after the shadow step, which also sets a size.
            objTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            templateData.textSize = textSize;

            applyTextShadow(bShadowColor, shadowColorCode);

            currentImage = new Rect();
            ObjText_TextView.getHitRect(currentImage);

            isNewTextWatermarkAdded = true;
            addWatermarkMenuBottomSheet.hideMenu();

            setTextWatermarkParams();

            QRCODE_ACTIVE = false;

            rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);

            String tempTextStore = ObjText_TextView != null && ObjText_TextView.getText() != null ? ObjText_TextView.getText().toString().trim() : "";
            // Enter updates the text; only plain text saves it as the default. The keyboard opens
            // automatically only for plain text.
            showKey_edittextChange(tempTextStore, getString(R.string.empty_textboxMSG), InputType.TYPE_CLASS_TEXT, s -> updateTextViewWithNewText(watermarkType == TextType.SIMPLE));
            if (watermarkType == TextType.SIMPLE) {
                showKeyboard();
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(this.getClass().getSimpleName(), "addTextViewOnCanvasImage()", "Exception", e, true);
        }
    }

    /**
     * Sets up the shared input: text, input type, hint, cursor at the end and the Enter callback.
     * Only key-down events are handled, so one Enter press fires once.
     */
    private void showKey_edittextChange(String sTempString, String emptyTxtMsg, int InputsType, OnEnterPressedListener listener) {
        etMainTextChangeText.setText(sTempString);
        etMainTextChangeText.setInputType(InputsType);

        etMainTextChangeText.setHint(emptyTxtMsg);
        etMainTextChangeText.setSelection(etMainTextChangeText.length());
        rlMainTextChangeTextBackground.bringToFront();
        onEnterPressedListener = listener;

        etMainTextChangeText.setOnKeyListener((view, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && onEditorActionClicked(keyCode, onEnterPressedListener));

        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        rlMainTextChangeTextBackground.bringToFront();
    }

    /**
     * Enter hides the keyboard and panel. The callback runs and true is returned only for
     * non-blank text; blank input or any other key returns false.
     */
    private boolean onEditorActionClicked(int keyCode, OnEnterPressedListener onEnterPressedListener) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                hideKeyboard();
                rlMainTextChangeTextBackground.setVisibility(View.GONE);
                String currentText = etMainTextChangeText.getText().toString().trim();
                if (currentText.length() > 0) {
                    if (onEnterPressedListener != null) {
                        onEnterPressedListener.onEnterPressed(currentText);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * Sets the shadow on the selected text, with radius 1 or 0, offset 3,3 and the given colour,
     * and records colour and flag in TemplateData and on its entry.
     */
    private void applyTextShadow(boolean flag, Integer shadowColor) {
        bShadowColor = flag;
        textHashmap.get(ObjText_TextView.getId()).shadowColor = shadowColor;

        fTextviewRatioShadowHieght = (ObjText_TextView.getTextSize() * 0.0268f);

        if (bShadowColor) {
            fTextviewShadowRadius = 1f;
        } else {
            fTextviewShadowRadius = 0f;
        }

        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3f, 3f, shadowColor);

        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkText watermarkText = listWatermarkImageText.get(i).getObjWatermarkText();
            if (watermarkText != null && ObjText_TextView.getId() == watermarkText.getObjTextView().getId()) {
                listWatermarkImageText.get(i).getObjWatermarkText().setbShadowColor(bShadowColor);
                textHashmap.get(ObjText_TextView.getId()).shadow = bShadowColor;
                break;
            }
        }
    }

    /**
     * Sets the shadow layer using the current bShadowColor; the caller sets the final text size
     * afterwards.
     */
    private void addShadowLayerToTextviewText(int nColorCode) {
        ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextviewRatioShadowHieght);
        fTextviewRatioShadowHieght = (ObjText_TextView.getTextSize() * 0.0268f);

        if (bShadowColor) {
            fTextviewShadowRadius = 1f;
        } else {
            fTextviewShadowRadius = 0f;
        }
        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3f, 3f, nColorCode);
    }

    /**
     * Outside means negative, or at or past the display size in pixels: x = 1080 on a 1080 px
     * display counts as outside.
     */
    private boolean areGivenPointsOutsideOfScreen(float textPosX, float textPosY) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return textPosX < 0 || textPosY < 0 || textPosX >= screenWidth || textPosY >= screenHeight;
    }

    /**
     * Replaces the layout size with −5 in both directions and records the current text size in
     * TemplateData.
     */
    private void setTextWatermarkParams() {
        if (ObjText_TextView == null) return;

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();

        params1.width = -5;
        params1.height = -5;
        ObjText_TextView.setLayoutParams(params1);
        textHashmap.get(ObjText_TextView.getId()).textSize = ObjText_TextView.getTextSize();
    }

    /**
     * Applies the trimmed field text and hides the panel. Non-blank plain text is saved as the
     * default.
     */
    private void updateTextViewWithNewText(boolean isSimpleText) {
        if (ObjText_TextView == null) return;

        rlMainTextChangeTextBackground.setVisibility(View.GONE);
        hideKeyboard();

        setTextWatermarkParams();

        String strTextToSet = etMainTextChangeText.getText().toString().trim();
        ObjText_TextView.setText(strTextToSet);
        if (!strTextToSet.isEmpty() && isSimpleText) {
            Settings.get().setSavedText(strTextToSet);
        }
    }

    /**
     * Lite allows one text-type watermark: with a text or date token present, dialog 2 offers
     * replacement. The date token is recorded only when the date sheet returns a value.
     */
    private void checkAndAddNewDateWatermark() {
        addWatermarkMenuBottomSheet.hideMenu();
        QRCODE_ACTIVE = false;
        if (CommonMethods.isWatermarkLite(this)) {
            if (watermarkTypesAdded.contains(TextType.SIMPLE.getTextValue()) || watermarkTypesAdded.contains(TextType.DATE.getTextValue())) {
                dialogSettings(2, TextType.DATE.getTextValue(), getString(R.string.WMARK_REPLACEText), null, "");
                return;
            }
        }
        optionSelectedForLoggingPurpose = "Date added";
        addWatermarkMenuBottomSheet.showAddDateWatermarkBottomSheet((v, id) -> {
            watermarkTypesAdded.add(TextType.DATE.getTextValue());
            addTextViewOnCanvasImage(TextType.DATE, v, Settings.get().getSaveDateFontType(), Settings.get().getSaveDateFont(), Settings.get().getDateColor(), Settings.get().getDateShadowColor(), Settings.get().isDateShadowEnabled(), Settings.get().getDateSize(), Settings.get().getDatePositionX(), Settings.get().getDatePositionY());
        });
    }

    /**
     * The text token is recorded before the view is built.
     */
    private void checkIfNewTextWatermarkCanBeAdded() {
        addWatermarkMenuBottomSheet.hideMenu();
        QRCODE_ACTIVE = false;
        if (CommonMethods.isWatermarkLite(this)) {
            if (watermarkTypesAdded.contains(TextType.SIMPLE.getTextValue()) || watermarkTypesAdded.contains(TextType.DATE.getTextValue())) {
                dialogSettings(2, TextType.SIMPLE.getTextValue(), getString(R.string.WMARK_REPLACEText), null, "");
                return;
            }
        }
        optionSelectedForLoggingPurpose = "Text added";
        watermarkTypesAdded.add(TextType.SIMPLE.getTextValue());
        addTextViewOnCanvasImage(TextType.SIMPLE, Settings.get().getSavedText(), Settings.get().getSaveTextFontType(), Settings.get().getSaveTextFont(), Settings.get().getTextColor(), Settings.get().getShadowTextColor(), Settings.get().getShadowEnabled(), Settings.get().getTextSize(), Settings.get().getTextPositionX(), Settings.get().getTextPositionY());
    }

    /**
     * One shared token stands for camera, library, social, catalog, recent and QR images.
     */
    private boolean checkIfImageWatermarkIsAlreadyAdded() {
        return watermarkTypesAdded.contains("camera_library_facebook_catalog_recent");
    }


    /*STICKERS*/
    private void checkIfNewStickerWatermarkCanBeAdded() {
        // An empty canvas clears all tokens, bringing them back in line with the list.
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        // Pro skips the limit check.
        if (CommonMethods.isWatermarkPro(this)) {
            selectStickerWatermark();
        } else {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "catalog", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                selectStickerWatermark();
            }
        }
    }

    /*INSTAGRAM*/
    private void checkIfNewInstagramWatermarkCanBeAdded() {
        // Stops before touching the tokens when offline.
        if (!Common.isConnectedWithInternet(this)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }

        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        // Lite allows one image-kind watermark; Pro opens the picker directly.
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "Instagram", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    selectWatermarkFromInstagram();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                selectWatermarkFromInstagram();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    private void selectWatermarkFromInstagram() {
        Intent i = new Intent(myContext, InstagramActivity.class);
        // Request code 330; the result goes to the menu through onActivityResult.
        i.putExtra("ImageType", 2);
        i.putExtra("from", "main");
        startActivityForResult(i, 330);
        optionSelectedForLoggingPurpose = "Image added from Instagram";
    }


    /*FACEBOOK*/
    private void checkIfNewFacebookWatermarkCanBeAdded() {
        // Stops before touching the tokens when offline.
        if (!Common.isConnectedWithInternet(myContext)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "facebook", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    selectWatermarkFromFacebook();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                selectWatermarkFromFacebook();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    /*GOOGLE DRIVE*/
    private void checkIfNewGoogleDriveWatermarkCanBeAdded() {
        // Stops before touching the tokens when offline.
        if (!Common.isConnectedWithInternet(this)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "Google Drive", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    openGoogleDriveToGetWatermark();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                openGoogleDriveToGetWatermark();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    private void openGoogleDriveToGetWatermark() {
        Intent i = new Intent(this, GoogleDriveImagesActivity.class);
        i.putExtra("OPEN_FOR_IMAGES", true);
        // Request code 29814; the result goes to the menu through onActivityResult.
        startActivityForResult(i, 29814);
        optionSelectedForLoggingPurpose = "Image added from Google Drive";
    }

    /*TEMPLATES*/
    private void checkAndApplyTemplateFromMenu(int nPosition, TempBean tempBean) {
        // Lite may apply only the first template (position 0). Any watermark on the canvas, or an
        // image token, asks to replace everything first (dialog 7).
        if (CommonMethods.isWatermarkLite(this) && nPosition > 0) {
            dialogSettings(5, "Templates", null, null, "");
        } else {
            if (listWatermarkImageText.size() > 0) {
                dialogSettings(7, "Templates", getString(R.string.WMARK_REPLACE), tempBean, "");
                return;
            } else if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(7, "Templates", getString(R.string.WMARK_REPLACETemplate), tempBean, "");
                return;
            }
            optionSelectedForLoggingPurpose = "Template applied";
            addWatermarkMenuBottomSheet.hideMenu();
            nCurrentTemplateWatermarkIndex = 0;
            applyTemplateOnCanvas(tempBean);
            Settings.get().setLastTemplatePathForAttachment(tempBean.path);
        }
    }

    /*RECENT*/
    private void checkAndAddWatermarkFromRecents(int nPosition, final String csThumbPath) {
        // Lite may use only the first recent item. Touching the file's modified time updates it as
        // recently used.
        if (CommonMethods.isWatermarkLite(this) && nPosition > 0) {
            dialogSettings(5, "Recent", getString(R.string.WMARK_REPLACE), null, "");
        } else {
            showProgressBar();
            File fPath = new File(csThumbPath);
            if (fPath.exists()) {
                fPath.setLastModified(System.currentTimeMillis());
            }
            // isRecentWatermarkAllowed reserves the image slot when it returns true.
            if (isRecentWatermarkAllowed()) {
                addRecentWatermarkFromThumbPath(csThumbPath);
            } else {
                hideProgressBar();
                dialogSettings(1, "Recent", getString(R.string.WMARK_REPLACE), null, csThumbPath);
            }
        }
    }

    /*QRCODE*/
    private boolean checkIfNewQrCodeWatermarkCanBeAdded() {
        // Lite allows a QR code only while no image token exists.
        if (CommonMethods.isWatermarkLite(this)) {
            return !checkIfImageWatermarkIsAlreadyAdded();
        }
        return true;
    }
    /**
     * Opens the input panel empty with the QR hint; Enter runs the listener.
     */
    private void showQRCode(OnEnterPressedListener listener) {

        QRCODE_ACTIVE = true;
        addWatermarkMenuBottomSheet.hideMenu();
        onEnterPressedListener = listener;
        showKey_edittextChange("", getString(R.string.AddQR_TXT), InputType.TYPE_CLASS_TEXT, listener);
        etMainTextChangeText.setText("");
        etMainTextChangeText.setHint(getString(R.string.AddQR_TXT));
        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        rlMainTextChangeTextBackground.bringToFront();

        new Handler(Looper.getMainLooper()).post(() -> {
            showKeyboard(etMainTextChangeText);
            etMainTextChangeText.requestFocus();
        });



    }



    /**
     * Builds a QR bitmap from the field text off the UI thread, black on transparent and one
     * screen width square, then saves and adds it.
     */
    private void updateMakeQRcode() {

        try {

            rlMainTextChangeTextBackground.setVisibility(View.GONE);
            hideKeyboard(etMainTextChangeText);
            String qrInputText = etMainTextChangeText.getText().toString();

            try {

                this.showProgressBar();
                Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {

                    @Override
                    protected Bitmap doWork() {

                        int QRCodeBackgroundColor = Color.TRANSPARENT;
                        int QRCodeForegroundColor = Color.BLACK;

                        Bitmap qrcodeImageAsBitmap;

                        qrcodeImageAsBitmap = QRCode.from(qrInputText)
                                .to(ImageType.PNG)
                                .withColor(
                                        QRCodeForegroundColor,
                                        QRCodeBackgroundColor
                                )
                                .withSize(
                                        (int) CommonMethods.fScreenWidth,
                                        (int) CommonMethods.fScreenWidth
                                )
                                .bitmap();

                        return qrcodeImageAsBitmap;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Bitmap result) {

                        if (result != null) {

                            //Save QRCode
                            saveQRCode(result);

                        }

                    }

                });

            } catch (Exception e1) {
                Logger.errorLog("Canvas Activity: ", "UpdateMakeQRCode");
            }


        } catch (Exception e) {
            Logger.errorLog("Canvas Activity: ", "UpdateMakeQRCode");
        }

    }

    /**
     * Trims the bitmap, saves it as a timestamped PNG in the QR folder and adds it as an image of
     * type QRCode that is not saved to recents.
     */
    private void saveQRCode(Bitmap loadedImage) {

        Bitmap logoImageAsBitmap = loadedImage;

        //Trim Bitmap
        logoImageAsBitmap = Common.TrimBitmap(logoImageAsBitmap);

        String sImagePath = "";
        File shareFile;

        File fDirectory = Common.getT_T_EzyWatermarkQRCodeImages(this.myContext);
        if (!fDirectory.exists()) {
            fDirectory.mkdirs();
        }

        if (fDirectory.exists()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
            shareFile = new File(fDirectory, "EzyWatermarkQRCodeCanvas_" + timeStamp + ".png");
            sImagePath = shareFile.getPath();
        } // if directory exists  or not
        else {
            shareFile = null;
        }

        if (shareFile.exists()) {
            shareFile.delete();
        }

        try (FileOutputStream out = new FileOutputStream(shareFile)) {
            logoImageAsBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

        strLogoImagePath = sImagePath;
        strWatermarkTypeName = "QRCode";
        csCurrentWatermarkType = "QRCode";
        isCurrentWatermarkAddedAsRecent = false;
        addImageWatermarkOnCanvas();

    }

    private void showKeyboard() {
        showKeyboard(getWindow().getDecorView());
    }

    /**
     * Focuses the view and forces the soft keyboard open.
     */
    private void showKeyboard(View view) {
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

    }

    /**
     * Lite allows one image-kind watermark; otherwise the camera opens directly.
     */
    private void checkIfNewCameraWatermarkAllowed() {

        if (CommonMethods.isWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "camera", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
            }
        } else {
            addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
        }

    }

    /**
     * Slides the bar down only if it is visible, hiding it when the animation ends. The listener
     * is set again on the shared animation each time.
     */
    private void hideBottomBarWithSlideAnimation() {

        if (layoutBottomBar.getVisibility() == View.VISIBLE) {
            slideDownBottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutBottomBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layoutBottomBar.startAnimation(slideDownBottomBarAnimation);
        }

    }

    /**
     * Shows the bar at once and slides it up.
     */
    private void showBottomBarWithSlideAnimation() {

        layoutBottomBar.setVisibility(View.VISIBLE);
        layoutBottomBar.startAnimation(slideUpBottomBarAnimation);

    }

    /**
     * Lite allows one image-kind watermark; otherwise the gallery opens directly.
     */
    private void checkIfNewGalleryWatermarkAllowed() {

        if (CommonMethods.isWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "library", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
                optionSelectedForLoggingPurpose = "Image added from Library";
            }
        } else {
            addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
            optionSelectedForLoggingPurpose = "Image added from Library";
        }

    }

    /**
     * Removes a previous image watermark (non-Pro), records the image token and adds the image
     * with type catalog.
     */
    private void manageAndAddStickerWatermark() {
        addWatermarkMenuBottomSheet.hideMenu();
        removePreviousImageWatermarksIfNeeded();
        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
        strWatermarkTypeName = "catalog";
        addImageWatermarkOnCanvas();
    }

    /**
     * Non-Pro only: removes the first entry whose type is empty, Image, QRCode, catalog or Recent,
     * with one image token, then returns, so at most one is removed.
     */
    private void removePreviousImageWatermarksIfNeeded() {
        if (CommonMethods.isWatermarkPro(this)) {
            return;
        }
        // Remove previously added image watermark
        for (int iIndexForWatermarkRemoval = 0; iIndexForWatermarkRemoval < listWatermarkImageText.size(); iIndexForWatermarkRemoval++) {
            String strWatermarkTypeName = listWatermarkImageText.get(iIndexForWatermarkRemoval).getStrWatermarkTypeName();
            if (strWatermarkTypeName.isEmpty()
                    || strWatermarkTypeName.equalsIgnoreCase("Image")
                    || strWatermarkTypeName.equalsIgnoreCase("QRCode")
                    || strWatermarkTypeName.equalsIgnoreCase("catalog")
                    || strWatermarkTypeName.equalsIgnoreCase("Recent")) {
                for (int iIndexOfWatermarkTypeAdded = 0; iIndexOfWatermarkTypeAdded < watermarkTypesAdded.size(); iIndexOfWatermarkTypeAdded++) {
                    if (watermarkTypesAdded.get(iIndexOfWatermarkTypeAdded).equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                        watermarkTypesAdded.remove(iIndexOfWatermarkTypeAdded);
                        break;
                    }
                }
                // Entries of these types carry an image part.
                layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(iIndexForWatermarkRemoval).getObjWatermarkImage().getWatermarkImageView());
                listWatermarkImageText.remove(iIndexForWatermarkRemoval);
                return;
            }
        }
    }

    /**
     * Lite removes an existing autograph and its token and records a new token. Every build adds
     * the image with type autograph and without saving it to recents.
     */
    private void manageAndAddAutographWatermarkOnCanvas() {

        if (CommonMethods.isWatermarkLite(this)) {
            if (listWatermarkImageText.size() > 0) {
                for (int iAutographIndex = 0; iAutographIndex < listWatermarkImageText.size(); iAutographIndex++) {
                    String strWatermarkTypeName = listWatermarkImageText.get(iAutographIndex).getStrWatermarkTypeName();
                    if (strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                        if (watermarkTypesAdded.size() > 0) {
                            for (int iAutographAddedIndex = 0; iAutographAddedIndex < watermarkTypesAdded.size(); iAutographAddedIndex++) {
                                String strAutographAddedWatermarkTypeName = watermarkTypesAdded.get(iAutographAddedIndex);
                                if (strAutographAddedWatermarkTypeName.equalsIgnoreCase("autograph")) {
                                    watermarkTypesAdded.remove(iAutographAddedIndex);
                                    break;
                                }
                            }
                        }
                        layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(iAutographIndex).getObjWatermarkImage().getWatermarkImageView());
                        listWatermarkImageText.remove(iAutographIndex);
                        break;
                    } // Autograph
                } // Consecutive watermarks present on canvas - considering autograph may present anywhere in the watermarks added
            } // Any watermarks present
            watermarkTypesAdded.add("autograph");
        } // Lite version

        csCurrentWatermarkType = "autograph";
        strWatermarkTypeName = "autograph";
        addImageWatermarkOnCanvas(false);

    }

    private void checkIfNewAutographCanBeAdded() {

        // An empty canvas clears all tokens.
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        if (CommonMethods.isWatermarkLite(this)) {
            // Lite allows one autograph.
            if (watermarkTypesAdded.contains("autograph")) {
                dialogSettings(1, "autograph", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.openAutographSheet();

                //Logging Details
                optionSelectedForLoggingPurpose = "Autograph added";
            }
        } else {
            addWatermarkMenuBottomSheet.openAutographSheet();

            //Logging Details
            optionSelectedForLoggingPurpose = "Autograph added";
        }


    }

    /**
     * Non-Pro only: removes the first text or date watermark, its exact token and its layout.
     */
    private void removePreviousTextAndDateWatermarks() {
        if (CommonMethods.isWatermarkPro(this)) {
            return;
        }
        for (int iIndexForTextAndDateWatermarkRemoval = 0; iIndexForTextAndDateWatermarkRemoval < listWatermarkImageText.size(); iIndexForTextAndDateWatermarkRemoval++) {
            WatermarkImageText watermarkImageText = listWatermarkImageText.get(iIndexForTextAndDateWatermarkRemoval);
            String strWatermarkTypeName = watermarkImageText.getStrWatermarkTypeName();
            if (isTextType(strWatermarkTypeName)) {
                watermarkTypesAdded.remove(strWatermarkTypeName);
                layoutForAddingWatermarksOnRuntime.removeView(watermarkImageText.getObjWatermarkText().getParentLayout());
                listWatermarkImageText.remove(iIndexForTextAndDateWatermarkRemoval);
                break;
            }
        }
    }

    // Adding Image Watermark on Canvas
    private void manageAndNewImageWatermarkOnCanvas() {
        // The old image is removed before the token is recorded, so Lite never holds two image
        // tokens.
        removePreviousImageWatermarksIfNeeded();
        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
        csCurrentWatermarkType = "Image";
        strWatermarkTypeName = "Image";
        addWatermarkMenuBottomSheet.hideMenu();
        addImageWatermarkOnCanvas();
    }

    /**
     * Both helpers do nothing until addBackgroundTintView has created the overlay.
     */
    private void showBackgroundTint() {
        if (backgroundTintView == null){
            return;
        }
        backgroundTintView.setVisibility(View.VISIBLE);
    }

    private void hideBackgroundTint() {
        if (backgroundTintView == null){
            return;
        }
        backgroundTintView.setVisibility(View.GONE);
    }

    /**
     * Selected images show dotted lines; other views get a background drawable. The tint follows
     * the flag, and deselecting also resets both menus' sub-views. Null views are ignored.
     */
    private void showViewAsSelected(View view, boolean isSelected) {
        if (view == null) return;

        if (isSelected){
            showBackgroundTint();
        } else {
            hideBackgroundTint();
        }

        if (view instanceof WatermarkImageView){
            WatermarkImageView watermarkImageView = (WatermarkImageView)view;
            watermarkImageView.showDottedLines(isSelected);
        } else {
            if (isSelected){
                view.setBackgroundResource(R.drawable.watermark_background);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (!isSelected){
            textWatermarkMenu.deselectAllSelectableViews();
            textWatermarkMenu.hideAllHidableViews();
            imageWatermarkMenu.deselectAllSelectableViews();
            imageWatermarkMenu.hideAllHidableViews();
        }
    }

    private void addImageWatermarkOnCanvas() {
        addImageWatermarkOnCanvas(true);
    }

    /**
     * Adds the image at strLogoImagePath: a new id and TemplateData, an optional recents copy off
     * the UI thread, a decode at most at target size, then on the UI thread the view is added,
     * centred, inserted at index 0 as the selection, and the image menu is opened.
     */
    private void addImageWatermarkOnCanvas(boolean addToRecent) {
        try {
            Logger.errorLog("ezyWM", "MainActivity:Adding Image Watermark On Canvas: addLogoImage()", true);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final WatermarkImageView imageView = new WatermarkImageView(myContext);
            Matrix matrix = new Matrix();
            Matrix savedMatrix = new Matrix();
            templateData = new TemplateData("IMG");
            final int tempId = iIDForWatermarks;
            imageView.setId(tempId);
            iIDForWatermarks = iIDForWatermarks + 1;
            imageView.setTag("image_view");

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strLogoImagePath, options);

            // Empty type logs as Image; a QRCode label is kept.
            if (strWatermarkTypeName.isEmpty()) {
                csCurrentWatermarkType = "Image";
            } else {
                if (!csCurrentWatermarkType.equalsIgnoreCase("QRCode")) {
                    csCurrentWatermarkType = strWatermarkTypeName;
                }
            }

            // The decode target is full screen width at the image's aspect. rectView is half
            // width: a wider decode is halved. Screen 1080, image 2000×1000 gives 1080×540, which
            // is wider than 540, so it shows at 540×270.
            final Rect resizeRect = calculateResizeRect(1, options.outWidth, options.outHeight, CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, true);
            final Rect rectView = calculateResizeRect(1, options.outWidth, options.outHeight, CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, false);
            Logger.errorLog("ezyWM", "MainActivity:Image Watermark Dimensions before resizing:Image:Width=" + options.outWidth + " Height=" + options.outHeight, true);

            showProgressBar();
            btnAddWatermarkMenu.setEnabled(false);

            Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {
                @Override
                protected Bitmap doWork() {
                    // background thread
                    Logger.errorLog("ezyWM", "MainActivity:Loading Image Watermark In Background", true);
                    // addToRecent false, the autograph path, skips recents. Otherwise a false flag
                    // skips once and is reset.
                    if (addToRecent) {
                        if (isCurrentWatermarkAddedAsRecent) {
                            strLogoImagePath = CommonMethods.saveRecentlyMarkedWatermarkImage(myContext, strLogoImagePath);
                            CommonMethods.saveRecentlyMarkedWatermarkImage_Thumbnail(myContext, strLogoImagePath);
                        } else {
                            isCurrentWatermarkAddedAsRecent = true;
                        }
                    }
                    Rect requiredRect = resizeRect;
                    BitmapFactory.Options bitmapOptions = CommonMethods.getBitmapOptions(strLogoImagePath);
                    // Never upscale beyond the image's own size
                    if (bitmapOptions.outWidth < resizeRect.width() || bitmapOptions.outHeight < resizeRect.height()) {
                        requiredRect = new Rect(0,0,bitmapOptions.outWidth,bitmapOptions.outHeight);
                    }
                    Bitmap bitmap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), strLogoImagePath, requiredRect.width(), requiredRect.height());
                    return bitmap;
                }
                @Override
                protected void thenDoUiRelatedWork(Bitmap result) {
                    // ui thread
                    try {
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Bitmap Loaded", true);
                        btnAddWatermarkMenu.setEnabled(true);
                        hideProgressBar();
                        // Runs on the UI thread with the decoded bitmap.
                        imageView.setImageBitmap(result);
                        showViewAsSelected(imageView,true);
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        RectF draw = new RectF(0.0f, 0.0f, imageView.getDrawable().getBounds().width(), imageView.getDrawable().getBounds().height());
                        RectF view = new RectF(0.0f, 0.0f, rectView.width(), rectView.height());
                        matrix.mapRect(draw);
                        imageView.setOnTouchListener(watermarkViewTouchListener);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Type=" + csCurrentWatermarkType, true);
                        csCurrentWatermarkType = "";
                        layoutForAddingWatermarksOnRuntime.addView(imageView, params);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Added On Canvas", true);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark:Size After Resize: Width=" + result.getWidth() + " Height=" + result.getHeight(), true);
                        bIsTextviewAddedonScreen = false;
                        // Registers the TemplateData field as it is now, under the id taken before
                        // loading.
                        textHashmap.put(tempId, templateData);
                        int isImage = CommonMethods.isImageWatermark(myContext) ? 1 : 2;
                        WatermarkImage objWatermarkImage = new WatermarkImage(imageView, draw, matrix, new PointF(0f, 0f), savedMatrix,
                                strLogoImagePath, 0, isImage, resizeRect);
                        WatermarkImageText newWatermarkImageText = new WatermarkImageText(objWatermarkImage, null, draw, null, strWatermarkTypeName);
                        listWatermarkImageText.add(0, newWatermarkImageText);

                        WatermarkImage watermarkImage_Top = listWatermarkImageText.get(0).getObjWatermarkImage();
                        objImageView = watermarkImage_Top.getWatermarkImageView();
                        objMatrix = watermarkImage_Top.getMatrix();
                        objImageViewRect = watermarkImage_Top.getImageViewRect();
                        objStart = watermarkImage_Top.getStart();
                        objSavedMatrix = watermarkImage_Top.getSavedMatrix();

                        RectF drawableRectF = new RectF(0f, 0f, result.getWidth(), result.getHeight());
                        matrix.mapRect(drawableRectF);

                        // Center the watermark on screen, halving it first when wider than the view
                        if (result.getWidth() > view.width()){
                            matrix.postScale(0.5f,0.5f,0,0);
                            matrix.postTranslate(CommonMethods.fScreenWidth / 2.0f - view.width() / 2.0f, CommonMethods.fScreenHeight / 2.0f - view.height() / 2.0f);
                        } else {
                            matrix.postTranslate(CommonMethods.fScreenWidth / 2.0f - result.getWidth() / 2.0f, CommonMethods.fScreenHeight / 2.0f - result.getHeight() / 2.0f);
                        }
                        imageView.setImageMatrix(matrix);
                        // The rect (touch hits, export) and the saved matrix (export scale) follow the placement shown.
                        matrix.mapRect(draw);
                        savedMatrix.set(matrix);

                        bringChildViewToFrontWithBackgroundTint(watermarkImage_Top.getWatermarkImageView());

                        // A new image starts selected, with the image menu open.
                        isViewAllowToMove = true;
                        bOutOfImageSelected = false;
                        sSelectedWatermarkType = "image";

                        layoutForAddingWatermarksOnRuntime.invalidate();
                        // Slot 10 stays 0 until a drag, resize or rotate records a transform.
                        textHashmap.get(objImageView.getId()).Transformations[10] = 0.0f;

                        imageWatermarkMenu.showMenu();
                        hideBottomBarWithSlideAnimation();

                    } catch (Exception e) {
                        Logger.writeExceptionLog(getClass().getSimpleName(), "addImageWatermarkOnCanvas()", "Exception inside AsyncTask", e, true);
                    }
                }
            });
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "addImageWatermarkOnCanvas()", "Exception outside AsyncTask", e, true);
        }
    }

    /**
     * Version 1: width is the screen width, or half of it when isFromImage is false, and height
     * keeps the aspect: 1080 and 800×400 give 540×270. Other versions shrink to screen height if
     * taller, else to width if wider, else keep the size; only the first matching bound is
     * applied: 2000×3000 in 1080×2000 gives 1333×2000.
     */
    public static Rect calculateResizeRect(int nTemplateVersion, float nImgWidth, float nImgHeight, float nEzyWidth, float nEzyHeight, boolean isFromImage)
    {
        Rect rWmRect = new Rect();

        if(nTemplateVersion == 1) // If Version 1 of Template
        {
            int newWMWidth = isFromImage ? (int) nEzyWidth : ((int) nEzyWidth / 2);
            int newWMHeight = (int) ((float) newWMWidth / (nImgWidth / nImgHeight));

            rWmRect.set(0, 0, newWMWidth, newWMHeight);

        }
        else // For new Version
        {

            float ratio = 1;
            float scaledImgWidth;
            float scaledImgHeight;
            if (nImgHeight > nEzyHeight) {
                ratio = nEzyHeight / nImgHeight;
                scaledImgWidth = nImgWidth * ratio;
                scaledImgHeight = nImgHeight * ratio;
            } else if (nImgWidth > nEzyWidth) {
                ratio = nEzyWidth / nImgWidth;
                scaledImgWidth = nImgWidth * ratio;
                scaledImgHeight = nImgHeight * ratio;
            } else {
                scaledImgWidth = nImgWidth;
                scaledImgHeight = nImgHeight;
            }
            rWmRect.set(0, 0, (int) scaledImgWidth, (int) scaledImgHeight);


        }
        return rWmRect;

    }

    /**
     * Choice codes: 1 replace an image-kind watermark or autograph, then open that source; 2
     * replace text or date; 5 offer Pro; 6 nothing to export; 7 clear all and apply a template; 8
     * error text; 9 replace with an autograph from a path. msg is a format string filled with a
     * label.
     */
    private void dialogSettings(final int choice, final String strWatermarkType, final String msg, TempBean data, String path) {
        AlertDialog.Builder ab = new AlertDialog.Builder(myContext, R.style.Theme_EzyWatermark_AlertDialogCustom);
        String alertMsg;
        String finalMsg;
        switch (choice) {
            case 1:
                // The label reads signature for autographs and image watermark otherwise.
                alertMsg = strWatermarkType.equalsIgnoreCase("autograph") ? getString(R.string.id_signature).toLowerCase(Locale.ROOT) : getString(R.string.watermark_image_replace_lable);
                finalMsg = String.format(msg, alertMsg);
                ab.setMessage(finalMsg);

                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (strWatermarkType.equalsIgnoreCase("Instagram")) {
                        if (Common.isConnectedWithInternet(myContext)) {
                            selectWatermarkFromInstagram();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }
                    } else if (strWatermarkType.equalsIgnoreCase("facebook")) {
                        if (Common.isConnectedWithInternet(myContext)) {
                            selectWatermarkFromFacebook();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }

                    } else if (strWatermarkType.equalsIgnoreCase("Google Drive")) {
                        if (Common.isConnectedWithInternet(myContext)) {
                            openGoogleDriveToGetWatermark();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }

                    } else if (strWatermarkType.equalsIgnoreCase("library")) {
                        removePreviousImageWatermarksIfNeeded();
                        addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
                    } else if (strWatermarkType.equalsIgnoreCase("Camera")) {
                        String[] permissionReq = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionHandler permissionHandler = new PermissionHandler();
                        permissionHandler.permissions = permissionReq;
                        permissionHandler.shouldShowPermanentlyDeniedDialog = false;
                        permissionHandler.codeToExecuteOnResume = () -> dialogSettings(choice, strWatermarkType, msg, data, path);
                        requestPermission(permissionHandler, new PermissionCheckListener() {
                            @Override
                            public void onPermissionGranted() {
                                removePreviousImageWatermarksIfNeeded();
                                addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(CanvasActivity.this, getString(R.string.ID_PERMISSION_DENIED),Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (strWatermarkType.equalsIgnoreCase("QRCode")) {
                        removePreviousImageWatermarksIfNeeded();
                        new Handler(Looper.getMainLooper()).post(() -> showQRCode(state -> {
                            watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                            updateMakeQRcode();
                        }));
                    } else if (strWatermarkType.equalsIgnoreCase("autograph")) {
                        addWatermarkMenuBottomSheet.openAutographSheet();
                    } else if (strWatermarkType.equalsIgnoreCase("catalog")) {
                        removePreviousImageWatermarksIfNeeded();

                        selectStickerWatermark();
                    } else if (strWatermarkType.equalsIgnoreCase("Recent")) {
                        // The token is recorded here because this path bypasses
                        // isRecentWatermarkAllowed.
                        removePreviousImageWatermarksIfNeeded();
                        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                        addRecentWatermarkFromThumbPath(path);
                    }


                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);

                break;

            // Yes removes the existing text or date and restarts the add. No reselects the first
            // text as the working copy and moves it to the front.
            case 2:
                ab.setMessage(msg);
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    dialog.dismiss();
                    removePreviousTextAndDateWatermarks();
                    if (TextType.DATE.isEqual(strWatermarkType)) {
                        checkAndAddNewDateWatermark();
                    } else if (TextType.SIMPLE.isEqual(strWatermarkType)) {
                        checkIfNewTextWatermarkCanBeAdded();
                    }
                });
                ab.setNegativeButton(getString(R.string.NO), (dialog, which) -> {
                    for (int i = 0; i < listWatermarkImageText.size(); i++) {
                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);

                        if (objWatermarkImageText.getObjWatermarkText() != null) {
                            WatermarkText objWatermarkText = listWatermarkImageText.get(i).getObjWatermarkText();
                            ObjTextStart = objWatermarkText.getStart();
                            ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
                            ObjText_TextView = objWatermarkText.getObjTextView();
                            ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
                            ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();

                            objTextParentLayout = objWatermarkText.getParentLayout();
                            bShadowColor = objWatermarkText.isbShadowColor();

                            isViewAllowToMove = true;
                            bOutOfTextSelected = false;
                            sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();
                            layoutForAddingWatermarksOnRuntime.invalidate();
                            listWatermarkImageText.remove(i);
                            listWatermarkImageText.add(0, objWatermarkImageText);
                            break;
                        }
                    }
                    dialog.dismiss();
                });

                break;
            case 6:
                ab.setMessage(R.string.cannot_proceed_without_watermarks);
                ab.setPositiveButton(getString(R.string.OK), null);
                break;
            // Removes every watermark view and clears the list, tokens and TemplateData before
            // loading the template from index 0.
            case 7:
                finalMsg = String.format(msg, "");
                ab.setTitle(strWatermarkType);
                ab.setMessage(finalMsg);
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (listWatermarkImageText.size() > 0) {
                        for (int i = 0; i < listWatermarkImageText.size(); i++) {
                            WatermarkImageText objWatermark = listWatermarkImageText.get(i);
                            if (objWatermark.getObjWatermarkImage() != null) {
                                layoutForAddingWatermarksOnRuntime.removeView(objWatermark.getObjWatermarkImage().getWatermarkImageView());
                            }
                            if (objWatermark.getObjWatermarkText() != null) {
                                layoutForAddingWatermarksOnRuntime.removeView(objWatermark.getObjWatermarkText().getParentLayout());
                            }

                        }
                        listWatermarkImageText.clear();
                        watermarkTypesAdded.clear();
                        textHashmap.clear();
                    }
                    nCurrentTemplateWatermarkIndex = 0;
                    addWatermarkMenuBottomSheet.hideMenu();
                    applyTemplateOnCanvas(data);
                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);
                break;
            case 8:
                finalMsg = String.format(msg, "");
                ab.setTitle(getString(R.string.ERROR));
                ab.setMessage(finalMsg);
                ab.setPositiveButton(getString(R.string.OK), null);
                break;
            // Lite swaps any existing autograph and its token before adding the recent item at
            // path.
            case 9:
                alertMsg = strWatermarkType.equalsIgnoreCase("autograph") ? getString(R.string.ID_ADD_AUTOGRAPH) : getString(R.string.watermark_replace_lable);
                finalMsg = String.format(msg, alertMsg);
                ab.setMessage(finalMsg);
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (strWatermarkType.equalsIgnoreCase("autograph")) {
                        if (CommonMethods.isWatermarkLite(CanvasActivity.this)) {
                            for (int i = 0; i < listWatermarkImageText.size(); i++) {
                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);

                                if (objWatermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase("autograph")) {
                                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                                        if (watermarkTypesAdded.get(j).equalsIgnoreCase("autograph")) {
                                            watermarkTypesAdded.remove(j);
                                            break;
                                        }
                                    }
                                    layoutForAddingWatermarksOnRuntime.removeView(objWatermarkImageText.getObjWatermarkImage().getWatermarkImageView());
                                    listWatermarkImageText.remove(i);
                                    break;
                                }
                            }
                            watermarkTypesAdded.add("autograph");
                        }

                        addRecentWatermarkFromThumbPath(path);
                    }
                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);
                break;
            // Opens the store page of the Pro app matching this Lite build.
            case 5:
                ab.setMessage(R.string.ID_BUY_PRO_VERSION);
                ab.setPositiveButton(R.string.ID_BUY_NOW, (dialog, which) -> {
                    if (Common.isConnectedWithInternet(myContext)) {
                        String marketpakage = "";
                        if (CommonMethods.isImageWatermarkLite(this)) {
                            marketpakage = "com.evtalor.ezywatermarkpro";
                        } else if (CommonMethods.isVideoWatermarkLite(this)) {
                            marketpakage = "com.evtalor.ezyvideowatermarkpro";
                        }
                        try {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + marketpakage)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + marketpakage)));
                        }
                    } else {
                        Common.showNetworkToast(getApplicationContext());
                    }
                    dialog.dismiss();
                });
                ab.setNegativeButton(R.string.ID_LATER, null);
                break;
            default:
                break;
        }
        AlertDialog ad = ab.create();
        ad.show();
    }

    /**
     * Toggles the add menu, hides the input panel, then hides the keyboard: from the field if the
     * input method accepts text, otherwise from the window when the layout listener saw it open.
     */
    public void closeSoftKeyBoard() {

        if (!addWatermarkMenuBottomSheet.isShowing())
            addWatermarkMenuBottomSheet.showMenu();
        else
            addWatermarkMenuBottomSheet.hideMenu();

        rlMainTextChangeTextBackground.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {// verify if the soft keyboard is open
            hideKeyboard(etMainTextChangeText);
        } else {
            if (!KeyboardNotVisible) {
                hideKeyboard();
            }
        }
    }

    private void hideKeyboard() {
        hideKeyboard(getWindow().getDecorView());
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void adjustsoftkeyboardand_EditTextPosition() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void removeGlobalLayoutListener() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

    }


    /**
     * Shows the full-screen ad first; its callback loads the next ad and starts image or video
     * export.
     */
    private void startExportOrSaveActivity() {
        getApp().showFullScreenAd(this, () -> {
            getApp().loadFullScreenAd();
            if (CommonMethods.isImageWatermark(getActivity()))
                saveImageWatermark();
            else if (CommonMethods.isVideoWatermark(getActivity()))
                saveVideoWatermark();
        });
    }

    /**
     * Packs export data into a parcelable: watermark list, canvas path and on-screen bounds, the
     * TemplateData map, template flags, and a PNG of bitmap in the temp folder. bitmap must
     * already hold the thumbnail from createTemplateThumbnail.
     */
    private void saveImageWatermark() {
        WMRect rect = new WMRect();
        rect.left = imageviewCanvas.getLeft();
        rect.top = imageviewCanvas.getTop();
        rect.bottom = imageviewCanvas.getBottom();
        rect.right = imageviewCanvas.getRight();

        Intent intent = new Intent(this, ExportOrSaveActivity.class);
        IntentImageParcelable obj = new IntentImageParcelable();
        obj.watermarksList = getWatermarkList();
        obj.templateJsonFile = templateJsonFile;
        obj.strCanvasImagePath = strCanvasImagePath;
        obj.canvasViewRect = rect;
        obj.textHashmap = textHashmap;
        obj.isOldTemplate = isOldTemplate;
        obj.oldTempBean = oldTempBean;
        String strBasepath = ImageUtils.getTempDirectory(myContext).getAbsolutePath();
        String strBaseImagePath = strBasepath + "/" + "temp_template_" + (String.valueOf(System.currentTimeMillis())) + ".png";
        ImageUtils.saveBitmapIntoFile(bitmap, strBaseImagePath, 1, 100, Bitmap.CompressFormat.PNG);
        obj.templateImageImage = strBaseImagePath;
        intent.putExtra("imageParcelable", obj);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "saveImageWatermark()", "Exception occurred", e, true);
            CommonMethods.showAlertDialog(this, null, getString(R.string.error_occured_try_again));

        }
    }

    /**
     * Captures the cropped overlay first, which replaces bitmap, then sends the video and overlay
     * paths with the same parcelable fields.
     */
    private void saveVideoWatermark() {
        createImageForMerging();
        WMRect rect = new WMRect();
        rect.left = imageviewCanvas.getLeft();
        rect.top = imageviewCanvas.getTop();
        rect.bottom = imageviewCanvas.getBottom();
        rect.right = imageviewCanvas.getRight();
        Intent intent = new Intent(this, ExportOrSaveActivity.class);
        intent.putExtra("videoPath", strVideoPath);
        intent.putExtra("isCanvasUpdated", true);
        intent.putExtra("videoImagePath", sSavedImagePaths);
        intent.putExtra("isImageWatermark", false);
        IntentImageParcelable obj = new IntentImageParcelable();
        obj.watermarksList = getWatermarkList();
        obj.templateJsonFile = templateJsonFile;

        obj.strCanvasImagePath = strCanvasImagePath;

        obj.canvasViewRect = rect;

        obj.textHashmap = textHashmap;
        obj.isOldTemplate = isOldTemplate;
        obj.oldTempBean = oldTempBean;
        String strBasepath = ImageUtils.getTempDirectory(myContext).getAbsolutePath();
        String strBaseImagePath = strBasepath + "/" + "temp_template_" + (String.valueOf(System.currentTimeMillis())) + ".png";
        ImageUtils.saveBitmapIntoFile(bitmap, strBaseImagePath, 1, 100, Bitmap.CompressFormat.PNG);
        obj.templateImageImage = strBaseImagePath;
        intent.putExtra("imageParcelable", obj);
        startActivity(intent);
    }

    /**
     * An empty name keeps the dialog open with a prompt, and a name already used shows an error;
     * otherwise the dialog closes and saving starts.
     */
    private void showTemplateNameDialog(TemplateGenerator.TemplateGeneratorListener listener) {
        TemplateNameDialog templateNameDialog = new TemplateNameDialog(this);
        templateNameDialog.setTemplateListener(new TemplateNameDialog.TemplateNameListener() {
            @Override
            public void onSaveTemplate(String template) {
                csTemplateName = template;
                if (csTemplateName.length() < 1) {
                    CommonMethods.showAlertDialog(getActivity(), getString(R.string.id_new_template),
                            getString(R.string.id_enter_template_name));
                    csTemplateName = "";
                } else {
                    ArrayList<File> list = new ArrayList<>();
                    TemplateUtils.getAllTemplateFolders(CanvasActivity.this, list);

                    if (TemplateUtils.templateAlreadyExists(TemplateUtils.getAllTemplateNames(list, getActivity()), csTemplateName)) {
                        CommonMethods.showDialogBox(CanvasActivity.this, getString(R.string.id_template_with_same_name_exists),
                                getString(R.string.id_set_template_name));
                        csTemplateName = "";
                    } else {
                        rlMainTextChangeTextBackground.setVisibility(View.GONE);
                        templateNameDialog.dismiss();
                        saveTemplate(listener);
                    }
                }
            }

            @Override
            public void onCancel() {
                rlMainTextChangeTextBackground.setVisibility(View.GONE);
                templateNameDialog.dismiss();
            }
        });

        templateNameDialog.show();
        CommonMethods.showKeyboardforDialog(templateNameDialog);
    }

    /**
     * Shows the progress dialog and hands the name, thumbnail, TemplateData map and watermark list
     * to TemplateGenerator, whose listener reports the result.
     */
    private void saveTemplate(TemplateGenerator.TemplateGeneratorListener listener) {
        progDailog.setMessage(getString(R.string.GEN_IMAGE));
        progDailog.show();
        ArrayList<WatermarkParcelable> mainList = getWatermarkList();
        TemplateGenerator templateGenerator = new TemplateGenerator(this, csTemplateName, oldTempBean, bitmap, isOldTemplate, textHashmap, mainList);
        templateGenerator.setListener(listener);
        templateGenerator.saveTemplate();
    }

    /**
     * Draws the container with the canvas view and logo overlay hidden, so the bitmap holds the
     * watermarks on a transparent layer. It stays null when no canvas view is found.
     */
    public void createTemplateThumbnail() {
        Logger.errorLog("ezyWM", "MainActivity:Creating Template Thumbnail", true);
        if (imageAppLogoVideo != null) {
            imageAppLogoVideo.setVisibility(View.INVISIBLE);
        }
        View viewMain = null;
        boolean isCanvasChangedFoundAndVisible = false;
        bitmap = null;
        if (layoutForAddingWatermarksOnRuntime != null) {
            for (int i = 0; i < layoutForAddingWatermarksOnRuntime.getChildCount(); i++) {
                viewMain = layoutForAddingWatermarksOnRuntime.getChildAt(i);
                if (viewMain.getId() == R.id.imageViewCanvas) {
                    viewMain.setVisibility(View.GONE);
                    isCanvasChangedFoundAndVisible = true;
                    break;
                }
            }
            if (viewMain != null && isCanvasChangedFoundAndVisible) {
                bitmap = Bitmap.createBitmap(layoutForAddingWatermarksOnRuntime.getWidth(), layoutForAddingWatermarksOnRuntime.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                layoutForAddingWatermarksOnRuntime.draw(c);
                viewMain.setVisibility(View.VISIBLE);
                Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail successfully created", true);
            }
        } else {
            Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail is null", true);
        }
        if (imageAppLogoVideo != null) {
            imageAppLogoVideo.setVisibility(View.VISIBLE);
        }
        Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail Created Successfully", true);
    }

    /**
     * Captures the layer with the canvas view hidden and crops the centred canvas area: a
     * 1080×2000 screen and 1080×607 canvas crop from (0, 696). It is saved as PNG, where the
     * quality value has no effect, to one fixed file that each export overwrites.
     */
    public void createImageForMerging() {
        Logger.errorLog("ezyWM", "MainActivity: creating Image for Merging:createImageForMerging", true);
        View viewTemp = null;
        bitmap = null;
        boolean isImageViewTempCanvasVisible = false;
        if (layoutForAddingWatermarksOnRuntime == null) return;
        for (int i = 0; i < layoutForAddingWatermarksOnRuntime.getChildCount(); i++) {
            viewTemp = layoutForAddingWatermarksOnRuntime.getChildAt(i);
            if (("" + viewTemp.getId()).equalsIgnoreCase("" + imageviewCanvas.getId())) {
                viewTemp.setVisibility(View.GONE);
                isImageViewTempCanvasVisible = true;
                break;
            }
        }
        if (viewTemp != null && isImageViewTempCanvasVisible) {
            bitmap = Bitmap.createBitmap(layoutForAddingWatermarksOnRuntime.getWidth(), layoutForAddingWatermarksOnRuntime.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            layoutForAddingWatermarksOnRuntime.draw(c);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // crop the centered canvas area out of the full-screen layout
            float cropViewHeight = (CommonMethods.fScreenHeight - canvasHeight) / 2;
            float cropViewWidth = (CommonMethods.fScreenWidth - newCanvasWidth) / 2;
            Bitmap noInjection = Bitmap.createBitmap(bitmap, (int) cropViewWidth,
                    (int) cropViewHeight, (int) newCanvasWidth, (int) canvasHeight);
            noInjection.compress(Bitmap.CompressFormat.PNG, 60, bs);
            File file = new File(getApplicationContext().getFilesDir() + "/" + ".EzyWatermarktestimage.png");
            try {
                file.createNewFile();
                sSavedImagePaths = file.getAbsolutePath();

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bs.toByteArray());
                }
            } catch (IOException e) {
                Logger.writeExceptionLog(getClass().getSimpleName(), "createImageForMerging()", "IOException", e, true);
            }
            viewTemp.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts the entries in list order, newest first, into parcelables with image or text parts
     * attached; the text part gets the list index.
     */
    private ArrayList<WatermarkParcelable> getWatermarkList() {
        ArrayList<WatermarkParcelable> selectedWatermarksList = new ArrayList<>();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);
            WatermarkParcelable objParcelable = new WatermarkParcelable(objWatermarkImageText, objWatermarkImageText.getWatermarkLogoPath(), objWatermarkImageText.getStrWatermarkTypeName(), objWatermarkImageText.getWatermarkAlpha(), objWatermarkImageText.getWatermarkRect());
            if (objWatermarkImageText.getObjWatermarkImage() != null) {
                WatermarkImageParcelable objParcelableImage = new WatermarkImageParcelable(objWatermarkImageText.getObjWatermarkImage(), objWatermarkImageText.getObjWatermarkImage().getImageViewRectSize());
                objParcelable.setWatermarkImage(objParcelableImage);
                objParcelable.setWatermarkRect(objWatermarkImageText.getObjRectFImaveView());
            }
            if (objWatermarkImageText.getObjWatermarkText() != null) {
                WatermarkTextParcelable objParcelableText = new WatermarkTextParcelable(this, i, objWatermarkImageText.getObjWatermarkText());
                objParcelable.setWatermarkText(objParcelableText);
                objParcelable.setPointTextView(objWatermarkImageText.getObjPointTextView());
            }

            selectedWatermarksList.add(objParcelable);
        }
        return selectedWatermarksList;
    }

    /**
     * Skipped for Pro or when ads are off. Each resume loads a banner and replaces the container's
     * contents, detaching the view from any old parent first.
     */
    private void showAdsOnLiteVersion() {
        if (CommonMethods.isWatermarkPro(this) || Settings.get().areAdsDisabled()) {
            return;
        }
        BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadBannerAd(() -> {
            View adView = bannerAd.getBannerAd();
            if (null == adView) {
                return;
            }
            if (null != adView.getParent() && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlAdLayout.removeAllViews();
            rlAdLayout.addView(adView, lp);
        });
    }

    /**
     * True for the plain and date text types, case-insensitive.
     */
    private boolean isTextType(String strWatermarkTypeName) {
        return strWatermarkTypeName.equalsIgnoreCase(TextType.SIMPLE.getTextValue()) || strWatermarkTypeName.equalsIgnoreCase(TextType.DATE.getTextValue());
    }
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Restarts from savedMatrix, scales about the pivot, records scale data in TemplateData when
     * an index is selected, and writes the working copy back into the entry.
     */
    private void resizeImage(float scale, PointF pivotPoint) {

        objMatrix.set(savedMatrix);
        Rect re = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);

        objMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
        if (indexPos != -1) {
            TemplateData html = textHashmap.get(objImageView.getId());
            html.Transformations[0] = pivotPoint.x;
            html.Transformations[1] = pivotPoint.y;
            html.Transformations[2] = scale;
            html.Transformations[3] = re.width();
            html.Transformations[4] = re.height();
            html.Transformations[10] = 1;
        }
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);
        objImageView.setImageMatrix(objMatrix);
        int currentViewId = objImageView.getId();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImage objWatermarkImage = listWatermarkImageText.get(i).getObjWatermarkImage();
            if (objWatermarkImage != null && objWatermarkImage.getWatermarkImageView().getId() == currentViewId) {
                objWatermarkImage.setImageviewWater(objImageView);
                objWatermarkImage.setImageViewRect(objImageViewRect);
                objWatermarkImage.setMatrix(objMatrix);
                objWatermarkImage.setStart(objStart);
                objWatermarkImage.setSavedMatrix(objSavedMatrix);
                listWatermarkImageText.get(i).setObjRectFImaveView(objImageViewRect);
            }
        }
        objImageView.setImageMatrix(objMatrix);
    }

    /**
     * Recomputes the rect from objMatrix and stores rect, drag origin, pivot, drawable size and
     * the transform flag in the selected image's entry and TemplateData. The pivot comes from
     * objImageView.getMatrix(), the view's own matrix.
     */
    private void postResizeImage() {
        Rect re = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);
        float[] valuesObjMatrix = new float[9];
        objMatrix.getValues(valuesObjMatrix);
        int currentViewId = objImageView.getId();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {

            WatermarkImageText objWatermarkImage1 = listWatermarkImageText.get(i);
            if (objWatermarkImage1.getObjWatermarkImage() == null) continue;
            if (objWatermarkImage1.getObjWatermarkImage().getWatermarkImageView().getId() == currentViewId) {
                PointF objpointImagePivot = getCenterPivotOfImageView(objImageView, objImageView.getMatrix());
                WatermarkImage objWatermarkImage = objWatermarkImage1.getObjWatermarkImage();
                objWatermarkImage.setImageviewWater(objImageView);
                objWatermarkImage.setImageViewRect(objImageViewRect);
                objWatermarkImage.setMatrix(objMatrix);
                objWatermarkImage.setStart(objStart);
                objWatermarkImage.setSavedMatrix(objSavedMatrix);

                objWatermarkImage1.setObjRectFImaveView(objImageViewRect);

                TemplateData html = textHashmap.get(objImageView.getId());

                html.img_PointXY[0] = objStart.x;
                html.img_PointXY[1] = objStart.y;
                html.img_rect_map2[0] = objImageViewRect.left;
                html.img_rect_map2[1] = objImageViewRect.right;
                html.img_rect_map2[2] = objImageViewRect.top;
                html.img_rect_map2[3] = objImageViewRect.bottom;
                html.Transformations[0] = objpointImagePivot.x;
                html.Transformations[1] = objpointImagePivot.y;
                html.Transformations[3] = objImageView.getDrawable().getBounds().width();
                html.Transformations[4] = objImageView.getDrawable().getBounds().height();
                html.Transformations[5] = objStart.x;
                html.Transformations[6] = objStart.y;
                html.Transformations[8] = objpointImagePivot.x;
                html.Transformations[9] = objpointImagePivot.y;
                html.Transformations[10] = 1;
            }
        }

    }

    /**
     * A user drag seeks live. A programmatic change with a pending target seeks there and clears
     * the target.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.e(".......................", "..................");
        Log.e(" onProgressChanged ", " onProgressChanged ");
        Log.e(" seekBar ", seekBar.getProgress() + "");
        Log.e(" progress ", progress + " ");
        Log.e(" fromUser ", fromUser + " ");
        Log.e(".......................", "..................");

        if (syncProgress > 0 && !fromUser) {
            int prog = syncProgress;
            syncProgress = 0;

            Log.e(".......................", "..................");
            Log.e(" progress........ ", " progress...... " + prog);
            Log.e(".......................", "..................");

            mediaPlayer.seekTo(prog);

            String durationText = CommonMethods.millisecondTime(prog).trim();

            txtvMainMenuVideoProgress.setText(durationText);

            progress = prog;
        }
        if (fromUser) {

            mediaPlayer.seekTo(progress);
            String durationText = CommonMethods.millisecondTime(progress).trim();

            txtvMainMenuVideoProgress.setText(durationText);

        }
    }

    /**
     * Stores the position as the pending target, seeks there and starts the ticker.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        syncProgress = seekBar.getProgress();

        int currentProgress = seekBar.getProgress();

        mediaSeekBar.setProgress(currentProgress);

        mediaPlayer.seekTo(currentProgress);

        String durationText = CommonMethods.millisecondTime(currentProgress).trim();

        txtvMainMenuVideoProgress.setText(durationText);

        updateProgressBar();
    }

    /**
     * Posts the ticker to run at once; it then reposts itself every 500 ms.
     */
    public void updateProgressBar() {
        updateProgressBarHandler.postDelayed(mUpdateTimeTask, 0L);
    }

    /**
     * On release the position becomes the pending target again, and the ticker applies it on its
     * next run.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        syncProgress = seekBar.getProgress();
        int currentProgress = seekBar.getProgress();
        mediaSeekBar.setProgress(currentProgress);
        mediaPlayer.seekTo(currentProgress);
        String durationText = CommonMethods.millisecondTime(currentProgress).trim();
        txtvMainMenuVideoProgress.setText(durationText);

        updateProgressBar();
    }

    /**
     * Resets the label and seek bar, stops the ticker and shows the play icon.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        txtvMainMenuVideoProgress.setText("00:00:00");
        mediaSeekBar.setProgress(0);
        updateProgressBarHandler.removeCallbacks(mUpdateTimeTask);
        btnPlayMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_icon));
    }

    /**
     * Starts and immediately pauses, leaving the player ready at position 0.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        try {

            mp.setScreenOnWhilePlaying(true);

            txtvMainMenuVideoProgress.setText(CommonMethods.millisecondTime(0L).trim());

            mediaSeekBar.setProgress(0);

            mp.start();

            mp.pause();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The surface lifecycle owns the player: created and changed each release any old player and
     * build a new one on vidHolder, only surfaceChanged prepares it, and destroyed releases it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {

            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(vidHolder);
            mediaPlayer.setDataSource(strVideoPath);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(vidHolder);
            mediaPlayer.setDataSource(strVideoPath);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Releases the player and clears the static reference, so the next surface or play press
     * builds a new one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {

            mediaPlayer.release();
            mediaPlayer = null;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
