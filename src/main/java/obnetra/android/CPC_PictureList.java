/*
 * Lets native code pick a gallery picture and receive it as PNG bytes. MS_RequestSelectPicture
 * stores the size, mode and callback addresses in static fields and posts a "SelectPicture"
 * message through the activity. MS_SelectPicture opens the picker. MS_ActivityResult decodes the
 * chosen image, resizes it by mode, applies its EXIF orientation, stores the PNG in ms_png_data
 * and posts "PictureListCallback" with the stored addresses. The receiver then takes the bytes
 * once through MS_GetPNGData. All state is static, so a second request made before a result
 * arrives overwrites the first one's size, mode and callback, and MS_SetActivity must run before
 * any other call.
 */
package obnetra.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Message;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class CPC_PictureList
{
	// メインActivity
	private static CPC_MainActivity ms_activity = null;

	// メインActivity設定
	public static void MS_SetActivity( CPC_MainActivity a_activity ){ ms_activity = a_activity; }

	//=============================
	// 定数
	//=============================
	private static final int REQUEST_SELECT_PICTURE = 1000;	// ギャラリーからファイルを読み込み時のコールバックID
	/**
	 * A value of 0 or less skips resizing entirely, and only the orientation fix and the PNG
	 * encoding are applied.
	 */
	private static int ms_size = 0;	// 画像サイズ
	/**
	 * Compared against "SQUARE" and "MAX"; any other string leaves the decoded size unchanged.
	 */
	private static String ms_mode = "";	// 画像サイズの取り方
	private static String ms_callback_func_addr = "";	// リストのコールバック関数のアドレス
	private static String ms_callback_param_addr = "";	// リストのコールバック関数の引数
	private static byte [ ] ms_png_data = null;	// 読込み後にスレッドがPngデータを受け取るための一時格納用変数
	
	//=============================
	// 内部関数
	//=============================
	
	public static void MS_SelectPicture()
	{
		// 画像選択用Activityを起動する
		Intent t_intent = new Intent(); 
		// Any image MIME type is accepted, and ACTION_GET_CONTENT lets the user choose any
		// provider that offers one.
		t_intent.setType( "image/*" );
		t_intent.setAction( Intent.ACTION_GET_CONTENT );
		// The result comes back to MS_ActivityResult, which accepts it only for this request code.
		ms_activity.startActivityForResult( t_intent, REQUEST_SELECT_PICTURE );
	}

	//=============================
	// 関数
	//=============================
	// コンストラクタ
	public CPC_PictureList()
	{

	}

	public static void MS_RequestSelectPicture( int a_size, String a_mode, String a_callback_func_addr, String a_callback_param_addr  )
	{
		// 更新スレッドにメッセージ送信
		Message t_message = new Message();
		HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
		// The fields are stored here, before the message is posted, because MS_ActivityResult
		// reads them later when the picker returns.
		ms_size = a_size;
		ms_mode = a_mode;
		ms_callback_func_addr = a_callback_func_addr;
		ms_callback_param_addr = a_callback_param_addr;
		t_param_map.put( "msg", "SelectPicture" );
		t_message.obj = t_param_map;
		ms_activity.M_SendMessage( t_message );
	}
	
	/**
	 * Returns false for other request codes so the caller can try other handlers. True means the
	 * result was taken. A picture that can't be opened is answered as a cancel.
	 */
	public static Boolean MS_ActivityResult( int a_request_code, int a_result_code, Intent a_intent )
	{
		// 処理開始判定
		if( a_request_code != REQUEST_SELECT_PICTURE )
		{
			return false;
		}

		 // 選択した画像が取得できた場合
		if( a_result_code == Activity.RESULT_OK )
		{
			BufferedInputStream t_file = null;
			try
			{
				// 画像を読み込む
				t_file = new BufferedInputStream( ms_activity.getContentResolver().openInputStream( a_intent.getData() ) );
				// The whole stream is decoded at full resolution before any scaling.
				Bitmap t_image = BitmapFactory.decodeStream(t_file);
			
				// 指定サイズに縮小する
				if( ms_size > 0 )
				{
					// 正方形にする
					float t_resize_w, t_resize_h;
					Bitmap t_temp_image;
					// SQUARE scales the shorter side to ms_size and crops a centered square. For
					// 4000x3000 at 300, the width becomes 4000*300/3000 = 400 in integer math, and
					// the crop starts at x = (400-300)/2 = 50.
					if( ms_mode.equals( "SQUARE" ) == true )
					{
						// A square source takes the else branch, scales to ms_size by ms_size and
						// crops at offset 0.
						if( t_image.getWidth() > t_image.getHeight() )
						{
							// 縦軸を固定にする
							t_resize_w = (float)(t_image.getWidth() * ms_size / t_image.getHeight());
							t_resize_h = ms_size;
							t_temp_image = t_image;
							t_image = Bitmap.createScaledBitmap(t_image, (int) t_resize_w, (int) t_resize_h, true);
							// createScaledBitmap can return its source when the size is unchanged,
							// so the old bitmap is recycled only when a new one was made.
							if( t_temp_image != t_image ) t_temp_image.recycle();
							
							// クリップする
							t_temp_image = t_image;
							// A width-by-height crop of ms_size by ms_size starting at the
							// centered x offset, with y fixed at 0.
							t_image = Bitmap.createBitmap(t_image, (int)( ( t_resize_w - ms_size ) / (float)2 ), 0, ms_size, ms_size, null, true);
							if( t_temp_image != t_image ) t_temp_image.recycle();
						}
						else
						{
							// 横軸を固定にする
							t_resize_w = ms_size;
							t_resize_h = (float)(t_image.getHeight() * ms_size / t_image.getWidth());
							t_temp_image = t_image;
							t_image = Bitmap.createScaledBitmap(t_image, (int) t_resize_w, (int) t_resize_h, true);
							if( t_temp_image != t_image ) t_temp_image.recycle();

							// クリップする
							t_temp_image = t_image;
							// Same centered crop as the landscape branch, but along y.
							t_image = Bitmap.createBitmap(t_image, 0, (int)( ( t_resize_h - ms_size ) / (float)2 ), ms_size, ms_size, null, true);
							if( t_temp_image != t_image ) t_temp_image.recycle();
						}
					}

					// 最大サイズで指定
					else if( ms_mode.equals( "MAX" ) == true )
					{
						// MAX only shrinks. An image already within ms_size on both sides is kept
						// as is, with no upscaling.
						if( t_image.getWidth() > ms_size || t_image.getHeight() > ms_size )
						{
							// 横が長い時は横軸を固定にする
							if( t_image.getWidth() > t_image.getHeight() )
							{
								t_resize_w = ms_size;
								// The longer side becomes ms_size and the other side keeps the
								// ratio. For 3000x4000 at 1000, the else branch gives
								// 3000*1000/4000 = 750 by 1000.
								t_resize_h = (float)( t_image.getHeight() * ms_size / t_image.getWidth() );

							}
							
							// 縦が長い時は縦軸を固定にする
							else
							{
								t_resize_w = (float)( t_image.getWidth() * ms_size / t_image.getHeight() );
								t_resize_h = ms_size;
							}
							
							// 縮小する
							t_temp_image = t_image;
							t_image = Bitmap.createScaledBitmap(t_image, (int) t_resize_w, (int) t_resize_h, true);
							t_temp_image.recycle();
						}
					}
				}
				
				// 画像の向きを考慮する
				{
					//パスの取得
					String [ ] t_str_pict = new String[1];
					t_str_pict[0] = MediaStore.Images.Media.DATA;
					// The DATA column gives a filesystem path, which ExifInterface needs to read
					// the orientation tag.
					Cursor t_c = ms_activity.getContentResolver().query( a_intent.getData(), t_str_pict, null,null,null );
					// A provider without a file path gives no cursor or a null path, and the image
					// then keeps its orientation as when the tag is missing.
					String t_path = null;
					if( t_c != null )
					{
						if( t_c.moveToFirst() ) t_path = t_c.getString( 0 );
						t_c.close();
					}
	
					// 画像の向きを取得
					Bitmap t_temp_image = null;
					try
					{
						// 向き情報
						int t_orientation = Integer.parseInt( ( t_path == null ) ? null : new ExifInterface( t_path ).getAttribute( ExifInterface.TAG_ORIENTATION ) );
						Matrix t_mat = new Matrix();

						// 90度回転
						if( t_orientation == ExifInterface.ORIENTATION_ROTATE_90 )
						{
							// Rotating about the center with createBitmap swaps width and height
							// for 90 and 270 degrees, because the output takes the bounds of the
							// transformed image.
							t_mat.postRotate( 90, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 180度回転
						else if( t_orientation == ExifInterface.ORIENTATION_ROTATE_180 )
						{
							t_mat.postRotate( 180, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 270度回転
						else if( t_orientation == ExifInterface.ORIENTATION_ROTATE_270 )
						{
							t_mat.postRotate( 270, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 水平方向に反転
						else if( t_orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL )
						{
							t_mat.postScale( -1, 1, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 垂直方向に反転
						else if( t_orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL )
						{
							t_mat.postScale( 1, -1, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 左90度回転＆垂直方向に反転 
						else if( t_orientation == ExifInterface.ORIENTATION_TRANSPOSE )
						{
							// The rotation and the flip are applied in that order, because
							// postScale is applied after postRotate.
							t_mat.postRotate( 270, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_mat.postScale( 1, -1, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}

						// 右90度回転＆垂直方向に反転 
						else if( t_orientation == ExifInterface.ORIENTATION_TRANSVERSE )
						{
							t_mat.postRotate( 90, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_mat.postScale( 1, -1, (float)(t_image.getWidth() / 2.0), (float)(t_image.getHeight() / 2.0) );
							t_temp_image = t_image;
							t_image = Bitmap.createBitmap( t_image, 0, 0, t_image.getWidth(), t_image.getHeight(), t_mat, true );
						}
					}
					catch( IOException | NumberFormatException e )
					{
					}
					// t_temp_image is assigned only when a branch produced a new bitmap. NORMAL,
					// unknown values and exceptions therefore recycle nothing.
					if( t_temp_image != null )
					{
						t_temp_image.recycle();
					}
				}

				// リストのコールバックを呼び出す
				{
					// Pngデータに変換
	                ByteArrayOutputStream	t_png_data = new ByteArrayOutputStream();
	                t_image.compress( Bitmap.CompressFormat.PNG, 100, t_png_data);
					// Stored before the message is posted, so the receiver finds the data when it
					// calls MS_GetPNGData.
					ms_png_data = t_png_data.toByteArray();
					
					// 更新スレッドにメッセージ送信
					Message t_message = new Message();
					HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
					t_param_map.put( "msg", "PictureListCallback" );
					// The addresses stored by the last MS_RequestSelectPicture are passed back
					// unchanged for the receiver to use.
					t_param_map.put( "func_addr", ms_callback_func_addr );
					t_param_map.put( "param_addr", ms_callback_param_addr );
					t_message.obj = t_param_map;
					ms_activity.M_SendMessageToUpdater( t_message );
				}
			}
			catch( FileNotFoundException e )
			{
				// 開けない画像はキャンセルと同じくデータなしでコールバックする
				return MS_ActivityResult( a_request_code, Activity.RESULT_CANCELED, a_intent );
			}
			finally
			{
				// The stream is closed on the success path and also after the
				// FileNotFoundException retry returns.
				if( t_file != null ) try { t_file.close(); } catch( IOException e ) {}
			}
		}
		
		// 選択に失敗した場合
		else
		{
			// 更新スレッドにメッセージ送信
			Message t_message = new Message();
			HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
			t_param_map.put( "msg", "PictureListCallback" );
			t_param_map.put( "func_addr", ms_callback_func_addr );
			t_param_map.put( "param_addr", ms_callback_param_addr );
			t_message.obj = t_param_map;
			ms_activity.M_SendMessageToUpdater( t_message );
			// A cancel delivers the same callback message but leaves no PNG, so MS_GetPNGData
			// returns null.
			ms_png_data = null;
		}
		
		// True tells the caller the request code was handled, whether or not a picture arrived.
		return true;
	}

	/**
	 * Hands the buffer over once and clears it. A second call returns null until the next result.
	 */
	public static byte [ ] MS_GetPNGData(  )
	{
		byte [ ] t_png_data = ms_png_data;
		ms_png_data = null;
		return t_png_data;
	}
};
