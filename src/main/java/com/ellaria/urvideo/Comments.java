/*
 * Loads the comment pages of one video and lists each comment as a row with a second text line. A
 * worker thread builds one page address per iteration and puts it in the wangzhi view. It then
 * calls refresh, which fetches that page and appends the extracted comment sections to the text of
 * neirong; the views serve as the buffers passed between steps. After the loop, a message to
 * mHandler runs chuli on the main thread. chuli splits the collected text into comment blocks,
 * parses each through pinglun into vTemp, gathers them in vCamera1 and binds the list. An
 * exception thrown in the worker outside refresh skips that message, so no list is built and the
 * progress bar stays visible.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class Comments extends Activity{
	private Vector<HashMap<String, Object>> mData;							//列表两个值
	public Vector<Camera1> vCamera1 = new Vector<Camera1>();				//把数据传递给Vector
	/**
	 * Reused for every comment block: pinglun clears and refills it, and chuli copies its entries
	 * into vCamera1.
	 */
	public Vector<Camera1> vTemp = new Vector<Camera1>();					//存放第一次解析结果	
	Camera1 camera;															//数据类
	ProgressBar bar;														//进度条
	ListView listview;														//列表
	TextView neirong,temp,wangzhi,linshi,fenxi;									//文本框
	ImageButton fanhui;														//返回按钮

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		this.setContentView(R.layout.comments);

		listview = (ListView) findViewById(R.id.ListView01);
		wangzhi = (TextView) findViewById(R.id.wangzhi);
		neirong = (TextView) findViewById(R.id.neirong);
		linshi = (TextView) findViewById(R.id.linshi);
		temp = (TextView) findViewById(R.id.temp);
		fenxi = (TextView) findViewById(R.id.fenxi);
		bar = (ProgressBar)findViewById(R.id.ProgressBar01); 
		fanhui =(ImageButton)findViewById(R.id.fanhui);

		fanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {							
				Comments.this.finish();
			}
		});

		// Network work runs off the main thread; its result reaches the list through mHandler.
		new Thread(mRunnable).start();
	}

	/**重力感应横竖番效应*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {				
				Thread.sleep(100);
				Bundle bundle=getIntent().getExtras();
				String mid =bundle.getString("mid");
				int page=bundle.getInt("page");
				// Number of pages to fetch, derived from the page extra. For example, page 25
				// gives 25/10+1 = 3, so pages 1, 2 and 3 are requested; page 0 still fetches page
				// 1.
				int b=(page/10)+1;
				for(int m=1;m<=b;m++){
					// refresh reads its address back from this view, so the text must be set
					// before the call.
					wangzhi.setText("http://www.videosite.example/wap/video/comments/mid/"+mid+"/page/"+m);
					refresh();
				}
				// Sent once after all pages, so chuli parses the full accumulated text.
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
			chuli();
		}
	};

	/**再次处理网页文本*/
	private void chuli(){
		String html= neirong.getText().toString();
		// Each class n2 block up to the first closing div after it is one comment.
		Pattern pattern5 = Pattern.compile("class=\"n2\">(.+?)<\\/div");
		Matcher matcher5 = pattern5.matcher(html);
		while (matcher5.find()) {
			// pinglun reads its input from temp, so the block is stored there first.
			temp.setText(matcher5.group(1));
			pinglun();
			// Copies this block's entries now, because the next pinglun call clears vTemp.
			vCamera1.addAll(vTemp);
		}
		liebiao();
		// The bar is hidden only here, after the list is bound.
		bar.setVisibility(View.GONE);
	}
	/**列表显示*/
	private void liebiao(){
		mData = getData();
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				R.layout.detail_item, new String[] { "title", "url" },
				new int[] { R.id.xxfb, R.id.xxnr });
		listview.setAdapter(adapter);
	}

	/**加载数据*/
	private Vector<HashMap<String, Object>> getData() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		int capcity = vCamera1.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			camera = vCamera1.elementAt(i);
			// Speaker plus comment text goes to xxfb, and the block's last paragraph goes to xxnr.
			map.put("title", camera.user_name);
			map.put("url", camera.cam_name);
			list.add(map);
		}
		return list;
	}

	/**分析获取评论者和评论内容*/
	private void pinglun(){
		String html= temp.getText().toString(); 
		vTemp.removeAllElements();  

		// The speaker is the text between an opening p and the nbsp before 说. It is kept with a
		// suffix in media_url and later used as the prefix of user_name.
		Pattern pattern1 = Pattern.compile("<p>(.+?)\\&nbsp\\;说");
		Matcher matcher1 = pattern1.matcher(html);
		while (matcher1.find()) {
			camera = new Camera1();
			camera.media_url = (matcher1.group(1)+" 说：");
			vTemp.addElement(camera);
		}	
		// A block without a speaker gives no entry.
		if (vTemp.isEmpty())
			return;
		Pattern pattern3 = Pattern.compile("说：\\&nbsp\\;\\&nbsp\\;(.+?)<\\/p>");
		Matcher matcher3 = pattern3.matcher(html);
		while (matcher3.find()){
			// Every match writes into element 0, so the last one wins.
			camera = vTemp.elementAt(0);
			camera.user_name =(camera.media_url+matcher3.group(1));
			vTemp.setElementAt(camera, 0);
		}
		// Leaves fenxi holding the last paragraph of the block, which then becomes cam_name.
		Pattern pattern2 = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher matcher2 = pattern2.matcher(html);
		while (matcher2.find()) {
			fenxi.setText(matcher2.group(1));
		} 
		camera=vTemp.elementAt(0);
		camera.cam_name=fenxi.getText().toString();
		vTemp.setElementAt(camera, 0);
	}

	/**第一次网络访问 拿到返回数据*/
	private void refresh() {	
		// Read before the request so the new page's sections are appended after those of earlier
		// pages.
		String html= neirong.getText().toString();
		String httpUrl1 = wangzhi.getText().toString(); 
		HttpGet httpRequest1 = new HttpGet(httpUrl1);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse1 = httpclient.execute(httpRequest1);
			if (httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuffer sb = new StringBuffer();
				InputStream is = httpResponse1.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String data = null;   
				while ((data = br.readLine()) != null) {   
					sb.append(data);   
				}   
				String result = sb.toString(); 
				// Each img tag becomes the [表情] placeholder before the sections are cut out, so
				// image markup does not reach the parsed text.
				Pattern pattern = Pattern.compile("<img.+?>", Pattern.DOTALL);
				Matcher matcher = pattern.matcher(result);
				String result1 = matcher.replaceAll("[表情]");
				// Captures from the comments container id up to the class n1 marker; each match is
				// followed by a newline in buffer1.
				Pattern pattern1=Pattern.compile("id=\"comments\">(.+?)class=\"n1\"");
				Matcher matcher1=pattern1.matcher(result1);
				StringBuffer buffer1 = new StringBuffer();

				while(matcher1.find()){
					buffer1.append(matcher1.group(1)).append("\n");					
				} 
				// Only this page's own matches are added; linshi only shows an error.
				neirong.setText(html+buffer1.toString()); 
			} else {		
				ErrorText.show(this, linshi, "请求错误!");
			}
		}
		catch (ClientProtocolException e) {
			ErrorText.show(this, linshi, e.getMessage());
		}
		catch (IOException e) { 
			ErrorText.show(this, linshi, e.getMessage());
		}
		catch (Exception e) {
			ErrorText.show(this, linshi, e.getMessage());
		}
	}
}
