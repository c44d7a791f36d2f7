/*
 * Fetches a category listing across all its pages and shows each entry with an online or offline
 * icon, opening Detail for a tapped entry. A worker thread calls refresh, which downloads the page
 * at url, decodes a few HTML entities and appends the page to content. It recurses with the next
 * page address until a page shows the disabled next-page marker, then extracts the video sections
 * into text1 and the breadcrumb into linshi. mHandler then runs on the main thread. It either
 * shows the error layout for the no-results text or builds the list: getDNA splits text1 into
 * paragraphs, and chuli parses each into vTemp, whose entries collect in vCamera1 for getData.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Fenlei extends Activity{
	private Vector<HashMap<String, Object>> mData;						//列表传参
	public Vector<Camera1> vCamera1 = new Vector<Camera1>();			//最终解析结果
	public Vector<Camera1> vTemp = new Vector<Camera1>();				//存放第一次解析结果
	ProgressBar bar;													//进度条
	ImageButton button,gengxin;											//返回按钮 刷新按钮
	ListView list;														//列表
	TextView text1,temp,title,linshi;												//显示文本框
	RelativeLayout layout;
	/**
	 * url is the page being fetched and advances with each page; url_gx keeps the base address
	 * from the intent; content accumulates every fetched page.
	 */
	String url,url_gx,content;														//网络地址 网页内容
	/**
	 * Next page number to request; it starts at 2 because the base address serves the first page.
	 */
	int pageIndex=2;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.setContentView(R.layout.liebiao);

		text1 = (TextView) findViewById(R.id.dizhi);
		title = (TextView) findViewById(R.id.title);
		linshi = (TextView) findViewById(R.id.linshi);
		temp = (TextView) findViewById(R.id.temp);

		list = (ListView) findViewById(R.id.ListView01);
		bar = (ProgressBar)findViewById(R.id.ProgressBar01); 
		layout=(RelativeLayout)findViewById(R.id.error);
		gengxin=(ImageButton)findViewById(R.id.gengxin);
		gengxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				// Restarts this screen with the same base address and closes the current one, so
				// the new instance fetches again from the first page.
				Bundle bd = new Bundle();	
				bd.putString("fenlei", url_gx);
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Fenlei.this, Fenlei.class);
				startActivity(it);				
	        	Fenlei.this.finish();
			}
		});
		button =(ImageButton)findViewById(R.id.fanhui);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {									
				Fenlei.this.finish();
			}
		});

		url=getIntent().getExtras().getString("fenlei");   			//获取Intent传递过来的数据
		url_gx=url;
		new Thread(mRunnable).start();
	}

	/**重力感应横竖番效应*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**开启一个子线程 开始网络访问*/
	private Runnable mRunnable = new Runnable() {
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

	/**通知处理刷新界面*/
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The no-results text replaces the list with the error layout.
			if(text1.getText().toString().contains("暂无相关视频信息")){
				linshi.setText("暂无相关信息！");
				layout.setVisibility(View.VISIBLE);
			}
			else
				liebiao();
			// The title shows the breadcrumb found by refresh, or the message set just above.
			title.setText(linshi.getText().toString());
			bar.setVisibility(View.GONE);
		}
	};

	/**列表显示*/
	private void liebiao(){
		getDNA();
		mData = getData();
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				R.layout.liebiao_items, new String[] { "title", "img", "url" },
				new int[] { R.id.title, R.id.img,R.id.url});
		list.setAdapter(adapter);
		/**列表单击监听事件*/
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Bundle bd = new Bundle();
				// arg2 is the tapped row's position. It indexes mData, which is built in vCamera1
				// order, and its url value is that entry's media_url.
				bd.putString("dizhi",(String)mData.get(arg2).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Fenlei.this, Detail.class);
				startActivity(it);
			}
		});
	}
	/**准备数据源*/
	private void getDNA(){
		String html= text1.getText().toString(); 
		Pattern pattern = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher matcher = pattern.matcher(html);
		// Each paragraph of the video sections is one group of entries; vCamera1 collects them in
		// page order.
		while (matcher.find()) {
			temp.setText(matcher.group(1));
			chuli();
			vCamera1.addAll(vTemp);
		}
	}


	/**对显示的文本进一步处理获得有效信息 供列表使用*/
	private void chuli(){
		String html= temp.getText().toString(); 
		vTemp.removeAllElements();  		
		// Each link text becomes one entry's name, and the count of these matches sets how many
		// entries the block has.
		Pattern pattern1 = Pattern.compile("\">(.+?)<\\/a");
		Matcher matcher1 = pattern1.matcher(html);
		while (matcher1.find()) {
			Camera1 camera = new Camera1();
			camera.cam_name = matcher1.group(1);	
			vTemp.addElement(camera);
		}		
		Pattern pattern2 = Pattern.compile("\\[(.+?)\\]");
		Matcher matcher2 = pattern2.matcher(html);
		int cap = vTemp.size();
		int i=0;
		// Statuses pair with names by position, and extra brackets are ignored once every entry
		// has one. For example, <a href="/v/1">Cam A</a>[在线] gives entry 0 the name Cam A and
		// status 1.
		while (matcher2.find()&&cap>i) {
			Camera1 camera = vTemp.elementAt(i);
			// matches needs the whole bracket text to equal 在线; any other text, spaces included,
			// counts as offline.
			if(matcher2.group(1).matches("在线"))
				camera.cam_status = 1;
			else
				camera.cam_status = 0;
			vTemp.setElementAt(camera, i++);
		}
		Pattern pattern3 = Pattern.compile("href=\"(.+?)\">");
		Matcher matcher3 = pattern3.matcher(html);
		cap = vTemp.size();
		int c=0;
		// Link addresses pair with entries in the same order. Each href is prefixed with the site
		// host, so /v/1 in the example becomes the host followed by /v/1.
		while (matcher3.find()&&cap>c){
			Camera1 camera = vTemp.elementAt(c);
			camera.media_url = "http://www.videosite.example"+matcher3.group(1); 
			vTemp.setElementAt(camera, c++);
		}
	}
	/**加载数据源*/
	private Vector<HashMap<String, Object>> getData() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		int capcity = vCamera1.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Camera1 camera = vCamera1.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url); 
			// Status 1 shows the liang icon. Any other value, including the default 0 of an entry
			// without a bracket, shows hui.
			if (camera.cam_status == 1) {
				map.put("img", R.drawable.liang);
			}
			else {
				map.put("img", R.drawable.hui);
			}
			list.add(map);
		}
		return list;
	}

	private void refresh() {	
		String httpUrl = url; 
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuffer sb = new StringBuffer();
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String data = null;
				while ((data = br.readLine()) != null) {   
					sb.append(data);
				}   

				String result = sb.toString();
				// Each pair is a regex and its replacement. In the replacement, the backslash
				// before & or < makes that character literal.
				String[][] object = {{"\\&nbsp;"," "},{"\\&amp;","\\&"},{"&lt;","\\<"},{"&gt;","\\>"},{"&quot;","\""}};
				result=replace(result,object);	
				// A page containing the disabled next-page link is taken as the last page.
				String lastPage = "page_disable\">下一页";	

					// If this is not the last page, the next address is the base plus /page/N and
					// the method recurses. The first recursion fetches page 2 and leaves pageIndex
					// at 3, and each page adds one level of recursion.
					if (!result.contains(lastPage)){
						url=url_gx+"/page/"+pageIndex;
						pageIndex++;						
						content = content+result;
						refresh();
					}else{	
						content = content+result;

						// Parsed only once every page is in content, so the video sections of all
						// pages end up in text1, joined by newlines.
						Pattern pattern1=Pattern.compile("id=\"videos\">(.+?)<\\/div");						
						Matcher matcher1=pattern1.matcher(content);
						StringBuffer buffer1 = new StringBuffer();
						while(matcher1.find()){				
							buffer1.append(matcher1.group(1));					
							buffer1.append("\n");					
							text1.setText(buffer1.toString());						
						}	
						// The breadcrumb runs from after the home link to the closing div; if
						// several pages match, the last match wins.
						Pattern pattern2=Pattern.compile("首页</a> > (.+?)<\\/div");										
						Matcher matcher2=pattern2.matcher(content);
						while(matcher2.find()){	
							linshi.setText(matcher2.group(1));
						}					
					}
			} else {
				// refresh catches its own failures, so the worker still sends the handler message
				// afterwards.
				ErrorText.show(this, text1, "请求错误!");
			}
		}
		catch (ClientProtocolException e) {
			ErrorText.show(this, text1, e.getMessage());
		}
		catch (IOException e) { 
			ErrorText.show(this, text1, e.getMessage());
		}
		catch (Exception e) {
			ErrorText.show(this, text1, e.getMessage());
		}	
	}

	/**
	 * Applies the pairs in array order, each to the output of the previous one. Every element must
	 * be a String array with at least two entries, or the cast or the index throws.
	 */
	private String replace(String sourceString,Object[] object){
		String pic=sourceString;
		for(int i=0;i<object.length;i++){
			String[] result = (String []) object[i];  
			Pattern pattern = Pattern.compile(result[0]);
			Matcher matcher = pattern.matcher(pic);
			pic=matcher.replaceAll(result[1]);	
		}
		return pic;
	}
}
