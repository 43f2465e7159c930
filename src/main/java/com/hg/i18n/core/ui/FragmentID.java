package com.hg.i18n.core.ui;

/**
 * 保存每一个fragment的唯一id
 */
public interface FragmentID {
	/** 登录fragment **/
	public static final int LOGIN_FRAGMENT = 16;
	/** 注册fragment **/
	public static final int SIGN_UP_FRAGMENT = 17;
	/** 忘记password fragment **/
	public static final int FORGET_PWD_FRAGMENT = 18;
	/** 退出fragment **/
	public static final int QUIT_FRAGMENT = 19;
	/** 支付列表fragment **/
	public static final int PAY_LIST_FRAGMENT = 20;
	/** google play支付 fragment **/
	public static final int GOOGLE_PAY_FRAGMENT = 21;
	/** 第三方支付 fragment **/
	public static final int THIRD_PAY_FRAGMENT = 22;
	/** 第二起登录 fragment **/
	public static final int SECOND_LOGIN_FRAGMENT = 23;
	/** 绑定账号 fragment **/
	public static final int BIND_ACCOUNT_FRAGMENT = 24;
	/** fb webview **/
	public static final int FACEBOOK_WEB_FRAGMENT = 25;
	/** bluepay webview **/
	public static final int BLUE_PAY_FRAGMENT = 32;
	/** facebook 邀请好友 **/
	public static final int FACEBOOK_INVITE_FRIENDS = 33;
	/** facebook 邀请首页**/
	public static final int FACEBOOK_INVITE_INDEX = 34;
}
