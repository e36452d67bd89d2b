package com.evtalor.ezywatermarklite.NewDesign2021;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezyvideowatermarklite.utils.VideoPlayerState;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.ImageProcess;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;
import java.io.IOException;

public class CanvasActivity extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {


	private ImageView btnPlayMainMenu;
	private Button mute_btn;
	private LinearLayout rlMainMenuMediaController;
	private TextView txtvMainMenuVideoProgress;
	private SeekBar mediaSeekBar;
	private final Handler updateProgressBarHandler = new Handler();
	private ImageView imageAppLogoVideo = null;
	private View btnAddWatermarkMenu;
	private EditText etMainTextChangeText;
	private ImageView imageviewCanvas;
	private View layoutBottomBar;
	private RelativeLayout layoutForAddingWatermarksOnRuntime;
	private int oldKeyboardHeight;
	private ProgressDialog progDailog;
	private ProgressBar progressBar;
	private RelativeLayout rlAdLayout;
	private RelativeLayout rlMainTextChangeTextBackground;
	private RelativeLayout rootView;
	private String strVideoPath;
	private int syncProgress;
	private Activity myContext = null;
	private MenuView addWatermarkMenuBottomSheet = null;
	private ImageWatermarkMenu imageWatermarkMenu = null;
	private TextWatermarkMenu textWatermarkMenu = null;
	private String strCanvasImagePath = "";

	private RelativeLayout.LayoutParams params = null;
	private boolean isTemplate = false;
	private boolean isFromSendIntent = false;
	private boolean KeyboardNotVisible = true;
	private boolean EditTextCheck = false;
	private boolean isOldTemplate = false;
	private boolean isFromBatchWatermark = false;

	private float newCanvasWidth = 0;
	private float newCanvasHeight = 0;
	private float canvasWidth = 0;
	private float canvasHeight = 0;

	private int nOriginalVideoWidth = 0, nOriginalVideoHeight = 0;

	// To render in canvas (original video)
	private final VideoPlayerState videoPlayerState = new VideoPlayerState();
	private SurfaceHolder vidHolder;
	/**
	 * Static, so one player is shared by every instance of this activity and outlives it.
	 * setCanvasImagePath creates a player only while this is null.
	 */
	private static MediaPlayer mediaPlayer;
	private TextView tvShowChangedWatermarkOpecityPercentage;
	private RelativeLayout rlMainShowOpecityChange;
	private Animation slideDownBottomBarAnimation, slideUpBottomBarAnimation;
	private Bitmap bitmap;
	BlurView blurView;


