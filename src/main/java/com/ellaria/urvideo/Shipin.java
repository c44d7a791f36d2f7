/*
 * Logs in to a video site on a worker thread, scrapes its home page with regular expressions, and
 * shows the results in a four-tab screen: two lists of channels, a list of categories and an
 * expandable account menu. onCreate builds the tabs and a fling detector, then starts mRunnable.
 * mRunnable calls refresh() to post the login form and fetch the index page with the same cookies,
 * then posts to mHandler. On the UI thread, the handler calls liebiao1 to liebiao4. These parse
 * the text held in text1, text2, zhibo and num through chuli() into Camera1 vectors and then into
 * row maps, so refresh must finish first. Tapping a row or menu entry starts another activity and
 * passes it the scraped URL in a Bundle.
 */
package com.ellaria.urvideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Extends TabActivity so that getTabHost() supplies the host whose four tabs show the three
 * ListViews and the expandable list from the shipin layout.
 */
public class Shipin extends TabActivity {
	
	AlertDialog.Builder built;
	Context context;
	
	TabHost tabHost;
	TabHost.TabSpec firstTabSpec;
	TabHost.TabSpec secondTabSpec;                                                                    //声明tabHost各个选项卡以及控件
	TabHost.TabSpec threeTabSpec;
	TabHost.TabSpec fourTabSpec;
	TextView title;
	private ExpandableListView expandableListView;
	private ListView listview1;
	private ListView listview2;
	private ListView listview3;
	private ExpandableListAdapter adapter;
	/**
	 * Row maps behind each SimpleAdapter; the click listeners index them by row position, so they
	 * must be the same vectors the adapters were built from.
	 */
	private Vector<HashMap<String, Object>> mData1;
	private Vector<HashMap<String, Object>> mData2;
	private Vector<HashMap<String, Object>> mData3;
	private GestureDetector detector;
	
	/**
	 * True while group 0 or group 1 of the account list is expanded; getGenericView reads these to
	 * choose the arrow background of each group header.
	 */
	boolean down1;
	boolean down2;
	
	TextView text1;
	TextView text2;
	/**
	 * Scratch text view: each getDNA method writes one HTML fragment here just before calling
	 * chuli(), which reads it back.
	 */
	TextView temp;
	ProgressBar bar;

	ImageButton ss;
	/**
	 * Joined category blocks from refresh(); this stays null if login failed or the category
	 * pattern never matched, and getDNA3 then skips parsing.
	 */
	String zhibo;
	
	ImageButton img;
	EditText texta;
	
	/**
	 * vCamera1 to vCamera3 collect parsed entries for the lives, top10 and category lists; vTemp
	 * is the buffer chuli() refills on each call, and callers append its contents.
	 */
	public Vector<Camera1> vCamera1 = new Vector<Camera1>();
	public Vector<Camera1> vCamera2 = new Vector<Camera1>();
	public Vector<Camera1> vCamera3 = new Vector<Camera1>();
	public Vector<Camera1> vTemp = new Vector<Camera1>();
	
	TextView textview;
	
	/**
	 * Suffix shown after the message label in liebiao4; it stays a single space unless refresh()
	 * finds the message link, in which case it becomes three spaces, a plus sign and the captured
	 * text.
	 */
	String num = " ";
	int height = 80;
	
