/*
 * Builds the settings screen and keeps each control in step with the values stored in
 * Settings.get(), writing every change back as soon as the user makes it. onCreate calls uiInit,
 * which binds the views and hides rows that do not apply to the running flavour (video, image,
 * lite or pro). It then fills every control from the stored values and builds the theme and
 * language bottom sheets. Clicks from the screen and from both sheets all reach the single onClick
 * dispatcher, while switches, radio rows and the compression slider use their own listeners. Ad
 * and logo removal go through InappPurchase, and a separate AppBillingClient connection consumes
 * owned one-time items one after another.
 */
package com.evtalor.ezywatermarklite;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.enums.Appearance;
import com.evtalor.ezywatermarklite.enums.FirebaseTopics;
import com.evtalor.ezywatermarklite.enums.Language;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.iab.AppBillingClient;
import com.evtalor.iab.SkuItem;
import com.evtalor.iab.interfaces.ConnectResponse;
import com.evtalor.iab.interfaces.PurchaseResponse;
import com.evtalor.iab.onetime.OneTimePurchaseItem;
import com.evtalor.iab.subscription.SubscriptionItem;
import com.evtalor.inappPurchase.InappPurchase;

import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener itself so the same instance can be handed to every row and
 * bottom-sheet button; onClick tells the sources apart by view id.
 */
public class SettingsActivity extends BaseBackButtonActivity implements View.OnClickListener
{
    //region Variables Declaration
    private BottomSheetDialog themeChangeBottomSheet;
    private BottomSheetDialog languageChangeBottomSheet;
    /**
     * Theme label on the main screen, set from the stored appearance on load and again on each
     * choice made in the theme sheet.
     */
    private TextView txtThemeChosen;
    private TextView textCompressionPercentage;
    private SwitchCompat removeAdsSwitch;
    private SwitchCompat removeLogoSwitch;
    private SwitchCompat captureHDVideoSwitch;
    private SwitchCompat preserveFileFormatSwitch;
    private SwitchCompat maintainImageResSwitch;
    private SwitchCompat setTemplateNameSwitch;
    private SwitchCompat showEditingControlsSwitch;
    private View logoutFacebookContainer;
    private View logoutGoogleContainer;
    private View consumeAllContainer;
    private View helpContainer;
    private View fileFormatOptionsContainer;
    private View imageResOptionsContainer;
    private ImageView pngRadioIcon;
    private ImageView jpgRadioIcon;
    private ImageView heicRadioIcon;
    private ImageView imgRes1600RadioIcon;
    private ImageView imgRes1024RadioIcon;
    private ImageView imgRes960RadioIcon;
    /**
     * Latest slider value after clamping to at least 10; it is kept between progress updates and
     * written to Settings only when the finger is lifted.
     */
    private int imageCompressionProgressValue = 0;
    /**
     * Created in uiInit only for the lite flavour; dialogSettings uses it for the remove-ads and
     * remove-logo purchases.
     */
    InappPurchase inappPurchase = null;
    /**
     * Laid-out height of the format options block, measured once after the first layout. The value
     * -1 means not measured yet; once set, it is the height the expand animation grows to.
     */
    private int fileFormatOptionsContainerHeight = -1;
    /**
     * Measured height of the resolution options block, used the same way; it stays -1 until the
     * posted measurement runs.
     */
    private int imageResOptionsContainerHeight = -1;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView so the stored language is already in
        // effect when the layout and title strings are resolved.
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        uiInit();
        setTitle(R.string.SETTINGS);

