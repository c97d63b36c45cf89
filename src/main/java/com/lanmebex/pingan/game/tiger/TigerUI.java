/*
 * Runs a three-reel slot-machine screen whose spin outcomes come from rows preloaded into
 * TigerLoadNet, while the coin total, bet and bet ceiling live in static fields. onCreate shows a
 * progress dialog and starts TaskWork1 on a worker thread; its status code goes to
 * messageListener, which on success swaps in the game layout and wires views, sounds and labels.
 * Start advances TigerLoadNet.tigerRateIndex and spins each reel with a linear then a decelerating
 * animation. Only the third reel's finish settles the payout, appends to the bets buffer and,
 * every return_times spins, posts that buffer through doPost. The other workers fetch XML for reel
 * taps, cheer messages and picture groups, and report back through the two Handlers, which dismiss
 * pDialog.
 */
package com.lanmebex.pingan.game.tiger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.around.LanmebexAroundMe;
import com.lanmebex.pingan.friend.FriendActivity;
import com.lanmebex.pingan.friend.bean.User;
import com.lanmebex.pingan.friend.bean.UserHandler;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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

public class TigerUI extends Activity{
	//大额限制
	public static final int HIGH_AREA=30000;
	//小额限制
	public static final int LOW_AREA=300;
	
	/**
	 * Keys into soundPoolMap; initSounds maps each one to the id that SoundPool.load returns.
	 */
	public static final int SOUND_PLAY=1;
	public static final int SOUND_STOP=2;
	public static final int SOUND_SWIN=3;
	
	/**
	 * Message codes handled by messageListener; the state_03 and state_04 results share
	 * TASK1_STATE0304_UNCOMPLETE, which opens the reset dialog rather than the closing one.
	 */
	public static final int TASK1_COMPLETE=20100621;
	public static final int TASK1_STATE0304_UNCOMPLETE = 20100304;
	public static final int TASK1_STATE_UNCOMPLETE = -196;
	public static final int TASK1_UNCOMPLETE=-1;
	public static final int TASK2_COMPLETE=20100625;
	public static final int TASK2_UNCOMPLETE=-2;
	public static final int TASK3_COMPLETE=20100630;
	public static final int TASK3_UNCOMPLETE=-3;
	/**
	 * These three codes go to moveToUserListener, not messageListener.
	 */
	public static final int MoveToUser_COMPLETE=20100708;
	public static final int MoveToURL_COMPLETE=20100709;
	public static final int MoveTo_UNCOMPLETE=-4;
	
	//滚动喝彩界面
	public static final int REQUEST_ROAR=109;
	//前往图片大分类界面
	public static final int REQUEST_GROUP = 119;
	
	//下注数
	public static int bet=100;
	//投注上限,300为小额,30000为大额
	public static int maxBet=LOW_AREA;
	//当前拥有宝宝币数
	private static long total;
	
	/**
	 * Ratio of the current to the maximum music-stream volume, in 0..1, computed once in
	 * initSounds; for example 9 of 15 gives 0.6 for both channels.
	 */
	private float volume; // 当前音量值
	private SoundPool soundPool = null; // 声音池
	/**
	 * Set to null in onDestroy, after which playSound must not be called.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>(); // 存放声音ID集合
	/**
	 * Static because the static methods setTextBet and setChangeArea write to these two labels;
	 * they are assigned only once the game layout is in place.
	 */
	private static TextView coinNumTextView;
	private static TextView coinTotalTextView;
	private TextView getCoinTextView;
	//奖池总额
	private TextView totalcoin;
	/**
	 * Written by the TaskWork2 worker before it sends TASK2_COMPLETE and read on the main thread
	 * in that case.
	 */
	private List<String> messageList;
	/** 滚动区域*/
	private ViewFlipper mFlipper; 
	
	/**
	 * Reassigned each time a load starts, so a Handler dismisses whichever dialog was shown last.
	 */
	private ProgressDialog pDialog;
	private ImageButton coinButton;
	private ImageButton roarButton;
	private ImageButton setButton;
	private ImageButton startButton;
	private ImageView switchView01;
	private ImageView switchView02;
	private ImageView switchView03;
	private TigerView tigerView1;
	private TigerView tigerView2;
	private TigerView tigerView3;
	/**
	 * Gates reel taps; startEnabled sets it false during a spin and true when the last reel stops.
	 */
	private boolean isViewEnabled;
	private AbsoluteLayout AbsoluteLayout01;
	private TextView showTip;
	/**
	 * Static results written by TaskWork (type "3" and "5") just before it sends its message, then
	 * read by moveToUserListener.
	 */
	private static String tigerURL;
	/**
	 * Kept in a field because messageListener reads its description for the failure dialogs.
	 */
	private TigerHandler myHandler;
	private static User user;
	
	/**
	 * Label prefix that setTextJack puts before the jackpot number.
	 */
	public static final String jack="奖池总额：";
	
