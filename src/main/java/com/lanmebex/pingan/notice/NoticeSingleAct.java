/*
 * Shows one notice passed in the intent as a NoticeBean under the key noticeBean: its title, time
 * and description, plus its image only when an image string is set.
 */
package com.lanmebex.pingan.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.notice.bean.NoticeBean;
import com.lanmebex.util.LanmebexUtil;

public class NoticeSingleAct extends Activity {
	private TextView title;

	private TextView time;

	private TextView desc;

	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_single);
		// Same key that NoticeAct uses with putExtra when it starts this activity.
		NoticeBean noticeBean = (NoticeBean) getIntent().getSerializableExtra("noticeBean");
		title = (TextView) findViewById(R.id.noticeTitle);
		time = (TextView) findViewById(R.id.noticeDate);
		desc = (TextView) findViewById(R.id.noticeDetail);
		imageView = (ImageView) findViewById(R.id.noticeImage);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        // Sends a full back key press, down then up, then finishes the activity.
		        NoticeSingleAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		        NoticeSingleAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		        finish();
	        }
        });
		
		title.setText(noticeBean.getTitle());
		time.setText(noticeBean.getTime());
		desc.setText(noticeBean.getDesc());
		
		// Only a non-empty image string is turned into a bitmap by LanmebexUtil.returnRateBitMap;
		// "".equals returns false for null, so both null and "" take the else branch.
		if (!("".equals(noticeBean.getImage())) && (noticeBean.getImage() != null)) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(noticeBean.getImage()));
		} else {
			// INVISIBLE rather than GONE keeps the image's space in the layout.
			imageView.setVisibility(View.INVISIBLE);
		}
	}
}
