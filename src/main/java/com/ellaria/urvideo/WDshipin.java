/*
 * Shows a list of videos scraped from a member page of the site. onCreate builds the screen and
 * starts a worker thread; wdsp logs in with the credentials saved in the "zhanghao" preferences,
 * fetches the page named by the "wdsp" extra and leaves the text of its videos blocks in
 * mTextView. The worker then posts to mHandler, which on the main thread either reveals the error
 * layout or calls liebiao. liebiao has getDNA and chuli parse that text into Camera1 entries in
 * vCamera5, binds them to the list, and opens Detail with the tapped row's url.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class WDshipin extends Activity {
	/**
	 * vCamera5 gathers the entries of every paragraph; vTemp holds only the entries of the
	 * paragraph chuli is parsing and is emptied at the start of each call.
	 */
	public Vector<Camera1> vCamera5 = new Vector<Camera1>();
	public Vector<Camera1> vTemp = new Vector<Camera1>();
	private ListView listview;
	/**
	 * Built by getData with one map per vCamera5 entry in the same order, so a list position
	 * indexes both; the click listener reads the url from here.
	 */
	private Vector<HashMap<String, Object>> mData;
	/**
	 * mTextView receives the fetched fragment from wdsp; temp passes one paragraph at a time from
	 * getDNA to chuli.
	 */
	TextView mTextView;
	TextView title;
	TextView temp;
	ProgressBar bar;
	RelativeLayout layout;
	ImageButton button;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sousuo);
		mTextView = (TextView) findViewById(R.id.linshi);
		title = (TextView) findViewById(R.id.title);
		temp = (TextView) findViewById(R.id.temp);
		title.setText("我的视频");
		listview = (ListView) findViewById(R.id.ListView01);
		bar = (ProgressBar) findViewById(R.id.ProgressBar01);
		layout = (RelativeLayout) findViewById(R.id.error);
		button = (ImageButton) findViewById(R.id.fanhui);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The login and fetch run off the main thread; results come back through mHandler.
		new Thread(mRunnable).start();

	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				wdsp();
				// wdsp catches its own network errors, so this message is still sent after a
				// failed request; a failure before its try block, such as missing extras, skips it
				// and leaves the progress bar showing.
				mHandler.sendMessage(mHandler.obtainMessage());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the fetched text holds the site's empty-list notice, the error layout is shown
			// and no list is built.
			if (mTextView.getText().toString().contains("暂无视频信息")) {
				layout.setVisibility(View.VISIBLE);

			} else {
				liebiao();

			}
			bar.setVisibility(View.GONE);

		}
	};

	private void liebiao() {
		getDNA();// 解析数据到自定义数据类
		mData = getData();
		// Keys pair with view ids by position, so "user" fills R.id.title; each key must also be
		// one that getData puts.
		String[] from = { "user", "img", "url" };// 与下面数组元素要一一对应
		int[] to = { R.id.title, R.id.img, R.id.url };
		SimpleAdapter adapter = new SimpleAdapter(WDshipin.this, mData,
				R.layout.liebiao_items, from, to);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bd = new Bundle();
				// arg2 is the clicked position, which matches the index in mData because the
				// adapter was built from it.
				bd.putString("dizhi", (String) mData.get(arg2).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(WDshipin.this, Detail.class);
				startActivity(it);

			}
		});

	}

	private Vector<HashMap<String, Object>> getData() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();

		int size = vCamera5.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			Camera1 u = vCamera5.elementAt(i);
			map.put("title", u.cam_name);
			map.put("url", u.media_url);

			// A status of 1 picks R.drawable.liang; 0 or an unset status picks R.drawable.hui.
			if (u.cam_status == 1)
				map.put("img", R.drawable.liang);
			else
				map.put("img", R.drawable.hui);
			map.put("user", u.user_name);

			list.add(map);
		}

		return list;

	}

	/**
	 * Each non-empty <p>…</p> body is written to temp, parsed by chuli into vTemp and appended to
	 * vCamera5. The reluctant group stops at the first closing tag and does not cross the newline
	 * wdsp puts between blocks.
	 */
	private void getDNA() {
		String html = mTextView.getText().toString();
		String stringPattern = "<p>(.+?)<\\/p>";
		Pattern p = Pattern.compile(stringPattern);
		Matcher m = p.matcher(html);
		while (m.find()) {
			temp.setText(m.group(1));
			chuli();
			// addAll copies the references, so clearing vTemp in the next chuli call leaves these
			// entries in vCamera5.
			vCamera5.addAll(vTemp);
		}

	}

	/**
	 * Four independent passes pair matches by position: the i-th link text, bracketed status, href
	 * and full-width parenthesised text all go to the i-th entry. Link texts decide the entry
	 * count; later passes ignore extra matches, and entries with no match keep their default
	 * fields.
	 */
	private void chuli() {
		String html = temp.getText().toString();
		vTemp.removeAllElements();

		String stringPattern = "\">(.+?)<\\/a";
		Pattern p = Pattern.compile(stringPattern);
		Matcher m = p.matcher(html);

		while (m.find()) {
			Camera1 u = new Camera1();
			u.cam_name = m.group(1);
			vTemp.addElement(u);
		}

		String stringPattern2 = "\\[(.+?)\\]";
		Pattern p2 = Pattern.compile(stringPattern2);
		Matcher m2 = p2.matcher(html);
		Camera1 u2;
		boolean online = false;
		int statusIndex = 0;

		int size = vTemp.size();

		while (m2.find() && size > statusIndex) {
			u2 = vTemp.elementAt(statusIndex);
			// matches needs the whole bracket content to equal the marker, so extra text inside
			// the brackets counts as offline.
			online = m2.group(1).matches("在线");

			if (online)
				u2.cam_status = 1;
			else
				u2.cam_status = 0;
			vTemp.setElementAt(u2, statusIndex);
			statusIndex++;

		}

		String stringPattern3 = "href=\"(.+?)\">";
		Pattern p3 = Pattern.compile(stringPattern3);
		Matcher m3 = p3.matcher(html);
		Camera1 u3;
		int urlIndex = 0;

		while (m3.find() && size > urlIndex) {
			u3 = vTemp.elementAt(urlIndex);
			// The captured href is treated as a path and the site root is put in front of it.
			u3.media_url ="http://www.videosite.example" + m3.group(1);
			vTemp.setElementAt(u3, urlIndex);
			urlIndex++;
		}

		String stringPattern4 = "（(.+?)）";
		Pattern p4 = Pattern.compile(stringPattern4);
		Matcher m4 = p4.matcher(html);
		Camera1 u4;
		int userIndex = 0;

		while (m4.find() && size > userIndex) {
			u4 = vTemp.elementAt(userIndex);
			// group() includes the full-width parentheses themselves, so a name "A" and a match
			// "（b）" give "A（b）".
			u4.user_name = u4.cam_name + m4.group();
			vTemp.setElementAt(u4, userIndex);
			userIndex++;
		}

	}

	private void wdsp() {
		Bundle bd = this.getIntent().getExtras();
		String wdspurl = bd.getString("wdsp");

		SharedPreferences sp = getSharedPreferences("zhanghao", MODE_PRIVATE);
		String zhanghao = sp.getString("zhanghao", "123");
		String mima = sp.getString("mima", "123");
		String url = "http://www.videosite.example/wap/member/login";

		HttpPost httpRequest = new HttpPost(url);
		HttpGet httpRequest2 = new HttpGet(wdspurl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", zhanghao));
		params.add(new BasicNameValuePair("password", mima));
		params.add(new BasicNameValuePair("button", "登录"));
		try {
			// The login form is sent URL-encoded as UTF-8.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpentity);
			HttpParams p = new BasicHttpParams();
			DefaultHttpClient httpclient = new DefaultHttpClient(p);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The login response's cookies are moved onto a new client so the page request is
				// sent with the session they set.
				CookieStore cookieStore = httpclient.getCookieStore();
				// 传递cookie
				httpclient = new DefaultHttpClient(p);
				httpclient.setCookieStore(cookieStore);

				HttpResponse httpResponse2 = httpclient.execute(httpRequest2);
				StringBuffer sb = new StringBuffer();
				InputStream stream = httpResponse2.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, "UTF-8"));
				String line;
				// readLine drops line breaks, so the body becomes one line and later patterns can
				// match across what were separate lines.
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					sb.append(line);
				}
				String result = sb.toString();
				// 正则处理

				Object replacArray[][] = { { "\\&nbsp;", " " },
						{ "\\&amp;", "\\&" }, { "&lt;", "\\<" },
						{ "&gt;", "\\>" }, { "&quot;", "\"" } };
				String req = replace(result, replacArray);
				String stringPattern = "id=\"videos\">(.+?)<\\/div>";
				Pattern p2 = Pattern.compile(stringPattern);
				Matcher m = p2.matcher(req);
				StringBuffer sb2 = new StringBuffer();
				// Each videos block is added with a trailing newline and mTextView ends with all
				// of them; with no match mTextView keeps its earlier text.
				while (m.find()) {
					sb2.append(m.group(1));
					sb2.append("\n");
					mTextView.setText(sb2.toString());
				}

			}

			else {
				ErrorText.show(this, mTextView, "请求错误!");
			}
		} catch (ClientProtocolException e) {
			ErrorText.show(this, mTextView, e.getMessage());

		} catch (IOException e) {
			ErrorText.show(this, mTextView, e.getMessage());

		} catch (Exception e) {
			ErrorText.show(this, mTextView, e.getMessage());
		}
	}

	/**
	 * Each row holds a pattern and its replacement; the replacement goes through replaceAll, where
	 * a backslash escapes the next character, so "\\&" writes a plain "&".
	 */
	private String replace(String resource, Object replacArray[]) {
		String resultstr = resource;
		for (int i = 0; i < replacArray.length; i++) {
			Object temp[] = (Object[]) replacArray[i];
			Pattern pat = Pattern.compile((String) temp[0]);
			Matcher mat = pat.matcher(resultstr);
			resultstr = mat.replaceAll((String) temp[1]);
		}
		return resultstr;
	}

}
