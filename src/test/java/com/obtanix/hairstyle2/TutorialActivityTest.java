/*
 * Drives TutorialActivity under Robolectric, opened for one tutorial through the "i" extra. Its
 * pages show pictures that Fresco loads from the local ContentServer. A double tap or the like
 * button likes the picture once on the server and keeps it liked for the next opening. Sharing
 * writes the picture to the cache for the file provider. Drawing runs in Robolectric's native
 * graphics mode, so the drawn pixels can be checked.
 */
package com.obtanix.hairstyle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.NativeCodeSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import server.ContentServer;

/**
 * Fresco runs here on Java memory and without its native code, which the host lacks; the windows
 * count as visible so that its views ask for their pictures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {TutorialActivityTest.ShadowImagePipelineConfig.class, TutorialActivityTest.ShadowNativeCodeSetup.class})
public class TutorialActivityTest {
    @Implements(ImagePipelineConfig.class)
    public static class ShadowImagePipelineConfig {
        @Implementation
        protected int getMemoryChunkType() {
            // Keeps Fresco's memory chunks on the Java heap instead of in native memory.
            return MemoryChunkType.BUFFER_MEMORY;
        }
    }

    @Implements(NativeCodeSetup.class)
    public static class ShadowNativeCodeSetup {
        @Implementation
        protected static boolean getUseNativeCode() {
            // Makes Fresco take its Java code paths.
            return false;
        }
    }

    private static TutorialActivity open(int i) throws Exception {
        // Set before each activity is built, so that its windows count as visible.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        ContentServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("i", i);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    private static boolean isRed(TutorialActivity activity) {
        Bitmap red = BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_red);
        ImageButton button = activity.findViewById(R.id.buttonLike);
        // False unless the button shows a bitmap equal, pixel by pixel, to the like_red resource.
        return button.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) button.getDrawable()).getBitmap().sameAs(red);
    }

    @Test
    public void pagesShowTheServersPictures() throws Exception {
        TutorialActivity activity = open(7);
        TextView navigation = activity.findViewById(R.id.navigationText);
        // The dot row has one character per picture, so its length, written out, must match the
        // string that holds tutorial 7's picture count.
        assertEquals(activity.getString(R.string.images_n_7), "" + navigation.length());
        assertEquals('•', navigation.getText().charAt(0));

        final SimpleDraweeView image = activity.findViewById(R.id.pager).findViewById(R.id.image);
        Ui.await(() -> image.getHierarchy().hasImage());
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        SystemClock.sleep(1000); // the fade-in ends
        image.draw(new Canvas(shown));
        // The centre pixel must be the plain colour the server drew for page 0 of tutorial 7; the
        // first draw only starts the fade, and the second comes after it.
        assertEquals(ContentServer.pageColor(7, 0).getRGB(), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        ViewPager pager = activity.findViewById(R.id.pager);
        Ui.click(activity, R.string.next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals('•', navigation.getText().charAt(1));
        Ui.click(activity, R.string.prev);
        // The second prev on the first page keeps the pager at 0.
        Ui.click(activity, R.string.prev);
        assertEquals(0, pager.getCurrentItem());
        Ui.click(activity, R.string.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeReachesTheServerOnce() throws Exception {
        TutorialActivity activity = open(9);
        final Map<Integer, Integer> likes = MyApplication.getInstance().getLikes();
        assertFalse(isRed(activity));

        View pager = activity.findViewById(R.id.pager);
        long now = SystemClock.uptimeMillis();
        for (int tap = 0; tap < 2; tap++) {
            // Two taps at one point, 100 ms apart and each 50 ms long: down at 0 and 100, up at 50
            // and 150, which the pager takes as a double tap.
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertTrue(activity.findViewById(R.id.likeAnimation).isShown());
        assertTrue(isRed(activity));
        // The like is saved on the device at once and reaches the server shortly after, where it
        // is counted once.
        assertTrue(MyApplication.getInstance().readLiked(9));
        Ui.await(() -> likes.containsKey(9));
        assertEquals(1, (int) likes.get(9));

        Ui.await(() -> !activity.findViewById(R.id.likeAnimation).isShown());
        // Clicking the button on an already liked picture plays the animation again.
        activity.findViewById(R.id.buttonLike).performClick();
        assertTrue(activity.findViewById(R.id.likeAnimation).isShown());
        // Likes go to the server one after another: once this one is counted, a second like of 9
        // would be too.
        MyApplication.getInstance().postLike(10);
        Ui.await(() -> likes.containsKey(10));
        assertEquals(1, (int) likes.get(9));

        // A new opening reads the saved like and starts with the red button.
        assertTrue(isRed(open(9)));
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws Exception {
        TutorialActivity activity = open(5);
        Ui.click(activity, R.string.share);
        Intent send = Ui.started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture goes out as a file-provider content URI, named after the file written under
        // the cache's images folder.
        assertEquals(Uri.parse("content://com.obtanix.hairstyle2.fileprovider/images/Hairstyle.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.obtanix.hairstyle2"));
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(new File(activity.getCacheDir(), "images/Hairstyle.png")));
        // The written file decodes to the same bitmap as the menu_5 drawable.
        assertTrue(written.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.menu_5)));
    }
}
