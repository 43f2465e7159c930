/*
 * Shows a list of friends as fixed-size cells, each with a name, a checkbox that mirrors the
 * friend's selection flag, and an avatar fetched through AsyncImageLoader. getView inflates the
 * cell layout by resource name and caches the child views in a ViewHolder stored as the view's
 * tag. It sizes those views once through the shared ScreenUtil instance, choosing setScreenPort or
 * setScreenLand from the orientation when the cell is inflated. Recycled cells only rebind the
 * text, the check state and the image.
 */
package com.hg.i18n.core.graph.facebook.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hg.i18n.core.cache.AsyncImageLoader;
import com.hg.i18n.core.graph.facebook.entity.FriendEntity;
import com.hg.i18n.core.util.ScreenUtil;

import java.util.List;

public class FacebookInviteFriendAdapter extends BaseAdapter{
	
	/**
	 * May be null, in which case getCount reports 0, so getView is never asked to bind a row.
	 */
	private List<FriendEntity> friends = null;
	private Context context;
	private AsyncImageLoader asyncImageLoader ;
	private ScreenUtil su;
	
	public FacebookInviteFriendAdapter(List<FriendEntity> friends,Context context) {
		this.friends = friends;
		this.context = context;
		// One loader per adapter, built from the same context that is used for inflation and
		// resource lookups.
		this.asyncImageLoader = new AsyncImageLoader(context);
		su = ScreenUtil.getInstance();
	}
	
	/**
	 * Only swaps the reference, so the list redraws only after the caller also invokes
	 * notifyDataSetChanged.
	 */
	public void setFriends(List<FriendEntity> friends){
		this.friends = friends;
	}
	
	@Override
	public int getCount() {
		return friends == null? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends == null? null : friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			// The layout is looked up by name at runtime, so a missing resource yields id 0 and
			// inflation fails.
			convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("fb_invite_friend_layout", "layout", context.getPackageName()), null);
			// Fixed 150 by 150 pixel params give the cell AbsListView-compatible LayoutParams
			// before ScreenUtil resizes it to 170 in portrait or 150 in landscape.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(150,150);
			convertView.setLayoutParams(params);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(getIdByName("hg_fb_invite_friend_icon", "id"));
			viewHolder.name = (TextView) convertView.findViewById(getIdByName("hg_fb_invite_friend_name", "id"));
			viewHolder.checkBox = (CheckBox) convertView.findViewById(getIdByName("hg_fb_invite_friend_checkbox", "id"));
			viewHolder.bgLayout = (LinearLayout)convertView.findViewById(getIdByName("hg_fb_invite_friend_bg_layout", "id"));
			viewHolder.iconLayout = (LinearLayout)convertView.findViewById(getIdByName("hg_fb_invite_friend_icon_layout", "id"));
			// Orientation is read only when a cell is first inflated, so a recycled cell keeps the
			// sizing chosen at that time.
			if(convertView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				setScreenPort(convertView,viewHolder);
			}else{
				setScreenLand(convertView,viewHolder);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The check state comes from the entity, so changing a selection means updating
		// FriendEntity.isCheck and refreshing, not just ticking the checkbox.
		viewHolder.name.setText(friends.get(position).getName());
		viewHolder.checkBox.setChecked(friends.get(position).isCheck());
		// Called on every bind, including for recycled cells, so the loader always receives the
		// current row's view and URL.
		asyncImageLoader.loadBitmap(viewHolder.icon, friends.get(position).getIconUrl());
		return convertView;
	}
	
	/**
	 * Caches child lookups so that findViewById runs only once per inflated cell.
	 */
	static class ViewHolder{
		ImageView icon;
		TextView name;
		CheckBox checkBox;
		LinearLayout bgLayout;
        LinearLayout iconLayout;
	}
	
	
	/**
	* 根据名称和类型返回资源id
	* @param idName
	* @param groupName
	* @return int 资源id
	 */
	protected int getIdByName(String idName,String groupName)
	{
		// getIdentifier returns 0 when no resource matches the given name and type.
		return  context.getResources().getIdentifier(idName, groupName, context.getPackageName());
	}
	
	/**
	 * Landscape sizing, which differs from setScreenPort in three ways: it keeps the cell at 150,
	 * it makes two setViewMargin calls on the background (20 and 10), and it pads the icon with 8
	 * instead of 6.
	 */
	public void setScreenLand(View view,ViewHolder viewHolder)
	{
		//中间白条
		su.setViewSize(view, 150,150);
		su.setViewSize(viewHolder.bgLayout,120,130);
		su.setViewMargin(viewHolder.bgLayout, 20, 1);
		su.setViewMargin(viewHolder.bgLayout, 10, 4);

		su.setViewSize(viewHolder.iconLayout,90,90);
		viewHolder.iconLayout.setPadding(su.getRateSize(8), su.getRateSize(8), su.getRateSize(8), su.getRateSize(8));

        su.setViewWidth(viewHolder.name, 110);
        su.setViewMargin(viewHolder.name, 6, 1);
        su.setTextSize(viewHolder.name, 16);
		
		su.setViewSize(viewHolder.checkBox, 26, 26);
		su.setViewMargin(viewHolder.checkBox, 8, 1);
		su.setViewMargin(viewHolder.checkBox, 4, 3);
	}
	
	/**
	 * Portrait sizing uses a 170 cell, a single background margin call of 36 and icon padding of
	 * 6. The name and checkbox settings match setScreenLand, so change both methods together.
	 */
	public void setScreenPort(View view,ViewHolder viewHolder)
	{
		//中间白条
		su.setViewSize(view, 170,170);
		su.setViewSize(viewHolder.bgLayout,120,130);
		su.setViewMargin(viewHolder.bgLayout, 36, 1);
		
		
		su.setViewSize(viewHolder.iconLayout,90,90);
		viewHolder.iconLayout.setPadding(su.getRateSize(6), su.getRateSize(6), su.getRateSize(6), su.getRateSize(6));

        su.setViewWidth(viewHolder.name, 110);
        su.setViewMargin(viewHolder.name, 6, 1);
        su.setTextSize(viewHolder.name, 16);
		
		su.setViewSize(viewHolder.checkBox, 26, 26);
		su.setViewMargin(viewHolder.checkBox, 8, 1);
		su.setViewMargin(viewHolder.checkBox, 4, 3);
	}
	
}
