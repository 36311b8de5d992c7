/*
 * Tests the object storage plugin against a local ObsServer whose root is a temporary folder,
 * where each subfolder is a bucket and each file an object. initSDK takes access key, secret key
 * and the server endpoint; uploadFile then stores a file under a bucket and key and answers its
 * https URL. Progress events go to the "huawei_oss_sdk/progress" stream. Failures answer the code
 * and message of an ObsEnumError value. The server is stopped after each test.
 */
package com.quarotra.hw_oss.huawei_oss_sdk;

import android.os.Build;

import host.DartSide;
import host.ObsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HuaweiOssSdkPluginTest {
    private static final String CHANNEL = "huawei_oss_sdk";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DartSide side;
    private ObsServer server;

    @Before
    public void start() throws Exception {
        side = DartSide.start();
        // Creating "photos" under the root gives the server a bucket; any other bucket name has no
        // folder.
        tmp.newFolder("photos");
        server = new ObsServer(tmp.getRoot().toPath());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds initSDK arguments; a null secretKey still puts the key in the map, with a null value.
     */
    private Object init(String secretKey) {
        Map<String, Object> args = new HashMap<>();
        args.put("accessKey", "AK1");
        args.put("secretKey", secretKey);
        args.put("endPoint", server.endpoint());
        return args;
    }

    private DartSide.Reply upload(String bucket, String key, String path) {
        Map<String, Object> args = new HashMap<>();
        args.put("bucketName", bucket);
        args.put("objectKey", key);
        args.put("filePath", path);
        return side.call(CHANNEL, "uploadFile", args);
    }

    @Test
    public void getPlatformVersion() {
        assertEquals("Android " + Build.VERSION.RELEASE, side.call(CHANNEL, "getPlatformVersion", null).value);
    }

    @Test
    public void initSdk() {
        assertEquals(true, side.call(CHANNEL, "initSDK", init("SK1")).value);
        DartSide.Reply noSecret = side.call(CHANNEL, "initSDK", init(null));
        assertEquals("-1", noSecret.code);
        assertEquals("sk required", noSecret.message);
        // A plain string instead of an argument map is answered with false, not an error.
        assertEquals(false, side.call(CHANNEL, "initSDK", "AK1").value);
    }

    @Test
    public void uploadFileStoresEachFileWithProgress() throws Exception {
        List<Object> events = side.listen(CHANNEL + "/progress", null);
        side.call(CHANNEL, "initSDK", init("SK1"));
        // Uploads a 10000-byte and a 100-byte file, each filled from Random seeded by its size, so
        // both runs write the same bytes.
        for (int size : new int[]{10000, 100}) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            File file = tmp.newFile("f" + size);
            Files.write(file.toPath(), data);
            String key = "file" + size + ".bin";
            DartSide.Reply reply = upload("photos", key, file.getPath());
            assertEquals("https://" + server.endpoint() + "/photos/" + key, reply.value);
            // The bytes stored on disk under photos/key match the file uploaded.
            assertArrayEquals(data, Files.readAllBytes(tmp.getRoot().toPath().resolve("photos/" + key)));
            Map<String, Object> done = new HashMap<>();
            done.put("objectKey", key);
            done.put("sendSize", (long) size);
            done.put("totalSize", (long) size);
            // The final progress event has sendSize and totalSize both equal to the file size,
            // stored as long values.
            assertTrue(events.toString(), events.contains(done));
        }
    }

    @Test
    public void uploadErrorsAnswerTheirCodes() throws Exception {
        String file = tmp.newFile().getPath();
        // Called before initSDK, so the plugin answers NEED_INIT before checking anything else.
        assertError(ObsEnumError.NEED_INIT, upload("photos", "a.bin", file));
        side.call(CHANNEL, "initSDK", init("SK1"));
        assertError(ObsEnumError.fileNotFound, upload("photos", "a.bin", file + ".missing"));
        // A null bucket is caught by the plugin as PARAM_ERROR, while an unknown bucket is
        // rejected by the server as obsError.
        assertError(ObsEnumError.PARAM_ERROR, upload(null, "a.bin", file));
        assertError(ObsEnumError.obsError, upload("nobucket", "a.bin", file));
        // no object key: the storage SDK refuses the request with a plain runtime error
        assertError(ObsEnumError.obsError, upload("photos", null, file));
    }

    @Test
    public void uploadsUnderOneObjectKeyEachGetTheirAnswer() throws Exception {
        side.call(CHANNEL, "initSDK", init("SK1"));
        for (int i = 0; i < 3; i++) {
            File file = tmp.newFile("same" + i);
            Files.write(file.toPath(), new byte[]{(byte) i});
            // Each of the three uploads under "same.bin" gets its own success reply.
            assertEquals("success", upload("photos", "same.bin", file.getPath()).kind);
        }
    }

    private static void assertError(ObsEnumError error, DartSide.Reply reply) {
        // Compares the code as a string, since replies carry it as one.
        assertEquals(String.valueOf(error.getCode()), reply.code);
        assertEquals(error.getMsg(), reply.message);
    }
}
