/*
 * Asks for a template name, for a new template or for a rename. onCreate sets the untitled layout,
 * and show looks up the views and installs an input filter that strips some characters. setTitle,
 * setHint, setName and setFocus therefore work only after show. Save checks the trimmed name
 * against the names from the template folders, and it blocks a duplicate unless the dialog is in
 * rename mode. Both buttons report to the TemplateNameListener, and the dialog never dismisses
 * itself.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class TemplateNameDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    private TextView textTitle;
    private EditText editTemplateName;
    private TemplateNameListener templateNameListener;
    /**
     * When true, the duplicate-name check is skipped on save.
     */
    private boolean isRename;

    public TemplateNameDialog(Activity activity) {

        super(activity);
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.template_name_dialog);
        CommonMethods.setLayoutDirection(getWindow());
    }

    public void setIsRename(boolean b) {
        this.isRename = b;
    }

    @Override
    public void show() {

        // super.show runs onCreate on the first call, so the layout exists before the findViewById
        // calls below.
        super.show();

        TextView textCancel = findViewById(R.id.textCancel);
        TextView textSave = findViewById(R.id.textSave);
        textTitle = findViewById(R.id.textTitle);
        editTemplateName = findViewById(R.id.editTemplateName);
        // Slashes, dot, comma and both quote marks are kept out of names. For example, pasting
        // a/b.c leaves abc.
        List<Character> invalidChars = new ArrayList<>();
        invalidChars.add('/');
        invalidChars.add('\\');
        invalidChars.add('.');
        invalidChars.add(',');
        invalidChars.add('\"');
        invalidChars.add('\'');
        // Every character of each inserted chunk is checked, and the listed ones are removed from
        // the chunk.
        editTemplateName.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // A zero-length source, as in a deletion, is returned as is.
            if (source.length() <= 0) {
                return "";
            }
            boolean changed = false;
            StringBuilder filtered = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (invalidChars.contains(c)) {
                    changed = true;
                } else {
                    filtered.append(c);
                }
            }
            // Returning null keeps the chunk unchanged; the rebuilt string is used only when
            // something was removed.
            return changed ? filtered.toString() : null;
        }});
        textCancel.setOnClickListener(this);
        textSave.setOnClickListener(this);
    }

    public void setTemplateListener(TemplateNameListener templateNameListener) {
        this.templateNameListener = templateNameListener;
    }

    /**
     * Needs show to have run first, because textTitle is assigned there.
     */
    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public void setHint(String csHint) {
        editTemplateName.setHint(csHint);
    }

    /**
     * Puts the cursor after the last character. The name must not be null.
     */
    public void setName(String name) {
        editTemplateName.setText(name);
        editTemplateName.setSelection(name.length());
    }

    public void setFocus() {
        editTemplateName.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textCancel) {
            templateNameListener.onCancel();
        } else if (v.getId() == R.id.textSave) {
            ArrayList<File> arrTemplateFolder = new ArrayList<>();
            TemplateUtils.getAllTemplateFolders(getContext(), arrTemplateFolder);
            // The check uses the trimmed text, so " Logo " is compared as "Logo". In rename mode,
            // any name goes through, even one that matches another template.
            if (TemplateUtils.templateAlreadyExists(TemplateUtils.getAllTemplateNames(arrTemplateFolder, getContext()), editTemplateName.getText().toString().trim()) && !isRename) {
                CommonMethods.showDialogBox(getContext(), getContext().getString(R.string.id_template_with_same_name_exists), getContext().getString(R.string.id_set_template_name));
            } else {
                templateNameListener.onSaveTemplate(editTemplateName.getText().toString().trim());
            }
        }
    }

    public interface TemplateNameListener extends EventListener {
        void onCancel();

        void onSaveTemplate(String csTemplateName);
    }
}