        //initialize faq icon
        ImageView faqButton = createImageButtonForToolbar(R.drawable.ic_question_mark,35f, false, () ->
        {
            // The toolbar question-mark button opens the FAQ page with the report-a-bug section
            // hidden; the report row passes true instead.
            openFAQs(false);
            return null;
        });
        Common.genericSelector(faqButton);
        addButtonToEnd(faqButton);
    }

    private void uiInit()
    {
        //file format options
        fileFormatOptionsContainer = findViewById(R.id.fileFormatOptionsContainer);
        pngRadioIcon = findViewById(R.id.pngRadioIcon);
        jpgRadioIcon = findViewById(R.id.jpgRadioIcon);
        heicRadioIcon = findViewById(R.id.heicRadioIcon);
        preserveFileFormatSwitch = findViewById(R.id.preserveFileFormatSwitch);
        //maintain image resolution options
        imageResOptionsContainer = findViewById(R.id.imageResOptionsContainer);
        imgRes1600RadioIcon = findViewById(R.id.imgRes1600RadioIcon);
        imgRes1024RadioIcon = findViewById(R.id.imgRes1024RadioIcon);
        imgRes960RadioIcon = findViewById(R.id.imgRes960RadioIcon);
        maintainImageResSwitch = findViewById(R.id.maintainImageResSwitch);

        removeAdsSwitch = findViewById(R.id.removeAdsSwitch);
        removeLogoSwitch = findViewById(R.id.removeLogoSwitch);
        captureHDVideoSwitch = findViewById(R.id.captureHDVideoSwitch);
        // Pro and image flavours drop the remove-logo row and its separator; pro also hides the
        // whole remove-logo-and-ads block below.
        if(CommonMethods.isWatermarkPro(this) ||CommonMethods.isImageWatermark(this)){
            findViewById(R.id.removeLogoSwitchContainer).setVisibility(View.GONE);
            findViewById(R.id.removeAdsSwitchSeparator).setVisibility(View.GONE);
        }
        if (CommonMethods.isWatermarkPro(this)){
            findViewById(R.id.layoutRemoveLogoAndAds).setVisibility(View.GONE);
        }
        setTemplateNameSwitch = findViewById(R.id.setTemplateNameSwitch);
        showEditingControlsSwitch = findViewById(R.id.showEditingControlsSwitch);
        logoutFacebookContainer = findViewById(R.id.logoutFacebookContainer);
        logoutGoogleContainer = findViewById(R.id.logoutGoogleContainer);
        consumeAllContainer = findViewById(R.id.consumeAllContainer);
        helpContainer = findViewById(R.id.helpContainer);
        View reportABugContainer = findViewById(R.id.reportABugContainer);

        // Rows handled in onClick register this activity, while the HD switch below writes its own
        // value straight into Settings.
        reportABugContainer.setOnClickListener(this);
        findViewById(R.id.btnTheme).setOnClickListener(this);
        findViewById(R.id.btnChangeLanguage).setOnClickListener(this);
        txtThemeChosen = findViewById(R.id.txtThemeChosen);
        findViewById(R.id.removeAdsSwitchContainer).setOnClickListener(this);
        findViewById(R.id.removeLogoSwitchContainer).setOnClickListener(this);
        // The listener is attached before the video branch calls setChecked, so restoring the
        // stored value fires it once and writes the same value back.
        captureHDVideoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Settings.get().setsHDVideo(captureHDVideoSwitch.isChecked());
        });
        logoutFacebookContainer.setOnClickListener(this);
        logoutGoogleContainer.setOnClickListener(this);
        consumeAllContainer.setOnClickListener(this);
        helpContainer.setOnClickListener(this);

        // The video flavour has no image output settings, so the format, resolution, JPG quality
        // and editing-control rows are hidden and the HD capture row is shown instead.
        if(CommonMethods.isVideoWatermark(this)){
            findViewById(R.id.layoutForPreserveMaintainImageResolution).setVisibility(View.GONE);
            findViewById(R.id.layoutForJPGQuality).setVisibility(View.GONE);
            findViewById(R.id.LayoutForJPGQualitySlider).setVisibility(View.GONE);
            findViewById(R.id.editingControlLayout).setVisibility(View.GONE);
            findViewById(R.id.editingControlSeprator).setVisibility(View.GONE);
            findViewById(R.id.captureHDVideoSwitchContainer).setVisibility(View.VISIBLE);
            captureHDVideoSwitch.setChecked(Settings.get().getsHDVideo());
        }

        // Order matters here: setDefaultValues uses txtThemeChosen and the switches bound above.
        // The sheets are built last and read the stored theme and language on their own.
        registerSeekBar();
        setDefaultValues();
        setThemeBottomSheet();
        setLanguageChangeBottomSheet();

        // Only the lite flavour creates the purchase helper, so inappPurchase stays null in every
        // other flavour.
        if (CommonMethods.isWatermarkLite(this))
        {
            inappPurchase = new InappPurchase(this);
        }

    }

    //region Default Values
    private void setDefaultValues()
    {
        // Fills each control from the stored values; none of the setup calls on this first pass
        // animate.
        setupThemeValue();

        // The format and resolution blocks are hidden in the video flavour, so there they are
        // neither measured nor filled.
        if(!CommonMethods.isVideoWatermark(this)){
            setupFileFormatUI(false);
            setupImageResUI(false);
        }
        setupDisableAdsUI();
        setupDisableLogoUI();
        setupTemplateNameUI();
        setupEditingControlsUI();
        setupFacebookUI();
        setupGoogleUI();
    }

    private void setupThemeValue()
    {
        // valueOf needs the stored string to match an Appearance constant name exactly and throws
        // IllegalArgumentException otherwise; a constant matching none of the three branches
        // leaves the label unchanged.
        Appearance appearance = Appearance.valueOf(Settings.get().getChosen_Theme());
        if (appearance == Appearance.AUTO) txtThemeChosen.setText(R.string.auto);
        else if (appearance == Appearance.DARK) txtThemeChosen.setText(R.string.dark);
        else if (appearance == Appearance.LIGHT) txtThemeChosen.setText(R.string.light);
    }

    /**
     * Shows the preserve switch and the format radio group for the stored format, optionally
     * animating the options block open or shut, and rebinds every click listener each time it
     * runs. It is called on first load and again after each change the user makes in this block.
     */
    private void setupFileFormatUI(boolean shouldAnimate)
    {
        PreserveFileFormat fileFormat = Settings.get().getFileFormat();

        // On the first call the block is still laid out at full size. The posted runnable runs
        // after layout, records that height for later expansion, and only then hides the block if
        // PRESERVE is stored.
        if (fileFormatOptionsContainerHeight < 0)
        {
            fileFormatOptionsContainer.post(() ->
            {
                fileFormatOptionsContainerHeight = fileFormatOptionsContainer.getHeight();
                if (fileFormat == PreserveFileFormat.PRESERVE) {
                    fileFormatOptionsContainer.setVisibility(View.GONE);
                }
            });
        }

        // Each call builds a new animator that rewrites layoutParams.height on every frame for 500
        // ms; it is started only when shouldAnimate is true.
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        animator.addUpdateListener(animation ->
        {
            ViewGroup.LayoutParams layoutParams = fileFormatOptionsContainer.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            fileFormatOptionsContainer.setLayoutParams(layoutParams);
        });

        if (fileFormat == PreserveFileFormat.PRESERVE)
        {
            preserveFileFormatSwitch.setChecked(true);
            // Collapsing animates from the current height to 0 and leaves the block VISIBLE with
            // zero height rather than GONE.
            if (shouldAnimate)
            {
                animator.setIntValues(fileFormatOptionsContainer.getHeight(), 0);
                animator.start();
            }
            else if (fileFormatOptionsContainerHeight >= 0)
            {
                fileFormatOptionsContainer.setVisibility(View.GONE);
            }
        }
        else {
            preserveFileFormatSwitch.setChecked(false);
            // Made VISIBLE first so that the growth from 0 to the measured height can be seen,
            // e.g. from 0 to 240 px if 240 was measured.
            fileFormatOptionsContainer.setVisibility(View.VISIBLE);
            if (shouldAnimate)
            {
                animator.setIntValues(0, fileFormatOptionsContainerHeight);
                animator.start();
            }
            // PRESERVE never reaches this switch; each case lights exactly one of the three radio
            // icons and dims the other two.
            switch (fileFormat)
            {
                case PNG:
                    pngRadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    jpgRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    heicRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    break;
                case JPG:
                    pngRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    jpgRadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    heicRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    break;
                case HEIC:
                    pngRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    jpgRadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    heicRadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    break;
            }
        }

        // PNG is stored only after the user confirms the dialog with OK; closing it any other way
        // keeps the previous format.
        findViewById(R.id.pngOptionContainer).setOnClickListener(v -> new AlertDialog.Builder(getActivity(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(R.string.important)
                .setMessage(R.string.id_png_dialog_message)
                .setPositiveButton(R.string.OK, (dialog, which) ->
                {
                    Settings.get().setFileFormat(PreserveFileFormat.PNG);
                    setupFileFormatUI(false);
                }).show());
        // Each option stores its format and redraws without animation; the switch is already off,
        // so the setChecked(false) inside does not fire its listener.
        findViewById(R.id.jpgOptionContainer).setOnClickListener(v ->
        {
            Settings.get().setFileFormat(PreserveFileFormat.JPG);
            setupFileFormatUI(false);
        });
        findViewById(R.id.heicOptionContainer).setOnClickListener(v ->
        {
            Settings.get().setFileFormat(PreserveFileFormat.HEIC);
            setupFileFormatUI(false);
        });
        // Registered at the end of the method, so the earlier setChecked on the first pass does
        // not trigger it, and later passes set the state it already has, so no loop starts.
        // Turning it off stores JPG, which is why JPG shows as selected when the block opens.
        preserveFileFormatSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            Settings.get().setFileFormat(isChecked ? PreserveFileFormat.PRESERVE : PreserveFileFormat.JPG);
            setupFileFormatUI(true);
        });
    }

    /**
     * Follows the same flow as setupFileFormatUI for the saved resolution: MAINTAIN checks the
     * switch and hides the size options, while any fixed size unchecks it, shows the block and
     * marks one radio icon.
     */
    private void setupImageResUI(boolean shouldAnimate)
    {
        MaintainImageResolution saveImgResolution = Settings.get().getSaveImageResolution();

        // Records the resolution block's laid-out height after the first layout, then hides the
        // block if MAINTAIN is stored.
        if (imageResOptionsContainerHeight < 0)
        {
            imageResOptionsContainer.post(() ->
            {
                imageResOptionsContainerHeight = imageResOptionsContainer.getHeight();
                if (saveImgResolution == MaintainImageResolution.MAINTAIN) {
                    imageResOptionsContainer.setVisibility(View.GONE);
                }
            });
        }

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        animator.addUpdateListener(animation ->
        {
            ViewGroup.LayoutParams layoutParams = imageResOptionsContainer.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            imageResOptionsContainer.setLayoutParams(layoutParams);
        });

        if (saveImgResolution == MaintainImageResolution.MAINTAIN)
        {
            maintainImageResSwitch.setChecked(true);
            if (shouldAnimate)
            {
                animator.setIntValues(imageResOptionsContainer.getHeight(), 0);
                animator.start();
            }
            else if (imageResOptionsContainerHeight >= 0)
            {
                imageResOptionsContainer.setVisibility(View.GONE);
            }
        }
        else {
            maintainImageResSwitch.setChecked(false);
            imageResOptionsContainer.setVisibility(View.VISIBLE);
            if (shouldAnimate)
            {
                animator.setIntValues(0, imageResOptionsContainerHeight);
                animator.start();
            }
            // Lights one of the three size icons; MAINTAIN has already been handled above.
            switch (saveImgResolution)
            {
                case RES1600:
                    imgRes1600RadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    imgRes1024RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    imgRes960RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    break;
                case RES1024:
                    imgRes1600RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    imgRes1024RadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    imgRes960RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    break;
                case RES960:
                    imgRes1600RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    imgRes1024RadioIcon.setImageResource(R.drawable.settings_radio_button_inactive);
                    imgRes960RadioIcon.setImageResource(R.drawable.settings_radio_button_active);
                    break;
            }
        }

        // Besides storing the size, each option writes a width and height pair into the Common
        // statics: 1600×768, 1024×640 or 960×320.
        findViewById(R.id.imgRes1600OptionContainer).setOnClickListener(v ->
        {
            Settings.get().setSaveImageResolution(MaintainImageResolution.RES1600);
            Common.iSaveImageResolutionWidth = 1600;
            Common.iSaveImageResolutionHeight = 768;
            setupImageResUI(false);
        });
        findViewById(R.id.imgRes1024OptionContainer).setOnClickListener(v ->
        {
            Settings.get().setSaveImageResolution(MaintainImageResolution.RES1024);
            Common.iSaveImageResolutionWidth = 1024;
            Common.iSaveImageResolutionHeight = 640;
            setupImageResUI(false);
        });
        findViewById(R.id.imgRes960OptionContainer).setOnClickListener(v ->
        {
            Settings.get().setSaveImageResolution(MaintainImageResolution.RES960);
            Common.iSaveImageResolutionWidth = 960;
            Common.iSaveImageResolutionHeight = 320;
            setupImageResUI(false);
        });
        maintainImageResSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            // In the image lite flavour, turning this on shows the upgrade prompt and flips the
            // switch back. A setChecked made inside this listener does not call it again, so the
            // chosen size stays.
            if (isChecked && CommonMethods.isImageWatermarkLite(getActivity()))
            {
                // Passing null shows the upgrade prompt with a message and no title.
                showUpgradeDialogue(null);
                maintainImageResSwitch.setChecked(false);
                return;
            }
            // Turning the switch off selects RES1600 as the default size; the shared width and
            // height follow the stored size.
            Settings.get().setSaveImageResolution(isChecked ? MaintainImageResolution.MAINTAIN : MaintainImageResolution.RES1600);
            CommonMethods.setSharedPreferencesForSaveImageFormatAndResolution(this);
            // Animated, so turning the switch on collapses the size list and turning it off
            // expands it with RES1600 selected.
            setupImageResUI(true);
        });
    }

    private void setupDisableAdsUI()
    {
        // Only shows the stored state; this switch has no change listener, and taps on its row are
        // handled in onClick.
        removeAdsSwitch.setChecked(Settings.get().areAdsDisabled());
    }

    private void setupDisableLogoUI()
    {
        // The flag is stored as a string; "YES" in any letter case counts as removed, and every
        // other value counts as not removed.
        removeLogoSwitch.setChecked(Settings.get().getRemoveLogo().equalsIgnoreCase("YES"));
    }

    private void setupTemplateNameUI()
    {
        setTemplateNameSwitch.setChecked(Settings.get().getTemplateNameUIEnable());
        setTemplateNameSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            Settings.get().setTemplateNameUIEnable(isChecked);
            // Re-running the setup re-reads the saved flag. setChecked then matches the current
            // state, so the listener is not fired again; it is only replaced.
            setupTemplateNameUI();
        });
    }

    private void setupEditingControlsUI()
    {
        showEditingControlsSwitch.setChecked(Settings.get().getShouldShowPreviewActivity());
        showEditingControlsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            // Every toggle, in either direction, also clears the editing-control dialog flag.
            Settings.get().setShouldShowPreviewActivity(showEditingControlsSwitch.isChecked());
            Settings.get().setShouldShowEditingControlDialog(false);
        });
    }

    private void setupFacebookUI()
    {
        // Without a stored token the row is disabled and dimmed to half opacity. Nothing in this
        // class enables it again, so a later login shows only when the screen is built anew.
        if (!CommonMethods.getFBTokenPrefrence(this))
        {
            logoutFacebookContainer.setClickable(false);
            logoutFacebookContainer.setEnabled(false);
            logoutFacebookContainer.setAlpha(0.5f);
        }
    }

    private void setupGoogleUI()
    {
        // A null last signed-in account means nobody is signed in with Google, and the row is then
        // disabled in the same way as the Facebook row.
        if (GoogleSignIn.getLastSignedInAccount(this) == null)
        {
            logoutGoogleContainer.setClickable(false);
            logoutGoogleContainer.setEnabled(false);
            logoutGoogleContainer.setAlpha(0.5f);
        }
    }
    //endregion

    //region onClick
    @Override
    public void onClick(View v)
    {
        // Handles rows in the main layout and buttons inside both bottom sheets, told apart by id.
        int id = v.getId();

        if (id == R.id.removeAdsSwitchContainer)
        {
            // Taps do nothing once ads are already disabled; otherwise a network connection is
            // required before dialogSettings(1) starts the purchase flow.
            if (!Settings.get().areAdsDisabled())
            {
                if (Common.isConnectedWithInternet(getActivity()))
                {
                    dialogSettings(1);
                }
                else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        }
        else if (id == R.id.helpContainer)
        {
            startActivity(new Intent(this, HelpScreen.class));
        }
        else if (id == R.id.removeLogoSwitchContainer)
        {
            // Same flow for the logo, using code 4 in dialogSettings.
            if (!Settings.get().getRemoveLogo().equalsIgnoreCase("YES"))
            {
                if (Common.isConnectedWithInternet(getActivity()))
                {
                    dialogSettings(4);
                }
                else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        }
        else if (id == R.id.logoutFacebookContainer)
        {
            // Logout runs only after the user answers YES; the row is then re-checked, which
            // disables it because the token has just been removed.
            showLogoutDialogue(R.string.fb_logout, R.string.fb_logout_info, () ->
            {
                CommonMethods.removeFBToken(this);
                LoginManager.getInstance().logOut();
                setupFacebookUI();
                alertMessageSuccess(getResources().getString(R.string.fb_logout_msg));
            });
        }
        else if (id == R.id.logoutGoogleContainer)
        {
            showLogoutDialogue(R.string.google_drive_logout, R.string.google_drive_logout_msg, () ->
            {
                // The row refresh and the success message run only in the success listener of the
                // sign-out task.
                CommonMethods.getGoogleSignInClient(this).signOut().addOnSuccessListener(result ->
                {
                    setupGoogleUI();
                    alertMessageSuccess(getString(R.string.google_drive_logout_success));
                });
            });
        }
        else if (id == R.id.consumeAllContainer)
        {
            // Runs the full consume-all sequence over every one-time item the billing client
            // reports.
            consumeAllInAppPurchasedItems();
        }
        else if (id == R.id.reportABugContainer)
        {
            openFAQs(true);
        }
        else if (id == R.id.btnTheme)
        {
            // Both sheets are built once in uiInit and only shown here.
            themeChangeBottomSheet.show();
        }
        else if (id == R.id.btnSystemTheme)
        {
            // Each theme choice updates the label, closes the sheet, stores the choice and applies
            // the night mode; AppCompat recreates running activities when setDefaultNightMode
            // changes the mode.
            txtThemeChosen.setText(R.string.auto);
            themeChangeBottomSheet.dismiss();
            Settings.get().setChosen_Theme(Appearance.AUTO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        else if (id == R.id.btnDarkTheme)
        {
            txtThemeChosen.setText(R.string.dark);
            themeChangeBottomSheet.dismiss();
            Settings.get().setChosen_Theme(Appearance.DARK);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else if (id == R.id.btnLightTheme)
        {
            txtThemeChosen.setText(R.string.light);
            themeChangeBottomSheet.dismiss();
            Settings.get().setChosen_Theme(Appearance.LIGHT);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        else if (id == R.id.btnChangeLanguage)
        {
            languageChangeBottomSheet.show();
        }
        else if (id == R.id.btnChineseSimplified || id == R.id.btnChineseTraditional || id == R.id.btnDutch || id == R.id.btnEnglish ||
                id == R.id.btnFrench || id == R.id.btnGerman || id == R.id.btnItalian || id == R.id.btnJapanese || id == R.id.btnKorean ||
                id == R.id.btnPortuguese || id == R.id.btnSpanish)
        {
            // All eleven language buttons share one handler, which receives the clicked id.
            languageSetting(id);
        }
    }

    /**
     * Unsubscribes from the flagged push topics right away, then asks for confirmation. OK stores
     * the language mapped from the button id, subscribes again to the flagged topics and calls
     * ExitActivity.exitApplication after 1000 ms.
     */
    private void languageSetting(int id){

        if(Settings.get().isAllUserTopicSubscribed()) {
            CommonMethods.unsubscribeFirebaseTopic(FirebaseTopics.ALL_USER_.getFirebaseTopic(), null);
        }

        if(Settings.get().isGiveAwaySubscribed()) {
            CommonMethods.unsubscribeFirebaseTopic(FirebaseTopics.GIVEAWAY_2022_.getFirebaseTopic(), null);
        }
        // The dialog cannot be cancelled by tapping outside or pressing back, so it closes only
        // through OK or Cancel; Cancel only dismisses the language sheet.
        AlertDialog.Builder
                builder = new AlertDialog.Builder(getActivity(), R.style.Theme_EzyWatermark_AlertDialogCustom);
        builder.setMessage(getString(R.string.restart_msg))
                .setCancelable(false)
                .setPositiveButton(R.string.id_ok,
                (dialogInterface, i) ->
        {
            if (id == R.id.btnChineseSimplified) Settings.get().setChosen_Language(Language.CHINESE_SIMPLIFIED);
            else if (id == R.id.btnChineseTraditional) Settings.get().setChosen_Language(Language.CHINESE_TRADITIONAL);
            else if (id == R.id.btnDutch) Settings.get().setChosen_Language(Language.DUTCH);
            else if (id == R.id.btnEnglish) Settings.get().setChosen_Language(Language.ENGLISH);
            else if (id == R.id.btnFrench) Settings.get().setChosen_Language(Language.FRENCH);
            else if (id == R.id.btnGerman) Settings.get().setChosen_Language(Language.GERMAN);
            else if (id == R.id.btnItalian) Settings.get().setChosen_Language(Language.ITALIAN);
            else if (id == R.id.btnJapanese) Settings.get().setChosen_Language(Language.JAPANESE);
            else if (id == R.id.btnKorean) Settings.get().setChosen_Language(Language.KOREAN);
            else if (id == R.id.btnPortuguese) Settings.get().setChosen_Language(Language.PORTUGUESE);
            else if (id == R.id.btnSpanish) Settings.get().setChosen_Language(Language.SPANISH);

            // The subscribe calls run after setChosen_Language, so they happen with the new
            // language already stored.
            if(Settings.get().isGiveAwaySubscribed()) {
                CommonMethods.subscribeFirebaseTopic(FirebaseTopics.GIVEAWAY_2022_.getFirebaseTopic(), null);
            }

            if(Settings.get().isAllUserTopicSubscribed()) {
                CommonMethods.subscribeFirebaseTopic(FirebaseTopics.ALL_USER_.getFirebaseTopic(), null);
            }

            // Handler() without arguments uses the current thread's looper, here the main thread
            // because this runs inside a dialog button callback.
            new Handler().postDelayed(() ->
            {
                ExitActivity.exitApplication(this);
            }, 1000);
    }).setNegativeButton(R.string.id_cancel, (dialogInterface, i) ->
        {
            languageChangeBottomSheet.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion
    private void setThemeBottomSheet(){
        // Builds the theme sheet once. Its buttons route back to onClick, and only the tick for
        // the stored appearance is shown, fixed at build time.
        themeChangeBottomSheet = new BottomSheetDialog(this);
        themeChangeBottomSheet.setContentView(R.layout.theme_change_bottom_sheet_dialog);
        // findViewById on the dialog finds these views only because setContentView has just
        // inflated the sheet layout.
        TextView btnSystemTheme =  themeChangeBottomSheet.findViewById(R.id.btnSystemTheme);
        ImageView btnSystemThemeTick =  themeChangeBottomSheet.findViewById(R.id.btnSystemThemeTick);
        TextView btnLightTheme =  themeChangeBottomSheet.findViewById(R.id.btnLightTheme);
        ImageView btnLightThemeTick =  themeChangeBottomSheet.findViewById(R.id.btnLightThemeTick);
        TextView btnDarkTheme =  themeChangeBottomSheet.findViewById(R.id.btnDarkTheme);
        ImageView btnDarkThemeTick =  themeChangeBottomSheet.findViewById(R.id.btnDarkThemeTick);
        Appearance appearance = Appearance.valueOf(Settings.get().getChosen_Theme());
        if (appearance == Appearance.AUTO){
            btnSystemThemeTick.setVisibility(View.VISIBLE);
        }
        else if (appearance == Appearance.DARK) btnDarkThemeTick.setVisibility(View.VISIBLE);
        else if (appearance == Appearance.LIGHT) btnLightThemeTick.setVisibility(View.VISIBLE);
        btnSystemTheme.setOnClickListener(this);
        btnLightTheme.setOnClickListener(this);
        btnDarkTheme.setOnClickListener(this);

    }

    private void setLanguageChangeBottomSheet(){
        // Builds the language sheet: every button routes to onClick, and only the tick for the
        // stored language becomes visible. Language.valueOf throws if the stored string matches no
        // constant.
        languageChangeBottomSheet = new BottomSheetDialog(this);
        languageChangeBottomSheet.setContentView(R.layout.language_change_bottom_sheet_dialog);

        View btnChineseSimplified = languageChangeBottomSheet.findViewById(R.id.btnChineseSimplified);
        View btnChineseSimplifiedTick = languageChangeBottomSheet.findViewById(R.id.btnChineseSimplifiedTick);
        View btnChineseTraditional = languageChangeBottomSheet.findViewById(R.id.btnChineseTraditional);
        View btnChineseTraditionalTick = languageChangeBottomSheet.findViewById(R.id.btnChineseTraditionalTick);
        View btnDutch = languageChangeBottomSheet.findViewById(R.id.btnDutch);
        View btnDutchTick = languageChangeBottomSheet.findViewById(R.id.btnDutchTick);
        View btnEnglish = languageChangeBottomSheet.findViewById(R.id.btnEnglish);
        View btnEnglishTick = languageChangeBottomSheet.findViewById(R.id.btnEnglishTick);
        View btnFrench = languageChangeBottomSheet.findViewById(R.id.btnFrench);
        View btnFrenchTick = languageChangeBottomSheet.findViewById(R.id.btnFrenchTick);
        View btnGerman = languageChangeBottomSheet.findViewById(R.id.btnGerman);
        View btnGermanTick = languageChangeBottomSheet.findViewById(R.id.btnGermanTick);
        View btnItalian = languageChangeBottomSheet.findViewById(R.id.btnItalian);
        View btnItalianTick = languageChangeBottomSheet.findViewById(R.id.btnItalianTick);
        View btnJapanese = languageChangeBottomSheet.findViewById(R.id.btnJapanese);
        View btnJapaneseTick = languageChangeBottomSheet.findViewById(R.id.btnJapaneseTick);
        View btnKorean = languageChangeBottomSheet.findViewById(R.id.btnKorean);
        View btnKoreanTick = languageChangeBottomSheet.findViewById(R.id.btnKoreanTick);
        View btnPortuguese = languageChangeBottomSheet.findViewById(R.id.btnPortuguese);
        View btnPortugueseTick = languageChangeBottomSheet.findViewById(R.id.btnPortugueseTick);
        View btnSpanish = languageChangeBottomSheet.findViewById(R.id.btnSpanish);
        View btnSpanishTick = languageChangeBottomSheet.findViewById(R.id.btnSpanishTick);

        btnChineseSimplified.setOnClickListener(this);
        btnChineseTraditional.setOnClickListener(this);
        btnDutch.setOnClickListener(this);
        btnEnglish.setOnClickListener(this);
        btnFrench.setOnClickListener(this);
        btnGerman.setOnClickListener(this);
        btnItalian.setOnClickListener(this);
        btnJapanese.setOnClickListener(this);
        btnKorean.setOnClickListener(this);
        btnPortuguese.setOnClickListener(this);
        btnSpanish.setOnClickListener(this);

        Language language = Language.valueOf(Settings.get().getChosen_Language());
        if (language == Language.CHINESE_SIMPLIFIED){
            btnChineseSimplifiedTick.setVisibility(View.VISIBLE);
        }
        else if (language == Language.CHINESE_TRADITIONAL) btnChineseTraditionalTick.setVisibility(View.VISIBLE);
        else if (language == Language.DUTCH) btnDutchTick.setVisibility(View.VISIBLE);
        else if (language == Language.ENGLISH) btnEnglishTick.setVisibility(View.VISIBLE);
        else if (language == Language.FRENCH) btnFrenchTick.setVisibility(View.VISIBLE);
        else if (language == Language.GERMAN) btnGermanTick.setVisibility(View.VISIBLE);
        else if (language == Language.ITALIAN) btnItalianTick.setVisibility(View.VISIBLE);
        else if (language == Language.JAPANESE) btnJapaneseTick.setVisibility(View.VISIBLE);
        else if (language == Language.KOREAN) btnKoreanTick.setVisibility(View.VISIBLE);
        else if (language == Language.PORTUGUESE) btnPortugueseTick.setVisibility(View.VISIBLE);
        else if (language == Language.SPANISH) btnSpanishTick.setVisibility(View.VISIBLE);
    }

    //region Consume All
    private void consumeAllInAppPurchasedItems()
    {
        // A connection is required before the billing client is opened; offline, only the network
        // toast appears.
        if (!Common.isConnectedWithInternet(this))
        {
            Common.showNetworkToast(this);
            return;
        }

        AppBillingClient abc = new AppBillingClient();
        // Only ok starts any work; the other connection outcomes do nothing, and no progress
        // dialog has been shown when they arrive.
        abc.connect(this, null, new ConnectResponse()
        {
            @Override
            public void error()
            {

            }

            @Override
            public void ok(List<OneTimePurchaseItem> oneTimePurchaseItems, List<SubscriptionItem> subscriptionItems)
            {
                // runOnUiThread makes sure the progress dialog is created on the UI thread,
                // whichever thread delivers this callback, and consumption starts at index 0.
                runOnUiThread(() ->
                {
                    consumeOneTimePurchaseItem(ProgressDialog.show(getActivity(), null, getString(R.string.consuming)), oneTimePurchaseItems, 0);
                });
            }

            @Override
            public void billingUnavailable()
            {

            }

            @Override
            public void developerError()
            {

            }

            @Override
            public void itemUnavailable()
            {

            }

            @Override
            public void disconnected()
            {

            }

            @Override
            public void serviceUnavailable()
            {

            }

            @Override
            public void featureNotSupported()
            {

            }

            @Override
            public void serviceDisconnected()
            {

            }

            // Consumes items one at a time: each finished consume, whether it succeeded or failed,
            // starts the next index. With three items, indexes 0, 1 and 2 run in order, and the
            // last one ends the connection and closes the dialog.
            private void consumeOneTimePurchaseItem(ProgressDialog pDialog, List<OneTimePurchaseItem> oneTimePurchaseItems, int index)
            {
                abc.consumeBeforePurchasingIfNecessary(oneTimePurchaseItems.get(index), true, new AppBillingClient.OnConsumeListener()
                {
                    @Override
                    public void onSuccessfullyConsumed()
                    {
                        Log.d("ABCD", "Consume successful: " + oneTimePurchaseItems.get(index).getSku());
                        proceedToNextItem();

                        // proceedToNextItem is called before this reset, so the next consume has
                        // already been started when the local purchase flag for this SKU is
                        // cleared.
                        switch (oneTimePurchaseItems.get(index).getOneTimePurchaseSku())
                        {
                            case FontsPurchase:
                                Settings.get().setPurchaseFont(false);
                                break;
                            case DisableAds:
                                Settings.get().setDisableAds(false);
                                break;
                            case BatchWatermark:
                                Settings.get().setBatchPurchaseStatus(false);
                                break;
                        }
                    }

                    @Override
                    public void onConsumeError(String errorMessage)
                    {
                        Log.d("ABCD", "Consume failed: " + oneTimePurchaseItems.get(index).getSku());
                        proceedToNextItem();
                    }

                    private void proceedToNextItem()
                    {
                        // At the last index the billing connection is ended, and the dialog swap
                        // is posted to the UI thread, where dialogs must be handled.
                        if (index == oneTimePurchaseItems.size() - 1)
                        {
                            abc.endConnection();
                            runOnUiThread(() ->
                            {
                                pDialog.dismiss();
                                CommonMethods.showAlertDialog(getActivity(), null, getString(R.string.comsume_process_completed));
                            });
                        }
                        else {
                            consumeOneTimePurchaseItem(pDialog, oneTimePurchaseItems, index + 1);
                        }
                    }
                });
            }

        }, new PurchaseResponse()
        {
            // This flow acts only on the connection and consume callbacks; all purchase callbacks
            // are left empty.
            @Override
            public void ok(SkuItem skuItem)
            {

            }

            @Override
            public void error(String errorMessage)
            {

            }

            @Override
            public void userCancelled()
            {

            }

            @Override
            public void isAlreadyOwned()
            {

            }
        });
    }
    //endregion

    private boolean isNotInSupportedLanguages(String currentLanguage){
        // Returns true when the code is not in this list, e.g. "de" gives false and "ru" gives
        // true; openFAQs handles English before calling this.
        String[] languageList = {"de","es","nl","fr","it","ja","ko","pt","zh","zh-rTW"};

        for (int i = 0; i < languageList.length;i++) {
            if(languageList[i].equals(currentLanguage)){
                return false;
            }
        }
        return true;
    }

    private void showUpgradeDialogue(String title)
    {
        // Shows the upgrade prompt. Buy Now first opens the store app link and falls back to the
        // web store page when no activity can handle it; offline, it shows the network toast
        // instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom);
        builder.setMessage(getResources().getString(R.string.ID_BUY_PRO_VERSION));
        builder.setTitle(title);
        builder.setPositiveButton(getResources().getString(R.string.ID_BUY_NOW), (dialog, which) ->
        {
            if (!Common.isConnectedWithInternet(getActivity()))
            {
                Common.showNetworkToast(getApplicationContext());
                return;
            }
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtalor.ezywatermarkpro")));
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evtalor.ezywatermarkpro")));
            }
        });
        // Later has no handler, so the dialog just closes.
        builder.setNegativeButton(getResources().getString(R.string.ID_LATER), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    private void showLogoutDialogue(int dialogTitle, int dialogMessage, final Runnable codeToExecuteOnYes)
    {
        // Runs the given action only for YES; NO only closes the dialog.
        new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.YES, (dialog, which) -> codeToExecuteOnYes.run())
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    private void alertMessageSuccess(String message)
    {
        // Reuses the yes/no dialog layout with the list and the yes/no buttons hidden, so only the
        // message and a single OK button, which dismisses the dialog, remain.
        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myPopupMenuText), R.style.Theme_EzyWatermark_AlertDialogCustom).create();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        alertDialog.setView(dialogView);
        dialogView.findViewById(R.id.list_options).setVisibility(View.GONE);
        dialogView.findViewById(R.id.btn_yesno).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.msg_textview)).setText(message);
        TextView okButton = dialogView.findViewById(R.id.ok_btn);
        okButton.setText(getResources().getString(R.string.OK));
        okButton.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Dispatches by code: 1 removes ads and 4 removes the logo through the purchase helper, 2
     * offers the pro upgrade, and 3 reports that restoring is unavailable. Codes 1 and 4 check for
     * a local purchase first, and the purchase dialog appears only when that check fails.
     */
    private void dialogSettings(int which)
    {
        if (which == 1 || which == 4)
        {
            // The listener is set before the check so that outcomes from the purchase dialog reach
            // it. which is captured, so one listener body serves both ads and logo.
            inappPurchase.setListener(new InappPurchase.OnInAppPurchaseListener()
            {
                @Override
                public void onItemWatchAd()
                {

                }

                @Override
                public void onItemPurchased(String purchasedId)
                {
                    // A new purchase toasts success and an item already owned toasts that it was
                    // owned; both paths store the flag and check the switch.
                    if (which == 1)
                    {
                        disableAd(false);
                    }
                    else
                    {
                        disableLogo(false);
                    }
                }

                @Override
                public void onItemAlreadyPurchased(String purchasedId)
                {
                    if (which == 1)
                    {
                        disableAd(true);
                    }
                    else
                    {
                        disableLogo(true);
                    }
                }
            });
            if (which == 1)
            {
                // A positive local check skips the dialog and applies the item as already owned.
                if (inappPurchase.isPurchase("com.evtalor.ezywatermarklite.disableads.test", false))
                {
                    disableAd(true);
                }
                else
                {
                    inappPurchase.showPurchaseDialog(getString(R.string.Disable_Ads), null);
                }
            }
            else
            {
                if (inappPurchase.isPurchase("com.evtalor.ezywatermark.removelogo", false))
                {
                    disableLogo(true);
                }
                else
                {
                    inappPurchase.showPurchaseDialog(getString(R.string.Remove_Logo), null);
                }
            }
        }

        // Opens the pro listing in the store app, falling back to the web page; offline, it shows
        // the network toast instead.
        if (which == 2)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom);
            builder.setMessage(getResources().getString(R.string.ID_BUY_PRO_VERSION));
            builder.setPositiveButton(R.string.ID_BUY_NOW, (dialog, which1) ->
            {
                if (Common.isConnectedWithInternet(getActivity()))
                {
                    try
                    {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtalor.ezywatermarkpro")));
                        dialog.dismiss();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.evtalor.ezywatermarkpro")));
                    }
                }
                else
                {
                    dialog.dismiss();
                    Common.showNetworkToast(getApplicationContext());
                }
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.ID_LATER, null);
            builder.create().show();
        }

        if (which == 3)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom);
            builder.setMessage(getResources().getString(R.string.ID_INAPP_RESTOTE_UNAVAILABLE));
            builder.setPositiveButton(getResources().getString(R.string.OK), null);
            builder.create().show();
        }
    }

    private void disableAd(boolean alreadyOwned)
    {
        // Stores the flag and updates the switch; removeAdsSwitch has no change listener, so
        // setChecked only changes what is shown.
        Settings.get().setDisableAds(true);
        removeAdsSwitch.setChecked(true);
        Toast.makeText(this, getString(alreadyOwned ? R.string.already_own_item :
                R.string.purchased_succesfully), Toast.LENGTH_SHORT).show();
    }

    private void disableLogo(boolean alreadyOwned)
    {
        // Stores "YES", the same string that setupDisableLogoUI and onClick test for.
        Settings.get().setRemoveLogo("YES");
        removeLogoSwitch.setChecked(true);
        Toast.makeText(this, getString(alreadyOwned ? R.string.already_own_item :
                R.string.purchased_succesfully), Toast.LENGTH_SHORT).show();
    }

    private void registerSeekBar()
    {
        AppCompatSeekBar imageCompressionSlider = findViewById(R.id.sliderImageCompression);
        textCompressionPercentage = findViewById(R.id.textCompressionPercentage);

        // The stored value is shown before the listener is attached, so loading it neither fires
        // the listener nor writes it back.
        imageCompressionProgressValue = Settings.get().getJPEGCompression();
        imageCompressionSlider.setProgress(imageCompressionProgressValue);
        textCompressionPercentage.setText(imageCompressionProgressValue + "%");

        imageCompressionSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Values under 10 are clamped to 10 in the label and in the saved value, but the
                // thumb stays where it was dragged: dragging to 4 shows 10% and saves 10.
                if (progress < 10)
                {
                    progress = 10;
                }
                imageCompressionProgressValue = progress;
                textCompressionPercentage.setText(imageCompressionProgressValue + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Saved only when the drag ends, so Settings is written once per gesture instead
                // of on every step.
                Settings.get().setJPEGCompression(imageCompressionProgressValue);
            }
        });
    }

    /**
     * Builds the asset path of the localized FAQ page and opens it in WebActivity, passing along
     * whether the report-a-bug section should show.
     */
    private void openFAQs(boolean shouldShowReportABugContainer) {
        Intent intent = new Intent(this,WebActivity.class);

        // The image flavour reads from photo_faqs with a Photo file prefix; every other flavour
        // uses video_faqs with Video.
        String folder = CommonMethods.isImageWatermark(this) ? "photo_faqs" : "video_faqs";
        String filePrefix = CommonMethods.isImageWatermark(this) ? "Photo" : "Video";

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        String prefix;

        // Portuguese maps to the pt-PT page for any country, and Chinese maps to Hant for Taiwan
        // and to Hans otherwise; English and unlisted languages use the page without a suffix.
        if ("pt".equals(language)) {
            prefix = "_pt-PT";
        } else if ("zh".equals(language)) {
            if ("TW".equals(country)) {
                prefix = "_zh-Hant";
            } else {
                prefix = "_zh-Hans";
            }
        }
        else if("en".equals(language))
        {
            prefix = "";
        }
        else if(isNotInSupportedLanguages(language)){
            prefix = "";
        }
        else {
            // Other listed languages append their code, e.g. German gives the suffix "_de".
            prefix = "_" + locale.getLanguage();
        }

        intent.putExtra("TITLE", getString(R.string.FAQ));
        // For example, the image flavour on a zh_TW locale opens
        // web_pages/faqs/photo_faqs/PhotoFAQ_zh-Hant.html under the asset root.
        intent.putExtra("WEB_URL", "file:///android_asset/web_pages/faqs/" + folder + "/" + filePrefix + "FAQ" + prefix + ".html");
        intent.putExtra("SHOULD_SHOW_REPORT_A_BUG_CONTAINER", shouldShowReportABugContainer);
        startActivity(intent);
    }
}
