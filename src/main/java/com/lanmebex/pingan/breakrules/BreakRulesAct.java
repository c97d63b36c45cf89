/*
 * Queries traffic violations for a vehicle and keeps a local history of queries through
 * CommonDBAdapter. One activity swaps three layouts: showForm builds the form, showHistory lists
 * stored queries, and showResult lists the server's answer. isForm tells onKeyDown whether Back
 * should return to the form or leave the screen. query reads the inputs into form, saves them,
 * builds the request from NAMES and starts TaskWork, whose result reaches messageListener on the
 * main thread. The database adapter is opened in onCreate and closed in onDestroy, so it is used
 * only between those two calls.
 */
package com.lanmebex.pingan.breakrules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.breakrules.bean.BreakRuleBean;
import com.lanmebex.pingan.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.pingan.breakrules.bean.BreakRuleHandler;
import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 违章查询：填表查询（每次查询存入历史），看查询记录（点一条填回表单，长按删除一条或全部）
 */
public class BreakRulesAct extends Activity {

	// 表单各项：BreakRuleFormBean 的字段名（也是请求参数名、输入框的 tag）和提示
	private static final String[] NAMES = { "car_card_pre", "car_card_pre_name", "car_card_num",
			"car_engine_num", "car_vin", "car_file_no", "car_frame_no", "city_id", "city_name" };
	/**
	 * Same length and order as NAMES; showForm pairs the two by index.
	 */
	private static final String[] HINTS = { "车牌省份简称，如：粤", "车牌字母，如：B", "车牌号码",
			"发动机号", "车辆识别代号（VIN）", "档案编号", "车架号", "城市代码", "城市名" };

	/**
	 * Codes TaskWork sends; showResult treats TASK_UNCOMPLETE as a failed request.
	 */
	private static final int TASK_COMPLETE = 1;
	private static final int TASK_UNCOMPLETE = -1;

