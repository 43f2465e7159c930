/*
 * Hosts one of three payment fragments, picked by the integer TYPE in its launch intent, and also
 * acts as the Google in-app billing bridge that the pay list fragment calls back into. Callers use
 * the static invokeAction to store the result callback and start the activity. onCreate then reads
 * the type, and onFragmentChange swaps the matching fragment into the main frame, handing over the
 * stored callback and extras through the fragments' static setters. Billing calls go through a
 * static IabHelper that initGooglePay creates, so it must run before purchases, queries,
 * consumption or onActivityResult use the helper. Results return as Message codes on handlers the
 * caller supplies.
 */
package com.hg.i18n.core.pay.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.UnionSDK;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.google.util.IabException;
import com.hg.i18n.core.pay.google.util.IabHelper;
import com.hg.i18n.core.pay.google.util.IabHelper.OnConsumeFinishedListener;
import com.hg.i18n.core.pay.google.util.IabHelper.OnIabPurchaseFinishedListener;
import com.hg.i18n.core.pay.google.util.IabHelper.OnIabSetupFinishedListener;
import com.hg.i18n.core.pay.google.util.IabHelper.QueryInventoryFinishedListener;
import com.hg.i18n.core.pay.google.util.IabResult;
import com.hg.i18n.core.pay.google.util.Inventory;
import com.hg.i18n.core.pay.google.util.Purchase;
import com.hg.i18n.core.pay.product.google.IGooglePay;
import com.hg.i18n.core.ui.BaseActivity;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.ui.iapi.IBackPress;
import com.hg.i18n.core.ui.iapi.IFragmentChange;
import com.hg.i18n.core.ui.iapi.IShowFloatWidget;
import com.hg.i18n.core.ui.res.UI;

import java.util.Arrays;
import java.util.List;

