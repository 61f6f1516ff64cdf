/*
 * Checks WatchFaceUtil's config DataItem helpers against the Robolectric data layer. Overwriting
 * some keys must keep the others, and fetching a path that was never written must hand the
 * callback an empty DataMap. The callback's result lands in mFetched, which is filled only once
 * the main looper runs, so fetch() idles before it returns the field.
 */
package fr.beldelin.wear.watch.frameworkwear.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceUtilTest {

    private static final String PATH = "/watch_face_config/test";

    private GoogleApiClient mClient;
    private DataMap mFetched;

    @Before
    public void setUp() {
        // Clearing the data layer keeps a DataItem written by one test out of the next, which the
        // missing-config test relies on.
        DataLayer.reset();
        mClient = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    private DataMap fetch() {
        WatchFaceUtil.fetchConfigDataMap(mClient, PATH, new WatchFaceUtil.FetchConfigDataMapCallback() {
            @Override
            public void onConfigDataMapFetched(DataMap config) {
                mFetched = config;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return mFetched;
    }

    @Test
    public void overwriteChangesOnlyTheGivenKeys() {
        PutDataMapRequest request = PutDataMapRequest.create(PATH);
        request.getDataMap().putInt("BG_COLOR", 1);
        request.getDataMap().putInt("VIBRATE", 0);
        request.getDataMap().putString("NAME", "old");
        Wearable.DataApi.putDataItem(mClient, request.asPutDataRequest());

        DataMap keys = new DataMap();
        keys.putInt("VIBRATE", 1);
        keys.putString("NAME", "new");
        WatchFaceUtil.overwriteKeysInConfigDataMap(mClient, PATH, keys);
        // The overwrite finishes its work on the main looper; if the looper is not idled here, the
        // fetch below may still see the old values.
        shadowOf(Looper.getMainLooper()).idle();

        DataMap config = fetch();
        // The overwrite gives exactly three keys: BG_COLOR kept at 1, VIBRATE changed from 0 to 1
        // and NAME changed from old to new. No key is added and none is dropped.
        assertEquals(3, config.keySet().size());
        assertEquals(1, config.getInt("BG_COLOR"));
        assertEquals(1, config.getInt("VIBRATE"));
        assertEquals("new", config.getString("NAME", null));
    }

    @Test
    public void fetchOfAMissingConfigGivesAnEmptyMap() {
        assertTrue(fetch().keySet().isEmpty());
    }
}
