/*
 * Exercises the image picker plugin through its channel and through ImagePickerMgr, checking both
 * the SelectorConfig it leaves behind and the replies Dart receives. open stands in for the user:
 * it clears the library's double-open guard, posts the listener action to the main looper, then
 * makes the channel call, which only answers once that action fires. Selections are kept per key,
 * so later opens, deleteImage and dispose act on what an earlier pick stored. Further tests check
 * the compress and copy engines the picker installs and opening from a recreated activity.
 */
package com.example.aima_image_picker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.FileProvider;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import host.DartSide;
import host.Picker;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AimaImagePickerTest {
    static final String CH = "aima_image_picker";
    DartSide side;
    File a, b;

    @Before
    public void start() throws Exception {
        side = DartSide.start();
        a = file("a.jpg", "first");
        b = file("b.png", "second");
    }

    File file(String name, String text) throws Exception {
        File f = new File(side.app.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static SelectorConfig config() {
        // The selector config is a shared singleton, so each open overwrites what the previous one
        // set.
        return SelectorProviders.getInstance().getSelectorConfig();
    }

    /** The library ignores an open within 600 ms of its last one (or of the clock's start, anew in each test). */
    static void allowOpen() throws Exception {
        java.lang.reflect.Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Long.MIN_VALUE would overflow when subtracted from the current time and look like a
        // recent open; half of it keeps now minus last large and positive.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Opens the picker as Dart does; the user (the library's listener) acts once the screen is up. */
    DartSide.Reply open(String method, String json, Consumer<com.luck.picture.lib.interfaces.OnResultCallbackListener<LocalMedia>> user)
            throws Exception {
        allowOpen();
        // Posted before the call because the reply comes only after the listener answers; the 50
        // ms delay lets the picker screen start first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> user.accept(config().onResultCallListener), 50);
        // Waits up to three seconds for the listener to produce a reply.
        return side.call(CH, method, DartSide.json(json), 3000);
    }

    /** The user picks two images: one as it is, one kept as original (given as a file URI). */
    void pickTwo(com.luck.picture.lib.interfaces.OnResultCallbackListener<LocalMedia> l) {
        LocalMedia second = Picker.media("content://media/external/images/media/2");
        second.setOriginal(true);
        second.setOriginalPath("file://" + b.getPath());
        l.onResult(new ArrayList<>(Arrays.asList(Picker.media(a.getPath()), second)));
    }

    @Test
    public void getPlatformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, side.call(CH, "getPlatformVersion", null).value);
    }

    @Test
    public void showImagePickerOpensGalleryWithLimitsAndAnswersThePaths() throws Exception {
        DartSide.Reply r = open("showImagePicker", "{\"key\":\"k1\",\"maxImageCount\":3,\"maxVideoCount\":1,"
                + "\"allowSelecterOriginal\":true,\"isSingleCheck\":false,\"isDisplayCamera\":true}", this::pickTwo);
        Intent started = shadowOf(side.activity).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), started.getComponent().getClassName());
        SelectorConfig c = config();
        assertEquals(SelectMimeType.ofAll(), c.chooseMode);
        assertEquals(4, c.maxSelectNum);
        assertEquals(1, c.maxVideoSelectNum);
        assertTrue(c.isOriginalControl && c.isDisplayCamera);
        assertTrue(c.imageEngine instanceof GlideEngine);
        assertEquals(R.drawable.ps_default_num_selector, c.selectorStyle.getSelectMainStyle().getSelectBackground());
        assertEquals(side.app.getString(R.string.ps_send), c.selectorStyle.getSelectMainStyle().getSelectNormalText());
        assertEquals("success", r.kind);
        // Paths come back in pick order: a as picked, b from its original path.
        assertEquals(Map.of("key", "k1", "paths", List.of(a.getPath(), b.getPath())), r.value);
        // the selection is kept under the key: the next open preselects it
        open("showImagePicker", "{\"key\":\"k1\",\"maxImageCount\":3}", l -> l.onCancel());
        // The cancel answers nothing useful, but the config now holds the two items stored under
        // "k1".
        assertEquals(2, config().getSelectedResult().size());
    }

    @Test
    public void showImagePickerWithoutKeyMakesOneAndCancelGivesMinusOne() throws Exception {
        DartSide.Reply r = open("showImagePicker", "{\"maxImageCount\":9}",
                l -> l.onResult(new ArrayList<>(List.of(Picker.media(a.getPath())))));
        String key = (String) ((Map<?, ?>) r.value).get("key");
        // With no key given, the plugin generates one; only its length, 36, is pinned.
        assertEquals(36, key.length());
        assertEquals(List.of(a.getPath()), ((Map<?, ?>) r.value).get("paths"));
        r = open("showImagePicker", "{\"key\":\"k2\",\"maxImageCount\":9}", l -> l.onCancel());
        assertEquals("error", r.kind);
        // Cancelling is reported as an error with code "-1", not as an empty selection.
        assertEquals("-1", r.code);
    }

    @Test
    public void showCameraOpensCameraAndCopiesAContentUriToAFile() throws Exception {
        // A content URI from the app's file provider, so the plugin has to copy it before it can
        // return a path.
        String uri = FileProvider.getUriForFile(side.app, side.app.getPackageName() + ".luckProvider", a).toString();
        DartSide.Reply r = open("showCamera", "{\"key\":\"cam\"}", l -> l.onResult(new ArrayList<>(List.of(Picker.media(uri)))));
        Intent started = shadowOf(side.activity).getNextStartedActivity();
        assertEquals(PictureSelectorTransparentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SelectMimeType.ofImage(), config().chooseMode);
        List<?> paths = (List<?>) ((Map<?, ?>) r.value).get("paths");
        // The returned path is a real file holding a's bytes, "first".
        assertEquals("first", new String(Files.readAllBytes(new File((String) paths.get(0)).toPath())));
        r = open("showCamera", "{\"key\":\"cam\"}", l -> l.onCancel());
        assertEquals("-1", r.code);
    }

    @Test
    public void deleteImageRemovesTheItemAndNeedsKeyAndIndex() throws Exception {
        open("showImagePicker", "{\"key\":\"d\",\"maxImageCount\":3}", this::pickTwo);
        DartSide.Reply r = side.call(CH, "deleteImage", DartSide.json("{\"key\":\"d\",\"index\":0}"));
        // Removing index 0 drops a, leaving only b under key "d".
        assertEquals(Map.of("key", "d", "paths", List.of(b.getPath())), r.value);
        // A missing index or a missing key each give code "-1"; the short 300 ms timeout suffices
        // since no screen opens.
        assertEquals("-1", side.call(CH, "deleteImage", DartSide.json("{\"key\":\"d\"}"), 300).code);
        assertEquals("-1", side.call(CH, "deleteImage", DartSide.json("{\"index\":0}"), 300).code);
    }

    @Test
    public void disposeDropsTheSelection() throws Exception {
        open("showImagePicker", "{\"key\":\"x\",\"maxImageCount\":3}", this::pickTwo);
        assertEquals("success", side.call(CH, "dispose", DartSide.json("{\"key\":\"x\"}"), 300).kind);
        assertFalse(ImagePickerMgr.INSTANCE.getPickers().containsKey("x"));
        DartSide.Reply r = side.call(CH, "deleteImage", DartSide.json("{\"key\":\"x\",\"index\":0}"));
        // After dispose, deleteImage on the same key answers an empty path list, not the "-1"
        // error.
        assertEquals(List.of(), ((Map<?, ?>) r.value).get("paths"));
    }

    /** The activity as recreated by a configuration change; it keeps what is started from it. */
    public static class Recreated extends Activity {
        final List<Intent> started = new ArrayList<>();

        @Override
        public void startActivity(Intent intent, android.os.Bundle options) {
            // Records the intent instead of launching it, so the test can see which activity the
            // picker starts from.
            started.add(intent);
        }
    }

    @Test
    public void afterAConfigurationChangeThePickerOpensFromTheNewActivity() throws Exception {
        AimaImagePickerPlugin plugin = (AimaImagePickerPlugin) side.engine.getPlugins().get(AimaImagePickerPlugin.class);
        Recreated recreated = Robolectric.buildActivity(Recreated.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> recreated);
        open("showImagePicker", "{\"key\":\"c\",\"maxImageCount\":1}", l -> l.onCancel());
        // Exactly one intent is started, and from the reattached activity, not the one the host
        // began with.
        assertEquals(1, recreated.started.size());
        assertEquals(PictureSelectorSupporterActivity.class.getName(), recreated.started.get(0).getComponent().getClassName());
    }

    @Test
    public void chooseVideoAndChooseVideoAndPicOpenTheGalleryWithTheirLimits() throws Exception {
        FlutterParamData p = new FlutterParamData(5, 2, false, true, false);
        // Called again before the second open because the two opens fall inside the library's 600
        // ms window.
        allowOpen();
        ImagePickerMgr.INSTANCE.chooseVideo(side.activity, "v", p, null);
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(side.activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SelectMimeType.ofVideo(), config().chooseMode);
        assertEquals(5, config().maxSelectNum);
        allowOpen();
        ImagePickerMgr.INSTANCE.chooseVideoAndPic(side.activity, "v", p, null);
        assertNotNull(shadowOf(side.activity).getNextStartedActivity());
        // The mixed chooser uses both limits from FlutterParamData, 5 overall and 2 for video,
        // while chooseVideo uses only the first.
        assertEquals(SelectMimeType.ofAll(), config().chooseMode);
        assertEquals(5, config().maxSelectNum);
        assertEquals(2, config().maxVideoSelectNum);
    }

    /** A real JPEG of noise, well above the 200 KB Luban leaves alone. */
    File big() throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(600, 600, 1);
        // A fixed seed makes the noise, and so the file size, the same on every run; noise
        // compresses poorly, which keeps the JPEG large.
        Random rnd = new Random(1);
        // Fills all 600 by 600 pixels: i % 600 is the column and i / 600 the row.
        for (int i = 0; i < 360000; i++) img.setRGB(i % 600, i / 600, rnd.nextInt());
        File f = new File(side.app.getFilesDir(), "big.jpg");
        javax.imageio.ImageIO.write(img, "jpg", f);
        assertTrue(f.length() > 200 * 1024);
        return f;
    }

    @Test
    public void chooseImageSetsEnginesThatCompressAboveTheLimitAndCopyToTheSandbox() throws Exception {
        // A cancelled open is enough to make the plugin install its engines into the config.
        open("showImagePicker", "{\"key\":\"e\",\"maxImageCount\":1}", l -> l.onCancel());
        File big = big();
        Map<String, String> out = new HashMap<>();
        config().compressFileEngine.onStartCompress(side.app,
                new ArrayList<>(List.of(Uri.fromFile(big), Uri.fromFile(a))), out::put);
        assertTrue(side.waitFor(() -> out.size() == 2, 20000));
        File cmp = new File(out.get(big.getPath()));
        assertTrue(cmp.getName().matches("CMP_.*\\.jpg") && cmp.exists() && cmp.length() < big.length());
        // The small file a comes back under its own path, uncompressed.
        assertEquals(a.getPath(), out.get(a.getPath()));
        config().uriToFileTransformEngine.onUriToFileAsyncTransform(side.app, b.getPath(), "image/png", out::put);
        File copy = new File(out.get(b.getPath()));
        // The copy lands under the app's external files directory and keeps b's content.
        assertTrue(copy.getPath().startsWith(side.app.getExternalFilesDir(null).getPath()));
        assertEquals("second", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void imageCompressEngineMarksTheMediaAndHandsBackTheListOnce() throws Exception {
        ArrayList<LocalMedia> list = new ArrayList<>(List.of(Picker.media(big().getPath()), Picker.media(a.getPath())));
        List<Object> calls = new ArrayList<>();
        new ImagePickerMgr.ImageCompressEngine().onStartCompress(side.app, list, calls::add);
        side.waitFor(() -> !calls.isEmpty(), 20000);
        // A short idle after the first callback catches any second call, which would make calls
        // longer than one.
        side.idle(100);
        assertEquals(List.of(list), calls);
        LocalMedia m = list.get(0);
        assertTrue(m.isCompressed() && new File(m.getCompressPath()).getName().startsWith("CMP_"));
        // The compressed file also becomes the sandbox path of the media item.
        assertEquals(m.getCompressPath(), m.getSandboxPath());
    }
}
