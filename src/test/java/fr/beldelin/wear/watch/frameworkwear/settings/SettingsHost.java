package fr.beldelin.wear.watch.frameworkwear.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.frameworkwear.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the watch's user on the settings screens under Robolectric: starts each test from an empty
 * data layer on a Wear 2 watch paired with an Android phone and an unpaid user, opens screens,
 * taps their rows and reads the config they wrote.
 */
public final class SettingsHost {

    private static final String PATH = "/watch_face_config/themavenom";

    private SettingsHost() {
    }

    /**
     * Empties the data layer and puts the menu's process-wide flags back (unpaid, no iPhone, Wear 2
     * found again by the next menu), then stores the config given as key, int value pairs.
     */
    public static void reset(Object... keysAndValues) {
        DataLayer.reset();
        AbstractMainSettingsActivity.mIsPremium = false;
        AbstractMainSettingsActivity.mIsIphone = false;
        AbstractMainSettingsActivity.mIsWear2 = false;
        DataMap config = new DataMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.putInt((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        }
        if (keysAndValues.length > 0) {
            DataLayer.putDataItem(DataLayer.LOCAL_NODE, PATH, config.toByteArray());
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** Starts the activity as the system does and lets it fetch the config. */
    public static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen's list. */
    public static RecyclerView list(Activity activity) {
        View list = activity.findViewById(R.id.wearable_recycler_view);
        return (RecyclerView) (list != null ? list : activity.findViewById(R.id.recycler_view));
    }

    /** Brings the row into view and returns its view. */
    public static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's view with the id (the row itself for 0) and runs what follows. */
    public static void tap(Activity activity, int position, int viewId) {
        View row = row(activity, position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle();
    }

    /** The labels of a list of apps, colours or menu entries. */
    public static List<String> labels(Activity list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list(list).getAdapter().getItemCount(); i++) {
            labels.add(((TextView) row(list, i).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    /**
     * What each row shows: a colour row its colour, a switch on or off, a spinner its value; a
     * premium row that the user can't use adds "locked"; a helper row shows "text".
     */
    public static List<String> shown(Activity screen) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getItemCount(); i++) {
            View row = row(screen, i);
            ColorPanelView colour = row.findViewById(R.id.color_picker_preview);
            Switch toggle = row.findViewById(R.id.switch_picker_button);
            TextView value = row.findViewById(R.id.spinner_picker_button_txtvalue);
            View button = row.findViewById(R.id.rowbutton_picker_button);
            shown.add(colour != null ? Integer.toHexString(colour.getColor())
                    : toggle != null ? (toggle.isChecked() ? "on" : "off") + (toggle.isEnabled() ? "" : " locked")
                    : value != null ? (value.getVisibility() == View.VISIBLE ? value.getText().toString() : "locked")
                    : button != null ? (button.isEnabled() ? "button" : "locked")
                    : row.findViewById(R.id.button_picker_button) != null ? "button" : "text");
        }
        idle();
        return shown;
    }

    /** The config DataItem as stored now. */
    public static DataMap config() {
        return DataMapItem.fromDataItem(DataLayer.getDataItem(PATH)).getDataMap();
    }
}
