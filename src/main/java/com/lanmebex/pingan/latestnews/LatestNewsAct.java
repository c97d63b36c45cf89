/*
 * Shows two tabs of news rows that are downloaded as XML, with one list and one adapter for each
 * tab. It loads more rows when the user flings at the end of the list. work() shows the progress
 * bar and starts a TaskWork thread, which parses the reply with LatestNewsHandler. TaskWork then
 * posts a block to the main thread that replaces or extends friendList1 or friendList2 and passes
 * TASK_COMPLETE to messageListener, which picks the adapter and hides the bar. The tab buttons,
 * onFling and onActivityResult each rebuild the tab's URL from uid and its page counter before
 * they call work().
 */
package com.lanmebex.pingan.latestnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.latestnews.bean.LatestNewsBean;
import com.lanmebex.pingan.latestnews.newsreplay.NewsReplayAct;
import com.lanmebex.pingan.latestnews.parser.LatestNewsHandler;
import com.lanmebex.pingan.latestnews.recordnews.RecordNewsAct;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.UserConst;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements both listener interfaces so that touches on the list are fed to its own
 * GestureDetector; of the gesture callbacks, only onFling does any work.
 */
public class LatestNewsAct extends Activity implements OnTouchListener, OnGestureListener{
	private ImageButton backBtn;
	private ImageButton homeBtn;

	private Button Button01;
	private Button Button02;
	/**
	 * Rows for tab 0 and tab 1. A load that does not append replaces the whole list reference with
	 * the handler's list, so the adapters read these fields on every call instead of keeping their
	 * own copy.
	 */
	private List<LatestNewsBean> friendList1 = new ArrayList<LatestNewsBean>();
	private List<LatestNewsBean> friendList2 = new ArrayList<LatestNewsBean>();
	
	/**
	 * Only 0 and 1 are handled: the value picks the URL, the handler title, the list and the
	 * adapter, and any other value makes setButtonBackground and the completion branch do nothing.
	 */
	private int tab_index;
	/**
	 * The current request URL for each tab, with the page number built into it, so it is rebuilt
	 * each time that tab's page counter changes.
	 */
	private String[] tab_url = new String[2];
	private String[] inTitle = {"Placemark","message"};
	private EmptyAdapter emptyAdapter;
	/**
	 * Codes that messageListener switches on; TASK_UNCOMPLETE is sent as a message, and
	 * TASK_COMPLETE is passed straight to handleMessage.
	 */
	public static final int TASK_UNCOMPLETE = -1;
	public static final int TASK_COMPLETE = 20100528;
	
	/**
	 * Request code for RecordNewsAct; onActivityResult reloads a tab only for this code.
	 */
	public static final int COMMENT_RESULT = 20101124;
	/**
	 * Row counts sent as the page size in each tab's URL.
	 */
	public static final int friend_size = 10;
	public static final int message_size = 10;
	private String uid = "";
	/**
	 * Page counters start at 1, go back to 1 when a tab is reloaded from scratch, and only onFling
	 * raises them.
	 */
	private int friend_page = 1;
	private int message_page = 1;
	
	private GestureDetector mGestureDetector;
	private ProgressBar friendProgressBar;
	private ListView listView;
	private EfficientAdapter1 adapter1;
	private EfficientAdapter2 adapter2;

