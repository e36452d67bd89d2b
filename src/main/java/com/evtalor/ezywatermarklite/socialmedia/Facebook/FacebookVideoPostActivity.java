/*
 * Screen that posts a watermarked video file to the signed-in user's Facebook videos with a title
 * and description typed by the user. onCreate starts the Facebook SDK, then either runs a license
 * check whose handler calls setMainContent, or calls it directly when the check is switched off.
 * setMainContent builds the layout and calls init, which reads the file path from the intent and
 * wires up the two header buttons. The right button reads the whole file into memory and sends it
 * in an asynchronous Graph API POST. When the response comes back, a toast reports the outcome and
 * the activity finishes with RESULT_OK.
 */
package com.evtalor.ezywatermarklite.socialmedia.Facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FacebookVideoPostActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "FacebookVPActivity";	
	/**
	 * Empty when the intent extra is missing. It stays null when the intent has no extras at all,
	 * because the lookup then throws and getIntentData catches it.
	 */
	private String videoWatermarkFilePath;
	
	private ImageView WM_POST_VIDEO_LeftImageView, WM_POST_VIDEO_RightImageView;
	EditText etxt_fb_video_decription, etxt_fb_video_title;
	private ProgressDialog progDailog;
	TextView WM_POST_VIDEO_TextView,wm_title_video,wm_description_video;
	
	Context context;

	/**
	 * Preference file and key names.
	 */
	static String sSettingPREFERENCES = "EzyWatermarkSettingPreferences";
	static String sFacebookLogin = "FacebookLogin";
	static String sDisableAds = "DisableAds";
	
	// ##################### Starting License checker Code ######################
	private Handler mHandler;
	/**
	 * Receives the license check result. The what code and the error and policy extras are tested
	 * separately, so one message can call setMainContent more than once.
	 */
	Handler licenseHandler = new Handler(new Handler.Callback() {			
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1){
				setMainContent(getString(R.string.allow));	
			}	
			
			// A positive error code is shown using the application_error string, with the code
			// passed in as a text argument.
			if(msg.getData().getInt("error", 0) > 0)
			{			
				Log.d("License", "Error");
				String app__error = FacebookVideoPostActivity.this.getString(R.string.application_error,
						String.valueOf(msg.getData().getInt("error")));					 
					 				 
				setMainContent(app__error);
				
			} else if(msg.getData().getInt("policy", 0) > 0)
			{
				Log.d("License", "Don't Allow");
				// 291 is the retry policy code, which shows the dialog with a retry option
				displayDialog(msg.getData().getInt("policy", 0) == 291);		
				// Loads the layout only if this string differs from the exact phrase tested in
				// setMainContent.
				setMainContent(getString(R.string.dont_allow));					
			}
			
			return false;}
	});
	// ##################### Ending License checker Code ########################
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the language update is in place before the activity
        // builds anything.
        CommonMethods.updateAppLanguage(FacebookVideoPostActivity.this);
		super.onCreate(savedInstanceState);
        context = FacebookVideoPostActivity.this;
        // Initialises the Facebook SDK here, before the upload later reads the current access
        // token or sends a GraphRequest.
        FacebookSdk.sdkInitialize(getApplication().getApplicationContext());
        
        // Both branches create mHandler, because displayDialog posts to it whenever a policy
        // result arrives.
        if(Common.CHECK_LIECENCSE_TEST)
        {
        	// ############## Constructing the Handler for our app ##############	
			mHandler = new Handler();
			
			// ############## Calling the Application Authentication ##############
			try {			
				// Any exception thrown while starting the check is only logged. If no message ever
				// reaches licenseHandler, no layout is set.
				Common.appLicensing(this, licenseHandler);
			} catch (Exception e) {
				Log.e("License", e.getMessage());			
			}
        }
        else
        {        	
			/* Constructing the Handler for our app */
			mHandler = new Handler();

			/* Skipping the license check */
			setMainContent("test");
        }
		
    }
    /**
	 * This method will decide, whether to perform the application 
	 * functionality or not on the basis of the result received from 
	 * the Licensing server.
	 */
	public void setMainContent(final String resultLicense)
	{
		
		// The comparison ignores case and needs the exact phrase. Every other result, including
		// the allow and error strings, builds the screen.
		if(!resultLicense.equalsIgnoreCase("Don't allow the user access"))	{
			// Must come before init, since init looks up its views in this layout.
			setContentView(R.layout.activity_facebook_video_post);
			CommonMethods.setLayoutDirection(getWindow());
			Log.d(TAG, "On Create Called.");
			init();
		}
	}
	
	/**
	 * Posts to mHandler so the dialog opens through that handler's queue. It uses dialog id 1 when
	 * a retry is offered and 0 otherwise.
	 */
	private void displayDialog(final boolean showRetry) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				showDialog(showRetry ? 1 : 0);
			}
		});
	}
	/**Ending code for license check**/
	
	
	public void init(){
		context = FacebookVideoPostActivity.this;
		try{
			// Runs first, so the file path is set before any click can start an upload.
			getIntentData();
						
			WM_POST_VIDEO_LeftImageView = (ImageView)findViewById(R.id.WM_POST_VIDEO_LeftImageView);		
			WM_POST_VIDEO_RightImageView = (ImageView)findViewById(R.id.WM_POST_VIDEO_RightImageView);		
			etxt_fb_video_decription  = (EditText)findViewById(R.id.etxt_fb_video_decription);
			etxt_fb_video_title = (EditText)findViewById(R.id.etxt_fb_video_title);
			WM_POST_VIDEO_TextView = (TextView)findViewById(R.id.WM_POST_VIDEO_TextView);
			wm_title_video = (TextView)findViewById(R.id.wm_title_video);
			wm_description_video = (TextView)findViewById(R.id.wm_description_video);
			
			ListenersSettings();
			FontsSettingAndImplementation();
			Common.genericSelector(WM_POST_VIDEO_LeftImageView);
			Common.genericSelector(WM_POST_VIDEO_RightImageView);

			
			//setting the Font
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/consola.otf");
			WM_POST_VIDEO_TextView.setTypeface(font);
			wm_title_video.setTypeface(font,Typeface.BOLD);
			wm_description_video.setTypeface(font,Typeface.BOLD);
			etxt_fb_video_decription.setTypeface(font);
			etxt_fb_video_title.setTypeface(font);
			
		}catch (Exception e) {
			Log.e(TAG, "uiInit() :" + e.getMessage());
		}

	}
	
	/**
	 * Reads the video path from the "filePath" extra, using an empty string when the key is
	 * missing.
	 */
	private void getIntentData(){
		try{
			videoWatermarkFilePath = getIntent().getExtras().getString("filePath", "");
		}catch (Exception e) {
			Log.e(TAG, "getIntentData() :" + e.getMessage());
		}
	}
	public void FontsSettingAndImplementation(){
		
	}
	/**
	 * Both header images send their clicks to onClick in this activity.
	 */
	public void ListenersSettings(){
		WM_POST_VIDEO_LeftImageView.setOnClickListener(this);
		WM_POST_VIDEO_RightImageView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The left header image closes the screen without posting.
			case R.id.WM_POST_VIDEO_LeftImageView:
				try{
					finish();
				}catch (Exception e) {
					Log.e(TAG, "R.id.btnExportHeaderBack :" + e.getMessage());
			}
			
			break;
			case R.id.WM_POST_VIDEO_RightImageView:
				// The right header image starts the upload.
				postVideoOnFacebook();
				break;
		}
	}
	
	public void postVideoOnFacebook(){		
		try{
		// An empty path means nothing happens. A null path throws here and the outer catch
		// finishes the activity.
		if(!videoWatermarkFilePath.equals("")){
			String fileName = videoWatermarkFilePath;
			final byte[] data; 
			InputStream is;

			File file = new File(fileName);
			// The array size comes from the file length cast to int. The file's contents are then
			// read into this one array, which becomes the upload body.
			int size = (int) file.length();
			data = new byte[size];
			is = new FileInputStream(file);
			is.read(data);
			is.close();
			
			// The dialog is shown before the token check.
			initProgressDialog();
			AccessToken accessToken = AccessToken.getCurrentAccessToken();

			if(accessToken != null){
				// This link is built only to be written to the log, and it is not added to the
				// post.
				String hyperLink=getResources().getString(R.string.url_ezyvideowatermark_lite_android)+getApplicationContext().getPackageName();
				Log.w("HyperLink", Common.getHyperLink(getResources().getString(R.string.newSharetxt), hyperLink));
				
		        Bundle param = new Bundle();
		        
		        // The video bytes go in under the key "video.mp4", with the title and description
		        // as plain string parameters.
		        param.putByteArray( "video.mp4", data);
		        param.putString("title",etxt_fb_video_title.getText().toString());
		        param.putString("description", etxt_fb_video_decription.getText().toString());
		        
		        // Asynchronous POST to the user's video edge. The activity stays open until the
		        // callback finishes it.
		        new GraphRequest(accessToken,"/me/videos", param, HttpMethod.POST,
		        		new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {								
		        			Log.e("New Post", "Res =" + response.toString());
		        			
		        			progDailog.setTitle(getString(R.string.video_posted_successfully));
		        			
		        			// A response JSON that contains an "id" counts as a successful post.
		        			// Anything else shows the error toast.
		        			if (response != null
									&& response.getJSONObject() != null
									&& response.getJSONObject().has("id")) {
		        				Log.e("New Post","Success");
		        				Toast.makeText(context, getString(R.string.video_posted_successfully),Toast.LENGTH_SHORT).show();		        				
		        			}else{
		        				Log.e("onCompleted", "Error in posting Video");
		        				Toast.makeText(context,R.string.error_posting_video, Toast.LENGTH_SHORT).show();
		        			}
		        			// RESULT_OK is set whether the post succeeded or failed. The caller
		        			// learns the outcome only from the toast.
		        			Intent returnIntent = new Intent();
		        			setResult(RESULT_OK, returnIntent);
		        			progDailog.dismiss();
		        			finish();
		        			}
		        		}
		        ).executeAsync();		        
			}			
		}		
		}catch (Exception e) {
			// Any failure while reading the file or building the request closes the screen without
			// a message.
			finish();			
			Log.e("Exception in Oncreate", e.toString());			
		}		
	}
	
	private void initProgressDialog() {
		try {
			progDailog = new ProgressDialog(FacebookVideoPostActivity.this);
			progDailog.setMessage(getResources().getString(R.string.UPLOAD_VIDEO_ON_FACEBOOK));
			progDailog.setIndeterminate(true);
			// The user can close the dialog by touch or back while the upload keeps running. The
			// callback still dismisses it and finishes the activity.
			progDailog.setCancelable(true);
			progDailog.setCanceledOnTouchOutside(true);
			progDailog.show();
		
		} catch (Exception e) {
			Log.e(TAG, "initProgressDialog() :" + e.getMessage());
		}

	}
}