	/**
	 * Detects the soft keyboard by comparing the visible window frame with the stored screen
	 * height. A gap over 100 px counts as a keyboard. For example, a 2000 px screen with a 1200 px
	 * visible frame gives 800, so the text edit panel is shown.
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

				// A change in visible height, such as the keyboard resizing, clears the flag so
				// the panel is placed again. Otherwise it is placed only once per keyboard
				// appearance, which avoids resetting layout params on every layout pass.
				if (EditTextCheck) {
					if (r.height() != oldKeyboardHeight) {
						EditTextCheck = false;
					}
				}

				if (!EditTextCheck) {
					RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) rlMainTextChangeTextBackground.getLayoutParams();
					// Puts the panel's bottom edge on the keyboard's top edge. For example, a 1200
					// px visible frame and a 150 px panel give a top margin of 1050. This relies
					// on the panel having a fixed pixel height in its layout params.
					par.topMargin = r.height() - par.height;
					rlMainTextChangeTextBackground.setLayoutParams(par);
					oldKeyboardHeight = r.height();
					EditTextCheck = true;
				}
			} else {
				KeyboardNotVisible = true;
				rlMainTextChangeTextBackground.setVisibility(View.GONE);
			}
		}
	};

	private Rect mainCanvas;
	/**
	 * Reposts itself every 500 ms whatever the player state, so it keeps running until it is
	 * removed from the handler.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			String strProgress;
			if (mediaPlayer == null) {
				txtvMainMenuVideoProgress.setText("00:00:00");
			} else if (mediaPlayer.isPlaying()) {
				// A positive syncProgress is a pending seek in milliseconds. It is applied once
				// and then cleared, so a value of 0 means no pending seek.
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
					// Position is in milliseconds, the same unit as the seek bar maximum set from
					// the video duration.
					long totalDuration = mediaPlayer.getCurrentPosition();
					strProgress = CommonMethods.millisecondTime(totalDuration).trim();
					txtvMainMenuVideoProgress.setText(strProgress);
					mediaSeekBar.setProgress((int) totalDuration);
				}
			}
			updateProgressBarHandler.postDelayed(this, 500);
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so the layout is inflated after the
		// language update.
		CommonMethods.updateAppLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canvas);
		getApp().loadFullScreenAd();

		myContext = this;
		uiInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showAdsOnLiteVersion();
	}

	private void uiInit() {


		View textwaterMarkMenuView = findViewById(R.id.layoutTextWatermarkMenu);
		View imageWatermarkMenuView = findViewById(R.id.layoutImageWatermarkMenu);

		rlAdLayout = (RelativeLayout) findViewById(R.id.adLayout);

		addWatermarkMenuBottomSheet = new MenuView(CanvasActivity.this, getActivity());
		LinearLayout menubar = findViewById(R.id.menubar);
		menubar.addView(addWatermarkMenuBottomSheet);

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
		btnPlayMainMenu.setOnClickListener(this);

		mute_btn = (Button) findViewById(R.id.mute_btn);
		Common.genericSelector(mute_btn);
		mute_btn.setOnClickListener(this);

		mediaSeekBar = (SeekBar) findViewById(R.id.mediaSeekBar);
		mediaSeekBar.setOnSeekBarChangeListener(this);
		btnAddWatermarkMenu = findViewById(R.id.btnAddWatermarkMenu);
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

		// Only an ACTION_SEND intent with a video/ or image/ MIME type counts as shared input.
		if (getIntent().getAction() != null && Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
			if (getIntent().getType().startsWith("video/") || getIntent().getType().startsWith("image/")) {
				isFromSendIntent = true;
			}
		}
		Bundle extras = getIntent().getExtras();
		if (isFromSendIntent) {
			if (getIntent().getType() != null && getIntent().getType().startsWith("video/")) {
				Logger.errorLog("ezyWM", "MainActivity:User Shared Image from Gallery:SENDINTENT:", true);
				strVideoPath = CommonMethods.getSharedFilePath(getIntent(), myContext);

			}
		}
		if(extras != null){
			isFromBatchWatermark = extras.getBoolean("SelectTemplate",false);
		}
		// A shared file never reads the template extras: isTemplate stays false and isOldTemplate
		// is forced true, which skips orientation handling in setCanvasImagePath.
		if (!isFromSendIntent && extras != null) {
			isOldTemplate = extras.getBoolean("isOldTemplate", false);
			isTemplate = extras.getBoolean("isTemplate", false);
		}
		else
			isOldTemplate = true;
		TextView btnExport = (TextView) findViewById(R.id.btnExport);

		if (isTemplate) {
			addWatermarkMenuBottomSheet.setBtnExportText(R.string.SAVE);
		}
		btnExport.setOnClickListener(this);

		findViewById(R.id.btnMainTextChangeTextDone).setOnClickListener(this);

		progDailog = new ProgressDialog(myContext);
		adjustsoftkeyboardand_EditTextPosition();

		setAddWatermarkMenuListener();
		setTextWatermarkMenuListener();
		setImageWatermarkMenuListener();

		// Runs after the views and menu listeners are set up, because it adds the canvas views and
		// can show the menu.
		setCanvasImagePath(getIntent());

		slideDownBottomBarAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		slideUpBottomBarAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		final Handler handler = new Handler(Looper.getMainLooper());
		// Delays the opening menu animation by 300 ms on the main thread.
		handler.postDelayed(() -> {
			addWatermarkMenuBottomSheet.startingAnimation(0);
		}, 300);
	}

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

	private BlurAlgorithm getBlurAlgorithm() {
		// RenderEffect blur needs API 31. Older devices use the RenderScript version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) // API Level 31 and above
			return  new RenderEffectBlur();
		else
			return new RenderScriptBlur(this);
	}

	/**
	 * Chooses the source path (an intent extra, or the shared file for send intents), prepares
	 * either the image or the video player, then builds the matching canvas. Template mode always
	 * takes the image branch, even in video watermark mode.
	 */
	private void setCanvasImagePath(final Intent intent) {
		if (!isFromSendIntent) {
			if (CommonMethods.isImageWatermark(CanvasActivity.this) || isTemplate) {
				strCanvasImagePath = intent.getStringExtra("canvasPicturePath");
			} else if (CommonMethods.isVideoWatermark(CanvasActivity.this))
				strVideoPath = intent.getStringExtra("videoPath");
		} else
			strCanvasImagePath = CommonMethods.getSharedFilePath(intent, myContext);

		if (CommonMethods.isImageWatermark(CanvasActivity.this) || isTemplate) {
			if(strCanvasImagePath!=null)
			CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(CanvasActivity.this, strCanvasImagePath, true,isTemplate);
			if (!isOldTemplate) {
				final int orientation = CommonMethods.getOrientationOfImage(strCanvasImagePath);
				final String failurePath = Common.getCacheDirectory(CanvasActivity.this).getAbsolutePath();
				// An orientation of 0 means no correction is applied.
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
				// Preparation is asynchronous. Playback setup continues in onPrepared, and any
				// exception here is only printed.
				mediaPlayer.prepareAsync();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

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

			// A null path throws here and ends up in the catch below, so no canvas is built.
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
				double duration = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:Video Width = " + videoWidth, true);
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:Video Height = " + videoHeight, true);

				rlMainMenuMediaController.setVisibility(View.VISIBLE);
				mediaSeekBar.setMax((int) duration);

				// Swaps width and height for rotated streams, so that a 1920x1080 recording tagged
				// 90° is laid out as 1080x1920.
				if (rotation == 90 || rotation == 270) {
					int temp = videoWidth;
					videoWidth = videoHeight;
					videoHeight = temp;
				}
				videoPlayerState.setVideoWidth(videoWidth);
				videoPlayerState.setVideoHeight(videoHeight);

				metaRetriever.release();
				metaRetriever = null;

				float fVideoWidth = videoWidth;
				float fVideoHeight = videoHeight;

				nOriginalVideoWidth = videoWidth;
				nOriginalVideoHeight = videoHeight;

				float ratio, wRatio, hRatio;
				wRatio = fViewWidth / fVideoWidth;
				hRatio = fViewHeight / fVideoHeight;

				// Landscape or square video is scaled to the screen width, and portrait video to
				// the screen height. For example, on a 1080x2000 screen a 1920x1080 video gives a
				// ratio of 0.5625 and a canvas of 1080x607.5.
				if (fVideoWidth >= fVideoHeight) {
					ratio = wRatio;
				} else {
					ratio = hRatio;
				}

				newCanvasHeight = ratio * fVideoHeight;
				newCanvasWidth = ratio * fVideoWidth;

				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:newCanvasHeight = " + newCanvasHeight, true);
				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView:newCanvasWidth = " + newCanvasWidth, true);

				// A second pass keeps the canvas inside the screen. For example, a 1080x1920 video
				// on a 1080x2000 screen first becomes 1125x2000, then is multiplied by 0.96 to
				// 1080x1920.
				if (newCanvasWidth > fViewWidth) {
					ratio = fViewWidth / newCanvasWidth;
					newCanvasHeight = ratio * newCanvasHeight;
					newCanvasWidth = ratio * newCanvasWidth;
				} else if (newCanvasHeight > fViewHeight) {
					ratio = fViewHeight / newCanvasHeight;
					newCanvasHeight = ratio * newCanvasHeight;
					newCanvasWidth = ratio * newCanvasWidth;
				}
				// Replaces the rotated original size stored above with the scaled on-screen size.
				// The original stays in nOriginalVideoWidth/Height.
				videoPlayerState.setVideoWidth((int) newCanvasWidth);
				videoPlayerState.setVideoHeight((int) newCanvasHeight);

				Bitmap bmpCanvasImage;
				// Creates a transparent bitmap the size of the canvas, saved as the canvas image
				// path. The casts truncate, and a size of 0 makes createBitmap throw into the
				// outer catch.
				bmpCanvasImage = Bitmap.createBitmap((int) newCanvasWidth, (int) newCanvasHeight, Bitmap.Config.ARGB_8888);
				strCanvasImagePath = Common.saveTransparentImage(bmpCanvasImage, myContext);
				final SurfaceView videoSurface = new SurfaceView(this);

				// Sets the id to identify the video view.
				videoSurface.setId(R.id.videoSurface);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoSurface.setLayoutParams(params);

				imageviewCanvas = new ImageView(this);
				imageviewCanvas.setId(R.id.imageViewCanvas);
				imageviewCanvas.setLayoutParams(params);

				canvasWidth = newCanvasWidth;
				canvasHeight = newCanvasHeight;

				// This is the same LayoutParams object as params, so the surface and the image
				// view share one instance, and these sizes apply to both.
				RelativeLayout.LayoutParams videoSurfaceParams = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
				videoSurfaceParams.width = (int) newCanvasWidth;
				videoSurfaceParams.height = (int) newCanvasHeight;

				videoSurface.setLayoutParams(videoSurfaceParams);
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
				// Added after the surface, so the transparent image view sits on top and receives
				// the canvas clicks.
				layoutForAddingWatermarksOnRuntime.addView(imageviewCanvas);

				// mainCanvas ends up holding the image view's hit rectangle, not the surface's.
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
				// This activity receives the surface lifecycle callbacks for the video holder.
				vidHolder.addCallback(this);

				Logger.errorLog("ezyWM", "MainActivity:Video Added On Canvas: VideoWidth=" + videoWidth + " VideoHeight=" + videoHeight + " Duration=" + duration + " Rotation=" + rotation, true);

				addWatermarkMenuBottomSheet.showMenu();

				Logger.errorLog("ezyWM", "MainActivity:addCanvasVideotoView Finished:", true);

				addBackgroundTintView();

			}
			if (isFromSendIntent)
				rlMainMenuMediaController.setVisibility(View.VISIBLE);

			// The lite watermark logo is added unless RemoveLogo equals "YES", ignoring case.
			if (CommonMethods.isVideoWatermarkLite(CanvasActivity.this))
				if (!Settings.get().getRemoveLogo().equalsIgnoreCase("YES"))
					addAppLogoToCanvas();
		} catch (Exception e) {
			Logger.errorLog("ezyWM", "MainActivity:addCanvasImagetoViewException:" + e.getMessage(), true);
		}
	}

