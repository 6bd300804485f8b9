/*
 * Stateless static helpers: the only field is the log tag. The share, rate and contact helpers
 * each build an intent and start it from the given context, while the keyboard helpers ask the
 * input method service to show or hide the soft keyboard for a view.
 */
package com.quanoren.appextractor.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.quanoren.appextractor.R;

/**
 * Small helpers that the screens share: toolbar font, share / rate / contact intents, logging,
 * toasts and the soft keyboard.
 */
public class SFUtils {

    private static final String TAG = "AppsExtractor";

    public static void setCustomFontOnToolbar(Context context, Toolbar toolbar) {
        toolbar.setTitleTextAppearance(context, R.style.ToolbarText);
        toolbar.setSubtitleTextAppearance(context, R.style.ToolbarText);
    }

    /**
     * Shares a Play Store web link to this app's own package, through a chooser so the user picks
     * the target app.
     */
    public static void shareApp(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + ": http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public static void rateApp(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // The market scheme opens the store app. When no activity handles it, startActivity
            // throws ActivityNotFoundException and the web address is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void contactUs(Context context) {
        // These defaults stay if the package lookup fails, and the subject then reads "vnull
        // (#0)".
        String versionName = null;
        int versionCode = 0;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        // With version 1.0 and code 1 the subject is "Apps Extractor Feedback, v1.0 (#1)".
        email.putExtra(Intent.EXTRA_SUBJECT, "Apps Extractor Feedback, v" + versionName + " (#" + versionCode + ")");
        email.putExtra(Intent.EXTRA_TEXT, "\n\n----\nModel: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nOS: Android " + Build.VERSION.RELEASE + " (API Level " + Build.VERSION.SDK_INT + ")");
        try {
            context.startActivity(Intent.createChooser(email, "Select App"));
        } catch (ActivityNotFoundException ex) {
            // Reached when no activity can take the chooser, for example when no mail app is
            // installed.
            showToast(context, context.getString(R.string.no_email_client));
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context) {
        // Acts only for an Activity that has a focused view, since the window token is taken from
        // that view.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboard(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
