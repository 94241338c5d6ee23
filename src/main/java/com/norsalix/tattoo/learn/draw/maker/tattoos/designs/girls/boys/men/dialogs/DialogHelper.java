/*
 * Shows this app's modal alert dialogs (a storage permission prompt, a settings prompt and an app
 * update prompt) plus short toasts. All three dialogs share one `dialog` field: each show method
 * calls `dismissDialog` first, so a new dialog replaces whatever this helper had open. Button
 * lambdas route to handlers that dismiss the dialog and then start a settings or viewer activity
 * or finish the caller. The update dialog loads cached server response JSON into `updateMode` and
 * `updateUrl`, which both of its button handlers read later. Every step catches and logs
 * exceptions instead of throwing.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.android.objects.ResponseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Keys;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.ShareUtils;

import java.lang.reflect.Type;

public class DialogHelper {

    /**
     * The single dialog this helper currently owns, or null after `dismissDialog`.
     */
    private AlertDialog dialog;
    /**
     * Copied from the cached response only when its `statuscode` is 1; otherwise the earlier
     * values stay, starting at 0 and null. A mode of 2 makes both update buttons finish the
     * activity.
     */
    private int updateMode = 0;
    private String updateUrl = null;

    /**
     * Dismisses the dialog if it is showing, also cancels it, and clears the field so a second
     * call does nothing.
     */
    public void dismissDialog() {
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

    public void showPermissionDialog(final Activity activity) {
        try {
            dismissDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.createThemedContext(activity));
            // The string resource is used as a format pattern, with the app name filled into its
            // placeholder.
            alertDialog.setMessage(String.format(activity.getString(R.string.allow_permission_read_write), activity.getString(R.string.app_name)));
            // Not cancelable, so the back key and outside touches leave it open; only the two
            // buttons close it.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.btn_allow, (dialog, which) -> openAppSettings(activity, dialog, which));
            alertDialog.setNegativeButton(R.string.btn_deny, (dialog, which) -> cancelDialog(dialog, which));
            dialog = alertDialog.create();
            dialog.show();
            // `getButton` only yields the buttons once `show()` has built the dialog, so the
            // colours are applied after it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens this app's own details page in system settings, addressed by a `package:` URI built
     * from the package name; the result returns under `Keys.requestCodeAppSettings`.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivityForResult(intent, Keys.requestCodeAppSettings);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showToast(Context context, String s) {
        try {
            Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //show settings dialog
    public void showSettingsDialog(final Activity activity, String title, String msg, boolean isFinish) {
        try {
            // `isFinish` is carried to `onSettingsCancel`, where it decides whether Cancel also
            // closes the calling activity.
            dismissDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.createThemedContext(activity));
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.btn_settings, (dialog, which) -> openSettings(activity, dialog, which));
            alertDialog.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onSettingsCancel(isFinish, activity, dialog, which));
            dialog = alertDialog.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the top-level system settings screen rather than the app's page, and reports back
     * under request code 212.
     */
    private static void openSettings(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivityForResult(intent, 212);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private static void onSettingsCancel(boolean isFinish, Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isFinish) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showUpdateDialog(final Activity activity) {
        try {
            // An empty default means nothing is cached, and `updateMode` and `updateUrl` then keep
            // their previous values.
            String last_responce_data = AppUtils.getString(activity, "last_responce_data", "");
            if (last_responce_data != null && last_responce_data.length() > 0) {
                Type responseType = new TypeToken<ResponseApp>() {
                }.getType();
                Gson parser = new Gson();
                ResponseApp responseApp = parser.fromJson(last_responce_data, responseType);
                // The parsed response is only used when its `statuscode` is 1, so a failed cached
                // response cannot change the update behaviour.
                if (responseApp != null && responseApp.statuscode == 1) {
                    updateMode = responseApp.update_app;
                    updateUrl = responseApp.update_url;
                }
            }

            dismissDialog();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppUtils.createThemedContext(activity));
            alertDialog.setTitle(R.string.app_update_title);
            alertDialog.setMessage(R.string.app_update_msg);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.btn_update, (dialog, which) -> onUpdateClicked(activity, dialog, which));
            alertDialog.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onLaterClicked(activity, dialog, which));
            dialog = alertDialog.create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens `updateUrl` with `ACTION_VIEW` when one is set, else the app's own store listing; with
     * mode 2 the activity then finishes, so mode 2 plus an empty URL opens the listing and closes
     * the screen.
     */
    private void onUpdateClicked(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (updateUrl != null && updateUrl.length() > 0) {
                try {
                    // This inner catch keeps a failed launch, such as no app able to open the URL,
                    // from skipping the `updateMode` check below.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    activity.startActivityForResult(intent, 108);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                ShareUtils.openOwnStoreListing(activity);
            }

            if (updateMode == 2) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Closes the dialog; with `updateMode` 2 it also finishes the activity, so in that mode
     * neither button leaves the activity open.
     */
    private void onLaterClicked(Activity activity, DialogInterface dialog, int which) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (updateMode == 2) {
                activity.finish();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
