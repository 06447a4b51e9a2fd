/*
 * Runs one consumable in-app purchase through IabHelper and reports the outcome as a
 * "PurchaseCallback" message. M_RequestPurchase stores the product id and caller address, then
 * posts a "Purchase" message carrying this object. M_Purchase creates the helper and starts setup.
 * Setup queries the inventory, consumes any purchase already owned and queries again, and
 * otherwise launches the purchase flow. Each outcome goes through M_Callback, with success as 1 or
 * 0 plus the purchase JSON, signature and SKU details. Activity results must be forwarded through
 * MS_ActivityResult for the flow to finish. The helper is static and shared across instances.
 */
package obnetra.android;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CPC_Purchase
{
	// メインActivity
	private static CPC_MainActivity ms_activity = null;
	/**
	 * Read only in M_InitBilling, so it must be set before M_Purchase runs. A null key is turned
	 * into an empty string there.
	 */
	private static String ms_public_key;

	public static void MS_SetActivity( CPC_MainActivity a_activity )
	{
		ms_activity = a_activity;
	}

	public static void MS_SetPublicKey( String a_public_key )
	{
		ms_public_key = a_public_key;
	}

	// 課金処理クラス
	private static IabHelper m_billing_helper;

	// 購入商品
	private String m_product_id = "";
	/**
	 * Passed back untouched in every callback so the receiver can route the result.
	 */
	private String m_impl_addr = "";
	/**
	 * Set by the inventory listener and read later by the purchase listener for SKU details.
	 */
	private Inventory m_inventory;
	
	// コンストラクタ
	public CPC_Purchase()
	{
		
	}

	private IabHelper.QueryInventoryFinishedListener m_got_inventory_listener =
		new IabHelper.QueryInventoryFinishedListener()
		{
			public void onQueryInventoryFinished( IabResult a_result, Inventory a_inventory )
			{
				if ( a_result.isFailure() )
				{
		            Log.d( "CPLib", "Failed to get inventory." );
		            // Failure is reported with success 0 and empty strings.
		            M_Callback( 0, "", "", "", "" );
		        }
		        else
		        {
					m_inventory = a_inventory;
					// An already owned consumable is consumed first. The consume listener then
					// queries again, so the flow reaches launchPurchaseFlow once the product is no
					// longer owned.
					if ( m_inventory.hasPurchase( m_product_id ) == true )
					{
					    m_billing_helper.consumeAsync( m_inventory.getPurchase( m_product_id ) , m_consume_listener );
					}
					else
					{
		                // Runs with msc_request_code. Its listener fires only after the matching
		                // activity result reaches MS_ActivityResult.
		                m_billing_helper.launchPurchaseFlow( ms_activity , m_product_id , msc_request_code , m_purchase_finished_listener  );
					}
				}
			}
		};

	private IabHelper.OnConsumeFinishedListener m_consume_listener =
		new IabHelper.OnConsumeFinishedListener()
		{
		    public void onConsumeFinished( Purchase a_purchase, IabResult a_result )
		    {
		    	List<String> t_item_id = new ArrayList<String>();
			    t_item_id.add( m_product_id );
			    // Queries with details (true) for just this product and returns to
			    // m_got_inventory_listener. The consume result itself is not inspected here.
			    m_billing_helper.queryInventoryAsync( true , t_item_id, m_got_inventory_listener );
		    }
		};
	
	private IabHelper.OnConsumeFinishedListener m_consume_listener_after =
		new IabHelper.OnConsumeFinishedListener()
		{
		    public void onConsumeFinished( Purchase a_purchase, IabResult a_result )
		    {
		        if( a_result.isFailure() ) 
		        {
		            Log.d( "CPLib", "Failed to consume." );
		        }
			}
		};
	
	private IabHelper.OnIabPurchaseFinishedListener m_purchase_finished_listener =
		new IabHelper.OnIabPurchaseFinishedListener()
		{
			public void onIabPurchaseFinished(IabResult a_result, Purchase a_info)
			{
				//課金がキャンセル
				if ( a_result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED )
			    {
		            Log.d( "CPLib", "Purchase cancelled." );
		            M_Callback( 0, "", "", "",  "" );
			    }
		    	//課金が失敗
			    else if ( a_result.isFailure() )
			    {
		            // Cancel and failure send the same zeros. A user cancel is also a failure
		            // result, so it is tested first only to log it separately.
		            Log.d( "CPLib", "Failed to purchase." );
		            M_Callback( 0, "", "", "", "" );

			    }
			    //課金が成功
			    else
			    {
			    	String t_sku_detail = "";
			    	// SKU details may be absent from the inventory, in which case an empty string
			    	// is sent.
			    	if ( m_inventory.getSkuDetails( m_product_id ) != null )
			    	{
				    	t_sku_detail = m_inventory.getSkuDetails( m_product_id ).getJson();
			    	}
		            // Success sends 1 with the purchase's original JSON and signature, plus the
		            // product id as the item name.
		            M_Callback( 1, a_info.getOriginalJson(), a_info.getSignature(), t_sku_detail, m_product_id );
				}
			}	
		};

	//課金のリクエストコード
    private final static int msc_request_code = 10001;
    
    // 購入初期化
    private void M_InitBilling()
    {
        // 支払いの初期化
    	String base64EncodedPublicKey = ( ms_public_key != null ) ? ms_public_key : "";
    	// Each call replaces the static helper, so only the most recent purchase's helper receives
    	// activity results.
    	m_billing_helper = new IabHelper( ms_activity , base64EncodedPublicKey );
        m_billing_helper.enableDebugLogging( true );

        // 未完了課金のチェック
        m_billing_helper.startSetup( new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished( IabResult a_result )
            {
                if ( a_result.isFailure() )
                {
                    Log.d( "CPLib", "Failed to init purchase." );
        		    M_Callback( 0, "", "", "", "" );
                }
                else
                {
                    Log.d( "CPLib", "Init purchase success." );
                    List<String> t_item_id = new ArrayList<String>();
                    t_item_id.add( m_product_id );
                    // The same single-product query with details that the consume listener uses,
                    // so both paths end in m_got_inventory_listener.
                    m_billing_helper.queryInventoryAsync( true , t_item_id , m_got_inventory_listener );
                }
            }
        });
    }
    
    
    // 購入
    public void M_Purchase()
    {
    	// Only starts the asynchronous chain. Results arrive later through the listeners and
    	// M_Callback.
    	M_InitBilling();
    }

    //=========================
    // 購入リクエスト
    //=========================
    public void M_RequestPurchase( String a_product_id, String a_impl_addr )
    {
    	// Stored before posting, because the listeners read m_product_id and M_Callback reads
    	// m_impl_addr when they run later.
    	m_product_id = a_product_id;
    	m_impl_addr = a_impl_addr;
    	
    	// 関数実行
        // 更新スレッドにメッセージ送信
		Message t_message = new Message();
		HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
		t_param_map.put( "msg", "Purchase" );
		// The object itself travels in the message so that the "Purchase" handler can reach this
		// instance.
		t_param_map.put( "Purchase", this );
		t_message.obj = t_param_map;
		ms_activity.M_SendMessage( t_message );
    }

	//=========================
	// 購入のコールバック
	//=========================
    private void M_Callback( int a_success, String a_purchase_info, String a_signature, String a_sku_detail, String a_item_name )
    {
        // 更新スレッドにメッセージ送信
        Message t_message = new Message();
        HashMap< String, Object > t_param_map = new HashMap< String, Object >( );
        t_param_map.put( "msg", "PurchaseCallback" );
        t_param_map.put( "impl_addr", m_impl_addr );
        // The success flag is boxed to an Integer in the map: 1 for a completed purchase, 0 for
        // every other outcome.
        t_param_map.put( "success", a_success );
        t_param_map.put( "purchase_info", a_purchase_info );
        t_param_map.put( "signature", a_signature );
        t_param_map.put( "sku_detail", a_sku_detail );
        t_param_map.put( "item_name", a_item_name );
        t_message.obj = t_param_map;
        ms_activity.M_SendMessageToUpdater( t_message );
    }

	public Boolean MS_ActivityResult( int a_request_code, int a_result_code, Intent a_intent )
	{
		if( m_billing_helper != null )
		{
			// The helper decides whether the request code belongs to its purchase flow and returns
			// false otherwise.
			return m_billing_helper.handleActivityResult( a_request_code, a_result_code, a_intent );
		}
		// Before any M_Purchase there is no helper, so the result is declined and the caller can
		// try other handlers.
		return false;
	}
};
