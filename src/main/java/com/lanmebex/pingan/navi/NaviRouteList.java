/*
 * Shows a driving route to a destination as a list of steps and speaks turn prompts through a TTS
 * player while the device moves. onCreate gets a first corrected position, registers for location
 * updates, sets up the views, database and player, then calls work to load the route. work starts
 * a TaskWork thread, which either takes the steps passed in the intent or downloads and parses
 * route XML. The thread reports through messageListener, which fills the list and shows the start
 * button. Once started, each location update asks voicePlay for a prompt and either speaks it or
 * requests a new route.
 */
package com.lanmebex.pingan.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sinovoice.ejtts.ITTSProgressProc;
import com.sinovoice.ejtts.LongInt;
import com.sinovoice.ejttsplayer.TTSPlayer;
import com.lanmebex.pingan.GPSCorrect;
import com.lanmebex.pingan.GPSData;
import com.lanmebex.pingan.R;
import com.lanmebex.pingan.StoreLocationBean;
import com.lanmebex.pingan.navi.bean.Distance;
import com.lanmebex.pingan.navi.bean.Duration;
import com.lanmebex.pingan.navi.bean.Step;
import com.lanmebex.pingan.navi.bean.StepHandler;
import com.lanmebex.pingan.navi.bean.StepsBean;
import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements ITTSProgressProc so that play can register this activity as the player's progress
 * callback.
 */
public class NaviRouteList extends Activity implements ITTSProgressProc{
    private TTSPlayer ttsplayer = null;
    /**
     * Filled in by ttsplayer.init; its nValue is passed to every later player call, so initPlayer
     * must run before play, stop, pause, resume or onDestroy.
     */
    private LongInt handle = null;
    /**
     * True only while guidance is running; location updates produce prompts only when it is set.
     */
    private boolean isStart = false;
    private play voicePlay = new play();
    private CommonDBAdapter dbAdapter;
    /**
     * Route fields shared by TaskWork, messageListener, getPlacemark and EfficientAdapter;
     * TaskWork replaces them as a group each time a route loads.
     */
    private List<Step> steps = new ArrayList<Step>();
    private ListView listView;
    private Duration c_duration = new Duration();
    private Distance c_distance = new Distance();
    private String start_address = "";
    private String end_address = "";
    /**
     * Destination as "first,second" text; the request URL sends the second part as x2 and the
     * first as y2, so "31.2,121.5" gives x2=121.5 and y2=31.2.
     */
    private String destination_sll = "";
    private EfficientAdapter adapter;
    private StepsBean intentSteps;
    ProgressBar navigationProgressBar;
    /**
     * Zero means no position yet, and work refuses to send a request while either value is still
     * zero.
     */
    private double my_latitude = 0d,my_longitude = 0d;
    private Location                       mLocation01;
    private LocationManager mLocationManager01;
    
    public void initPlayer(){
        // 创建实例
        ttsplayer = new TTSPlayer();
        handle = new LongInt();
        String cnlib="/data/data/com.lanmebex.pingan/lib/libCNPackage.so";
        String enlib="/data/data/com.lanmebex.pingan/lib/libENPackage.so";
        String dmlib="EMLIB";
        ttsplayer.init(cnlib, enlib, dmlib, handle);
        
    }
    
