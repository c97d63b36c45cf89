/*
 * Shows one business on an Android screen with four tabs: details, promotions, comments and
 * visitors. All four are fetched from the same query URL, each with its own type parameter and,
 * for the lists, page fields. Each load runs on a new thread through work and TaskWork, which
 * parses the XML with the SAX handler for its tab and passes the result to messageListener. That
 * handler then sets or refreshes the adapter for the selected tab and hides the progress bar. The
 * three list adapters keep position 0 for an action row and show list item n at position n + 1.
 * Flinging at the end of a list fetches and appends the next page, while switching tabs loads data
 * only when that tab's list is empty.
 */
package com.lanmebex.pingan.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.StoreLocationBean;
import com.lanmebex.pingan.ViewWebImageActivity;
import com.lanmebex.pingan.applist.AppList;
import com.lanmebex.pingan.around.wbjx;
import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.business.bean.CommentsHandler;
import com.lanmebex.pingan.business.bean.Label;
import com.lanmebex.pingan.business.bean.Master;
import com.lanmebex.pingan.business.bean.Promotion;
import com.lanmebex.pingan.business.bean.PromotionHandler;
import com.lanmebex.pingan.business.bean.Shop;
import com.lanmebex.pingan.business.bean.ShopHandler;
import com.lanmebex.pingan.business.bean.Visitors;
import com.lanmebex.pingan.business.bean.VisitorsHandler;
import com.lanmebex.pingan.comment.CommentActivity;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.reply.ReplyActivity;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.UserConst;
import com.lanmebex.util.LanmebexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 商家信息查询
 */