	/**
	 * Reads uid before anything else because both URLs embed it, builds both page-1 URLs, wires
	 * the views, and then starts the first load for tab 0.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		uid = LanmebexUtil.getUserID(this);
		tab_url[0] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=1"+"&friend_page="+friend_page+"&friend_size="+friend_size;
		tab_url[1] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=2"+"&message_page="+message_page+"&message_size="+message_size;
		
		// The window feature has to be requested before setContentView adds the content, or
		// Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.latest_news);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends a full back press, key down and then key up, through the activity and then
				// finishes it.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				LatestNewsAct.this.finish();
			}
		});
		homeBtn = (ImageButton) findViewById(R.id.homeBtn);
		homeBtn.setImageDrawable(this.getResources().getDrawable(R.drawable.edit_button));
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Only registered users can open the editor; the current tab goes along as a
				// string extra, and the result comes back to onActivityResult under
				// COMMENT_RESULT.
				if(LanmebexUtil.isRegist(LatestNewsAct.this)) {
					try {
						Intent i = new Intent();
						i.setClass(LatestNewsAct.this, RecordNewsAct.class);
						i.putExtra("tab_index", tab_index+"");
						startActivityForResult(i, COMMENT_RESULT);
					} catch (Exception e) {
						
					}
				}
			}
		});
		
		// The activity is the detector's listener. With long press off, a slow touch cannot turn
		// into a long press, which would stop the detector from reporting a fling when the finger
		// lifts.
		mGestureDetector = new GestureDetector(this);
        mGestureDetector.setIsLongpressEnabled(false);
		
		friendProgressBar = (ProgressBar) findViewById(R.id.friendProgressBar);
		// work() resets the bar to 0 of 100 and nothing here advances it, so in practice its
		// visibility marks a running load, and onFling reads it that way.
		friendProgressBar.setIndeterminate(false);
		
		listView = (ListView) findViewById(R.id.friendList);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Every touch on the list goes to onTouch and from there into the gesture detector.
		listView.setOnTouchListener(this);
		listView.setLongClickable(true);
		
		Button01 = (Button) findViewById(R.id.Button01);
		Button01.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				tab_index = 0;
				setButtonBackground();
				// An empty list is loaded again from page 1. Otherwise the rows already held are
				// shown: adapter1 is refreshed if the list already shows it, and a new one is
				// built when the list shows the empty adapter or tab 1's adapter.
				if(friendList1.size() == 0) {
					friend_page = 1;
					tab_url[0] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=1"+"&friend_page="+friend_page+"&friend_size="+friend_size;
					work(tab_url[tab_index],false);
				} else {
					if((adapter1 != null) && (listView.getAdapter().equals(adapter1))) {
						adapter1.notifyDataSetChanged();
					} else {
						adapter1 = new EfficientAdapter1(LatestNewsAct.this);
						listView.setAdapter(adapter1);
					}
				}
			}
		});
		Button02 = (Button) findViewById(R.id.Button02);
		Button02.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				tab_index = 1;
				setButtonBackground();
				// Same rules as the first tab, applied to friendList2, message_page and adapter2.
				if(friendList2.size() == 0) {
					message_page = 1;
					tab_url[1] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=2"+"&message_page="+message_page+"&message_size="+message_size;
					work(tab_url[tab_index],false);
				} else {
					if((adapter2 != null) && (listView.getAdapter().equals(adapter2))) {
						adapter2.notifyDataSetChanged();
					} else {
						adapter2 = new EfficientAdapter2(LatestNewsAct.this);
						listView.setAdapter(adapter2);
					}
				}
			}
		});
		
		tab_index = 0;
		setButtonBackground();
		work(tab_url[tab_index],false);
	}
	
	/**
	 * Marks the selected tab button; the other button gets the unselected background.
	 */
	private void setButtonBackground() {
		if(tab_index == 0) {
			Button01.setBackgroundResource(R.drawable.tab_in);
			Button02.setBackgroundResource(R.drawable.tab_not_in);
		}
		else if(1 == tab_index) {
			Button01.setBackgroundResource(R.drawable.tab_not_in);
			Button02.setBackgroundResource(R.drawable.tab_in);
		}
	}
	
	/**
	 * isAdd false replaces the tab's list with the parsed rows, and true appends them. The bar
	 * becomes visible here, before the thread starts, so a fling right away already sees a load in
	 * progress.
	 */
	private void work(String url,boolean isAdd) {
		friendProgressBar.setVisibility(View.VISIBLE);
     	friendProgressBar.setMax(100);
     	friendProgressBar.setProgress(0);
     	Thread work = new Thread(new TaskWork(url,isAdd));
     	work.start();
	}
	
