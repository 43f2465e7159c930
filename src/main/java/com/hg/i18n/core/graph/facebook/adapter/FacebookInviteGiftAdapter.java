/*
 * Lists gift levels as 270 by 100 rows, each with an icon, a caption and a send button, and
 * reports taps to the owner through a Handler instead of handling them itself. getView inflates
 * the row by resource name, sizes its children once through ScreenUtil and caches them in a
 * ViewHolder tag. Each bind then sets the caption, the button state and fresh click listeners that
 * carry the row position in arg1. A tap on the icon posts what 50, and a tap on the send button
 * posts what 49.
 */
package com.hg.i18n.core.graph.facebook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.i18n.core.graph.facebook.entity.GiftEntity;
import com.hg.i18n.core.util.ScreenUtil;

import java.util.List;

public class FacebookInviteGiftAdapter extends BaseAdapter{
	private List<GiftEntity> gifts = null;
	/**
	 * Receives the click messages, so it must be non-null once rows can be tapped.
	 */
	private Handler handler;
	private Context mContext;
	private ScreenUtil su;
	
	public FacebookInviteGiftAdapter(Context context,List<GiftEntity> gifts,Handler handler){
		this.gifts = gifts;
		this.mContext = context;
		this.handler = handler;
		su = ScreenUtil.getInstance();
	}
	
	@Override
	public int getCount() {
		return gifts == null? 0: gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts == null? null: gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("fb_invite_gift_level", "layout", mContext.getPackageName()), null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(270, 100);
			convertView.setLayoutParams(params);
			// The AbsListView params make the row acceptable to its parent, and ScreenUtil then
			// applies its own sizing to the same 270 by 100 values.
			su.setViewSize(convertView, 270, 100);
			viewHolder = new ViewHolder();
			viewHolder.countText = (TextView) convertView.findViewById(mContext.getResources().getIdentifier("hg_fb_invite_gift_text", "id", mContext.getPackageName()));
			viewHolder.sendGiftButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("hg_fb_invite_gift_send_button", "id", mContext.getPackageName()));
			viewHolder.giftIcon = (ImageView)convertView.findViewById(mContext.getResources().getIdentifier("hg_fb_invite_gift_icon", "id", mContext.getPackageName()));
			su.setViewSize(viewHolder.giftIcon,50,50);
			su.setViewMargin(viewHolder.giftIcon,50,10, 0, 0);
			su.setViewSize(viewHolder.countText,140,32);
			su.setViewMargin(viewHolder.countText,20, 2);
			su.setTextSize(viewHolder.countText,16);
			su.setViewSize(viewHolder.sendGiftButton, 90, 50);
			su.setViewMargin(viewHolder.sendGiftButton, 10, 3);
			su.setTextSize(viewHolder.sendGiftButton, 20);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Row 0 shows the gift's own name, while the other rows fill the localized level template;
		// with num 5, for example, every "XX" is replaced by "5".
		if(position == 0){
			viewHolder.countText.setText(gifts.get(0).getName());
		}else{
			viewHolder.countText.setText(getStringByName("hg_fb_invite_text_gift_level").replace("XX",""+(gifts.get(position).getNum())));
		}
		// The listener is reattached on each bind so that a recycled row reports its current
		// position rather than the one it was created for.
		viewHolder.giftIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = 50;
				msg.arg1 = position;
				handler.sendMessage(msg);	
			}
		});
		// setText here receives an int resource id, which TextView resolves to the string; a
		// missing name gives id 0 and the lookup then fails.
		if(gifts.get(position).isSend()){
			// Disabled so a sent gift cannot be posted again, and this branch attaches no new send
			// listener.
			viewHolder.sendGiftButton.setEnabled(false);
			viewHolder.sendGiftButton.setText(mContext.getResources().getIdentifier("hg_fb_invite_text_sended_gift", "string", mContext.getPackageName()));
		}else{
			viewHolder.sendGiftButton.setEnabled(true);
			viewHolder.sendGiftButton.setText(mContext.getResources().getIdentifier("hg_fb_invite_text_send_gift", "string", mContext.getPackageName()));
			viewHolder.sendGiftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = Message.obtain();
					msg.what = 49;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}
	static class ViewHolder{
		public ImageView giftIcon;
		public TextView countText;
		public Button sendGiftButton;
	}
	
	protected String getStringByName(String name){
		// Resolves a string by name at runtime; an unknown name gives id 0, and getString then
		// throws Resources.NotFoundException.
		return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
	}

}