@SuppressWarnings("unchecked")
public class LanmebexBusinessActivity extends Activity implements
		OnTouchListener, OnGestureListener {
	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses them to tell the buy
	 * screen's result apart from the decoration screen's result.
	 */
	public static final int UPDATA_IMAGE_BUY = 201009031;
	public static final int UPDATA_IMAGE_DEC = 201009032;
	/**
	 * Texts for the owner row of the visitors tab, which are also passed to the buy screen. BUYER
	 * is used when master has a user id, and the two NOBUYER strings are used otherwise.
	 */
	public static final String BUYER = "是这个地方的业主";
	public static final String NOBUYER = "此地尚无地主";
	public static final String NOBUYER_MESSAGE = "赶快买下，升值后得宝币";
	/**
	 * One adapter per tab, each created lazily. A tab's adapter is rebuilt only when the list view
	 * is not already showing it; otherwise it is just told its data changed.
	 */
	private EfficientAdapter1 Adapter1;
	private EfficientAdapter2 Adapter2;
	private EfficientAdapter3 Adapter3;
	private EfficientAdapter4 Adapter4;
	private Button Button01;
	private Button Button02;
	private Button Button03;
	private Button Button04;
	/**
	 * Tapping the image opens a full view, but only once the shop has an image path.
	 */
	private ImageView business_image;
	private TextView business_name;
	private ImageButton tel114Btn;
	private ImageButton business_bd;

	/**
	 * Flag copied from the shop on each details load. The value "1" relabels the third tab, hides
	 * the promotions tab and changes the text of the comment row button.
	 */
	public String ssf = "";

	/**
	 * Replaced by the worker thread on each details load and read by click listeners and adapters.
	 * Before the first load finishes it is an empty Shop, so every reader guards against empty
	 * fields.
	 */
	private Shop shop = new Shop();
	/**
	 * Feature labels from the details load. EfficientAdapter1 turns each one into a clickable row
	 * when it inflates its view.
	 */
	private List<Label> labels = new ArrayList<Label>();;
	private ListView listView;

	/**
	 * Page numbers of the three paged tabs. A counter is reset to 1 when its tab opens with an
	 * empty list; the comments counter is also reset on resume. onFling pre-increments a counter
	 * before building the next-page URL.
	 */
	private int promotion_page = 1;
	private int comment_page = 1;
	private int visitor_page = 1;
	/**
	 * Page sizes sent with every paged request; they do not change at run time.
	 */
	public static final int promotion_size = 10;
	public static final int comment_size = 10;
	public static final int visitor_size = 10;

	// TaskName
	public static final int TASK_COMPLETE = 20100606,
			TASK_UNCOMPLETE = -1;

	// get entry's xml data from network
	private List<Promotion> promotionList = new ArrayList<Promotion>();
	/**
	 * Data lists for the paged tabs. A first-page load replaces the list object and a next-page
	 * load appends to it; both happen on the main thread inside a posted Runnable.
	 */
	private List<Comments> commentList = new ArrayList<Comments>();
	private List<Visitors> visitorList = new ArrayList<Visitors>();

	/**
	 * Current request URL of each tab, indexed like tab_index. The page number is part of the
	 * string, so the URL is rebuilt whenever a page counter changes.
	 */
	private String[] tab_url = new String[4];
	private int tab_index = 0; // 0：商家信息 1：促销信息 2：点评信息 3：光临信息

	/**
	 * Read from the "bid" extra; it goes into all four URLs and into the subscription POST.
	 */
	private String bid = "";// 商家ID
	private String userid = "";// 用户ID

	// 进度条
	private ProgressBar businessProgressBar;

	/**
	 * Shown instead of the tab's adapter when a load fails. Because getAdapter then no longer
	 * equals the tab's adapter, the next successful load sets that adapter again.
	 */
	private EmptyAdapter emptyAdapter;

	/**
	 * Reads the extras, builds the four initial URLs and wires the header buttons, the list and
	 * the tab buttons. It then selects tab 0 and starts that tab's load. The views must exist
	 * before work() runs, because work() shows the progress bar.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bid = getIntent().getStringExtra("bid");// 商家ID
		formGame = getIntent().getBooleanExtra("formGame", false);

		userid = LanmebexUtil.getUserID(this);
		// Type codes are not in tab order: details use 1, visitors 2, promotions 3 and comments 4.
		// For example, with userid 3 and bid 7 the details URL ends in "&userid=3&bid=7&type=1".
		tab_url[0] = Configuration.GET_BUSINESS_URL + "&userid=" + userid
				+ "&bid=" + bid + "&type=1";
		tab_url[1] = Configuration.GET_BUSINESS_URL + "&userid=" + userid
				+ "&bid=" + bid + "&type=3" + "&promotion_page="
				+ promotion_page + "&promotion_size=" + promotion_size;
		tab_url[2] = Configuration.GET_BUSINESS_URL + "&userid=" + userid
				+ "&bid=" + bid + "&type=4" + "&comment_page=" + comment_page
				+ "&comment_size=" + comment_size;
		tab_url[3] = Configuration.GET_BUSINESS_URL + "&userid=" + userid
				+ "&bid=" + bid + "&type=2" + "&visitor_page=" + visitor_page
				+ "&visitor_size=" + visitor_size;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_business);

		AbsoluteLayout01 = (AbsoluteLayout) findViewById(R.id.AbsoluteLayout01);

		// Receives the list's touch events through onTouch. Long press is turned off, so flings
		// and taps are what reach the listener methods below.
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(false);

		businessProgressBar = (ProgressBar) findViewById(R.id.businessProgressBar);
		// Uses a determinate bar: work() resets it to 0 of 100 and shows it, and the handler hides
		// it again.
		businessProgressBar
				.setIndeterminate(false);

		business_image = (ImageView) findViewById(R.id.business_image);
		business_image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The stored image path is appended to Configuration.ruby_domain to form the URI
				// extra for the full-image screen.
				if (!TextUtils.isEmpty(shop.getBmg())) {
					try {
						Intent intent = new Intent();
						intent.setClass(LanmebexBusinessActivity.this,
								ViewWebImageActivity.class);
						intent.putExtra("URI", Configuration.ruby_domain
								+ shop.getBmg());
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});
		business_name = (TextView) findViewById(R.id.business_name);

		tel114Btn = (ImageButton) findViewById(R.id.business_call);
		tel114Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials only when the shop's oof_f flag is exactly "1" and a typ number exists.
				// handleMessage greys the button out under the reverse of this test, so a greyed
				// button does nothing when tapped.
				if (!TextUtils.isEmpty(shop.getOof_f())
						&& "1".equals(shop.getOof_f()) && !TextUtils.isEmpty(shop.getTyp())) {
					Intent i = new Intent(
							Intent.ACTION_DIAL,
							Uri.parse("tel:" + shop.getTyp()));
					startActivity(i);
				}
			}
		});

		business_bd = (ImageButton) findViewById(R.id.business_bd);
		business_bd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check-in for registered users: opens CommentActivity with reply_type "1". The
				// post row in EfficientAdapter3 opens the same screen with reply_type "0".
				if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
					try {
						Intent intent = new Intent();
						intent.setClass(LanmebexBusinessActivity.this,
								CommentActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("reply_type", "1");
						intent.putExtra("bid", shop.getBi());
						intent.putExtra("comment_tip", shop.getBn());
						intent.putExtra("button_text", "签 到");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a BACK key down/up pair through the normal key handling, then finish()
				// closes the screen.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});

		ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(LanmebexBusinessActivity.this, AppList.class);
				startActivity(i);
			}
		});

		listView = (ListView) findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 设置只能有一个选择项
		// Routing the list's touches to this activity is what lets onFling load further pages.
		listView.setOnTouchListener(this);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row positions are offset by one because each list adapter puts its action row at
				// position 0. For example, tapping position 3 on the visitors tab opens
				// visitorList.get(2). A tap on row 0 asks for index -1, which throws, and the
				// catch swallows the exception.
				if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
					if (tab_index == 3) {
						try {
							Intent intent = new Intent();
							intent.setClass(LanmebexBusinessActivity.this,
									FriendActivity.class);
							intent.putExtra("userid",
									visitorList.get(arg2 - 1).getUi());
							startActivity(intent);
						} catch (Exception e) {
						}
					} else if (tab_index == 2) {
						try {
							Intent intent = new Intent();
							intent.setClass(LanmebexBusinessActivity.this,
									FriendActivity.class);
							intent.putExtra("userid",
									commentList.get(arg2 - 1).getUi());
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			}
		});

		Button01 = (Button) findViewById(R.id.Button01);
		Button01.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The details tab never reloads when switched to. It reuses the shop already
				// loaded and only reattaches or refreshes Adapter1.
				tab_index = 0;
				setButtonBackground();
				if (Adapter1 != null
						&& listView.getAdapter().equals(Adapter1)) {
					Adapter1.notifyDataSetChanged();
				} else {
					Adapter1 = new EfficientAdapter1(
							LanmebexBusinessActivity.this);
					listView.setAdapter(Adapter1);
				}
			}
		});
		Button02 = (Button) findViewById(R.id.Button02);
		Button02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tab_index = 1;
				setButtonBackground();
				// Loads page 1 only while the promotion list is empty. A filled list is shown
				// again without a request and keeps any pages already appended.
				if (promotionList.size() == 0) {
					promotion_page = 1;
					tab_url[1] = Configuration.GET_BUSINESS_URL + "&userid="
							+ userid + "&bid=" + bid + "&type=3"
							+ "&promotion_page=" + promotion_page
							+ "&promotion_size=" + promotion_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter2 != null
							&& listView.getAdapter().equals(Adapter2)) {
						Adapter2.notifyDataSetChanged();
					} else {
						Adapter2 = new EfficientAdapter2(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter2);
					}
				}
			}
		});
		Button03 = (Button) findViewById(R.id.Button03);
		Button03.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tab_index = 2;
				setButtonBackground();
				// Follows the same rule as the promotions tab: an empty comment list triggers a
				// page-1 load, otherwise the cached list is shown.
				if (commentList.size() == 0) {
					comment_page = 1;
					tab_url[2] = Configuration.GET_BUSINESS_URL + "&userid="
							+ userid + "&bid=" + bid + "&type=4"
							+ "&comment_page=" + comment_page
							+ "&comment_size=" + comment_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter3 != null
							&& listView.getAdapter().equals(Adapter3)) {
						Adapter3.notifyDataSetChanged();
					} else {
						Adapter3 = new EfficientAdapter3(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter3);
					}
				}
			}
		});
		Button04 = (Button) findViewById(R.id.Button04);
		Button04.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tab_index = 3;
				setButtonBackground();
				// Follows the same rule for visitors. The owner row at position 0 reads master,
				// which the details load sets, not this request.
				if (visitorList.size() == 0) {
					visitor_page = 1;
					tab_url[3] = Configuration.GET_BUSINESS_URL + "&userid="
							+ userid + "&bid=" + bid + "&type=2"
							+ "&visitor_page=" + visitor_page
							+ "&visitor_size=" + visitor_size;
					work(tab_url[tab_index], false);
				} else {
					if (Adapter4 != null
							&& listView.getAdapter().equals(Adapter4)) {
						Adapter4.notifyDataSetChanged();
					} else {
						Adapter4 = new EfficientAdapter4(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter4);
					}
				}
			}
		});
		// Starts on the details tab; the other tabs load only when first selected.
		tab_index = 0;
		setButtonBackground();

		work(tab_url[tab_index], false);
	}

	/**
	 * Merges data returned by the buy and decoration screens into master or shop and refreshes the
	 * affected adapter without a new request. Results that are not RESULT_OK, or that carry no
	 * Intent, are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断是哪个Activity的返回值
		if (resultCode == RESULT_OK && null != data) { // 按了确认按钮
			switch (requestCode) {
			case UPDATA_IMAGE_BUY:
				try {
					Bundle bu = data.getExtras();
					if (bu != null) {
						// A finished purchase makes the returned user the owner. The visitors
						// adapter then shows that user's name and the owner text, and shows the
						// decorate button if the id matches the current user's.
						master.setUi((String) bu.get("user_id"));
						master.setUn((String) bu.get("user_name"));
						master.setUmg((String) bu.get("user_icon"));
						Adapter4.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;
			case UPDATA_IMAGE_DEC:
				try {
					Bundle bu = data.getExtras();
					if (bu != null) {
						// Each field is overwritten only when the returned value is non-empty, so
						// a field left blank in the decoration screen keeps its current value.
						String address = (String) bu.get("business_address");
						if (!TextUtils.isEmpty(address)) {
							shop.setBa(address);
						}
						String teleString = (String) bu
								.get("business_telephone");
						if (!TextUtils.isEmpty(teleString)) {
							shop.setBp(teleString);
						}
						String descString = (String) bu.get("business_describe");
						if (!TextUtils.isEmpty(descString)) {
							shop.setBd(descString);
						}
						Bitmap b = (Bitmap) bu.get("business_image");
						String b_url = (String) bu.get("business_icon");
						// The image changes only when both the bitmap and its new path came back,
						// which keeps business_image and shop.getBmg() in step.
						if (b != null && !TextUtils.isEmpty(b_url)) {
							business_image.setImageBitmap(b);
							shop.setBmg(b_url);
						}
						Adapter1.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}

	// 设置button背景
	private void setButtonBackground() {
		// Gives exactly one tab button the tab_in background and the other three tab_not_in. A
		// tab_index outside 0..3 leaves all four backgrounds unchanged.
		if (tab_index == 0) {
			Button01.setBackgroundResource(R.drawable.tab_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (1 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (2 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_in);
			Button04.setBackgroundResource(R.drawable.tab_not_in);
		} else if (3 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
			Button03.setBackgroundResource(R.drawable.tab_not_in);
			Button04.setBackgroundResource(R.drawable.tab_in);
		}
	}

	protected void onResume() {
		super.onResume();
		// Tab 2 is reloaded from page 1 each time the activity resumes, including after
		// CommentActivity or ReplyActivity. isAdd is false, so the comment list is replaced, not
		// appended. On first start tab_index is 0, so this adds no request.
		if (2 == tab_index) {
			comment_page = 1;
			tab_url[2] = Configuration.GET_BUSINESS_URL + "&userid="
					+ userid + "&bid=" + bid + "&type=4"
					+ "&comment_page=" + comment_page
					+ "&comment_size=" + comment_size;
			work(tab_url[tab_index], false);
		}
	}

	/**
	 * 启动异步任务，获取远端数据
	 */
	private void work(String url, boolean isAdd) {
		// Starts a new thread on every call, with no queue or cancel. Two quick calls therefore
		// run two loads, and their results arrive in whichever order they finish.
		businessProgressBar.setVisibility(View.VISIBLE);
		businessProgressBar.setMax(100);
		businessProgressBar.setProgress(0);
		// 启动异步任务，下载xml数据
		Thread work = new Thread(new TaskWork(url, isAdd));
		work.start();
	}

	/**
	 * Downloads one URL and parses it with the handler for the tab captured at construction.
	 * Results reach the UI only through messageListener.
	 */
	public class TaskWork implements Runnable {
		private String path;
		/**
		 * True for next-page loads from onFling, which append to the tab's list. False for first
		 * loads and the resume reload, which replace the list.
		 */
		private boolean isAdd = false;
		// The tab that started the load; the user may switch tabs before this thread runs.
		private int tab = tab_index;

		public TaskWork(String url, boolean add) {
			path = url;
			isAdd = add;
		}

		/**
		 * The parser and target list are those of the tab that started the load, so a tab switch
		 * meanwhile does not parse the URL with the new tab's handler.
		 */
		public void run() {
			try {

				// The prebuilt query string is opened with URL.openStream. The finally below
				// closes the stream whether the parse succeeds or throws.
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				InputStream in = url.openStream();
				try {
				if (tab == 0) {
					ShopHandler myExampleHandler = new ShopHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(in));

					// Details results are assigned here on the worker thread, and then only a
					// TASK_COMPLETE message is sent. handleMessage reads shop, ssf and labels when
					// that message runs.
					shop = myExampleHandler.getShop();
					// The owner record arrives with the details response, so row 0 of the visitors
					// tab depends on the details load.
					master = myExampleHandler.getMaster();

					ssf = shop.getSsf();
					labels = myExampleHandler.getLabels();
					messageListener.sendEmptyMessage(TASK_COMPLETE);
				} else if (tab == 1) {
					final PromotionHandler myExampleHandler = new PromotionHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(in));
					// A tab's list changes on the main thread in the same step as its adapter.
					messageListener.post(new Runnable() { public void run() {
					// With isAdd, addAll keeps the same list object the adapter reads. Without it,
					// the list reference becomes the handler's freshly parsed list.
					if (isAdd)
						promotionList.addAll(myExampleHandler.getParsedData());
					else
						promotionList = myExampleHandler.getParsedData();
					messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
					}});
				} else if (tab == 2) {
					final CommentsHandler myExampleHandler = new CommentsHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(in));
					messageListener.post(new Runnable() { public void run() {
					if (isAdd)
						commentList.addAll(myExampleHandler.getParsedData());
					else
						commentList = myExampleHandler.getParsedData();
					messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
					}});
				} else if (tab == 3) {
					final VisitorsHandler myExampleHandler = new VisitorsHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(in));
					messageListener.post(new Runnable() { public void run() {
					if (isAdd)
						visitorList.addAll(myExampleHandler.getParsedData());
					else
						visitorList = myExampleHandler.getParsedData();
					messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
					}});
				}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// A failure anywhere above, from opening the URL through setting up the parser to
				// parsing, ends here. It then shows the error adapter in place of the current
				// tab's rows.
				messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
			}
		}

	}

	private void setBusinessName(String text) {
		business_name.setText(text);
		business_name.requestFocus();
		business_name.setFocusableInTouchMode(true);
	}

	/**
	 * Local ActionListener for receiving messages from our Runnable Create our
	 * Handler for use in sending and receiving messages
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TASK_COMPLETE:
				// 取得数据
				// tab是商家信息
				if (tab_index == 0) {
					// An ssf value of "1" turns the third tab into a guide tab and hides
					// promotions. Any other value restores both, so a later details load can
					// switch them back.
					if (!TextUtils.isEmpty(ssf) && "1".equals(ssf)) {
						Button03.setText("攻略");
						Button02.setVisibility(View.GONE);
					} else {
						Button03.setText("评价");
						Button02.setVisibility(View.VISIBLE);
					}
					//免费电话
					if(TextUtils.isEmpty(shop.getOof_f()) || !"1".equals(shop.getOof_f())
							||TextUtils.isEmpty(shop.getTyp())){
						tel114Btn.setImageResource(R.drawable.call_114_disable);
					}
					// The image path gets the domain prefix before the fetch. A null bitmap keeps
					// whatever image the view already shows.
					Bitmap bm = UserConst.returnBitMap(
							Configuration.ruby_domain + shop.getBmg(), UserConst.MIDDLE_SIZE);
					if (bm != null) {
						business_image.setImageBitmap(bm);
					}
					// A null or empty name leaves the title as it was.
					if (shop.getBn() != null && !"".equals(shop.getBn())) {
						setBusinessName(shop.getBn());
					}

					if (Adapter1 != null
							&& listView.getAdapter().equals(Adapter1)) {
						Adapter1.notifyDataSetChanged();
					} else {
						Adapter1 = new EfficientAdapter1(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter1);
					}
					// 金币动画
					if (formGame && !isAnimShow1) {
						AbsoluteLayout01.removeAllViews();
						if (!TextUtils.isEmpty(shop.getHas_gold())) {

							try {
								// has_gold is parsed as an int. For example, "15" drops 20 coins
								// and shows "+15", while "0" shows a toast instead. Negative
								// values show nothing, and text that is not a number is swallowed
								// by the catch.
								int gold = Integer.valueOf(shop.getHas_gold());
								if (gold > 0) {
									// 第一次进入显示天空下金币
									for (int i = 0; i < 20; i++) {
										addResourceDrawable();
									}
									addShowTip("+" + gold);
								} else if (gold == 0) {
									Toast.makeText(LanmebexBusinessActivity.this,
											"您在此地挖币太频繁了，过段时间再来试试吧", Toast.LENGTH_LONG).show();
								}

							} catch (Exception e) {
							}

						}
						isAnimShow1 = true;
					}
				} else if (tab_index == 1) {
					if (Adapter2 != null
							&& listView.getAdapter().equals(Adapter2)) {
						Adapter2.notifyDataSetChanged();
					} else {
						Adapter2 = new EfficientAdapter2(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter2);
					}
				} else if (tab_index == 2) {
					if (Adapter3 != null
							&& listView.getAdapter().equals(Adapter3)) {
						Adapter3.notifyDataSetChanged();
					} else {
						Adapter3 = new EfficientAdapter3(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter3);
					}
				} else if (tab_index == 3) {
					if (Adapter4 != null
							&& listView.getAdapter().equals(Adapter4)) {
						Adapter4.notifyDataSetChanged();
					} else {
						Adapter4 = new EfficientAdapter4(
								LanmebexBusinessActivity.this);
						listView.setAdapter(Adapter4);
					}
				}
				break;
			case TASK_UNCOMPLETE:
				// On failure the list shows an error row instead. The tab's data and adapter field
				// are kept, so the next successful load sets the adapter again because the list no
				// longer shows it.
				emptyAdapter = new EmptyAdapter(LanmebexBusinessActivity.this,
						getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			}
			// Reached for both message codes, so a completed or failed load hides the progress
			// bar, even while another load may still be running.
			businessProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Single-row adapter for the details tab. Its one view holds the address, phone, description
	 * and label rows, all read from shop and labels when getView runs.
	 */
	private class EfficientAdapter1 extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter1(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Always returns one row. The details tab has no paging, and onFling does nothing for
			// tab 0.
			return 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.business_info_list, null);

				holder = new ViewHolder();
				holder.business_address = (ImageButton) convertView
						.findViewById(R.id.business_address);
				holder.business_address.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Without an address a dialog says so. Otherwise a view intent built
							// from lat, lon and name is sent to a fixed map activity class. If
							// that launch throws, the catch falls back to the app's own map action
							// and passes the shop as a single placemark.
							if (TextUtils.isEmpty(shop.getBa())) {
								new AlertDialog.Builder(LanmebexBusinessActivity.this)
										.setTitle("提示消息")
										.setMessage(getString(R.string.no_address))
										.setNegativeButton("确 定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							} else {
								String shopName = shop.getBn();
								String lat = shop.getLat();
								String lng = shop.getLon();
								Uri mapUri = Uri
										.parse("http://maps.google.com/maps?q="
												+ lat + "," + lng + "("
												+ shopName + ")&z=21&cbp=1");
								Intent i = new Intent(Intent.ACTION_VIEW,
										mapUri);
								i.addFlags(0);
								i.setClassName("com.google.android.apps.maps",
										"com.google.android.maps.MapsActivity");
								startActivity(i);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
							try {
								Intent intent = new Intent();
								intent.putExtras(getIntent());
								intent.setAction("com.lanmebex.pingan.map.View.New");
								intent.putExtra("storeList", getPlacemark());
								startActivity(intent);
							} catch (Exception e) {
							}

						}
					}
				});
				holder.business_address_string = (TextView) convertView
						.findViewById(R.id.business_address_string);
				holder.business_telephone = (ImageButton) convertView
						.findViewById(R.id.business_telephone);
				holder.business_telephone
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Works like the address button: an empty phone gives an info
								// dialog, otherwise the dialer opens with shop.getBp(). This is a
								// different field from the typ number that the header call button
								// uses.
								if (TextUtils.isEmpty(shop.getBp())) {
									new AlertDialog.Builder(
											LanmebexBusinessActivity.this)
											.setTitle("提示消息")
											.setMessage(
													getString(R.string.no_phone))
											.setNegativeButton(
													"确 定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								} else {

									Intent i = new Intent(
											Intent.ACTION_DIAL,
											Uri.parse("tel:" + shop.getBp()));
									startActivity(i);
								}
							}
						});
				holder.business_telephone_string = (TextView) convertView
						.findViewById(R.id.business_telephone_string);
				holder.business_search = (ImageButton) convertView
						.findViewById(R.id.business_search);
				// Opens the search screen at the shop's coordinates with a default parent id and
				// an empty uid. The label rows below send the same extras plus a KEYWORD.
				holder.business_search.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 进入外包检索页面
						Intent intent = new Intent();
						intent.setClass(LanmebexBusinessActivity.this,
								wbjx.class);
						intent.putExtra("PARENT_ID", "1");// 默认
						intent.putExtra("UID", "");// 默认
						intent.putExtra("LATITUDE", shop.getLat());// 商圈纬度
						intent.putExtra("LONGITUDE", shop.getLon());// 商圈经度
						startActivity(intent);

					}
				});
				holder.name = (TextView) convertView
						.findViewById(R.id.proName);
				holder.featureLayout = (LinearLayout) convertView
						.findViewById(R.id.featureLayout);
				// Label rows are built only while the view is being inflated. A recycled view
				// passed back into getView keeps the rows it already has, so changes to labels
				// show only after a fresh inflate.
				for (final Label la : labels) {
					TableRow tableRow = new TableRow(context);
					tableRow.setBackgroundDrawable(null);

					TextView child = new TextView(context);
					child.setText(String.valueOf(la.getBtn()));
					child.setTextColor(LanmebexBusinessActivity.this
							.getResources().getColorStateList(
									R.color.define_blue));
					child.setTextSize(16);
					child.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(LanmebexBusinessActivity.this,
									wbjx.class);
							intent.putExtra("PARENT_ID", "1");// 默认
							intent.putExtra("UID", "");// 默认
							intent.putExtra("LATITUDE", shop.getLat());// 商圈纬度
							intent.putExtra("LONGITUDE", shop.getLon());// 商圈经度
							intent.putExtra("KEYWORD", la.getBtn());// 关键词
							startActivity(intent);

						}
					});
					tableRow.addView(child);

					holder.featureLayout.addView(tableRow,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.FILL_PARENT,
									TableLayout.LayoutParams.WRAP_CONTENT));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each text is set only when non-empty, so an empty field keeps whatever the layout or
			// an earlier bind showed.
			if (!TextUtils.isEmpty(shop.getBa())) {
				holder.business_address_string.setText(shop.getBa());
			}
			if (!TextUtils.isEmpty(shop.getBp())) {
				holder.business_telephone_string.setText(shop.getBp());
			}
			if (!TextUtils.isEmpty(shop.getBd())) {
				holder.name.setText(shop.getBd());
			}

			return convertView;
		}

		class ViewHolder {
			ImageButton business_address;
			TextView business_address_string;
			ImageButton business_telephone;
			TextView business_telephone_string;
			ImageButton business_search;
			TextView name;
			LinearLayout featureLayout;
		}
	}

	/**
	 * Promotions adapter: row 0 is a subscribe button, and rows 1..n show promotionList items
	 * shifted by one.
	 */
	private class EfficientAdapter2 extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap defaultIcon;
		/**
		 * Distance code chosen in the subscribe dialog; an empty value means no item has been
		 * tapped since the dialog opened.
		 */
		private String distance = "";

		public EfficientAdapter2(Context context) {
			mInflater = LayoutInflater.from(context);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.shop_pic);

		}

		public int getCount() {
			// The extra 1 is the subscribe row, so an empty list still gives one row.
			return promotionList.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.promotion_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.promotionImage);
				holder.title = (TextView) convertView
						.findViewById(R.id.promotionTitle);
				holder.description = (TextView) convertView
						.findViewById(R.id.promotionDescription);
				holder.promotion_order = (Button) convertView
						.findViewById(R.id.promotion_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row 0 hides the item views and shows the subscribe button, while the other rows do
			// the reverse. This lets a recycled view switch cleanly between the two kinds of row.
			if (position == 0) {
				holder.icon.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.description.setVisibility(View.GONE);
				holder.promotion_order.setVisibility(View.VISIBLE);
				holder.promotion_order.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
							// Each dialog starts untouched, with item 0 shown checked.
							distance = "";
							try {
								AlertDialog dialog = new AlertDialog.Builder(
										LanmebexBusinessActivity.this)
										.setTitle(R.string.order_biz_distance)
										.setSingleChoiceItems(
												R.array.biz_roder_distance, 0,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// Maps the tapped item index to the distance code
														// sent to the server. For example, item 2 sends "5"
														// and item 4 sends "0". An index above 4 leaves
														// distance as it was.
														switch (whichButton) {
														case 0:
															distance = "1";
															break;
														case 1:
															distance = "2";
															break;
														case 2:
															distance = "5";
															break;
														case 3:
															distance = "10";
															break;
														case 4:
															distance = "0";
															break;
														default:
															break;
														}
													}
												})
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// 提交订阅参数

														final HttpPost httpRequest = new HttpPost(
																Configuration.ORDER_BIZ);
														final List<NameValuePair> params = new ArrayList<NameValuePair>();
														params.add(new BasicNameValuePair(
																"bid",
																bid));
														params.add(new BasicNameValuePair(
																"userid",
																LanmebexUtil
																		.getUserID(LanmebexBusinessActivity.this)));
														// distance stays empty until an item of this dialog
														// is tapped. With item 0 preselected and not touched,
														// "1" is sent, which is the value that item 0 maps
														// to.
														if ("".equals(distance)) {
															params.add(new BasicNameValuePair(
																	"distance",
																	"1"));
														} else {
															params.add(new BasicNameValuePair(
																	"distance",
																	distance));
														}

														// The request waits on the network, so it runs on a worker thread and
														// the result is shown on the main thread.
														new Thread() { public void run() {
														// Starts with the failure text. Only a status of 200
														// switches it to the success text, whatever the
														// response body contains.
														String mess = "订阅失败";
														try {
															// 发出HTTP request
															httpRequest
																	.setEntity(new UrlEncodedFormEntity(
																			params,
																			"UTF-8"));
															// 取得HTTP response
															HttpResponse httpResponse = new DefaultHttpClient()
																	.execute(httpRequest);
															// 若状态码为200 ok
															if (httpResponse
																	.getStatusLine()
																	.getStatusCode() == 200) {
																// 取出回应字符串
																String strResult = EntityUtils
																		.toString(httpResponse
																				.getEntity());
																Log.i("test111111111111",
																		strResult);
																mess = "订阅成功";
															}

														} catch (ClientProtocolException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														} catch (Exception e) {
															e.printStackTrace();
														}
														final String shown = mess;
														messageListener.post(new Runnable() { public void run() {
														showDialog(shown);
														}});
														}}.start();

													}
												})
										.setNegativeButton(
												"取 消",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create();
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.description.setVisibility(View.VISIBLE);
				holder.promotion_order.setVisibility(View.GONE);
				// position - 1 maps the row to its list index; for example, row 1 shows
				// promotionList.get(0).
				holder.title.setText(promotionList.get(position - 1).getPn());
				holder.description.setText(promotionList.get(position - 1)
						.getPmd());
				// A null bitmap falls back to the shop_pic image, which is decoded once in the
				// constructor.
				Bitmap mIcon = UserConst.returnBitMap(
						Configuration.ruby_domain
								+ promotionList.get(position - 1).getPmg(),
						UserConst.MIDDLE_SIZE);
				if (null == mIcon) {
					holder.icon.setImageBitmap(defaultIcon);
				} else {
					holder.icon.setImageBitmap(mIcon);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView description;
			Button promotion_order;
		}
	}

	/**
	 * Comments adapter: row 0 is a post button whose text follows ssf. Rows 1..n each show a
	 * comment with its star grade, its reply count and a reply button.
	 */
	private class EfficientAdapter3 extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private Bitmap defaultIcon;

		public EfficientAdapter3(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.tx2);
		}

		public int getCount() {
			return commentList.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * position is final because the reply listener reads it later to pick the comment. A new
		 * listener is set on every bind, so the captured position always matches the current row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_list, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.userName);
				holder.message = (TextView) convertView
						.findViewById(R.id.userMessage);
				holder.time = (TextView) convertView.findViewById(R.id.userTime);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.userImage);
				holder.has_replay_img = (ImageView) convertView
						.findViewById(R.id.has_replay_img);
				holder.starLayout = (LinearLayout) convertView
						.findViewById(R.id.starLayout);
				holder.comment = (Button) convertView.findViewById(R.id.comment);
				holder.reply = (Button) convertView.findViewById(R.id.reply);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				holder.name.setVisibility(View.GONE);
				holder.message.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.has_replay_img.setVisibility(View.GONE);
				holder.starLayout.setVisibility(View.GONE);
				holder.reply.setVisibility(View.GONE);
				holder.comment.setVisibility(View.VISIBLE);

				// Matches the tab relabel in handleMessage: with ssf "1" the post button offers a
				// guide instead of a review.
				if (!TextUtils.isEmpty(ssf) && "1".equals(ssf)) {
					holder.comment.setText("发表攻略");
				} else {
					holder.comment.setText("发表点评");
				}

				holder.comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
							try {
								Intent intent = new Intent();
								intent.setClass(
										EfficientAdapter3.this.context,
										CommentActivity.class);
								intent.putExtra("type", "1");
								intent.putExtra("reply_type", "0");
								intent.putExtra("bid", shop.getBi());
								String buttonText = "点 评";
								if (!TextUtils.isEmpty(ssf) && "1".equals(ssf)) {
									buttonText = "发表攻略";
								}
								intent.putExtra("comment_tip", shop.getBn());
								intent.putExtra("button_text", buttonText);
								EfficientAdapter3.this.context
										.startActivity(intent);
							} catch (Exception e) {
							}
						}

					}
				});
			} else {
				holder.name.setVisibility(View.VISIBLE);
				holder.message.setVisibility(View.VISIBLE);
				holder.time.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				// The reply marker shows only when the comment's cmmg field is non-empty.
				if (!TextUtils.isEmpty(commentList.get(position - 1).getCmmg())) {
					holder.has_replay_img.setVisibility(View.VISIBLE);
				} else {
					holder.has_replay_img.setVisibility(View.GONE);
				}
				holder.starLayout.setVisibility(View.VISIBLE);
				holder.comment.setVisibility(View.GONE);
				holder.reply.setVisibility(View.VISIBLE);
				holder.reply.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
							try {
								Intent intent = new Intent();
								intent.setClass(
										EfficientAdapter3.this.context,
										ReplyActivity.class);
								intent.putExtra("type", "1");
								intent.putExtra("rid",
										commentList
												.get(position - 1));
								EfficientAdapter3.this.context
										.startActivity(intent);
							} catch (Exception e) {
							}
						}
					}
				});
				String star = commentList.get(position - 1).getG();
				// starLayout is cleared and rebuilt only when the grade is non-empty; with an
				// empty grade it keeps what it held before. A grade that is not a number is caught
				// after the layout has been cleared, which leaves it empty.
				if (!TextUtils.isEmpty(star)) {
					try {
						holder.starLayout.removeAllViews();
						int stars = Integer.valueOf(star);
						// The grade is counted in half stars. For example 7 gives fullStars = 3 full stars
						// and halfStar = 1 half star.
						int fullStars = stars / 2;
						int halfStar = stars % 2;
						for (int i = 0; i < fullStars; i++) {
							ImageView child = new ImageView(context);
							child.setBackgroundResource(R.drawable.star_full);
							holder.starLayout.addView(child);
						}
						if (1 == halfStar) {
							ImageView child = new ImageView(context);
							child.setBackgroundResource(R.drawable.star_half);
							holder.starLayout.addView(child);
						}
						// Gray stars fill the row up to five. For a grade of 7 the loop runs i = 3
						// only, adding one gray star after 3 full stars and 1 half star. For 10 it
						// adds none, and a grade above 10 gives more than five full stars and no
						// gray ones.
						for (int i = fullStars; i < 5 - halfStar; i++) {
							ImageView child = new ImageView(context);
							child.setBackgroundResource(R.drawable.star_gray);
							holder.starLayout.addView(child);
						}
					} catch (Exception e) {
					}
				}
				holder.name.setText(commentList.get(position - 1).getUn());
				holder.message.setText(commentList.get(position - 1).getMd());
				holder.time.setText(commentList.get(position - 1).getT_d());
				holder.reply.setText(commentList.get(position - 1).getR_c());

				Bitmap mIcon = UserConst.returnBitMap(
						Configuration.ruby_domain
								+ commentList.get(position - 1).getUmg(),
						UserConst.SMALL_SIZE);
				if (null == mIcon) {
					holder.icon.setImageBitmap(defaultIcon);
				} else {
					holder.icon.setImageBitmap(mIcon);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView message;
			TextView time;
			ImageView icon;
			LinearLayout starLayout;
			Button comment;
			Button reply;
			ImageView has_replay_img;
		}
	}

	/**
	 * Current owner of the business, filled by the details load and by a purchase result. An empty
	 * user id means the business has no owner.
	 */
	private Master master = new Master();

	/**
	 * Visitors adapter: row 0 is the owner row with a buy or decorate button, and rows 1..n are
	 * visitors shifted by one.
	 */
	private class EfficientAdapter4 extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap defaultIcon;

		public EfficientAdapter4(Context context) {
			mInflater = LayoutInflater.from(context);
			defaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.tx2);
		}

		public int getCount() {
			return visitorList.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vister_list, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.userImage);
				holder.name = (TextView) convertView
						.findViewById(R.id.userName);
				holder.time = (TextView) convertView.findViewById(R.id.userTime);
				holder.buyerImage = (ImageView) convertView
						.findViewById(R.id.buyerImage);
				holder.buyBtn = (Button) convertView
						.findViewById(R.id.buyBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				// With an owner, the name opens that user's profile and the status text is
				// tomato-colored. Without one, the fixed no-owner texts are shown in black.
				if (!TextUtils.isEmpty(master.getUi())) {
					holder.name.setText(master.getUn());
					holder.name.setWidth(140);
					holder.name.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
								try {
									Intent intent = new Intent();
									intent.setClass(
											LanmebexBusinessActivity.this,
											FriendActivity.class);
									intent.putExtra("userid", master.getUi());
									startActivity(intent);
								} catch (Exception e) {
								}
							}
						}
					});
					holder.time.setText(BUYER);
					holder.time.setTextColor(getResources().getColor(
							R.color.tomato));
				} else {
					holder.name.setText(NOBUYER);
					holder.time.setText(NOBUYER_MESSAGE);
					holder.time.setTextColor(getResources().getColor(
							R.color.black));
				}
				Bitmap mIcon = UserConst.returnBitMap(
						Configuration.ruby_domain + master.getUmg(), UserConst.SMALL_SIZE);

				if (null == mIcon) {
					holder.icon.setImageBitmap(defaultIcon);
				} else {
					holder.icon.setImageBitmap(mIcon);
				}
				// Row 0 restores the 35-pixel badge width that visitor rows set to 0, because the
				// same view may be recycled between the two kinds of row.
				holder.buyerImage.getLayoutParams().width = 35;
				holder.buyerImage.setVisibility(View.VISIBLE);
				holder.buyBtn.setVisibility(View.VISIBLE);
				// The button offers decorating when the current user is the owner and buying
				// otherwise. Both launch with startActivityForResult so onActivityResult can merge
				// the outcome.
				if (!TextUtils.isEmpty(master.getUi())
						&& LanmebexUtil.getUserID(LanmebexBusinessActivity.this)
								.equals(master.getUi())) {
					holder.buyBtn.setText("装 修");
					holder.buyBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (LanmebexUtil.isRegist(LanmebexBusinessActivity.this)) {
								try {
									Intent intent = new Intent();
									intent.setClass(
											LanmebexBusinessActivity.this,
											LanmebexDecorationActivity.class);
									intent.putExtra("bid", bid);
									intent.putExtra("bimage", shop.getBmg());
									intent.putExtra("bname", shop.getBn());
									intent.putExtra("address", shop.getBa());
									intent.putExtra("phone", shop.getBp());
									intent.putExtra("description", shop.getBd());
									startActivityForResult(intent,
											UPDATA_IMAGE_DEC);
								} catch (Exception e) {
								}
							}
						}
					});
				} else {
					holder.buyBtn.setText("买 地");
					holder.buyBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean regist = LanmebexUtil
									.isRegist(LanmebexBusinessActivity.this);
							try {
								if (regist) {
									Intent intent = new Intent();
									intent.setClass(
											LanmebexBusinessActivity.this,
											LanmebexBuyerActivity.class);
									intent.putExtra("bid", bid);
									intent.putExtra("business_icon",
											Configuration.ruby_domain
													+ shop.getBmg());
									intent.putExtra("business_name",
											shop.getBn());
									intent.putExtra("business_addr",
											shop.getBa());
									intent.putExtra("business_tele",
											shop.getBp());
									// The buy screen receives the same owner texts that row 0
									// shows, chosen by whether master has a user id.
									if (!TextUtils.isEmpty(master.getUi())) {
										intent.putExtra("master_name",
												master.getUn());
										intent.putExtra("master_message",
												BUYER);
									} else {
										intent.putExtra("master_name",
												NOBUYER);
										intent.putExtra("master_message",
												NOBUYER_MESSAGE);
									}
									intent.putExtra("master_icon",
											Configuration.ruby_domain
													+ master.getUmg());
									startActivityForResult(intent,
											UPDATA_IMAGE_BUY);
								}
							} catch (Exception e) {
							}
						}
					});
				}

			} else {
				// A recycled owner row leaves its name listener, which would open the owner's
				// profile and keep the tap from the row.
				holder.name.setOnClickListener(null);
				holder.name.setClickable(false);
				holder.buyBtn.setVisibility(View.INVISIBLE);
				// Visitor rows collapse the badge to width 0. The button is only made INVISIBLE,
				// so it keeps its space in the row.
				holder.buyerImage.getLayoutParams().width = 0;
				holder.buyerImage.setVisibility(View.INVISIBLE);

				Bitmap mIcon = UserConst.returnBitMap(
						Configuration.ruby_domain
								+ visitorList.get(position - 1).getUmg(),
						UserConst.SMALL_SIZE);
				if (null == mIcon) {
					holder.icon.setImageBitmap(defaultIcon);
				} else {
					holder.icon.setImageBitmap(mIcon);
				}
				holder.name.setText(visitorList.get(position - 1).getUn());
				holder.time.setText(visitorList.get(position - 1).getT_d());
				holder.time.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView time;
			ImageView buyerImage;
			Button buyBtn;
		}
	}

	/**
	 * Builds a one-element list for the fallback map screen. If lat or lon is not a number,
	 * parseDouble throws and an empty list is returned.
	 */
	private ArrayList<StoreLocationBean> getPlacemark() {
		ArrayList<StoreLocationBean> returnPlace = new ArrayList<StoreLocationBean>();
		try {

			StoreLocationBean store = new StoreLocationBean();
			store.setId(shop.getBi());
			store.setName(shop.getBn());
			store.setDLat(Double.parseDouble(shop.getLat()));
			store.setDLng(Double.parseDouble(shop.getLon()));
			store.setAddress(shop.getBa());
			store.setDesc(shop.getBd());
			store.setTelephone(shop.getBp());
			returnPlace.add(store);
		} catch (Exception e) {
		}
		return returnPlace;
	}

	/**
	 * Info dialog showing the given message, with one button that only closes it. After a
	 * subscription it is reached on the main thread through messageListener.post.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(LanmebexBusinessActivity.this)
				.setTitle("提示消息")
				.setMessage(mess)
				.setNegativeButton("确 定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private GestureDetector mGestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets the list handle a touch itself whenever no listener
		// method claims it. Because onDown returns false, down events reach the list.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 滑到列表底部时加载下一页
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Any fling in any direction counts once the last row is visible. For example, with 11
		// rows and a last visible position of 10, cnt == lvp + 1. The counter is pre-incremented,
		// so the first fling after a page-1 load asks for page 2 and appends it.
		int lvp = listView.getLastVisiblePosition();
		int cnt = listView.getCount();
		if (cnt == lvp + 1) {
			if (1 == tab_index) {
				tab_url[1] = Configuration.GET_BUSINESS_URL + "&userid="
						+ userid + "&bid=" + bid + "&type=3"
						+ "&promotion_page=" + (++promotion_page)
						+ "&promotion_size=" + promotion_size;
				work(tab_url[tab_index], true);
			} else if (2 == tab_index) {
				tab_url[2] = Configuration.GET_BUSINESS_URL + "&userid="
						+ userid + "&bid=" + bid + "&type=4" + "&comment_page="
						+ (++comment_page) + "&comment_size=" + comment_size;
				work(tab_url[tab_index], true);
			} else if (3 == tab_index) {
				tab_url[3] = Configuration.GET_BUSINESS_URL + "&userid="
						+ userid + "&bid=" + bid + "&type=2" + "&visitor_page="
						+ (++visitor_page) + "&visitor_size=" + visitor_size;
				work(tab_url[tab_index], true);
			}
		}
		// Returns true for every fling, even when no page load starts.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private boolean formGame;// 是否从游戏页面过来
	private boolean isAnimShow1;// 金币动画是否已显示
	private AbsoluteLayout AbsoluteLayout01;

	/**
	 * Picks one of five coin drawables by name: Math.random() * 5, truncated, gives an index from
	 * 0 to 4. getIdentifier returns 0 when no drawable has that name.
	 */
	private int getGoldDrawable() {
		int index = (int) (Math.random() * 5);
		return getResources().getIdentifier("gold_coin_" + index, "drawable",
				getPackageName());
	}

	private void addResourceDrawable() {
		ImageView view = new ImageView(this);
		Drawable d = getResources().getDrawable(getGoldDrawable());
		view.setBackgroundDrawable(d);

		// x keeps the coin inside a 320-pixel-wide area; for a 40-pixel coin, x runs from 0 to
		// 279. y starts 50 to 79 pixels above the top, so each coin falls in from outside the
		// view.
		int x = (int) (Math.random() * (320 - d.getIntrinsicWidth()));
		int y = -50 - (int) (Math.random() * 30);

		// Fall time is 500 to 1999 ms, so the coins land at different moments.
		int time = (int) (Math.random() * 1500) + 500;

		// The coin is laid out at (x, y), so it moves from there down to 480.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 480 - y);
		// For y = -60 the vertical offset is 540, so the coin travels from 60 pixels above the top
		// down to 480.
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setDuration(time);
		view.setAnimation(translate);

		view.setLayoutParams(new AbsoluteLayout.LayoutParams(d
				.getIntrinsicWidth(), d.getIntrinsicHeight(), x, y));

		AbsoluteLayout01.addView(view);
	}

	/**
	 * Shows the gold amount as a large label at a fixed spot (100, 200), sized 180 by 80, and
	 * animates it with arr_list1. When the animation ends the text is cleared, but the view stays
	 * in AbsoluteLayout01.
	 */
	private void addShowTip(String text) {
		final TextView view = new TextView(this);
		view.setText(text);
		view.setTextColor(getResources().getColor(R.color.tomato));
		view.setTextSize(60f);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.arr_list1);

		view.setAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setText("");
			}
		});
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 80, 100, 200));

		AbsoluteLayout01.addView(view);
	}
}