	private CommonDBAdapter dbAdapter;
	private Spinner carType;
	/**
	 * Holds the current form's input views. showForm recreates them each time, and readForm reads
	 * them by index in NAMES order.
	 */
	private EditText[] edits = new EditText[NAMES.length];
	// 当前表单（切换页面后填回）
	private BreakRuleFormBean form = new BreakRuleFormBean();
	/**
	 * True only while the form layout is shown.
	 */
	private boolean isForm;
	private ProgressDialog pDialog;
	/**
	 * TaskWork replaces this with the parsed list before it signals success.
	 */
	private List<BreakRuleBean> records = new ArrayList<BreakRuleBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		dbAdapter = new CommonDBAdapter(this);
		dbAdapter.open();
		// Default car type "02", which selects the second spinner item.
		form.setCar_type("02");
		showForm();
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter opened in onCreate.
		dbAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 记录、结果页按返回回到表单
		if (keyCode == KeyEvent.KEYCODE_BACK && !isForm) {
			showForm();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must return values in exactly the order of NAMES, because showForm and query both pair them
	 * by index.
	 */
	private String[] values(BreakRuleFormBean f) {
		return new String[] { f.getCar_card_pre(), f.getCar_card_pre_name(), f.getCar_card_num(),
				f.getCar_engine_num(), f.getCar_vin(), f.getCar_file_no(), f.getCar_frame_no(),
				f.getCity_id(), f.getCity_name() };
	}

	/**
	 * 表单页：车型取自 breakrule_items，存的是两位的号牌种类代码（第 1 项为 "01"）
	 */
	private void showForm() {
		isForm = true;
		setContentView(R.layout.breakrules);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LayoutId);
		carType = new Spinner(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.breakrule_items, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		carType.setAdapter(adapter);
		carType.setTag("car_type");
		// Example: car type "02" parses to 2 and selects position 1; readForm reverses this.
		carType.setSelection(Integer.parseInt(form.getCar_type()) - 1);
		layout.addView(carType);
		String[] fieldValues = values(form);
		// Each time the layout is reset, new inputs are appended below the spinner and filled from
		// form, so entries survive switching pages.
		for (int i = 0; i < NAMES.length; i++) {
			edits[i] = new EditText(this);
			edits[i].setTag(NAMES[i]);
			edits[i].setHint(HINTS[i]);
			edits[i].setSingleLine(true);
			edits[i].setText(fieldValues[i]);
			layout.addView(edits[i]);
		}
		((Button) findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				query();
			}
		});
		((Button) findViewById(R.id.caBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current input is saved into form first, so returning from the history page
				// restores it.
				readForm();
				showHistory();
			}
		});
	}

	private void readForm() {
		form = new BreakRuleFormBean();
		// Position 0 becomes "01" and position 11 becomes "12"; %02d keeps two digits.
		form.setCar_type(String.format("%02d", carType.getSelectedItemPosition() + 1));
		form.setCar_card_pre(edits[0].getText().toString().trim());
		form.setCar_card_pre_name(edits[1].getText().toString().trim());
		form.setCar_card_num(edits[2].getText().toString().trim());
		form.setCar_engine_num(edits[3].getText().toString().trim());
		form.setCar_vin(edits[4].getText().toString().trim());
		form.setCar_file_no(edits[5].getText().toString().trim());
		form.setCar_frame_no(edits[6].getText().toString().trim());
		form.setCity_id(edits[7].getText().toString().trim());
		form.setCity_name(edits[8].getText().toString().trim());
	}

	private void query() {
		// form is refreshed before the insert, so the stored row and the sent parameters hold the
		// same values.
		readForm();
		// 存下这次查询
		dbAdapter.insert_breakrule(form);
		// car_type goes first without encoding, since it is always two digits. Every NAMES field
		// follows it encoded, and an empty field is still sent with an empty value.
		String url = Configuration.GET_BREAKRULE_URL + "&car_type=" + form.getCar_type();
		String[] fieldValues = values(form);
		for (int i = 0; i < NAMES.length; i++) {
			url += "&" + NAMES[i] + "=" + URLEncoder.encode(fieldValues[i]);
		}
		// Non-cancelable progress dialog; messageListener dismisses it when TaskWork reports back.
		pDialog = ProgressDialog.show(this, getString(R.string.progress_dialog_title),
				getString(R.string.progress_dialog_message), true, false);
		new Thread(new TaskWork(url)).start();
	}

	/**
	 * 查询记录页：最新的在前
	 */
	private void showHistory() {
		isForm = false;
		setContentView(R.layout.breakrules_history);
		// ids and forms grow together, so one list position indexes both.
		final List<String> ids = new ArrayList<String>();
		final List<BreakRuleFormBean> forms = new ArrayList<BreakRuleFormBean>();
		Cursor c = dbAdapter.get_breakrule_his();
		// Cursor columns 0 to 10 are the row id, city id, city name, card number, frame number,
		// VIN, file number, engine number, card prefix, prefix name and car type.
		while (c.moveToNext()) {
			BreakRuleFormBean f = new BreakRuleFormBean();
			ids.add(c.getString(0));
			f.setCity_id(c.getString(1));
			f.setCity_name(c.getString(2));
			f.setCar_card_num(c.getString(3));
			f.setCar_frame_no(c.getString(4));
			f.setCar_vin(c.getString(5));
			f.setCar_file_no(c.getString(6));
			f.setCar_engine_num(c.getString(7));
			f.setCar_card_pre(c.getString(8));
			f.setCar_card_pre_name(c.getString(9));
			f.setCar_type(c.getString(10));
			forms.add(f);
		}
		c.close();
		ListView listView = (ListView) findViewById(R.id.list);
		// With no records, the list shows one placeholder row and no click handlers are attached.
		if (forms.isEmpty()) {
			listView.setAdapter(new EmptyAdapter(this, "没有查询记录"));
			return;
		}
		final String[][] rows = new String[forms.size()][];
		for (int i = 0; i < rows.length; i++) {
			BreakRuleFormBean f = forms.get(i);
			// The plate is joined from province, letter and number, as in 粤 + B + 12345, and the
			// city name goes on the second line.
			rows[i] = new String[] { f.getCar_card_pre() + f.getCar_card_pre_name() + f.getCar_card_num(),
					f.getCity_name() };
		}
		listView.setAdapter(new RowAdapter(rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Restores the stored query, including its car type, and rebuilds the form from
				// it.
				form = forms.get(position);
				showForm();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(BreakRulesAct.this).setItems(new String[] { "删除此记录", "删除全部记录" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which 0 deletes only this row by its id, and 1 clears the whole
								// history; either way the page is rebuilt from the database.
								if (which == 0) {
									dbAdapter.delete_breakruleById(ids.get(position));
								} else {
									dbAdapter.delete_breakruleAll();
								}
								showHistory();
							}
						}).show();
				// Returning true consumes the long press, so it does not also fire the item click.
				return true;
			}
		});
	}

	/**
	 * 查询结果页
	 */
	private void showResult(int what) {
		isForm = false;
		setContentView(R.layout.break_rule_result);
		ListView listView = (ListView) findViewById(R.id.list);
		// TASK_UNCOMPLETE shows the load error, while a successful but empty reply shows the
		// no-violation message.
		if (what == TASK_UNCOMPLETE) {
			listView.setAdapter(new EmptyAdapter(this, getString(R.string.err_load_data)));
		} else if (records.isEmpty()) {
			listView.setAdapter(new EmptyAdapter(this, getString(R.string.load_data_empty_for_breakrule)));
		} else {
			String[][] rows = new String[records.size()][];
			for (int i = 0; i < rows.length; i++) {
				BreakRuleBean b = records.get(i);
				// The second line reads the time, the address, the fine in yuan and the penalty
				// points, as in "罚款200元 扣3分".
				rows[i] = new String[] { b.getContent(),
						b.getTime() + " " + b.getAddress() + " 罚款" + b.getMoney() + "元 扣" + b.getScore() + "分" };
			}
			listView.setAdapter(new RowAdapter(rows));
		}
	}

	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the result page replaces the layout.
			pDialog.dismiss();
			showResult(msg.what);
		}
	};

	public class TaskWork implements Runnable {

		private String path;

		public TaskWork(String path) {
			this.path = path;
		}

		public void run() {
			try {
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				BreakRuleHandler handler = new BreakRuleHandler();
				xr.setContentHandler(handler);
				xr.parse(new InputSource(new URL(path).openStream()));
				// records is written on this thread, and showResult reads it only after the
				// message arrives.
				records = handler.getParsedData();
				messageListener.sendEmptyMessage(TASK_COMPLETE);
			} catch (Exception e) {
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}
	}

	/**
	 * 两行的列表：breakrule_name 一行、breakrule_city 一行
	 */
	private class RowAdapter extends BaseAdapter {

		/**
		 * Each row is two strings: index 0 for breakrule_name and index 1 for breakrule_city.
		 */
		private String[][] rows;

		RowAdapter(String[][] rows) {
			this.rows = rows;
		}

		public int getCount() {
			return rows.length;
		}

		public Object getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reused row views keep their layout, and both texts are reset below on every
				// call.
				convertView = getLayoutInflater().inflate(R.layout.breakrule_list_detail, null);
			}
			((TextView) convertView.findViewById(R.id.breakrule_name)).setText(rows[position][0]);
			((TextView) convertView.findViewById(R.id.breakrule_city)).setText(rows[position][1]);
			return convertView;
		}
	}

}
