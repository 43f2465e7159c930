/*
 * List adapter that shows each pay channel's name in a stock one-line row.
 */
package com.hg.i18n.core.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hg.i18n.core.pay.entity.PayChannelEntity;

import java.util.List;

/**
 * One row a web pay channel, showing its name.
 */
public class WebPayChannelAdapter extends BaseAdapter {
	private final Context context;
	private final List<PayChannelEntity> channels;

	public WebPayChannelAdapter(Context context, List<PayChannelEntity> channels) {
		this.context = context;
		// The adapter keeps the caller's list itself, so rows follow later changes to it once
		// notifyDataSetChanged is called.
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The stock layout's root is a TextView, which is why the row is cast to one. A
			// recycled row is reused and only its text is reset.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(channels.get(position).getName());
		return convertView;
	}
}