	ImageButton fanhui;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig);

        }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when content
		// already exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shipin);
		
		listview1 = (ListView)findViewById(R.id.ListView01);
		listview2 = (ListView)findViewById(R.id.ListView02);
		listview3 = (ListView)findViewById(R.id.ListView03);//获取listView控件
		
		text1 =(TextView)findViewById(R.id.data1);
		text2 =(TextView)findViewById(R.id.data2);
		temp = (TextView)findViewById(R.id.temp);
		bar = (ProgressBar)findViewById(R.id.ProgressBar01);  //获取textview控件,用于存取html文件,
		
		// The nickname is read from the preference file and key both called "name"; the greeting
		// default is shown when none was saved.
		SharedPreferences sharedPreferences = getSharedPreferences("name", MODE_PRIVATE); //获取用户昵称
		String name = sharedPreferences.getString("name","您好！");
		textview = (TextView)findViewById(R.id.zhanghao);
		textview.setText(name);//设置用户昵称显示
		
		
		
		// The animator and the four animations are final so the fling listener below can capture
		// them.
		final ViewAnimator animator = (ViewAnimator)findViewById(R.id.animator);
		final Animation slideInLeft = AnimationUtils.loadAnimation(this,R.anim.push_left_in);
		final Animation slideInRight = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
		final Animation slideOutLeft = AnimationUtils.loadAnimation(this,R.anim.push_left_out);
		final Animation slideOutRight = AnimationUtils.loadAnimation(this,R.anim.push_right_out);
		
		// tabView() must run before the fling listener is used, because the listener reads
		// tabHost.
		tabView();
		
		// A fling counts only when the horizontal travel e1.x - e2.x exceeds FLING_MIN_DISTANCE;
		// vertical movement is ignored. For example, a 200-pixel swipe to the left on tab 3 makes
		// i equal 4, which wraps to tab 0. Shorter flings return false so the touch is left
		// unhandled.
		detector=new GestureDetector(Shipin.this, 
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						int i = tabHost.getCurrentTab();
						if(e1.getX() - e2.getX() >FLING_MIN_DISTANCE){
							i++;
							// The wrap bounds 0 and 3 assume exactly the four tabs added in
							// tabView().
							if(i>3){
								tabHost.setCurrentTab(0);
							}else{
								tabHost.setCurrentTab(i);
							}
							animator.setInAnimation(slideInLeft);
							animator.setOutAnimation(slideOutLeft);
							animator.showPrevious();
							return true;
						}else if (e1.getX() - e2.getX() <-FLING_MIN_DISTANCE){
							i--;
							if(i<0){
								tabHost.setCurrentTab(3);
							}else{
								tabHost.setCurrentTab(i);
							}
							animator.setInAnimation(slideInRight);
							animator.setOutAnimation(slideOutRight);
							animator.showNext();
							return true;
						}else{
							return false;
						}
					}
					
				});
		
		// Network work runs off the main thread; the lists are filled only once mRunnable posts to
		// mHandler.
		new Thread(mRunnable).start();
	}
	
	/**
	 * Builds the account tab from two label/URL tables, each wrapped in a CapitalInfo, with the
	 * group titles coming from the groups field. It reads num, so it has to run after refresh();
	 * mHandler calls it last to respect that order.
	 */
	private void liebiao4() {
		   
		String[][] zhuangtai = new String[][] { { "我的视频", "http://www.videosite.example/wap/my/myvideo" }, 
				{ "我的收藏", "http://www.videosite.example/wap/my/myfavorite" }, 
				{ "我被关注", "http://www.videosite.example/wap/my/myfollow" }, 
				{ "好友分享", "http://www.videosite.example/wap/my/friendshare" }};
           String[][] ziliao = new String[][] { { "我的资料", "http://www.videosite.example/wap/member/myprofile" }, 
        		   { "我的好友", "http://www.videosite.example/wap/friend/index" }, 
        		   { "站内消息"+num, "http://www.videosite.example/wap/message/sms" }};
           final CapitalInfo[] capitalArr = new CapitalInfo[] { new CapitalInfo(zhuangtai),                         //设置各个标签对应的数据内容，通过方法getInfo()方法获取相应二维数组中的数据内容
                   new CapitalInfo(ziliao) };
           expandableListView =(ExpandableListView)findViewById(R.id.expandableListView); //获取可扩展列表的控件ID
           adapter = new MyExpandableListAdapter(this, groups, capitalArr);          //调用到适配器
           expandableListView.setAdapter(adapter);   //为列表设置适配器
           // Both groups start expanded, so down1 and down2 are set to true to match the arrow
           // backgrounds.
           expandableListView.expandGroup(0);        //控制开始时默认显示的
           expandableListView.expandGroup(1);
           
           down1 = true;
           down2 = true;
         
           // Hides the built-in expand indicator; getGenericView draws its own arrow background
           // instead.
           expandableListView.setGroupIndicator(null);   //控制列表中的向下键不显示
           
           // Touches on the list are passed to the gesture detector so that swiping over it still
           // switches tabs.
           expandableListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
           
           
           // The collapse and expand listeners only flip down1 and down2; getGenericView applies
           // the new arrow the next time it builds that header.
           expandableListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {	   //收起点击事件
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				 switch (groupPosition) {
	                case 0:
	                	down1 = false;
	                    break;
	                case 1:
	                	down2 = false;
	                	 break;
				 }
			}
		});
           
           expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {	//展开点击事件
			
			@Override
			public void onGroupExpand(int groupPosition) {
				switch (groupPosition) {
                case 0:
                	down1 = true;
                    break;
                case 1:
                	down2 = true;
                	 break;
			 }
			}
		});
           
           
           // Reads the tapped entry's label and URL by group and child position, then picks the
           // target activity by a substring of the label. Each target gets the URL under its own
           // extra key, which that activity has to read. The final else branch catches the one
           // label not tested above, the friends entry.
           expandableListView.setOnChildClickListener(new OnChildClickListener() {
               
               @Override
               public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                       int childPosition, long id) {
               	String weizhi = capitalArr[groupPosition].getInfo(childPosition)[0];
               	String url = capitalArr[groupPosition].getInfo(childPosition)[1];//获取相应标签并设置相应的监听器实现相关页面的跳转
               	
               	if(weizhi.contains("我的视频")){
               		Bundle bd = new Bundle();
        			bd.putString("wdsp", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, WDshipin.class);
        			Shipin.this.startActivity(it);
        		}else if(weizhi.contains("我的收藏")){
        			Bundle bd = new Bundle();
        			bd.putString("wdsc", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Shoucang.class);
        			Shipin.this.startActivity(it);
        		}else if(weizhi.contains("我被关注")){
        			Bundle bd = new Bundle();
        			bd.putString("wbgz", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Guanzhu.class);
        			Shipin.this.startActivity(it);
        		}else if(weizhi.contains("好友分享")){
        			Bundle bd = new Bundle();
        			bd.putString("hyfx", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Fenxiang.class);
        			Shipin.this.startActivity(it);
        		}else if(weizhi.contains("我的资料")){
        			Bundle bd = new Bundle();
        			bd.putString("wdzl", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Ziliao.class);
        			Shipin.this.startActivity(it);
        		}else if(weizhi.contains("站内消息")){
        			Bundle bd = new Bundle();
        			bd.putString("znxx", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Xiaoxi.class);
        			Shipin.this.startActivity(it);
        		}else{
        			Bundle bd = new Bundle();
        			bd.putString("haoyou", url);
        			Intent it = new Intent();
        			it.putExtras(bd);
        			it.setClass(Shipin.this, Haoyou.class);
        			Shipin.this.startActivity(it);
        		}
               	// Returns false, so the click is not reported as handled.
               	return false;
               }
           });
       }
	
	/**
	 * Fills the category tab (ListView03) from the anchors in zhibo; each row passes its URL to
	 * Fenlei under the "fenlei" key.
	 */
	private void liebiao3() {
		getDNA3();                                                      //获取用户标签中的数据内容
		mData3 = getData3();                                            //将数据内容设置在Vector动态数组内
		
		SimpleAdapter adapter = new SimpleAdapter(this, mData3, R.layout.liebiao_items,
				new String[]{"title","img","url"},
				new int[]{R.id.title,R.id.jiantou,R.id.url});          //简单适配器，和liebiao_items布局对应整合
		listview3.setAdapter(adapter);                                 //设置listView进行数据的显示
		listview3.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		
		listview3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bd = new Bundle();
				// The row position indexes mData3 in the same order the adapter received it.
				bd.putString("fenlei", (String)mData3.get(position).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Shipin.this, Fenlei.class); //获取listView标签中相应的url地址并传入到Fenlei中,实现页面的跳转
				Shipin.this.startActivity(it);
			}
		});
	}
	
	/**
	 * Splits the category block into whole anchor elements. The full match, group(), is handed on
	 * rather than the inner group, because chuli's name pattern needs the closing "</a" that
	 * group(1) would cut off.
	 */
	private void getDNA3(){
		if (zhibo == null) {                           //分类数据未获取到时不做处理
			return;
		}
		Pattern p2 = Pattern.compile("<a(.+?)<\\/a>");  //设置相应的正则表达式
		Matcher m2 = p2.matcher(zhibo);
		while(m2.find()){                              //逐个处理匹配到的链接
			temp.setText(m2.group());
			chuli();
			vCamera3.addAll(vTemp);
		}
	}
	
	/**
	 * Builds one map per category entry with only title and url, since category entries carry no
	 * status; the local vector shadows the field, and liebiao3 assigns the result to it.
	 */
	private Vector<HashMap<String, Object>> getData3(){
		Vector<HashMap<String, Object>> mData3 = new Vector<HashMap<String,Object>>();//创建动态数组进行动态存储数据
		int i;
		int capcity = vCamera3.size();
		for(i=0; i<capcity; i++)//添加列表项
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			Camera1 camera = vCamera3.elementAt(i);
			map.put("title", camera.cam_name);  //直播名称
			map.put("url", camera.media_url);   //地址
			
			mData3.add(map);
		}
		
		return mData3;
	}
	
	/**
	 * Fills ListView02, which tabView places in the first tab, from the top10 block in text2; a
	 * tapped row passes its URL to Detail under "dizhi".
	 */
	private void liebiao2() {
		getDNA2();
		mData2 = getData2();
		
		SimpleAdapter adapter = new SimpleAdapter(this, mData2, R.layout.liebiao_items,
				new String[]{"title","img","url"},
				new int[]{R.id.title,R.id.img,R.id.url});
		listview2.setAdapter(adapter);
		listview2.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		
		listview2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bd = new Bundle();
				bd.putString("dizhi", (String)mData2.get(position).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Shipin.this, Detail.class);
				Shipin.this.startActivity(it);
			}
		});
	}

	/**
	 * Fills ListView01, which tabView places in the second tab, from the lives block in text1; a
	 * tapped row passes its URL to Detail the same way as liebiao2.
	 */
	private void liebiao1() {
		getDNA1();
		mData1 = getData1();
		
		SimpleAdapter adapter = new SimpleAdapter(this, mData1, R.layout.liebiao_items,
				new String[]{"title","img","url"},
				new int[]{R.id.title,R.id.img,R.id.url});
		listview1.setAdapter(adapter);
		listview1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		
		listview1.setOnItemClickListener(new OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bd = new Bundle();
				bd.putString("dizhi", (String)mData1.get(position).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Shipin.this, Detail.class);
				Shipin.this.startActivity(it);
			}
		});
	}

	/**
	 * Converts vCamera1 entries into row maps; an entry with cam_status 1 gets the liang drawable
	 * and any other value gets hui.
	 */
	private Vector<HashMap<String, Object>> getData1(){
		Vector<HashMap<String, Object>> mData1 = new Vector<HashMap<String,Object>>();
		int i;
		int capcity = vCamera1.size();
		for(i=0; i<capcity; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			Camera1 camera = vCamera1.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			if (camera.cam_status == 1)
				map.put("img", R.drawable.liang);
			else
				map.put("img", R.drawable.hui);
			
			mData1.add(map);
		}
		
		return mData1;
	}
	
	private Vector<HashMap<String, Object>> getData2(){
		Vector<HashMap<String, Object>> mData2 = new Vector<HashMap<String,Object>>();
		int i;
		int capcity = vCamera2.size();
		for(i=0; i<capcity; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			Camera1 camera = vCamera2.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			if (camera.cam_status == 1)
				map.put("img", R.drawable.liang);
			else
				map.put("img", R.drawable.hui);
			
			mData2.add(map);
		}
		
		return mData2;
	}
	
	/**
	 * Each <p>…</p> paragraph of text1 is parsed on its own. Because '.' does not match line
	 * breaks, a paragraph only matches inside one of the newline-separated blocks that refresh
	 * wrote.
	 */
	private void getDNA1(){
		String html = text1.getText().toString();
		Pattern p = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher m1 = p.matcher(html);
		while(m1.find()){
			temp.setText(m1.group(1));
			chuli();
			vCamera1.addAll(vTemp);
		}
	}
	
	/**
	 * Parses one fragment in three passes that pair results by order. Link texts create the
	 * Camera1 entries, the i-th bracket tag sets the i-th status, and the i-th href sets the i-th
	 * URL. For example, a fragment with links A and B, tags "[在线]" and "[x]", and hrefs "/p" and
	 * "/q" yields A with status 1 and B with status 0, each URL being the site base plus its href.
	 * Tags or hrefs beyond the number of names are ignored; if there are fewer, the remaining
	 * entries keep their defaults.
	 */
	private void chuli(){
		String html = temp.getText().toString();
		// The buffer is cleared first because callers append all of vTemp after each call;
		// otherwise earlier fragments would be added again.
		vTemp.removeAllElements();
		
		Pattern pattern = Pattern.compile("\">(.+?)<\\/a");
		Matcher matcher = pattern.matcher(html);
		while(matcher.find())
		{
			Camera1 camera = new Camera1();
			camera.cam_name = matcher.group(1);
			
			vTemp.addElement(camera);
		}
		
		pattern = Pattern.compile("\\[(.+?)\\]");
		matcher = pattern.matcher(html);
		int i = 0;
		int capcity = vTemp.size();
		// find() is evaluated before the bounds test, so one extra match may be consumed but is
		// never used.
		while(matcher.find() && capcity > i)
		{
			Camera1 camera = vTemp.elementAt(i);
			// matches() needs the whole tag text to equal the online marker; any other text,
			// including one that merely contains it, sets status 0.
			if (matcher.group(1).matches("在线"))
				camera.cam_status = 1;
			else
				camera.cam_status = 0;
			vTemp.setElementAt(camera, i++);
		}
		
		pattern = Pattern.compile("href=\"(.+?)\">");
		matcher = pattern.matcher(html);
		i = 0;
		capcity = vTemp.size();
		while(matcher.find() && capcity > i)
		{
			Camera1 camera = vTemp.elementAt(i);
			// The captured href is relative, so the site's base address is prepended to form an
			// absolute URL.
			camera.media_url = "http://www.videosite.example" + matcher.group(1);
			vTemp.setElementAt(camera, i++);
		}
	}

	/**
	 * Same parsing as getDNA1, but it reads the top10 text in text2 and appends to vCamera2.
	 */
	private void getDNA2(){
		String html = text2.getText().toString();
		Pattern p2 = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher m2 = p2.matcher(html);
		while(m2.find()){
			temp.setText(m2.group(1));
			chuli();
			vCamera2.addAll(vTemp);
		}
	}
	
	
	/**
	 * Runs on the worker thread started in onCreate. refresh() catches its own errors, so the
	 * message is normally sent even after a failed login. An interrupted sleep, however, skips
	 * both refresh and the message, so the lists are never built.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(100);
				
				refresh();
				
				
				mHandler.sendMessage(mHandler.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. It builds all four tabs from the data refresh stored, then hides the
	 * progress bar.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){    //利用handler实现相关数据的实时更新
			super.handleMessage(msg);
			
			liebiao1();
			liebiao2();
			liebiao3();
			liebiao4();
			bar.setVisibility(View.GONE);
			
		}
	};
	
	/**
	 * Reads the saved account from the "zhanghao" preferences, with "123" as the default for both
	 * values, and posts the login form UTF-8 encoded. Only on HTTP 200 does it fetch the index
	 * page and copy the blocks into text1, text2, num and zhibo. On failure or an exception it
	 * passes text1 and a message to ErrorText.show, and those fields keep their earlier values.
	 */
	private void refresh() {
		


		SharedPreferences readreg = getSharedPreferences("zhanghao", MODE_PRIVATE);
		
		String username=readreg.getString("zhanghao", "123");               //获取当前用户名
		String password=readreg.getString("mima", "123");					//获取当前密码
		
		String httpUrl1 ="http://www.videosite.example/wap/member/login";
		String httpUrl2 ="http://www.videosite.example/wap/index/index";
		HttpPost httpRequest1 =new HttpPost(httpUrl1);
		HttpGet httpRequest2 =new HttpGet(httpUrl2);
		List <NameValuePair> params=new ArrayList <NameValuePair>();   //登录表单参数
		params.add(new BasicNameValuePair("username",username));
		params.add(new BasicNameValuePair("password",password));
		params.add(new BasicNameValuePair("button","登录"));
		
		try{ 		   
		    HttpEntity httpentity =new UrlEncodedFormEntity(params, "UTF-8"); //表单封装请求信息，使用utf-8编码发送相关数据信息
		    httpRequest1.setEntity (httpentity);  
		    
		    HttpParams httpParameters = new BasicHttpParams();
		    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);//创建默认HttpClient实例
		    
		    HttpResponse httpResponse=httpclient.execute(httpRequest1);		 //发送请求并接受响应
		    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){//判断是否请求成功
		    	// The second client reuses the first client's cookie store, so the index request
		    	// carries the session cookies set by the login.
		    	CookieStore cookie = httpclient.getCookieStore();
		    	DefaultHttpClient httpclient2 = new DefaultHttpClient(httpParameters);
		    	httpclient2.setCookieStore(cookie);   							 //沿用登录后的Cookie
		    	
		    	HttpResponse httpResponse2=httpclient2.execute(httpRequest2);
		    	
		    	StringBuffer sb = new StringBuffer();                           //将登录成功后的数据信息分别输出到不同的文本框中
		    	InputStream is = httpResponse2.getEntity().getContent();  //返回响应消息实体
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String data = "";
				// readLine() drops the line breaks, so the whole page becomes one line and the
				// later patterns can match blocks that span several source lines.
				while((data = br.readLine()) != null){
					sb.append(data);
				}
      
				String result=sb.toString();                                    
				Pattern pattern1 = Pattern.compile("lives\">(.+?)<\\/div");   //正则表达式匹配页面中各区块的内容
				Matcher matcher1 = pattern1.matcher(result);
				StringBuffer sb1 = new StringBuffer();
				// Every match is appended with a newline, and the text view is set inside the
				// loop, so it ends up with all matches. For example, blocks A and B give "A\nB\n";
				// with no match, text1 keeps the text it already had.
				while(matcher1.find()){
					sb1.append(matcher1.group(1));
					sb1.append("\n");
					text1.setText(sb1.toString());
				}
				
				Pattern pattern2 = Pattern.compile("top10\">(.+?)<\\/div");
				Matcher matcher2 = pattern2.matcher(result);
				StringBuffer sb2 = new StringBuffer();
				while(matcher2.find()){
					sb2.append(matcher2.group(1));
					sb2.append("\n");
					text2.setText(sb2.toString());
				}
				
				Pattern pattern4 = Pattern.compile("wap\\/message\\/index\">(.+?)<\\/a>");
				Matcher matcher4 = pattern4.matcher(result);
				// Only the last match is kept; a captured "3" makes num "   +3".
				while(matcher4.find()){
					num = "   +"+matcher4.group(1);
				}
				
				Pattern pattern3 = Pattern.compile("category\">(.+?)<\\/div");
				Matcher matcher3 = pattern3.matcher(result);
				StringBuffer sb3 = new StringBuffer();
				while(matcher3.find()){
					sb3.append(matcher3.group(1));
					sb3.append("\n");
					// zhibo is assigned only when a match is found, so with no category block it
					// stays null.
					zhibo =sb3.toString();
				}
		}else{
			ErrorText.show(this, text1, "请求错误!");               //当数据登录失败时，没有赋值给控件，不会获得相应的数据信息
		}
		}catch(ClientProtocolException e){
			ErrorText.show(this, text1, e.getMessage());
		 } catch (IOException e) {
				ErrorText.show(this, text1, e.getMessage());
			} catch (Exception e) {
				ErrorText.show(this, text1, e.getMessage());
			}
	}
	
	/**
	 * Creates the four tabs. Note the order: the first tab shows ListView02 (top10) and the second
	 * shows ListView01 (lives). The starting tab comes from the "biaoqian" extra and defaults to
	 * 3, the account tab. The launching intent must carry an extras bundle, because getExtras()
	 * returns null otherwise.
	 */
	private void tabView() {
		
		tabHost=this.getTabHost();
		firstTabSpec=tabHost.newTabSpec("tid1");
		secondTabSpec=tabHost.newTabSpec("tid2");
		threeTabSpec=tabHost.newTabSpec("tid3");
		fourTabSpec=tabHost.newTabSpec("tid4");

		
		firstTabSpec.setIndicator("关注TOP10",this.getResources().getDrawable(R.drawable.tab2));
	        secondTabSpec.setIndicator("推荐直播",this.getResources().getDrawable(R.drawable.tab1));
	        threeTabSpec.setIndicator("视频分类",this.getResources().getDrawable(R.drawable.tab3));
	        fourTabSpec.setIndicator("我的阔视",this.getResources().getDrawable(R.drawable.tab4));
	        
	        firstTabSpec.setContent(R.id.ListView02);
	        secondTabSpec.setContent(R.id.ListView01);
	        threeTabSpec.setContent(R.id.ListView03);
	        fourTabSpec.setContent(R.id.expandableListView);
	        
	        tabHost.addTab(firstTabSpec);
	        tabHost.addTab(secondTabSpec);
	        tabHost.addTab(threeTabSpec);
	        tabHost.addTab(fourTabSpec);
	        int biaoqian = getIntent().getExtras().getInt("biaoqian", 3);
	        tabHost.setCurrentTab(biaoqian);
	        // Colours are applied after the starting tab is set so the highlight matches it, and
	        // the listener reapplies them on every tab change.
	        setTabColors(tabHost);
	        tabHost.setOnTabChangedListener(new OnTabChangeListener(){   //OnTabChangeListener的监听器，当选项卡跳转的时候实现切换事件的发生调用方法setTabColors().
	        	@Override
	        	public void onTabChanged(String tabId) {
	        		setTabColors(tabHost);
	        	}
	        });
	        // The search dialog stays open on empty input and only shows a toast; otherwise it
	        // passes the keyword to Sousuo under "shipin" and cancels itself.
	        ss = (ImageButton)findViewById(R.id.sousuo);
			ss.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(Shipin.this, R.style.dialog);
					View view = LayoutInflater.from(Shipin.this).inflate(R.layout.dialog, null);
					
					dialog.setContentView(view);
					texta = (EditText)view.findViewById(R.id.EditText01);
					img = (ImageButton)view.findViewById(R.id.ImageButton01);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(texta.getText().length() == 0){ //获取相关的视频名字进行搜索
								Toast.makeText(getApplicationContext(), "请输入视频名称!", Toast.LENGTH_LONG).show();
								
							}else{
							String keyword = texta.getText().toString();
							Bundle bd = new Bundle();
							bd.putString("shipin", keyword);
							Intent it = new Intent();           //将搜索关键字传送到下一个页面，通过Bundle对象的存储机制实现功能的调用
							it.putExtras(bd);
							it.setClass(Shipin.this, Sousuo.class);//实现界面的跳转
							Shipin.this.startActivity(it);
							dialog.cancel();
							}
						}
					});
					dialog.show();
					
				}
			});//设置控件的监听器，观察相关事件的发生，通过点击事件进行触发调用
	        
	        
	        // The exit button clears three boolean flags in the "bczhanghao" preferences, then
	        // opens TYshipin at tab 0 without finishing this activity.
	        fanhui = (ImageButton)findViewById(R.id.fanhui);
	        Drawable  drawable= getResources().getDrawable(R.drawable.button_tuichu);
	        fanhui.setImageDrawable(drawable);
	        fanhui.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 SharedPreferences preferences= getSharedPreferences("bczhanghao",MODE_PRIVATE);
					 SharedPreferences.Editor editor=preferences.edit();
					  editor.putBoolean("zidongdl", false);
					  editor.putBoolean("check", false);  //利用editor机制，将固定的值存储进去，同时利用commit()实现数据的更新
					  editor.putBoolean("ydenglu", false);
					  editor.commit();
					 	Bundle bd = new Bundle();
						bd.putInt("biaoqian", 0);
						Intent it = new Intent();
						it.putExtras(bd);
						it.setClass(Shipin.this, TYshipin.class);
						Shipin.this.startActivity(it);
				}
			});
	        
	}
	
	/**
	 * Confirming starts Huanying with FLAG_ACTIVITY_CLEAR_TOP, so if Huanying is already in the
	 * task the activities above it are closed; this activity also finishes itself.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(Shipin.this, Huanying.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			});
	
			builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	
	/**
	 * The back key opens the confirmation dialog instead of leaving at once; super.onKeyDown is
	 * never called, and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int key,KeyEvent event) {
		if (key == KeyEvent.KEYCODE_BACK){
            // 弹出退出窗口

            dialog();

        }
		return false;
	}
	/**
	 * First resets every tab to the off background with grey 14sp titles, then marks only the
	 * current tab with the on background and a white title; the title field is reused as a scratch
	 * reference.
	 */
	private void setTabColors(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			view.setBackgroundResource(R.drawable.taboff);
			title = (TextView) view.findViewById(android.R.id.title);
			title.setTextSize(14);
			title.setTextColor(Color.GRAY);
	}
	tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.tabon);
	View view = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
	title = (TextView) view.findViewById(android.R.id.title);
	title.setTextColor(Color.WHITE);
	}
	
	/**
	 * Touches that no child view consumed reach the detector as well, so flings on empty areas
	 * also switch tabs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Compared against raw differences in MotionEvent x coordinates, which are in pixels, so the
	 * threshold is 120 pixels whatever the screen density.
	 */
	static final int FLING_MIN_DISTANCE = 120;
	/**
	 * Group titles; their order must match the CapitalInfo array in liebiao4 and positions 0 and 1
	 * in getGenericView and the expand and collapse listeners.
	 */
	private String[] groups = {"视频管理","用户信息"};//创建各标签值
	@Override
    public boolean onCreateOptionsMenu(Menu menu)   //创建menu按钮，通过点击menu完成相关操作
    {
        super.onCreateOptionsMenu(menu);   //加载xml中定义的菜单
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.shipin_menu, menu);
        return true;
    }
	 /**
	  * "gengxin" reloads by starting a fresh Shipin with the current tab index and finishing this
	  * one, so the same tab reopens with new data; "tuichu" does the same as the exit dialog's
	  * confirm button.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) //选择标签后的操作，这里主要设计xml中menu选项内容的相关跳转
	    {
	        switch (item.getItemId()){
	        case R.id.gengxin:
	        	 int biaoqian = tabHost.getCurrentTab();
	 			Bundle bd = new Bundle();
	 			bd.putInt("biaoqian", biaoqian);
	 			Intent it = new Intent();
	 			it.putExtras(bd);
	 			it.setClass(this, Shipin.class);
	 			startActivity(it);
	 			finish();
	       	 	break;
	        case R.id.wangluo:
	        startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
	        break;
	        case R.id.help:
	        	 Intent help = new Intent();                        // 使用Intent对象实现新界面的启动
	         	help.setClass(this, Help.class);//将当前界面的内容与Help界面的内容联系起来进行加载
	         	this.startActivity(help);	    
	        	break;
	        case R.id.tuichu:
	        	Intent intent = new Intent();
	    		intent.setClass(this, Huanying.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	    		finish();
	    		break;
	       default:
	    	   return super.onOptionsItemSelected(item);   //返回到主界面UI上调用
	        }
	        return true;
	    }
	 
/**
 * An inner class, so getGenericView can read the outer activity's down1 and down2; child counts
 * and texts come directly from the CapitalInfo array.
 */
