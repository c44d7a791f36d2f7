/*
 * Shows a tabbed video portal screen: a background thread fetches the site's index page, cuts
 * three sections out of its HTML by regex, and a main-thread handler turns them into three list
 * tabs beside a fourth tab holding a login form. Each section is split into fragments that chuli
 * parses into Camera1 entries (name, status, absolute URL) through the shared vTemp buffer, and
 * getData1/2/3 map those entries into rows for SimpleAdapter. Horizontal flings on the lists or
 * the activity step through the four tabs. Login posts the credentials on another thread and, when
 * the response carries a user name, saves preferences and switches to Shipin. The ydenglu flag
 * saved on that path makes surfaceCreated redirect to Shipin on later launches.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can check the saved login flag; this
 * class does not draw to the surface.
 */
public class TYshipin extends TabActivity implements Callback {
	TextView text1;
	TextView text2;
	/**
	 * Used as a string carrier: getDNA1/2/3 write one HTML fragment into it and chuli reads it
	 * back with getText.
	 */
	TextView temp;
	TextView jieshao;
	TabHost tabHost;
	TabSpec firstTabSpec;
	TabSpec secondTabSpec;
	TabSpec threeTabSpec;
	TabSpec fourTabSpec;
	TextView title;
	EditText m_EditText1;
	EditText m_EditText2;
	Button m_button1;
	CheckBox m_checkbox1;
	CheckBox m_checkbox2;
	RelativeLayout layout;
	/**
	 * Category section HTML captured by refresh; it stays null when the page has no category div,
	 * and getDNA3 checks for that.
	 */
	String zhibo;
	ImageButton ss;
	ImageButton img;
	EditText texta;
	/**
	 * Holds the ydenglu preference read in surfaceCreated; true sends the user straight to Shipin.
	 */
	boolean check;
	boolean duigou;
	Dialog dlz;
	/**
	 * Set only by the login dialog's checkbox listeners and read by the login thread to decide
	 * which credentials to persist.
	 */
	boolean auto;
	boolean remeber;
	ProgressBar bar;
	String username;
	String password;
	String dqzhanghao;
	String dqmima;
	ImageButton fanhui;
	Button denglu;
	AlertDialog.Builder built;
	private SurfaceView surfaceView1;
	private SurfaceHolder surfaceHolder1;
	private ListView listview1;
	private ListView listview2;
	private ListView listview3;
	/**
	 * Row maps bound to the list adapters; the click handlers index them by position, so they must
	 * be the same vectors handed to each SimpleAdapter.
	 */
	private Vector<HashMap<String, Object>> mData1;
	private Vector<HashMap<String, Object>> mData2;
	private Vector<HashMap<String, Object>> mData3;