    /**
     * Created during construction on the main thread, so it binds to the main looper, and both the
     * posted block and the sent messages run on the UI thread.
     */
    private Handler messageListener = new Handler() {
    	public void handleMessage (Message msg) {
    		switch (msg.what) {
    		case    TASK_UNCOMPLETE:
				// A failed load shows the error text in place of whichever list was shown, on
				// either tab, but leaves both row lists as they were.
				emptyAdapter = new EmptyAdapter(LatestNewsAct.this, getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
    			break;
    		case    TASK_COMPLETE:
    			// The branch follows the tab shown now, not the tab that loaded. If the user
    			// switched tabs during a load, the shown tab is the one refreshed.
    			if(tab_index==0) {
    				if(friendList1.size() == 0) {
    					// A fixed message row is shown when a finished load leaves the list with
    					// no rows.
    					emptyAdapter = new EmptyAdapter(LatestNewsAct.this,"暂无好友分享");
						listView.setAdapter(emptyAdapter);
    				} else {
    					if((adapter1 != null) && (listView.getAdapter().equals(adapter1))) {
    						adapter1.notifyDataSetChanged();
    					} else {
    						adapter1 = new EfficientAdapter1(LatestNewsAct.this);
    						listView.setAdapter(adapter1);
    					}
    				}
    			} else if(1 == tab_index) {
    				if(friendList2.size() == 0) {
    					emptyAdapter = new EmptyAdapter(LatestNewsAct.this,"暂无周边分享");
						listView.setAdapter(emptyAdapter);
    				} else {
    					if((adapter2 != null) && (listView.getAdapter().equals(adapter2))) {
    						adapter2.notifyDataSetChanged();
    					} else {
    						adapter2 = new EfficientAdapter2(LatestNewsAct.this);
    						listView.setAdapter(adapter2);
    					}
    				}
    			}
    			break;
    		}
    		// Runs after both outcomes. Hiding the bar is what lets onFling start the next page.
    		friendProgressBar.setVisibility(View.GONE);
    	}
    };
    
    /**
     * Runs on a worker thread started by work(). It downloads and parses the XML at path; the list
     * of the tab that started the load is filled on the main thread together with its adapter, so
     * the list never changes under the ListView and the UI is never touched from this thread.
     */
    public class TaskWork implements Runnable {
    	private String path;
    	private boolean isAdd;
    	// The tab that started the load; the user may switch tabs before it ends.
    	private int tab = tab_index;
    	
    	public TaskWork(String path,boolean  isAdd) {
    		this.path = path;
    		this.isAdd = isAdd;
    	}
    	
    	public void run() {
    		try {
        		// A malformed path throws here and ends in the catch below as TASK_UNCOMPLETE.
        		URL	url = new URL(path);
        		SAXParserFactory spf = SAXParserFactory.newInstance();
        		SAXParser sp = spf.newSAXParser();
        		XMLReader xr = sp.getXMLReader();
        		// Do not resolve external entities in the downloaded XML, where the parser allows it
        		try {
        			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		} catch (Exception ignored) {
        		}
        		// The handler is built with the title entry for the tab that started the load.
        		final LatestNewsHandler myExampleHandler = new LatestNewsHandler(inTitle[tab]);
        		xr.setContentHandler(myExampleHandler);
        		// The stream is closed in the finally block even if parsing throws, and that
        		// exception still reaches the outer catch.
        		InputStream in = url.openStream();
        		try {
        			xr.parse(new InputSource(in));
        		} finally {
        			in.close();
        		}
        		// Only this block, run on the main thread, changes the lists. Example: a second
        		// page of 10 rows loaded with isAdd true grows a 10-row list to 20, while isAdd
        		// false leaves just the 10 new rows.
        		messageListener.post(new Runnable() { public void run() {
        		if(tab==0) {
        			if(isAdd) {
        				friendList1.addAll(myExampleHandler.getParsedData());
        			} else {
        				friendList1 = myExampleHandler.getParsedData();
        			}
        		} else if(1 == tab) {
        			if(isAdd) {
        				friendList2.addAll(myExampleHandler.getParsedData());
        			} else {
        				friendList2 = myExampleHandler.getParsedData();
        			}
        		}
        		// Calling handleMessage directly, rather than sending a message, updates the
        		// adapter in the same main-thread step that changed the list.
        		messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
        		}});
        	} catch (Exception e) {
        		// Any failure (URL, parser setup, network or XML) sends TASK_UNCOMPLETE from this
        		// worker thread. The handler runs it on the main thread.
        		messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
        	}
    	}
    }
    
    /**
     * Binds friendList1 rows to the latest_news_detail layout and reads the list size live from
     * the activity's field.
     */
    private class EfficientAdapter1 extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap defaultIcon;
        private Context context;
        
        public EfficientAdapter1(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            this.context = context;
            mInflater = LayoutInflater.from(context);
            // The fallback icon is decoded once for each adapter instance, not once per row.
            defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tx2);
        }
        public int getCount() {
            return friendList1.size();
        }

