/*
 * Tests QCloudCOSUtils transfers and BrilezaCredentialProvider under Robolectric against a
 * StubServer started before each test and stopped after it. A file is uploaded synchronously, then
 * downloaded synchronously and asynchronously with no target folder. Each download is expected in
 * the cache folder with identical bytes. Fetching temporary keys once the server is down must
 * throw QCloudClientException. Outcome records how each transfer ended.
 */
package com.brileza.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brileza.android.listener.CosDownloadInterface;
import com.brileza.android.listener.CosUploadInterface;
import com.brileza.stub.StubServer;
import com.tencent.qcloud.core.common.QCloudClientException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.zendatec.a.TestSupport;

/** Transfers with the cloud store (the stand-in server's) and the temporary keys they are signed with. */
@RunWith(RobolectricTestRunner.class)
public class QCloudCOSUtilsTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** How one transfer ended: the path or URL it reported, or its failure. */
    private static class Outcome implements CosUploadInterface, CosDownloadInterface {
        /**
         * volatile because the asynchronous download may report from another thread while the test
         * thread polls these fields.
         */
        volatile String success;
        volatile String failure;

        public void uploadSuccess(String url) {
            success = url;
        }

        public void uploadFail(String msg) {
            failure = msg;
        }

        /**
         * Progress is ignored; only how a transfer ends is recorded.
         */
        public void uploadProgress(long progress, long max) {
        }

        public void downloadSuccess(String path) {
            success = path;
        }

        public void downloadFail(String msg) {
            failure = msg;
        }

        public void downloadProgress(long progress, long max) {
        }
    }

    @Test
    public void downloadWithoutAFolderLandsInTheCacheFolderItReports() throws Exception {
        byte[] content = "保单影像".getBytes(StandardCharsets.UTF_8);
        File local = new File(TestSupport.tempDir(), "policy.txt");
        Files.write(local.toPath(), content);
        Outcome upload = new Outcome();
        QCloudCOSUtils.syncUploadFile(context, local.getPath(), "brileza/m1/policy.txt", false, upload);
        // The upload is checked only by a null failure; the downloads below read back the object
        // it stored.
        assertNull(upload.failure);

        Outcome sync = new Outcome();
        // An empty folder sends the file to the cache folder under the key's last segment, so
        // brileza/m1/policy.txt becomes getCachePath() + "policy.txt".
        QCloudCOSUtils.syncDownloadFile(context, "brileza/m1/policy.txt", "", sync);
        assertEquals(Path.getCachePath() + "policy.txt", sync.success);
        assertArrayEquals(content, Files.readAllBytes(new File(sync.success).toPath()));

        Outcome async = new Outcome();
        QCloudCOSUtils.asyncDownloadFile(context, "brileza/m1/policy.txt", "", async);
        // Polls until either callback has fired, since the asynchronous call can return before the
        // transfer ends.
        TestSupport.waitFor(() -> async.success != null || async.failure != null);
        assertEquals(Path.getCachePath() + "policy.txt", async.success);
        assertArrayEquals(content, Files.readAllBytes(new File(async.success).toPath()));
    }

    @Test
    public void keysThatCannotBeHadAreAFailure() {
        // Stopped before asking, so the provider cannot reach the key endpoint and must fail
        // instead of returning keys.
        server.stop();
        try {
            new BrilezaCredentialProvider().getCredentials();
            fail("keys given without the server");
        } catch (QCloudClientException expected) {
        }
    }
}
