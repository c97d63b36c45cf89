/*
 * Lets the user write a new post, or a reply when the launching intent sets "replay_flag", and
 * sends it by HTTP POST with an optional photo, the place, coordinates and a comma-separated list
 * of sync-site ids. On create, Task fetches the sync sites as XML into list on a worker thread,
 * and myHandler fills the gallery on the main thread. ImageAdapter and GalleryItemListener let the
 * user switch sites on or off; login credentials go out through Task1, and myHandler1 applies the
 * result to synids. Location comes from last-known fixes and live updates, corrected by GPSCorrect
 * and reverse-geocoded into locationTxt until the user picks a point on the map. Sending goes
 * through uploadFile and parserDecoration, and a server status of "0" finishes the activity with
 * RESULT_OK.
 */
package com.lanmebex.pingan.latestnews.recordnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.business.bean.BaoDaoHandler;
import com.lanmebex.pingan.comment.bean.Comment;
import com.lanmebex.pingan.comment.bean.CommentHandler;
import com.lanmebex.pingan.latestnews.LatestNewsAct;
import com.lanmebex.pingan.latestnews.newsreplay.NewsReplayAct;
import com.lanmebex.pingan.latestnews.recordnews.bean.SynBean;
import com.lanmebex.pingan.latestnews.recordnews.parser.AppStartHandler;
import com.lanmebex.pingan.telecom.bean.StateBean;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Storage;
import com.lanmebex.util.LanmebexUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RecordNewsAct extends Activity{
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * the gallery picker, the camera and the map picker apart.
	 */
	protected static final int ACTIVITY_GET_IMAGE  = 20100817;
	protected static final int PICK_FROM_CAMERA = 20100819;
	

	/**
	 * Message codes for the two handlers; EXCEPTION is shared by myHandler and myHandler1, and OK
	 * and OK1 are each used by one of them.
	 */
	private static final int EXCEPTION 		= -1;
	private   static final int OK 				= 20101110;
	private   static final int OK1         = 20101111;
	private   static final int SET_LOCATION = 20101122;
	
	
    private Bitmap pickedBitmap;
    
    /**
     * Static, so it is shared by every instance. saveLocalBitmap sets it after writing the photo,
     * uploadFile then sends a multipart body, and it is cleared both in onCreate and after a
     * successful upload.
     */
    private static boolean isUpdataPic = false;
	
	/**
	 * The photo is written to and read from uploadFile + newName; saveLocalBitmap and uploadFile
	 * must both build the path the same way.
	 */
	private String newName = "android_baodao3_image.jpg";
	private String uploadFile = "/data/data/com.lanmebex.pingan/";
	
	private Comment comment = new Comment();
	
	
	/**
	 * Replaced by Task on its worker thread before it posts OK, then read on the main thread by
	 * the adapter, the item listener and showDialog2. Gallery position p corresponds to sync id
	 * p+1.
	 */
	private List<SynBean> list = new ArrayList<SynBean>();
	EditText editText;
	ImageButton backBtn;
	ImageButton homeBtn;
	ProgressBar mProgressBar01;
	TextView locationTxt;
	TextView textId1;
	ImageView changeView ;
	ImageView photoView;
	View textEntryView = null;
	
	/**
	 * is_reply chooses the reply endpoint and hides the location and photo views. synids holds the
	 * selected site ids joined by commas, for example "2,5", and is sent with every post.
	 */
	boolean is_reply = false;
    String rid = "";
    String type = "";
    String  synids = "";
    
    /**
     * Set once the user picks a point on the map; after that, live location updates no longer
     * overwrite the chosen place.
     */
    private boolean is_set_loc =false;
    
    
     /**
      * my_latitude and my_longitude hold the corrected device fix or the map pick and are sent as
      * "ssl". The location_ pair holds the last point passed to getAddressbyGeoPoint and is sent
      * as plat and plon.
      */
     private double my_latitude=0;
	 private double my_longitude=0;
	
     private double  location_latitude=0;
	 private double  location_longitude=0;
    
    private String tab_index = "";
    
    String userid = "";
    
    /**
     * Base URL for the sync-site calls; onCreate appends the user id once, and showDailog adds the
     * type, site id and credentials.
     */
    String url2 = Configuration.SETTING_SYN_URL;
    private			StateBean stateBean = new StateBean();
    
    private Gallery gallery = null;
	private ImageView phoneImage;
	/**
	 * Each entry is a one-key map from a sync id to a Boolean recorded when a toggle is confirmed
	 * or cancelled. getView and GalleryItemListener read only the key and the value of each entry.
	 */
	private ArrayList<HashMap> intList = new ArrayList<HashMap>();
	

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 每次发表只带这次选的照片
		isUpdataPic = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.record_news);
		
		gallery=(Gallery)findViewById(R.id.gallery);
		phoneImage = (ImageView)findViewById(R.id.phoneImage);
		textId1 =  (TextView)findViewById(R.id.testId1);
		userid =LanmebexUtil.getUserID(RecordNewsAct.this);
		
		url2 +="&userid="+userid;
		
		// tab_index is returned to LatestNewsAct after a successful post; rid and type are used
		// only on the reply path.
		is_reply =getIntent().getBooleanExtra("replay_flag", false);
		tab_index =getIntent().getStringExtra("tab_index");
		rid =getIntent().getStringExtra("rid");
		type =getIntent().getStringExtra("type");
		
		mProgressBar01 =(ProgressBar)findViewById(R.id.myProgressBar1);
		mProgressBar01.setIndeterminate(false);
		editText = (EditText)findViewById(R.id.editId);
		backBtn=(ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				

				// Sends a synthetic BACK down and up before finishing, so any back-key handling
				// runs first.
				RecordNewsAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		        RecordNewsAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));		
				
				finish();
				
			}
			
		});
		homeBtn=(ImageButton)findViewById(R.id.homeBtn);
		homeBtn.setImageDrawable(getResources().getDrawable(R.drawable.send_button));
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// The send button stays disabled until a dialog re-enables it: the empty-text
				// notice below, or showDialog after the server replies or an error occurs.
				homeBtn.setClickable(false);
				homeBtn.setImageDrawable(getResources().getDrawable(R.drawable.send_button_off));
				
				StringBuffer addUrl = new StringBuffer();
				
				// Content is trimmed first, so text made only of spaces counts as empty and
				// nothing is sent.
				if("".equals(editText.getText().toString().trim())){
									
					
            	     new AlertDialog.Builder(RecordNewsAct.this)
  				    .setTitle("提示消息")
  				    .setMessage("您没有写任何内容:)")
  				    .setNegativeButton(
  					"确 定",
  					new DialogInterface.OnClickListener() {
  						public void onClick(DialogInterface dialog,
  								int which) {
  							homeBtn.setClickable(true);
  							homeBtn.setImageDrawable(getResources().getDrawable(R.drawable.send_button));
  						}
  					}).show();
									
				}else{
					

					
					
				if(!TextUtils.isEmpty(userid))
					addUrl.append("&userid="+userid);
					
					
					// New post: URL-encoded content, type=4, the place with the no-location
					// placeholder removed, both coordinate pairs and synids. For example,
					// my_latitude 29.998 and my_longitude 120.1 give "&ssl=29.998,120.1".
					if(!is_reply){
						
						
						if(!TextUtils.isEmpty(userid))
							addUrl.append("&userid="+userid);			
						
						
						addUrl.append("&content="+URLEncoder.encode(editText.getText().toString().trim()));						
						addUrl.append("&type=4");
						
						// locationTxt is only bound when is_reply is false, which is the only
						// branch that reads it.
						if(!TextUtils.isEmpty(locationTxt.getText()))
						  addUrl.append("&place="+URLEncoder.encode(
								      locationTxt.getText().toString().trim().replace("当前位置无", "")
								      ));
						
						addUrl.append("&plat="+location_latitude);
						addUrl.append("&plon="+location_longitude);
						
						addUrl.append("&ssl="+my_latitude+","+my_longitude);
						
						addUrl.append("&synids="+synids);
						
						
						uploadFile(Configuration.LATEST_NEWS_URL+addUrl.toString());
					
						
						
					}else{
						
						// Reply: rid and type come from the launching intent, and no location
						// fields are sent.
						addUrl.append("&rid="+rid);
						addUrl.append("&type="+type);
						
						
						
						if(!TextUtils.isEmpty(editText.getText().toString().trim()))
						addUrl.append("&content="+URLEncoder.encode(
								editText.getText().toString().trim()
								));
						if(!TextUtils.isEmpty(userid))
						addUrl.append("&userid="+userid);
						
						addUrl.append("&synids="+synids);
						
						uploadFile(Configuration.GET_REPLY_URL+addUrl);
					}
				}
				
				
				
			}
			
		});
		
		
		// The location row, the map button and the photo picker are only shown and wired for new
		// posts.
		if(!is_reply){
			locationTxt =(TextView)findViewById(R.id.myLocation);
			locationTxt.setVisibility(View.VISIBLE);
			changeView = (ImageView)findViewById(R.id.changeBut);
			changeView.setVisibility(View.VISIBLE);
			
			changeView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setAction("com.lanmebex.pingan.map.View");
					// The map activity is started by action string; its result comes back as
					// SET_LOCATION with "lat" and "lng" extras stored as strings.
					startActivityForResult(intent, SET_LOCATION);
				}
			});
			
			
			
			photoView = (ImageView)findViewById(R.id.phoneImage);
			photoView.setVisibility(View.VISIBLE);
			
	    		
			photoView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
										
					showPhoneDialog();
					
					
				}
			});
			
			
		}
		
    	// The sync-site list is fetched on every create; showDialog(title, message) repeats this
    	// fetch after a sync login result.
    	String url =Configuration.GET_UPDATE_FLAG
    		+"&userid="+userid;
		   
		work(url);
		

		
		// The last known fix fills the place at once, then updates from both providers arrive
		// every 2000 ms or 10 m. onDestroy removes the listener.
		mLocationManager01 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		mLocation01 = getLocationPrivider(mLocationManager01);
		getLocation(mLocation01);
		
		mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,2000, 10,mLocationListener01);	
		mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000, 10,mLocationListener01);
	
		
	      
		 // One second after create, a Timer thread toggles the soft keyboard.
		 Timer timer = new Timer();
		 timer.schedule(new TimerTask() {
		  public void run() {
			  InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			   imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		 }
		 }, 1000);
		
	 
		
	}//end method 
	
	/**
	 * Matches whole ids by wrapping both sides in commas, so "1" is not taken as present in
	 * "2,12". Adding "1" to "2,12" gives "2,12,1", adding "12" changes nothing, and null or empty
	 * ids are ignored.
	 */
	private void synidsAdd(String synId){
		
		if(synId==null||"".equals(synId))
			return;
		
		if(synids.length()==0){
			synids+=synId;
			return;
		}
		
		if(!(","+synids+",").contains(","+synId+","))
		{
			
			synids+=(","+synId);
		}
		
	}
	@Override
	protected void onDestroy() {
		// Stops the updates registered in onCreate so the listener does not outlive the activity.
		if (mLocationManager01 != null) {
			mLocationManager01.removeUpdates(mLocationListener01);
		}
		super.onDestroy();
	}
	
	/**
	 * Wraps the list in commas, replaces ",id," with a single comma and strips the leading and
	 * trailing comma. For example, removing "5" from "2,5,7" goes ",2,5,7," → ",2,7," → "2,7". A
	 * one-character list uses a plain replace instead.
	 */
	private void synidsRemov(String synId){
		if(synId==null||"".equals(synId))
			return;
		
		
		if(synids.length()==1)
			synids=synids.replace(synId, "");
		else
		 synids=(","+synids+",").replace(","+synId+",", ",").replaceAll("^,|,$", "");
		
		
	}
	
	/**
	 * Asks for the sync-site account. If both fields are filled, it sends type=1 with the site id
	 * and the URL-encoded username and password through work1. If either is blank, only a notice
	 * is shown.
	 */
	private void showDailog(final int syId,String message,final boolean open){
		
		textEntryView = LayoutInflater.from(RecordNewsAct.this).inflate(R.layout.alert_dialog_text_entry1, null);
		new AlertDialog.Builder(RecordNewsAct.this)
		.setMessage(message)
		.setView(textEntryView)

		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

		@Override

		public void onClick(DialogInterface dialog, int whichButton) {

			String user = ((EditText)textEntryView.findViewById(R.id.username_edit)).getText().toString().trim();
			String password = ((EditText)textEntryView.findViewById(R.id.password_edit)).getText().toString().trim();
			
		   
		   if(user==null||password==null||"".equals(user)||"".equals(password)){
			   
			   new AlertDialog.Builder(RecordNewsAct.this)
		       .setMessage("账号或密码不能为空")
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    		
			        public void onClick(DialogInterface dialog, int whichButton) {
			        
			        }
	             }).show();
			  
			   
			   
			   
		   }else{
			   
			
			
			String url = url2+"&type=1"+"&synid="+syId+"&syn_username="+URLEncoder.encode(user)+"&syn_pwd="+URLEncoder.encode(password);
			
			work1(url,syId,open);
		   }

		}

		})

		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

		@Override

		public void onClick(DialogInterface dialog, int whichButton) {

		}

		})

		.show();
		
	}
	
	
	
	
	
	/**
	 * Shows the progress bar and starts Task; myHandler hides the bar again when the thread
	 * reports back.
	 */
	private void work(String url){
		mProgressBar01.setVisibility(View.VISIBLE);

		mProgressBar01.setMax(100);
		
		mProgressBar01.setProgress(0);

		Task task = new Task(url);
		
		task.start();
		
		
	}
	
	/**
	 * Task1's constructor copies syId and open into the activity fields before the thread starts,
	 * and myHandler1 later reads them to add or remove the id.
	 */
	private void work1(String url,int syId,boolean open){
		mProgressBar01.setVisibility(View.VISIBLE);
		
		mProgressBar01.setMax(100);
		
		mProgressBar01.setProgress(0);
		
		Task1 task = new Task1(url,syId,open);
		
		task.start();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and results without data are ignored, so a previously chosen photo or
		// place stays.
		if (resultCode == RESULT_OK && data != null) {
			
			
			
			switch (requestCode) {
			case ACTIVITY_GET_IMAGE:
			case PICK_FROM_CAMERA://相机也把照片放在 data 里
		
					try {
						
						    
						
						 Bundle extras = data.getExtras();
						 
						 if(extras != null){
							
						
							 // The bitmap is saved to the upload path before it is shown, because
							 // uploadFile reads that file rather than pickedBitmap. Any exception
							 // leaves the earlier photo and flag unchanged.
							 pickedBitmap = (Bitmap) extras.get("data");
							 
							 RecordNewsAct.this.saveLocalBitmap(pickedBitmap, uploadFile+newName);
							 phoneImage.setImageBitmap(pickedBitmap);
			
						 }
					} catch (Exception e) {
					}

				
				break;
				
			case SET_LOCATION:
				try {
					
					
					 Bundle extras = data.getExtras();
					 
					 if(extras != null){
						
						 // Set before parsing so that even a malformed reply stops the location
						 // listener from overwriting the place. A parse failure is swallowed.
						 is_set_loc=true;
						 
					     my_latitude =Double.valueOf((String) extras.get("lat"));
					     my_longitude =Double.valueOf((String) extras.get("lng"));
	
					     
						  String address =getAddressbyGeoPoint(my_latitude, my_longitude);
						  
						  setLocationTxt(address);
		
					 }
				} catch (Exception e) {
				}
			
		
				
			break;
  			}
		}

	}
	public String  getAddressbyGeoPoint(double geoLatitude , double geoLongitude) {
	      String strReturn = "";
	      
	      if(geoLatitude==0&&geoLongitude==0)
	    	  return "";
	      
	 	  try {
	    	
 	            location_latitude=geoLatitude;
	    	    location_longitude=geoLongitude;
	        	
	 	        Geocoder gc = new Geocoder(this, Locale.getDefault());
	            List<Address> lstAddress = null;
	            	
	                lstAddress= gc.getFromLocation(geoLatitude, geoLongitude, 1);
	                StringBuilder sb=new StringBuilder();
	                if (lstAddress.size() > 0) {
		            	  Address adsLocation = lstAddress.get(0);
		                  for(int i=(adsLocation.getMaxAddressLineIndex()>0?1:0);i <= adsLocation.getMaxAddressLineIndex();i++){
		                	  sb.append(adsLocation.getAddressLine(i) + " " ) ;
		                  }
 	                }else{
	    	    		  sb.append(geocodeAddr(geoLatitude, geoLongitude));
	    	    	  }
	    	    		
	    	      strReturn=sb.toString();
	    	    
	    	    
	     	} catch (Exception e) {
	    	   
	     		strReturn+=geocodeAddr(geoLatitude, geoLongitude);
	    	   
	     	}
	      
	     	return strReturn;
	 }
	
	/**
	 * Reads only the first line of the CSV reply. An address is returned only when there are at
	 * least three fields and the first equals "200"; the third field is taken with its quotes
	 * removed, so a reply of 200,4,"Some St" yields Some St. URL errors, IO errors and other
	 * replies give "".
	 */
	public static String geocodeAddr(double latitude, double longitude) {

		String addr = "";
		String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", latitude, longitude);

		URL myURL = null;

		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}

		try {
			URLConnection httpsConn = myURL.openConnection();

			if (httpsConn != null) {

				// Reads the data from google maps
				InputStreamReader insr = new InputStreamReader(httpsConn.getInputStream(), "UTF-8");
				try {
					BufferedReader br = new BufferedReader(insr);
					String data = br.readLine();

					// Parses the data if data is okay
					if (data != null) {

						String[] retList = data.split(",");
						if (retList.length > 2 && "200".equals(retList[0])) {

							addr = retList[2].replace("\"", "");
						} else
							addr = "";
					}

				} finally {
					insr.close();
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return addr;
	}
	

	
/**
 * Item 0 starts the camera and item 1 the gallery picker. If no activity handles the intent, an
 * error dialog with state "-1" appears, which only re-enables the send button.
 */
private void showPhoneDialog(){
		
		CharSequence[] items = { "拍照上传", "相册选择" };
		
		new AlertDialog.Builder(RecordNewsAct.this).setTitle("请选择修改方式")
				.setItems(items, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int item) {
						
						
						if(item == 0){
							
							try {
	  
							     Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
								 startActivityForResult(i,PICK_FROM_CAMERA); 
								
							} catch (ActivityNotFoundException e) {
								
								showDialog("错误消息", "找不到相机","-1");
								
							}
							
						}else if(1 == item){
							
							getImage();
							
											
						}

						
					}
				}).show();
		
	}



	/**
	 * Asks the picker for a square 1:1 crop scaled to 120x120 and returned inline ("return-data"),
	 * which is why onActivityResult reads the "data" extra.
	 */
	private void getImage(){
		try {
			
			Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
			
			
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			
			startActivityForResult(intent,ACTIVITY_GET_IMAGE);
			
		
		} catch (ActivityNotFoundException e) {
			showDialog("错误消息", "找不到相册","-1");
		}
	}
	  /**
	   * Chooses PNG when the name contains ".png", otherwise JPEG at quality 100. The upload flag
	   * is set once compress returns without throwing. Exceptions are printed, and the finally
	   * block closes the stream.
	   */
	  private static  void saveLocalBitmap(Bitmap bitmap,String fileName)throws IOException{
	         File file = new File(fileName);  
	         FileOutputStream  fileOutputStream = null;
	         try{  
	            fileOutputStream = new FileOutputStream(file);  
	            if(fileName.indexOf(".png")!=-1) {  
	                if(bitmap.compress(CompressFormat.PNG,100,fileOutputStream))  {  
	                     fileOutputStream.flush();  
	                     fileOutputStream.close();  
	                }  
	            } else {  
	                if(bitmap.compress(CompressFormat.JPEG,100,fileOutputStream))  { 
	                    fileOutputStream.flush();  
	                    fileOutputStream.close();  
	                }  
	            }  
	           isUpdataPic =true;
	        }catch(FileNotFoundException e){  
	           e.printStackTrace();  
	        }catch(IOException e){  
	           e.printStackTrace();  
	        }finally{
	           if(fileOutputStream != null)
	              fileOutputStream.close();
	        }
	    }  
	  
	  private Location mLocation01;
      private LocationManager mLocationManager01;	
      
      

	  
      
	  /**
	   * The state is the server status passed on by parserDecoration, or "-1" for local errors.
	   * Only "0" sets RESULT_OK and finishes: a reply returns an intent for NewsReplayAct, and a
	   * new post returns one for LatestNewsAct carrying tab_index.
	   */
	  private void showDialog(String title, String message,final String state) {
		    new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setNegativeButton(
			"确 定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					 homeBtn.setClickable(true);
					 homeBtn.setImageDrawable(getResources().getDrawable(R.drawable.send_button));
					
					 //没发成功就留在这里，文字还在
					 if(!"0".equals(state))
						 return;
					 if(is_reply){
						 	Intent i = new Intent();
							i.setClass(RecordNewsAct.this,NewsReplayAct.class);
							setResult(RESULT_OK, i);
							finish();	   
					   }else{
					        Intent i = new Intent();
					        i.setClass(RecordNewsAct.this,LatestNewsAct.class);
					        
					        i.putExtra("tab_index", tab_index+"");
					        
					      
							setResult(RESULT_OK, i);
							finish();
					   }
						
					
				}
			}).show();
		   
		}
	  
	  
	  /**
	   * Confirms a toggle of site syId. OK adds the id to synids when ok is true or removes it
	   * otherwise, then rebuilds the gallery with ImageAdapter(syId, ok) so the toggle is
	   * recorded. Cancelling an "open" request rebuilds it with !ok instead.
	   */
	  private void showDialog2(String title, String message,final int syId,final boolean ok) {
		    new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setPositiveButton(
			"确 定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					if(!ok){
						synidsRemov(syId+"");
						
					}else{
							synidsAdd(syId+"");
						
					}
					
					
					if(RecordNewsAct.this.list.size()!=0){
						
						
					
			         	   gallery.setAdapter(new ImageAdapter(RecordNewsAct.this,syId,ok));
						   // Selects index 3 when there are at least four sites, otherwise the
						   // last one; for example, 3 sites select index 2.
						   if(RecordNewsAct.this.list.size()-1>=3)
						   gallery.setSelection(3);
						   else
						   gallery.setSelection(RecordNewsAct.this.list.size()-1); 
							 
					 	 gallery.setOnItemClickListener(new GalleryItemListener());
						}
					
					
				     }
			}).setNegativeButton(
					"取 消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							
							
							if(ok){//添加同步网站，但是用户没有设置
								//需要更新失败的状态
								if(RecordNewsAct.this.list.size()!=0){
									
									
							         	   gallery.setAdapter(new ImageAdapter(RecordNewsAct.this,syId,!ok));
										   if(RecordNewsAct.this.list.size()-1>=3)
										   gallery.setSelection(3);
										   else
										   gallery.setSelection(RecordNewsAct.this.list.size()-1); 
											 
									 	 gallery.setOnItemClickListener(new GalleryItemListener());
									}
								
							}
							
						
							
					}
				}).show();
		   
		}
  
	  /**
	   * Used after a sync login attempt. Pressing OK refetches the site list so the icons show the
	   * server's state.
	   */
	  private void showDialog(String title, String message) {
		    new AlertDialog.Builder(this)
		    .setTitle(title)
		    .setMessage(message)
		    .setNegativeButton(
			"确 定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					
					
					String url =Configuration.GET_UPDATE_FLAG
	    		    +"&userid="+userid;
					   
				    work(url);
					
					
					 
					
				}
			}).show();
		   
		}
	  
	  /**
	   * Parameters travel in the query string. With a saved photo, the body is a single multipart
	   * part named "file"; otherwise the body is empty. The whole response is read as characters
	   * and handed to parserDecoration. Any exception shows the generic error with state "-1", and
	   * isUpdataPic stays set, so the next send includes the photo again.
	   */
	  private void uploadFile(String actionUrl){  
		 
		 
		    DataOutputStream ds;  
		    try {  
		        String end = "\r\n";  
		        String twoHyphens = "--";  
		        String boundary = "*****";  
		        URL url = new URL(actionUrl);  
		        HttpURLConnection con= (HttpURLConnection) url.openConnection();  
		        con.setDoInput(true);  
		        con.setDoOutput(true);  
		        con.setUseCaches(false);
		        con.setRequestMethod("POST");  
		        
		        
		        if(isUpdataPic){
		        	 
		        	 
			        con.setRequestProperty("Connection", "Keep-Alive");  
			        con.setRequestProperty("Charset", "UTF-8");
			        con.setRequestProperty("Content-Type","multipart/form-data; " + "boundary=" + boundary);
		          
			        ds = new DataOutputStream(con.getOutputStream());  
			        // The part is a CRLF, then "--" and the boundary, the disposition header, a
			        // blank line, the file bytes, a CRLF, and finally the closing "--" boundary
			        // "--".
			        ds.writeBytes(end + twoHyphens + boundary + end);
			        ds.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + newName + "\"" + end);
			        ds.writeBytes(end);  
		        

		            
		        
		        FileInputStream fStream = new FileInputStream(uploadFile + newName);  
		        
		        int bufferSize = 1024;  
		        byte[] buffer = new byte[bufferSize];  
		        int length = -1;  
		        
		        while((length = fStream.read(buffer)) != -1) {    
		            ds.write(buffer, 0, length);  
		        
		        }   
		        
		        ds.writeBytes(end); 
		        
		        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  
		       
		        fStream.close();
		        
		        }else{
		        	ds = new DataOutputStream(con.getOutputStream());  
		        }
		        
		        ds.flush();  
		        
		       
		        InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");  
		        int ch;  
		       
		        StringBuffer response = new StringBuffer(); 
		        
		        while( ( ch = is.read() ) != -1 ){
		           response.append( (char)ch );
		        }
		        
		       
		       parserDecoration(response.toString().trim());
		       
		        ds.close();  
		        isUpdataPic = false;
		    } catch(Exception e){  
		    	 e.printStackTrace(); 
		    	 showDialog("错误消息", getString(R.string.err_decoration),"-1");
		    } 
		  
	     
		}

	  /**
	   * BaoDaoHandler supplies the display text and the status. The status becomes showDialog's
	   * state, so "0" finishes the activity and any other value keeps the text for another try.
	   */
	  private void parserDecoration(String xml){
		  
		  try{
		  
		        SAXParserFactory spf = SAXParserFactory.newInstance();  
		        SAXParser sp = spf.newSAXParser();  
		        XMLReader xr = sp.getXMLReader();  
		        BaoDaoHandler myExampleHandler = new BaoDaoHandler(); 
		        
		        xr.setContentHandler(myExampleHandler);  
		        xr.parse(new InputSource(new StringReader(xml)));  
		        mProgressBar01.setVisibility(View.GONE);
		       
		        showDialog("提示",myExampleHandler.getParsedData().getDisplay(),myExampleHandler.getParsedData().getStatus());
		   
		  
		   
		  }catch(Exception e){
		   mProgressBar01.setVisibility(View.GONE);

		   showDialog("错误消息", getString(R.string.err_decoration),"-1");
		  
		  
		  }
	  }
	  
	 