class MyExpandableListAdapter extends BaseExpandableListAdapter {
	   private String[] groups;//创建各标签值
       private CapitalInfo[] capitalArr;
       private LayoutInflater mInflater;
       private Context context;
  public MyExpandableListAdapter(Context context, String[] groups,
           CapitalInfo[] capitalArr) {            //传递各标签名以及各标签的内容值
       this.context = context;
       this.groups = groups;
       this.capitalArr = capitalArr;
       mInflater = LayoutInflater.from(context);
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
       // Always returns null; getChildView reads capitalArr itself instead of going through
       // getChild.
       return null;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
       return childPosition;
   }

   @Override
   public int getChildrenCount(int groupPosition) {
       return capitalArr[groupPosition].getLength();    //通过方法返回各标签的长度
   }

   /**
    * Inflates a row showing the entry's label in textview1 and its URL in textview2, both taken
    * from getInfo(childPosition).
    */
   @Override
   public View getChildView(int groupPosition, int childPosition,
           boolean isLastChild, View convertView, ViewGroup parent) {
       View view = mInflater.inflate(R.layout.expandable_item, null);
       
       TextView tv = (TextView) view.findViewById(R.id.textview1); //创建TextView的相关控件，并显示到相应的xml文件当中
       tv.setText(capitalArr[groupPosition].getInfo(childPosition)[0]);
       
       TextView tv1 = (TextView) view.findViewById(R.id.textview2);
       tv1.setText(capitalArr[groupPosition].getInfo(childPosition)[1]);
       
       return view;
   }

