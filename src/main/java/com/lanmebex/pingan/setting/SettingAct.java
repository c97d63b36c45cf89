package com.lanmebex.pingan.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.login.LoginActivity;
import com.lanmebex.pingan.messagecenter.bean.MessageService;
import com.lanmebex.pingan.regist.RegistActivity;
import com.lanmebex.pingan.synch.SynchListAct;
import com.lanmebex.pingan.webview.WebViewAboutmeAct;
import com.lanmebex.pingan.webview.WebViewAct;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

public class SettingAct extends Activity {

	/**
	 * Starts empty so getCount() returns 0 until onCreate loads the row labels.
	 */
	private String[] settingItems = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_list);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a complete back key press, down then up, through the activity's key
				// handling. finish() then closes the screen whatever those handlers did.
				SettingAct.this
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_BACK));
				SettingAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				SettingAct.this.finish();
			}
		});

		settingItems = this.getResources().getStringArray(R.array.user_setting_dialog_items);

		ListView listView = (ListView) this.findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of user_setting_dialog_items. Reordering that array
				// changes which action each row runs.
				switch (position) {
					case 0:
						// The action runs only for a registered user; otherwise the tap does
						// nothing. Any exception while starting the screen is swallowed.
						if(LanmebexUtil.isRegist(SettingAct.this)){
							try {
								Intent intent = new Intent();
								intent.setClass(SettingAct.this, FriendActivity.class);
								intent.putExtra("userid", LanmebexUtil.getUserID(SettingAct.this));
								SettingAct.this.startActivity(intent);
							} catch (Exception e) {
							}
						}
						
						
						break;
					case 1:
						if(LanmebexUtil.isRegist(SettingAct.this)){
							try {
								Intent i = new Intent();
								i.setClass(SettingAct.this, SynchListAct.class);
								SettingAct.this.startActivity(i);
								
							} catch (Exception e) {
							}
						}
						
						break;
					case 2:
						Intent i = new Intent();
						i.setClass(SettingAct.this, WebViewAboutmeAct.class);
						i.putExtra("url", Configuration.WAP_ABOUT_US);// 传入"关于我们"的URL
						SettingAct.this.startActivity(i);
						break;
					case 3:
						new AlertDialog.Builder(SettingAct.this)
						.setTitle("提示消息")
						.setMessage("请确认是否注销用户?")
						.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton){
								String userid = LanmebexUtil.getUserID(SettingAct.this);
								
								// The message service is stopped only when a non-empty user id is
								// stored.
								if(userid!=null && !"".equals(userid)){
									SettingAct.this.stopService(new Intent(SettingAct.this,MessageService.class));
								}
								// commit() writes synchronously, so the cleared settings are saved before the login
								// screen opens.
								SharedPreferences settings = SettingAct.this.getSharedPreferences(
										RegistActivity.REGIST_SETTING, Context.MODE_PRIVATE);
								settings.edit().clear().commit();
								Intent i = new Intent();
								i.setClass(SettingAct.this, LoginActivity.class);
								SettingAct.this.startActivity(i);
								// Removes settings from the back stack, so pressing back on the
								// login screen does not return here.
								SettingAct.this.finish();
							}
						})
						.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
						
						break;
					case 4:
						Intent helpIntent = new Intent();
						helpIntent.setClass(SettingAct.this, WebViewAct.class);
						
						helpIntent.putExtra("url", Configuration.WAP_HELP);// 传入"帮助"的URL
						SettingAct.this.startActivity(helpIntent);
						break;

					default:
						break;
				}
			}
		});
		listView.setAdapter(new EfficientAdapter(this));
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Indexed directly by row position. Rows 0 to 4 get an icon, rows 5 and 6 get null, which clears
		 * the image, and so the label array may hold at most seven entries.
		 */
		private Drawable drawable[] = new Drawable[7];

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			// Icons bound to the rows.
			drawable[0] = getResources().getDrawable(R.drawable.grzh);
			drawable[1] = getResources().getDrawable(R.drawable.tongbushezhi);
			drawable[2] = getResources().getDrawable(R.drawable.guanyuwm);
			drawable[3] = getResources().getDrawable(R.drawable.zhuxiao);
			drawable[4] = getResources().getDrawable(R.drawable.bangzhu);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * setting items in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return settingItems.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the row position boxed as an Integer, not the label text.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.
			if (convertView == null) {
				// Inflated without a parent, so layout params on the root of setting_detail_list
				// are not applied.
				convertView = mInflater.inflate(R.layout.setting_detail_list,
						null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.settingName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageId);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// If weren't re-ordering this you could rely on what you set last
			// time
			holder.name.setText(settingItems[position]);
			// Both text and icon are set on every call, because a recycled row would otherwise
			// still show the previous row's values.
			holder.imageView.setImageDrawable(drawable[position]);

			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView imageView;
		}
	}
}
