/*
 * Stand-in for a device's display surface. Robolectric's own SurfaceView holder has no Surface and
 * no Canvas; this shadow, registered for every run in robolectric.properties (shadows=), gives the
 * holder a valid Surface once the view is laid out, and lockCanvas() a Canvas over a Bitmap of the
 * view's size, a frame at most every 16 ms as a 60 Hz display gives. The last posted frame can
 * be read.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
    private static final long FRAME_MS = 16;

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private volatile Bitmap posted;

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Bitmap getPostedFrame() {
        return posted;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface noSurface = new Surface();
        private Surface surface;
        private Bitmap frame;

        Holder() {
            noSurface.release();
        }

        @Override
        public Surface getSurface() {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return noSurface;
            }
            if (surface == null) {
                // Valid in the legacy graphics mode; in the native one only an ImageReader's is.
                surface = new Surface(new SurfaceTexture(0));
                if (!surface.isValid()) {
                    surface = ImageReader.newInstance(view.getWidth(), view.getHeight(),
                            PixelFormat.RGBA_8888, 2).getSurface();
                }
            }
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
                frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = frame.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