public class PayActivityContainer extends BaseActivity implements IFragmentChange, IBackPress, IShowFloatWidget, 
	IGooglePay, OnClickListener {
	
	/**
	 * Key under which invokeAction stores the caller's params bundle; onCreate reads it back only
	 * for type 38.
	 */
	private static final String ACTION_PARAMS 						= "ACTION_PARAMS";
	
	/**
	 * Shared by all instances and replaced on each initGooglePay call; every billing method and
	 * onActivityResult dereference it.
	 */
	private static IabHelper mHelper;
	
	private static FragmentManager fragmentManager;
	private static FragmentTransaction fragmentTransaction;
	
	/**
	 * Fragments are cached statically and reused on later openings rather than recreated.
	 */
	private static WebPayFragment mWebPayFragment;
	private static BluepayFragment bluepayFragment;

	private static PayListFragment payListFragment;
	
	/**
	 * Replaced by invokeAction only for action types 38 and 39; for other types the previously
	 * stored callback is what the fragments receive.
	 */
	private static ICallback payCallback;
	
	private static ImageView backImage;
	
	/**
	 * Set once onFragmentChange runs, cleared by back navigation and onDestroy, and exposed
	 * through the static accessors below.
	 */
	private static boolean isPayUIShowed = false;

	/**
	 * Only the most recent handlers passed to buyIntent and consumeInventory are kept, and the
	 * shared listeners forward results to those.
	 */
	private Handler googleHandler;
	private Handler consumeHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Layout and view ids are looked up by name at runtime instead of through generated
		// resource constants.
		setContentView(getResources().getIdentifier("jh_activity_container", "layout", getPackageName()));
		backImage = (ImageView)findViewById(getResources().getIdentifier("hg_title_bar_back_image", "id", getPackageName()));
		backImage.setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			// A missing TYPE defaults to 48, which matches no case, so no fragment is shown;
			// intents with no extras at all also show nothing.
			int type = bundle.getInt("TYPE", 48);
			switch(type) {
				case 35:
					onFragmentChange(FragmentID.BLUE_PAY_FRAGMENT, null);
					break;
				case 38:
					// Type 38 passes only the nested params bundle, while type 39 passes the whole
					// extras bundle including TYPE.
					onFragmentChange(FragmentID.PAY_LIST_FRAGMENT, this.getIntent().getBundleExtra(ACTION_PARAMS));
					break;
				case 39:
					onFragmentChange(FragmentID.THIRD_PAY_FRAGMENT, bundle);
					break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    AppEventsLogger.deactivateApp(this);
	}
	@Override
	public void  onClick (View  v){
		// While the web pay fragment is visible, the back arrow goes to its own backEvent;
		// otherwise it behaves like the system back key.
		if(v.getId() == backImage.getId()) {
			if(mWebPayFragment != null && mWebPayFragment.isVisible()){
				mWebPayFragment.backEvent();
			} else {
				onBackPressed();
			}
		}
	}
	public static void invokeAction(Activity context, int actionType,
			Bundle params, ICallback callback) {
		
		// For example, type 35 leaves payCallback untouched, so the blue pay fragment gets
		// whatever callback an earlier 38 or 39 call stored.
		switch(actionType){
			case 38:
				payCallback = callback;
				break;
			case 39:
				payCallback = callback;
				break;
		}
        Intent intent = new Intent();
        intent.setClass(context, PayActivityContainer.class);
        intent.putExtra("TYPE", actionType);
        intent.putExtra(ACTION_PARAMS, params);
        context.startActivity(intent);
	}
	
	@Override
	public void onFragmentChange(int toFragment,final Bundle extra) {
		
		// A new transaction is begun on every call and committed within the matching case.
		fragmentManager  	   = this.getFragmentManager();
		fragmentTransaction  = fragmentManager.beginTransaction();
		backImage.setVisibility(View.VISIBLE);
		switch(toFragment) {

		case FragmentID.BLUE_PAY_FRAGMENT:
			Log.d("change to blue pay fragment");
			// The static callback and extras are set before the transaction is committed.
			BluepayFragment.setCallback(payCallback);
			if(bluepayFragment == null)
				bluepayFragment = new BluepayFragment();
			fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), bluepayFragment);
			fragmentTransaction.addToBackStack("blue pay");
			fragmentTransaction.commit();
			break;

		case FragmentID.THIRD_PAY_FRAGMENT:
			Log.d("change to third pay fragment");
			WebPayFragment.setCallback(payCallback);
			WebPayFragment.setExtra(extra);
			if(mWebPayFragment == null) {
				mWebPayFragment = new WebPayFragment();
			}
			fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), mWebPayFragment);
			fragmentTransaction.addToBackStack("third pay");
			fragmentTransaction.commit();
			break;

		case FragmentID.PAY_LIST_FRAGMENT:
			Log.d("change to Pay ListFragment");
			PayListFragment.setCallback(payCallback);
			if(payListFragment == null)
			{
				payListFragment = new PayListFragment();
			}
			PayListFragment.setExtra(extra);
			PayListFragment.setGooglePay(this);
			fragmentTransaction.replace(getResources().getIdentifier(UI.id.jh_container_layout_main_frame, "id", getPackageName()), payListFragment);
			// An id matching no case begins a transaction that is never committed, yet the back
			// image is still shown and isPayUIShowed still becomes true.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
		isPayUIShowed = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x,y;
		int w = getWindow().getDecorView().getWidth();
		int h = getWindow().getDecorView().getHeight();
		
		x = (int) event.getX();
		y = (int)  event.getY();
		
		// Strict bounds treat the edges as outside: with width 720, x of 0 or 720 returns true
		// without reaching super.
		if(x>0 && y>0 && x<w && y<h) {
			return super.onTouchEvent(event);
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		isPayUIShowed = false;
		// && binds tighter than ||, so either visible fragment finishes the whole activity;
		// otherwise, such as on the blue pay fragment, default back handling pops the back stack.
		if(payListFragment!=null && payListFragment.isVisible() ||
				mWebPayFragment!=null && mWebPayFragment.isVisible()) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPayUIShowed = false;
		// When initGooglePay never ran, the helper is null and the resulting exception is caught
		// inside onDispose.
		onDispose();
	}
	
	@Override
	public void onBackPress() {
		// onBackPressed also clears the flag, so this line only makes the order explicit.
		isPayUIShowed = false;
		onBackPressed();
	}
	
	@Override
	public void onShowFloatWidget() {
		UnionSDK.getInstance().onShowFloatWidget(this);
	}

	public static boolean isPayUIShowed() {
		return isPayUIShowed;
	}

	public static void setPayUIStatus(boolean isShowed) {
		 isPayUIShowed = isShowed;
	}
	
	public static ICallback getPayCallback() {
		return payCallback;
	}
	
	// =============================Google Pay Begin===============================
	private OnIabPurchaseFinishedListener onPurchaseFinishedListener = new OnIabPurchaseFinishedListener(){

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			
			// Codes sent: 53 with the Purchase in obj on success, 55 when the user cancelled, 54
			// for any other failure.
			Message msg = Message.obtain();
			if(result.isSuccess()) {
				msg.what = 53;
				msg.obj = info;
			}
			else if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {//User pressed back or canceled a dialog
				msg.what = 55;
			} 
			else {
				msg.what = 54;
			}
			
			// When buyIntent was never called, the purchase result is dropped.
			if(googleHandler!=null)
				googleHandler.sendMessage(msg);
		}
	}; 
	private OnConsumeFinishedListener onConsumeFinishedListener = new OnConsumeFinishedListener () {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			// Codes sent: 56 with the consumed Purchase in obj, or 57 with the helper's message
			// text in obj.
			Message msg = Message.obtain();
			if(result.isSuccess()) {
				msg.what = 56;
				msg.obj = purchase;
			} else {
				msg.what = 57;
				msg.obj = result.getMessage();
			}
			
			// If consumeInventory never stored a handler, the consume result is dropped.
			if(consumeHandler!=null)
				consumeHandler.sendMessage(msg);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The helper gets first chance at every result, such as the one from the purchase flow
		// started in buyIntent; results it declines go to the default handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.e("onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void initGooglePay(final Handler handler) {
		
		// The setup outcome is reported as 40 on success or 41 on failure to the handler given
		// here.
		mHelper = new IabHelper(this);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					handler.sendEmptyMessage(40);
					} 
				else {
					handler.sendEmptyMessage(41);
				}
			}
		});
	}
	
	@Override
	public void buyIntent(Handler handler,String sku,String payload)
	{
		googleHandler = handler;
		// Request code 10000 is passed to the purchase flow, and its result comes back through
		// onActivityResult and then onPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(this, sku, 10000, onPurchaseFinishedListener, payload);
	}
	
	@Override
	public void queryInventory(final Handler handler,final String sku) {
		
        // The synchronous helper query runs on a new thread; handler.sendMessage then delivers the
        // result on the handler's own looper.
        Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				 Message msg = Message.obtain();
                 try {
                     Inventory inventory = mHelper.queryInventory(true, Arrays.asList(sku));
                                             
                     if(inventory == null) {
                         // Code 49 covers three cases: a null inventory, a SKU with no purchase,
                         // or an IabException; only an owned SKU yields 48 with its Purchase.
                         msg.what = 49;
                     }
                     else {
                         if(inventory.hasPurchase(sku) == false)
                         {
                         	msg.what = 49;
                         }
                         else {
		                     Purchase mPurchase = inventory.getPurchase(sku);
		                     msg.obj = mPurchase;
		                     msg.what = 48;
                         }
                     } 
                 } catch (IabException e) {
                     e.printStackTrace();
                     msg.what = 49;
                 }
                 
        		handler.sendMessage(msg);
			}
		};
        
        new Thread(runnable).start();
	}
	@Override
	public void queryInventories(final Handler handler) {
		
		// Sends 64 with the full purchase list only when the query succeeds and the list is
		// non-empty; a null or empty list and a failed query both send 65.
		mHelper.queryInventoryAsync(true, new QueryInventoryFinishedListener(){

			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				
				if(result.isSuccess()) {
					List<Purchase> purchaseList = inv.getAllPurchases();
					if(purchaseList!=null && purchaseList.size()>0) {
						Message msg = Message.obtain();
						msg.obj = purchaseList;
						msg.what = 64;
						handler.sendMessage(msg);
					} 
					else {
						handler.sendEmptyMessage(65);
					}
				} 
				else {
					handler.sendEmptyMessage(65);
				}
			}
		});
	}
	@Override
	public void consumeInventory(Handler handler, Purchase purchase) {
		// A second call before the first consume finishes redirects the earlier result to this
		// newer handler as well.
		consumeHandler = handler;
		mHelper.consumeAsync(purchase, onConsumeFinishedListener);
	}
	@Override
	public void onDispose() {
		try {
			// Broad catch so that a null or failing helper cannot throw out of onDestroy.
			mHelper.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// =============================Google Pay End===============================
	
	

}
