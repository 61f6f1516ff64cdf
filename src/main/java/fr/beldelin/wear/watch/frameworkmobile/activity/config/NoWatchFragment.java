/*
 * Runs a small question flow inside a title-less dialog, using five panels from one layout with
 * only one shown at a time. It starts on nowatchQuestion. "Has watch" leads to whichWatchQuestion,
 * where buttonSamsung opens samsungQuestion and buttonOther opens incompatibleQuestion. "No watch"
 * leads to widgetQuestion. Each final panel has a button that closes the dialog, and the
 * samsungQuestion button first opens a store page in a browser. The checkbox on widgetQuestion
 * saves its state under DO_NOT_DISPLAY_AGAIN_KEY in the NOWATCH preferences file, where other code
 * can read it.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.frameworkmobile.R;

public class NoWatchFragment extends DialogFragment{

    /**
     * Name of the preferences file written by the widget checkbox.
     */
    public static final String PREF_NAME = "NOWATCH";
    /**
     * The file is readable only by this app.
     */
    public static int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Holds the checkbox state: true while checked, and set back to false if it is unchecked.
     */
    public static final String DO_NOT_DISPLAY_AGAIN_KEY = "DO_NOT_DISPLAY_AGAIN";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog's content is set, which happens
        // later when the dialog is shown; requesting it after that throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nowatch, container, false);

        // The click listeners capture these final references, and panels are switched only by
        // changing visibility, so the whole flow stays inside this one inflated view.
        final View nowatchQuestion = v.findViewById(R.id.nowatchquestion);
        final View whichWatchQuestion = v.findViewById(R.id.whichwatchquestion);
        final View incompatibleQuestion = v.findViewById(R.id.incompatiblequestion);
        final View samsungQuestion = v.findViewById(R.id.samsungquestion);
        final View widgetQuestion = v.findViewById(R.id.widgetquestion);

        // The first panel is made visible here and each other panel is set GONE below, so the
        // starting state does not depend on the layout file.
        nowatchQuestion.setVisibility(View.VISIBLE);
        TextView noWatchTitle = (TextView) nowatchQuestion.findViewById(R.id.noWatchTitle);
        // Html.fromHtml lets each title string resource carry markup, such as bold text.
        noWatchTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_noWatchTitle)));
        Button buttonHasWatch = (Button) nowatchQuestion.findViewById(R.id.buttonHasWatch);
        buttonHasWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step hides the current panel before showing the next one, so exactly one
                // panel stays visible.
                nowatchQuestion.setVisibility(View.GONE);
                whichWatchQuestion.setVisibility(View.VISIBLE);
            }
        });
        Button buttonNoWatch = (Button) nowatchQuestion.findViewById(R.id.buttonNoWatch);
        buttonNoWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowatchQuestion.setVisibility(View.GONE);
                widgetQuestion.setVisibility(View.VISIBLE);
            }
        });

        whichWatchQuestion.setVisibility(View.GONE);
        TextView whichwatchtitle = (TextView) whichWatchQuestion.findViewById(R.id.whichWatchTitle);
        whichwatchtitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_whichWatchTitle)));
        Button buttonSamsung = (Button) whichWatchQuestion.findViewById(R.id.buttonSamsung);
        buttonSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichWatchQuestion.setVisibility(View.GONE);
                samsungQuestion.setVisibility(View.VISIBLE);
            }
        });
        Button buttonOther = (Button) whichWatchQuestion.findViewById(R.id.buttonOther);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichWatchQuestion.setVisibility(View.GONE);
                incompatibleQuestion.setVisibility(View.VISIBLE);
            }
        });

        incompatibleQuestion.setVisibility(View.GONE);
        TextView incompatibleTitle = (TextView) incompatibleQuestion.findViewById(R.id.incompatibleTitle);
        incompatibleTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_incompatibleTitle)));
        Button buttonIncompatible = (Button) incompatibleQuestion.findViewById(R.id.buttonIncompatible);
        buttonIncompatible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ends the branch; dismissing writes no preference.
                dismiss();
            }
        });

        samsungQuestion.setVisibility(View.GONE);
        TextView samsungTitle = (TextView) samsungQuestion.findViewById(R.id.samsungTitle);
        samsungTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_samsungTitle)));
        Button buttonGoSamsung = (Button) samsungQuestion.findViewById(R.id.buttonGoSamsung);
        buttonGoSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://apps.samsung.com/gear/brandPage.as?sellerId=SELLER_ID&brandId=BRAND_ID";
                // The page is opened through an ACTION_VIEW intent, so whichever app handles the
                // link shows it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startWebActivity(i);
                // The dialog closes even when no browser was found, after the toast is shown.
                dismiss();
            }
        });

        widgetQuestion.setVisibility(View.GONE);
        TextView widgetTitle = (TextView) widgetQuestion.findViewById(R.id.widgetTitle);
        widgetTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_widgetTitle)));
        Button buttonWidget = (Button) widgetQuestion.findViewById(R.id.buttonWidget);
        buttonWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already saved its state by this point, so dismissing only
                // closes the dialog.
                dismiss();
            }
        });
        CheckBox checkboxWidget = (CheckBox) widgetQuestion.findViewById(R.id.checkboxWidget);
        checkboxWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The application context is used, so the same preferences file is written
                // whichever activity hosts the dialog.
                Context context = buttonView.getContext().getApplicationContext();
                SharedPreferences sharedPref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                SharedPreferences.Editor ed = sharedPref.edit();
                ed.putBoolean(DO_NOT_DISPLAY_AGAIN_KEY, isChecked);
                // apply() returns at once and writes in the background; each toggle overwrites the
                // previous value.
                ed.apply();
            }
        });

        return v;
    }

    /**
     * Catches ActivityNotFoundException when no installed app can handle the intent and shows a
     * long toast instead of letting the fragment crash.
     */
    private void startWebActivity(Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
