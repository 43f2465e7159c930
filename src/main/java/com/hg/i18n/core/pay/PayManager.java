package com.hg.i18n.core.pay;

import android.app.Activity;

import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.pay.ui.PayActivityContainer;

import java.util.TreeMap;

public class PayManager {
	private static PayManager instance = new PayManager();
	
	private ICallback payCallback;
	private TreeMap<String, Object> userParams;
	private TreeMap<String, Object> orderParams;
	
	private PayManager(){
		
	}
	
	public static PayManager getInstance(){
		return instance;
	}
	
	
	/**
	 * 调用SDK内置的支付界面
	 * @param context activity
	 * @param payType 支付类型
	 * @param userParams 充值用户的账号
	 * @param orderParams 充值数据
	 * @param callback  支付完成后回调
	 */
	public void invokePay(Activity context, int payType, TreeMap<String, Object> userParams, TreeMap<String, Object> orderParams, final ICallback callback){
		payCallback = callback;
		this.userParams = userParams;
		this.orderParams = orderParams;
		
		PayActivityContainer.invokeAction(context, payType, null, callback);
	}

	
	/**
	 * 获取pay类型的回调
	 * @return ICallback
	 */
	public ICallback getPayCallback(){
		return payCallback;
	}
	
	/**
	 * 获取订单数据
	 * @return TreeMap<String, Object>
	 */
	public TreeMap<String, Object> getOrderParams(){
		return orderParams;
	}
	
	/**
	 * 获取用户数据
	 * @return TreeMap<String, Object>
	 */
	public TreeMap<String, Object> getUserParams(){
		return userParams;
	}
	
}
