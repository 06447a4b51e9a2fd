// Stand-in for GLSurfaceView's render thread, which under Robolectric never calls its renderer: a
// shadow of GLSurfaceView whose setRenderer starts a thread that, once the view is in a window,
// calls onSurfaceCreated and onSurfaceChanged once, then onDrawFrame again and again, and ends when
// the view leaves its window.
package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLRenderThread extends ShadowGLSurfaceView {
    private static final long FRAME_MS = 16;

    @RealObject
    private GLSurfaceView m_view;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        Thread thread = new Thread(new Runnable() {
            public void run() { M_Run(renderer); }
        }, "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    private void M_Run(GLSurfaceView.Renderer renderer) {
        try {
            while (!m_view.isAttachedToWindow()) Thread.sleep(FRAME_MS);
            renderer.onSurfaceCreated(null, null);
            int width = m_view.getWidth();
            int height = m_view.getHeight();
            if (width == 0 || height == 0) {
                width = m_view.getResources().getDisplayMetrics().widthPixels;
                height = m_view.getResources().getDisplayMetrics().heightPixels;
            }
            renderer.onSurfaceChanged(null, width, height);
            while (m_view.isAttachedToWindow()) {
                renderer.onDrawFrame(null);
                Thread.sleep(FRAME_MS);
            }
        } catch (InterruptedException e) {
        }
    }
}
