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

/**
 * The activity is its own listener for clicks, seek bar changes, media player prepare and
 * completion, and surface lifecycle events.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    /**
     * Touch modes held in mode, which starts at NONE; ZOOM is declared below with the same scheme.
     */
    private static final int NONE=0;
    private static final int DRAG=1;
    /**
     * Static and public, so the mute state is shared across instances and readable from other
     * classes for the life of the process.
     */
    public static boolean muted;
    private static final int ZOOM=2;
    /**
     * Static, so one player is shared by every instance of this activity and outlives any single
     * instance; releasing or replacing it affects them all.
     */
    private static MediaPlayer mediaPlayer;
    private int oldKeyboardHeight;
    private Bitmap bitmapa;
    BlurView blurView;
    private ImageView imageviewCanvas,imageAppLogoVideo;
    private ImageView btnPlayMainMenu;
    private TempBean oldTempBean;
    private LinearLayout objTextParentLayout;
    private LinearLayout parentLayout;
    private TextView ObjText_TextView;
    private TextView objTextView;

    private TextView tvShowChangedWatermarkOpecityPercentage;

    private WatermarkImageView objImageView;

    private RectF objImageViewRect;
    private Matrix objSavedMatrix = new Matrix();
    private LinearLayout rlMainMenuMediaController;
    private Rect currentImage;
    private Rect mainCanvas;
    private View backgroundTintView;
    private ProgressBar progressBar;
    private OnEnterPressedListener onEnterPressedListener;
    private View btnAddWatermarkMenu;
    private float imageWidth;
    private float imageHeight;
    private float ratioHeight;
    private float ratioWidth;
    private Matrix tempMatrixForAlignment;
    private float xOffsetForAlignment;
    private SeekBar mediaSeekBar;
    private int syncProgress;
    private View layoutBottomBar;
    private RelativeLayout rootView;
    private RelativeLayout rlAdLayout;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private EditText etMainTextChangeText;
    private RelativeLayout rlMainTextChangeTextBackground;
    private Animation slideDownBottomBarAnimation,slideUpBottomBarAnimation;
    private TextView txtvMainMenuVideoProgress;
    private Bitmap bitmap;
    private RelativeLayout rlMainShowOpecityChange;
    private TemplateData templateData;
    private ProgressDialog progDailog;
    private Button mute_btn;

    /**
     * Receives the entered text when the user confirms input with enter.
     */
    interface OnEnterPressedListener{
        void onEnterPressed(String text);
    }

    private Activity myContext = null;
    private MenuView addWatermarkMenuBottomSheet = null;
    private ImageWatermarkMenu imageWatermarkMenu = null;
    private TextWatermarkMenu textWatermarkMenu = null;
    private final VideoPlayerState videoPlayerState = new VideoPlayerState();
    private PointF objStart;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * posted progress updates run on that thread.
     */
    private final Handler updateProgressBarHandler = new Handler();
    /**
     * Read once when the activity is constructed; later changes to CommonMethods.fScreenHeight are
     * not seen here.
     */
    private final int screenHeightWithoutStatusBar = CommonMethods.fScreenHeight;
    private int iOutOfImageSelectedCount;
    private int iOutOfTextSelectedCount;
    private float[] matrixValuesForAlignment;
    private int ObjTextTextViewTemporaryHeight;
    private int ObjTextTextViewTemporaryWidth;
    /**
     * Fixed at two slots.
     */
    private final float[] initValuesForAlignment = new float[2];

    private float xValueForAlignment = 0;
    private float yValueForAlignment = 0;
    private String strCanvasImagePath = "";
    private SurfaceHolder vidHolder;
    /**
     * Final references, so these lists are cleared and refilled rather than replaced, and any
     * holder of them keeps seeing current contents.
     */
    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private float windowWidth;
    private float windowHeight;
    private boolean QRCODE_ACTIVE = false;
    private RelativeLayout.LayoutParams params = null;
    private String strLogoImagePath = "";
    private int iIDForWatermarks = 0;
    private String optionSelectedForLoggingPurpose = "";
    private boolean isTemplate = false;
    private boolean isFromSendIntent = false;
    private boolean isCurrentWatermarkAddedAsRecent = true;
    private boolean KeyboardNotVisible = true;
    private boolean EditTextCheck = false;
    private boolean isNewTextWatermarkAdded = false;
    private boolean isOldTemplate = false;
    private boolean isFromBatchWatermark = false;
    private String csTemplateName = "";
    private String csCurrentWatermarkType = "";
    private String strWatermarkTypeName = "";
    private float newCanvasWidth = 0;
    private float newCanvasHeight = 0;
    private float canvasWidth = 0;
    private float canvasHeight = 0;
    private float fPreviousRotationAngle = 0;
    private boolean SelectedImgCheck = false;
    /**
     * Starts at -1, which matches no list index until a real position is stored.
     */
    private int indexPos = -1;
    private boolean isViewAllowToMove = false;
    private boolean bWatermarkImageTextSelectedOnEachOther = false;
    public  boolean isWatermarkImageDrage = false;
    private boolean bOutOfTextSelected = false;
    private boolean bOutOfImageSelected = false;
    private int text_rotation_angle;
    private boolean ObjTextSaveTextViewSizeOnce = false;
    private boolean bShadowColor = false;

    private boolean bIsTextviewAddedonScreen = false;
    private boolean isImageAligned = false;

    private boolean FirstRotation=true;
    private boolean isImageFirstRotation=true;
    private float oldDist=1f;
    private int lastRotationPoint;
    private int mode = NONE;
    private String sSelectedWatermarkType = "";

    private int startTouchFrom;
    private String strVideoPath;
    private final Matrix savedMatrix =new Matrix();
    private Matrix objMatrix = new Matrix();
    private PointF ObjTextStart =new PointF();
    private double dTextViewSizeOffset = 5;
    private float fTextViewSize;
    private float fTextviewRatioShadowHieght;
    private float fTextviewShadowRadius;
    private float fImageviewAlphaValue;

    private float fingersDownRot;


    private int nCurrentTemplateWatermarkIndex;


    /**
     * Starts as an empty array rather than null, so its length reads 0 before any template is
     * loaded.
     */
    private JSONArray currentTemplateWatermarksJsonArray = new JSONArray();
    private String sSavedImagePaths;
    private String templateFolderPath = "";

    /**
     * Keyed by Integer; putting an existing key replaces its TemplateData.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    private final List<File> templateJsonFile = new ArrayList<>();
    /**
     * Zero until the source video's size is known.
     */
    private int nOriginalVideoWidth = 0,nOriginalVideoHeight = 0;

}
