/*
 * Draws a 640x480 cyan photo with a yellow circle, saves it as a PNG in a temporary folder, and
 * runs it through the SDK's image processor with one preset filter and a skin level of 0.6. The
 * processor is told to write result.jpg next to the input. Its completion callback hands the saved
 * path to the test thread through a blocking queue. The test then reads only the saved image's
 * dimensions, prints them and releases the processor.
 */
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.mm.mediasdk.IImageProcess;
import com.mm.mediasdk.MoMediaManager;
import com.momo.mcamera.filtermanager.MMPresetFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import project.android.imageprocessing.FastImageGLTextureView;

/** The README's example, run with: mvn -q test -Dtest=MediaSdkExample */
@RunWith(RobolectricTestRunner.class)
public class MediaSdkExample {
    @Test
    public void processPhoto() throws Exception {
        // Robolectric supplies the Application that the SDK, the texture view and the processor
        // are all built with.
        Application app = RuntimeEnvironment.getApplication();
        MoMediaManager.init(app, "example-app");

        // A photo made in code: a sun in the sky, saved as a PNG file.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.CYAN);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // The circle is centred at (320, 240) with radius 100, so it spans x 220 to 420 and y 140
        // to 340 and stays inside the frame.
        canvas.drawCircle(320, 240, 100, paint);
        File dir = Files.createTempDirectory("mediasdk").toFile();
        File input = new File(dir, "photo.png");
        try (FileOutputStream os = new FileOutputStream(input)) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            photo.compress(Bitmap.CompressFormat.PNG, 100, os);
        }

        FastImageGLTextureView view = new FastImageGLTextureView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(640, 480));
        IImageProcess processor = MoMediaManager.createImageProcessor();
        processor.init(app, input.getPath(), view, new File(dir, "result.jpg").getPath());
        processor.initFilters(Arrays.asList(new MMPresetFilter(null, null, Arrays.asList("lookup"))));
        processor.changeToFilter(0, false, 1f);
        processor.setSkinLevel(0.6f);

        // The callback hands the path to this thread through the queue. poll below returns null if
        // no path arrives within five seconds.
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        processor.setImageProcessListener(new IImageProcess.ImageProcessListener() {
            public void onProcessCompleted(String path) { result.add(path); }
            // A failure only prints a line, so the test then waits out the full timeout.
            public void onProcessFailed() { System.out.println("saving failed"); }
        });
        processor.startImageProcess(null, null, 640, 480);
        String saved = result.poll(5, TimeUnit.SECONDS);

        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded: decodeFile returns null and fills outWidth and outHeight
        // without allocating pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        System.out.println("saved " + saved + " (" + size.outWidth + "x" + size.outHeight + ")");
        processor.release();
    }
}
