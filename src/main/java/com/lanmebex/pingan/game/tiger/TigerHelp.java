/*
 * Static help screen with no state or input; it only shows the main_tiger_help layout.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.lanmebex.pingan.R;

/**
 * 宝宝转玩法说明
 */
public class TigerHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tiger_help);
	}

}
