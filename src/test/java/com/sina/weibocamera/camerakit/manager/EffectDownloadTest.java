/*
 * Runs the effect pipeline end to end against the test backend: fetchEffects hands the server's
 * effect list to its callback, then each listed effect goes through download and its parsed Effect
 * arrives in onReady. Both steps are asynchronous, so the test polls with Backend.waitFor after
 * each one, and downloads start only once the list is non-empty. Results are keyed by effect id,
 * which lets the checks pick out 7001, 7002 and 7003, one effect of each type.
 */
package com.sina.weibocamera.camerakit.manager;

import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.sticker.OldSticker;
import com.sina.weibocamera.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the effect list comes from the server, each effect's zip is downloaded, checked, unpacked and read by its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class EffectDownloadTest {

    @Before
    public void setUp() {
        CameraKitTesting.start();
    }

    @Test
    public void everyEffectTypeIsDownloadedAndRead() {
        List<JsonEffect> list = new ArrayList<>();
        EffectManager.getInstance().fetchEffects(new EffectManager.EffectLoadCallback() {
            @Override
            public void onLoaded(ArrayList<JsonEffect> effects) {
                // The whole delivered list is appended at once, so the wait below ends with the
                // first non-empty delivery.
                list.addAll(effects);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        Backend.waitFor(() -> !list.isEmpty());

        // Keyed by effect id; if two listed effects shared an id, the second result would replace
        // the first and the size check below could never be met.
        Map<Long, Effect> ready = new HashMap<>();
        for (JsonEffect effect : list) {
            EffectManager.getInstance().download(effect, new EffectManager.EmptyEffectListener() {
                @Override
                public void onReady(JsonEffect effect, Effect rs) {
                    ready.put(effect.id, rs);
                }
            });
        }
        Backend.waitFor(() -> ready.size() == list.size());

        // type 1: two variants the user switches between
        assertEquals(2, ready.get(7001L).count);
        // type 2: a background track, unpacked beside its images
        assertTrue(new File(ready.get(7002L).audio).isFile());
        // type 0: the first format, one variant of its items
        assertTrue(ready.get(7003L) instanceof OldSticker);
        assertEquals("Sunset", ready.get(7003L).stickers.get(0).text);
        // Frame names come back as paths under the unpacked directory, so isFile checks the
        // unpacked image itself.
        assertTrue(new File(ready.get(7003L).stickers.get(0).components.get(0).frames.get(0)).isFile());
    }
}
