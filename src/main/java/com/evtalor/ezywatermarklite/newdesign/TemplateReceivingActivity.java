/*
 * Imports password-protected template bundles sent to the app through a custom share action. The
 * incoming content is copied into a zip in the app's files directory and unpacked into a
 * TemplateSharing folder. Each file found there is itself unpacked into a staging folder from
 * TemplateUtils. The first extracted folder is then copied up to the staging folder's parent, and
 * its template.json is rewritten with its new path. The file work runs on a background executor,
 * while toasts and finish() go through runOnUiThread. Every path, success or failure, ends by
 * finishing the activity.
 */
package com.evtalor.ezywatermarklite.newdesign;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.AppConstants;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateReceivingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        CommonMethods.updateAppLanguage(this);

        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Any other action, or a missing data URI below, closes the activity without touching any
        // files.
        if (!"com.evtalor.ezywatermark.SHARE_TEMPLATE".equals(action)) {
            finish();
            return;
        }

        Uri incomingFileUri = getIntent().getData();
        if (incomingFileUri == null) {
            finish();
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // for multiple files
            File tempSharing = new File(getFilesDir(), "TemplateSharing");
            try {
                InputStream inputStream = getContentResolver().openInputStream(incomingFileUri);
                // If no stream opens, nothing is copied, and the step below only looks at whatever
                // is already in TemplateSharing.
                if (inputStream != null) {
                    // copy shared template zip for extraction
                    File zip = new File(getFilesDir(), "TemplateSharing.zip");
                    FileUtils.copyInputStreamToFile(inputStream, zip);
                    // extract all templates from shareable zip
                    ZipArchive.unzip(zip.getAbsolutePath(), tempSharing.getAbsolutePath(), AppConstants.ZIP_PASSWORD);
                }
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, R.string.unknown_error_try_again, Toast.LENGTH_SHORT).show());
                runOnUiThread(this::finish);
                return;
            }


            // listFiles returns null when the folder does not exist or cannot be read, so there is
            // nothing to import.
            File[] sharedFiles = tempSharing.listFiles();
            if (sharedFiles == null) {
                runOnUiThread(this::finish);
                return;
            }
            for (File file : sharedFiles) {
                File tempFile = TemplateUtils.getT_T_EzyWatermarkTemplates(this);
                try {
                    //extracting single template ;
                    ZipArchive.unzip(file.getAbsolutePath(), tempFile.getAbsolutePath(), AppConstants.ZIP_PASSWORD);
                    //Deleting Template zip
                    file.delete();
                    String[] unzippedNames = tempFile.list();
                    if (unzippedNames == null || unzippedNames.length == 0) {
                        throw new IOException("No template extracted");
                    }
                    // Only the first extracted entry is used: if the inner zip yields a folder
                    // named A, it ends up as a sibling folder A next to the staging folder.
                    File templateUnzippedFolder = new File(tempFile, unzippedNames[0]);
                    File templateNewFolder = new File(tempFile.getParentFile(), templateUnzippedFolder.getName());
                    FileUtils.copyDirectory(templateUnzippedFolder, templateNewFolder);
                    // Removing the staging folder after the copy keeps the next template's listing
                    // from seeing this one's folder.
                    FileUtils.deleteDirectory(tempFile);
                    File templateJsonFile = new File(templateNewFolder, "template.json");
                    String templateJsonStr = FileUtils.readFileToString(templateJsonFile);
                    JSONObject templateJsonObject = new JSONObject(templateJsonStr);
                    // Points the template at its final location rather than wherever it lived when
                    // it was packed.
                    templateJsonObject.put("folderpath", templateNewFolder.getAbsolutePath());
                    // false means the file is overwritten, not appended to.
                    FileUtils.write(templateJsonFile, templateJsonObject.toString(), false);
                    runOnUiThread(() -> Toast.makeText(this, R.string.temple_successfully_shared, Toast.LENGTH_SHORT).show());
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(this, R.string.unknown_error_try_again, Toast.LENGTH_SHORT).show());
                }
            }
            runOnUiThread(this::finish);
        });
    }
}
