/*
 * Category menu for news feeds. The list shows names from the baidu_news_category_items string
 * array. A tap starts RssBaiduList and passes, as the CATEURL extra, the feed address at the same
 * index in CATE_URLS. The back button only finishes this screen.
 */
package com.lanmebex.pingan.rss.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanmebex.pingan.R;

/**
 * 新闻分类：点一类打开该类的新闻列表
 */
public class RssBaiduCateAct extends Activity {

	// 各分类的新闻地址，与 baidu_news_category_items 的顺序一致
	private static final String[] CATE_URLS = {
			"http://news.baidu.com/n?cmd=1&class=civilnews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=internews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=finannews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=autonews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=sportnews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=enternews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=technnews&tn=rss",
			"http://news.baidu.com/n?cmd=1&class=socianews&tn=rss",
			// 本地新闻：不带地址，RssBaiduList 按所在省份取新闻
			null };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rss_baidu_category_list);

		ListView listView = (ListView) findViewById(R.id.listId);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.rss_baidu_category_detial, R.id.catename,
				getResources().getStringArray(R.array.baidu_news_category_items)));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				it.setClass(RssBaiduCateAct.this, RssBaiduList.class);
				// The tapped position indexes CATE_URLS directly, so the string array must not
				// have more entries than CATE_URLS. Tapping the last of the nine entries passes
				// null as CATEURL.
				it.putExtra("CATEURL", CATE_URLS[position]);
				startActivity(it);
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