/**
 * Parses the XML from path with AppStartHandler and replaces list before posting OK. This order
 * lets myHandler read the new list on the main thread; any failure posts EXCEPTION.
 */
private	 class Task extends Thread{
		 	
		 private String path="";
		 
  	     public Task(String path){
  	    	 this.path = path;
  	     }
  	     
  
		public void run(){
  		 
		   
		   try {
			    URL url = new URL(path); 
			   
		   
		       SAXParserFactory spf = SAXParserFactory.newInstance(); 
				SAXParser sp = spf.newSAXParser(); 
				XMLReader xr = sp.getXMLReader();
			    
				AppStartHandler visitorHandler = new AppStartHandler();
				xr.setContentHandler(visitorHandler);
				xr.parse(new InputSource(url.openStream()));
				list = visitorHandler.getList();
				
				myHandler.sendEmptyMessage(OK);
				
				
			}catch (Exception e) {
				
				 
				  myHandler.sendEmptyMessage(EXCEPTION);
			 }  
	    }
	}
	
	/**
	 * On EXCEPTION it shows a notice in textId1. On OK with a non-empty list, the loop applies the
	 * same adapter, selection and click listener once per site. The progress bar is hidden in
	 * every case.
	 */
	Handler myHandler = new Handler() {
		  
		   public void handleMessage(Message msg) {
		        
		         switch (msg.what) {
		        
		         case EXCEPTION:
		        	 textId1.setText("暂无同步网站，请稍后再试");
		              break;
		        
		         case OK:    
		              
		              if(list.size()!=0){
		            	 
		            	  
		            	  for(int i=0;i<list.size();i++){
		            	       gallery.setAdapter(new ImageAdapter(RecordNewsAct.this));
						       if(list.size()-1>=3){
						         gallery.setSelection(3);
						       }else{
								   gallery.setSelection(list.size()-1);
						         } 
							 
						 	  gallery.setOnItemClickListener(new GalleryItemListener());
						 	  
							 
		            	  }
		            	  
		            	
						   
		              }
		              
		              break;
	              
		              
		         default:    
		        	 
		              break; 
		              
		         } 
		         mProgressBar01.setVisibility(View.GONE);
		         
		   }

	};
	
	 /**
	  * Shows one icon per site. The one-argument constructor shows only the server state; the
	  * three-argument one also records a toggle of changedSynId in intList.
	  */
	 private class ImageAdapter extends BaseAdapter {
	     
		  private Context mContext;
		  private boolean ok = false;
		  private int changedSynId = -1;

		  
		  public ImageAdapter(Context c) {
		   mContext = c;
		   
		   
		  }
		  /**
		   * Records {syId: !ok}. An empty intList simply gets the entry. Otherwise each existing
		   * entry is compared: the new map is appended for an entry with a different key, or for
		   * one with the same key whose stored value equals ok.
		   */
		  public ImageAdapter(Context c,int syId,boolean ok){
		 	 changedSynId = syId; 
		 	 this.ok = ok;
		 	 
		 	 HashMap hash = new HashMap();
		 	 hash.put(syId, !ok);

		 		 if(intList.size()==0)
		 		intList.add(hash);
		 		 else{
		 		 
		 		 for(int j=0;j<intList.size();j++){

		 			 if(!intList.get(j).keySet().contains(syId)){
		 				intList.add(hash);
		 			 }else if(intList.get(j).keySet().contains(syId)){
		 				 if(((Boolean)intList.get(j).get(intList.get(j).keySet().toArray()[0]))==ok)
		 				intList.add(hash);
		 			 }
		 		 }
		 		 }
		 	 
		 	  
		 	 mContext = c;
		  }
		  public int getCount() {
		   return list.size();
		  }
		  
		  public Object getItem(int position) {
		   return position;
		  }
		  
		  public long getItemId(int position) {
		   return position;
		  }
		  
		  /**
		   * Position p stands for sync id p+1. After a toggle, every intList entry whose key is
		   * p+1 sets the off icon (getSyn0mg) when ok is false and the on icon otherwise;
		   * listedSynId ends as the key of the last entry scanned. The server state then decides
		   * the icon only when p+1 differs from that key.
		   */
		  public View getView(int position, View convertView, ViewGroup parent) {
		    ImageView imageView;
		   
		   if (convertView == null) { //没有可复用的视图时新建一个ImageView
		    imageView = new ImageView(mContext); //定义加载一个ImageView
		    imageView.setScaleType( ImageView.ScaleType.FIT_START); //设定图像的缩放方式
		    
		   }else{
			imageView = (ImageView)convertView;
		   }
		   
			
		   if(position < list.size()){
			  int listedSynId = -1;
			  if(changedSynId!=-1){
			  for(int j = 0 ; j < intList.size();j++){
       		     listedSynId = (Integer) intList.get(j).keySet().toArray()[0];
       		     
       		     if(position+1 == listedSynId){
       		    	
       		    	 if(!ok){
           		    	 imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSyn0mg()));
       		    	 }else{
       		    		 imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSysn1mg()));
       		    	 }     			    	 
       		     }	 
       		 }  
             }
			  if("0".equals(list.get(position).getSyns())&&(position+1!=listedSynId)){
				 
				 imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSyn0mg()));
				 
			  }else if("1".equals(list.get(position).getSyns())&&(position+1!=listedSynId)){
				  // Rendering a site the server marks "1" adds its id to synids, so enabled sites
				  // are sent without any tap.
				  imageView.setImageBitmap(LanmebexUtil.returnRateBitMap(list.get(position).getSysn1mg()));
				  //找出这个同步网站获得同步成功，找出即可
				  synidsAdd(list.get(position).getSyni());
	          }
		   }
		   
		   return imageView;
		  }
		 }
	
	/**
	 * Resets the gallery to server state, then takes the key and flag of the last intList entry. A
	 * site with server state "0" asks for credentials. A site with state "1" asks to re-open only
	 * when it is that last toggled site and its flag is true; otherwise it asks to cancel.
	 */
	class GalleryItemListener implements OnItemClickListener { 
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    	
	    	gallery.setAdapter(new ImageAdapter(RecordNewsAct.this)); 
	    	   
	    	   if(RecordNewsAct.this.list.size()-1>=3)
	 		   gallery.setSelection(3);
	 		   else
	 		   gallery.setSelection(RecordNewsAct.this.list.size()-1); 
	    	
	    	boolean flag = false;
	    	int listedSynId = -1;
	    	if(position < list.size()){
    		  
	    		for(int j = 0 ; j < intList.size();j++){
	        		     listedSynId = (Integer) intList.get(j).keySet().toArray()[0];
	        		     flag = (Boolean)intList.get(j).get(intList.get(j).keySet().toArray()[0]);
	        		     
	    		}
    		 }
	    	
	    	
      	   if("0".equals(list.get(position).getSyns())){
				 
    		  showDailog(Integer.parseInt(list.get(position).getSyni()),list.get(position).getSynt(),true);
				 
			   }else if("1".equals(list.get(position).getSyns())){
				    if(position+1==listedSynId){
				    	
				      if(!flag){
				       showDialog2("提示","确认本次要取消同步吗？",position+1,false);
				      }else{
				       showDialog2("提示","确认要打开同步吗？",position+1,true);
				      }
				    }else{
				    	showDialog2("提示","确认本次要取消同步吗？",position+1,false);
				    }
	          }
	    		  
	      }
	}
	
	/**
	 * On OK1 it uses open and synId, which Task1's constructor set, to add or remove the id, then
	 * shows the server's description; that dialog's OK refetches the list. EXCEPTION shows the
	 * generic error. The progress bar is always hidden.
	 */
	Handler myHandler1 = new Handler() {
		  
		   public void handleMessage(Message msg) {
		        
		         switch (msg.what) {
		        
		         case OK1:    
		              
		        	 if(open){
		        		 synidsAdd(synId);
		        	 }else{
		        		 synidsRemov(synId);
		        	 }
		            
		        	showDialog("提示",stateBean.getDesc());
		            
		              break;
		         case EXCEPTION:
		         {
		        	 showDialog("错误消息", getString(R.string.err_decoration));
		         }	 	 
		              break;
		              
		        
		         } 
		         
		         mProgressBar01.setVisibility(View.GONE);

		   }

	};
	/**
	 * Written by Task1's constructor on the main thread and read by myHandler1. A syId of 0 leaves
	 * the previous synId in place.
	 */
	private boolean open = true;
	private String synId = "";
	
	/**
	 * Blank text shows the no-location placeholder, which the send path strips, along with a hint
	 * toast. Otherwise the text is shown and saved through Storage.
	 */
	private void setLocationTxt(String txt){
		
		if(TextUtils.isEmpty(txt.trim())){
			
			locationTxt.setText("当前位置无");
			locationTxt.requestFocus();
			locationTxt.setFocusableInTouchMode(true);
			
			Toast.makeText(RecordNewsAct.this, "您可以更改位置或在手机'设置'中开启所有定位服务", Toast.LENGTH_LONG).show();
				
		}else{
			
			locationTxt.setText(txt);
			
			Storage.saveString(this, Storage.SearchLocationSetting, Storage.hasSearchLocation, txt);
			
			locationTxt.requestFocus();
			locationTxt.setFocusableInTouchMode(true);
			
		}
		
	}
	/**
	 * Prefers the GPS last-known fix and falls back to the network one; it returns null if neither
	 * exists or the lookup throws.
	 */
	public Location getLocationPrivider(LocationManager lm){
		Location lc = null;
			try{
				lc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(lc==null)
					lc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}catch(Exception e){
				e.printStackTrace();
			}
		return lc;
	}
	/**
	 * Subtracts the GPSCorrect deltas; for example, latitude 30.0 with a delta of 0.002 becomes
	 * 29.998. With a null location it geocodes the current values, which stay at 0,0 before any
	 * fix and so give the placeholder. Exceptions are printed and otherwise ignored.
	 */
	private void getLocation(Location location){
		
		try{
			if(location!=null){
                GPSData data=GPSCorrect.getGPSData(this,location.getLatitude(),location.getLongitude());
	
                my_latitude= location.getLatitude()-data.getDeltalat();
			    my_longitude=location.getLongitude()-data.getDeltalong();
			    
			    
			}

			  setLocationTxt(getAddressbyGeoPoint(my_latitude,my_longitude));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public final LocationListener mLocationListener01= new LocationListener() {
		

		public void onLocationChanged(Location location) {
			// Once the user has picked a point on the map, device fixes no longer change the
			// place.
			if(!is_set_loc)
				getLocation(location);

		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};
	
	 /**
	  * Fetches the sync-login reply, keeps the parsed comment and the StateBean (whose description
	  * myHandler1 shows), and posts OK1, or EXCEPTION on any failure.
	  */
	 private	 class Task1 extends Thread{
		 	
		 private String path="";
		 
		
 	     public Task1(String path,int syId,boolean open1){
 	    	 this.path = path;
 	    	
 	    	 
 	    	 if(syId!=0)
 	    		synId=syId+"";
 	         open=open1;
 	    	 
 	       
 	     }
 	     
 
		public void run(){
 		 try {
			    URL url = new URL(path); 
			    
		        SAXParserFactory spf = SAXParserFactory.newInstance();  
		        SAXParser sp = spf.newSAXParser();  
		        XMLReader xr = sp.getXMLReader();  
		        CommentHandler myExampleHandler = new CommentHandler();  
		        xr.setContentHandler(myExampleHandler);  
		        xr.parse(new InputSource(url.openStream()));
		        
		        comment = myExampleHandler.getParsedData(); 
		        stateBean = myExampleHandler.getStateBean();
		      
		       
		       
			    myHandler1.sendEmptyMessage(OK1);
				
			}catch (Exception e) {
				
				Log.i("---------exception in sharenewtext---------", String.valueOf(e.getMessage()));
				
				 myHandler1.sendEmptyMessage(EXCEPTION);
			 }  
	    }

	  }
}