	/**
	 * Written by TaskWork3; only imageChagPics is used afterwards, handed to TigerLoadNet.mPicID
	 * on TASK3_COMPLETE.
	 */
	private List<String> imageChagUrlList;
	private String imageChagGrpNo;
	private Bitmap[] imageChagPics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.main_tiger_gz);
		// Indeterminate and not cancelable, so the user waits until TaskWork1 reports; its window
		// alpha is then lowered to 0.5.
		pDialog = ProgressDialog.show(this, getString(R.string.progress_dialog_title),getString(R.string.progress_dialog_message), true,false);
		WindowManager.LayoutParams lp = pDialog.getWindow().getAttributes();
		lp.alpha = 0.5f;
		pDialog.getWindow().setAttributes(lp);
		
		// The init XML is fetched off the main thread; the game layout and views exist only after
		// TASK1_COMPLETE.
		Thread work = new Thread(new TaskWork1(TigerUI.this,false));
		work.start();
	}
	
	/** 初始化声音 */
	private void initSounds() {
		// Called only from TASK1_COMPLETE, so soundPool is null until initialisation succeeds;
		// each load returns an id kept under its SOUND_* key.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap.clear();
		soundPoolMap.put(SOUND_PLAY, soundPool.load(this, R.raw.play, 1));
		soundPoolMap.put(SOUND_STOP, soundPool.load(this, R.raw.stop, 1));
		soundPoolMap.put(SOUND_SWIN, soundPool.load(this, R.raw.swin, 1));
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Both volumes are floats, so the division is not integer division.
		volume = streamVolumeCurrent / streamVolumeMax;
	}
	/** 根据ID播放声音 */
	public int playSound(int sound) {
		// Plays at equal left and right volume, priority 1, no loop and normal rate; SoundPool
		// returns the stream id, or 0 if it could not play.
		return soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
	}
	
	/**
	 * Runs whenever the activity leaves the screen, including when it opens the help, cheer or
	 * picture screens, so these TigerLoadNet counters start over after each such return.
	 */
	@Override
	protected void onStop() {
		//将所有的数值清零
		TigerLoadNet.winCount=0;
		TigerLoadNet.loseCount=0;
		TigerLoadNet.isWinLastTime=0;
		TigerLoadNet.times=0;
		super.onStop();
	}


	//初始化控件显示
	private void initiaView(){
		
		// This layout is the overlay that the falling coins are added to and cleared from.
		AbsoluteLayout01 = (AbsoluteLayout)findViewById(R.id.AbsoluteLayout01);
		
		// initiaImageView must follow initiaTextView order-wise only for readability, but
		// initiaRoarView starts a worker, so it comes last after every view is found.
		initiaTigerView();
		initiaTextView();
		initiaImageView();
		initiaButton();
		initiaRoarView();
		
	}
	
	private void addResourceDrawable(){
		ImageView view =new ImageView(this);
		Drawable d = getResources().getDrawable(getGoldDrawable());
		view.setBackgroundDrawable(d);
		// x is random in [0, 320 - coin width); with a 40-pixel coin it falls in 0..279. y lies in
		// -79..-50, above the top edge, and the duration in 500..1999 ms.
		int x = (int)(Math.random()*(320-d.getIntrinsicWidth()));
		int y = -50 - (int)(Math.random()*(30));
		int time = (int)(Math.random()*(1500))+500;
		// The view already sits at x,y, so the animation only moves it down to y 480.
		TranslateAnimation translate = new TranslateAnimation(0,0,0, 480-y);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setDuration(time);
		view.setAnimation(translate);
		// The view is placed at its intrinsic size at x,y; the animation set above starts once the
		// view is drawn.
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(d.getIntrinsicWidth(),d.getIntrinsicHeight(),x,y));
		AbsoluteLayout01.addView(view);
	}
	
	//通过随机数 返回金币资源ＩＤ
	private int getGoldDrawable(){
		//生成一个5以内的随机数
		int i =(int)(Math.random()*5);
		// i is 0..4, so this resolves drawables named gold_coin_0 to gold_coin_4; getIdentifier
		// gives 0 when no such name exists.
		return getResources().getIdentifier("gold_coin_"+i, "drawable", getPackageName());
	}
	
	
	private void initiaTigerView(){
		
		// Each reel opens the picture shown in its own column of the current rate row, and only
		// while no spin is running.
		tigerView1 = (TigerView) findViewById(R.id.imageView01);
		tigerView1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isViewEnabled){
					moveToPage(0);
				}
			}
		});
		tigerView2 = (TigerView) findViewById(R.id.imageView02);
		tigerView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isViewEnabled){
					moveToPage(1);
				}
			}
		});
		tigerView3 = (TigerView) findViewById(R.id.imageView03);
		tigerView3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isViewEnabled){
					moveToPage(2);
				}
			}
		});
	}
	
	private void initiaTextView(){
		
		showTip=(TextView)findViewById(R.id.showTip);
		
		// Found after setContentView(main_tiger) in TASK1_COMPLETE; the loading layout does not
		// hold these ids.
		coinNumTextView = (TextView) findViewById(R.id.coinNumTextView);
		coinTotalTextView = (TextView)findViewById(R.id.coinTotalTextView);
		getCoinTextView = (TextView)findViewById(R.id.getCoinTextView);
		
		//奖池总额
		totalcoin = (TextView)findViewById(R.id.totalcoin);
	}
	
	private void initiaImageView(){
		switchView01 = (ImageView) findViewById(R.id.switchView01);
		switchView02 = (ImageView) findViewById(R.id.switchView02);
		switchView03 = (ImageView) findViewById(R.id.switchView03);

		// State 0 hides all three lamps.
		setSwitchState(0);
	}
	
	private void initiaRoarView(){
		
		mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		// New pages slide up in and the old ones slide up out.
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in)); 
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		//滚动消息
        Thread work = new Thread(new TaskWork2(Configuration.GET_MESSAGE_URL+"&userid="+LanmebexUtil.getUserID(this)));
		work.start();
		}
	/**
	 * 设置开关灯状态
	 * @param state
	 */
	private void setSwitchState(int state){
		// Reads the low three bits of state; bit 0 drives switchView03, bit 1 switchView02 and bit
		// 2 switchView01. For example state 5 (binary 101) shows 01 and 03 and hides 02; higher
		// bits are ignored because the loop stops after three.
		int[] lampBits= new int[3];
		int i=0;
		while(state!=0 && i!=3){
			if(state%2==1){
				lampBits[i]=1;
			}
			i++;
			state=state>>1;
		}
		if(lampBits[2]==1){
			switchView01.setVisibility(View.VISIBLE);
			switchView01.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		}else{
			switchView01.setVisibility(View.INVISIBLE);
		}
		if(lampBits[1]==1){
			switchView02.setVisibility(View.VISIBLE);
			switchView02.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		}else{
			switchView02.setVisibility(View.INVISIBLE);
		}
		if(lampBits[0]==1){
			switchView03.setVisibility(View.VISIBLE);
			switchView03.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		}else{
			switchView03.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initiaButton(){
		
		coinButton = (ImageButton) findViewById(R.id.coinButton);
		roarButton = (ImageButton) findViewById(R.id.roarButton);
		setButton = (ImageButton) findViewById(R.id.setButton);
		startButton = (ImageButton) findViewById(R.id.startButton);
		
		// All four buttons share buttonListener, which switches on the view id.
		coinButton.setOnClickListener(buttonListener);
		roarButton.setOnClickListener(buttonListener);
		setButton.setOnClickListener(buttonListener);
		startButton.setOnClickListener(buttonListener);
		
	}
	
	private void moveToPage(int i){
		// Columns 0..2 of a rate row hold 1-based picture numbers, hence the -1; a value of 3
		// selects element 2 of imageShowTypeList and imageIdList.
		String show_type=TigerLoadNet.imageShowTypeList.get(TigerLoadNet.tigerRate[TigerLoadNet.tigerRateIndex][i]-1);
		String img_id =TigerLoadNet.imageIdList.get(TigerLoadNet.tigerRate[TigerLoadNet.tigerRateIndex][i]-1);
		String url = Configuration.GET_IMAGE_INFO_URL + "&img_id=" + img_id + "&show_type=" + show_type;
		moveToPageWork(show_type,url);
	}
	
	private void moveToPageWork(String stype,String url){
		
		// Types "4", "1" and "2" open the activity directly with the URL and formGame true, and an
		// exception from startActivity is swallowed. Type "6" does nothing; any other type loads
		// the first entry (page=1, size=1) on a TaskWork thread behind a cancelable dialog.
		if("4".equals(stype)||"1".equals(stype)||"2".equals(stype)){
			try {
				Intent it = new Intent(this,LanmebexAroundMe.class);
				it.putExtra("URL", url);
				it.putExtra("formGame", true);
				startActivity(it);
			} catch (Exception e) {
			}
		}
		else if("6".equals(stype)){
			//类型6不做跳转
		}
		else{
			pDialog = ProgressDialog.show(this, getString(R.string.progress_dialog_title), getString(R.string.progress_dialog_message), true,false);
			pDialog.setCancelable(true);
			Thread work = new Thread(new TaskWork(stype,url+"&page=1&size=1"));
			work.start();
		}
	}
	
	/**
	 * Parses the XML at path with a handler chosen by type and reports through moveToUserListener;
	 * the result field is written before the message is sent, so the main thread sees it.
	 */
	public class TaskWork implements Runnable {
		private String type;
		private String path;
		

		public TaskWork(String stype,String url) {
			type=stype;
			path = url;
		}

		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();

				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();

				// Type "5" yields a user for the profile screen, type "3" a URL; any other type,
				// and any exception, sends MoveTo_UNCOMPLETE, which only dismisses the dialog.
				if("5".equals(type)){
					UserHandler myExampleHandler = new UserHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(url.openStream()));
					user=myExampleHandler.getParsedData();
					moveToUserListener.sendEmptyMessage(MoveToUser_COMPLETE);
				}
				else if("3".equals(type)){
					TigerURLHandler myExampleHandler = new TigerURLHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(url.openStream()));
					tigerURL=myExampleHandler.getParsedData();
					moveToUserListener.sendEmptyMessage(MoveToURL_COMPLETE);
				}
				else{
					moveToUserListener.sendEmptyMessage(MoveTo_UNCOMPLETE);
				}
			} catch (Exception e) {
				moveToUserListener.sendEmptyMessage(MoveTo_UNCOMPLETE);
			}
		}
	}
	
	private void startLinearAnim(final TigerView view, final long time, long speed, final int repeat, final boolean isLastView){
		// Scrolls from -getRepeatPicStartHeight() to 0. Each pass lasts repeat*90*speed ms and
		// runs repeat+1 times, so repeat 4 at speed 1 gives 5 passes of 360 ms, 1800 ms in all,
		// before the decelerate stage starts.
		Animation anim = new TranslateAnimation(0,0,-view.getRepeatPicStartHeight(),0);
		anim.setDuration(repeat*90*speed);
		anim.setRepeatCount(repeat);
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				startDecelerateAnim(view,time,isLastView);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});
		view.startAnimation(anim);
	}
	
	private void startDecelerateAnim(final TigerView view, long time, final boolean isLastView){	
		// The final stop lasts 200*time ms, 600 ms for time 3. With repeats 4, 5 and 6 the reels
		// end at about 2400, 3300 and 4380 ms, so the third reel, the one flagged isLastView,
		// stops last.
		Animation anim = new TranslateAnimation(0,0,-view.getDeceleratePicStartHeight(),0);
		anim.setDuration(200*time);
		anim.setInterpolator(new DecelerateInterpolator(1.0f));
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				if(isLastView){
					// From the usage here, index 3 of a rate row is the payout multiplier and
					// index 4 is the lamp bit pattern.
					int[] rate=TigerLoadNet.tigerRate[TigerLoadNet.tigerRateIndex];
					//判断是否宝宝提醒
					int tipResId = TigerLoadNet.setSuggest(rate[3]);//倍数
					if(tipResId!=0){
						showTipView(tipResId);
					}
					else{
						// For a win without a tip, old coins are cleared before 20 new ones fall
						// and the win sound plays.
						if(rate[3]!=0){
							//添加资源
							AbsoluteLayout01.removeAllViews();
							for(int i=0;i<20;i++){
								addResourceDrawable();
							}
							playSound(SOUND_SWIN);
						}
					}
					// Shows bet*multiplier as won, while setMoney adds bet*(multiplier-1), so the
					// stake is netted. Bet 100 at multiplier 3 shows 300 and raises total by 200;
					// multiplier 0 lowers it by 100. setTotal then refreshes the label.
					setGetCoin(bet*rate[3]);//倍数
					setMoney(rate[3]);//倍数
					setTotal(total);
					setSwitchState(rate[4]);
					
					//添加此次下注记录
					bets.append(TigerLoadNet.tigerRateIndex+1+":"+bet+",");
					
					//定次同步
					if(TigerLoadNet.tigerRateIndex%TigerLoadNet.return_times==0){
						// Each spin has appended an "index:bet," entry, for example "8:100,". When
						// tigerRateIndex is a multiple of return_times (every 5th spin for 5), the
						// buffer is posted with isView true so the server's gold and jackpot
						// refresh the labels.
						doPost(Configuration.TIGER_POST_URL+"&userid="+LanmebexUtil.getUserID(TigerUI.this)+"&img_group_no="+TigerLoadNet.img_group_no+"&result_group_no="+TigerLoadNet.result_group_no,true);
					}
					
					// Buttons and reel taps come back only after the payout, lamps and record are
					// done.
					startEnabled(true);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});	
		view.startAnimation(anim);
	}
	
	/**
	 * Appended on the main thread and trimmed by doPost workers; it holds comma-terminated
	 * "index:bet" entries.
	 */
	private StringBuffer bets=new StringBuffer("");
	private void doPost(final String httpUrl,final boolean isView){
		// The post runs on a worker, one at a time, so a later post sends only the bets still
		// unsent; the views change on the main thread.
		new Thread(new Runnable() { public void run() { synchronized (TigerUI.class) {
		// sent is taken before the request, and only that many characters are deleted on success,
		// so entries appended meanwhile survive. The substring drops the trailing comma:
		// "8:100,9:100," is sent as "8:100,9:100"; an empty buffer sends "".
		final int sent = bets.length();
		String betsParam = sent==0?"":(bets.substring(0, sent-1));
		
		HttpPost httpRequest = new HttpPost(httpUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("bets", betsParam));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// On any non-200 status, parse failure or exception nothing is deleted, so those bets
			// go out with the next post.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				final TigerPostHandler handler = parsePostXml(strResult);
				if(handler!=null){
					// With isView, state_ok updates gold and jackpot and state_05 shows the server
					// description in a dialog whose OK closes the screen; without isView only the
					// buffer is trimmed.
					if(isView){
					//数据保存和取出
					if(handler.getStatus().equals(TigerLoadNet.state_ok)){
						//清空
						bets.delete(0, sent);
						// messageListener was created on the main thread, so these Runnables touch
						// the views there.
						messageListener.post(new Runnable() { public void run() {
						//剩余宝宝币
						TigerLoadNet.gold=handler.getGold();
						//奖池
						TigerLoadNet.jackpot=handler.getJackpot();
						
						//设置总额
						setTotal(Long.valueOf(TigerLoadNet.gold));
						//设置奖池
						setTextJack();
						}});
					}else if(handler.getStatus().equals(TigerLoadNet.state_05)){
						//余额不足或者倍率数据
						messageListener.post(new Runnable() { public void run() {
						showDialog(handler.getDesc());
						}});
					}
					}
					else{
						//数据保存和取出
						if(handler.getStatus().equals(TigerLoadNet.state_ok)){
							//清空
							bets.delete(0, sent);
						}
					}
				}
				Log.i("test", strResult);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}}}).start();
	}
	
	/**
	 * Returns the handler filled from the XML string, or null if any parse step throws; doPost
	 * ignores a null result.
	 */
	private TigerPostHandler parsePostXml(String postXml){
		TigerPostHandler handler =null;
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			handler = new TigerPostHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(postXml)));
		}catch(Exception e){
			handler =null;
		}
		return handler;
	}
	
	/**
	 * Disabling also hides any tip from the last spin; enabling leaves the tip as it is.
	 */
	private void startEnabled(boolean isEnabled){
		if(!isEnabled){
			showTip.setVisibility(View.INVISIBLE);
		}
		coinButton.setEnabled(isEnabled);
		setButton.setEnabled(isEnabled);
		startButton.setEnabled(isEnabled);
		roarButton.setEnabled(isEnabled);
		isViewEnabled=isEnabled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cheer result becomes one more flipper page holding the ROARLIST text.
		if(requestCode==REQUEST_ROAR&&resultCode==RESULT_OK){
			TextView v =new TextView(this);
			v.setText(intent.getStringExtra("ROARLIST"));
			mFlipper.addView(v);
		}
		else if(requestCode==REQUEST_GROUP&&resultCode==RESULT_OK){
			// The chosen group is fetched with the current result_group_no; TaskWork3 reports
			// TASK3_COMPLETE or TASK3_UNCOMPLETE, and either one dismisses this dialog.
			String img_group_no=intent.getStringExtra("GROUP_IMAGE");
			pDialog = ProgressDialog.show(this, getString(R.string.progress_dialog_title), getString(R.string.progress_dialog_message), true,false);
			pDialog.setCancelable(true);
			Thread thread = new Thread(new TaskWork3(Configuration.GET_TIGER_GROUP_URL+"&result_group_no="+TigerLoadNet.result_group_no+"&img_group_no="+img_group_no));
			thread.start();
		}
	}
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.coinButton:
				setCoinButtonRequestFocus();
				setBet();
			break;
			case R.id.setButton:
				setSetButtonRequestFocus();
				showSetDialog();
			break;
			case R.id.startButton:
				// A bet above the total shows a dialog that leaves the screen open, and no spin
				// starts.
				if (bet> total) {
					showDialogNoQuite("去周边搜罗多挖点币，做原始积累吧");
				} else {
					setStartButtonRequestFocus();
					startEnabled(false);
					setSwitchState(0);
					//记数器加1
					TigerLoadNet.tigerRateIndex++;
					// The index is advanced before the bounds check, so a spin reads the row at
					// the new index. At tigerRate.length no spin runs: the buttons stay disabled,
					// and OK posts the remaining bets with syn_end=0 and closes the screen.
					if(TigerLoadNet.tigerRateIndex>=TigerLoadNet.tigerRate.length){
						//停止
						new AlertDialog.Builder(TigerUI.this).setTitle("提示消息")
								.setMessage("数据已经分配完毕，请重新登陆宝宝转")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						            	//传递数据
										try {
											doPost(Configuration.TIGER_POST_URL+"&userid="+LanmebexUtil.getUserID(TigerUI.this)+"&img_group_no="+TigerLoadNet.img_group_no+"&result_group_no="+TigerLoadNet.result_group_no+"&syn_end=0",false);
										} catch (Exception e) {
										}
						            	finish();
						            }
						        }).show();
						
					}
					else{
						// Pictures reload before the spin; only the third reel passes isLastView,
						// so the payout runs once per spin.
						tigerView1.reloadImage();
						tigerView2.reloadImage();
						tigerView3.reloadImage();
						playSound(SOUND_PLAY);
						startLinearAnim(tigerView1,3,1,4,false);
						startLinearAnim(tigerView2,3,1,5,false);
						startLinearAnim(tigerView3,3,1,6,true);
					}
				}
			break;
			case R.id.roarButton:
				setRoarButtonRequestFocus();
				try {
					Intent it = new Intent();
					it.setClass(TigerUI.this, TigerRoarAct.class);
					// The result arrives in onActivityResult under REQUEST_ROAR.
					startActivityForResult(it,REQUEST_ROAR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			default:
				break;
			}
		}
	};
	
	private void setBet(){
		// Cycles the bet inside the current area: with maxBet 300 it goes 100, 200, 300, 100; with
		// 30000 it goes 10000, 20000, 30000, 10000. A step above total shows a dialog and keeps
		// the bet. The label shows total-bet as a preview; total itself is unchanged.
		if(bet%maxBet + maxBet/3<=total){
			bet = bet%maxBet + maxBet/3;
			setTextBet();
			coinTotalTextView.setText(String.valueOf(total-bet)+"  ");
		}else{
			showDialogNoQuite("去周边搜罗多挖点币，做原始积累吧");
		}
	}
	private static void setTextBet(){
		// Integer division into units of 万 drops the remainder, so 25000 shows as "2万"; the same
		// holds in setGetCoin.
		if (bet >= 10000) {
			coinNumTextView.setText(bet / 10000 + "万");
		} else {
			coinNumTextView.setText(String.valueOf(bet));
		}
	}
	
	private void setGetCoin(int coin){
		if (coin >= 10000) {
			getCoinTextView.setText(coin/10000 + "万");
		} else {
			getCoinTextView.setText(String.valueOf(coin));
		}
	}
	
	private void setTextJack(){
		long jackCoin=0;
		// An unparsable or null jackpot string leaves 0, so the label then reads the prefix
		// followed by 0.
		try {
			jackCoin=Long.valueOf(TigerLoadNet.jackpot);
		} catch (Exception e) {
		}
		totalcoin.setText(jack+jackCoin);
	}
	
	/**
	 * Toggles between the two areas and resets the bet to that area's first step, 10000 or 100,
	 * then refreshes both labels; the static views must already be assigned.
	 */
	public static void setChangeArea(){
		if(maxBet==LOW_AREA){
			bet=10000;//大额下注设置为1w
			maxBet=HIGH_AREA;
		}
		else{
			bet=100;//小额下注设置为100
			maxBet=LOW_AREA;
		}
		setTextBet();
		coinTotalTextView.setText(String.valueOf(total-bet)+"  ");
	}
	
	private void showSetDialog(){
		new AlertDialog.Builder(TigerUI.this).setTitle(R.string.tiger_set_title).setItems(R.array.tiger_set_iterms, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	switch(which){
            	case 0:
            		// Entering the high area needs a total of at least 10000, the first high bet;
            		// leaving it is always allowed.
            		if(10000<=total||maxBet==HIGH_AREA){
	            		setChangeArea();
	            	}else{
	            		showDialogNoQuite("您暂时还去不了高倍区,再去攒点宝宝币吧");
	            	}
            	break;
            	case 1:
            		Intent it2 = new Intent();
					it2.setClass(TigerUI.this, TigerHelp.class);
					startActivity(it2);
            	break;
            	case 2:
            		// The chosen group comes back through onActivityResult under REQUEST_GROUP.
            		startActivityForResult(new Intent(TigerUI.this, TigerImgGroupAct.class), REQUEST_GROUP);
            	break;
            	default:
            		break;
            	}
            }
        }).show();
	}
	
	private void setMoney(int rate){
		// rate is the row's multiplier; 1 leaves total unchanged and 0 removes the stake.
		total+=bet*(rate-1);
	}
	
	/**
	 * Every total update is also passed to TigerHighPowerArea.IsEnterHighPower before the label
	 * changes.
	 */
	private void setTotal(long newTotal){
		total = newTotal;
		TigerHighPowerArea.IsEnterHighPower(this, total);
		coinTotalTextView.setText(total + "  ");
	}
	
	
	/**
	 * Each of these focus setters shows one button's "on" image and the other three "off";
	 * setVoiceButtonRequestFocus shows all four off.
	 */
	private void setCoinButtonRequestFocus(){
		coinButton.setImageResource(R.drawable.slot_coin_on);
		setButton.setImageResource(R.drawable.slot_set_off);
		startButton.setImageResource(R.drawable.slot_start_off);
		roarButton.setImageResource(R.drawable.slot_roar_off);
	}
	private void setSetButtonRequestFocus(){
		coinButton.setImageResource(R.drawable.slot_coin_off);
		setButton.setImageResource(R.drawable.slot_set_on);
		startButton.setImageResource(R.drawable.slot_start_off);
		roarButton.setImageResource(R.drawable.slot_roar_off);
	}
	private void setStartButtonRequestFocus(){
		coinButton.setImageResource(R.drawable.slot_coin_off);
		setButton.setImageResource(R.drawable.slot_set_off);
		startButton.setImageResource(R.drawable.slot_start_on);
		roarButton.setImageResource(R.drawable.slot_roar_off);
	}
	private void setRoarButtonRequestFocus(){
		coinButton.setImageResource(R.drawable.slot_coin_off);
		setButton.setImageResource(R.drawable.slot_set_off);
		startButton.setImageResource(R.drawable.slot_start_off);
		roarButton.setImageResource(R.drawable.slot_roar_on);
	}
	private void setVoiceButtonRequestFocus(){
		coinButton.setImageResource(R.drawable.slot_coin_off);
		setButton.setImageResource(R.drawable.slot_set_off);
		startButton.setImageResource(R.drawable.slot_start_off);
		roarButton.setImageResource(R.drawable.slot_roar_off);
	}
	
	public class TaskWork1  implements Runnable{

		Context context;
		/**
		 * True only when showResetDialog starts the task, which adds reset=0 to the request.
		 */
		boolean isReset;//判断是否是登陆次数超过时候点击的确定

		public TaskWork1(Context ctx,boolean reset) {
			context = ctx;
			isReset=reset;
		}

        public void run() {
        try {
        	URL u =null;
        	if(isReset){
        		//再来一局
        		u =new URL(Configuration.GET_INIT_TIGER_URL+"&userid="+LanmebexUtil.getUserID(context)+"&reset=0");
        	}
        	else{
        		u =new URL(Configuration.GET_INIT_TIGER_URL+"&userid="+LanmebexUtil.getUserID(context));
        	}
            SAXParserFactory spf = SAXParserFactory.newInstance();

            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            // The handler gets this activity; its status decides which code is sent.
            myHandler = new TigerHandler(TigerUI.this);
             
            // Set the ContentHandler...
            xr.setContentHandler(myHandler);

            // Parse the xml-data from our URL.
            xr.parse(new InputSource(u.openStream()));

            String status = myHandler.getStatus();
            // state_ok fills TigerLoadNet on this worker before TASK1_COMPLETE, so the data is
            // ready when the layout is built; state_03 and state_04 offer a reset, any other
            // status shows its description and closes, and an exception shows a generic load
            // error.
            if(TigerLoadNet.state_ok.equals(status)){
            	//激活成功，激活获取关键数据
            	TigerLoadNet.initData(context, myHandler);
            	messageListener.sendEmptyMessage(TASK1_COMPLETE);
            }
            else if(TigerLoadNet.state_03.equals(status)){
            	messageListener.sendEmptyMessage(TASK1_STATE0304_UNCOMPLETE);
            }
            else if(TigerLoadNet.state_04.equals(status)){
            	messageListener.sendEmptyMessage(TASK1_STATE0304_UNCOMPLETE);
            }
            else{
            	messageListener.sendEmptyMessage(TASK1_STATE_UNCOMPLETE);
            }
        	
        } catch (Exception e) {
        	messageListener.sendEmptyMessage(TASK1_UNCOMPLETE);
        }
        }

}
	
	private Handler messageListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
		    	 // Runs on the main thread. After any code, including ones with no case such as
		    	 // TASK2_UNCOMPLETE, the current pDialog is dismissed.
		    	 switch (msg.what) {
				case TASK1_UNCOMPLETE:
					 showDialog(getString(R.string.err_load_rate_data));
					 break;
				case TASK1_STATE_UNCOMPLETE:
					 showDialog(myHandler.getDesc());
					 break;
				case TASK1_STATE0304_UNCOMPLETE:
					showResetDialog(myHandler.getDesc());
					break;
				//页面初始化
				case TASK1_COMPLETE:
						// The game layout replaces the loading one here, so initiaView must run
						// before anything that touches views; setTotal and setTextJack write into
						// them.
						setContentView(R.layout.main_tiger);
						//初始化控件
						initiaView();
						//初始化声音
						initSounds();
						//设置奖池数
						setTextJack();
					    //设置下注数
						setTextBet();
						//设置总数
						setTotal(Long.valueOf(TigerLoadNet.gold));
						//设置按钮选择
						setRoarButtonRequestFocus();
					break;
				//滚动喝彩消息
				case TASK2_COMPLETE:
					// Each page shows two messages, the i-th and the next, wrapping at the end:
					// [a, b, c] gives "a\nb", "b\nc" and "c\na", and a single message gives
					// "a\na".
					if (messageList != null) {
				    	    mFlipper.removeAllViews(); 
							for (int i = 0; i < messageList.size(); i++) {
								TextView v =new TextView(TigerUI.this);
								v.setTextSize(15);
								if (i == messageList.size() - 1){
					              v.setText(messageList.get(i).toString()+"\n"+messageList.get(0).toString());
								}else{
								  v.setText(messageList.get(i).toString()+"\n"+messageList.get(i + 1).toString());
								}
								mFlipper.addView(v); 
							}
							// 开始切换
							mFlipper.startFlipping();
						}
					break;
				case TASK3_COMPLETE:
					//更新大图片
					TigerLoadNet.mPicID = imageChagPics;
					tigerView1.reloadImage();
					tigerView2.reloadImage();
					tigerView3.reloadImage();
					break;
				}
		    	 
		    	   pDialog.dismiss();
				 
				 
         }
    };

    //转到个人信息页面或打开网页
    private Handler moveToUserListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
		    	 // Also runs on the main thread and ends by dismissing the dialog that
		    	 // moveToPageWork showed.
		    	 switch (msg.what) {
				case MoveToUser_COMPLETE:
					try {
						Intent intent = new Intent();
						intent.setClass(TigerUI.this, FriendActivity.class);
						// Opens the profile for the parsed user id; any failure, such as no parsed
						// user, is swallowed.
						intent.putExtra("userid", user.getUser_id());
						startActivity(intent);
					} catch (Exception e) {
					}
					break;
				case MoveToURL_COMPLETE:
					if (!TextUtils.isEmpty(tigerURL)) {
						Uri uri = Uri.parse("http://" + tigerURL);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
					break;
				default:
					break;
				}
		    	 
		    	   pDialog.dismiss();
         }
    };
    
    //获取滚动喝彩消息
    public class TaskWork2  implements Runnable{
   
		public String path;
		public Activity ctx;

		public TaskWork2(String url){
			path=url;
		}

        /**
         * The list is stored before TASK2_COMPLETE is sent, so the handler reads the new list.
         */
        public void run() {
        try {
        	URL u = new URL(path);
            SAXParserFactory spf = SAXParserFactory.newInstance();

            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            TigerMesHandler  tmh = new TigerMesHandler();
            // Set the ContentHandler...
            xr.setContentHandler(tmh);

            // Parse the xml-data from our URL.
            xr.parse(new InputSource(u.openStream()));
            
            messageList = tmh.getMessageList();
            messageListener.sendEmptyMessage(TASK2_COMPLETE);
        } catch (Exception e) {
        	messageListener.sendEmptyMessage(TASK2_UNCOMPLETE);
        }
        }
     }
    
    //获取图片大分类信息
	public class TaskWork3  implements Runnable{
	   
			public String path;

			public TaskWork3(String turl){
				path=turl;
			}

	        /**
	         * Parses the group XML for picture URLs and the group number, then downloads the
	         * bitmaps before reporting.
	         */
	        public void run() {
	        try {
	        	URL u = new URL(path);
	            SAXParserFactory spf = SAXParserFactory.newInstance();
	           
	            SAXParser sp = spf.newSAXParser();

	            XMLReader xr = sp.getXMLReader();

	            TigerImgChangeHandler  tigimch = new TigerImgChangeHandler();
	            // Set the ContentHandler...
	            xr.setContentHandler(tigimch);

	            // Parse the xml-data from our URL.
	            xr.parse(new InputSource(u.openStream()));
	            //获取url列表
	            imageChagUrlList = tigimch.getImageURList();
	            imageChagGrpNo= tigimch.getImage_group_no();
	            // The pictures download here; if that fails, the reels keep the previous ones.
	            imageChagPics = TigerLoadNet.returnBitMap(imageChagUrlList,imageChagGrpNo);
	            messageListener.sendEmptyMessage(TASK3_COMPLETE);
	        } catch (Exception e) {
	        	messageListener.sendEmptyMessage(TASK3_UNCOMPLETE);
	        }
	        }
	 }	
	
	private void showTipView(int mess){
		// Shows the tip resource in size-20 tomato text with a scale animation that starts at the
		// next draw; the next spin hides it again.
		showTip.setVisibility(View.VISIBLE);
		Animation tiger_anim = AnimationUtils.loadAnimation(this, R.anim.tip_scale);
		showTip.setTextSize(20);
		showTip.setText(getString(mess));
		showTip.setTextColor(this.getResources().getColor(R.color.tomato));
		showTip.setAnimation(tiger_anim);
	}
	
	private void showResetDialog(String mess){
		new AlertDialog.Builder(TigerUI.this).setTitle("提示消息").setMessage(mess).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	            // OK repeats initialisation with reset true behind a half-transparent dialog that
	            // can be cancelled; Cancel closes the screen.
	            pDialog = ProgressDialog.show(TigerUI.this, TigerUI.this.getString(R.string.progress_dialog_title), TigerUI.this .getString(R.string.progress_dialog_message), true, false);
	            pDialog.setCancelable(true);
	    		WindowManager.LayoutParams lp = pDialog.getWindow().getAttributes();
	    		lp.alpha = 0.5f;
	    		pDialog.getWindow().setAttributes(lp);
	    		Thread work = new Thread(new TaskWork1(TigerUI.this,true));
	    		work.start();
            }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		TigerUI.this.finish();
            }
        }).show();
	}
	
	private void showDialog(String mess){
		// OK closes the screen; used for load failures and for the server's state_05 reply.
		new AlertDialog.Builder(TigerUI.this).setTitle("提示消息").setMessage(mess)
		.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	TigerUI.this.finish();
            }
        }).show();
	}
	
	private void showDialogNoQuite(String mess){
		// OK only dismisses, leaving the game running.
		new AlertDialog.Builder(TigerUI.this).setTitle("提示消息").setMessage(mess)
		.setNegativeButton("确定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey=false;
	      // Back is consumed and asks first; OK posts the remaining bets with syn_end=0 and
	      // closes, while other keys keep default handling.
	      if(keyCode ==KeyEvent.KEYCODE_BACK)
	      {
	    	  new AlertDialog.Builder(TigerUI.this).setTitle("提示消息")
	    	  .setMessage("是否退出宝宝转?")
	    	  .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int whichButton) {
	    			  try {
							doPost(Configuration.TIGER_POST_URL+"&userid="+LanmebexUtil.getUserID(TigerUI.this)+"&img_group_no="+TigerLoadNet.img_group_no+"&result_group_no="+TigerLoadNet.result_group_no+"&syn_end=0",false);
						} catch (Exception e) {
						}
				    	finish();
	    		  }
	    		  }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
	    			  public void onClick(DialogInterface dialog, int whichButton) {
	    			  }
	    			  }).show();

	    	  return true;
	      }
	      else
	      {
	    	  isKey=super.onKeyDown(keyCode, event);
	      }
	     
	      return isKey;
	  }

	@Override
	protected void onDestroy() {
		try {
			// Posts again with syn_end=0; doPost threads lock TigerUI.class, so after the exit
			// dialog this second post sends only what the first left.
			doPost(Configuration.TIGER_POST_URL+"&userid="+LanmebexUtil.getUserID(TigerUI.this)+"&img_group_no="+TigerLoadNet.img_group_no+"&result_group_no="+TigerLoadNet.result_group_no+"&syn_end=0",false);
		} catch (Exception e) {
		}
		// The spin counter is static, so it is reset for the next visit before sounds and reel
		// resources are released.
		TigerLoadNet.tigerRateIndex=0;
		soundPoolMap=null;
		if(null!=soundPool){
			soundPool.release();
		}
		soundPool=null;
		if(null!=tigerView1){
			tigerView1.onDestory();
		}
		if(null!=tigerView2){
			tigerView2.onDestory();
		}
		if(null!=tigerView3){
			tigerView3.onDestory();
		}
		tigerView1=null;
		tigerView2=null;
		tigerView3=null;
		System.gc();
		super.onDestroy();
	}
}
