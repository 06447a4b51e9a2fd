/*
 * Keeps one Activity reference for the whole process, replaced by each MS_SetActivity call.
 */
package obnetra.android;

import android.app.Activity;

public class CPC_Browser
{
	// アクティビティ
	private static Activity ms_activity = null;
	
	// 設定
	public static void MS_SetActivity( Activity a_activity ){
		ms_activity = a_activity;
	}
};
