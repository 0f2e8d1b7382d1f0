/*
 * Hosts a Cocos2d-x game in a landscape activity, loads its native library and runs Google Play
 * in-app billing for six consumable items. onCreate builds the billing helper, which queries
 * inventory once setup succeeds, and fills two static fields, a Handler and the activity itself,
 * that the static methods func1 and OpenUrl depend on. Calling func1 with an index posts a message
 * whose handler calls onLaunchPurchase, which maps the index to a SKU and starts the purchase
 * flow. The result comes back through onActivityResult into the helper, and then
 * mPurchaseFinishedListener consumes the item and reports its index to native code through
 * Purchases.
 */
package com.norsalio.hero_wars;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norsalio.Billing.util.IabHelper;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Inventory;
import com.norsalio.Billing.util.Purchase;
import com.rastergrid.AdMobHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class naomic extends Cocos2dxActivity{

	private static final int HANDLER_SHOW_DIALOG = -1;	
	/**
	 * These values arrive as Message.what, and 0 to 5 select the cases in onLaunchPurchase, in the
	 * same order as ITEM01 to ITEM06 and the indexes passed to Purchases.
	 */
	private static final int HANDLER_ITEM01 = 0;
	private static final int HANDLER_ITEM02 = 1;
	private static final int HANDLER_ITEM03 = 2;
	private static final int HANDLER_ITEM04 = 3;
	private static final int HANDLER_ITEM05 = 4;
	private static final int HANDLER_ITEM06 = 5;
	
	/**
	 * Created in onCreate on the thread running it, so func1 must not be called before onCreate
	 * has run.
	 */
	private static Handler handler = null;		
	
    protected AdMobHelper mAdMobHelper;

    /**
     * Holds the most recently created instance, set at the end of onCreate, and is used only by
     * OpenUrl to start the browsing intent.
     */
    private static Activity webActivity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mAdMobHelper=new AdMobHelper(this);
        
        //가로 화면 설정.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        //라이선스 공개 키.
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        //공개 키로 헬퍼 생성.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        //디버그 로그 활성화.
        mHelper.enableDebugLogging(true);
        //결제 설정 시작 (완료되면 onIabSetupFinished 콜백 메소드 실행)
        System.out.println("Starting setup.");
        // Setup runs asynchronously. If it fails, the callback returns early, so the inventory
        // query and its listener never run.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
             public void onIabSetupFinished(IabResult result) {
                 System.out.println("Setup finished.");

                 if (!result.isSuccess()) {
                     // Oh noes, there was a problem.
                     System.out.println("Problem setting up in-app billing: ");

                     return;
                  }

                    // 아래 라인에 들어 오면 In-app Billing이 정상적으로 처리 될수 있는 상태가 된다.

                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                 if(mHelper != null) {
                 	// The null check matters because onDestroy disposes of and nulls mHelper, and
                 	// this callback can arrive after that.
                 	System.out.println("Setup successful. Querying inventory.");
                     mHelper.queryInventoryAsync(mGotInventoryListener);
                 }
            }
        });
		//핸들러 생성.
		handler = new Handler() {
			// A Handler built with no arguments binds to the Looper of the thread that ran
			// onCreate, so purchases requested through func1 are launched on that thread no matter
			// which thread called func1.
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries the item index chosen by the caller of func1.
				onLaunchPurchase(msg.what);
			}
		};	
        webActivity = this;
    }
    
    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil bits: RGB565 colour with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Destroying helper.");
        if (mHelper != null) {
            // Nulling the field after dispose makes the setup callback's null check skip the
            // inventory query on a destroyed activity.
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // 결제 결과가 아니면 기본 처리로 넘긴다.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // The helper returns false for results it did not handle, and those go to the default
            // handling. Purchase results it handles go on to mPurchaseFinishedListener.
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            System.out.println("onActivityResult handled by IABUtil.");
        }
    }
    
    static {
        // Runs when the class loads, so the native library is present before any native method
        // such as Purchases can be called.
        System.loadLibrary("cocos2dcpp");
    }
    
	/**
	 * These SKU strings must match the products configured for the app in the Play store, and
	 * their order fixes the index each one gets.
	 */
	static final String ITEM01 = "naomic.herowars.01";
	static final String ITEM02 = "naomic.herowars2.02";
	static final String ITEM03 = "naomic.herowars2.03";
	static final String ITEM04 = "naomic.herowars2.04";
	static final String ITEM05 = "naomic.herowars2.05";
	static final String ITEM06 = "naomic.herowars2.06";
	
    /**
     * Implemented in the native library loaded above, and receives the 0 to 5 index of the item
     * just bought.
     */
    public static native void Purchases(int purchasenum);//0,1,2,3,4,5
    IabHelper mHelper;
    
	static final int RC_REQUEST = 10001; // must be within 16 bits

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // The failure branch returns without logging. On success, each of the six SKUs is checked
        // separately, and a message is logged only for those with no purchase in the inventory.
        // Owned purchases are neither consumed nor passed to Purchases here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // 구매 이력이 없는 아이템은 로그만 출력한다.
            Purchase ItemPurchase01 = inventory.getPurchase(ITEM01);
            if (ItemPurchase01 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\ufffd\ufffd\u044d\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd.");
            }
            
            Purchase ItemPurchase02 = inventory.getPurchase(ITEM02);
            if (ItemPurchase02 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase ItemPurchase03 = inventory.getPurchase(ITEM03);
            if (ItemPurchase03 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase ItemPurchase04 = inventory.getPurchase(ITEM04);
            if (ItemPurchase04 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase ItemPurchase05 = inventory.getPurchase(ITEM05);
            if (ItemPurchase05 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase ItemPurchase06 = inventory.getPurchase(ITEM06);
            if (ItemPurchase06 == null) {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // On failure, for example when the user cancels, the method returns with nothing
            // consumed and no native call.
            if (result.isFailure()) {
                return;
            }

            System.out.println("Purchase successful.");//여기는 구입성공에 해당하는 로그.
            
            // The SKU is compared against each constant in turn, and since the six strings differ
            // at most one branch runs. For instance, a purchase of ITEM03 calls consumeAsync and
            // then Purchases(2). Purchases runs right after the asynchronous consume is requested,
            // before it completes.
            if (purchase.getSku().equals(ITEM01)) {
            	System.out.println("SKU_PREMIUM \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
              // Consuming the purchase lets the same SKU be bought again. The outcome reaches
              // mConsumeFinishedListener.
              mHelper.consumeAsync(purchase, mConsumeFinishedListener);
              Purchases(0);
            }
            
            if (purchase.getSku().equals(ITEM02)) {
            	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
                Purchases(1);
            }
            
            if (purchase.getSku().equals(ITEM03)) {
            	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd"); 
                mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
                Purchases(2);
            }
            
            if (purchase.getSku().equals(ITEM04)) {
            	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd"); 
                mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
                Purchases(3);
            }
            
            if (purchase.getSku().equals(ITEM05)) {
            	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd"); 
                mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
                Purchases(4);
            }
            
            if (purchase.getSku().equals(ITEM06)) {
            	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd"); 
                mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
                Purchases(5);
            }
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // Only a successful consume logs the purchase details. A failed consume is ignored,
            // and the native side has already been told about the purchase.
            if(result.isSuccess()){
            	System.out.println("\u5360\uc3d9\uc619\ufffd\ufffd\u03b2\ufffd\u317f\uc619\u5360\uc3d9\uc619\u5360\uc384\ub9b0\u5360\uc38c\uaebd\uf9de\ufffd \u5937\ufffd\u5360\uc36c\ufffd\ufffd\u5360\uc3d9\uc619 \uf9de\u044a\uaf08\u5360\uc36c\ufffd\ufffd\u5360\uc3d9\uc619\u5937\u2479\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc3d9\uc619~");
                System.out.println("OrderID : " + purchase.getOrderId());//Google Play 결제 영수증 식별자를 가져옵니다.
                System.out.println("PackageName : " + purchase.getPackageName());//앱 패키지 이름을 반환합니다.
                System.out.println("PurchaseTime :" + purchase.getPurchaseTime());//구매 시간을 가져옵니다.
                System.out.println("PurchaseState : " + purchase.getPurchaseState());//인 앱 아이템의 구매 상태를 가져옵니다.
                System.out.println("developerPayload : " + purchase.getDeveloperPayload());//개발자 추가 정보를 가져옵니다.
                System.out.println("PurchaseToken : " + purchase.getToken());//구매 토큰값을 가져옵니다.
                System.out.println("Siginature : " + purchase.getSignature());
                
            }

        }
    };

	/**
	 * Maps an index to a SKU and starts the purchase flow with RC_REQUEST so that onActivityResult
	 * can route the result back to the helper. Any value outside 0 to 5, including
	 * HANDLER_SHOW_DIALOG, falls to the default case and does nothing.
	 */
	public void onLaunchPurchase(int iValue){
		System.out.println("onLaunchPurchase.");
		// The same developer payload is passed for every item.
		String payload="";
		switch (iValue) {
		case HANDLER_ITEM01:
            // Opens the Play purchase screen. The outcome arrives later in onActivityResult and
            // not as a return value.
            mHelper.launchPurchaseFlow(this, ITEM01, RC_REQUEST,mPurchaseFinishedListener, payload);
			break;

		case HANDLER_ITEM02:
			mHelper.launchPurchaseFlow(this, ITEM02, RC_REQUEST,mPurchaseFinishedListener, payload);
			break;

		case HANDLER_ITEM03:
            mHelper.launchPurchaseFlow(this, ITEM03, RC_REQUEST,mPurchaseFinishedListener, payload);
			break;

		case HANDLER_ITEM04:
            mHelper.launchPurchaseFlow(this, ITEM04, RC_REQUEST,mPurchaseFinishedListener, payload);
			break;

		case HANDLER_ITEM05:
            mHelper.launchPurchaseFlow(this, ITEM05, RC_REQUEST,mPurchaseFinishedListener, payload);
			break;

		case HANDLER_ITEM06:
            mHelper.launchPurchaseFlow(this, ITEM06, RC_REQUEST,mPurchaseFinishedListener, payload);
 			break;   
 			
		default:
			break;
		}
	}
	
	/**
	 * Static entry point that needs no instance. It wraps the index in a Message and posts it to
	 * the handler created in onCreate, so func1(3) leads to onLaunchPurchase(3) and a purchase
	 * flow for ITEM04 on the handler's thread.
	 */
	public static void func1(int iValue){
		//핸들러를 통해 액티비티의 구매 함수를 호출.
		System.out.println("func1 call "+iValue);
		Message msg = new Message();
		msg.what = iValue;
		// sendMessage only queues the message, so func1 returns before the purchase screen
		// appears.
		handler.sendMessage(msg);
	}	
	
	/**
	 * Starts an ACTION_VIEW intent for the given URL from webActivity, on the caller's thread.
	 * This needs onCreate to have set webActivity, and Android picks the app that opens the parsed
	 * URI.
	 */
	public static void OpenUrl(String url){
		System.out.println("OpenUrl.");
       Intent  i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        webActivity.startActivity(i);		
	}		
}
