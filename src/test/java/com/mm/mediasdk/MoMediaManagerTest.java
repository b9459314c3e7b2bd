/*
 * Robolectric tests for MoMediaManager setup and logging. They cover init storing the app id and
 * version, openLog writing to console and to stamped files with size rollover, the analysis switch
 * gating events, and getConfigAsync and MediaApi against a local config server. Log messages are
 * captured into lines through a custom MDLog implementation. tearDown resets the MDLog, XLogImpl,
 * analysis-switch, system-property and SDK config state, all of which is static and would
 * otherwise carry over between tests.
 */
package com.mm.mediasdk;

import static org.junit.Assert.*;

import android.app.Application;

import com.cosmos.mdlog.MDLog;
import com.cosmos.mdlog.XLogImpl;
import com.mm.base.ConfigService;
import com.mm.base.SDKConfig;
import com.mm.mediasdk.log.LogAnalyzeSwitch;
import com.mm.mediasdk.log.cache.EditPhotoLogHolder;
import com.mm.mmutil.app.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoMediaManagerTest {
    /**
     * Gives each test fresh files and folders, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Message texts collected by capture(), in logging order.
     */
    private final List<String> lines = new ArrayList<>();

    @After
    public void tearDown() {
        // Each reset below targets static state that outlives a single test instance.
        MDLog.setLogImp(null);
        MDLog.setOpenStackInfo(false);
        MDLog.setConsoleLogOpen(true);
        MDLog.setLevel(2);
        // Reopens the appender with an empty path, which logFileRulesEmptyPathAndMaxSize shows
        // writes no file.
        XLogImpl.open(true, 0, null, "", "mdlog_");
        XLogImpl.appenderSetMaxFileSize(0);
        LogAnalyzeSwitch.enabled = false;
        LogAnalyzeSwitch.reset();
        System.clearProperty("mediasdk.api.url");
        MoMediaManager.mAppId = null;
        AppContext.init(null);
        SDKConfig.setAppid(null);
        SDKConfig.setVersion(null, 0);
    }

    private void capture() {
        // Installs a log implementation that adds only each message's text to lines, dropping
        // level and tag.
        MDLog.setLogImp((level, tag, msg) -> lines.add(msg));
    }

    /**
     * File.list returns names in no fixed order, so they are sorted for a stable comparison.
     */
    private static String[] names(File dir) {
        String[] n = dir.list();
        Arrays.sort(n);
        return n;
    }

    @Test
    public void initKeepsApplicationAppIdAndVersion() {
        // Capture is installed before init so the CV center start line is caught.
        capture();
        Application app = RuntimeEnvironment.getApplication();
        MoMediaManager.init(app, "app42");
        assertEquals("app42", MoMediaManager.mAppId);
        assertSame(app, AppContext.getContext());
        assertEquals("app42", SDKConfig.getAppid());
        // init also fills SDKConfig's version, expected here as name 2.2.5 and code 4011.
        assertEquals("2.2.5", SDKConfig.getVersionName());
        assertEquals(4011, SDKConfig.getVersionCode());
        assertTrue(lines.toString().contains("CV center started for app app42"));
    }

    @Test
    public void openLogWritesConsoleAndFileUntilCloseLogcat() throws Exception {
        File dir = tmp.newFolder();
        MoMediaManager.openLog(dir.getPath());
        // Format args are applied: "hello %d" with 7 becomes "hello 7" both in ShadowLog and in
        // the file.
        MDLog.d("LT", "hello %d", 7);
        assertTrue(ShadowLog.getLogsForTag("LT").get(0).msg.contains("hello 7"));
        String[] n = names(dir);
        assertEquals(1, n.length);
        // Exactly one file, named mdlog_ followed by eight digits.
        assertTrue(n[0].matches("mdlog_\\d{8}\\.log"));
        String text = new String(Files.readAllBytes(new File(dir, n[0]).toPath()));
        // File lines carry the level letter, the tag and the calling source file name.
        assertTrue(text.contains("D/LT: [MoMediaManagerTest.java:"));
        assertTrue(text.contains("hello 7"));

        // After closeLogcat the console stays silent even when setConsoleLogOpen(true) is called
        // again, so LT still has only the earlier hello line.
        MoMediaManager.closeLogcat();
        MDLog.e("LT", "quiet");
        MDLog.setConsoleLogOpen(true);
        MDLog.e("LT", "quiet");
        assertEquals(1, ShadowLog.getLogsForTag("LT").size());
    }

    @Test
    public void logFileRulesEmptyPathAndMaxSize() throws Exception {
        File dir = tmp.newFolder();
        MoMediaManager.openLog(dir.getPath());
        // A string of 200 * 1024 = 204800 'x' characters.
        String big = new String(new char[200 * 1024]).replace('\0', 'x');
        MDLog.setConsoleLogOpen(false);
        MDLog.i("LT", big);
        MDLog.i("LT", big);
        assertEquals(1, names(dir).length);
        MDLog.i("LT", big);
        XLogImpl.appenderSetMaxFileSize(100);
        MDLog.i("LT", big);
        // Characters 6 to 14 are the eight digits after "mdlog_", so the expected names are built
        // from the first file's own stamp.
        String d = names(dir)[0].substring(6, 14);
        assertArrayEquals(new String[] {"mdlog_" + d + ".log", "mdlog_" + d + "_1.log", "mdlog_" + d + "_2.log"},
                names(dir));

        // After reopening with an empty path, the next line adds no file and the count stays at 3.
        XLogImpl.open(true, 0, null, "", "mdlog_");
        MDLog.i("LT", "nowhere");
        assertEquals(3, names(dir).length);
    }

    @Test
    public void logAnalyzeWritesEventsOnlyWhileEnabled() {
        capture();
        // getLogData returns a record even before one is set; after reset it returns a fresh one
        // with width 0.
        EditPhotoLogHolder.getLogData().setPhotoFileWidth(640);
        for (boolean on : new boolean[] {false, true}) {
            // The first pass is off and the second on; lines accumulate across passes, so off must
            // add 0 lines and on all 6.
            MoMediaManager.openLogAnalyze(on);
            LogAnalyzeSwitch.logTakePhoto();
            LogAnalyzeSwitch.logPhotoSaved();
            LogAnalyzeSwitch.logEditRelease();
            LogAnalyzeSwitch.logProcessFinished();
            LogAnalyzeSwitch.logRecordFinished();
            LogAnalyzeSwitch.logError(3, "50% done");
            assertEquals(on ? 6 : 0, lines.size());
        }
        // Index 1 is photoSaved, whose text includes the record's toString with
        // photoFileWidth=640.
        assertTrue(lines.get(1).contains("photoFileWidth=640"));
        // The '%' in the error detail comes through unchanged.
        assertTrue(lines.get(5).contains("50% done"));
        LogAnalyzeSwitch.reset();
        assertEquals(0, EditPhotoLogHolder.getLogData().getPhotoFileWidth());
    }

    @Test
    public void getConfigAsyncAnswersConfigOfResource() throws Exception {
        File json = tmp.newFile("configs.json");
        Files.write(json.toPath(), "{\"r1\":{\"1001\":\"v1\"}}".getBytes());
        // Port 0 lets the system choose a free port, which is read back through getAddress below.
        HttpServer server = ConfigService.start(0, json);
        // /echo returns the request body, so the test can see exactly what MediaApi sent.
        server.createContext("/echo", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            // Points the SDK's API base at the local server before init.
            System.setProperty("mediasdk.api.url", "http://127.0.0.1:" + server.getAddress().getPort());
            MoMediaManager.init(RuntimeEnvironment.getApplication(), "app7");
            assertEquals("v1", MoMediaManager.getConfigAsync("r1"));
            // An unknown resource gives an empty string, not null.
            assertEquals("", MoMediaManager.getConfigAsync("none"));
            HashMap<String, String> p = new HashMap<>();
            p.put("k", "a b");
            String sent = new MediaApi().request("echo", p);
            // Parameters are form-encoded, with the space as '+', and init's app id and version
            // are added to the request.
            for (String s : new String[] {"k=a+b", "appid=app7", "versionName=2.2.5", "versionCode=4011"}) {
                assertTrue(sent, sent.contains(s));
            }
        } finally {
            // Stopped in finally so the server goes down even when an assertion fails.
            server.stop(0);
        }
    }
}
