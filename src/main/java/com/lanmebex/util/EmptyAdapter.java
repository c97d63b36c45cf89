/*
 * Always reports exactly one row, whose errText view shows the given message. getItem returns that
 * message for any position.
 */
package com.lanmebex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmebex.pingan.R;

/**
 * 列表无数据或出错时只显示一行提示
 */
public class EmptyAdapter extends BaseAdapter {

	private Context context;
	private String message;

	public EmptyAdapter(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int position) {
		return message;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns false for the only row, so the list does not treat it as a tappable item.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row.
		View view = LayoutInflater.from(context).inflate(R.layout.empty_list, null);
		TextView text = (TextView) view.findViewById(R.id.errText);
		text.setText(message);
		return view;
	}

}
