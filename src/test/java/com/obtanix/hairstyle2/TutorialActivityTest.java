package com.obtanix.hairstyle2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;
import android.graphics.*;
import android.graphics.drawable.*;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.NativeCodeSetup;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
//@Config(shadows = {TutorialActivityTest.ShadowImagePipelineConfig.class, TutorialActivityTest.ShadowNativeCodeSetup.class})
public class TutorialActivityTest {
    @Implements(ImagePipelineConfig.class)
    public static class ShadowImagePipelineConfig {
        @Implementation
        protected int getMemoryChunkType() {
            return MemoryChunkType.BUFFER_MEMORY;
        }
    }

    @Implements(NativeCodeSetup.class)
    public static class ShadowNativeCodeSetup {
        @Implementation
        protected static boolean getUseNativeCode() {
            return false;
        }
    }

    static void dump(Drawable d, String ind) {
        System.out.println("DUMP" + ind + d + " alpha " + d.getAlpha() + " " + d.getBounds() + " vis " + d.isVisible());
        if (d instanceof com.facebook.drawee.drawable.ForwardingDrawable) { Drawable c = ((com.facebook.drawee.drawable.ForwardingDrawable) d).getCurrent(); if (c != null && c != d) dump(c, ind + "  "); }
        if (d instanceof com.facebook.drawee.drawable.ArrayDrawable) { com.facebook.drawee.drawable.ArrayDrawable a = (com.facebook.drawee.drawable.ArrayDrawable) d; for (int i = 0; i < a.getNumberOfLayers(); i++) if (a.getDrawable(i) != null) dump(a.getDrawable(i), ind + "  L" + i + " "); }
        if (d instanceof BitmapDrawable) { Bitmap bm = ((BitmapDrawable) d).getBitmap(); System.out.println("BITMAP " + bm.getWidth() + "x" + bm.getHeight() + " " + Integer.toHexString(bm.getPixel(5,5))); }
    }

    @Test
    public void pages() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("MODE " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        server.ContentServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("i", 7);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertEquals(6, ((TextView) activity.findViewById(R.id.navigationText)).getText().length());
        for (int k = 0; k < 40; k++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
        SimpleDraweeView v = ((View) activity.findViewById(R.id.pager)).findViewById(R.id.image);
        System.out.println("VIEW " + v + " " + v.getWidth() + "x" + v.getHeight() + " ctrl " + v.getController());
        Drawable d = v.getHierarchy().getTopLevelDrawable();
        System.out.println("DRAWABLE " + d + " " + d.getBounds());
        System.out.println("HASIMAGE " + v.getHierarchy().hasImage());
        dump(d, "");
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap b2 = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b2));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        v.draw(new Canvas(b2));
        System.out.println("VIEWPIXEL " + Integer.toHexString(b2.getPixel(160, 170)));
        d.draw(new Canvas(b));
        System.out.println("PIXEL " + Integer.toHexString(b.getPixel(50, 50)) + " expect " + Integer.toHexString(server.ContentServer.pageColor(7, 0).getRGB()));
    }
}