   @Override
   public Object getGroup(int groupPosition) {
       return groups[groupPosition];
   }

   @Override
   public int getGroupCount() {
       return groups.length;
   }

   @Override
   public long getGroupId(int groupPosition) {
       return groupPosition;
   }

   @Override
   public View getGroupView(int groupPosition, boolean isExpanded,
           View convertView, ViewGroup parent) {
       TextView textView = getGenericView(groupPosition);
       textView.setText(getGroup(groupPosition).toString());
       textView.setTextSize(18);
       textView.setTextColor(Color.WHITE);
       
       return textView;
   }

   /**
    * Builds a header text view that fills the width. Positions 0 and 1 get a down or right arrow
    * background according to down1 or down2; any other position gets no background.
    */
   private TextView getGenericView(int pos) {
       AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
              LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
       TextView textView = new TextView(context);
       textView.setLayoutParams(lp);
       textView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);  //通过setBackgroundResouce()方法设置控件的背景信息
       if(pos == 0){
    	   if(down1)
    	 textView.setBackgroundResource(R.drawable.expand_down);
    	   else
    		   textView.setBackgroundResource(R.drawable.expand_right);
       }
       if(pos == 1){
    	   if(down2)
        	 textView.setBackgroundResource(R.drawable.expand_down);
        	   else
        		   textView.setBackgroundResource(R.drawable.expand_right);
       }
       return textView;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {   // 子项可被点击选中
       return true;
   }


   /**
    * Safe to report as stable because getGroupId and getChildId return the positions themselves,
    * and the two tables never change after liebiao4 builds them.
    */
   @Override
   public boolean hasStableIds() {
       return true;
   }
 }
}
