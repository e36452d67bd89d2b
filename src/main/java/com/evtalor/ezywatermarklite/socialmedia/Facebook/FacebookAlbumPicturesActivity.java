/*
 * Shows the photos of one Facebook album in a grid and turns a tapped photo into a local JPEG for
 * the canvas or watermark flow. After an optional licensing check that reports back through
 * handler1, setMainContent inflates the layout and uiInit reads the album id from the intent and
 * starts getPhotosFromAlbum. Each page is fetched on its own single-thread executor:
 * populateListsWithJsonArrayDataX parses it, appends it to lAlbumPicturesList on the UI thread and
 * requests the next page by its cursor link until paging ends. A tap loads the photo, writes it
 * under the app's Facebook image folder, then opens the editor or returns the path, depending on
 * FacebookAlbumActivity.sTypeMethod.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.custom.ServiceHandler;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumPicturesActivity extends BaseActivity
		implements View.OnClickListener {

	private static final String TAG = "EVTALOR_LOG";

	/**
	 * Stays null until the first page's UI callback creates it, so the page merge in
	 * populateListsWithJsonArrayDataX checks for null before refreshing.
	 */
	FacebookAlbumPicturesAdapter facebookAlbumPicturesAdapter;
	/**
	 * The adapter reads this same list. Pages are read on a background thread, then appended to it
	 * and the grid is refreshed on the UI thread.
	 */
	private final List<FacebookAlbumPicturesData> lAlbumPicturesList = new ArrayList<FacebookAlbumPicturesData>();
	private GridView gvFacebookAlbumPictures;
	private TextView tvFacebookAlbumPicturesHeaderText;

	/**
	 * One field shared by the page loader and the tap handler; each initProgressDialog call
	 * replaces it, so later dismiss calls act on the most recently shown dialog.
	 */
	private ProgressDialog progDailog = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	String sFacebookAlbumID;
	private ServiceHandler sh;
	/**
	 * Taken from the "from" intent extra; when true, the watermark flow finishes without setting a
	 * result for the caller.
	 */
	private boolean checkTemp = false;
	Context myContext;
	private Handler mHandler;

	String nextData= null;
	/**
	 * Holds the "next" link of the last parsed page, or null when paging has ended or no page has
	 * been parsed yet.
	 */
	String nextDataURL = null;

	/**
	 * checkx becomes -1 once paging ends and then blocks further fetches; length is the size of
	 * the last parsed page, added into arrayData for each later page; count is only used in a log
	 * line.
	 */
	private int arrayData = 0, length=0, checkx = 0, count =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the layout inflated later uses the chosen language.
		CommonMethods.updateAppLanguage(this);
		super.onCreate(savedInstanceState);
		// With the licence check on, nothing is shown until handler1 receives the check's result;
		// otherwise the grid is shown at once.
		if (Common.CHECK_LIECENCSE_TEST) {
			mHandler = new Handler();
			try {
				Common.appLicensing(FacebookAlbumPicturesActivity.this, handler1);
			} catch (Exception e) {
				Log.e("License", e.getMessage());
			}
		} else {
			mHandler = new Handler();
			setMainContent("test");
		}
	}

	public void setMainContent(final String result) {
		// Only this exact text, ignoring case, keeps the layout out; any other string, including
		// the error text built in handler1, shows the grid and starts loading.
		if (result.equalsIgnoreCase("Don't allow the user access")) {
			// access denied: the screen stays empty
		} else {
			setContentView(R.layout.activity_facebook_album_pictures);
			CommonMethods.setLayoutDirection(getWindow());
			uiInit();
		}
	}

	private void uiInit() {
		try {
			if (!ImageLoader.getInstance().isInited())
				ImageLoader.getInstance().init(
						ImageLoaderConfiguration.createDefault(this));

			// init
			tvFacebookAlbumPicturesHeaderText = (TextView) findViewById(R.id.tvFacebookAlbumPicturesHeaderText);
			// Views are looked up before getIntentDataAndGetResponse and the listener
			// registration, because both use them right away.
			gvFacebookAlbumPictures = findViewById(R.id.gvFacebookAlbumPictures);
			View btnFacebookAlbumPicturesBack = findViewById(R.id.btnFacebookAlbumPicturesBack);

			getIntentDataAndGetResponse();
			RegisterFacebookAlbumPictureListViewClickListener();

			// event
			btnFacebookAlbumPicturesBack.setOnClickListener(this);
			Common.genericSelector(btnFacebookAlbumPicturesBack);

			// assign typeface
			assignTypefaceToTextFields();

			imageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
			imageLoader = ImageLoader.getInstance();

		} catch (Exception e) {
			Log.e(TAG, "uiInit :" + e.getMessage());
		}
	}

	private void assignTypefaceToTextFields() {
		Typeface fretLike = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueLTPro-ThEx.otf");

		tvFacebookAlbumPicturesHeaderText.setTypeface(fretLike);
	}

	/**
	 * The dialog cannot be cancelled by the user, so it closes only through the dismiss calls in
	 * the page loader and in the image-load callbacks.
	 */
	private void initProgressDialog(String strMessage) {
		try {
			progDailog = new ProgressDialog(this);
			progDailog.setMessage(strMessage);
			progDailog.setIndeterminate(true);
			progDailog.setCancelable(false);
			progDailog.setCanceledOnTouchOutside(false);
			progDailog.show();
		} catch (Exception e) {
			Log.e(TAG, "initProgressDialog() :" + e.getMessage());
		}
	}

	private void getIntentDataAndGetResponse() {
		try {
			Intent i = getIntent();
			sFacebookAlbumID = i.getStringExtra("facebook_album_id");
			String sFacebookAlbumName = i.getStringExtra("facebook_album_name");
			String sFacebookAlbumCount = i.getStringExtra("facebook_album_count");
			checkTemp = i.getBooleanExtra("from", false);
			tvFacebookAlbumPicturesHeaderText.setText(sFacebookAlbumName);

			// The URL is built from the graph base, the album id, the photos path and the current
			// access token; if Common.accessToken is null the call throws, the catch below logs
			// it, and the grid stays empty.
			String sUrl = Common.FB_GRAPH_URL + sFacebookAlbumID + Common.ALBUM_PHOTOS_URL + Common.accessToken.getToken();
			// Check value 1 marks the first page: it shows the progress dialog and creates the
			// adapter.
			getPhotosFromAlbum(sUrl,1);

		} catch (Exception e) {
			Log.e(TAG, "getIntentData() :" + e.getMessage());
		}
	}

	private void populateListsWithJsonArrayData(JSONObject objJsonObject) {
		try {
			JSONArray jsonArray = objJsonObject.getJSONArray("data");

			try {
				JSONObject pagingList = objJsonObject.getJSONObject("paging").getJSONObject("cursors");
				nextDataURL = objJsonObject.getJSONObject("paging").getString("next");
				nextData = pagingList.getString("after");
				Log.d("Paging", "Paging : "+nextData);
			}
			catch (JSONException e) {
				nextDataURL = null;
				Log.e("Exception", e.toString());
			}

			if (jsonArray.length() == 0) {
				return;
			}

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject objJsonFBPhoto = jsonArray.getJSONObject(i);
				Log.e("AlbumPhoto: ",
						"AlbumPhoto " + i + ": "
								+ jsonArray.getJSONObject(i).toString());

				//photo object from albums
				String sID = objJsonFBPhoto.getString("id");
				//thumbnail picture
				String sAlbumPictureLink = objJsonFBPhoto.getString("picture");
				//available image sizes
				JSONArray jsonArrayPhoto = objJsonFBPhoto.getJSONArray("images");
				String sSmallPhotoLink =  jsonArrayPhoto.getJSONObject(0).getString("source");
				if(CommonMethods.isTablet(FacebookAlbumPicturesActivity.this)){
					sAlbumPictureLink = jsonArrayPhoto.getJSONObject(jsonArrayPhoto.length()-1).getString("source");
				}else{
					sAlbumPictureLink = objJsonFBPhoto.getString("picture");
				}

				FacebookAlbumPicturesData objFacebookAlbumPicturesData = new FacebookAlbumPicturesData(
						sID,
						sAlbumPictureLink,
						sSmallPhotoLink);

				lAlbumPicturesList.add(objFacebookAlbumPicturesData);
			}

			if (nextDataURL != null){
				getPhotosFromAlbum(nextDataURL,2 );
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "populateListsWithJsonArrayData :" + e.getMessage());
		}
	}


	/**
	 * Runs on a worker thread and blocks on the network call. A page is parsed into a local list
	 * and merged on the UI thread, so the adapter's list only changes there. If the response
	 * carries a non-empty paging "next" link, the following page is requested from here with check
	 * 2, so pages load one after another.
	 */
	private void populateListsWithJsonArrayDataX(final String URl ) {

		// Once paging has ended, any further call returns before touching the network.
		if (checkx == -1){
			return;
		}
		String jsonStr = sh.makeServiceCall(URl);

		Log.d("Response: ", "> " + jsonStr);

		if (jsonStr != null) {
			try {

				// Cleared first so a page without a paging object leaves no stale link behind.
				nextDataURL = null;
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObj.getJSONArray("data");

				Log.e("FBPhotos: ", "FBAlbumJSON: " + jsonArray.toString() + "\n Length: " + jsonArray.length());

				if (jsonArray.length() == 0) {
					// An empty page returns before the paging block, so it also ends the chain of
					// page requests.
					return;
				}
				final List<FacebookAlbumPicturesData> lPagePictures = new ArrayList<FacebookAlbumPicturesData>();

				for (int i = 0; i < jsonArray.length(); i++) {

					length = jsonArray.length();

					JSONObject objJsonFBPhoto = jsonArray.getJSONObject(i);
					Log.e("AlbumPhoto: ",
							"AlbumPhoto " + i + ": "
									+ jsonArray.getJSONObject(i).toString());

					//photo object from albums
					String sID = objJsonFBPhoto.getString("id");
					//thumbnail picture
					String sAlbumPictureLink = objJsonFBPhoto.getString("picture");
					//available image sizes
					JSONArray jsonArrayPhoto = objJsonFBPhoto
							.getJSONArray("images");
					// The first entry of "images" is always kept as the third constructor value.
					// On tablets the grid link becomes the last entry instead of "picture": with
					// three entries, index 2 is used.
					String sSmallPhotoLink = jsonArrayPhoto.getJSONObject(0).getString("source");
					if (CommonMethods.isTablet(FacebookAlbumPicturesActivity.this)) {
						sAlbumPictureLink = jsonArrayPhoto.getJSONObject(jsonArrayPhoto.length() - 1).getString("source");
					} else {
						sAlbumPictureLink = objJsonFBPhoto.getString("picture");
					}
					Log.w("PhotoLINK", sID);

					FacebookAlbumPicturesData objFacebookAlbumPicturesData = new FacebookAlbumPicturesData(
							sID,
							sAlbumPictureLink,
							sSmallPhotoLink);

					lPagePictures.add(objFacebookAlbumPicturesData);


				}
				// Merging here keeps every change to the shared list on the UI thread, where the
				// grid reads it.
				runOnUiThread(() -> {
					lAlbumPicturesList.addAll(lPagePictures);
					if (facebookAlbumPicturesAdapter != null) {
						facebookAlbumPicturesAdapter.notifyDataSetChanged();
					}
				});

				try {
					JSONObject pagingList = jsonObj.getJSONObject("paging").getJSONObject("cursors");
					nextDataURL = jsonObj.getJSONObject("paging").getString("next");
					nextData = pagingList.getString("after");
					Log.d("Paging", "Paging : " + nextData);

					// An empty next link is treated like a missing one and marks paging as
					// finished.
					if (nextDataURL.length() == 0) {
						nextDataURL = null;
						checkx = -1;
					}
					try {
						// After an empty link, nextDataURL is null here, so isEmpty throws; the
						// catch below logs it, and checkx is already -1, so no request follows.
						if (!nextDataURL.isEmpty() && checkx != -1) {
							getPhotosFromAlbum(nextDataURL, 2);
						}
					}catch (NullPointerException npe){
						Log.d("Exception", npe.toString());
					}
				} catch (JSONException e) {
					nextDataURL = null;
					checkx = -1;
					Log.e("Exception", e.toString());
				}



			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		else {
			// A null response adds nothing and requests no further page.
			Log.e("ServiceHandler", "Couldn't get any data from the url");

		}
	}

	public void RegisterFacebookAlbumPictureListViewClickListener() {
		gvFacebookAlbumPictures
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View v, int position, long id) {

						// The grid position indexes the shared list directly, which matches
						// because the adapter's count is that list's size.
						FacebookAlbumPicturesData albumObject = lAlbumPicturesList.get(position);

						//show full image
						initProgressDialog(getResources().getString(R.string.LOAD));
						imageLoader.loadImage(
								albumObject.getAlbum_picture_image_link(),

								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
																View view, FailReason failReason) {
										progDailog.dismiss();
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1,
																  Bitmap bmImage) {
										// The target folder is created when missing, before the
										// file name is built.
										File sPath = Common.getT_T_EzyWatermarkFacebookImages(FacebookAlbumPicturesActivity.this);

										if (!sPath.exists()) {

											sPath.mkdirs();
										}

										// file path : temp
										String sActualImagePath = "";
										File outFile2 = null;
										if (sPath.exists()) {

											// The name is a timestamp down to the second; two
											// saves of the same type within one second get the
											// same name, and the older file is deleted first so
											// the new JPEG replaces it.
											String sFileName = new SimpleDateFormat(
													"yyyyMMdd_HH_mm_ss")
													.format(new Date());
											if (FacebookAlbumActivity.sTypeMethod == "canvasImage") {
												outFile2 = new File(sPath,
														"EzyWatermarkFacebookImageCanvas_"
																+ sFileName + ".jpg");
											}
											if (FacebookAlbumActivity.sTypeMethod == "watermarkImage") {
												outFile2 = new File(sPath,
														"EzyWatermarkFacebookImageWatermark_"
																+ sFileName + ".jpg");
											}
											sActualImagePath = outFile2.getPath();
										}
										if (outFile2.exists()) {
											outFile2.delete();
										}
										try (FileOutputStream fOut = new FileOutputStream(
													outFile2)) {
											// Written at JPEG quality 100; a false return from
											// compress is turned into an exception, so the catch
											// dismisses the dialog and stops before any screen is
											// opened.
											if (!bmImage.compress(
													Bitmap.CompressFormat.JPEG, 100,
													fOut))
												throw new IOException("JPEG not written");

											fOut.flush();

										} catch (Exception e) {
											e.printStackTrace();
											progDailog.dismiss();
											return;
										}
										final String csTempImagePath = sActualImagePath;
										progDailog.dismiss();

										SharedPreferences pref = getSharedPreferences("EzyWatermarkSettingPreferences", MODE_PRIVATE);
										String fbLoginPreference = "";
										if (pref.contains("FacebookLogin")) {
											fbLoginPreference = pref.getString("FacebookLogin", "");
										}

										if (fbLoginPreference.equalsIgnoreCase("")) {
										}

										// In video watermark mode the path goes straight to
										// CanvasActivity; otherwise the preview screen opens when
										// the setting asks for it, and its result returns through
										// onActivityResult with the same request code, else
										// startActivityMain runs.
										if ("canvasImage".equals(
												FacebookAlbumActivity.sTypeMethod)) {
											if (CommonMethods.isVideoWatermark(FacebookAlbumPicturesActivity.this)) {
												Intent canvas = new Intent(FacebookAlbumPicturesActivity.this, CanvasActivity.class);
												canvas.putExtra("canvasPicturePath", csTempImagePath);
												FacebookAlbumPicturesActivity.this.startActivity(canvas);
											} else {
												//edit
												if (Settings.get().getShouldShowPreviewActivity()) {
													Intent intent = new Intent(FacebookAlbumPicturesActivity.this, PreviewActivity.class);
													intent.putExtra("ARG_IMAGE_FILE_PATH", csTempImagePath);
													intent.putExtra("ARG_FROM_CAMERA", false);
													startActivityForResult(intent, 29815);
												} else {
													startActivityMain(csTempImagePath);
												}
											}
											addFlurryEventLog("canvas_image");
										}
										if ("watermarkImage".equals(
												FacebookAlbumActivity.sTypeMethod)) {
											// The path is handed back as RESULT_OK only when
											// checkTemp is false; either way this screen finishes.
											if (!checkTemp) {
												Intent returnIntent = new Intent();
												returnIntent.putExtra("imagePath", csTempImagePath);
												setResult(Activity.RESULT_OK, returnIntent);
											}
											addFlurryEventLog("watermark_image");
											finish();
										}
									}
								});


					}
				});
	}

	/**
	 * isVideoWatermark is called on the background thread and again in onPostExecute. Both
	 * branches open CanvasActivity with the path and isTemplate false, and this screen then
	 * finishes so back does not return to the grid.
	 */
	private void startActivityMain(final String csTempImagePath) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... aVoid) {
				CommonMethods.isVideoWatermark(FacebookAlbumPicturesActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				Intent canvas;
				if (CommonMethods.isVideoWatermark(FacebookAlbumPicturesActivity.this)) {
					canvas = new Intent(FacebookAlbumPicturesActivity.this,
							CanvasActivity.class);
				} else {
					canvas = new Intent(FacebookAlbumPicturesActivity.this,
							CanvasActivity.class);
				}
				canvas.putExtra("canvasPicturePath",
						csTempImagePath);
				canvas.putExtra("isTemplate", false);
				FacebookAlbumPicturesActivity.this.startActivity(canvas);
				finish();
			}
		}.execute();
	}

	/**
	 * Each of the two checks runs on its own, so a message with what 1 plus an error or policy
	 * value calls setMainContent twice, which inflates the layout again and restarts the album
	 * load.
	 */
	Handler handler1 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				String getStringData = getString(R.string.allow);
				setMainContent(getStringData);
			}
			// An error value above zero takes priority; the policy branch runs only when no error
			// value is set.
			if (msg.getData().getInt("error", 0) > 0) {
				Log.d("License", "Error");
				String error = String.format(
						getString(R.string.application_error), String
								.valueOf(msg.getData().getInt("error")));
				setMainContent(error);
			} else if (msg.getData().getInt("policy", 0) > 0) {
				Log.d("License", "Don't Allow");
				// 291 is the licensing policy's retry code
				boolean retry = msg.getData().getInt("policy", 0) == 291;
				displayDialog(retry);
				String data = getString(R.string.dont_allow);
				setMainContent(data);
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnFacebookAlbumPicturesBack:
				try{
					finish();
				}
				catch (Exception e) {
					Log.e(TAG, "R.id.btnFacebookAlbumPicturesBack :" + e.getMessage());
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 29815 is the request code used when opening the preview screen; the edited file path it
		// returns goes on to the canvas.
		if (requestCode == 29815 && resultCode == Activity.RESULT_OK) {
			String imageFilePath = data.getStringExtra("RET_EDITED_IMAGE_FILE_PATH");
			boolean isFromCamera = data.getBooleanExtra("RET_FROM_CAMERA", false);
			startActivityMain(imageFilePath);
		}
	}

	/**
	 * Logs one analytics event marking a Facebook image as chosen, with the selection type passed
	 * in.
	 */
	private void addFlurryEventLog(String sImageSelectionType) {
		Map<String, String> eventLogMap = new HashMap<>();
		eventLogMap.put(CommonMethods.FACEBOOK_IMAGE_SELECTED, "YES");
		eventLogMap.put(CommonMethods.FLURRY_EVENT_IMAGE_SELECT_TYPE, sImageSelectionType);
		CommonMethods.addFlurryAnalyticsEvent(eventLogMap, CommonMethods.FACEBOOK_IMAGE_SELECTED);
	}

	/**
	 * Each call builds its own single-thread executor and shuts it down right after submitting, so
	 * the worker thread ends once its one task is done. check 1 shows the dialog and creates the
	 * adapter over the shared list; any higher value only refreshes the grid and adds the page
	 * size to arrayData.
	 */
	private void getPhotosFromAlbum(final String url, final int check) {
		if (check <= 1) {
			initProgressDialog(getResources().getString(R.string.LOAD));
		}

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(()-> {
			sh = new ServiceHandler();
			populateListsWithJsonArrayDataX(url);
			Log.w("PageURL", "Counter: " + count++ + "Length: " + length);
			runOnUiThread(() -> {
				if (check <= 1) {
					gvFacebookAlbumPictures.setVisibility(View.VISIBLE);
					facebookAlbumPicturesAdapter = new FacebookAlbumPicturesAdapter(
							getApplicationContext(),
							lAlbumPicturesList);
					gvFacebookAlbumPictures.setAdapter(facebookAlbumPicturesAdapter);
				} else {
					arrayData += length;
					facebookAlbumPicturesAdapter.notifyDataSetChanged();
				}
				// Runs after every page, so the dialog opened for the first page closes once that
				// page has been processed.
				progDailog.dismiss();
			});
		});
		executor.shutdown();
	}




	///LICENSING

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 builds the retry variant; any other id builds the purchase variant. Retry runs the
		// licence check again, buy opens the store page for this package, and quit finishes the
		// activity.
		final boolean bRetry = id == 1;
		return new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom).setTitle(R.string.unlicensed_dialog_title).setMessage(
				bRetry ? R.string.unlicensed_dialog_retry_body
						: R.string.unlicensed_dialog_body).setPositiveButton(
				bRetry ? R.string.retry_button : R.string.buy_button,
				new DialogInterface.OnClickListener() {
					boolean mRetry = bRetry;
					public void onClick(DialogInterface dialog, int which) {
						if (mRetry) {
							Common.doCheck(FacebookAlbumPicturesActivity.this);
						} else {
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW,Uri.parse(
									"http://market.android.com/details?id="
											+ getPackageName()));
							startActivity(marketIntent);
						}
					}
				}).setNegativeButton(R.string.quit_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
	}

	/**
	 * Posted through mHandler so the dialog is shown from the main thread; 1 and 0 match the ids
	 * that onCreateDialog tells apart.
	 */
	private void displayDialog(final boolean showRetry) {
		mHandler.post(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				showDialog(showRetry ? 1 : 0);
			}
		});
	}
}
