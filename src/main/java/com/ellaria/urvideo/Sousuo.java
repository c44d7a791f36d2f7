/*
 * Runs a keyword search on the video site and lists the results. onCreate starts a worker thread.
 * sousuo posts the "shipin" extra as the search keywords and stores the result section of the page
 * in linshi. The Handler then shows the empty-result layout, or has liebiao split that text into
 * entries through getDNA and chuli. Tapping a row opens Detail with that entry's absolute address.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class Sousuo extends Activity {
	ProgressBar bar;
	ImageButton button;
	/**
	 * linshi holds the fetched result HTML, and temp holds one result chunk while chuli parses it.
	 */
	TextView linshi;
	TextView temp;
	RelativeLayout layout;
    /**
     * vCamera4 accumulates every parsed result. vTemp holds only the current chunk's entries and
     * is emptied by each chuli call.
     */
    public Vector<Camera1> vCamera4 = new Vector<Camera1>();
    public Vector<Camera1> vTemp = new Vector<Camera1>();
	private ListView listview;

	private Vector<HashMap<String, Object>> mData;

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sousuo);
		this.linshi = (TextView) this.findViewById(R.id.linshi);
		this.temp=(TextView)findViewById(R.id.temp);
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
		new Thread(mRunnable).start();
	}

	/**
	 * If sousuo throws, for example when the intent has no extras, no message is posted and the
	 * progress bar stays visible.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				sousuo();
				mHandler.sendMessage(mHandler.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the UI thread. When the text contains the marker for a zero-result count, the error
	 * layout is shown instead of the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String temp = linshi.getText().toString();
			if (temp.contains("共搜到视频 0 条")) {
				layout.setVisibility(View.VISIBLE);
			} else {
				liebiao();
			}
			bar.setVisibility(View.GONE);
		}
	};

	private void liebiao() {
		// 加载标签
		getDNA();
		mData = getData();
		// Binds "user", "img" and "url" to the row views. The row's "title" entry is not
		// displayed.
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				R.layout.liebiao_items, new String[] { "user", "img", "url" },
				new int[] {  R.id.title, R.id.img, R.id.url });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Here media_url is already a full URL, so it is passed on unchanged.
				String url = (String) mData.get(arg2).get("url");
				Bundle bd = new Bundle();
				bd.putString("dizhi", url);
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(Sousuo.this, Detail.class);
				startActivity(it);
			}
		});
	}

	private Vector<HashMap<String, Object>> getData() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();

		int capcity = vCamera4.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Camera1 camera = vCamera4.elementAt(i);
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

	private void getDNA()
	{
		String html = linshi.getText().toString();
		// Each chunk runs from a "[" to the next ")". A result line such as "[在线] ...（发布者：x)"
		// therefore becomes one chunk, with the closing parenthesis of the publisher part
		// included.
		Pattern p = Pattern.compile("\\[(.+?)\\)");
		Matcher m = p.matcher(html);
		while (m.find()) 
		{
			// group() keeps the whole chunk, brackets included, because chuli looks for the
			// "[...]" status and the "(...)" publisher inside it.
			temp.setText(m.group());
			chuli();
			vCamera4.addAll(vTemp);
		}

	}
	
	/**
	 * Uses the same positional pairing as in the favorites screen. Names create the entries, and
	 * the status, link and publisher matches fill entries 0, 1, and so on, stopping at the number
	 * of names.
	 */
	private void chuli() {
		String html = temp.getText().toString();
		Pattern patter;
		Matcher match;
		int i = 0;
		vTemp.removeAllElements();
		String S1 = "\">(.+?)<\\/a";
		patter = Pattern.compile(S1);
		match = patter.matcher(html);
		while (match.find()) {
			Camera1 camera = new Camera1();
			camera.cam_name = match.group(1);
			vTemp.addElement(camera);
		}
		String S2 = "\\[(.+?)\\]";
		patter = Pattern.compile(S2);
		match = patter.matcher(html);
		i = 0;
		int max = vTemp.size();
		while (match.find() && max > i) {
			Camera1 camera = vTemp.elementAt(i);
			String temp = match.group(1);
			// The whole bracket text must be exactly "在线" for status 1. Anything else, or a
			// missing bracket, leaves the entry unmarked here or sets 0.
			if (temp.matches("在线"))
				camera.cam_status = 1;
			else
				camera.cam_status = 0;
			vTemp.setElementAt(camera, i++);
		}
		String S3 = "href=\"(.+?)\">";
		patter = Pattern.compile(S3);
		match = patter.matcher(html);
		i = 0;
		while (match.find() && max > i) {
			Camera1 camera = vTemp.elementAt(i);
			// The captured href is site-relative, so the site host is put in front of it to make
			// the address that Detail receives.
			camera.media_url = "http://www.videosite.example" + match.group(1);
			vTemp.setElementAt(camera, i++);
		}
		String S4 = "\\(发布者：(.+?)\\)";
		patter = Pattern.compile(S4);
		match = patter.matcher(html);
		i = 0;
		while (match.find() && max > i) {
			Camera1 camera = vTemp.elementAt(i);
			// The whole publisher match, parentheses and all, goes on a second line under the
			// title.
			camera.user_name = camera.cam_name + "\n" + match.group();
			vTemp.setElementAt(camera, i++);
		}
	}

	/**
	 * Posts the search form with UTF-8 form encoding. On HTTP 200, it keeps only the text between
	 * the results heading and the footer. On a non-200 status or an exception, it reports through
	 * ErrorText.show with linshi.
	 */
	private void sousuo() {
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when no extras were passed, and getString here would then throw
		// outside the try, ending the worker thread's run.
		String mc = bundle.getString("shipin");
		String url = "http://www.videosite.example/wap/index/search";
		HttpPost request = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("keywords", mc));
		params.add(new BasicNameValuePair("button", "搜直播"));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams p = new BasicHttpParams();
			DefaultHttpClient client = new DefaultHttpClient(p);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuffer stringBuffer = new StringBuffer();
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, HTTP.UTF_8));
                String data = "";
				while ((data = reader.readLine()) != null) {
					stringBuffer.append(data);
				}
				String linshi1 = stringBuffer.toString();
				// Because readLine dropped the line breaks, this single-line pattern can span the
				// whole result section.
				String S_list = "搜索结果</div>(.+?)id=\"footer\">";
				Pattern p_list = Pattern.compile(S_list);
				Matcher m_list = p_list.matcher(linshi1);
				StringBuffer sb = new StringBuffer();
				while (m_list.find()) 
				{
					sb.append(m_list.group(1));
					sb.append("\n");
					linshi.setText(sb.toString());
				}
			} else {
				ErrorText.show(this, linshi, "请求错误!");
			}
		} catch (ClientProtocolException e) {
			ErrorText.show(this, linshi, e.getMessage());
		} catch (IOException e) {
			ErrorText.show(this, linshi, e.getMessage());
		} catch (Exception e) {
			ErrorText.show(this, linshi, e.getMessage());
		}
	}
}
