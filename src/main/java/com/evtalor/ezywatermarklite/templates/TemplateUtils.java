/*
 * Saves watermark templates as JSON files in app-internal storage and reads their names back.
 * getT_T_EzyWatermarkTemplates makes a timestamped folder under the templates root,
 * writeJsonTemplate turns a list of TempCommon items into one JSON document, and writeToFile
 * stores it as template.json in that folder. Going the other way, getAllTemplateFolders walks the
 * root for template.json files, getAllTemplateNames reads each with readJSONTemplate, and
 * getNewTemplateName numbers "Template N" until it finds a name not yet used. All members are
 * static and share no state apart from the files on disk.
 */
package com.evtalor.ezywatermarklite.templates;

import android.content.Context;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the private constructor below stops anyone from making an instance.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * Builds a root object holding folderpath, date, templateName, templateVersion and an "info"
     * array with one entry per bean, in list order, then writes it to directoryPath. Each bean's
     * arrays must hold at least the indexed counts (3, 4, 4, 2, 2, 2, 4, 2, 9, 11). A shorter
     * array throws ArrayIndexOutOfBoundsException, which the JSONException catch does not handle,
     * so it reaches the caller.
     */
    public static void writeJsonTemplate(String directoryPath, ArrayList<TempCommon> tempBeanList, String tempName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("folderpath", directoryPath);
            // Day-month-year stamp from getCurrentDateStamp, separate from the per-view "date"
            // values copied from each bean.
            jsonObject.put("date", getCurrentDateStamp());
            jsonObject.put("templateName",tempName);

            //Below code is for template versioning
            int templateVersion = 1;
            jsonObject.put("templateVersion",templateVersion);

            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < tempBeanList.size(); j++) {
                JSONObject jsonObject2 = new JSONObject();
                TempCommon tempBean2 = tempBeanList.get(j);


                jsonObject2.put("type", tempBean2.KEY_TEMP_VIEW_TYPE);
                jsonObject2.put("date", tempBean2.DATE);

                // Compared case-insensitively, so "img" and "Img" also take this branch.
                if ("IMG".equalsIgnoreCase(tempBean2.KEY_TEMP_VIEW_TYPE)) {
                    jsonObject2.put("view_name", tempBean2.KEY_TEMP_NAME);
                    jsonObject2.put("imgwatermarktype", tempBean2.KEY_TEMP_VIEW_waterMarkImgType);
                    jsonObject2.put("opacity", tempBean2.KEY_TEMP_OPACITY);
                    jsonObject2.put("img_scale", tempBean2.KEY_TEMP_Img_Scale);
                    jsonObject2.put("view_template_version", tempBean2.KEY_VIEW_TEMPLATE_VERSION);

                    JSONArray jsonRotation = new JSONArray();
                    JSONArray jsonRect_scale = new JSONArray();
                    JSONArray jsonRect_map = new JSONArray();
                    JSONArray jsonMatrix_translate = new JSONArray();

                    JSONArray jsonPosition = new JSONArray();
                    JSONArray jsonRectWH = new JSONArray();
                    JSONArray jsonRectWh = new JSONArray();
                    JSONArray jsonMatrixxy = new JSONArray();
                    JSONArray jsonPointxy = new JSONArray();
                    JSONArray jsonTransformation = new JSONArray();

                    // Each array below is copied element by element into its own JSONArray,
                    // keeping index order, so readers must index them the same way.
                    jsonRotation.put(tempBean2.KEY_TEMP_rotation[0]);
                    jsonRotation.put(tempBean2.KEY_TEMP_rotation[1]);
                    jsonRotation.put(tempBean2.KEY_TEMP_rotation[2]);

                    jsonRect_scale.put(tempBean2.KEY_TEMP_postScale_view[0]);
                    jsonRect_scale.put(tempBean2.KEY_TEMP_postScale_view[1]);
                    jsonRect_scale.put(tempBean2.KEY_TEMP_postScale_view[2]);
                    jsonRect_scale.put(tempBean2.KEY_TEMP_postScale_view[3]);

                    jsonRect_map.put(tempBean2.KEY_TEMP_postMAP_view[0]);
                    jsonRect_map.put(tempBean2.KEY_TEMP_postMAP_view[1]);
                    jsonRect_map.put(tempBean2.KEY_TEMP_postMAP_view[2]);
                    jsonRect_map.put(tempBean2.KEY_TEMP_postMAP_view[3]);

                    jsonMatrix_translate.put(tempBean2.KEY_TEMP_matrix_translate_view[0]);
                    jsonMatrix_translate.put(tempBean2.KEY_TEMP_matrix_translate_view[1]);

                    jsonPosition.put(tempBean2.KEY_TEMP_matrix_position[0]);
                    jsonPosition.put(tempBean2.KEY_TEMP_matrix_position[1]);

                    jsonRectWH.put(tempBean2.KEY_TEMP_matrix_RECT_WH[0]);
                    jsonRectWH.put(tempBean2.KEY_TEMP_matrix_RECT_WH[1]);

                    jsonRectWh.put(tempBean2.KEY_TEMP_rect_WH[0]);
                    jsonRectWh.put(tempBean2.KEY_TEMP_rect_WH[1]);
                    jsonRectWh.put(tempBean2.KEY_TEMP_rect_WH[2]);
                    jsonRectWh.put(tempBean2.KEY_TEMP_rect_WH[3]);

                    jsonPointxy.put(tempBean2.KEY_TEMP_PointXY[0]);
                    jsonPointxy.put(tempBean2.KEY_TEMP_PointXY[1]);

                    // Nine matrix values, then eleven transformation values below, copied in index
                    // order.
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[0]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[1]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[2]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[3]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[4]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[5]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[6]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[7]);
                    jsonMatrixxy.put(tempBean2.KEY_TEMP_Matrix[8]);

                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[0]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[1]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[2]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[3]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[4]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[5]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[6]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[7]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[8]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[9]);
                    jsonTransformation.put(tempBean2.KEY_TEMP_TRANSFORMATION[10]);

                    // Only the JSONArrays are stored under keys here; the scalar IMG fields were
                    // put above.
                    jsonObject2.put("rotation", jsonRotation);
                    jsonObject2.put("mat_translate", jsonMatrix_translate);
                    jsonObject2.put("rect_wh", jsonRectWh);
                    jsonObject2.put("pointxy", jsonPointxy);
                    jsonObject2.put("imgposition_map", jsonRectWH);
                    jsonObject2.put("rect_scale", jsonRect_scale);
                    jsonObject2.put("rect_scale", jsonRect_map);
                    jsonObject2.put("imgposition", jsonPosition);
                    jsonObject2.put("matrix", jsonMatrixxy);
                    jsonObject2.put("transform", jsonTransformation);
                }


                // Text views store scalar position, scale and style values rather than the array
                // geometry used for images.
                if (TextType.SIMPLE.isEqual(tempBean2.KEY_TEMP_VIEW_TYPE) ||
                        TextType.DATE.isEqual(tempBean2.KEY_TEMP_VIEW_TYPE)) {
                    jsonObject2.put("text", tempBean2.KEY_TEMP_TEXT);
                    jsonObject2.put("rotation", tempBean2.KEY_TEMP_ROTATION);
                    jsonObject2.put("opacity", tempBean2.KEY_TEMP_OPACITY);
                    // A null or empty font style is stored as the string "-1", so readers get a
                    // value rather than a missing key.
                    if (tempBean2.KEY_TEMP_FONTSTYLE != null && !tempBean2.KEY_TEMP_FONTSTYLE.isEmpty()) {
                        jsonObject2.put("font", tempBean2.KEY_TEMP_FONTSTYLE);
                    } else {
                        jsonObject2.put("font", "-1");
                    }
                    jsonObject2.put("textcolor", tempBean2.KEY_TEMP_TXTCOLOR);
                    jsonObject2.put("shadow", tempBean2.KEY_TEMP_SHADOW);
                    jsonObject2.put("x_scale", tempBean2.KEY_TEMP_SCALEX);
                    jsonObject2.put("y_scale", tempBean2.KEY_TEMP_SCALEY);
                    jsonObject2.put("textsize", tempBean2.KEY_TEMP_TXTSIZE);
                    jsonObject2.put("x_position", tempBean2.KEY_TEMP_X_POSITION);
                    jsonObject2.put("y_position", tempBean2.KEY_TEMP_Y_POSITION);

                    jsonObject2.put("shadow_color", tempBean2.KEY_TEMP_SHADOW_COLOR_CODE);

                }
                // Every bean gets an entry, including types that match neither branch; those
                // entries hold only "type" and "date".
                jsonArray.put(jsonObject2);
            }
            jsonObject.put("info", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs outside the try, so after a JSONException the partly filled object is still
        // written.
        writeToFile(jsonObject.toString(), directoryPath);
    }

    /**
     * fileName is treated as a directory, and the data always goes to template.json inside it.
     * createNewFile does nothing if the file exists, but FileOutputStream truncates it, so a
     * second write to the same folder replaces the first. The writer uses the platform default
     * charset, which matches the default-charset decode in readJSONTemplate. Failures are printed,
     * not thrown.
     */
    public static void writeToFile(String data, String fileName) {

        try {
            File file_data = new File(fileName + "/template.json");
            file_data.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file_data);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Locale.US keeps ASCII digits whatever the device locale is; the pattern gives a two-digit
     * day and month and a four-digit year, joined by dashes.
     */
    public static String getCurrentDateStamp() {
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy", Locale.US)
                .format(new Date());
        return timeStamp;
    }

    /**
     * Second resolution only, so two calls within the same second return the same string.
     */
    public static String getCurrentTimeStamp() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US)
                .format(new Date());
        return timeStamp;
    }

    /**
     * Resolves filesDir/.EzyWatermark/Templates and creates it if needed; the mkdirs result is not
     * checked, so the returned path may still not exist if creation failed.
     */
    private static String getInternalStorageDirectoryPathTemplate(Context myContext) {
        File file_watermarkTemplates = new File(myContext.getFilesDir() + "/" + ".EzyWatermark/Templates");
        // Create the storage directory if it does not exist
        if (!file_watermarkTemplates.exists()) {
            file_watermarkTemplates.mkdirs();
        }
        return file_watermarkTemplates.getAbsolutePath();
    }

    /**
     * Folder name is "Template_" plus getCurrentTimeStamp. Two calls in the same second return the
     * same folder, and the later template.json then overwrites the earlier one.
     */
    public static File getT_T_EzyWatermarkTemplates(Context myContext) {
        String timeStamp = "Template_" + getCurrentTimeStamp();
        File file_watermarkTemplates = new File(getInternalStorageDirectoryPathTemplate(myContext) + "/" + timeStamp);
        // Create the storage directory if it does not exist
        if (!file_watermarkTemplates.exists()) {
            file_watermarkTemplates.mkdirs();
        }
        return file_watermarkTemplates;
    }

    /**
     * Returns true only when filesDir is writable, the source exists and the copy finishes. The
     * copy keeps the source file's name inside destLocation and replaces any file already there.
     * Exceptions thrown during the copy are logged and returned as false.
     */
    public static boolean copyWatermarkLogo(Context myContext, String sourceLocation, String destLocation) throws IOException {
        Logger.errorLog("copyWatermarkLogo: sourceLocation = " + sourceLocation, true);
        Logger.errorLog("copyWatermarkLogo: destLocation = " + destLocation, true);
        try {
            if (myContext.getApplicationContext().getFilesDir().canWrite()) {
                File sourceImageFile = new File(sourceLocation);
                File destImageFile = new File(destLocation + "/" + sourceImageFile.getName());
                Logger.errorLog(", opyWatermarkLogo: source length = " + sourceImageFile.length(), true);
                if (sourceImageFile.exists()) {
                    if (destImageFile.exists()) {
                        destImageFile.delete();
                    }
                    destImageFile.createNewFile();
                    CommonMethods.copyFile(sourceImageFile, destImageFile);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(TemplateUtils.class.getName(), "copyWatermarkLogo()", "Exception occurred",
                    e, true);
            return false;
        }
    }

    /**
     * Depth-first walk that adds every file named template.json, in any letter case, to the
     * caller's list. A missing directory adds nothing, and a null listFiles result, from a
     * non-directory or an I/O error, is skipped.
     */
    private static void listFile_Folder(String directoryName, List<File> files) {
        File directory = new File(directoryName);
        if (!directory.exists()) {
            return;
        }
        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList != null && fList.length > 0) {
            for (File file : fList) {
                if (file.isFile()) {
                    if (file.getName().equalsIgnoreCase("template.json"))
                        files.add(file);
                } else if (file.isDirectory()) {
                    listFile_Folder(file.getAbsolutePath(), files);
                }
            }
        }
    }

    /**
     * Same walk as the private overload, but started from the templates root and wrapped in a
     * catch, so an error returns whatever files were collected so far. The order follows
     * listFiles, which is not sorted.
     */
    public static ArrayList<File> listFile_Folder(Context myContext) {
        String rootTemplateFolder = "";
        // This call also creates the root, so the exists check below normally passes.
        rootTemplateFolder = getInternalStorageDirectoryPathTemplate(myContext);

        ArrayList<File> files = new ArrayList<>();

        File directory = new File(rootTemplateFolder);
        if (!directory.exists()) {
            return files;
        }
        try {

            // get all the files from a directory
            File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                    if (file.getName().equalsIgnoreCase("template.json"))
                        files.add(file);
                } else if (file.isDirectory()) {
                    listFile_Folder(file.getAbsolutePath(), files);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;

    }

    /**
     * Returns "" both for a missing file and for any read error, so callers cannot tell an empty
     * file from a failure.
     */
    public static String readJSONTemplate(File f) {
        try {
            if (!f.exists()) {
                return "";
            }

            // map the file into memory and decode it with the default charset
            FileInputStream stream = new FileInputStream(f);
            try {
                FileChannel fc = stream.getChannel();
                // Maps the whole file from offset 0 to its current size, so the result reflects
                // the file's length at the moment of mapping.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                return Charset.defaultCharset().decode(bb).toString();
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appends to the caller's list without clearing it, so reusing a list collects duplicates.
     */
    public static void getAllTemplateFolders(Context context, List<File> files_Template) {
        String rootTemplateFolder = getInternalStorageDirectoryPathTemplate(context);

        listFile_Folder(rootTemplateFolder, files_Template);
    }

    /**
     * True when templateName equals any entry exactly, case included; an empty list gives false
     * because the loop body never runs.
     */
    public static boolean templateAlreadyExists(List<String> templates, String templateName) {

        boolean alreadyExists = false;
        for (int i = 0; i < templates.size(); i++) {
            if (templates.contains(templateName)) {
                alreadyExists = true;
            }
        }

        return alreadyExists;
    }

    /**
     * Names come out in file order. A file without "templateName" gets the ID_TEMPLATE string plus
     * a counter that rises only for such unnamed files: if the first and third files are unnamed,
     * they get numbers 1 and 2. Unparsable files, including "" from a failed read, raise
     * JSONException and are skipped, so the result can be shorter than files_Template.
     */
    public static List<String> getAllTemplateNames(List<File> files_Template, Context context) {
        List<String> templateNames = new ArrayList<>();

        int templateCounter = 0;
        for (int i = 0; i < files_Template.size(); i++) {
            String templateStr = TemplateUtils.readJSONTemplate(files_Template.get(i));

            try {
                JSONObject templateJSON = new JSONObject(templateStr);
                String templateName;
                if (templateJSON.has("templateName")) {
                    templateName = templateJSON.getString("templateName");
                } else {
                    templateCounter++;
                    templateName = context.getResources().getString(R.string.ID_TEMPLATE) + " " + templateCounter;
                }
                templateNames.add(templateName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return templateNames;
    }

    /**
     * Starts at "Template 1" and counts up until the name is unused. If "Template 1" and "Template
     * 2" exist, the loop runs twice and returns "Template 3". Names that differ only in case, or
     * unnamed files shown with the ID_TEMPLATE fallback, do not block a number.
     */
    public static String getNewTemplateName(Context context) {
        int customizeTemplateMaxCount = 1;
        String templateName = "Template " + customizeTemplateMaxCount;

        ArrayList<File> files_Template = new ArrayList<File>();
        TemplateUtils.getAllTemplateFolders(context, files_Template);

        // getAllTemplateNames runs inside the loop condition, so every template file is read and
        // parsed again on each pass.
        while (TemplateUtils.templateAlreadyExists(TemplateUtils.getAllTemplateNames(files_Template, context), templateName)) {
            customizeTemplateMaxCount++;
            templateName = "Template " + customizeTemplateMaxCount;
        }

        return templateName;
    }
}
