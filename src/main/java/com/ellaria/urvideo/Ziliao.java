/*
 * Shows a member page: onCreate starts a worker thread in which wdzl logs in with the credentials
 * saved in the "zhanghao" preferences, fetches the page named by the "wdzl" extra, and keeps the
 * fragment after the face marker in temp. mHandler then calls chuli on the main thread, which
 * loads each image named by a src attribute into img and writes the text of every paragraph into
 * mTextView, one per line. The handler finally hides the progress bar and shows tishi.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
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

public class Ziliao extends Activity {
	TextView mTextView;
	ImageView img;
	TextView title;
	/**
	 * temp carries the extracted fragment from the worker thread to chuli.
	 */
	TextView temp;
	TextView tishi;
	ProgressBar bar;
	ImageButton button;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ziliao);
		mTextView = (TextView) findViewById(R.id.TextView01);
		img = (ImageView) findViewById(R.id.ImageView01);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的资料");
		temp = (TextView) findViewById(R.id.temp);
		tishi = (TextView) findViewById(R.id.tishi);
		bar = (ProgressBar) findViewById(R.id.ProgressBar01);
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
				wdzl();
				// wdzl catches its own network errors, so this is still sent after a failed
				// request; an interrupted sleep or missing extras skip it and the progress bar
				// stays visible.
				mHandler.sendMessage(mHandler.obtainMessage());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created on the main thread, so chuli and the view changes run there; chuli runs whether or
	 * not the fetch filled temp.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chuli();
			bar.setVisibility(View.GONE);
			tishi.setVisibility(View.VISIBLE);
		}
	};

	private void chuli() {
		String html = temp.getText().toString();
		String stringPattern = "src=\"(.+?)\"";
		Pattern p = Pattern.compile(stringPattern);
		Matcher m = p.matcher(html);
		// Every src match is downloaded and shown in turn, so the last image replaces earlier
		// ones; a failure on one image is caught and the loop goes on to the next.
		while (m.find()) {
			byte[] data;
			try {
				data = GetImage
						.getStream("http://www.videosite.example" + m.group(1));

				// decodeByteArray returns null for bytes it cannot decode, which leaves img with
				// no bitmap.
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				img.setImageBitmap(bm);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		String stringPattern2 = "<p>(.+?)<\\/p>";
		Pattern p2 = Pattern.compile(stringPattern2);
		Matcher m2 = p2.matcher(html);
		StringBuffer sb2 = new StringBuffer();
		// Paragraph bodies are joined one per line; with no match mTextView keeps its earlier
		// text.
		while (m2.find()) {
			sb2.append(m2.group(1));
			sb2.append("\n");
			mTextView.setText(sb2.toString());
		}

	}

	private void wdzl() {
		Bundle bd = this.getIntent().getExtras();
		String wdzlurl = bd.getString("wdzl");

		SharedPreferences sp = getSharedPreferences("zhanghao", MODE_PRIVATE);
		String zhanghao = sp.getString("zhanghao", "123");
		String mima = sp.getString("mima", "123");
		String url = "http://www.videosite.example/wap/member/login";

		HttpPost httpRequest = new HttpPost(url);
		HttpGet httpRequest2 = new HttpGet(wdzlurl);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", zhanghao));
		params.add(new BasicNameValuePair("password", mima));
		params.add(new BasicNameValuePair("button", "登录"));
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpentity);
			HttpParams p = new BasicHttpParams();
			DefaultHttpClient httpclient = new DefaultHttpClient(p);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The login response's cookies are moved onto a new client so the page request
				// carries the session they set.
				CookieStore cookieStore = httpclient.getCookieStore();
				httpclient = new DefaultHttpClient(p);
				httpclient.setCookieStore(cookieStore);

				HttpResponse httpResponse2 = httpclient.execute(httpRequest2);
				StringBuffer sb = new StringBuffer();
				InputStream stream = httpResponse2.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, "UTF-8"));
				String line;
				// readLine drops line breaks, so the body becomes one line and the face pattern
				// can span what were separate lines.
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
				// Captures from just after the face element's opening tag up to the first
				// following notice text; the full-width colon is escaped and matches itself.
				String stringPattern = "id=\"face\">(.+?)提示\\：修改";
				Pattern p2 = Pattern.compile(stringPattern);
				Matcher m = p2.matcher(req);
				StringBuffer sb2 = new StringBuffer();
				while (m.find()) {
					sb2.append(m.group(1));
					sb2.append("\n");
					temp.setText(sb2.toString());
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
	 * a backslash escapes the next character, so "\\<" writes a plain "<".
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
