/*
 * Builds a share message for the app once, at construction, and shows a dialog of share targets.
 * Tapping a target icon records the choice in eShareOption, hands the message to that target and
 * closes the dialog. The SMS and Facebook icons call the ShareAppListener, so setListener has to
 * be called before those icons are tapped. Email, Twitter, Google+ and "more" are started directly
 * from the stored Context.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.plus.PlusShare;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;

import java.util.EventListener;
import java.util.List;

public class ShareApp {

    /**
     * eNone is the starting value of eShareOption, before any icon has been tapped.
     */
    public enum ShareOptions {eSMS,eEmail,eFacebook,eTwitter,eGooglePlus,More,eNone}
    /**
     * Callbacks for the two targets this class hands off instead of starting itself.
     */
    public interface ShareAppListener extends EventListener {
        void onSMSShare(String csMessageBody);
        void onFacebookShare(String csMessageBody);
    }
    ShareAppListener shareAppListener = null;
    Context myContext;
    LayoutInflater inflater;

    /**
     * In the image branch of the constructor a local variable with the same name shadows this
     * field, so the field is assigned only in the video branch.
     */
    String ezywatermark_lite_url_ios;
    String csiPhoneLink = "", csAndroidLink = "", csWebLink = "";
    /**
     * Built once in the constructor and reused as-is by every target, so text or link changes only
     * take effect in a new instance.
     */
    CharSequence csMessageBody;
    ShareOptions eShareOption = ShareOptions.eNone;

    public ShareApp(Context context){
        this.myContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        csiPhoneLink = context.getResources().getString(R.string.url_ezywatermark_lite_ios);
        csAndroidLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

        // The image and video variants differ in their intro text and in both store links.
        if (CommonMethods.isImageWatermark(myContext)) {
            String ezywatermark_lite_url_android = context.getResources().getString(R.string.url_ezywatermark_lite_android);
            String ezywatermark_lite_url_ios = context.getResources().getString(R.string.url_ezywatermark_lite_ios);

            // The package name is appended directly, so the result is the resource text
            // immediately followed by the package id.
            ezywatermark_lite_url_android += context.getPackageName();
            // The layout is the intro text, a blank line, "Android : " with its link, a blank
            // line, then "IOS : " with its link.
            csMessageBody = context.getResources().getString(R.string.testX) +"\n\nAndroid : " + ezywatermark_lite_url_android + "\n\nIOS : " + ezywatermark_lite_url_ios;
        } else {
            String ezyvideowatermark_lite_url_android = context.getResources().getString(R.string.url_ezyvideowatermark_lite_android);
            // Only the video variant chooses between a lite and a pro iOS link.
            if (CommonMethods.isVideoWatermarkLite(myContext))
                 ezywatermark_lite_url_ios = context.getResources().getString(R.string.url_ezywatermark_lite_video_ios);
            else
                ezywatermark_lite_url_ios = context.getResources().getString(R.string.url_ezywatermark_pro_video_ios);

            ezyvideowatermark_lite_url_android += context.getPackageName();
            csMessageBody = context.getResources().getString(R.string.testY) +"\n\nAndroid : " + ezyvideowatermark_lite_url_android + "\n\nIOS : " + ezywatermark_lite_url_ios;
        }
    }

    // Open Share Popup UI
    public void openSharePopup() {
        // Inflated with no parent, so the dialog's content view provides the layout parameters.
        View view = inflater.inflate(R.layout.share_popup, null);

        ImageView btnPopupCancel = (ImageView) view.findViewById(R.id.btn_popup_cancel);
        ImageView imgSms = (ImageView) view.findViewById(R.id.img_sms);
        ImageView imgEmail = (ImageView) view.findViewById(R.id.img_email);
        ImageView imgFacebook = (ImageView) view.findViewById(R.id.img_facebook);
        ImageView imgTwitter = (ImageView) view.findViewById(R.id.img_twitter);
        ImageView imgGooglePlus = (ImageView) view.findViewById(R.id.img_google_plus);
        ImageView imgMore = (ImageView) view.findViewById(R.id.img_more);

        final Dialog shareDialog = new Dialog(myContext);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(view);
        // Tablets get a fixed 360 by 250 dp window, converted to pixels; other devices keep the
        // dialog's default size.
        if (CommonMethods.isTablet(myContext))
           shareDialog.getWindow().setLayout((int)Common.convertDpToPixel(360,myContext), (int)Common.convertDpToPixel(250,myContext));

        //Button Click Handler
        btnPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        imgSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.eSMS;
                // Relies on setListener having been called; the listener decides how the SMS is
                // actually sent.
                shareAppListener.onSMSShare(csMessageBody.toString());
                shareDialog.dismiss();
            }
        });

        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.eEmail;
                shareEmail(csMessageBody.toString(),"Best Watermaring App");
                shareDialog.dismiss();
            }
        });

        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.eFacebook;
                // Facebook sharing is entirely up to the listener; this class only passes it the
                // text.
                shareAppListener.onFacebookShare(csMessageBody.toString());
                shareDialog.dismiss();
            }
        });

        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.eTwitter;
                shareOnTwitter(csMessageBody.toString());
                shareDialog.dismiss();
            }
        });

        imgGooglePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.eGooglePlus;
                shareGooglePlus(csMessageBody.toString());
                shareDialog.dismiss();
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eShareOption = ShareOptions.More;
                shareMore(csMessageBody.toString());
                shareDialog.dismiss();
            }
        });

        // The dialog is shown only after every click handler is attached.
        shareDialog.show();
    }

    //Share On Twitter
    public void shareOnTwitter(String csTweet){
        // Opens the Twitter composer with the message already filled in as the tweet text.
        TweetComposer.Builder builder = new TweetComposer.Builder(myContext)
                .text(csTweet);
        builder.show();
    }

    //Share Through Email
    public void shareEmail(String csMessageBody,String csSubject){
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, csMessageBody);
        intent.putExtra(Intent.EXTRA_SUBJECT, csSubject);
        // The message/rfc822 type limits the candidate activities to apps that handle email.
        intent.setType("message/rfc822");

        PackageManager pm = myContext.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

        // prefer the Gmail app when it is installed
        ResolveInfo best = null;
        // Every candidate is checked and each match overwrites best, so when several qualify the
        // last one in the list wins.
        for (final ResolveInfo info : matches) {
            // A match means either a package name ending in ".gm" or "gmail" anywhere in the
            // lowercased activity name.
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                best = info;
            }
        }

        // With no match the intent stays implicit, and the system resolves it among the email
        // apps.
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        myContext.startActivity(intent);
    }

    //Share On Google Plus
    public void shareGooglePlus(String csMessageBody){
        // The Android store link is attached as the content URL alongside the plain text.
        Intent shareIntent = new PlusShare.Builder(myContext)
                .setType("text/plain")
                .setText(csMessageBody)
                .setContentUrl(Uri.parse(csAndroidLink))
                .getIntent();
        myContext.startActivity(shareIntent);
    }

    //Share More
    public void shareMore(String csMessageBody){
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT,csMessageBody);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Best Watermarking App");
        // Wrapping the intent in a chooser makes the app picker appear even if the user has set a
        // default app for text sharing.
        myContext.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Replaces any earlier listener; the SMS and Facebook taps use whichever listener is set when
     * they happen.
     */
    public void setListener(ShareAppListener listener) {
        shareAppListener = listener;
    }
}
