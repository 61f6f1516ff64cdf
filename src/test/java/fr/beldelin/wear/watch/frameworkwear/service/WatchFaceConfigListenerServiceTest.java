/*
 * The watch's config listener merges a message from the phone into the stored config data item.
 * Two keys are stored first, the service is created, and a message that changes one key arrives
 * from "peer". The looper is then idled so the handling runs before the stored item is read back.
 */
package fr.beldelin.wear.watch.frameworkwear.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceConfigListenerServiceTest {

    /**
     * Both the stored config and the phone's message use this path.
     */
    private static final String PATH = "/watch_face_config/themavenom";

    @Test
    public void configMessageFromThePhoneChangesOnlyItsKeys() {
        // Clears items and messages left by other tests.
        DataLayer.reset();
        DataMap config = new DataMap();
        config.putInt("BG_COLOR", 1);
        config.putInt("VIBRATE", 0);
        DataLayer.putDataItem(DataLayer.LOCAL_NODE, PATH, config.toByteArray());
        Robolectric.buildService(WatchFaceConfigListenerService.class).create();

        DataMap message = new DataMap();
        message.putInt("VIBRATE", 1);
        DataLayer.receiveMessage("peer", PATH, message.toByteArray());
        // Lets work that the service posted to the main looper finish before the item is read.
        shadowOf(Looper.getMainLooper()).idle();

        DataMap stored = DataMapItem.fromDataItem(DataLayer.getDataItem(PATH)).getDataMap();
        // Still two keys: the message added none and removed none; BG_COLOR keeps 1 and VIBRATE
        // takes the message's 1.
        assertEquals(2, stored.keySet().size());
        assertEquals(1, stored.getInt("BG_COLOR"));
        assertEquals(1, stored.getInt("VIBRATE"));
    }
}
