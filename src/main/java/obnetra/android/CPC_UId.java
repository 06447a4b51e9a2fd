/*
 * Builds an identifier by hashing the device serial plus the current time in milliseconds into a
 * name-based UUID, prefixed "And:". Each call gives a different value.
 */
package obnetra.android;

import android.app.Activity;
import android.os.Build;

import java.util.UUID;

public class CPC_UId
{
	// アクティビティ
	private static Activity ms_activity = null;
	
	// 設定
	public static void MS_SetActivity( Activity a_activity ){
		ms_activity = a_activity;
	}
	
	//=============================
	// メンバ関数
	//=============================
	
	// ユニークID取得（シリアルと現在時刻から生成）
	public static String MS_GetUId( )
	{
		String id = Build.SERIAL + System.currentTimeMillis();
		// nameUUIDFromBytes produces a version 3 (MD5-based) UUID, and the string is encoded with
		// the platform default charset.
		UUID uuid = UUID.nameUUIDFromBytes( id.getBytes( ) );
		return "And:"+uuid.toString( );
	}
};