	/**
	 * Builds a transparent overlay the size of the canvas and draws the app logo in its top right
	 * corner, 10 dp below the top edge. The logo width is 28.3% of the canvas width, so a 1080 px
	 * canvas gives a 305 px logo. Any failure is only printed, and no logo view is added.
	 */
	private void addAppLogoToCanvas() {
		try {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageAppLogoVideo = new ImageView(CanvasActivity.this);
			// The bitmap starts at the original video size and is then rescaled to the on-screen
			// canvas size.
			Bitmap scaleBmp = Bitmap.createBitmap(nOriginalVideoWidth, nOriginalVideoHeight, Bitmap.Config.ARGB_8888);
			scaleBmp = Bitmap.createScaledBitmap(scaleBmp, (int) canvasWidth, (int) canvasHeight, true);
			Bitmap appLogo = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_video_lite);
			int fAppLogoNewWidth = (int) (canvasWidth * 0.283F);
			appLogo = CommonMethods.resizeBitmap2(CanvasActivity.this, appLogo, fAppLogoNewWidth);
			Canvas canvas = new Canvas(scaleBmp);
			float paddingBottom = CommonMethods.dpToPx(10, CanvasActivity.this);
			paddingBottom = (paddingBottom / canvasHeight) * canvasHeight;
			canvas.drawBitmap(appLogo, scaleBmp.getWidth() - appLogo.getWidth(), paddingBottom, new Paint());
			imageAppLogoVideo.setImageBitmap(scaleBmp);
			layoutForAddingWatermarksOnRuntime.addView(imageAppLogoVideo, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
