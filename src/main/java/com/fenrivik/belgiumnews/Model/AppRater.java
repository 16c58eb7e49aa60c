/*
 * Shows two dialogs, a prompt to rate the app and a what's-new notice, and keeps the state they
 * need in static fields. app_launched fills APP_TITLE, APP_PNAME and settings and then opens the
 * rating dialog. The rating dialog's button listeners read settings and APP_PNAME only when
 * clicked. WhatsNewChecking compares the installed versionCode with the one stored in the "myapp"
 * preferences. It shows the what's-new dialog only when the installed code is higher, then stores
 * that code so the dialog appears once per upgrade.
 */
package com.fenrivik.belgiumnews.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivik.belgiumnews.R;
import com.fenrivik.belgiumnews.Settings;

public class AppRater {
    /**
     * Static, so every call to app_launched or ShowRateDialog overwrites the value for all
     * callers; the title is formatted into the dialog title and message.
     */
    private static String APP_TITLE;
    /**
     * Read inside the "rate now" listener when it is clicked, so it holds the package of the most
     * recent context passed in.
     */
    private static String APP_PNAME;

    private static final String APP_RATER = "APP_RATER";

    public static final String PRIVATE_PREF = "myapp";
    private final static String VERSION_KEY = "version_number";
    public final static String VERSION_NAME_KEY = "version_number_name";
    Context mContext;
    /**
     * Assigned only in app_launched; the "rate now" and "no thanks" listeners in ShowRateDialog
     * dereference it, so app_launched must have run first.
     */
    static Settings settings;

    public AppRater() {

    }


    public static void app_launched(Context mContext) {
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();
        settings = new Settings(mContext);
        final SharedPreferences prefs = mContext.getSharedPreferences(APP_RATER, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.commit();
        ShowRateDialog(mContext, editor);
    }
    /**
     * Example: the stored code is 0 on a first run and the installed code is 5, so the dialog
     * shows and 5 is stored; on the next run 5 > 5 is false. If getPackageInfo throws, versionCode
     * stays 0, and the check fails for any stored value of 0 or more.
     */
    public static void WhatsNewChecking(Context context) {
        int versionCode = 0;
        SharedPreferences prefs = context.getSharedPreferences(PRIVATE_PREF,
                Context.MODE_PRIVATE);
        String versionNameString = "";
        int oldVersion = prefs.getInt(VERSION_KEY, 0);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionNameString = pInfo.versionName;
            SharedPreferences.Editor editor = prefs.edit();
            // The version name is written on every call, whether or not the dialog is shown.
            editor.putString(VERSION_NAME_KEY, versionNameString);
            editor.commit();
        } catch (Exception e) {
        }

        if (versionCode > oldVersion) {
            showWhatsNewDialog(versionNameString, context);
            SharedPreferences.Editor editor = prefs.edit();
            // Stored only after a dialog is shown, so a downgrade never lowers the saved code.
            editor.putInt(VERSION_KEY, versionCode);
            editor.commit();
        }
    }

    /**
     * Splits what_new_content on "-" and puts each piece on its own line. For example "-A-B"
     * splits to "", "A" and "B" and renders as "\nA\nB\n", because split keeps a leading empty
     * piece and drops trailing ones.
     */
    private static void showWhatsNewDialog(String versionNameString, Context con) {
        LayoutInflater li = LayoutInflater.from(con);
        View dlgConfirm = li.inflate(R.layout.dialog_whatsnew, null);
        TextView appVersion = (TextView)dlgConfirm. findViewById(R.id.app_version);
        String version = con.getResources().getString(R.string.app_version);
        // app_version is used as a format pattern that receives the version name.
        appVersion.setText(String.format(version,versionNameString));
        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(con);
        TextView textViewWhatNew = (TextView) dlgConfirm.findViewById(R.id.textViewWhatNew);
        String[] data = con.getString(R.string.what_new_content).split("-");
        String data_text = "";
        for(String str: data){
            data_text += str + "\n";
        }
        textViewWhatNew.setText(data_text);
        adb.setView(dlgConfirm)
                .setTitle(R.string.what_new)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        adb.create().show();
    }

    /**
     * Shows the dialog every time it is called; the don't-show flag is only written here, not
     * checked. "Remind later" leaves the flag untouched, while "rate now" and "no thanks" set it.
     */
    public static void ShowRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PNAME = mContext.getPackageName();

        // Get LayoutInflater instance
        LayoutInflater li = LayoutInflater.from(mContext);
        // Inflate the view from a predefined XML layout
        View view = li.inflate(R.layout.rating_app, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        builder.setTitle(String.format(mContext.getResources().getString(R.string.rate),APP_TITLE));
        // Built before the listeners are attached, so each listener can capture this final
        // reference and dismiss the dialog.
        final AlertDialog alertDialog = builder.create();

        // Show a message asking the user to rate the app

        TextView textViewRate = (TextView) view.findViewById(R.id.txtTitle);
        String message = mContext.getResources().getString(R.string.rate_message);
        textViewRate.setText(String.format(message,APP_TITLE));

        // Add the buttons
        Button btnUpdateNow = (Button) view.findViewById(R.id.btnUpdateNow);
        btnUpdateNow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mark the dialog as 'Rated'.
                settings.setRatingDontShow(true);
                // Open the app's market page
                mContext.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri
                        .parse("market://details?id="
                                + APP_PNAME)));
                alertDialog.dismiss();
            }
        });

        Button btnRemindLate = (Button) view.findViewById(R.id.btnRemindLate);
        btnRemindLate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only dismisses, so the flag stays as it was and a later call can show the dialog
                // again.
                alertDialog.dismiss();
            }
        });

        Button btnNoThanks = (Button) view.findViewById(R.id.btnNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Don't show the dialog again
                settings.setRatingDontShow(true);
                alertDialog.dismiss();
            }
        });

        // Show the dialog

        alertDialog.show();
    }

   }
