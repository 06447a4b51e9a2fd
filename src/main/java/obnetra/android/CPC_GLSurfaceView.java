/*
 * Turns touch input on a GL surface into "OnTouchesBegin", "OnTouchesMove", "OnTouchesEnd" and
 * "OnTouchesCancel" messages sent to the activity's updater. Each message carries the previous
 * position (ox, oy) and the current position (nx, ny) of one pointer. The two maps keep the last
 * position seen for each pointer id, updated after every pointer in the event is handled, so a
 * move or release can report where that pointer was before.
 */
package obnetra.android;

import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.MotionEvent;

import java.util.HashMap;

public class CPC_GLSurfaceView extends GLSurfaceView
{
  // --------------------------------------------------------------------
  // [data member]
  // --------------------------------------------------------------------
  private HashMap<Integer, Integer> m_old_pos_x = new HashMap<Integer, Integer>();
  /**
   * Keyed by pointer id, not index; an id stays fixed for a pointer while its index can change as
   * other fingers go down or up.
   */
  private HashMap<Integer, Integer> m_old_pos_y = new HashMap<Integer, Integer>();
  CPC_MainActivity m_activity;

  public CPC_GLSurfaceView(CPC_MainActivity activity)
  {
    super(activity);
    m_activity = activity;

    setZOrderOnTop(false);
    // Layers the GL surface as a media overlay instead of on top of the window.
    setZOrderMediaOverlay(true);
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getActionMasked();

    for (int i=0; i<event.getPointerCount(); ++i){
      int id = event.getPointerId(i);
      int x = (int)event.getX(i);
      int y = (int)event.getY(i);
    
      switch (action){
        // [ディスプレイを押下した場合の動作]
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        {
          // Only the pointer that caused the down event is reported; with a second finger at index
          // 1, pointer 0 is skipped here but its position is still recorded below.
          if (i != event.getActionIndex()) break;

          Message msg = new Message();
          HashMap<String, Object> params = new HashMap<String, Object>();

          params.put("msg", "OnTouchesBegin");
          // A new touch has no earlier position, so the old and new coordinates are the same.
          params.put("ox", new Integer(x));
          params.put("oy", new Integer(y));
          params.put("nx", new Integer(x));
          params.put("ny", new Integer(y));
          msg.obj = params;
          m_activity.M_SendMessageToUpdater(msg); 
          break;
        }
    
        // [ディスプレイをスライドさせた場合の動作]
        case MotionEvent.ACTION_MOVE:
        {
          // Moves report every pointer in the event, since a single move event can change several
          // pointers at once.
          Message msg = new Message();
          HashMap<String, Object> params = new HashMap<String, Object>();

          params.put("msg", "OnTouchesMove");
          params.put("ox", new Integer(m_old_pos_x.get(id)));
          params.put("oy", new Integer(m_old_pos_y.get(id)));
          params.put("nx", new Integer(x));
          params.put("ny", new Integer(y));
          msg.obj = params;
          m_activity.M_SendMessageToUpdater(msg); 
          break;
        }

        // [ディスプレイを離した場合の動作]
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        {
          if (i != event.getActionIndex()) break;

          Message msg = new Message();
          HashMap<String, Object> params = new HashMap<String, Object>();

          params.put("msg", "OnTouchesEnd");
          params.put("ox", new Integer(m_old_pos_x.get(id)));
          params.put("oy", new Integer(m_old_pos_y.get(id)));
          params.put("nx", new Integer(x));
          params.put("ny", new Integer(y));
          msg.obj = params;
          m_activity.M_SendMessageToUpdater(msg); 
          break;
        }
        
        // [タッチ動作が中断された場合を想定]
        case MotionEvent.ACTION_CANCEL:
        {
          if (i != event.getActionIndex()) break;
          
          Message msg = new Message();
          HashMap<String, Object> params = new HashMap<String, Object>();

          params.put("msg", "OnTouchesCancel");
          params.put("ox", new Integer(m_old_pos_x.get(id)));
          params.put("oy", new Integer(m_old_pos_y.get(id)));
          params.put("nx", new Integer(x));
          params.put("ny", new Integer(y));
          msg.obj = params;
          m_activity.M_SendMessageToUpdater(msg); 
          break;
        }

      case MotionEvent.ACTION_OUTSIDE:
      default:
        break;
      }
    
      m_old_pos_x.put(id, x);
      m_old_pos_y.put(id, y);
    }

    // Consuming every event keeps the rest of the gesture coming to this view.
    return true;
  }
};
