/*
 * Shows a text-entry dialog over a transparent activity, prefilled from the "edit_text" extra. OK
 * puts the typed text in the "edttext_path" extra with RESULT_OK, while Cancel sets no result.
 * Whichever button closes the dialog, its dismiss listener finishes the activity, so the dialog
 * and the activity end together.
 */
package com.welralio.tattoodesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;

public class EditTextDialogActivity extends AppCompatActivity {


    /**
     * Stays empty when the extra is missing, so the dialog then opens blank.
     */
    String initialText = "";
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text_dialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("edit_text")) {
            initialText = getIntent().getExtras().getString("edit_text");
        }

        showEditDialog();
    }


    /**
     * Dismisses, cancels and drops any earlier dialog, so showEditDialog never stacks two dialogs.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void showEditDialog() {
        try {
            dismissDialog();
            // Step 1: Create a new Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.createThemedContext(getActivity()));

            // Step 2: Set the properties of the dialog like title, button name etc.
            builder.setTitle(R.string.title_enter_text);

            // Back presses and outside taps can't close the dialog, so only the two buttons end
            // the activity.
            builder.setCancelable(false);

            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.dialog_edit_comment, null);

            builder.setView(view);

            final EditText emdSiteList = view.findViewById(R.id.edt_comment);


            emdSiteList.append(initialText);

            // Step 3: Add all the buttons needed for the dialog
            builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> onPositiveClick(emdSiteList, dialog, which));

            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onNegativeClick(dialog, which));

            // Step 5: Handle dialog dismiss/cancel
            builder.setOnDismissListener(dialog -> onDialogDismiss(dialog));

            // Step 4: Finally, Create a dialog
            this.dialog = builder.create();

            // Step 6: Show the complete Dialog
            this.dialog.show();

            // Step 7: You can change/customise the layout properties of the addedbuttons in the dialog here
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            // The dialog's buttons exist only once it is shown, which is why both colours are
            // applied after show().
            this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The text is read from the field inflated in showEditDialog. The result has to be set before
     * onDialogDismiss calls finish, or the caller would not receive it.
     */
    private void onPositiveClick(EditText emdSiteList, DialogInterface dialog, int which) {
        try {

            if (dialog != null) {
                dialog.dismiss();
            }


            String edtText = emdSiteList.getText().toString();
            Intent i = new Intent();
            i.putExtra("edttext_path", edtText);
            setResult(RESULT_OK, i);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Sets no result, so once onDialogDismiss finishes the activity, the caller gets the default
     * cancelled code.
     */
    private static void onNegativeClick(DialogInterface dialog, int which) {
        try {


            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Every close path ends here, so either button ends the activity.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        finish();
    }


    public AppCompatActivity getActivity() {
        return this;
    }
}
