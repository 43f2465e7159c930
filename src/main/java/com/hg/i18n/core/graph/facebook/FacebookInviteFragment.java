/*
 * Shows a Facebook invite screen where the player checks friends from a list passed in the extras
 * and claims gifts unlocked by an invite count. onCreateView binds the views by resource name, and
 * the orientation methods size them through su. onStart then fills the friend grid from the
 * "friend" extra and asks FacebookAction for the invite count and gift list. Gift taps reach the
 * main-thread handler, which is given to the gift adapter. Friend selection flips flags on the
 * shared friends list, and sending passes the checked entries on to the invite index fragment.
 */
package com.hg.i18n.core.graph.facebook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.i18n.common.util.Log;
import com.hg.i18n.core.graph.facebook.adapter.FacebookInviteFriendAdapter;
import com.hg.i18n.core.graph.facebook.adapter.FacebookInviteGiftAdapter;
import com.hg.i18n.core.graph.facebook.entity.FriendEntity;
import com.hg.i18n.core.graph.facebook.entity.GiftEntity;
import com.hg.i18n.core.iapi.ICallback;
import com.hg.i18n.core.ui.BaseFragment;
import com.hg.i18n.core.ui.FragmentID;
import com.hg.i18n.core.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInviteFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout leftLayout;
	private RelativeLayout iconLayout;
	private ImageView iconImage;
	private Button btnLike;
	private Button btnCount;

	private RelativeLayout giftLayout;
	private ProgressBar giftBar;
	private TextView noGiftText;

	private ImageView ivClose;

	private LinearLayout rootLayout;
	private RelativeLayout rightLayout;
	private RelativeLayout friendLayout;
	private LinearLayout btnLayout;
	private TextView noFriendText;
	private GridView friendGridView;
	private GridView giftListView;

	private Button btnCheckAll;
	private Button btnSendInvite;

	/**
	 * Invite count from the last reply with code 148. Each gift's getNum is compared against it
	 * before sending, so while it stays 0 any gift needing more than zero is refused.
	 */
	private int inviteNum = 0;

	/**
	 * List read from the "friend" extra and shared with friendAdapter. Grid clicks and the
	 * check-all button change its check flags in place.
	 */
	private List<FriendEntity> friends;
	/**
	 * Read from the extras in onStart and passed unchanged to both the count request and the
	 * invite request.
	 */
	private String state;
	/**
	 * Built afresh on each count reply with code 148. The handler indexes it by msg.arg1, so gift
	 * messages are only valid after such a reply.
	 */
	private List<GiftEntity> gifts;

	private FacebookInviteFriendAdapter friendAdapter = null;
	private FacebookInviteGiftAdapter giftAdapter = null;

	/**
	 * Set once the like button has opened its URL; until then the gift at position 0 is refused.
	 * It lives only in this field, so a new fragment instance starts false again.
	 */
	private boolean haveLikeGift = false;

	/**
	 * Built on the first detail message and reused afterwards; only its message text changes per
	 * gift.
	 */
	private AlertDialog giftAlert;

	/**
	 * Decides what the next check-all click does: when true it checks every friend, when false it
	 * unchecks every friend. It is flipped after each click.
	 */
	private boolean allSelect = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every view is looked up by resource name through getResourceId, so these names must
		// match the layout for the casts and listeners below to work. The root background is a
		// bitmap read by BitmapUtil and wrapped in a BitmapDrawable.
		View view = inflater.inflate(getResourceId("fb_invite_layout", "layout"), null);
		btnLike = (Button)view.findViewById(getResourceId("hg_fb_invite_like", "id"));
		btnCount = (Button)view.findViewById(getResourceId("hg_fb_invite_invite_number", "id"));
		btnCheckAll = (Button)view.findViewById(getResourceId("hg_fb_invite_friend_check_all_button", "id"));
		btnSendInvite = (Button)view.findViewById(getResourceId("hg_fb_invite_friend_send_invite_button", "id"));
		rootLayout = (LinearLayout)view.findViewById(getResourceId("hg_fb_invite_root_layout", "id"));
		rootLayout.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.readBitMap(activity, getResourceId("hg_fb_invite_bg", "drawable"))));

		leftLayout = (LinearLayout)view.findViewById(getResourceId("hg_fb_invite_friend_left_layout", "id"));
		iconLayout = (RelativeLayout)view.findViewById(getResourceId("hg_fb_invite_friend_icon_layout", "id"));
		iconImage = (ImageView)view.findViewById(getResourceId("hg_fb_invite_icon", "id"));
		ivClose = (ImageView)view.findViewById(getResourceId("hg_fb_invite_close", "id"));
		giftLayout = (RelativeLayout)view.findViewById(getResourceId("hg_fb_invite_gift_layout", "id"));
		giftBar = (ProgressBar)view.findViewById(getResourceId("hg_fb_invite_gift_progressbar", "id"));
		noGiftText = (TextView)view.findViewById(getResourceId("hg_fb_invite_gift_text", "id"));
		// All four clickable views share this fragment's onClick, which tells them apart by
		// reference.
		btnLike.setOnClickListener(this);
		btnCheckAll.setOnClickListener(this);
		btnSendInvite.setOnClickListener(this);
		ivClose.setOnClickListener(this);

		rightLayout = (RelativeLayout)view.findViewById(getResourceId("hg_fb_invite_right_layout", "id"));
		friendLayout = (RelativeLayout)view.findViewById(getResourceId("hg_fb_invite_friend_layout", "id"));
		btnLayout = (LinearLayout)view.findViewById(getResourceId("hg_fb_invite_friend_buttons_layout", "id"));
		noFriendText = (TextView)view.findViewById(getResourceId("hg_fb_invite_friend_not_friend_hint", "id"));


		giftListView = (GridView)view.findViewById(getResourceId("hg_fb_invite_number_list", "id"));
		friendGridView = (GridView)view.findViewById(getResourceId("hg_fb_invite_friend_gridview", "id"));
		return view;
	}

	@Override
	protected void setScreenLand() {
		// Landscape sizes assume a 1200 by 680 design frame and are scaled by su.
		su.setViewSize(rootLayout, 1200, 680);

		leftLayout.setPadding(su.getRateSize(26), su.getRateSize(26), su.getRateSize(26), su.getRateSize(26));
		su.setViewSize(iconImage, 160, 160);

		su.setViewSize(btnLike, 180, 40);
		su.setViewMargin(btnLike, 10, 2);
		su.setViewMargin(btnLike, 30, 1);
		su.setTextSize(btnLike, 24);

		su.setViewSize(btnCount, 180, 40);
		su.setViewMargin(btnCount, 10, 2);
		su.setViewMargin(btnCount, 16, 1);
		su.setTextSize(btnCount, 14);

		su.setViewMargin(giftLayout, su.getRateSize(0), su.getRateSize(18), su.getRateSize(4), su.getRateSize(20));

		su.setViewSize(friendLayout, 712, 410);
		su.setViewMargin(friendLayout, 260, 1);
		su.setViewHeight(friendGridView, 340);
		friendGridView.setPadding(su.getRateSize(4), su.getRateSize(4), su.getRateSize(4), su.getRateSize(4));

		su.setTextSize(noFriendText, 32);
		su.setTextSize(noGiftText, 28);

		su.setViewHeight(btnLayout, 50);
		su.setViewMargin(btnLayout, 12, 4);
		su.setViewSize(btnCheckAll, 200, 50);
		su.setTextSize(btnCheckAll, 24);
		su.setViewSize(btnSendInvite, 200, 50);
		su.setViewMargin(btnSendInvite, 20, 2);
		su.setTextSize(btnSendInvite, 24);

		su.setViewSize(ivClose, 60, 60);
		su.setViewMargin(ivClose, 0, su.getRateSize(6), su.getRateSize(6), 0);
	}

	@Override
	protected void setScreenPort() {
		// Portrait swaps the frame to 680 by 1200 and gives the left and right panels fixed design
		// heights of 420 and 476.
		su.setViewSize(rootLayout, 680, 1200);
		su.setViewSize(ivClose, 50, 50);
		su.setViewMargin(ivClose, 5, 1);
		su.setViewMargin(ivClose, 625, 2);
		su.setViewHeight(leftLayout, 420);
		su.setViewMargin(leftLayout, 155, 1);
		su.setViewMargin(iconLayout, 10, 1);
		iconLayout.setPadding(0, 0, su.getRateSize(12), 0);
		su.setViewSize(btnLike, 130, 60);
		su.setViewMargin(btnLike, 30, 1);
		// These sizes are raw pixels and are not scaled through su, except noFriendText, which goes
		// through getRateSize.
		btnLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		su.setViewSize(btnCount, 130, 60);
		su.setViewMargin(btnCount, 16, 1);
		btnCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
		su.setViewMargin(giftLayout, 20, 1);
		giftLayout.setPadding(su.getRateSize(44), 0, su.getRateSize(44), 0);
		noGiftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
		giftListView.setHorizontalSpacing(su.getRateSize(20));
		giftListView.setVerticalSpacing(su.getRateSize(10));

		su.setViewHeight(rightLayout, 476);
		su.setViewMargin(rightLayout, 16, 1);
		rightLayout.setPadding(su.getRateSize(44), 0, su.getRateSize(44), 0);
		noFriendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getRateSize(32));
		su.setViewHeight(friendGridView, 390);
		friendGridView.setHorizontalSpacing(su.getRateSize(20));
		friendGridView.setVerticalSpacing(su.getRateSize(20));
		su.setViewHeight(btnLayout, 70);
		su.setViewMargin(btnLayout, 20, 4);
		su.setViewSize(btnCheckAll, 200, 70);
		btnCheckAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
		su.setViewSize(btnSendInvite, 200, 70);
		btnSendInvite.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The extras are read again on every onStart, so returning to this fragment rebuilds the
		// friend adapter and repeats the count request.
		state = getExtra().getString("state");
		friends = getExtra().getParcelableArrayList("friend");
		// With an empty list no friend adapter is created, and the grid and button bar keep their
		// layout visibility.
		if(friends.size() > 0) {
			btnLayout.setVisibility(View.VISIBLE);
			friendAdapter = new FacebookInviteFriendAdapter(friends, activity);
			friendGridView.setAdapter(friendAdapter);
			friendGridView.setVisibility(View.VISIBLE);
			friendGridView.setOnItemClickListener(gridListener);
			noFriendText.setVisibility(View.GONE);
		}
		// The count request runs whether or not there are friends.
		getCounts();
	}

	/**
	 * 监听handler 做出相应的处理
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:// 礼物详情
				if (giftAlert == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(getStringForName("hg_third_pay_alert_title"));
					builder.setNegativeButton(getStringForName("hg_third_pay_button"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									dialog.dismiss();
								}
							});
					giftAlert = builder.create();
				}
				// msg.arg1 is the gift's index in gifts; only the description text is shown.
				giftAlert.setMessage(gifts.get(msg.arg1).getDesc());
				giftAlert.show();
				break;
			case 49://送礼
				final int position = msg.arg1;
				// Position 0 is gated by the like button. For other gifts the count gate applies:
				// with inviteNum 3 and a gift needing 5, the toast shows and no request is made.
				if(position == 0 && !haveLikeGift) {
					showToast(getStringForName("hg_fb_invite_like_gift_hint"));
					break;
				}
				if(gifts.get(position).getNum() > inviteNum) {
					showToast(getStringForName("hg_fb_invite_text_not_have_number"));
					break;
				}
				// The dialog opens before the request, and the callback dismisses it first,
				// whatever code comes back.
				showDialog();
				Bundle b = getExtra();
				FacebookAction.getInstance().sendInvite(b.getString("serverid"),
						getStringForName("facebook_app_id"), b.getString("roleid"), state, gifts.get(position).getId(), new ICallback() {

							@Override
							public void onFinished(int retCode, JSONObject data) {
								dismissDialog();
								// On 151 the gift is marked sent and the grid redrawn. On any
								// other code the server's "msg" is shown, or the fallback string
								// when data is null.
								if(retCode == 151) {
									showToast(getStringForName("hg_fb_invite_text_send_gift_success"));
									gifts.get(position).setIsSend(true);
									giftAdapter.notifyDataSetChanged();
								} else {
									if(data != null) {
										showToast(data.optString("msg"));
									} else {
										showToast(getStringForName("hg_fb_invite_text_send_gift_fail"));
									}
								}
							}
						});
				break;
			}
		}
	};

	//获取数据
	private void getCounts() {
		// The request sends the role id, app id, server id and state; the reply arrives in
		// onFinished below.
		FacebookAction.getInstance().getInviteCount(getExtra().getString("roleid"),
				getStringForName("facebook_app_id"), getExtra().getString("serverid"), state, new ICallback() {

					@Override
					public void onFinished(int retCode, JSONObject data) {
						// Logs the raw code and payload of every reply.
						Log.e("get count code = " + retCode + "\n data ====\n" + data);
						if(retCode == 148) {
							inviteNum = data.optInt("num", 0);
							// Every "0" in the label's string resource is replaced by the count, so
							// each reply shows its own: "Invited: 0" becomes "Invited: 12".
							btnCount.setText(getStringForName("hg_fb_invite_invite_number").replace("0", inviteNum + ""));
							gifts = new ArrayList<GiftEntity>();
							JSONArray  giftsArray = data.optJSONArray("giftlist");
							// The progress bar is hidden on every path. A null or empty giftlist,
							// like any other code than 148, shows the no-gift hint instead of the
							// grid.
							if(giftsArray != null && giftsArray.length() != 0) {
								for(int i = 0; i < giftsArray.length(); i++) {
									gifts.add(GiftEntity.json2Gift(giftsArray.optJSONObject(i)));
								}
								// The handler goes to the adapter so gift item actions come back
								// as messages 49 and 50 above.
								giftAdapter = new FacebookInviteGiftAdapter(activity, gifts, handler);
								giftListView.setAdapter(giftAdapter);
								giftListView.setVisibility(View.VISIBLE);
								giftBar.setVisibility(View.GONE);
							} else {
								giftBar.setVisibility(View.GONE);
								noGiftText.setVisibility(View.VISIBLE);
							}
						} else {
							giftBar.setVisibility(View.GONE);
							noGiftText.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Flips the tapped friend's flag in place; setFriends is given the same list before
			// the redraw.
			friends.get(position).setIsCheck(!friends.get(position).isCheck());
			friendAdapter.setFriends(friends);
			friendAdapter.notifyDataSetChanged();
			Log.e("friend item click position  " + position);
		}

	};

	@Override
	public void onClick(View v) {
		if (v == btnCheckAll) {
			if (allSelect) {
				for(FriendEntity f : friends) {
					f.setIsCheck(true);
				}
				btnCheckAll.setText(getStringForName("hg_fb_invite_text_check_all_no"));
			} else {
				for(FriendEntity f : friends) {
					f.setIsCheck(false);
				}
				btnCheckAll.setText(getStringForName("hg_fb_invite_text_check_all"));
			}
			allSelect = !allSelect;
			friendAdapter.setFriends(friends);
			friendAdapter.notifyDataSetChanged();
		} else if (v == btnSendInvite) {
			// Collects checked friends in list order; an empty result shows a toast and stays on
			// this screen.
			ArrayList<FriendEntity> inviteList = new ArrayList<FriendEntity>();
			for(FriendEntity f : friends) {
				if(f.isCheck())
					inviteList.add(f);
			}
			if(inviteList.size() > 0) {
				Bundle bundle = getExtra();
				// The selection goes into the extras bundle as "data", with invite_type 2, before
				// switching to the invite index.
				bundle.putParcelableArrayList("data", inviteList);
				bundle.putInt("invite_type", 2);
				fragmentChange.onFragmentChange(FragmentID.FACEBOOK_INVITE_INDEX, bundle);
			} else {
				showToast(getStringForName("hg_fb_invite_text_has_no_select_friend"));
			}
		} else if(v == ivClose) {
			// Closing finishes the whole host activity, not just this fragment.
			activity.finish();
		} else if(v == btnLike) {
			// Opens the URL from the string resource with ACTION_VIEW. haveLikeGift is set right
			// after startActivity returns, whatever the user then does on that page.
			String url = getStringForName("fb_invite_like_url");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			haveLikeGift = true;
		}
	}
}