    /**
     * Subtracts the GPSCorrect deltas from the raw fix; if the correction throws, the previous
     * coordinates stay as they were. A null location changes nothing.
     */
    private void getLocation(Location location){
    if (location != null) {
        try {
            GPSData data = GPSCorrect.getGPSData(this, location.getLatitude(), location.getLongitude());
            my_latitude = location.getLatitude()-data.getDeltalat();
            my_longitude = location.getLongitude()-data.getDeltalong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
    }
    
    /**
     * One listener serves both the network and GPS registrations, so updates from either provider
     * follow the same path.
     */
    public final LocationListener mLocationListener01 = new LocationListener() {
        public void onLocationChanged(Location location) 
        {
            try{
                getLocation(location);
                if(isStart){
                    String prompt = voicePlay.getPlayText_Interface((float)(my_longitude), (float)(my_latitude), location.getSpeed(), location.getBearing());
                    // An empty prompt or the arrival text is not spoken, so the current speech
                    // goes on.
                    if (TextUtils.isEmpty(prompt)||play.ARRIVE_TEXT.equals(prompt)) return;
                    if(!"-1".equals(prompt)){
                        // The player is stopped first so that a new prompt interrupts any speech
                        // still playing.
                        stop();
                        play(prompt);
                    }else{
                        // "-1" 表示需要重新获取路线
                        work(Configuration.GET_NAVIGATION_DATA_GAODE+"&userid="+LanmebexUtil.getUserID(NaviRouteList.this)+"&user_lat="+
                                my_latitude+"&user_lon="+my_longitude+"&phone="+LanmebexUtil.getPhoneNumber(NaviRouteList.this)+
                                "&x1="+my_longitude+"&y1="+my_latitude+"&x2="+destination_sll.split(",")[1]+"&y2="+destination_sll.split(",")[0]);
                        // Guidance pauses until the new route arrives; the TASK_COMPLETE branch
                        // turns it back on because isStartWork is already false by then.
                        isStart = false;
                    }
                }
            }catch(Exception e){            
            }
        }
        public void onProviderDisabled(String provider) { }
        public void onProviderEnabled(String provider) { }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    };
    
    /**
     * Prefers the last GPS fix and falls back to the network fix; returns null when neither exists
     * or the lookup throws.
     */
    public Location getLocationPrivider(LocationManager mLocationManager01){
        Location retLocation = null;
        try {
            retLocation = mLocationManager01.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(retLocation==null) retLocation = mLocationManager01.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retLocation;
    }
    
    private Button naviStartBtn;
    private Button naviMapBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_navi_route);
        destination_sll = getIntent().getStringExtra("destination_sll");
        try{
            // If the intent has no extras, the exception is swallowed and intentSteps stays null,
            // so TaskWork downloads the route instead.
            intentSteps = (StepsBean)getIntent().getExtras().getSerializable("STEPS");
        }catch(Exception e){}
        
        mLocationManager01 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        mLocation01 = getLocationPrivider(mLocationManager01);
        
        getLocation(mLocation01);
        
        // Updates come at most every 500 ms and only after a move of at least 5 meters.
        mLocationManager01.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 5, mLocationListener01);
        mLocationManager01.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 5, mLocationListener01);
       
        initView();
        setAdapter();
        initPlayer();
        
