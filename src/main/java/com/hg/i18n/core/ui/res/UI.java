/*
 * Holds resource names as strings, not generated R ids, so code resolves each one at run time with
 * getIdentifier against the host app's package. Each constant's value equals its name, and the
 * value is what must match the id in the layout. A name that matches nothing resolves to 0.
 */
package com.hg.i18n.core.ui.res;

/**
 * Names of the SDK's resources, looked up with getIdentifier so that a game can restyle them.
 */
public final class UI {

	/** View-id names. */
	public static final class id {
		/**
		 * The hg_ and jh_ ids sit together in one flat class in alphabetical order, each in the
		 * same name-equals-value form.
		 */
		public static final String hg_second_login_change_account = "hg_second_login_change_account";
		public static final String hg_second_login_continue = "hg_second_login_continue";
		public static final String hg_second_login_user_name = "hg_second_login_user_name";
		public static final String hg_third_pay_webview = "hg_third_pay_webview";
		/**
		 * Like every entry here, this is only a name; which view it finds depends on the layout
		 * loaded when it is looked up.
		 */
		public static final String jh_container_layout_main_frame = "jh_container_layout_main_frame";
		public static final String jh_forgetpwd_btn_back = "jh_forgetpwd_btn_back";
		public static final String jh_forgetpwd_btn_ok = "jh_forgetpwd_btn_ok";
		public static final String jh_forgetpwd_edit_text_new_password = "jh_forgetpwd_edit_text_new_password";
		public static final String jh_forgetpwd_edit_text_tel = "jh_forgetpwd_edit_text_tel";
		public static final String jh_login_btn_facebook_login = "jh_login_btn_facebook_login";
		public static final String jh_login_btn_login = "jh_login_btn_login";
		/**
		 * The value is matched letter for letter, so its spelling "checkbok" must stay as written
		 * while the layout id uses it.
		 */
		public static final String jh_login_checkbok_confirm_protocol = "jh_login_checkbok_confirm_protocol";
		public static final String jh_login_edit_text_password = "jh_login_edit_text_password";
		public static final String jh_login_edit_text_user_name = "jh_login_edit_text_user_name";
		public static final String jh_login_text_view_guest = "jh_login_text_view_guest";
		public static final String jh_login_text_view_protocol = "jh_login_text_view_protocol";
		public static final String jh_login_text_view_regist = "jh_login_text_view_regist";
		public static final String jh_pay_list_button_google = "jh_pay_list_button_google";
		public static final String jh_quit_btn_continue = "jh_quit_btn_continue";
		public static final String jh_quit_btn_quit = "jh_quit_btn_quit";
		public static final String jh_quit_layout_activity = "jh_quit_layout_activity";
		public static final String jh_quit_layout_gift = "jh_quit_layout_gift";
		public static final String jh_sign_up_btn_back = "jh_sign_up_btn_back";
		public static final String jh_sign_up_btn_quick_sign_up = "jh_sign_up_btn_quick_sign_up";
		public static final String jh_sign_up_checkbox_password = "jh_sign_up_checkbox_password";
		public static final String jh_sign_up_edit_text_password = "jh_sign_up_edit_text_password";
		public static final String jh_sign_up_edit_text_user_name = "jh_sign_up_edit_text_user_name";
		/**
		 * The four widget_content ids share a prefix but are distinct ids, each looked up on its
		 * own.
		 */
		public static final String jh_widget_content_layout_account = "jh_widget_content_layout_account";
		public static final String jh_widget_content_layout_activity = "jh_widget_content_layout_activity";
		public static final String jh_widget_content_layout_gift = "jh_widget_content_layout_gift";
		public static final String jh_widget_content_layout_website = "jh_widget_content_layout_website";
	}
}
