// Stand-in for the Wear support library's ComplicationHelperActivity, playing the system's provider
// chooser: lists the installed complication providers (services answering the update request action)
// that give one of the supported types, and returns the one tapped as EXTRA_PROVIDER_INFO with
// RESULT_OK. With none installed, or on back, it returns RESULT_CANCELED.
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComplicationHelperActivity extends Activity {

    private static final String EXTRA_PROVIDER_INFO = "android.support.wearable.complications.EXTRA_PROVIDER_INFO";

    private static final String ACTION_UPDATE_REQUEST =
            "android.support.wearable.complications.ACTION_COMPLICATION_UPDATE_REQUEST";
    private static final String META_SUPPORTED_TYPES = "android.support.wearable.complications.SUPPORTED_TYPES";
    private static final String EXTRA_SUPPORTED_TYPES = "supported_types";
    /** Type names as providers list them in their SUPPORTED_TYPES meta-data, indexed by type. */
    private static final String[] TYPE_NAMES = {"", "NOT_CONFIGURED", "EMPTY", "SHORT_TEXT", "LONG_TEXT",
            "RANGED_VALUE", "ICON", "SMALL_IMAGE", "LARGE_IMAGE"};

    /** Only the supported types are used: this chooser keeps no choice per watch face or complication. */
    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int watchFaceComplicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] supportedTypes = getIntent().getIntArrayExtra(EXTRA_SUPPORTED_TYPES);
        PackageManager pm = getPackageManager();
        final List<ComplicationProviderInfo> providers = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(ACTION_UPDATE_REQUEST), PackageManager.GET_META_DATA)) {
            Bundle meta = info.serviceInfo.metaData;
            List<String> types = Arrays.asList((meta == null ? "" : meta.getString(META_SUPPORTED_TYPES, "")).split(","));
            for (int type : supportedTypes) {
                if (type < TYPE_NAMES.length && types.contains(TYPE_NAMES[type])) {
                    String providerName = info.loadLabel(pm).toString();
                    providers.add(new ComplicationProviderInfo(
                            info.serviceInfo.applicationInfo.loadLabel(pm).toString(), providerName, type));
                    labels.add(providerName);
                    break;
                }
            }
        }
        if (providers.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROVIDER_INFO, providers.get(position)));
            finish();
        });
        setContentView(list);
    }
}
