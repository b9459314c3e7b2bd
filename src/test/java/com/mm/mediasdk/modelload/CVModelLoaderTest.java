/*
 * Checks that CVModelLoader reports model paths to its ModelPathListener only when the model files
 * exist in the directory named by the model-dir system property. It also covers the lifecycle of
 * the face-rig handler the loader registers with FacerigHelper. Each listener call is logged into
 * got as text. setUp points the model directory at the temp folder, and tearDown clears the
 * property and unregisters any handler so that static state does not carry into the next test.
 */
package com.mm.mediasdk.modelload;

import static org.junit.Assert.*;

import com.core.glcore.util.FacerigHelper;
import com.immomo.resdownloader.manager.ModelResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CVModelLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> got = new ArrayList<>();
    private final CVModelLoader loader = new CVModelLoader(new ModelPathListener() {
        public void onFaceDetectModels(List<String> paths) { got.add("face" + paths); }
        public void onBodyLandmarkModel(String path) { got.add("body " + path); }
        public void onOdModel(String path) { got.add("od " + path); }
        public void onHandGestureModel(String path) { got.add("hand " + path); }
        public void onMomentModel(String path) { got.add("moment " + path); }
    });

    @Before
    public void setUp() {
        System.setProperty(ModelResourceManager.MODEL_DIR_PROPERTY, tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty(ModelResourceManager.MODEL_DIR_PROPERTY);
        FacerigHelper.unregisterFaceRigHandler();
    }

    private String model(String name) throws IOException {
        // Files follow the mmcv_android_<name>_model pattern and hold the name's bytes, so the
        // bytes the face-rig handler loads can be checked against the name.
        File f = tmp.newFile("mmcv_android_" + name + "_model");
        Files.write(f.toPath(), name.getBytes());
        return f.getAbsolutePath();
    }

    @Test
    public void faceDetectModelsGiveMaceThenFaOnlyWhenBothExist() throws IOException {
        String fa = model("fa");
        loader.loadFaceDetectModels();
        assertTrue(got.isEmpty());
        String fd = model("mace_fd");
        loader.loadFaceDetectModels();
        assertEquals(Arrays.asList("face" + Arrays.asList(fd, fa)), got);
    }

    @Test
    public void singleModelsGiveTheirPaths() throws IOException {
        loader.loadBodyLandmarkModel();
        loader.loadOdModel();
        loader.loadHandGestureModel();
        loader.loadMomentModel();
        assertTrue(got.isEmpty());
        String b = model("bodylandmark"), o = model("od"), h = model("handgesture"), m = model("mace_moment_sg");
        loader.loadBodyLandmarkModel();
        loader.loadOdModel();
        loader.loadHandGestureModel();
        loader.loadMomentModel();
        assertEquals(Arrays.asList("body " + b, "od " + o, "hand " + h, "moment " + m), got);
    }

    @Test
    public void asyncFaceDetectCallsBackOnlyOnSuccess() throws IOException {
        // An array, so the anonymous callback can increment it. The count is checked right after
        // each call, so with both files present onSuccess has run by the time the async call
        // returns.
        int[] ok = {0};
        ModelLoadCallbackAdapter callback = new ModelLoadCallbackAdapter() {
            @Override
            public void onSuccess() {
                ok[0]++;
            }
        };
        loader.loadFaceDetectModelsAsync(callback);
        assertEquals(0, ok[0]);
        assertTrue(got.isEmpty());
        String fd = model("mace_fd"), fa = model("fa");
        loader.loadFaceDetectModelsAsync(callback);
        assertEquals(1, ok[0]);
        assertEquals(Arrays.asList("face" + Arrays.asList(fd, fa)), got);
    }

    @Test
    public void faceRigHandlerRegisteredOnceUntilStopOrRelease() throws IOException {
        // No handler is registered without files. With facerigv3 and fa present, the handler
        // returns their bytes and returns null for fd, since no mace_fd file was made. Loading
        // again keeps the same handler, onStopFaceRigModel removes it, and the next load registers
        // a new one.
        loader.loadFaceRigModel();
        assertNull(FacerigHelper.getFaceRigHandler());
        model("facerigv3");
        model("fa");
        loader.loadFaceRigModel();
        com.core.glcore.util.FaceRigHandler h = FacerigHelper.getFaceRigHandler();
        assertArrayEquals("facerigv3".getBytes(), h.onLoadFaceRigModel());
        assertArrayEquals("fa".getBytes(), h.onLoadFaModel());
        assertNull(h.onLoadFdModel());
        loader.loadFaceRigModel();
        assertSame(h, FacerigHelper.getFaceRigHandler());

        h.onStopFaceRigModel();
        assertNull(FacerigHelper.getFaceRigHandler());
        loader.loadFaceRigModel();
        assertNotSame(h, FacerigHelper.getFaceRigHandler());
        assertNotNull(FacerigHelper.getFaceRigHandler());

        // After release the loader neither registers a handler nor reports the od model, even with
        // its file present.
        loader.release();
        assertNull(FacerigHelper.getFaceRigHandler());
        model("od");
        loader.loadFaceRigModel();
        loader.loadOdModel();
        assertNull(FacerigHelper.getFaceRigHandler());
        assertTrue(got.isEmpty());
    }
}
