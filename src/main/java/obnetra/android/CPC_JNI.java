/*
 * Holds one shared instance whose native method passes a single command string, fields split by
 * semicolons, to native code.
 */
package obnetra.android;

public class CPC_JNI
{
  // -------------------------------------------------------------------
  // [data member]
  // -------------------------------------------------------------------
  private static CPC_JNI ms_instance = new CPC_JNI();
   
  private CPC_JNI(){
  }
  
  public static CPC_JNI MS_GetInstance(){
    return ms_instance;
  }

  public native void M_CallNative(String command);
};