        // The first request uses the position read from the last known fix; if there was none,
        // work only shows a toast and no route loads until a later reroute.
        work(Configuration.GET_NAVIGATION_DATA_GAODE+"&userid="+LanmebexUtil.getUserID(NaviRouteList.this)+"&user_lat="+
                my_latitude+"&user_lon="+my_longitude+"&phone="+LanmebexUtil.getPhoneNumber(NaviRouteList.this)+
                "&x1="+my_longitude+"&y1="+my_latitude+"&x2="+destination_sll.split(",")[1]+"&y2="+destination_sll.split(",")[0]);
    }
    
    /**
     * Turns each step's end point into a StoreLocationBean with ids "1", "2", … in step order. The
     * coordinates are parsed from text, so a malformed value throws into the map button's catch.
     */
    private ArrayList<StoreLocationBean> getPlacemark(){
        ArrayList<StoreLocationBean> returnPlace = new ArrayList<StoreLocationBean>();
        int i = 0;
        for(Step s : steps){
            i++;
            StoreLocationBean store = new StoreLocationBean();
            store.setId(Integer.toString(i));
            store.setName(s.getHtml_instructions());
            store.setDLat(Double.parseDouble(s.getEnd_location().getLat()));
            store.setDLng(Double.parseDouble(s.getEnd_location().getLng()));
            store.setAddress("");
            returnPlace.add(store);
        }
        return returnPlace;
    }
    
    private void initView() {
        naviMapBtn = (Button)findViewById(R.id.naviMapBtn);
        naviMapBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                try{
                    Intent i = new Intent();
                    // Copies the extras of this activity's intent and adds the step points, so the
                    // map screen gets the destination as well.
                    i.putExtras(getIntent());
                    i.setAction("com.lanmebex.pingan.map.View.Route");
                    i.putExtra("storeList", getPlacemark());
                    startActivity(i);
                }catch(Exception e){}
            }
        });
        
        ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Sends a full back key press (down, then up) before finishing.
                NaviRouteList.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                NaviRouteList.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                NaviRouteList.this.finish();
            }
        });
        
        navigationProgressBar = (ProgressBar)findViewById(R.id.navigationProgressBar);
        navigationProgressBar.setIndeterminate(false);
        listView = (ListView)findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
               
                
            }});
        naviStartBtn = (Button)findViewById(R.id.naviStartBtn);
        naviStartBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                try{
                    // Does nothing until a route with at least one step has loaded.
                    if(steps.size() != 0){
                        isStart = true;
                        // Saves the destination in the history table before announcing the route.
                        dbAdapter.create_his(end_address, getIntent().getStringExtra("destination_sll"));
                        String announcement = "你将前往"+end_address+"，全程"+c_distance.getText()+",现在开始导航";
                        stop();
                        play(announcement);
                        // The button is hidden after one use; later reroutes resume guidance
                        // without it.
                        naviStartBtn.setVisibility(View.GONE);
                    }
                }catch(Exception e){}
            }
        });
    }
    /**
     * True until the first route loads, which tells messageListener whether to show the start
     * button or resume guidance.
     */
    private boolean isStartWork = true;
    /**
     * Opens the database here; onDestroy closes it.
     */
    private void setAdapter(){
        dbAdapter = new CommonDBAdapter(this);
        dbAdapter.open();
    }
    
    private void play(String content){
        // 开始播放文本
        int proResult = this.ttsplayer.setProgressCB(this, handle.nValue);
        Log.i("proResult", proResult+"");
        try
        {
            this.ttsplayer.play(0, content, null, handle.nValue);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void stop(){
        // 停止播放
        this.ttsplayer.stop(1, handle.nValue);
    }
    
    private void pause(){
        this.ttsplayer.pause(handle.nValue);
    }
    
    private void resume(){
        this.ttsplayer.resume(handle.nValue);
    }
    
    @Override
    protected void onDestroy(){
        isStart = false;
        if(mLocationManager01!= null)
        {
            mLocationManager01.removeUpdates(mLocationListener01);
        }
        super.onDestroy();
        // The player is resumed if it reports status 4, then stopped before end releases the
        // handle.
        int status = ttsplayer.getSynthesizer().getStatus();
        if (status == 4)
        {
            ttsplayer.resume(handle.nValue);
        }
        // 停止播放
        ttsplayer.stop(1, handle.nValue);
        ttsplayer.end(handle.nValue);
        dbAdapter.close();
    }
    
    /**
     * Message code for a loaded route; TASK_UNCOMPLETE marks a failed load.
     */
    final static public int TASK_COMPLETE = 20110105;
    final static public int TASK_UNCOMPLETE = -1;
    
    /**
     * Runs on the main thread and is the only place the list adapter is set or refreshed.
     */
    private Handler messageListener = new Handler(){
        public void handleMessage(Message msg){
            EmptyAdapter emptyAdapter; 
            switch(msg.what){
                case TASK_COMPLETE:
                    try{
                        if(steps.size() != 0){
                            // voicePlay is reset with the new steps before guidance can use them.
                            voicePlay.initPlay(steps);
                            if(isStartWork){
                                naviStartBtn.setVisibility(View.VISIBLE);
                                isStartWork = false;
                            }else{
                                isStart = true;
                            }
                            // Reuses the adapter already attached to the list and only refreshes
                            // it; after an error the EmptyAdapter is attached, so a new
                            // EfficientAdapter takes its place.
                            if(adapter != null && listView.getAdapter().equals(adapter)){
                                adapter.notifyDataSetChanged();
                            }else{
                                adapter = new EfficientAdapter(NaviRouteList.this);
                                listView.setAdapter(adapter);
                            }
                        }else{
                            // An empty route keeps whatever adapter was already attached and only
                            // shows a toast.
                            Toast.makeText(NaviRouteList.this, "没有获得导航路线", Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        
                    }
                    break;
                case TASK_UNCOMPLETE:
                    emptyAdapter = new EmptyAdapter(NaviRouteList.this,getString(R.string.err_load_data) );
                    listView.setAdapter(emptyAdapter);
                    break;
            }
            // The progress bar is hidden for every message, whatever its code.
            navigationProgressBar.setVisibility(View.GONE);
        }
    };
    
    private void work(String url){
        // Exact zero is the "no position" value of the fields, so a request is never sent before a
        // fix has been corrected into them.
        if(0 == my_latitude || 0 == my_longitude){
            Toast.makeText(this, "没有获得位置信息，请重试", Toast.LENGTH_LONG).show();
            return;
        }
        navigationProgressBar.setVisibility(View.VISIBLE);
        navigationProgressBar.setMax(100);
        navigationProgressBar.setProgress(0);
        // A new thread is started on each call, and nothing stops an earlier one that is still
        // running.
        Thread childThread = new Thread(new TaskWork(url));
        childThread.start();
    }
    
    /**
     * Runs off the main thread. It replaces the route fields wholesale (a downloaded route on the
     * main thread) and then sends TASK_COMPLETE. Any exception, including a failed download or
     * parse, posts TASK_UNCOMPLETE.
     */
    public class TaskWork implements Runnable {
        private String path;
        public TaskWork(String path){
            this.path = path;
        }
        public void run() {
            try{
                if(intentSteps != null){
                    // When the intent carried a route, it is used for every load, including the
                    // reroute requested from the location listener, and the URL is never opened.
                    steps = intentSteps.getSteps();
                    c_duration = intentSteps.getC_duration();
                    c_distance = intentSteps.getC_distance();
                    start_address = intentSteps.getStart_address();
                    end_address = intentSteps.getEnd_address();
                    messageListener.sendEmptyMessage(TASK_COMPLETE);
                }else{
                    URL url = new URL(this.path);
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // 不加载外部实体
                    xr.setEntityResolver(new EntityResolver() {
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    final StepHandler myExampleHandler = new StepHandler();
                    xr.setContentHandler(myExampleHandler);
                    InputStream in = url.openStream();
                    try {
                        xr.parse(new InputSource(in));
                    } finally {
                        // The stream is closed whether parsing succeeds or throws.
                        in.close();
                    }
                    // The route changes on the main thread in the same step as its adapter.
                    messageListener.post(new Runnable() { public void run() {
                    steps = myExampleHandler.getParsedData();
                    c_duration = myExampleHandler.getDuration();
                    c_distance = myExampleHandler.getDistance();
                    start_address = myExampleHandler.getStart_address();
                    end_address = myExampleHandler.getEnd_address();
                    // handleMessage is called directly because this code already runs on the main
                    // thread.
                    messageListener.handleMessage(messageListener.obtainMessage(TASK_COMPLETE));
                    }});
                }
            }catch(Exception e){
                // The same code covers a bad URL, a network error and a parse error, so the list
                // shows one generic error row.
                messageListener.sendEmptyMessage(TASK_UNCOMPLETE);
            }
        }
    }

    /**
     * Lists three more rows than there are steps: a summary row, the start address, each step,
     * then the end address.
     */
    private class EfficientAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private int startIconRes,endIconRes;
        
        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            startIconRes = R.drawable.route_start;
            endIconRes = R.drawable.route_end;
        }

        public int getCount() {
            // For example, 4 steps give 7 rows: summary at 0, start at 1, steps at 2 to 5, end at
            // 6.
            return steps.size()+add;
        }

        public Object getItem(int position) {
            // Returns the position instead of a row object; getView reads the route fields
            // directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        // 汇总行、起点行、终点行
        private final int add = 3;
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated only when there is none to recycle; the ViewHolder stored
            // as the tag saves the findViewById lookups on reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.route_step_list, null);
                holder = new ViewHolder();
                holder.route_img = (ImageView) convertView.findViewById(R.id.route_img);
                holder.route_tip = (TextView) convertView.findViewById(R.id.route_tip);
                holder.step = (TextView) convertView.findViewById(R.id.step);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if(position == 0){
                // Each branch sets all three views' visibility, because a recycled row may have
                // been a different kind of row before.
                holder.route_img.setVisibility(View.GONE);
                holder.route_tip.setVisibility(View.VISIBLE);
                holder.step.setVisibility(View.GONE);
                holder.route_tip.setText("全程约"+c_distance.getText()+"/"+c_duration.getText());
            }else if(1 == position){
                holder.route_img.setVisibility(View.VISIBLE);
                holder.route_tip.setVisibility(View.VISIBLE);
                holder.step.setVisibility(View.GONE);
                holder.route_img.setImageResource(startIconRes);
                holder.route_tip.setText(start_address);
            }else if(NaviRouteList.this.steps.size()+add-1 == position){
                holder.route_img.setVisibility(View.VISIBLE);
                holder.route_tip.setVisibility(View.VISIBLE);
                holder.step.setVisibility(View.GONE);
                holder.route_img.setImageResource(endIconRes);
                holder.route_tip.setText(end_address);
            }else{
                holder.route_img.setVisibility(View.GONE);
                holder.route_tip.setVisibility(View.GONE);
                holder.step.setVisibility(View.VISIBLE);
                // Position 2 reads step index 0 and is labeled "1."; in the 4-step example,
                // position 5 reads index 3 and is labeled "4.".
                Step st = NaviRouteList.this.steps.get(position+1-add);
                holder.step.setText((position+2-add)+". "+st.getHtml_instructions());
            }
            
            return convertView;
        }
        
        class ViewHolder {
            ImageView route_img;
            TextView route_tip;
            TextView step;
        }
    }

    /**
     * Progress callback from the player; it only prints the offset and length of the speech and
     * returns 0.
     */
    public int callBackProc(long iSpeechBegin, long iSpeechLen) {
        System.out.print(": procBegin = " + iSpeechBegin);
        System.out.println(": iProcLen = " + iSpeechLen);
        return 0;
    }
    
}
