/*
 * Forwards GLSurfaceView renderer callbacks to native code as semicolon-terminated command strings
 * through the CPC_JNI singleton. Frames are paced by a one-permit static semaphore: each
 * onDrawFrame takes the permit, and the next frame waits until MS_SetUpdated returns it. A static
 * pause flag set through MS_SetPause makes onDrawFrame return before touching the semaphore or
 * native code.
 */
package obnetra.android;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// OpenGLの描画イベントをネイティブ側に中継する
public class CPC_GLRenderer implements GLSurfaceView.Renderer {

  // -------------------------------------------------------------------
  // [data member]
  // -------------------------------------------------------------------
  private final String m_apk_path;
  private final String m_data_path;
  private final AssetManager m_asset;
  private final CPC_MainActivity m_activity;
  /**
   * Starts with one permit, so the first frame runs without waiting for MS_SetUpdated.
   */
  private final static Semaphore ms_semaphore = new Semaphore(1);
  private static boolean msb_pause = false;

  public CPC_GLRenderer(String apk_path, String data_path, AssetManager asset, CPC_MainActivity activity)
  {
    m_apk_path = apk_path;
    m_data_path = data_path;
    m_asset = asset;
    m_activity = activity;
    // Clears the static flag so a new renderer starts unpaused even if an earlier instance left
    // the flag set.
    msb_pause = false;
  }

  // -------------------------------------------------------------------
  // [method]
  // -------------------------------------------------------------------
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    CPC_JNI jni = CPC_JNI.MS_GetInstance();
    jni.M_CallNative("GLOnSurfaceCreated;"+m_apk_path+";"+m_data_path+";Android "+Build.VERSION.RELEASE+";");
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {
    CPC_JNI jni = CPC_JNI.MS_GetInstance();
    // For example a 1080 by 1920 surface sends "GLOnSurfaceChanged;1080;1920;".
    jni.M_CallNative("GLOnSurfaceChanged;"+width+";"+height+";");
  }

  public static void MS_SetUpdated()
  {
    ms_semaphore.release();
  }

  public static void MS_SetPause(boolean b_pause)
  {
    msb_pause = b_pause;
  }

  public void onDrawFrame(GL10 gl) {
    if (msb_pause) return;
   
    try {
      ms_semaphore.acquire();
    } catch (InterruptedException e) {
    }
    
    m_activity.M_RequestUpdate();

    CPC_JNI jni = CPC_JNI.MS_GetInstance();
    jni.M_CallNative("GLOnDrawFrame;");
  }
};
