/*
 * Wraps an AppCompat AlertDialog, themed through a ContextThemeWrapper, around a custom yes/no
 * layout. The constructor only creates the dialog. init must be called next: it sets the title and
 * message, hides the options list and looks up the OK, yes and no buttons that the Hide and
 * setText methods rely on. Each button forwards its click to the listener when one is set.
 */
package com.evtalor.ezywatermarklite.newdesign.views;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;

public class AppAlertDialog {

    private AlertDialog alertDialog = null;
    private LinearLayout list_options;
    private LinearLayout btn_yesno;
    private TextView    ok_btn;
    private TextView    yes;
    private TextView    no;

    private OnAlertDialogListener mListener = null;
    Context context;
    public AppAlertDialog(Context hContext)
    {
        // The context is wrapped so the dialog takes its theme from the popup text style resource.
        alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(hContext, R.style.myPopupMenuText)).create();
    }

    public void setListener(OnAlertDialogListener listener)
    {
        mListener = listener;
    }

    /**
     * Must run before HideOkLayout, HideYesNoLayout, setYesText or setNoText, which use the views
     * found here.
     */
    public void init(String csTitle, String csMessage, LayoutInflater hInflater)
    {
        alertDialog.setTitle(csTitle);

        // Inflated with a null parent, so the root's own layout attributes are not applied;
        // setView then makes the dialog its container.
        View dialogView = hInflater.inflate(R.layout.dialog_yes_no, null);

        alertDialog.setView(dialogView);

        list_options  = dialogView.findViewById(R.id.list_options);
        list_options.setVisibility(View.GONE);

        btn_yesno = dialogView.findViewById(R.id.btn_yesno);
        
        TextView hMessage  =dialogView.findViewById(R.id.msg_textview);
        hMessage.setText(csMessage);

        ok_btn       = dialogView.findViewById(R.id.ok_btn);
        yes       = dialogView.findViewById(R.id.yes_btn);
        no      = dialogView.findViewById(R.id.no_btn);

        // The listener is read at click time, so setListener can be called before or after init.
        ok_btn.setOnClickListener(view -> {
            if(mListener != null){
                mListener.onOkClick();
            }
        });

        yes.setOnClickListener(view -> {
            if(mListener != null){
                mListener.onYesClick();
            }
        });

        no.setOnClickListener(view -> {
            if(mListener != null){
                mListener.onNoClick();
            }
        });

    }

    /**
     * GONE removes the button from layout rather than leaving an empty space.
     */
    public void HideOkLayout()
    {
        ok_btn.setVisibility(View.GONE);
    }

    public void HideYesNoLayout()
    {
        btn_yesno.setVisibility(View.GONE);
    }

    public void setYesText(String csYes)
    {
        yes.setText(csYes);
    }

    public void setNoText(String csNO)
    {
        no.setText(csNO);
    }

    /**
     * One callback per button; none of the click handlers dismiss the dialog themselves.
     */
    public interface OnAlertDialogListener
    {
        void onOkClick();
        void onYesClick();
        void onNoClick();
    }


}
