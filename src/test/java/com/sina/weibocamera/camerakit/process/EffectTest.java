/*
 * Writes effect JSON into a temporary folder, reads it back through EffectReader or
 * OldStickerReader with a Gson that maps snake_case keys such as frame_duration to camelCase
 * fields, and then drives EffectRender with the result. The write helper returns the directory
 * with a trailing slash, and the readers prefix each plain file name in the JSON with it, so the
 * asserts compare against path plus name. The render tests check that next cycles through the
 * variants and that a face action fires a triggered component's event once per face for each run.
 */
package com.sina.weibocamera.camerakit.process;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectReader;
import com.sina.weibocamera.camerakit.process.effect.EffectRender;
import com.sina.weibocamera.camerakit.process.sticker.OldSticker;
import com.sina.weibocamera.camerakit.process.sticker.OldStickerReader;
import com.weibo.image.core.extra.render.sticker.StickerRender;
import com.weibo.image.core.face.Face;
import com.weibo.image.core.render.BasicRender;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Parsed as EffectManager parses unpacked effects. */
    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory under the per-test temporary root and writes one file into it. For
     * example, write("7001", ...) returns root/7001/, with the trailing slash that lets a file
     * name be appended directly.
     */
    private String write(String dir, String name, String json) throws IOException {
        File d = new File(folder.getRoot(), dir);
        d.mkdirs();
        try (FileWriter writer = new FileWriter(new File(d, name))) {
            writer.write(json);
        }
        return d.getPath() + "/";
    }

    @Test
    public void unpackedEffectNamesBecomePathsAndVariantsCycle() throws IOException {
        String path = write("7001", "effect.json", "{\"name\":\"Sun hat\",\"audio\":\"loop.mp3\",\"stickers\":["
                + "{\"text\":\"#Sunset\",\"components\":[{\"frames\":[\"hat0.png\",\"hat1.png\"],\"anchor\":43,"
                + "\"frame_duration\":80,\"trigger\":4,\"sound\":\"assets://ah.mp3\"}]},"
                + "{\"text\":\"#Beach\",\"components\":[]}]}");
        // The reader takes the directory and a parse function, so the test supplies the same Gson
        // parsing that EffectManager uses.
        Effect effect = EffectReader.readEffect(context, path, json -> gson.fromJson(json, Effect.class));

        assertEquals(path + "loop.mp3", effect.audio);
        // Two stickers are listed in the JSON, and each sticker counts as one variant.
        assertEquals(2, effect.count);
        assertEquals(path + "hat1.png", effect.stickers.get(0).components.get(0).frames.get(1));
        assertEquals(80, effect.stickers.get(0).components.get(0).frameDuration);
        assertEquals("assets://ah.mp3", effect.stickers.get(0).components.get(0).sound);

        // Both the second constructor argument and the setEffect listener are null here, because
        // this test only reads the current text.
        EffectRender render = new EffectRender(context, null);
        render.setEffect(effect, null);
        assertEquals("#Sunset", render.getCurrentText());
        // next wraps around after the last variant, so with two variants the texts go Sunset,
        // Beach, Sunset.
        render.next();
        assertEquals("#Beach", render.getCurrentText());
        render.next();
        assertEquals("#Sunset", render.getCurrentText());
    }

    @Test
    public void oldStickerIsOneVariantOfItsItems() throws IOException {
        String path = write("42", "sticker.json", "{\"name\":\"Ears\",\"text\":\"#Cat\","
                + "\"items\":[{\"frames\":[\"ear.png\"],\"anchor\":21},{\"frames\":[\"nose.png\"],\"anchor\":46}]}");
        // In the old format, the items become the components of a single sticker and the top-level
        // text moves onto that sticker, so count is 1.
        Effect effect = OldStickerReader.readOldSticker(context, path, json -> gson.fromJson(json, OldSticker.class));

        assertEquals(1, effect.count);
        assertEquals("#Cat", effect.stickers.get(0).text);
        assertEquals(2, effect.stickers.get(0).components.size());
        assertEquals(path + "nose.png", effect.stickers.get(0).components.get(1).frames.get(0));
    }

    @Test
    public void faceActionStartsATriggeredComponentOncePerRun() throws IOException {
        // A frame duration of 100000 keeps the component inside one run across every frame
        // rendered below, so a trigger repeated within that run cannot fire again.
        String path = write("7002", "effect.json", "{\"stickers\":[{\"components\":[{\"frames\":[\"a.png\",\"b.png\"],"
                + "\"anchor\":0,\"frame_duration\":100000,\"trigger\":4,\"sound\":\"assets://ah.mp3\"}]}]}");
        Effect effect = EffectReader.readEffect(context, path, json -> gson.fromJson(json, Effect.class));
        final List<StickerRender.EventResult> events = new ArrayList<>();
        EffectRender render = new EffectRender(context, null);
        render.setEffect(effect, events::add);
        BasicRender source = new BasicRender();
        // A 20 x 20 source texture; the face point at 10,10 sits at its centre.
        source.setRenderSize(20, 20);

        Face face = new Face(1);
        face.mFacePointArray[0] = new PointF(10, 10);
        face.mEyeDistance = 4;
        render.setFaces(new Face[]{face});
        // No face action is set yet, so trigger 4 is not met and no event fires.
        render.newTextureReady(1, source, true);
        assertEquals(0, events.size());

        face.mFaceAction = 4 | 2; // mouth open, among others
        render.newTextureReady(1, source, true);
        render.newTextureReady(1, source, true);
        // Two frames with the action set produce one event, because the second frame falls within
        // the run the first one started.
        assertEquals(1, events.size());
        // Each event pairs the started component with the face that triggered it.
        assertSame(effect.stickers.get(0).components.get(0), events.get(0).mPair.first);
        assertSame(face, events.get(0).mPair.second);

        Face other = new Face(1);
        other.mFacePointArray[0] = new PointF(15, 10);
        other.mFaceAction = 4; // a second face, while the first face's run goes on
        render.setFaces(new Face[]{face, other});
        render.newTextureReady(1, source, true);
        // The second face starts its own run and event, while the first face's run, still going,
        // adds nothing.
        assertEquals(2, events.size());
        assertSame(other, events.get(1).mPair.second);
    }
}
