/*
 * Shows the saved watermark templates as a list, lets the user open, rename or delete one, returns
 * a chosen template to a batch-watermark caller, and can start the camera to capture a new image.
 * init shows a blocking progress dialog and starts LoadTemplate, which collects the template JSON
 * files, sorts them by last-modified time, parses each into a TempBean and records the file's
 * index by name in templateFilesHash. onPostExecute toggles the empty-state view and calls
 * setAndRefreshTemplatesAdapter, which either hands back the newly created template and finishes,
 * or binds the list. Rename and delete then work on the same shared lists that the load filled.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.TemplatesListAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.dialog.EditTemplatePopup;
import com.evtalor.ezywatermarklite.dialog.TemplateNameDialog;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.KeyBoardUtils;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateTimeComparator;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONObject;

/**
 * Both the floating button and the empty-state image send their clicks to onClick on this
 * activity.
 */
public class TemplateActivity extends CreateTemplateActivity implements View.OnClickListener {
    /**
     * Shown from init until LoadTemplate.onPostExecute dismisses it.
     */
    private ProgressDialog progDailog = null;
    /**
     * Request code sent with the camera intent in StartCaptureingPhoto.
     */
    private static final int CAMERA_REQUEST = 1888;
    private LinearLayout root;
    private RecyclerView templatesRecyclerView;
    private TemplatesListAdapter templateInitialAdapter;
    /**
     * Set at the start of init, so it is null before then; the background task and dialogs use it
     * as their Context.
     */
    private TemplateActivity myContext;
    /**
     * After getAllTemplates it is ordered oldest to newest by last-modified time; the indexes
     * stored in templateFilesHash point into this list.
     */
    private ArrayList<File> templateJsonFiles;
    /**
     * Maps a display name to its index in templateJsonFiles; a rename adds the new name and leaves
     * the old key, and when two templates share a name the later put overwrites the earlier one.
     */
    private final HashMap<String, Integer> templateFilesHash = new HashMap<>();
    /**
     * Absolute path of the file the camera was asked to write, set in StartCaptureingPhoto.
     */
    private String sCameraImagePath;
    /**
     * Beans in display order; the adapter is given this same list object, so changes to it appear
     * after notifyDataSetChanged.
     */
    private ArrayList<TempBean> json_String_array;
    /**
     * Read from the "SelectTemplate" extra; when true, tapping a template returns it to the caller
     * instead of opening it.
     */
    private boolean isFromBatchWaterMark = false;
    /**
     * Read from the "sendTemplateToBatch" extra; when true, the screen returns the newest template
     * and finishes instead of showing the list.
     */
    private boolean isSendTemplateToBatch = false;
    private View notemplate_linearlayout;
    /**
     * Newest template file by last-modified time, recorded only in send-to-batch mode.
     */
    private File newlyCreatedTemplateFile = null;
    /**
     * Kept as a field so the keyboard listener can move focus into the rename dialog while it is
     * open.
     */
    private TemplateNameDialog templateNameDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout is inflated.
        CommonMethods.updateAppLanguage(TemplateActivity.this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_2021);
        setTitle(getString(R.string.ID_TEMPLETES_LABEL));

        CommonMethods.setLayoutDirection(getWindow());