        /**
         * Returns the position itself and not the bean; rows are bound by indexing friendList1
         * directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        /**
         * Every bind sets the texts and click listeners again, each listener capturing this row's
         * position, so a recycled row never keeps the previous row's data or targets.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
            // We only inflate a new View when the convertView supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.latest_news_detail, null);

                // Creates a ViewHolder and stores references to the child views
                
                holder = new ViewHolder();
                
                holder.name = (TextView) convertView.findViewById(R.id.userName);
                holder.title = (TextView) convertView.findViewById(R.id.userTitle);
                holder.message = (TextView) convertView.findViewById(R.id.userMessage);
                holder.time = (TextView) convertView.findViewById(R.id.userTime);
                holder.icon = (ImageView) convertView.findViewById(R.id.userImage);
                holder.reply = (Button) convertView.findViewById(R.id.reply); 
                holder.replyImage = (ImageView) convertView.findViewById(R.id.replyImageId); 
                
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.reply.setText(friendList1.get(position).getReply_count());
            holder.reply.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		if(LanmebexUtil.isRegist(LatestNewsAct.this)) {
            			try {
            				Intent intent = new Intent();
            				intent.setClass(LatestNewsAct.this, NewsReplayAct.class);
            				intent.putExtra("type", "1");
            				// Passes the row's bean as a Serializable extra under "rid", with type
            				// "1", to the reply screen.
            				intent.putExtra("rid", (Serializable) friendList1.get(position));
            				startActivity(intent);
            			} catch (Exception e) {
            				
            			}
            		}
            	}
            });
            
            holder.name.setText(friendList1.get(position).getUser_name());
            holder.name.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		if(LanmebexUtil.isRegist(LatestNewsAct.this)) {
            			try {
            				Intent intent = new Intent();
            				// Opens FriendActivity for the row's user through the context given to
            				// the adapter, which is this activity.
            				intent.putExtra("userid", friendList1.get(position).getUser_id());
            				intent.setClass(context, FriendActivity.class);
            	    		context.startActivity(intent);
        				} catch (Exception e) {
        					
        				}
            		}
            	}
            });
            holder.title.setText(friendList1.get(position).getB_name());
            holder.message.setText(friendList1.get(position).getDescription());
            holder.time.setText(friendList1.get(position).getTime_display());
            
            // The icon URL is ruby_domain followed by the row's icon path. UserConst.returnBitMap
            // is called on each bind on the main thread, and a null result falls back to the
            // default icon.
            Bitmap mIcon = UserConst.returnBitMap(Configuration.ruby_domain+friendList1.get(position).getIcon(),UserConst.SMALL_SIZE);
            if (mIcon == null) {
            	holder.icon.setImageBitmap(defaultIcon);
	        } else {
	        	holder.icon.setImageBitmap(mIcon);
	        }
            // The reply image shows whenever the value is not exactly the empty string; a null
            // value also makes it visible, because "".equals(null) is false.
            if(!"".equals(friendList1.get(position).getReply_image())) {
        		holder.replyImage.setVisibility(View.VISIBLE);
        	} else {
        		holder.replyImage.setVisibility(View.GONE);
        	}
            return convertView;
        }

        /**
         * Stored as the row view's tag, so a recycled row reaches its child views without another
         * findViewById.
         */
        class ViewHolder {
        	TextView name;
        	TextView title;
        	TextView message;
        	TextView time;
        	ImageView icon;
        	ImageView replyImage;
        	Button reply;
        }
    }	
    
    /**
     * Works like EfficientAdapter1 with the same row layout and extras, but it reads friendList2.
     */
    private class EfficientAdapter2 extends BaseAdapter {
        private LayoutInflater mInflater;
        private Bitmap defaultIcon;
        private Context context;
        
        public EfficientAdapter2(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            this.context = context;
            mInflater = LayoutInflater.from(context);
            defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.tx2);
        }
        public int getCount() {
            return friendList2.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need to reinflate it.
            // We only inflate a new View when the convertView supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.latest_news_detail, null);

                // Creates a ViewHolder and stores references to the child views
                
                holder = new ViewHolder();
                
                holder.name = (TextView) convertView.findViewById(R.id.userName);
                holder.title = (TextView) convertView.findViewById(R.id.userTitle);
                holder.message = (TextView) convertView.findViewById(R.id.userMessage);
                holder.time = (TextView) convertView.findViewById(R.id.userTime);
                holder.icon = (ImageView) convertView.findViewById(R.id.userImage);
                holder.reply = (Button) convertView.findViewById(R.id.reply);
                holder.replyImage = (ImageView) convertView.findViewById(R.id.replyImageId); 
                
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.reply.setText(friendList2.get(position).getReply_count());
            holder.reply.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		if(LanmebexUtil.isRegist(LatestNewsAct.this)) {
            			try {
            				Intent intent = new Intent();
            				intent.setClass(LatestNewsAct.this, NewsReplayAct.class);
            				intent.putExtra("type", "1");
            				intent.putExtra("rid", (Serializable) friendList2.get(position));
            				startActivity(intent);
            			} catch (Exception e) {
            				
            			}
            		}
            	}
            });
            
            holder.name.setText(friendList2.get(position).getUser_name());
            holder.name.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		if(LanmebexUtil.isRegist(LatestNewsAct.this)) {
	            		try {
	        				Intent intent = new Intent();
	        				intent.putExtra("userid", friendList2.get(position).getUser_id());
	        				intent.setClass(context, FriendActivity.class);
	        	    		context.startActivity(intent);
	    				} catch (Exception e) {
	    					
	    				}
            		}
            	}
            });
            holder.title.setText(friendList2.get(position).getB_name());
            holder.message.setText(friendList2.get(position).getDescription());
            holder.time.setText(friendList2.get(position).getTime_display());
            
            Bitmap mIcon = UserConst.returnBitMap(Configuration.ruby_domain+friendList2.get(position).getIcon(),UserConst.SMALL_SIZE);
            if (mIcon == null) {
            	holder.icon.setImageBitmap(defaultIcon);
	        } else {
	        	holder.icon.setImageBitmap(mIcon);
	        }
            
            if(!"".equals(friendList2.get(position).getReply_image())) {
            	holder.replyImage.setVisibility(View.VISIBLE);
        	} else {
        		holder.replyImage.setVisibility(View.GONE);
        	}
            
            return convertView;
        }

        class ViewHolder {
        	TextView name;
        	TextView title;
        	TextView message;
        	TextView time;
        	ImageView icon;
        	ImageView replyImage;
        	Button reply;
        }
    }

	/**
	 * Returning false leaves the down event unconsumed by onTouch, so the ListView still handles
	 * scrolling and clicks itself.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// Loads the next page only when the last row is visible and no load is running (the
		// progress bar shows). Example: 10 rows with last visible position 9 gives 9 + 1 == 10,
		// so the page counter goes 1 -> 2 and the results are appended. It returns true either way.
		int lvp= listView.getLastVisiblePosition();
		int cnt = listView.getCount();
		// Both conditions must hold: the last row is on screen and the bar is hidden. The second
		// stops a fling during a load from raising the page counter twice.
		if(cnt==(lvp+1) && friendProgressBar.getVisibility() != View.VISIBLE) {
			if(tab_index==0) {
				friend_page += 1;
				tab_url[0] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=1"+"&friend_page="+friend_page+"&friend_size="+friend_size;
			} else if(1 == tab_index) {
				message_page += 1;
				tab_url[1] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=2"+"&message_page="+message_page+"&message_size="+message_size;
			}
			// TaskWork stores the tab_index current at this moment, so its rows go into this tab
			// even if the user switches tabs before the load ends.
			work(tab_url[tab_index],true);
		}
		return true;
	}

	/**
	 * Never called while long press is disabled on the detector.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Scrolling is left to the ListView; returning false keeps the move unconsumed.
	 */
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

	/**
	 * Whatever the detector returns becomes this listener's result: false for down and scroll
	 * moves, and true once a fling is reported.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Acts only on RESULT_OK with non-null data for COMMENT_RESULT. tab_index is taken from the
	 * intent that started this activity, not from data. It then reloads that tab from page 1 and
	 * replaces that tab's list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		if(resultCode == RESULT_OK) {
			if(data != null) {
				switch (requestCode) {
				case COMMENT_RESULT:
					// A missing or empty extra leaves tab_index as it is. With null,
					// "".equals(null) is false, so the first test passes and the null check then
					// stops it.
					if(!"".equals(getIntent().getStringExtra("tab_index")) && getIntent().getStringExtra("tab_index")!= null) {
						tab_index = Integer.parseInt(getIntent().getStringExtra("tab_index"));
					}
					if(tab_index==0) {
						friend_page = 1;
						tab_url[0] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=1"+"&friend_page="+friend_page+"&friend_size="+friend_size;
					} else if(1 == tab_index) {
						message_page = 1;
						tab_url[1] = Configuration.GET_USER_LIST_URL2+"&userid="+uid+"&type=2"+"&message_page="+message_page+"&message_size="+message_size;
					}
					// Reloads with isAdd false, so the chosen tab's list is replaced by page 1
					// instead of extended.
					work(tab_url[tab_index],false);
					break;
				}
			}
		}
	}
}