	/**
	 * Parsed entries for each list; the getDNA methods only append to these vectors.
	 */
	public Vector<Camera1> vCamera1 = new Vector<Camera1>();
	public Vector<Camera1> vCamera2 = new Vector<Camera1>();
	public Vector<Camera1> vCamera3 = new Vector<Camera1>();
	/**
	 * Scratch buffer that chuli clears at its start and refills; each caller copies it with addAll
	 * before the next chuli call overwrites it.
	 */
	public Vector<Camera1> vTemp = new Vector<Camera1>();
	int height = 80;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shipin);
		listview1 = (ListView) this.findViewById(R.id.ListView01);
		listview2 = (ListView) this.findViewById(R.id.ListView02);
		listview3 = (ListView) this.findViewById(R.id.ListView03);
		text1 = (TextView) this.findViewById(R.id.data1);
		text2 = (TextView) this.findViewById(R.id.data2);
		temp = (TextView) this.findViewById(R.id.temp);
		jieshao = (TextView) this.findViewById(R.id.jieshao);
		layout = (RelativeLayout) this.findViewById(R.id.tydenglu);
		layout.setVisibility(View.VISIBLE);

		surfaceView1 = (SurfaceView) findViewById(R.id.SurfaceView01);
		surfaceHolder1 = surfaceView1.getHolder();
		// Registering the callback makes surfaceCreated run the saved-login check once the surface
		// exists.
		surfaceHolder1.addCallback(this);
		surfaceHolder1.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		bar = (ProgressBar) this.findViewById(R.id.ProgressBar01);
		final ViewAnimator animator = (ViewAnimator) this
				.findViewById(R.id.animator);
		final Animation slideInLeft = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		final Animation slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);

		// These are the new Animations we apply to our ViewAnimator
		final Animation slideOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		final Animation slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out);
		tabView();

		// Create Gesture Listerner
		detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 这个函数在手指离开屏幕的时候调用
						final int currentTab = TYshipin.this.tabHost
								.getCurrentTab();
						// A leftward swipe longer than FLING_MIN_DISTANCE advances one tab and
						// wraps past the last; for example, on tab 3 it goes to tab 0.
						if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
							if (currentTab + 1 > 3) {
								TYshipin.this.tabHost.setCurrentTab(0);
							} else {
								TYshipin.this.tabHost.setCurrentTab(currentTab + 1);
							}
							animator.setInAnimation(slideInLeft);
							animator.setOutAnimation(slideOutLeft);
							animator.showPrevious();
							return true;
						} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
							if (currentTab - 1 < 0) {
								TYshipin.this.tabHost.setCurrentTab(3);
							} else {
								TYshipin.this.tabHost.setCurrentTab(currentTab - 1);
							}
							animator.setInAnimation(slideInRight);
							animator.setOutAnimation(slideOutRight);
							animator.showNext();
							return true;
						}
						return false;
					}
				});
		// Network work runs off the main thread; the list views are filled later, when mHandler
		// receives the message posted by mRunnable.
		new Thread(mRunnable).start();
	}

	/**
	 * Builds the category list from zhibo; unlike the other two lists its rows have no status
	 * image.
	 */
	private void liebiao3() {
		getDNA3();

		mData3 = getData3();
		SimpleAdapter adapter = new SimpleAdapter(this, mData3,
				R.layout.liebiao_items, new String[] { "title", "url" },
				new int[] { R.id.title, R.id.url });
		listview3.setAdapter(adapter);
		listview3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's verdict, so a fling is consumed here while ordinary taps
				// and scrolls still reach the list.
				return TYshipin.this.detector.onTouchEvent(event); // 返回手动处理
			}
		});

		listview3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bd = new Bundle();
				// The row's absolute URL is passed to Fenlei under the "fenlei" key.
				bd.putString(
						"fenlei",
						(String) TYshipin.this.mData3.get(arg2).get(
								"url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(TYshipin.this, Fenlei.class);
				TYshipin.this.startActivity(it);
			}
		});
	}

	/**
	 * Maps each category entry to a row with only "title" and "url", matching the two columns
	 * bound in liebiao3.
	 */
	private Vector<HashMap<String, Object>> getData3() {
		// 将数据映射到列表中
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		Camera1 camera;
		int capcity = this.vCamera3.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			camera = this.vCamera3.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			list.add(map);
		}
		return list;
	}

	/**
	 * Builds the list for the first tab from text2 (the top10 section) and opens Detail on a
	 * click.
	 */
	private void liebiao2() {
		getDNA2();

		mData2 = getData2();
		SimpleAdapter adapter = new SimpleAdapter(this, mData2,
				R.layout.liebiao_items,
				new String[] { "title", "img", "url" }, new int[] {
						R.id.title, R.id.img, R.id.url });
		listview2.setAdapter(adapter);
		listview2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TYshipin.this.detector.onTouchEvent(event); // 返回手动处理
			}
		});

		listview2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bd = new Bundle();
				// The clicked row's URL reaches Detail under the "dizhi" key.
				bd.putString("dizhi", (String) TYshipin.this.mData2
						.get(arg2).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(TYshipin.this, Detail.class);
				TYshipin.this.startActivity(it);
			}
		});
	}

	/**
	 * Builds the list for the second tab from text1 (the lives section); it is wired the same way
	 * as liebiao2.
	 */
	private void liebiao1() {
		getDNA1();

		mData1 = getData1();
		SimpleAdapter adapter = new SimpleAdapter(this, mData1,
				R.layout.liebiao_items,
				new String[] { "title", "img", "url" }, new int[] {
						R.id.title, R.id.img, R.id.url });
		listview1.setAdapter(adapter);
		listview1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return TYshipin.this.detector.onTouchEvent(event); // 返回手动处理
			}
		});
		listview1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bd = new Bundle();
				bd.putString("dizhi", (String) TYshipin.this.mData1
						.get(arg2).get("url"));
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(TYshipin.this, Detail.class);
				TYshipin.this.startActivity(it);
			}
		});
	}

	// Returns the Vector with Data
	private Vector<HashMap<String, Object>> getData1() {
		// 将数据映射到列表中
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		Camera1 camera;
		int capcity = this.vCamera1.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			camera = this.vCamera1.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			if (camera.cam_status == 1) {
				map.put("img", R.drawable.liang);
			} else {
				map.put("img", R.drawable.hui);
			}

			list.add(map);
		}
		return list;
	}

	private Vector<HashMap<String, Object>> getData2() {
		// 将数据映射到列表中
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		Camera1 camera;
		int capcity = this.vCamera2.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			camera = this.vCamera2.elementAt(i);
			map.put("title", camera.cam_name);
			map.put("url", camera.media_url);
			if (camera.cam_status == 1) {
				map.put("img", R.drawable.liang);
			} else {
				map.put("img", R.drawable.hui);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Splits text1 into the bodies of its <p>…</p> blocks; the non-greedy group keeps adjacent
	 * paragraphs apart, and each body is parsed by chuli and appended to vCamera1.
	 */
	private void getDNA1() {
		String html = this.text1.getText().toString();
		Pattern pattern = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			this.temp.setText(matcher.group(1));
			chuli();
			this.vCamera1.addAll(this.vTemp);
		}
	}

	/**
	 * Returns without adding entries when refresh found no category section.
	 */
	private void getDNA3() {
		// 页面未取到分类时没有数据
		if (this.zhibo == null) {
			return;
		}
		Pattern pattern = Pattern.compile("<a(.+?)<\\/a>");
		Matcher matcher = pattern.matcher(this.zhibo);
		while (matcher.find()) {
			// The whole match is used, not group(1), so the fragment keeps its closing </a>, which
			// chuli's name pattern needs to end the name.
			this.temp.setText(matcher.group());
			chuli();
			this.vCamera3.addAll(this.vTemp);
		}
	}

	/**
	 * Parses one fragment from temp in three passes that are paired by order: the nth name, the
	 * nth bracketed status and the nth href all belong to the nth Camera1. For example, <a
	 * href="/v/1">A</a>[在线]<a href="/v/2">B</a>[x] yields A with status 1 and B with status 0,
	 * whose URLs are the site base followed by /v/1 and /v/2.
	 */
	private void chuli() {
		int index = 0;
		String html = this.temp.getText().toString();
		this.vTemp.removeAllElements();
		// Each camera is created here from the text between ">" and "</a", so vTemp's size equals
		// the number of linked names in the fragment.
		Pattern pattern1 = Pattern.compile("\">(.+?)<\\/a");
		Matcher matcher1 = pattern1.matcher(html);
		while (matcher1.find()) {
			Camera1 camera = new Camera1();
			camera.cam_name = matcher1.group(1);
			this.vTemp.addElement(camera);
		}

		Pattern pattern2 = Pattern.compile("\\[(.+?)\\]");
		Matcher matcher2 = pattern2.matcher(html);
		int cap = this.vTemp.size();
		// The cap check stops extra bracket matches from indexing past the cameras; if there are
		// fewer brackets than cameras, the remaining cameras are not touched by this pass.
		while (matcher2.find() && cap > index) {
			Camera1 camera = this.vTemp.elementAt(index);
			// matches() requires the whole bracket text to equal 在线; any other text, including
			// text that merely contains it, gives status 0.
			if (matcher2.group(1).matches("在线")) {
				camera.cam_status = 1;
			} else {
				camera.cam_status = 0;
			}
			this.vTemp.setElementAt(camera, index++);
		}
		Pattern pattern3 = Pattern.compile("href=\"(.+?)\">");
		Matcher matcher3 = pattern3.matcher(html);
		index = 0;
		cap = this.vTemp.size();
		while (matcher3.find() && cap > index) {
			Camera1 camera = this.vTemp.elementAt(index);
			// The captured href is appended to the fixed site base, which assumes the page uses
			// site-relative links.
			camera.media_url = "http://www.videosite.example" + matcher3.group(1);
			this.vTemp.setElementAt(camera, index++);
		}
	}

	private void getDNA2() {
		String html = this.text2.getText().toString();
		Pattern pattern = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher matcher = pattern.matcher(html);
		while (matcher.find()) {
			this.temp.setText(matcher.group(1));
			chuli();
			this.vCamera2.addAll(this.vTemp);
		}
	}

	/**
	 * Waits 100 ms, loads and parses the page, then posts an empty message so the list building
	 * happens on mHandler's thread.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				TYshipin.this.refresh();
				TYshipin.this.mHandler.sendMessage(TYshipin.this.mHandler
						.obtainMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the list views; it fills all three lists and then hides the progress bar.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TYshipin.this.liebiao1();
			TYshipin.this.liebiao2();
			TYshipin.this.liebiao3();
			TYshipin.this.bar.setVisibility(View.GONE);

		}
	};

	/**
	 * Fetches the index page with a GET request and stores three regex-extracted sections: the
	 * lives section in text1, top10 in text2 and category in zhibo.
	 */
	private void refresh() {
		String httpUrl = "http://www.videosite.example/wap/index/index";
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
			// 取得默认的HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			// 取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				StringBuffer sb = new StringBuffer();
				HttpEntity entity = httpResponse.getEntity();
				InputStream is = entity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "UTF-8"));
				String data = null;
				// readLine drops line terminators, so the body becomes a single line and the "."
				// in the section patterns can span what were multiple lines of HTML.
				while ((data = br.readLine()) != null) {
					sb.append(data);
				}

				String result = sb.toString();
				// Captures the text after lives"> up to the next </div; when there are several
				// matches they are joined with "\n", and the view ends up holding all of them.
				Pattern pattern1 = Pattern.compile("lives\">(.+?)<\\/div");
				Matcher matcher1 = pattern1.matcher(result);
				StringBuffer buffer1 = new StringBuffer();
				while (matcher1.find()) {
					buffer1.append(matcher1.group(1));
					buffer1.append("\n");
					this.text1.setText(buffer1.toString());
				}
				Pattern pattern2 = Pattern.compile("top10\">(.+?)<\\/div");
				Matcher matcher2 = pattern2.matcher(result);
				StringBuffer buffer2 = new StringBuffer();
				while (matcher2.find()) {
					buffer2.append(matcher2.group(1));
					buffer2.append("\n");
					this.text2.setText(buffer2.toString());
				}

				Pattern pattern3 = Pattern
						.compile("category\">(.+?)<\\/div");
				Matcher matcher3 = pattern3.matcher(result);
				StringBuffer buffer3 = new StringBuffer();
				while (matcher3.find()) {
					buffer3.append(matcher3.group(1));
					buffer3.append("\n");
					// zhibo is assigned only when a category match exists, which is the null case
					// getDNA3 guards against.
					this.zhibo = buffer3.toString();
				}

			} else {
				// Any status other than 200 shows an error text through ErrorText and leaves the
				// sections unset.
				ErrorText.show(this, this.text1, "请求错误!");
			}
		} catch (ClientProtocolException e) {
			ErrorText.show(this, this.text1, e.getMessage());
		} catch (IOException e) {
			ErrorText.show(this, this.text1, e.getMessage());
		} catch (Exception e) {
			ErrorText.show(this, this.text1, e.getMessage());
		}
	}

	/**
	 * Creates the four tabs. The first shows ListView02 (top10), the second ListView01 (lives),
	 * the third ListView03 (categories) and the fourth the tydenglu login layout.
	 */
	private void tabView() {
		this.tabHost = this.getTabHost();

		this.firstTabSpec = this.tabHost.newTabSpec("tid1");
		this.secondTabSpec = this.tabHost.newTabSpec("tid2");
		this.threeTabSpec = this.tabHost.newTabSpec("tid3");
		this.fourTabSpec = this.tabHost.newTabSpec("tid4");

		this.firstTabSpec.setIndicator("关注TOP10",
				this.getResources().getDrawable(R.drawable.tab2));
		this.secondTabSpec.setIndicator("推荐直播",
				this.getResources().getDrawable(R.drawable.tab1));
		this.threeTabSpec.setIndicator("视频分类",
				this.getResources().getDrawable(R.drawable.tab3));
		this.fourTabSpec.setIndicator("我的阔视",
				this.getResources().getDrawable(R.drawable.tab4));

		this.firstTabSpec.setContent(R.id.ListView02);
		this.secondTabSpec.setContent(R.id.ListView01);
		this.threeTabSpec.setContent(R.id.ListView03);
		this.fourTabSpec.setContent(R.id.tydenglu);

		this.tabHost.addTab(this.firstTabSpec);
		this.tabHost.addTab(this.secondTabSpec);
		this.tabHost.addTab(this.threeTabSpec);
		this.tabHost.addTab(this.fourTabSpec);

		Bundle get = this.getIntent().getExtras();
		// The starting tab comes from the "biaoqian" extra and is 0 when that key is absent; the
		// refresh menu item and the login flow reopen screens at a chosen tab this way.
		int biaoqian = get.getInt("biaoqian", 0);
		this.tabHost.setCurrentTab(biaoqian);

		this.setTabColors(this.tabHost);
		this.tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Recolors on every tab change so that only the current tab keeps the highlighted
				// style.
				TYshipin.this.setTabColors(TYshipin.this.tabHost);
			}
		});

		ss = (ImageButton) this.findViewById(R.id.sousuo);

		// Opens a search dialog; a non-empty keyword is sent to Sousuo under the "shipin" key and
		// closes the dialog, while an empty field only shows a toast.
		ss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(TYshipin.this,
						R.style.dialog);
				LayoutInflater inflater = LayoutInflater
						.from(TYshipin.this);
				View view = inflater.inflate(R.layout.dialog, null);
				dialog.setContentView(view);
				TYshipin.this.texta = (EditText) view
						.findViewById(R.id.EditText01);
				TYshipin.this.img = (ImageButton) view
						.findViewById(R.id.ImageButton01);
				TYshipin.this.img.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (TYshipin.this.texta.getText().length() != 0) {
							String keyword = TYshipin.this.texta.getText()
									.toString();
							Bundle bd = new Bundle();
							bd.putString("shipin", keyword);
							Intent it = new Intent();
							it.putExtras(bd);
							it.setClass(TYshipin.this, Sousuo.class);
							TYshipin.this.startActivity(it);
							dialog.cancel();
						} else {
							Toast.makeText(TYshipin.this
									.getApplicationContext(), "请输入视频名称!",
									Toast.LENGTH_LONG).show();
						}
					}
				});
				dialog.show();
			}
		});

		this.fanhui = (ImageButton) this.findViewById(R.id.fanhui);
		this.fanhui.setImageDrawable(this.getResources().getDrawable(
				R.drawable.button_exit));
		// The exit button and the back key (onKeyDown) share the confirmation dialog.
		this.fanhui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TYshipin.this.dialog();
			}
		});

		this.denglu = (Button) this.findViewById(R.id.denglu);
		// Opens the login dialog, prefilled from the "bczhanghao" preferences file.
		this.denglu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(TYshipin.this,
						R.style.dialog);
				LayoutInflater inflater = LayoutInflater
						.from(TYshipin.this);
				View view = inflater.inflate(R.layout.dialog_dl, null);
				dialog.setContentView(view);
				TYshipin.this.m_EditText1 = (EditText) view
						.findViewById(R.id.EditText01);
				TYshipin.this.m_EditText2 = (EditText) view
						.findViewById(R.id.EditText02);
				SharedPreferences p = TYshipin.this.getSharedPreferences(
						"bczhanghao", Activity.MODE_PRIVATE);
				TYshipin.this.dqzhanghao = p.getString("bczhanghao", "");
				TYshipin.this.dqmima = p.getString("bcmima", "");
				TYshipin.this.m_EditText1
						.setText(TYshipin.this.dqzhanghao);
				TYshipin.this.m_EditText2.setText(TYshipin.this.dqmima);
				TYshipin.this.m_button1 = (Button) view
						.findViewById(R.id.denglu);
				TYshipin.this.m_checkbox1 = (CheckBox) view
						.findViewById(R.id.CheckBox01);
				TYshipin.this.m_checkbox2 = (CheckBox) view
						.findViewById(R.id.CheckBox02);
				TYshipin.this.duigou = p.getBoolean("check", false);
				// When credentials were not saved with "check", the prefilled password field is
				// cleared.
				if (TYshipin.this.duigou == true) {
					TYshipin.this.m_checkbox1.setChecked(true);
				} else {
					TYshipin.this.m_checkbox1.setChecked(false);
					TYshipin.this.m_EditText2.setText("");
				}
				TYshipin.this.m_checkbox1
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Unchecking remember also unchecks auto-login, and checking
								// auto-login (below) checks remember, so auto-login is never left
								// on without remember.
								if (TYshipin.this.m_checkbox1.isChecked()) {
									TYshipin.this.remeber = true;
								} else {
									TYshipin.this.remeber = false;
									TYshipin.this.m_checkbox2.setChecked(false);
								}

							}
						});
				TYshipin.this.m_checkbox2
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if (TYshipin.this.m_checkbox2.isChecked()) {
									TYshipin.this.auto = true;
									TYshipin.this.m_checkbox1.setChecked(true);
								} else {
									TYshipin.this.auto = false;

								}

							}
						});

				TYshipin.this.m_button1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Hides the soft keyboard for both fields before validating, so toasts and
						// the progress dialog are not covered by it.
						InputMethodManager imm = (InputMethodManager) TYshipin.this
								.getBaseContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								TYshipin.this.m_EditText1.getWindowToken(), 0);
						imm.hideSoftInputFromWindow(
								TYshipin.this.m_EditText2.getWindowToken(), 0);
						// The account is checked before the password; only when both are non-empty
						// are they copied into fields for the login thread.
						if (TYshipin.this.m_EditText1.getText().length() == 0) {
							Toast.makeText(TYshipin.this
									.getApplicationContext(), "请重新输入账号！",
									Toast.LENGTH_LONG).show();
						} else if (TYshipin.this.m_EditText2.getText().length() == 0) {
							Toast.makeText(TYshipin.this
									.getApplicationContext(), "请输入密码！",
									Toast.LENGTH_LONG).show();
						} else {
							TYshipin.this.username = TYshipin.this.m_EditText1.getText()
									.toString();
							TYshipin.this.password = TYshipin.this.m_EditText2.getText()
									.toString();
							TYshipin.this.yanzheng();
						}
					}
				});
				dialog.show();
			}

		});
	}

	/**
	 * Shows a progress dialog kept in dlz so that the login thread's result paths can dismiss it.
	 * The back key dismisses it without stopping the thread, and onKey returns false so the key is
	 * not consumed.
	 */
	private void yanzheng() {
		this.dlz = ProgressDialog.show(this, "提示：", "正在登录，请稍后！");
		this.dlz.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					TYshipin.this.dlz.dismiss();
				}
				return false;
			}

		});
		new Thread(this.mRunnable2).start();
	}

	/**
	 * Posts the login form after a 100 ms pause; success is judged only by whether the response
	 * body contains a user name.
	 */
	private Runnable mRunnable2 = new Runnable() {
		public void run() {
			try {
				Thread.sleep(100);
				String httpUrl = "http://www.videosite.example/wap/member/login";
				HttpPost httpRequest = new HttpPost(httpUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username",
						TYshipin.this.username));
				params.add(new BasicNameValuePair("password",
						TYshipin.this.password));
				// A fixed "button" field is sent with the form in addition to the credentials.
				params.add(new BasicNameValuePair("button", "登录"));

				try {
					HttpEntity httpentity = new UrlEncodedFormEntity(
							params, HTTP.UTF_8);
					httpRequest.setEntity(httpentity);
					HttpParams httpParameters = new BasicHttpParams();
					HttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						StringBuffer sb = new StringBuffer();
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String data = null;
						while ((data = br.readLine()) != null) {
							sb.append(data);
						}
						String result = sb.toString();
						// Login counts as successful only when the response contains name">
						// followed by text up to the next "<"; group(1) is the displayed user
						// name.
						Pattern pattern1 = Pattern
								.compile("name\">(.+?)<");
						Matcher matcher1 = pattern1.matcher(result);
						if (matcher1.find()) {
							SharedPreferences.Editor editor = TYshipin.this
									.getSharedPreferences("bczhanghao",
											Activity.MODE_PRIVATE)
									.edit();
							// Account, password and the "check" flag are stored in "bczhanghao"
							// only when remember was ticked, which is what prefills the dialog
							// next time.
							if (TYshipin.this.remeber == true) {
								editor.putString("bczhanghao",
										TYshipin.this.username);
								editor.putString("bcmima",
										TYshipin.this.password);
								editor.putBoolean("check", true);
								editor.commit();
							}
							if (TYshipin.this.auto == true) {
								editor
										.putBoolean("zidongdl",
												true);
								editor.commit();
							}
							// ydenglu is set on every successful login; surfaceCreated reads it to
							// skip this screen later.
							editor.putBoolean("ydenglu",
									true);
							editor.commit();

							// The "zhanghao" preferences get the credentials on every success,
							// whether or not remember was ticked.
							SharedPreferences.Editor zhanghaoEditor = TYshipin.this
									.getSharedPreferences("zhanghao",
											Activity.MODE_PRIVATE)
									.edit();
							zhanghaoEditor.putString("zhanghao",
									TYshipin.this.username);
							zhanghaoEditor.putString("mima",
									TYshipin.this.password);
							zhanghaoEditor.commit();
							SharedPreferences.Editor mSettings = TYshipin.this
									.getSharedPreferences("name",
											Activity.MODE_PRIVATE)
									.edit();
							// Stores a greeting prefix followed by the name parsed from the
							// response under "name".
							mSettings.putString("name", "您好！"
									+ matcher1.group(1));
							mSettings.commit();
							Bundle bd = new Bundle();
							// Tab index 3 opens Shipin on its fourth tab; this activity then
							// finishes.
							bd.putInt("biaoqian", 3);
							Intent it = new Intent();
							it.putExtras(bd);
							it.setClass(TYshipin.this, Shipin.class);
							TYshipin.this.startActivity(it);
							TYshipin.this.finish();
						} else {
							// A 200 response without a user name is handled on the main thread by
							// mHandler2.
							TYshipin.this.mHandler2.sendMessage(TYshipin.this.mHandler2
									.obtainMessage());
						}
					} else {
						// Non-200 responses and exceptions go through DisplayToast, which also
						// dismisses the progress dialog.
						TYshipin.this.DisplayToast("请求错误!");
					}

				} catch (ClientProtocolException e) {
					TYshipin.this.DisplayToast(e.getMessage());
				} catch (IOException e) {
					TYshipin.this.DisplayToast(e.getMessage());
				} catch (Exception e) {
					TYshipin.this.DisplayToast(e.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Shows the failed-login alert; its OK button clears the password field and dismisses the
	 * progress dialog left open by yanzheng.
	 */
	Handler mHandler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Dialog dialog = new AlertDialog.Builder(TYshipin.this)
					.setTitle("登陆提示").setIcon(R.drawable.cuowu)
					.setMessage("密码错误，请重新登录！").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									TYshipin.this.m_EditText2.setText("");
									TYshipin.this.dlz.dismiss();
								}
							}).create();
			dialog.show();
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit confirmation; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dialog();
		}
		return false;
	}

	/**
	 * 返回键、退出按钮响应
	 */
	protected void dialog() {

		// Asks for confirmation; confirming starts Huanying with FLAG_ACTIVITY_CLEAR_TOP, which
		// clears the activities above an existing Huanying in the task, and finishes this one.
		AlertDialog.Builder builder = new AlertDialog.Builder(TYshipin.this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(TYshipin.this, Huanying.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * First gives every tab the taboff background with gray 14-sp titles, then gives the current
	 * tab tabon and a white title. This order makes exactly one tab highlighted after any change.
	 */
	private void setTabColors(TabHost tabHost) {
		// 获取总的tab widget 个数
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);// 得到每个Tab按钮

			view.setBackgroundResource(R.drawable.taboff);
			this.title = (TextView) view.findViewById(android.R.id.title);
			this.title.setTextSize(14);
			this.title.setTextColor(Color.GRAY);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundResource(R.drawable.tabon); // selected
		View view = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		this.title = (TextView) view.findViewById(android.R.id.title);
		this.title.setTextColor(Color.WHITE);
	}

	/**
	 * Minimum horizontal travel, in pixels between the fling's down and up events, before onFling
	 * switches tabs.
	 */
	static final int FLING_MIN_DISTANCE = 120;
	private GestureDetector detector;

	// 登录线程出错时调用：提示和关闭进度框都交给主线程
	private void DisplayToast(final String string) {
		// The message is shown and dlz dismissed on the UI thread, so this method can be called
		// from the login thread; dlz must already have been shown by yanzheng.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(TYshipin.this, string, Toast.LENGTH_SHORT).show();
				TYshipin.this.dlz.dismiss();
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the list views also reach the gesture detector, so flings over empty
		// areas switch tabs too.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.shipin_menu, menu);
		return true;
	}

	/**
	 * Handles the menu items for refresh, network settings, help and exit; unknown items fall
	 * through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.gengxin:
			int biaoqian = TYshipin.this.tabHost.getCurrentTab();
			// Refresh restarts this activity at the current tab so the page is fetched again; it
			// is skipped on the login tab (index 3).
			if (biaoqian != 3) {
				Bundle bd = new Bundle();
				bd.putInt("biaoqian", biaoqian);
				Intent it = new Intent();
				it.putExtras(bd);
				it.setClass(TYshipin.this, TYshipin.class);
				TYshipin.this.startActivity(it);
				TYshipin.this.finish();
			}
			break;
		case R.id.wangluo:
			// Opens the system wireless settings screen.
			startActivityForResult(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			break;
		case R.id.help:
			Intent help = new Intent();
			help.setClass(this, Help.class);
			startActivity(help);
			break;
		case R.id.tuichu:
			// Same exit path as the confirmation dialog, without asking first.
			Intent intent = new Intent();
			intent.setClass(TYshipin.this, Huanying.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs each time the surface is created; if a previous login set ydenglu, the user is sent
		// to Shipin on tab 3 and this screen finishes.
		this.check = this.getSharedPreferences("bczhanghao",
				Activity.MODE_PRIVATE).getBoolean("ydenglu", false);
		if (this.check == true) {
			Bundle bd = new Bundle();
			bd.putInt("biaoqian", 3);
			Intent it = new Intent();
			it.putExtras(bd);
			it.setClass(this, Shipin.class);
			this.startActivity(it);
			this.finish();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