        // Must come after setContentView, because init looks up views in this layout.
        init();
    }

    final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.INTERNET};

    public void init() {

        myContext = TemplateActivity.this;
        // ImageLoader is a process-wide singleton, so it is initialised only if no earlier screen
        // has done so.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(myContext));

        root = findViewById(R.id.rootLayout);
        templatesRecyclerView = findViewById(R.id.recyclerTemplatesList);
        notemplate_linearlayout = findViewById(R.id.notemplate_linearlayout);
        isFromBatchWaterMark = getIntent().getBooleanExtra("SelectTemplate", false);
        isSendTemplateToBatch = getIntent().getBooleanExtra("sendTemplateToBatch", false);
        progDailog = new ProgressDialog(TemplateActivity.this);
        progDailog.setMessage(getResources().getString(R.string.GEN_IMAGE));
        progDailog.setIndeterminate(true);
        // Neither back nor an outside touch closes it, so the list cannot be used until loading
        // finishes.
        progDailog.setCancelable(false);
        progDailog.setCanceledOnTouchOutside(false);
        progDailog.show();
        listenersSettings();

        // Started after the listeners are set; the task replaces the list fields from a background
        // thread.
        new LoadTemplate().execute();

        assignKeyBoardListener();
    }

    public void listenersSettings() {
        findViewById(R.id.WM_TemplateScreen_FloatingButton).setOnClickListener(TemplateActivity.this);
        findViewById(R.id.noTemplateImageView).setOnClickListener(TemplateActivity.this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.WM_TemplateScreen_FloatingButton || id == R.id.noTemplateImageView) {
            // The batch flag is passed on so the picker knows which flow started it.
            takeImageOrBrowse(isFromBatchWaterMark);
        }
    }


    /**
     * Asks for confirmation, then deletes the entries listed in the template's folder and drops
     * the template from the list at folderPosition.
     */
    public void deleteTemplate(final int folderPosition) {
        final AlertDialog.Builder customBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myPopupMenuText), R.style.Theme_EzyWatermark_AlertDialogCustom);
        customBuilder.setTitle(getString(R.string.ID_ALERT));
        final AlertDialog dialog = customBuilder.create();
        View view = getLayoutInflater().inflate(R.layout.dialog_yes_no, null);
        // Reuses the shared yes/no layout, hiding its option list and OK button and showing only
        // the Yes and No buttons.
        dialog.setView(view);
        ((LinearLayout) view.findViewById(R.id.list_options)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.btn_yesno)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.msg_textview)).setText(R.string.DELETE_MESSAGE_iTUNES);
        ((TextView) view.findViewById(R.id.ok_btn)).setVisibility(View.GONE);

        TextView yes_button = view.findViewById(R.id.yes_btn);
        TextView no_button = view.findViewById(R.id.no_btn);

        no_button.setOnClickListener(view1 -> dialog.dismiss());

        yes_button.setOnClickListener(view12 -> {
            // The position is the one captured when the popup was opened, and it indexes
            // json_String_array.
            TempBean lListCSBean = json_String_array.get(folderPosition);
            File dir = new File(lListCSBean.path);
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        new File(dir, child).delete();
                    }
                }
            }
            // templateJsonFiles and templateFilesHash are left unchanged, so the indexes stored
            // for the remaining names still point to the same files.
            json_String_array.remove(folderPosition);
            setAndRefreshTemplatesAdapter();
            // setAndRefreshTemplatesAdapter returns early on an empty list, so after the last
            // template is deleted the recycler is hidden here and the empty-state view is shown.
            if (json_String_array.size() < 1) {
                templatesRecyclerView.setVisibility(View.GONE);
                notemplate_linearlayout.setVisibility(View.VISIBLE);
            } else
                notemplate_linearlayout.setVisibility(View.GONE);
            Toast.makeText(myContext, getResources().getString(R.string.ID_TEMPLATE_DELETE), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        dialog.show();

    }

    /* Get All Template in the Directory*/
    public void getAllTemplates(Context context) {
        // Hands the list to TemplateUtils to collect the template files into.
        TemplateUtils.getAllTemplateFolders(context, templateJsonFiles);
        File[] allTemplateFolders = templateJsonFiles.toArray(new File[templateJsonFiles.size()]);
        // Sorts newest first; for files modified at times 10, 30 and 20 the order becomes 30, 20,
        // 10, so index 0 is the newest.
        Arrays.sort(allTemplateFolders, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        templateJsonFiles = new ArrayList<>(Arrays.asList(allTemplateFolders));
        if (isSendTemplateToBatch) {
            // With no template files this get(0) throws, and LoadTemplate's outer catch logs it
            // while json_String_array stays empty.
            newlyCreatedTemplateFile = templateJsonFiles.get(0);
        }
        // Reversing leaves the oldest file at index 0 and the newest at the end; in the example
        // above that gives 10, 20, 30.
        Collections.reverse(templateJsonFiles);
    }

    //region VERSION CHECK FOR HIGH VERSION ANDROID PHONES FOR CAMERA PERMISSON

    /***
     * Runs the permission check with request code 101.
     ***/
    public boolean checkNetworkStatus() {

        if (StartCheckingPermissions(101)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the request code to choose an action: 103 asks for storage permission when neither
     * checked permission is granted, and 100 starts the camera at once.
     */
    public boolean StartCheckingPermissions(int VersionCode) {
        switch (VersionCode) {
            case 103:
                if (ContextCompat.checkSelfPermission(myContext, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(myContext, PERMISSIONS[2]) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Do not have permissions, request them now
                    ActivityCompat.requestPermissions(TemplateActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, VersionCode);
                }
                break;
            case 100:
                StartCaptureingPhoto();
                break;

        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; on a grant the same request code is passed back
        // to StartCheckingPermissions, which repeats the action that code stands for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartCheckingPermissions(requestCode);
        }
    }

    //endregion

    //---------------------------------------------Starting the Camera  method here------------------------------------------------------------

    //Open the Camera and store the captured image at a new numbered path.
    public void StartCaptureingPhoto() {

        Intent intent;
        File photo;
        photo = null;
        // The camera image folder is created if missing; if it still does not exist, photo stays
        // null and no camera intent is started.
        File dirImages = Common.getT_EzyWaterMarCameraImages(this);
        if (!dirImages.exists()) {
            dirImages.mkdirs();
        }
        if (dirImages.exists()) {
            // Picks the first unused number; if EzyWatermarkCameraImages1.jpg and
            // EzyWatermarkCameraImages2.jpg exist, the new file is EzyWatermarkCameraImages3.jpg.
            int i = 1;
            photo = new File(dirImages, "EzyWatermarkCameraImages" + i + ".jpg");
            while (photo.exists()) {
                i++;
                photo = new File(dirImages, "EzyWatermarkCameraImages" + i + ".jpg");
            }
            // Stored so the captured file can be found once the camera returns.
            sCameraImagePath = photo.getAbsolutePath();
        }
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photo != null) {
            // From Android N on, a file URI cannot be shared with another app, so a FileProvider
            // content URI is used instead; its authority, the package name plus ".FileProvider",
            // has to match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(myContext,
                        myContext.getApplicationContext().getPackageName() + ".FileProvider", photo);
                // Gives the camera app access to the content URI it is writing to.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI); // set the image file name
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            }
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }


    private void setAndRefreshTemplatesAdapter() {
        // An empty list leaves both the adapter and the caller's result untouched.
        if (json_String_array.size() <= 0)
            return;
        // Reorders the beans with TemplateTimeComparator; templateFilesHash is keyed by name, not
        // by position, so this does not break its lookups.
        Collections.sort(json_String_array, new TemplateTimeComparator());
        if (isSendTemplateToBatch) {
            // In send-to-batch mode the list is never built; if no bean matched the new template,
            // nothing is returned and the screen stays open.
            if (Common.newlyCreatedTemplate != null) {
                //return the newly created template to the calling screen
                Intent data = getIntent();
                data.putExtra("Template", Common.newlyCreatedTemplate);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else {
            // The adapter is created once and keeps a reference to json_String_array, so later
            // calls only need to notify it.
            if (templateInitialAdapter == null) {
                templateInitialAdapter = new TemplatesListAdapter(myContext, isFromBatchWaterMark, json_String_array);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                templatesRecyclerView.setLayoutManager(linearLayoutManager);
                templatesRecyclerView.setAdapter(templateInitialAdapter);
                setTemplatesAdapterListener();
            } else
                templateInitialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads and parses the template files off the UI thread, then updates the views in
     * onPostExecute.
     */
    private class LoadTemplate extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fresh lists on each run, so a reload never mixes in old entries.
                templateJsonFiles = new ArrayList<>();
                json_String_array = new ArrayList<>();
                getAllTemplates(myContext);

                String newTemplateFolderPath = "";
                // The newest template's folderpath is read so the loop below can pick out the bean
                // that belongs to it.
                if (isSendTemplateToBatch && newlyCreatedTemplateFile != null) {
                    String json = TemplateUtils.readJSONTemplate(newlyCreatedTemplateFile);
                    JSONObject mainjson = new JSONObject(json);
                    newTemplateFolderPath = mainjson.getString("folderpath");
                }

                // Numbers templates that have no stored name; with three such files, the newest
                // gets the ID_TEMPLATE label followed by 1 and the oldest gets 3.
                int unnamedTemplateCount = 0;
                // Walks from the newest file down to the oldest, so i is the file's index in
                // templateJsonFiles, which is what templateFilesHash stores.
                for (int i = templateJsonFiles.size() - 1; i >= 0; i--) {
                    // A file that fails to read or parse is logged and skipped, and the remaining
                    // files still load.
                    try {
                        String json = TemplateUtils.readJSONTemplate(templateJsonFiles.get(i));
                        JSONObject mainJson = new JSONObject(json);
                        String folderpath = mainJson.getString("folderpath");
                        String date = mainJson.getString("date");
                        String templateNameStr;
                        if (mainJson.has("templateName")) {
                            templateNameStr = mainJson.getString("templateName");
                        } else {
                            templateNameStr = getResources().getString(R.string.ID_TEMPLATE) + " " + ++unnamedTemplateCount;
                        }
                        TempBean lListCSBean = new TempBean(templateNameStr, folderpath, date);
                        json_String_array.add(lListCSBean);
                        templateFilesHash.put(lListCSBean.name, i);
                        // The new template is found by comparing folder paths, because its name
                        // may be one of the generated labels.
                        if (isSendTemplateToBatch && newTemplateFolderPath.equals(folderpath)) {
                            Common.newlyCreatedTemplate = lListCSBean;
                        }
                    } catch (Exception e) {
                        Logger.writeExceptionLog(this.getClass().getSimpleName(), "LoadTemplate()", "Message: ", e, true);
                    }
                }
            } catch (Exception e) {
                // Catches failures outside the per-file loop, such as the empty-list get in
                // getAllTemplates.
                Logger.writeExceptionLog(this.getClass().getSimpleName(), "LoadTemplate()", "Message: ", e, true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after loading, so the views can be changed here.
            if (json_String_array.size() < 1)
                notemplate_linearlayout.setVisibility(View.VISIBLE);
            else
                notemplate_linearlayout.setVisibility(View.GONE);

            setAndRefreshTemplatesAdapter();
            if (progDailog != null) {
                progDailog.dismiss();
            }
            super.onPostExecute(aVoid);
        }
    }

    private void setTemplatesAdapterListener() {
        // A tap either returns the bean to the batch caller or opens it in CanvasActivity as an
        // existing template; a long press opens the rename/delete popup.
        templateInitialAdapter.setListener(new TemplatesListAdapter.TemplatesClickListener() {
            @Override
            public void onTemplateClicked(int position) {
                if (isFromBatchWaterMark) {
                    Intent intent = getIntent();
                    intent.putExtra("Template", json_String_array.get(position));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    TempBean tempBean = json_String_array.get(position);
                    Intent intent = new Intent(myContext, CanvasActivity.class);
                    intent.putExtra("isTemplate", true);
                    intent.putExtra("SelectTemplate", isFromBatchWaterMark);
                    intent.putExtra("TempBean", tempBean);
                    intent.putExtra("isOldTemplate", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onTemplateLongClicked(int position) {
                showEditTemplatePopup(position);
            }
        });
    }

    /**
     * Checks run in order: an empty name shows a message, the same name in any letter case just
     * closes the dialog, a name that is already taken shows a message, and any other name is
     * saved.
     */
    private void editTemplateName(final int position) {
        String tempName = json_String_array.get(position).name;
        templateNameDialog = new TemplateNameDialog(this);
        templateNameDialog.setIsRename(true);
        templateNameDialog.setTemplateListener(new TemplateNameDialog.TemplateNameListener() {
            @Override
            public void onSaveTemplate(String name) {
                if (name.length() < 1) {
                    CommonMethods.showDialogBox(myContext, getString(R.string.id_enter_template_name), getString(R.string.id_edit_name));
                    return;
                }
                if (name.equalsIgnoreCase(tempName)) {
                    templateNameDialog.dismiss();
                    return;
                }
                try {
                    // Names are read from every template file, so the duplicate check covers all
                    // stored templates, not only the visible beans.
                    List<String> folderNames = TemplateUtils.getAllTemplateNames(templateJsonFiles, myContext);
                    if (TemplateUtils.templateAlreadyExists(folderNames, name)) {
                        CommonMethods.showDialogBox(TemplateActivity.this, getString(R.string.id_template_with_same_name_exists), getString(R.string.id_edit_template_name));
                    } else {
                        // The bean is renamed before the refresh so the list shows the new name at
                        // once.
                        json_String_array.get(position).name = name;
                        setAndRefreshTemplatesAdapter();
                        TempBean lListCSBean = json_String_array.get(position);
                        String[] children = null;
                        File dir = new File(lListCSBean.path);
                        if (dir.isDirectory()) {
                            children = dir.list();
                        }
                        // Uses the name before renaming, because templateFilesHash is keyed by the
                        // names read at load time or given by an earlier rename.
                        int index = templateFilesHash.get(tempName);
                        // The new name is mapped to the same file index so a later rename of this
                        // template still finds its file.
                        templateFilesHash.put(name, index);

                        File jsonFile = templateJsonFiles.get(index);
                        String json = TemplateUtils.readJSONTemplate(jsonFile);
                        JSONObject mainjson = new JSONObject(json);
                        // The folder stored inside the JSON is where the updated file is written.
                        String folderpath = mainjson.getString("folderpath");

                        mainjson.put("templateName", name);
                        String updatedJSON = mainjson.toString();
                        File file1 = null;
                        if (children != null) {
                            for (String child : children) {
                                File file = new File(dir, child);
                                // Finds the folder's template.json in any letter case so the old
                                // copy is removed before the new one is written.
                                if (file.getName().equalsIgnoreCase("template.json")) {
                                    file1 = file;
                                }
                            }
                        }

                        if (file1 != null) {
                            Long timeInMillis = file1.lastModified();
                            file1.delete();
                        }

                        // Writes the JSON with the new templateName through TemplateUtils into the
                        // folder read above.
                        TemplateUtils.writeToFile(updatedJSON, folderpath);
                        templateNameDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any failure during lookup, parsing or writing closes the dialog and prints
                    // the stack trace.
                    templateNameDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                templateNameDialog.dismiss();
            }
        });
        templateNameDialog.show();
        templateNameDialog.setTitle(getString(R.string.id_edit_name));
        // Pre-fills the field with the current name so the user edits it rather than typing it
        // again.
        templateNameDialog.setName(tempName);
        CommonMethods.showKeyboardforDialog(templateNameDialog);
    }

    private void showEditTemplatePopup(int position) {
        // Both actions receive the position that was long-pressed.
        EditTemplatePopup editTemplatePopup = new EditTemplatePopup(this);
        editTemplatePopup.setListener(new EditTemplatePopup.TemplatePopupListener() {
            @Override
            public void onRename() {
                editTemplateName(position);
            }

            @Override
            public void onDelete() {
                deleteTemplate(position);
            }
        });
        editTemplatePopup.show();
    }

    private void assignKeyBoardListener() {
        // When the keyboard opens, focus moves into the rename dialog's field if that dialog has
        // been created.
        KeyBoardUtils.setKeyBoardListener(new KeyBoardUtils.KeyBoardListener() {
            @Override
            public void onKeyBoardOpen() {
                if (templateNameDialog != null)
                    templateNameDialog.setFocus();
            }

            @Override
            public void onKeyBoardClosed() {

            }
        });
        // Keyboard changes are detected from the root layout of this screen.
        KeyBoardUtils.assignKeyBoardListener(root);
    }

}
