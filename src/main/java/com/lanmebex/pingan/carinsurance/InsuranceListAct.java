/*
 * Lists the insurance_items strings, putting each into titleId of the insurance_detail row layout.
 * Tapping a row starts the activity at the same index in ACTS; the back button just finishes this
 * screen.
 */
package com.lanmebex.pingan.carinsurance;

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
import com.lanmebex.pingan.carinsurance.claimguide.DifClaimAct;
import com.lanmebex.pingan.carinsurance.claimguide.WoundClaimAct;
import com.lanmebex.pingan.survey.SurveyAct;

/**
 * 车险服务：索赔单证、人伤索赔标准、现场查勘
 */
public class InsuranceListAct extends Activity {

	// 与 insurance_items 的顺序一致
	private static final Class<?>[] ACTS = { DifClaimAct.class,
			WoundClaimAct.class, SurveyAct.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.insurance_list);

		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.insurance_detail, R.id.titleId, getResources()
						.getStringArray(R.array.insurance_items)));
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// position indexes ACTS directly: row 0 opens DifClaimAct and row 2 opens
				// SurveyAct. The string array and ACTS must therefore keep the same length and
				// order.
				i.setClass(InsuranceListAct.this, ACTS[position]);
				startActivity(i);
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
