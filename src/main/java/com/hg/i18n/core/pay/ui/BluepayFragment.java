/*
 * Shows buttons for paying through the BluePay library by SMS or by one of several cash cards. A
 * click asks the server for an order number via PayAction.getOrderNo with pay type "5" and the
 * user and order maps held by PayManager. On success the trade number and the chosen button's code
 * go in a Message to a main-thread Handler, which starts BluePay's card or SMS payment. A BluePay
 * result of 1 reports 32 to the callback from PayActivityContainer, records the price with
 * AdManager and finishes the activity, while 2 only shows a toast.
 */
package com.hg.i18n.core.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.IPayCallback;
import com.hg.i18n.ad.library.AdManager;
import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.PayAction;
import com.hg.i18n.core.pay.PayManager;
import com.hg.i18n.core.ui.BaseFragment;

import java.util.Map;

import org.json.JSONObject;

public class BluepayFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Static, so every instance shares these buttons; each onCreateView replaces them with the
	 * newest view's buttons.
	 */
	private static Button btnSMS, btn12Call, btnTrueMoney, btnViettel, btnVinafone, btnMobifone;

	// 游戏订单号
	private String HG_TRADE_NO = "hg_trade_no";

	/**
	 * Local codes for the clicked button, carried in Message.arg1; only the five card codes have
	 * their own branch in the handler, so 21 reaches the SMS default.
	 */
	private final int SMS_TYPE = 21;
	private final int CARD_12CALL_TYPE = 22;
	private final int CARD_TRUEMONEY_TYPE = 23;
	private final int CARD_VIETTEL_TYPE = 24;
	private final int CARD_VINAFONE_TYPE = 25;
	private final int CARD_MOBIFONE_TYPE = 26;

	/**
	 * Sent as the payment method for the order request.
	 */
	private final String BLUE_PAY_TYPE = "5";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read on each view creation; BluePay results report through this callback.
		callback = PayActivityContainer.getPayCallback();
		// Layout and ids are looked up by name at run time, so these names must exist in the app's
		// resources or the lookups fail.
		View view = inflater.inflate(getResources().getIdentifier("hg_fragment_bluepay", "layout", packageName),
				container, false);
		btnSMS = (Button) view.findViewById(getResources().getIdentifier("hg_bluepay_sms", "id", packageName));
		btn12Call = (Button) view.findViewById(getResources().getIdentifier("hg_bluepay_crad_12call", "id",
				packageName));
		btnTrueMoney = (Button) view.findViewById(getResourceId("hg_bluepay_crad_truemoney", "id"));
		btnViettel = (Button) view.findViewById(getResourceId("hg_bluepay_crad_viettel", "id"));

		btnVinafone = (Button) view.findViewById(getResourceId("hg_bluepay_crad_vinafone", "id"));
		btnMobifone = (Button) view.findViewById(getResourceId("hg_bluepay_crad_mobifone", "id"));
		
		btnSMS.setOnClickListener(this);
		btn12Call.setOnClickListener(this);
		btnTrueMoney.setOnClickListener(this);
		btnViettel.setOnClickListener(this);
		btnVinafone.setOnClickListener(this);
		btnMobifone.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Compares against the stored buttons' ids; a view matching none of them does nothing.
		int id = v.getId();
		if (id == btnSMS.getId()) {
			showDialog();
			getOrderNo(SMS_TYPE);
		} else if (id == btn12Call.getId()) {
			showDialog();
			getOrderNo(CARD_12CALL_TYPE);
		} else if (id == btnTrueMoney.getId()) {
			showDialog();
			getOrderNo(CARD_TRUEMONEY_TYPE);
		} else if (id == btnViettel.getId()) {
			showDialog();
			getOrderNo(CARD_VIETTEL_TYPE);
		} else if (id == btnVinafone.getId()) {
			showDialog();
			getOrderNo(CARD_VINAFONE_TYPE);
		} else if (id == btnMobifone.getId()) {
			showDialog();
			getOrderNo(CARD_MOBIFONE_TYPE);
		}
	}

	/**
	 * The button code is captured by the callback and passed on in arg1, so the handler knows
	 * which payment to start.
	 */
	private void getOrderNo(final int payBlueType){
		showDialog();
		PayAction.getInstance().getOrderNo(
				PayManager.getInstance().getUserParams(),
				PayManager.getInstance().getOrderParams(), BLUE_PAY_TYPE,
				new ICallback() {

					@Override
					public void onFinished(int retCode, JSONObject data) {

						dismissDialog();
						// 38 is PayAction's order-success code; the trade number is read from
						// content.hg_trade_no of the reply.
						if (retCode == 38) {

							// The result is handed to the main-thread handler, which starts the
							// BluePay flow and touches the UI.
							Message msg = Message.obtain();
							msg.what = 38;
							msg.arg1 = payBlueType;
							msg.obj = data.optJSONObject("content").optString(
									HG_TRADE_NO);
							handler.sendMessage(msg);

						} else {

							// Null data means a transport or parse failure, shown with a local
							// string; otherwise the server's msg is shown.
							if (data == null) {
								showToast(getStringForName("hg_dialog_pay_get_order_no_fail"));
							} else {
								showToast(data.optString("msg"));
							}

						}

					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Both maps must hold app_role_id and product, since toString is called on them directly.
	 */
	private void showCardPay(Map userParams, Map orderParams, String orderId,String type){

			BluePay.getInstance().payByCashcard(activity,
					userParams.get("app_role_id").toString(),
					orderId,
					orderParams.get("product").toString(), type,"", null,
					new IPayCallback() {

				
						@Override
						public void onFinished(int result, BlueMessage message) {
							
							// Results other than 1 and 2 are ignored.
							switch (result) {
							case 1:
								
								showToast(getStringForName("hg_bluepay_success"));
								
								callback.onFinished(32, null);
								
								// BluePay's price is divided by 100 before it is reported, e.g.
								// "1500" gives 15.0 and "15.0" is passed to AdManager.
								float price = Float.valueOf(message.getPrice())/100;
								
								AdManager.getInstance().onPay(activity, price+"");
								activity.finish();
								break;
								
							case 2:
								
								showToast(getStringForName("hg_bluepay_fail"));
								
								break;
							}
							
						}
					});
	}

	/**
	 * Bound to the main looper, so messages from network callbacks are handled on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			switch (msg.what) {

			case 38: {

				// obj holds the trade number string set in getOrderNo.
				String orderId = msg.obj.toString();
				
				Map userParams = PayManager.getInstance().getUserParams();
				Map orderParams = PayManager.getInstance().getOrderParams();
				
				Log.e("orderId -==== \n" + orderId);
				
				// Each card code maps to the card name string BluePay receives.
				switch (msg.arg1) {
				case CARD_12CALL_TYPE:
					showCardPay(userParams,orderParams,orderId, "12call");
					break;
				case CARD_TRUEMONEY_TYPE:
					showCardPay(userParams,orderParams,orderId, "truemoney");
					break;
				case CARD_VIETTEL_TYPE:
					showCardPay(userParams,orderParams,orderId, "viettel");
					break;
				case CARD_VINAFONE_TYPE:
					showCardPay(userParams,orderParams,orderId, "vinaphone");
					break;
				case CARD_MOBIFONE_TYPE:
					showCardPay(userParams,orderParams,orderId, "mobifone");
					break;
				default:
					
					// total_fee must be an integer string; it is multiplied by 100 for BluePay,
					// e.g. "15" becomes "1500" in THB.
					int amount = Integer.valueOf(orderParams.get("total_fee")
							.toString());
					BluePay.getInstance().payBySMS(activity, orderId, "THB",
							(amount * 100) + "", 0,
							orderParams.get("product").toString(), true,
							new IPayCallback() {

								@Override
								public void onFinished(int result, BlueMessage message) {

									switch (result) {
									case 1:
										showToast(getStringForName("hg_bluepay_success"));
										callback.onFinished(32, null);
										
										float price = Float.valueOf(message.getPrice())/100;
										
										AdManager.getInstance().onPay(activity, price+"");
										activity.finish();
										break;
										
									case 2:
										
										showToast(getStringForName("hg_bluepay_fail"));
										
										break;
									}
								}
							});

					break;

				}
				
				
				
				break;
			}

			case 1:
				showToast(getStringForName("hg_bluepay_success"));

				callback.onFinished(32, null);
				activity.finish();
				break;
			case 2:
				showToast(getStringForName("hg_bluepay_fail"));
				break;
			}
		}

	};
}
