/*
 * Shows one advertisement at the top and lists all advertisements below. onCreate takes the list
 * from the "AdvertList" extra, keeping an empty list when it is absent, and shows the "Bean"
 * extra. Tapping a row passes that list entry to show, so the top area is refilled in place
 * without a new screen. show sets the title, time and content, fetches the picture only when mg is
 * non-empty, and hides the image view when there is no bitmap.
 */
package com.lanmebex.pingan.applist.advert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.applist.advert.bean.Advertisement;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.UserConst;

import java.util.ArrayList;

/**
 * 本地广告：上面显示点中的广告（Bean），下面列出全部广告（AdvertList），点一条即显示那一条
 */
public class AdvertActivity extends Activity {

	private ArrayList<Advertisement> list = new ArrayList<Advertisement>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_advert);
		if (getIntent().getSerializableExtra("AdvertList") != null) {
			list = (ArrayList<Advertisement>) getIntent().getSerializableExtra("AdvertList");
		}
		show((Advertisement) getIntent().getSerializableExtra("Bean"));

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				// Returns the position itself, not the Advertisement; the click listener reads
				// list directly instead.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Android may hand back a used row as convertView, so the title text is always
					// reset below.
					convertView = LayoutInflater.from(AdvertActivity.this).inflate(R.layout.advert_detail_list, null);
				}
				((TextView) convertView.findViewById(R.id.advertName)).setText(list.get(position).getT());
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show(list.get(position));
			}
		});
	}

	// 显示一条广告：标题、时间、图片、内容
	private void show(Advertisement ad) {
		// A missing "Bean" extra leaves the top area as the layout defines it.
		if (ad == null) {
			return;
		}
		((TextView) findViewById(R.id.adv_title)).setText(ad.getT());
		((TextView) findViewById(R.id.adv_time)).setText(ad.getTm());
		((TextView) findViewById(R.id.adv_ad)).setText(ad.getC());
		ImageView image = (ImageView) findViewById(R.id.adv_image);
		// The image path mg is appended to Configuration.ruby_domain to form the address.
		Bitmap bitmap = TextUtils.isEmpty(ad.getMg()) ? null
				: UserConst.returnBitMap(Configuration.ruby_domain + ad.getMg(), UserConst.DEF_SIZE);
		image.setImageBitmap(bitmap);
		image.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
	}

}
