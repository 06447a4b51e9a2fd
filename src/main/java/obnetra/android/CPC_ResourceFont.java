/*
 * Renders a string with a font loaded from assets. MS_TextOut measures it into a caller-supplied
 * metrics array and, on request, draws it in white anti-aliased text into an ARGB_8888 bitmap,
 * returning its pixels. Loaded fonts are cached by asset name in a static map. MS_SetAssetManager
 * must be called before any named font is loaded.
 */
package obnetra.android;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public class CPC_ResourceFont
{
	// 描画サイズ配列のインデックス
	private static final int ms_font_metrics_width = 0;
	private static final int ms_font_metrics_top = 1;
	private static final int ms_font_metrics_ascent = 2;
	private static final int ms_font_metrics_descent = 3;
	/**
	 * These five indexes mean the a_draw_size array passed to MS_TextOut must hold at least five
	 * entries.
	 */
	private static final int ms_font_metrics_bottom = 4;

	// リソース中の型名
	private static final String ms_type_face_file_name = "";

	// Typefaceリスト
	private static final HashMap< String, Typeface > ms_typeface_list = new HashMap< String, Typeface >( ); 

	// アセットマネージャ
	private static AssetManager ms_asset_manager = null;

	// アセットマネージャ設定
	public static void MS_SetAssetManager( AssetManager a_asset_manager )
	{
		ms_asset_manager = a_asset_manager;
	}
	
	// フォント作成
	private static Typeface MS_GetFont( String a_font_name )
	{
		// フォントNoneチェック
		if( a_font_name.equals( "" ) == true )
		{
			// An empty name returns null, so the paint keeps its default typeface.
			return null;
		}
		
		// 既にリストに存在するかチェック
		Typeface t_type_face = ms_typeface_list.get( a_font_name );
		if( t_type_face == null )
		{
			// 存在しない場合はフォントを作成し、リストに追加する
			t_type_face = Typeface.DEFAULT;
			try
			{
				// A missing or unreadable asset throws here, and the empty catch leaves the
				// default in place.
				t_type_face = Typeface.createFromAsset( ms_asset_manager, a_font_name );
				if( t_type_face != null ) ms_typeface_list.put( a_font_name, t_type_face );
			}
			catch( Exception e ){
			}
		}
		return t_type_face;
	}
	
	// 文字列をラスタライズして出力
	public static int[] MS_TextOut( String a_font_name, String a_str, int a_font_size, float [ ] a_draw_size, boolean a_b_rasterize )
	{
    	// ペイントを作成
    	Paint t_paint = new Paint( );
    	t_paint.setTextSize( a_font_size );
        t_paint.setColor( 0xFFFFFFFF );
        t_paint.setAntiAlias( true );
        
        // フォントを取得し、フォントを設定
        Typeface t_type_face = MS_GetFont( a_font_name );
        if( t_type_face != null )
        {
        	t_paint.setTypeface( t_type_face );
        }
        
        // 描画サイズを計算
        a_draw_size[ ms_font_metrics_width ] = (int)t_paint.measureText( a_str ) + 1;
        Paint.FontMetrics t_font_metrics = t_paint.getFontMetrics( );
        a_draw_size[ ms_font_metrics_top ] = (int) t_font_metrics.top;
        a_draw_size[ ms_font_metrics_ascent ] = (int) t_font_metrics.ascent;
        // Descent is padded by 4 pixels, which also adds to the bitmap height below.
        a_draw_size[ ms_font_metrics_descent ] = (int) t_font_metrics.descent + 4;
        a_draw_size[ ms_font_metrics_bottom ] = (int) t_font_metrics.bottom;
    	 
        // 画像化
    	int [ ] t_pixels = null;
    	if( a_b_rasterize == true )
    	{
	    	// サイズチェック
    		int t_width = (int)a_draw_size[ ms_font_metrics_width ];
    		// Ascent is negative, so the height is the total span. Ascent -28 with descent 7+4 =
    		// 11 gives a height of 39.
    		int t_height = ( (int) a_draw_size[ ms_font_metrics_descent ] ) - ( (int) a_draw_size[ ms_font_metrics_ascent ] );
    		// An empty string measures to width 1, so it fails this check and no pixels are
    		// returned.
    		if( t_width > 1 &&
        	    t_height > 0 )
    		{
		    	// BitmapにCanvasで文字を書き込む
		    	Bitmap t_bitmap = Bitmap.createBitmap( t_width, t_height, Bitmap.Config.ARGB_8888 );
		        Canvas t_canvas = new Canvas( t_bitmap );
		        // The baseline is placed at y = -ascent, so the top of the ascent lands on row 0.
		        t_canvas.drawText( a_str, 0, -a_draw_size[ ms_font_metrics_ascent ], t_paint );
		        
		        // 書き込んだデータをピクセルデータとして取得
		        t_pixels = new int[ t_width * t_height ];
		        // Pixels are row-major with a stride of t_width, as ARGB ints.
		        t_bitmap.getPixels( t_pixels, 0, t_width, 0, 0, t_width, t_height );
    		}
    	}
    	 
	    // Null when rasterizing was not requested or the size check failed. The metrics are filled
	    // in either case.
	    return t_pixels;
	}
}
