package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;

/**
 * Dialog of the configuration activity that saves its current preset under a name, and lists the
 * saved presets to load or delete them. In the phone preferences, each preset's data is stored
 * under its own name, PRESET_LIST holds the set of names and PRESET_NAME the name of the preset
 * last saved or loaded, which the activity loads at start.
 */
public abstract class AbstractPresetFragment extends DialogFragment {

    private static final String TAG = "AbstractPresetFragment";
    private static final String PRESET_NAME = "PRESET_NAME";
    private static final String PRESET_LIST = "PRESET_LIST";
    /**
     * The keys that the presets store under: their names, the active name and the current config.
     */
    private static final List<String> RESERVED_NAMES = Arrays.asList(PRESET_NAME, PRESET_LIST, "CURRENT_DATA");

    private LinearLayout mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.preset_title);
        View v = inflater.inflate(R.layout.preset_dialog, container, false);
        mListView = (LinearLayout) v.findViewById(R.id.preset_list);

        // Saving again under the active name updates that preset.
        final EditText nameView = (EditText) v.findViewById(R.id.preset_name);
        nameView.setText(getPrefs().getString(PRESET_NAME, ""));
        v.findViewById(R.id.preset_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save(nameView.getText().toString().trim());
            }
        });

        fillList(inflater);
        return v;
    }

    private void fillList(LayoutInflater inflater) {
        mListView.removeAllViews();
        for (final String name : getNames()) {
            View row = inflater.inflate(R.layout.preset_item, mListView, false);
            TextView nameView = (TextView) row.findViewById(R.id.preset_item_name);
            nameView.setText(name);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    load(name);
                }
            });
            row.findViewById(R.id.preset_item_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete(name);
                }
            });
            mListView.addView(row);
        }
    }

    /**
     * A name is refused when empty, when the presets store under it, or when the preferences
     * already use it for something else than a preset.
     */
    private void save(String name) {
        SharedPreferences prefs = getPrefs();
        Set<String> names = getNames();
        if (name.isEmpty() || RESERVED_NAMES.contains(name) || (prefs.contains(name) && !names.contains(name))) {
            Toast.makeText(getActivity(), R.string.preset_name_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        AbstractWatchFaceCompanionConfigActivity activity = getConfigActivity();
        String data = activity.getPreset().saveToData();
        Logger.d(TAG, "save: " + name + " = " + data);

        names.add(name);
        prefs.edit()
                .putString(name, data)
                .putStringSet(PRESET_LIST, names)
                .putString(PRESET_NAME, name)
                .apply();
        activity.resetPresetButton();
        dismiss();
    }

    private void load(String name) {
        Preset preset = new Preset();
        preset.loadFromData(name, getPrefs().getString(name, ""));
        getPrefs().edit().putString(PRESET_NAME, name).apply();
        getConfigActivity().applyPreset(preset);
        dismiss();
    }

    private void delete(String name) {
        Logger.d(TAG, "delete: " + name);
        SharedPreferences prefs = getPrefs();
        Set<String> names = getNames();
        names.remove(name);
        SharedPreferences.Editor ed = prefs.edit().remove(name).putStringSet(PRESET_LIST, names);
        if (name.equals(prefs.getString(PRESET_NAME, ""))) {
            ed.remove(PRESET_NAME);
        }
        ed.apply();
        fillList(LayoutInflater.from(getActivity()));
    }

    /**
     * @return a sorted copy of the saved names, free to change.
     */
    private Set<String> getNames() {
        return new TreeSet<>(getPrefs().getStringSet(PRESET_LIST, Collections.<String>emptySet()));
    }

    private AbstractWatchFaceCompanionConfigActivity getConfigActivity() {
        return (AbstractWatchFaceCompanionConfigActivity) getActivity();
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
}
