/*
 * Shows the signed-in user's favorite videos and lets the user remove one. onCreate reads the
 * stored account and password and starts a worker thread. On that thread, wdsc logs in, reuses the
 * login cookies to fetch the favorites page, and leaves the extracted HTML in mTextView. The
 * Handler then runs on the UI thread: liebiao parses that text through getDNA and chuli into
 * vCamera5, and getData turns it into list rows. A long press repeats the login, posts an
 * unfavorite request, and on success reopens this activity so the list is fetched again.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.protocol.HTTP;

public class Shoucang extends Activity {
	/**
	 * The hidden TextViews below act as scratch storage between steps. mTextView holds the fetched
	 * HTML, temp holds one paragraph being parsed, and id holds the video id chosen by a long
	 * press.
	 */
	ProgressBar bar;
	ImageButton button;
	TextView mTextView;
	TextView temp;
	TextView id;
	TextView title;
	/**
	 * Account name and password from preferences. Both login requests in this class send them.
	 */
	String zh;
	String mm;
    /**
     * vCamera5 collects entries from every paragraph and is never cleared. vTemp holds only the
     * entries of the paragraph chuli is parsing, and chuli empties it at the start of each call.
     */
    public Vector<Camera1> vCamera5 = new Vector<Camera1>();
    public Vector<Camera1> vTemp = new Vector<Camera1>();
	private ListView listview;
	RelativeLayout layout;
	/**
	 * Rows in list order, so the position from a click indexes straight into this vector.
	 */
	private Vector<HashMap<String, Object>> mData;
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
	    
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sousuo);
		this.mTextView = (TextView) this.findViewById(R.id.linshi);
		this.title = (TextView) this.findViewById(R.id.title);
		this.temp=(TextView)findViewById(R.id.temp);
		this.id=(TextView)findViewById(R.id.id);
		title.setText("我的收藏");
		listview = (ListView) this.findViewById(R.id.ListView01);
		bar = (ProgressBar) this.findViewById(R.id.ProgressBar01);
		layout=(RelativeLayout)this.findViewById(R.id.error);
		button=(ImageButton) this.findViewById(R.id.fanhui);
		button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SharedPreferences preferences=getSharedPreferences("zhanghao", MODE_PRIVATE);
		// Both values fall back to "123" when nothing has been stored under these keys.
		zh=preferences.getString("zhanghao", "123");
		mm=preferences.getString("mima", "123");
		// The network work runs off the UI thread. The results come back through mHandler.
		new Thread(mRunnable).start();
	}

	/**
	 * Waits 100 ms, fetches the favorites, then posts one empty message. If wdsc throws, for
	 * example when the intent has no extras, the catch here runs and no message is sent, so the
	 * Handler never hides the progress bar.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				wdsc();
				mHandler.sendMessage(mHandler.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage runs
	 * on the UI thread. If the fetched text contains the no-videos marker, the error layout is
	 * shown instead of parsing the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String temp=mTextView.getText().toString();
			if(temp.contains("暂无视频信息！"))
			{
				layout.setVisibility(View.VISIBLE);
			}
			else
			{
				liebiao();
			}
			bar.setVisibility(View.GONE);
		}
	};
	/**
	 * Must run after wdsc has filled mTextView, because getDNA reads its text and getData reads
	 * the vCamera5 that getDNA fills.
	 */
	private void liebiao() {
		// 加载标签
		getDNA();
		mData = getData();
		// Only the keys "user", "img" and "url" are bound, to the title, image and url views. The
		// "title" key that getData also puts into each row is not shown.
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				R.layout.liebiao_items, new String[] { "user", "img", "url" },
				new int[] {  R.id.title, R.id.img, R.id.url });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The "url" value holds only the id captured after "play/id/", so the full play
				// address is built here before it is passed to Detail as "dizhi".
				String url = "http://www.videosite.example/wap/video/play/id/"+mData.get(arg2).get("url")
						.toString();
				Bundle bd = new Bundle();
				bd.putString("dizhi", url);
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Shoucang.this, Detail.class);
				startActivity(it);
			}
		});
		listview.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The id is stored so the confirm listener, which runs later, can read it back.
				id.setText(mData.get(arg2).get("url").toString());
				Builder dialog=new AlertDialog.Builder(Shoucang.this);
				dialog.setMessage("是否要取消收藏该视频?");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Runs in the dialog callback: first a login POST, then the
								// unfavorite POST sent with the cookies from that login.
								try{
									String dz=id.getText().toString();
									String login = "http://www.videosite.example/wap/member/login";
									String url = "http://www.videosite.example/wap/video/unfavorite";
									HttpPost request = new HttpPost(login);
									HttpPost Request = new HttpPost(url);
									List<NameValuePair> params2 = new ArrayList<NameValuePair>();
									params2.add(new BasicNameValuePair("id", dz));
									params2.add(new BasicNameValuePair(
											"submit", "确定"));
									List<NameValuePair> params1 = new ArrayList<NameValuePair>();
									params1.add(new BasicNameValuePair("username",zh));
									params1.add(new BasicNameValuePair("password",mm));
									params1.add(new BasicNameValuePair("button","登录"));
									HttpEntity entity = new UrlEncodedFormEntity(
											params1, HTTP.UTF_8);
									request.setEntity(entity);
									HttpParams p = new BasicHttpParams();
									DefaultHttpClient client = new DefaultHttpClient(
											p);
									HttpResponse response = client
											.execute(request);
									// A failure toast appears only when the login is not HTTP 200.
									// If the unfavorite request itself returns another status, no
									// message is shown and the dialog just closes.
									if (response.getStatusLine()
											.getStatusCode() == HttpStatus.SC_OK) {
										CookieStore mCookie = client
												.getCookieStore();
										HttpEntity myEntity = new UrlEncodedFormEntity(
												params2, HTTP.UTF_8);
										Request.setEntity(myEntity);
										HttpParams param = new BasicHttpParams();
										DefaultHttpClient myClient = new DefaultHttpClient(
												param);
										myClient.setCookieStore(mCookie);
										HttpResponse myResponse = myClient
												.execute(Request);
										if (myResponse.getStatusLine()
												.getStatusCode() == HttpStatus.SC_OK) {
											Toast.makeText(getApplicationContext(),"已取消收藏该视频！",Toast.LENGTH_LONG).show();
											// Starts a new instance of this activity with the
											// favorites URL as the "wdsc" extra and finishes this
											// one, so the list is loaded again without the removed
											// video.
											Bundle bd=new Bundle();
											bd.putString("wdsc",
												"http://www.videosite.example/wap/my/myfavorite");
											Intent it= new Intent();               
											it.putExtras(bd);
											it.setClass(Shoucang.this,Shoucang.class);   
											startActivity(it);
											finish();
										}
									} else {
										Toast.makeText(getApplicationContext(),"取消收藏失败！",Toast.LENGTH_LONG).show();
									}
								}
								catch (ClientProtocolException e) {
									Toast.makeText(getApplicationContext(),"取消收藏失败！",Toast.LENGTH_LONG).show();
								} catch (IOException e) {
									Toast.makeText(getApplicationContext(),"取消收藏失败！",Toast.LENGTH_LONG).show();
								}
								catch (Exception e) {
									Toast.makeText(getApplicationContext(),"取消收藏失败！",Toast.LENGTH_LONG).show();
								}
								dialog.dismiss();
							}
						});
				dialog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Builds one row per entry in vCamera5. "img" is a drawable id chosen from cam_status.
	 */
	private Vector<HashMap<String, Object>> getData() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		int capcity = vCamera5.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Camera1 camera = vCamera5.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			if (camera.cam_status == 1) {
				map.put("img", R.drawable.liang);
			} else {
				map.put("img", R.drawable.hui);
			}
			map.put("user", camera.user_name);
			list.add(map);
		}
		return list;
	}
	/**
	 * Splits the fetched text into `<p>` paragraphs. The match is non-greedy, so each one ends at
	 * the first `</p>`. Each paragraph is parsed by chuli through the temp view, and its entries
	 * are appended.
	 */
	private void getDNA()
	{
		String html = mTextView.getText().toString();
		Pattern p = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher m = p.matcher(html);
		while (m.find()) 
		{
			temp.setText(m.group(1));
			chuli();
			// vTemp is emptied by the next chuli call, so its entries are copied into vCamera5
			// now.
			vCamera5.addAll(vTemp);
		}
	}
	/**
	 * Makes four separate regex passes over one paragraph. The first pass creates one entry per
	 * name. The later passes fill the status, id and publisher by position: the nth match goes to
	 * the nth entry, and passes stop at that count. For example, with two names and one status
	 * marker, only the first entry's status is set here.
	 */
	private void chuli()
	{
		String html = temp.getText().toString();
		Pattern patter;
		Matcher match;
		int i=0;
		vTemp.removeAllElements();
		String S1 = "\">(.+?)<\\/a>（发布者：";
		patter = Pattern.compile(S1);
		match = patter.matcher(html);
		while(match.find())
		{
			Camera1 camera = new Camera1();
			camera.cam_name = match.group(1);
			vTemp.addElement(camera);
		}
		String S2 = "\\[(.+?)线\\]"; 
		patter = Pattern.compile(S2);
		match = patter.matcher(html);
		i=0;
		int max=vTemp.size();
		while(match.find()&&max>i){
			Camera1 camera=vTemp.elementAt(i);
			String temp=match.group(1);
			// matches requires the whole captured text to equal the pattern. "[在线]" captures "在"
			// and gives 1; any other text, such as "离", gives 0.
			if(temp.matches("在"))
				camera.cam_status = 1;
			else
				camera.cam_status = 0;
			vTemp.setElementAt(camera, i++);
		}
		String S3 = "play\\/id\\/(.+?)\">"; 
		patter = Pattern.compile(S3);
		match = patter.matcher(html);
		i=0;
		while(match.find()&&max>i){
			Camera1 camera=vTemp.elementAt(i);
			camera.media_url=match.group(1);
			vTemp.setElementAt(camera, i++);
		}
		String S4 = "（发布者：(.+?)）"; 
		patter = Pattern.compile(S4);
		match = patter.matcher(html);
		i=0;
		while(match.find()&&max>i){
			Camera1 camera=vTemp.elementAt(i);
            // The label uses match.group(), the whole match including the publisher prefix and the
            // closing bracket, not just the captured name. It is placed on a new line below the
            // title.
            camera.user_name = camera.cam_name + "\n" +match.group();
			vTemp.setElementAt(camera, i++);
		}
	}
	/**
	 * Logs in with a POST. If the login returns HTTP 200, it GETs the URL passed in the "wdsc"
	 * extra using the same cookies, then writes the extracted video blocks into mTextView. Any
	 * failure goes to ErrorText.show with mTextView.
	 */
	private void wdsc(){
		Bundle bundle = this.getIntent().getExtras();									                              					
		String login = "http://www.videosite.example/wap/member/login";
		String url =bundle.getString("wdsc");
		HttpPost request = new HttpPost(login);
		HttpGet Request = new HttpGet(url);
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("username",zh));
		params1.add(new BasicNameValuePair("password",mm));
		params1.add(new BasicNameValuePair("button","登录"));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params1, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams p = new BasicHttpParams();
			DefaultHttpClient client = new DefaultHttpClient(p);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
			{
				// The second client takes the first client's cookie store, so the GET carries the
				// login session.
				CookieStore mCookie = client.getCookieStore(); //获取Client的CookieStore
				DefaultHttpClient myClient = new DefaultHttpClient(p);
				myClient.setCookieStore(mCookie);  //为新的Client设置Cookie
				HttpResponse myResponse = myClient.execute(Request);
				StringBuffer stringBuffer = new StringBuffer();
				InputStream inputStream = myResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, HTTP.UTF_8));

				String data = "";
				// readLine drops line breaks, so the page becomes one line. That lets the later
				// patterns, which do not match across newlines, span the original lines.
				while ((data = reader.readLine()) != null) {
					stringBuffer.append(data);
				}
				String linshi1 = stringBuffer.toString();
				// Each pair is a regex and its replacement, applied in this order by replace. The
				// backslashes in the replacements are escapes for replaceAll, so "\\&" writes a
				// plain "&".
				String array[][]=new String[5][2];
				array[0]=new String[]{"\\&nbsp;"," "};
				array[1]=new String[]{"\\&amp;","\\&"};
				array[2]=new String[]{"&lt;","\\<"};
				array[3]=new String[]{"&gt;","\\>"};
				array[4]=new String[]{"&quot;","\""};
				linshi1=replace(linshi1, array);
				String S_list = "class=\"videos\">(.+?)<\\/div>";
				Pattern p_list = Pattern.compile(S_list);
				Matcher m_list = p_list.matcher(linshi1);
				StringBuffer sb = new StringBuffer();
				// Each match ends at the first `</div>` after a "videos" class. The matches are
				// joined with newlines. If nothing matches, mTextView keeps whatever text it had.
				while (m_list.find()) 
				{
					sb.append(m_list.group(1));
					sb.append("\n");
					mTextView.setText(sb.toString());
				}
			}else{
				ErrorText.show(this, mTextView, "请求错误!");
			}	
		} 
		catch (ClientProtocolException e) {
			ErrorText.show(this, mTextView, e.getMessage());
		} catch (IOException e) {
			ErrorText.show(this, mTextView, e.getMessage());
		}	        
		catch (Exception e) {
			ErrorText.show(this, mTextView, e.getMessage());
		}   
	}
	/**
	 * Applies each {regex, replacement} pair to the whole string in array order, so each pair sees
	 * the output of the one before. For example, "&amp;lt;" turns into "&lt;" at the second pair
	 * and into "<" at the third.
	 */
	private String replace(String sourceString,Object[] object)
	{
		String temp=sourceString;		
		for (int i=0;i<object.length;i++)
		{
			String[] result=(String[])object[i];
			Pattern pattern = Pattern.compile(result[0]);
			Matcher matcher = pattern.matcher(temp);
			temp=matcher.replaceAll(result[1]);
		}
		return temp;
	}
}
