/*
 * Shows the payment channels the server offers for the current order and runs whichever one the
 * user picks. After the view is built it fetches the channel list, starts the SDK channels (Google
 * Play, Upay, BluePay) that are open, and lists web channels in a ListView. A count of channels
 * that have finished starting closes the loading dialog. SDK callbacks, the Google wrapper and
 * order creation all post numbered messages to one main-looper handler. That handler drives each
 * flow: get a trade number, pay, report the payment to the server, consume the Google purchase,
 * then report code 32 through the container callback and finish the activity.
 */
package com.hg.i18n.core.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.PayAction;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.pay.adapter.WebPayChannelAdapter;
import com.hg.i18n.core.pay.entity.PayChannelEntity;
import com.hg.i18n.core.pay.google.util.Base64;
import com.hg.i18n.core.pay.google.util.Base64DecoderException;
import com.hg.i18n.core.pay.google.util.Purchase;
import com.hg.i18n.core.pay.product.google.IGooglePay;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.ui.res.UI;
import com.upay.billing.sdk.Upay;
import com.upay.billing.sdk.UpayCallback;
import com.upay.billing.sdk.UpayInitCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayListFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * The buttons, list, Google wrapper and product id are static, so they are shared by every
	 * instance of this class; the last instance to build its view owns them.
	 */
	private static Button btnGooglePay;
	private static Button btnUpay;
	private static Button btnBluePay;
	
	private static IGooglePay googlePay;
	private static String productId;
	
	private static final int GOOGLE_ORDER_TYPE = 1;
	private static final int TRUE_MONEY_ORDER_TYPE = 6;
	private static final int UPAY_ORDER_TYPE = 4;
	
	private static ListView lvWebPay;
	
	/**
	 * Key of the trade number inside the "content" object returned by a successful order request.
	 */
	private String HG_TRADE_NO = "hg_trade_no";
	
	/**
	 * Message code posted once per second by the Upay result countdown timer.
	 */
	private static final int COUNT_DOWN_TIME_TYPE = 3;
	
	private List<PayChannelEntity> webPayEntities = new ArrayList<PayChannelEntity>();
	
	/**
	 * Passed to consumePurchase to tell a fresh purchase (report success and finish) from the
	 * redelivery of an unfinished one (toast only).
	 */
	private static int GOOGLE_PAY_TYPE = 0;
	private static int GOOGLE_REPAY_TYPE = 1;
	
	private static final int BLUE_PAY_INIT_SUCCESS = 11;
	private static final int BLUE_PAY_INIT_FAIL = 12;
	
	private static final int UPAY_INIT_SUCCESS = 13;
	private static final int UPAY_INIT_FAIL = 14;
	
	private static final int DISMISS_DIALOG = 15;
	/**
	 * Last Google purchase received from message 48 or 53. It is kept so it can be consumed after
	 * the server confirms it.
	 */
	private Purchase purchase;
	
	/**
	 * Trade number from the latest message 38; the Google success report sends it as the order id.
	 */
	private String orderId="";
	
	/**
	 * initTime counts channels that have finished starting; channelCount is the total number of
	 * entries in the server list.
	 */
	private int initTime = 0;
	private int channelCount = 0;
	/**
	 * Seconds left before a Upay payment is treated as failed; it is reset to 90 whenever the
	 * countdown ends or the fragment is destroyed.
	 */
	private int timeSearchResult = 90;
	private Timer countDownTimer = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Tells the container that the pay UI is showing before any view is created.
		PayActivityContainer.setPayUIStatus(true);
	}
	
	// dismisses the loading dialog once every channel has finished initialising
	private void initTimeCount(){
		// The counter resets to zero when it fires, so a later batch of the same size can close
		// the dialog again.
		initTime ++;
		if(initTime == channelCount){
			handler.sendEmptyMessage(DISMISS_DIALOG);
			initTime = 0;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Used later to report result code 32 back to the caller after a payment completes.
		callback = PayActivityContainer.getPayCallback();
		// Layout and view ids are looked up by name at runtime against packageName instead of
		// through generated R constants.
		View view = inflater.inflate(getResources().getIdentifier("jh_fragment_pay_list", "layout", packageName), container,false);
		btnGooglePay = (Button) view.findViewById(getResources().getIdentifier(UI.id.jh_pay_list_button_google, "id", packageName));
		// Stays hidden until the channel list shows Google as open, or the list request fails and
		// the fallback branch runs.
		btnGooglePay.setVisibility(View.GONE);
		btnUpay = (Button)view.findViewById(getResources().getIdentifier("hg_pay_list_button_upay", "id", packageName));
		btnBluePay = (Button)view.findViewById(getResources().getIdentifier("hg_pay_list_button_bluepay", "id", packageName));
		lvWebPay = (ListView)view.findViewById(getResourceId("hg_pay_list_list_view", "id"));
		btnGooglePay.setOnClickListener(this);
		btnUpay.setOnClickListener(this);
		btnBluePay.setOnClickListener(this);
		showDialog();
		PayAction.getInstance().getPayChannels(PayManager.getInstance().getUserParams(), new ICallback() {
			@Override
			public void onFinished(int retCode, JSONObject data) {
				// Code 51 means the channel list arrived; any other code falls back to offering
				// Google Play alone.
				if(retCode == 51){
					Log.e(data.toString());
					webPayEntities.clear();
					JSONArray array = data.optJSONArray("content");
					// Every entry must lead to exactly one initTimeCount call, either directly or
					// from an async init callback. For example, open Upay plus one web channel
					// gives channelCount 2: the web entry counts at once and the Upay callback
					// counts later. An open Google channel counts when the handler gets message 40
					// or 41.
					channelCount = array.length();
					for(int i=0;i<channelCount;i++){
						JSONObject object = array.optJSONObject(i);
						PayChannelEntity entity = PayChannelEntity.jsonToEntity(object);
						// Pay type 1 marks a channel served by a bundled SDK; every other type is
						// a web channel opened by URL.
						if(entity.getPayType() == 1){//sdk channel
							if(entity.getName().equals("GOOGLE PLAY")){
								if(entity.getStatus() == 1){//open
									btnGooglePay.setVisibility(View.VISIBLE);
									initGooglePay();
								}else{//close
									btnGooglePay.setVisibility(View.GONE);
									initTimeCount();
								}
							}else if(entity.getName().equals("UPAY")){
								if(entity.getStatus() == 1){
									Log.e("start init \n"+new Date().toString());
									// The init result is forwarded to the handler so the button
									// changes run on the main thread. The channel is counted
									// whether init succeeded or failed.
									Upay.initInstance(activity,getStringForName("upay_app_key"),getStringForName("upay_app_secret"),new UpayInitCallback() {
										@Override
										public void onInitResult(int result, String des) {
											Log.e("end init \n"+new Date().toString());
											if(result == 200){//init success
												handler.sendEmptyMessage(UPAY_INIT_SUCCESS);
											}else{//init fail
												handler.sendEmptyMessage(UPAY_INIT_FAIL);
											}
											initTimeCount();
										};
									});
								}else{
									initTimeCount();
								}
							}else if(entity.getName().equals("BLUEPAY")){
								if(entity.getStatus() == 1){
									// BluePay reports its status as the string "200" rather than
									// an int.
									Client.init(activity, new BlueInitCallback() {
										@Override
										public void initComplete(String status,String errMsg) {
											if("200".equals(status)){//success
												handler.sendEmptyMessage(BLUE_PAY_INIT_SUCCESS);
											}else{//fail
												handler.sendEmptyMessage(BLUE_PAY_INIT_FAIL);
											}
											initTimeCount();
										}
									});
								}else{
									initTimeCount();
								}
							}else{
								initTimeCount();
							}
						}else {
							// A web channel needs no setup, so it is counted immediately.
							initTimeCount();
							webPayEntities.add(entity);
						}
					}
					if(webPayEntities.size()>0){
						WebPayChannelAdapter payAdapter = new WebPayChannelAdapter(activity, webPayEntities);
						lvWebPay.setAdapter(payAdapter);
						lvWebPay.setVisibility(View.VISIBLE);
						lvWebPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								Bundle b = new Bundle();
								// The position indexes webPayEntities directly; this is the same
								// list handed to the adapter.
								b.putString("url", webPayEntities.get(position).getUrl());
								fragmentChange.onFragmentChange(FragmentID.THIRD_PAY_FRAGMENT, b);
							}
						});
					}else{
						lvWebPay.setVisibility(View.GONE);
					}
				}else{
					// Fallback: hide the other SDK buttons and try Google only. Dismissing here
					// does not wait for the channel counter.
					btnBluePay.setVisibility(View.GONE);
					btnUpay.setVisibility(View.GONE);
					btnGooglePay.setVisibility(View.VISIBLE);
					initGooglePay();
					dismissDialog();
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Google setup runs on a worker thread and reports back through the handler. Any exception,
	 * including one from a googlePay that was never set, becomes message 41, which shows the
	 * unsupported dialog and counts the channel.
	 */
	private void initGooglePay(){
		showDialog();
		btnGooglePay.setVisibility(View.VISIBLE);
	    new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					googlePay.initGooglePay(handler);
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(41);
				}
			}
		}).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// productId is read once here from the order params and used by every later Google query
		// and purchase.
		productId = (String)PayManager.getInstance().getOrderParams().get("product_id");
	}
	
	@Override
	public void onClick(View v) {
		int btnid = v.getId();
		// Google starts with an inventory query. The handler then gets 48 with an unfinished
		// purchase to redeliver, or 49 to create a new order.
		if(btnid == btnGooglePay.getId()){
			showDialog();
			disableViewClick(btnGooglePay);
			googlePay.queryInventory(handler,productId);
		}else if(btnid == btnUpay.getId()){
			showDialog();
			getOrderNo(UPAY_ORDER_TYPE);
		}else if(btnid == btnBluePay.getId()){
			// BluePay runs its own flow in a separate fragment, with no arguments.
			fragmentChange.onFragmentChange(FragmentID.BLUE_PAY_FRAGMENT, null);
		}
	}
	
	private void buyItem(String orderid){
		// The trade number is sent as the Base64-encoded developer payload; sendGooglePayRePay
		// decodes it back to recover the order id.
		String orderNo = Base64.encode(orderid.getBytes());
		googlePay.buyIntent(handler,productId,orderNo);
	}
	
	private void sendGooglePaySuccess(String orderid,TreeMap<String, Object> params){
		showDialog();
		PayAction.getInstance().onGooglePlaySuccess(activity, orderid,
				PayManager.getInstance().getUserParams(), 
				PayManager.getInstance().getOrderParams(),
				params, new ICallback() {
					@Override
					public void onFinished(int retCode, JSONObject data) {
						dismissDialog();
						// Code 32 means the server accepted the purchase, so only then is it
						// consumed. Failures show the server's "msg" or a default text.
						if(retCode == 32){
							consumePurchase(purchase,GOOGLE_PAY_TYPE,data);
						}else{
							if(data != null){
								showToast(data.optString("msg"));
							}else{
								showToast(getStringForName("hg_google_pay_pay_fail"));
							}
						}
					}
				});
	}
	
	private void sendGooglePayRePay(final Purchase purchase){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("google_wallet_data", purchase.getOriginalJson());
		params.put("signature", purchase.getSignature());
		try {
			// If the payload cannot be decoded, only a stack trace is printed: no request is sent
			// and no dialog is shown, because showDialog comes after the decode.
			String orderid = new String(Base64.decode(purchase.getDeveloperPayload()));
			showDialog();
			PayAction.getInstance().googlePlayRepay(orderid,
					PayManager.getInstance().getUserParams(), 
					PayManager.getInstance().getOrderParams(),
					params, new ICallback() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							dismissDialog();
							if(retCode == 32){
								consumePurchase(purchase, GOOGLE_REPAY_TYPE,data);
							}else if(retCode == 37){//continue consume product
								consumePurchase(purchase, GOOGLE_REPAY_TYPE,null);
							}else{
								if(data != null){
									showToast(data.optString("msg"));
								}else{
									showToast(getStringForName("hg_google_pay_repay_fail"));
								}
							}
						}
					});
		} catch (Base64DecoderException e) {
			e.printStackTrace();
		}
	}
	
	private void consumePurchase(final Purchase purchase,final int type,final JSONObject data){
		showDialog();
		// A separate main-looper handler captures type and data for this one consume call; only
		// code 56 (consumed) acts, and any other code just closes the dialog.
		googlePay.consumeInventory(new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				dismissDialog();
				switch (msg.what) {
				case 56:
					if(type == GOOGLE_PAY_TYPE){
						showToast(getStringForName("hg_google_pay_pay_success"));
						callback.onFinished(32, data);
						activity.finish();
					}else{
						showToast(getStringForName("hg_google_pay_repay_success"));
					}
					// Ad payment events are sent for both fresh and redelivered purchases whenever
					// the server response has a "content" object.
					if(data!=null){
						JSONObject jsonObject = data.optJSONObject("content");
						if(jsonObject!=null){
							AdManager.getInstance().onPay(activity, jsonObject.optString("money"));
							AdManager.getInstance().onGooglePay(activity, jsonObject.optString("product_id"), jsonObject.optString("order_sn"), 
									(String)PayManager.getInstance().getOrderParams().get("product"), "google_pay", jsonObject.optDouble("money"),1L);
						}
					}
					break;
				default:
					break;
				}
			}
		},purchase);
	}
	
	private void getOrderNo(final int payType){
		// The Google button stays disabled while the order request runs and is enabled again on
		// any reply.
		disableViewClick(btnGooglePay);
		showDialog();
		PayAction.getInstance().getOrderNo(PayManager.getInstance().getUserParams(), 
				PayManager.getInstance().getOrderParams(), payType+"", new ICallback() {
			
			@Override
			public void onFinished(int retCode, JSONObject data) {
				dismissDialog();
				enableViewClick(btnGooglePay);
				if(retCode == 38){
					Message msg = Message.obtain();
					msg.what = 38;
					// arg1 carries the pay type so that message 38 can route the trade number to a
					// Google purchase, a Upay payment or TrueMoney.
					msg.arg1 = payType;
					msg.obj = data.optJSONObject("content").optString(HG_TRADE_NO);
					handler.sendMessage(msg);
				}else{
					if(data == null){//get order fail
						showToast(getStringForName("hg_dialog_pay_get_order_no_fail"));
					}else{//get order fail
						showToast(data.optString("msg"));
					}
				}
			}
		});
	}
	
	/**
	 * Bound to the main looper so callbacks from worker threads, SDKs and the Timer can all update
	 * views safely here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				btnGooglePay.setEnabled(true);
				initTimeCount();
				break;
			case 41:
				showNoSupportGoogleDialog();
				initTimeCount();
				break;
			case 48:
				enableViewClick(btnGooglePay);
				purchase = (Purchase)msg.obj;
				sendGooglePayRePay(purchase);
				break;
			case 49:
				enableViewClick(btnGooglePay);
				getOrderNo(GOOGLE_ORDER_TYPE);
				break;
			case 53:
			{
				// Purchase finished in Google Play; it is reported with the trade number saved
				// from the earlier message 38.
				purchase = (Purchase)msg.obj;
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("google_wallet_data", purchase.getOriginalJson());
				params.put("signature", purchase.getSignature());
				sendGooglePaySuccess(orderId, params);
				break;
			}
			case 54:
				showToast(getStringForName("hg_dialog_pay_google_pay_buy_fail"));
				break;
			case 64:
				dismissDialog();
				// Each purchase in the list is reported to the server as a redelivery.
				List<Purchase> purchaseList = (List<Purchase>)msg.obj;
				for(Purchase pur : purchaseList){
					sendGooglePayRePay(pur);
				}
				break;
			case 65:
				dismissDialog();
				break;
			case 38:
				orderId = (String)msg.obj;
				if(msg.arg1 == GOOGLE_ORDER_TYPE){
					buyItem(orderId);
				}else if(msg.arg1==UPAY_ORDER_TYPE){//upay
					try {
						// The Upay instance is looked up by the same app key used at init. Any
						// exception closes the dialog and shows the failure text.
						Upay up = Upay.getInstance(getStringForName("upay_app_key"));
						up.pay(activity,PayManager.getInstance().getOrderParams().get("product_id").toString(), orderId, new UpayCallback() {
							@Override
							public void onTradeProgress(String goodsKey, String tradeId, int price, int paid, String extra, int code) {
								dismissDialog();
								if(countDownTimer != null){
									countDownTimer.cancel();
								}
								countDownTimer = null;
								timeSearchResult = 90;
								showToast(getStringForName("hg_upay_search_pay_success"));
								callback.onFinished(32,null);
								activity.finish();
							}
							
							@Override
							public void onPaymentResult(String goodsKey, String tradeId, int code, String errorMsg, String extra) {
								// Code 200 starts the wait: the dialog shows the seconds left and
								// a Timer ticks every 1000 ms after an initial 1000 ms delay. Any
								// earlier timer is cancelled first so that only one countdown
								// runs.
								if(code == 200){//success 
									dismissDialog();
									showDialog(String.format(getStringForName("hg_upay_search_pay_result"),timeSearchResult));
									if(countDownTimer != null){
										countDownTimer.cancel();
										countDownTimer = null;
									}
									countDownTimer = new Timer();
									countDownTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											// TimerTask runs on the Timer's own thread, so each
											// tick is posted back to this handler instead of
											// touching views.
											handler.sendEmptyMessage(COUNT_DOWN_TIME_TYPE);
										}
									}, 1000,1000);
								}else if(code == 110){//user cancel
									
								}else{//other state fail
									dismissDialog();
									showToast(getStringForName("hg_upay_pay_fail"));
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						dismissDialog();
						showToast(getStringForName("hg_upay_pay_fail"));
					}
				}else if(msg.arg1 == TRUE_MONEY_ORDER_TYPE){//truemoney
					dismissDialog();
				}
				break;
			case COUNT_DOWN_TIME_TYPE:
				// Starting at 90, the first tick shows 89; the 90th tick reaches 0, which stops
				// the timer, shows the failure text and resets the value to 90.
				timeSearchResult--;
				if(timeSearchResult == 0){
					dismissDialog();
					if(countDownTimer != null){
						countDownTimer.cancel();
					}
					countDownTimer = null;
					showToast(getStringForName("hg_upay_pay_fail"));
					timeSearchResult = 90;
				}else{
					showDialog(String.format(getStringForName("hg_upay_search_pay_result"),timeSearchResult));
				}
				break;
			case BLUE_PAY_INIT_SUCCESS:
				btnBluePay.setVisibility(View.VISIBLE);
				btnBluePay.setEnabled(true);
				// Enables BluePay's card loading indicator once its SDK has started.
				BluePay.setShowCardLoading(true);
				break;
			case BLUE_PAY_INIT_FAIL:
				btnBluePay.setVisibility(View.GONE);
				btnBluePay.setEnabled(false);
				break;
			case UPAY_INIT_SUCCESS:
				btnUpay.setVisibility(View.VISIBLE);
				btnUpay.setEnabled(true);
				break;
			case UPAY_INIT_FAIL:
				btnUpay.setVisibility(View.GONE);
				break;
			case DISMISS_DIALOG:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// The timer is stopped first so that no tick reaches the handler after the fragment is
		// gone.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = null;
		timeSearchResult = 90;
		// Upay, Google and BluePay are shut down inside one try, so an exception in an earlier
		// step skips the later ones.
		try {
			Log.e("get upay instance");
			Upay up = Upay.getInstance(getStringForName("upay_app_key"));
			if(up!=null){
				up.exit();
				Log.e("exit upay");
			}
			googlePay.onDispose();
			Client.exit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void showNoSupportGoogleDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable; the only way out is the button, which also disables Google payment for
		// this screen.
		builder.setCancelable(false)
			   .setTitle(getStringForName("hg_dialog_pay_no_support_title"))
			   .setMessage(getStringForName("hg_dialog_pay_no_support_text"))
			   .setPositiveButton(getStringForName("hg_dialog_pay_no_support_button_text"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					btnGooglePay.setEnabled(false);
				}
			});
		builder.create().show();
	}
	
	/**
	 * Must be called before the view is created, because initGooglePay and the Google button both
	 * use this shared instance.
	 */
	public static void setGooglePay(IGooglePay googlePay){
		PayListFragment.googlePay = googlePay;
	}
}
