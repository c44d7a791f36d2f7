/*
 * Builds a three-tab message screen and fills the first two tabs from two HTML pages of a remote
 * site. The user's stored credentials are posted to a login form first, and each page is then
 * fetched in that cookie session. onCreate sets up the tabs and a swipe detector, then starts
 * mRunnable on a worker thread. refresh downloads and trims both pages into the hidden TextViews
 * linshi1 and linshi2, and mHandler then runs liebiao1 and liebiao2 on the main thread. Those
 * methods scrape each entry through getDNA1/chuli1 and getDNA2/chuli2 into the vCamera vectors and
 * bind them to the lists. Tapping a row logs in again, posts a delete or add-friend form, and on
 * success restarts this activity with the "biaoqian" extra naming the tab to reopen.
 */
package com.ellaria.urvideo;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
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
import org.apache.http.protocol.HTTP;

public class Xiaoxi extends TabActivity {
	/**
	 * gengxin reloads the screen and fanhui closes it; both are wired in tabView.
	 */
	ImageButton img,fanhui,gengxin;
	TextView textview,pinglun;
	private ListView listview1,listview2;
	TabHost.TabSpec firstTabSpec;   
	TabHost.TabSpec secondTabSpec;
	TabHost.TabSpec threeTabSpec;
	TabHost tabHost;
	/**
	 * Row maps backing the two list adapters; item clicks index them by the tapped position, so
	 * they must stay in step with the adapters.
	 */
	private Vector<HashMap<String, Object>> mData1,mData2;
	android.app.AlertDialog.Builder built;
	ProgressBar bar;
	TextView title;
	/**
	 * Scratch buffer holding the inner HTML of the one entry block that chuli1 or chuli2 is
	 * currently parsing.
	 */
	TextView temp;
	/**
	 * linshi1 and linshi2 hold the trimmed HTML of the two tabs, linshi4 accumulates one entry's
	 * paragraph text, and linshi5 carries the tapped row's id from the tap to the dialog's confirm
	 * handler.
	 */
	TextView linshi1,linshi2,linshi3,linshi4,linshi5;
	RelativeLayout liebiao1,liebiao2,liebiao3;
	/**
	 * Shown in place of a list when its page contains the "no data" marker paragraph.
	 */
	TextView tishi1,tishi2,tishi3;
	/**
	 * Account and password from the "zhanghao" preferences (both default to "123"); they are
	 * re-posted to the login form before every request.
	 */
	String zh,mm;
	/**
	 * vCamera1 and vCamera2 collect the parsed entries of the first and second tab; vTemp is
	 * per-block scratch that is cleared and refilled for each entry.
	 */
	public Vector<Camera1> vCamera1 = new Vector<Camera1>();
	public Vector<Camera1> vCamera2 = new Vector<Camera1>();
	public Vector<Camera1> vCamera3 = new Vector<Camera1>();
	public Vector<Camera1> vTemp=new Vector<Camera1>();
	int height=80;
	/**
	 * Minimum horizontal travel, in pixels, between a fling's down and up events; for example,
	 * going from x=300 to x=150 gives 150 > 120, which counts as a left swipe.
	 */
	static final int FLING_MIN_DISTANCE = 120;
	/**
	 * Shared by the activity itself and by both list views, so a swipe over a list also switches
	 * tabs.
	 */
	private GestureDetector detector;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xiaoxi);
		
		listview1 = (ListView) findViewById(R.id.ListView01);
		listview2 = (ListView) findViewById(R.id.ListView02);
		
		temp=(TextView)findViewById(R.id.temp);
		linshi1=(TextView)findViewById(R.id.linshi1);
		linshi2=(TextView)findViewById(R.id.linshi2);
		linshi3=(TextView)findViewById(R.id.linshi3);
		linshi4=(TextView)findViewById(R.id.linshi4);
		linshi5=(TextView)findViewById(R.id.linshi5);
		
		tishi1=(TextView)findViewById(R.id.tishi1);
		tishi2=(TextView)findViewById(R.id.tishi2);
		tishi3=(TextView)findViewById(R.id.tishi3);
		
		liebiao1=(RelativeLayout)findViewById(R.id.liebiao1);
		liebiao2=(RelativeLayout)findViewById(R.id.liebiao2);
		liebiao3=(RelativeLayout)findViewById(R.id.liebiao3);;
		
		pinglun = (TextView)findViewById(R.id.pinglun);
		bar = (ProgressBar)findViewById(R.id.ProgressBar01);
		SharedPreferences preferences1 = getSharedPreferences("zhanghao", MODE_PRIVATE);
		zh = preferences1.getString("zhanghao", "123");
		mm = preferences1.getString("mima", "123");
		// Slides the tab content in step with tab switches made by swiping; the four animations
		// are captured by the fling listener below.
		final ViewAnimator animator = (ViewAnimator) this.findViewById(R.id.animator);
		
		final Animation slideInLeft   = AnimationUtils.loadAnimation(this, R.anim.push_left_in); 
		final Animation slideInRight  = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		final Animation slideOutLeft  = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		final Animation slideOutRight = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		// Must run before any fling can arrive, because onFling reads the tabHost field that
		// tabView assigns.
		tabView();
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {	  
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
		    	int currentTab=tabHost.getCurrentTab();
		    	boolean rtn = true;
		        if((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE){
		        	++currentTab;
		        	if (currentTab>2) {
		        		tabHost.setCurrentTab(0);
					}else {
						tabHost.setCurrentTab(currentTab);
					}
		        	animator.setInAnimation(slideInLeft);
					animator.setOutAnimation(slideOutLeft);
					animator.showPrevious();
		        } else  if((e1.getX() - e2.getX()) < -FLING_MIN_DISTANCE){
		        	--currentTab;
		        	if (currentTab<0) {
		        		tabHost.setCurrentTab(2);
					}else {
						tabHost.setCurrentTab(currentTab);
					}
		        	animator.setInAnimation(slideInRight);
					animator.setOutAnimation(slideOutRight);
					animator.showNext();
		        }else {
					rtn = false;
				}
		        return rtn;  
		    }  
		});  
		// Loading happens off the main thread; mRunnable hands control back through mHandler once
		// both pages are stored.
		new Thread(mRunnable).start();
	}
	private void liebiao2() {
		// An empty page yields only the hint; otherwise getDNA2 must fill vCamera2 before getData2
		// turns it into rows.
		if (linshi2.getText().toString().contains("<p>暂无数据！")) {
			tishi2.setVisibility(View.VISIBLE);
		}else {
			tishi2.setVisibility(View.GONE);
			getDNA2();
			mData2 = getData2();
			// Row keys title, addnews and img map to the row layout's title text, id text and
			// icon.
			SimpleAdapter adapter = new SimpleAdapter(this, mData2,
					R.layout.xiaoxi_items, new String[] { "title", "addnews",
							"img" }, new int[] { R.id.title, R.id.addnews,
							R.id.img });
			listview2.setAdapter(adapter);
			// Forwarding every touch to the detector lets a fling over the list change tabs; a
			// detected fling is consumed, and other touches fall through to normal scrolling and
			// clicks.
			listview2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// For comments, addnews is the id that chuli2 scraped from the delete link,
					// passed to the confirm handler through linshi5.
					linshi5.setText(mData2.get(position).get("addnews").toString());
					AlertDialog.Builder builder = new AlertDialog.Builder(Xiaoxi.this);
					builder.setMessage("确定删除此信息吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Logs in with a fresh client, then gives that client's cookie
									// store to a second client, so the delete form is posted
									// inside the same session. Only two 200 responses in a row
									// count as success; any other status or exception shows the
									// failure toast.
									String messageId = linshi5.getText().toString();
									String httpUrl="http://www.videosite.example/wap/message/dropcomment";
									String httpUrl1="http://www.videosite.example/wap/member/login";
									HttpPost httpRequest1 =new HttpPost(httpUrl1);
									HttpPost httpRequest =new HttpPost(httpUrl);
									List<NameValuePair> params=new ArrayList<NameValuePair>();     
									params.add(new BasicNameValuePair("id", messageId));
									params.add(new BasicNameValuePair("submit", "确定"));
									List<NameValuePair> params1=new ArrayList<NameValuePair>();     
									params1.add(new BasicNameValuePair("username", zh));
									params1.add(new BasicNameValuePair("password", mm));
									params1.add(new BasicNameValuePair("button", "登录"));
									try{        
										HttpEntity httpentity =new UrlEncodedFormEntity(params1,HTTP.UTF_8);
										httpRequest1.setEntity(httpentity);
										HttpParams par1=new BasicHttpParams();
										DefaultHttpClient httpclient1=new DefaultHttpClient(par1);
										HttpResponse httpResponse = httpclient1.execute(httpRequest1);
										if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
										{
											CookieStore cookie11=httpclient1.getCookieStore();
											httpentity =new UrlEncodedFormEntity(params,HTTP.UTF_8);
											httpRequest.setEntity(httpentity);
											HttpParams par=new BasicHttpParams();
											DefaultHttpClient httpclient=new DefaultHttpClient(par);
											httpclient.setCookieStore(cookie11);
											httpResponse = httpclient.execute(httpRequest);
											if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
											{
												Toast toast = Toast.makeText(getApplicationContext(),
														"删除成功", Toast.LENGTH_LONG);  
												toast.show();
												Bundle bd = new Bundle();
												// Restarting with tab index 1 reopens the comment
												// tab, and the new instance fetches the lists again.
												bd.putInt("biaoqian", 1);
												Intent it = new Intent();
												it.putExtras(bd);//传递Bundle
												it.setClass(Xiaoxi.this, Xiaoxi.class);
												startActivity(it);
												finish();
											}else {
												Toast toast = Toast.makeText(getApplicationContext(),
														"删除失败！", Toast.LENGTH_LONG);  
												toast.show();
											}
										}else {
											Toast toast = Toast.makeText(getApplicationContext(),
													"删除失败！", Toast.LENGTH_LONG);  
											toast.show();
										}
									}catch (ClientProtocolException e) {
										Toast toast = Toast.makeText(getApplicationContext(),
												"删除失败！", Toast.LENGTH_LONG);  
										toast.show();
									}catch (IOException e) {
										Toast toast = Toast.makeText(getApplicationContext(),
												"删除失败！", Toast.LENGTH_LONG);  
										toast.show();
									}catch (Exception e) {
										Toast toast = Toast.makeText(getApplicationContext(),
												"删除失败！", Toast.LENGTH_LONG);  
										toast.show();
									}
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			});

		}
	}
	private void liebiao1() {
		// Same flow as liebiao2, but first-tab rows are either deletable messages or add-friend
		// offers, and the click handler tells them apart.
		if (linshi1.getText().toString().contains("<p>暂无数据！")) {
			tishi1.setVisibility(View.VISIBLE);
		}else {
			tishi1.setVisibility(View.GONE);
			getDNA1();
			mData1 = getData1();
			SimpleAdapter adapter = new SimpleAdapter(this, mData1,
					R.layout.xiaoxi_items, new String[] { "title", "addnews",
							"img" }, new int[] { R.id.title, R.id.addnews,
							R.id.img });
			listview1.setAdapter(adapter);
			listview1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
			listview1
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// chuli1 stores the whole dropmsg link tail for messages, so "sms"
							// marks a deletable message. Rows without it carry a bare friend id
							// from an add-friend link.
							if (mData1.get(position).get("addnews").toString().contains("sms")) {
								String shanchu=mData1.get(position).get("addnews").toString();
								// Takes the text between "id/" and "/rtn/sms"; for a tail
								// "id/42/rtn/sms" this yields "42". If there are several matches,
								// the last one wins.
								Pattern p2=Pattern.compile("id\\/(.+?)\\/rtn\\/sms");
								Matcher m2=p2.matcher(shanchu);
								while (m2.find()) {
									linshi5.setText(m2.group(1));
								}
								if (linshi5.getText().toString()!=null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(Xiaoxi.this);
									builder.setMessage("确定删除此信息吗?");
									builder.setTitle("提示");
									builder.setPositiveButton("确认",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													String messageId = linshi5.getText().toString();
													String httpUrl="http://www.videosite.example/wap/message/dropmsg";
													String httpUrl1="http://www.videosite.example/wap/member/login";
													HttpPost httpRequest1 =new HttpPost(httpUrl1);
													HttpPost httpRequest =new HttpPost(httpUrl);
													List<NameValuePair> params=new ArrayList<NameValuePair>();     
													// The drop form is sent rtn=sms together with the id
													// extracted above.
													params.add(new BasicNameValuePair("rtn", "sms"));
													params.add(new BasicNameValuePair("id", messageId));
													params.add(new BasicNameValuePair("submit", "确定"));
													List<NameValuePair> params1=new ArrayList<NameValuePair>();     
													params1.add(new BasicNameValuePair("username", zh));
													params1.add(new BasicNameValuePair("password", mm));
													params1.add(new BasicNameValuePair("button", "登录"));
													try{        
														HttpEntity httpentity =new UrlEncodedFormEntity(params1,HTTP.UTF_8);
														httpRequest1.setEntity(httpentity);
														HttpParams par1=new BasicHttpParams();
														DefaultHttpClient httpclient1=new DefaultHttpClient(par1);
														HttpResponse httpResponse = httpclient1.execute(httpRequest1);
														if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
														{
															CookieStore cookie11=httpclient1.getCookieStore();
															httpentity =new UrlEncodedFormEntity(params,HTTP.UTF_8);
															httpRequest.setEntity(httpentity);
															HttpParams par=new BasicHttpParams();
															DefaultHttpClient httpclient=new DefaultHttpClient(par);
															httpclient.setCookieStore(cookie11);
															httpResponse = httpclient.execute(httpRequest);
															if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
															{
																Toast toast = Toast.makeText(getApplicationContext(),
																		"删除成功！", Toast.LENGTH_LONG);  
																toast.show();
																Bundle bd = new Bundle();
																// Reopens the first tab after a successful delete.
																bd.putInt("biaoqian", 0);
																Intent it = new Intent();
																it.putExtras(bd);//传递Bundle
																it.setClass(Xiaoxi.this, Xiaoxi.class);
																startActivity(it);
																finish();
															}else {
																Toast toast = Toast.makeText(getApplicationContext(),
																		"删除失败！", Toast.LENGTH_LONG);  
																toast.show();
															}
														}else {
															Toast toast = Toast.makeText(getApplicationContext(),
																	"删除失败！", Toast.LENGTH_LONG);  
															toast.show();
														}
													}catch (ClientProtocolException e) {
														Toast toast = Toast.makeText(getApplicationContext(),
																"删除失败！", Toast.LENGTH_LONG);  
														toast.show();
													}catch (IOException e) {
														Toast toast = Toast.makeText(getApplicationContext(),
																"删除失败！", Toast.LENGTH_LONG);  
														toast.show();
													}catch (Exception e) {
														Toast toast = Toast.makeText(getApplicationContext(),
																"删除失败！", Toast.LENGTH_LONG);  
														toast.show();
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							}else {
								// Add-friend rows already hold the bare id, so no extraction is
								// needed.
								linshi5.setText(mData1.get(position).get("addnews").toString());
								AlertDialog.Builder builder = new AlertDialog.Builder(Xiaoxi.this);
								builder.setMessage("确定要添加此好友吗?");
								builder.setTitle("提示");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												// Same login-then-post sequence as the delete
												// handlers, sent to the add-friend form.
												String messageId = linshi5.getText().toString();
												String httpUrl="http://www.videosite.example/wap/message/addfriend";
												String httpUrl1="http://www.videosite.example/wap/member/login";
												HttpPost httpRequest1 =new HttpPost(httpUrl1);
												HttpPost httpRequest =new HttpPost(httpUrl);
												List<NameValuePair> params=new ArrayList<NameValuePair>();     
												params.add(new BasicNameValuePair("id", messageId));
												params.add(new BasicNameValuePair("submit", "确定"));
												List<NameValuePair> params1=new ArrayList<NameValuePair>();     
												params1.add(new BasicNameValuePair("username", zh));
												params1.add(new BasicNameValuePair("password", mm));
												params1.add(new BasicNameValuePair("button", "登录"));
												try{        
													HttpEntity httpentity =new UrlEncodedFormEntity(params1,HTTP.UTF_8);
													httpRequest1.setEntity(httpentity);
													HttpParams par1=new BasicHttpParams();
													DefaultHttpClient httpclient1=new DefaultHttpClient(par1);
													HttpResponse httpResponse = httpclient1.execute(httpRequest1);
													if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
													{
														CookieStore cookie11=httpclient1.getCookieStore();
														
														httpentity =new UrlEncodedFormEntity(params,HTTP.UTF_8);
														httpRequest.setEntity(httpentity);
														HttpParams par=new BasicHttpParams();
														DefaultHttpClient httpclient=new DefaultHttpClient(par);
														httpclient.setCookieStore(cookie11);
														httpResponse = httpclient.execute(httpRequest);
														if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
														{
															Toast toast = Toast.makeText(getApplicationContext(),
																	"成功添加此好友！", Toast.LENGTH_LONG);  
															toast.show();
															Bundle bd = new Bundle();
															// Reopens the first tab, where the accepted entry
															// should no longer offer the add action.
															bd.putInt("biaoqian", 0);
															Intent it = new Intent();
															it.putExtras(bd);//传递Bundle
															it.setClass(Xiaoxi.this, Xiaoxi.class);
															startActivity(it);
															finish();
														}else {
															Toast toast = Toast.makeText(getApplicationContext(),
																	"添加失败！", Toast.LENGTH_LONG);  
															toast.show();
														}
													}else {
														Toast toast = Toast.makeText(getApplicationContext(),
																"添加失败！", Toast.LENGTH_LONG);  
														toast.show();
													}
												}catch (ClientProtocolException e) {
													Toast toast = Toast.makeText(getApplicationContext(),
															"添加失败！", Toast.LENGTH_LONG);  
													toast.show();
												}catch (IOException e) {
													Toast toast = Toast.makeText(getApplicationContext(),
															"添加失败！", Toast.LENGTH_LONG);  
													toast.show();
												}catch (Exception e) {
													Toast toast = Toast.makeText(getApplicationContext(),
															"添加失败！", Toast.LENGTH_LONG);  
													toast.show();
												}
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
					}
					});
		}
	}
	/**
	 * Builds one row per parsed entry: title is the joined paragraph text and addnews the scraped
	 * id or link tail. The icon is the delete button for "sms" tails and the add button otherwise.
	 */
	private Vector<HashMap<String, Object>> getData1() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		int capcity=vCamera1.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Camera1 camera=vCamera1.elementAt(i);
			map.put("title", camera.user_name);
			map.put("addnews",camera.cam_name);
			if(camera.cam_name.contains("sms"))
			{
				map.put("img", R.drawable.button_delete);
			}else {
				map.put("img", R.drawable.button_add);
			}
			list.add(map);
		}
		return list;
	}
	/**
	 * Comment rows can only be deleted, so every row gets the delete icon.
	 */
	private Vector<HashMap<String, Object>> getData2() {
		Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
		int capcity=vCamera2.size();
		for (int i = 0; i < capcity; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Camera1 camera=vCamera2.elementAt(i);
			map.put("title", camera.user_name);
			map.put("addnews",camera.cam_name);
			map.put("img", R.drawable.button_delete);
			list.add(map);
		}
		return list;
	}
	/**
	 * Each non-greedy match is one entry block, ending at its first closing div. refresh joined
	 * the page without line breaks, so the pattern can span lines of the original HTML without
	 * needing DOTALL. temp must be set before chuli1 runs, because chuli1 reads its input from
	 * temp.
	 */
	private void getDNA1()
	{
		String html=linshi1.getText().toString();
		Pattern p=Pattern.compile("class=\"n2\">(.+?)<\\/div>");
		Matcher m1=p.matcher(html);
		while(m1.find())
		{
			temp.setText(m1.group(1));
			chuli1();
			// vTemp holds exactly one entry after chuli1, so vCamera1 grows by one per block.
			vCamera1.addAll(vTemp);
		}
	}
	private void chuli1()
	{
		String  html=temp.getText().toString();
		// Clearing first keeps the previous block's entry from being appended a second time.
		vTemp.removeAllElements();
		Pattern p1=Pattern.compile("<p>(.+?)<\\/p>");
		Matcher m1=p1.matcher(html);
		StringBuffer sb1 = new StringBuffer();
		while(m1.find())
		{
			// Paragraphs holding the message delete link are left out, so the row title shows only
			// readable text, one paragraph per line.
			if (!(m1.group(1).contains("sms\">删除")))
			{
				sb1.append(m1.group(1));  
			    sb1.append("\n");
			    linshi4.setText(sb1.toString());
			}
		}
		Camera1 addon2 = new Camera1();
		addon2.user_name = linshi4.getText().toString();
		vTemp.addElement(addon2);
		// A block with an add-friend link stores the bare friend id. Otherwise it stores
		// everything between "dropmsg/" and the closing quote; for a link ending
		// "dropmsg/id/42/rtn/sms" that is "id/42/rtn/sms". In both cases a later match overwrites
		// an earlier one.
		if (html.contains("加为好友</a>")) {
			Pattern p2=Pattern.compile("addfriend\\/id\\/(.+?)\">加为好友<\\/a>");
			Matcher m2=p2.matcher(html);
			while(m2.find())
			{
				Camera1 addon1 = vTemp.elementAt(0);
				addon1.cam_name=m2.group(1);
				vTemp.setElementAt(addon1, 0);
			}
		}else {
			Pattern p2=Pattern.compile("dropmsg\\/(.+?)\">删除");
			Matcher m2=p2.matcher(html);
			while(m2.find())
			{
				Camera1 addon1 = vTemp.elementAt(0);
				addon1.cam_name=m2.group(1);
				vTemp.setElementAt(addon1, 0);
			}
		}
	}
	/**
	 * Mirrors getDNA1 for the comment page, appending one entry per block to vCamera2.
	 */
	private void getDNA2()
	{
		String html=linshi2.getText().toString();
		Pattern p=Pattern.compile("class=\"n2\">(.+?)<\\/div>");
		Matcher m1=p.matcher(html);
		while(m1.find())
		{
			temp.setText(m1.group(1));
			chuli2();
			vCamera2.addAll(vTemp);
		}
	}
	private void chuli2()
	{
		// Unlike chuli1, every paragraph is kept in the title.
		String  html=temp.getText().toString();
		vTemp.removeAllElements();
		Pattern p1=Pattern.compile("<p>(.+?)<\\/p>");
		Matcher m1=p1.matcher(html);
		StringBuffer sb1 = new StringBuffer();
		while(m1.find())
		{
			sb1.append(m1.group(1));  
		    sb1.append("\n");
		    linshi4.setText(sb1.toString());
		}
		Camera1 addon2 = new Camera1();
		addon2.user_name = linshi4.getText().toString();
		vTemp.addElement(addon2);
		// Captures the text between "dropcomment/id/" and the quote before the delete label, which
		// is the id the drop form expects.
		Pattern p2=Pattern.compile("dropcomment\\/id\\/(.+?)\">删除");
		Matcher m2=p2.matcher(html);
		while(m2.find())
		{
			Camera1 addon1 = vTemp.elementAt(0);
			addon1.cam_name=m2.group(1);
			vTemp.setElementAt(addon1, 0);
		}
	}
	private Runnable mRunnable = new Runnable() {
		public void run() {
			try {
			    // delay 100ms
			    Thread.sleep(100);
			    refresh();
			    // Tells the main thread that linshi1 and linshi2 are ready to be parsed.
			    mHandler.sendMessage(mHandler.obtainMessage());
			} catch (Exception e) {
			    e.printStackTrace();
			}
	    }
	};
	
	// 后台线程不能弹出Toast，失败提示交给主线程
	private Runnable mFail = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so with the no-argument constructor
	 * handleMessage runs there and may touch the lists.
	 */
	private Handler mHandler = new Handler() {	
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If refresh failed, linshi1 and linshi2 keep their previous text. A text without the
			// marker produces no n2 blocks, so the list just stays empty with the hint hidden.
			liebiao1();
			liebiao2();
			bar.setVisibility(View.GONE);
		}
	};
	/**
	 * Posts the login form, then uses its cookie store for GET requests to the message page and
	 * the comment page. Each body is read line by line and joined with no separator,
	 * entity-decoded, and cut down to the part between id="messages"> and id="footer">. A non-200
	 * login or any exception posts mFail to the main thread and leaves both texts unchanged.
	 */
	private void refresh(){
		 String httpUrl1="http://www.videosite.example/wap/message/sms";
		 String httpUrl2="http://www.videosite.example/wap/message/comment";
		 String httpUrl="http://www.videosite.example/wap/member/login";
		 HttpPost httpRequest =new HttpPost(httpUrl);
		 HttpGet httpRequest1 =new HttpGet(httpUrl1);
		 HttpGet httpRequest2 =new HttpGet(httpUrl2);
		 List<NameValuePair> params1=new ArrayList<NameValuePair>();     
		 params1.add(new BasicNameValuePair("username", zh));
		 params1.add(new BasicNameValuePair("password", mm));
		 params1.add(new BasicNameValuePair("button", "登录"));
		 try{        
			 HttpEntity httpentity =new UrlEncodedFormEntity(params1,HTTP.UTF_8);
			 httpRequest.setEntity(httpentity);
			 HttpParams par1=new BasicHttpParams();
			 DefaultHttpClient httpclient1=new DefaultHttpClient(par1);
			 HttpResponse httpResponse = httpclient1.execute(httpRequest);
			 if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			 {
				 CookieStore cookie11=httpclient1.getCookieStore();
				 // The second client shares the login cookies and parameters, so the page is
				 // fetched as the logged-in user.
				 DefaultHttpClient httpclient5=new DefaultHttpClient(par1);
				 httpclient5.setCookieStore(cookie11);
				 HttpResponse httpResponse1 = httpclient5.execute(httpRequest1);
				 StringBuffer sb1 = new StringBuffer();
				 InputStream is1 = httpResponse1.getEntity().getContent();
				 BufferedReader br1 = new BufferedReader(new InputStreamReader(is1,"UTF-8"));
				 String data1 = null;
				 while ((data1 = br1.readLine()) != null) {
					 sb1.append(data1);
				 }
				 String result=sb1.toString();
				 
				 // Each pair is a regex and a replaceAll replacement, applied in order. The
				 // backslash in "\\&" escapes the replacement so a literal & is emitted. Because
				 // &nbsp; is handled before &amp;, the text "&amp;nbsp;" ends up as "&nbsp;"
				 // rather than a space.
				 String pairs[][] = { { "\\&nbsp;", " " },{ "\\&amp;", "\\&" },{ "&lt;", "\\<" },{ "&gt;", "\\>" },{ "&quot;", "\"" },};                
				 result = replace(result, pairs);
				 // The non-greedy match stops at the first footer marker; every match found is
				 // appended with a trailing newline.
				 Pattern p1=Pattern.compile("id=\"messages\">(.+?)id=\"footer\">");
					Matcher m1=p1.matcher(result);
					StringBuffer sb7 = new StringBuffer();
					while (m1.find()) {
						sb7.append(m1.group(1));
						sb7.append("\n");
						linshi1.setText(sb7.toString());
					}
					 // A third client reuses the same cookie store, so the comment page is also
					 // fetched in the login session.
					 DefaultHttpClient httpclient3=new DefaultHttpClient(par1);
					 httpclient3.setCookieStore(cookie11);
					 httpResponse = httpclient3.execute(httpRequest2);
					 StringBuffer sb3 = new StringBuffer();
					 InputStream is3 = httpResponse.getEntity().getContent();
					 BufferedReader br3 = new BufferedReader(new InputStreamReader(is3,"UTF-8"));
					 String data3 = null;
					 while ((data3 = br3.readLine()) != null) {
						 sb3.append(data3);
					 }
					 String result3=sb3.toString();
					 // Same entity decoding as the message page, so the n2 patterns in getDNA2 see
					 // decoded markup.
					 String pairs3[][] = { { "\\&nbsp;", " " },{ "\\&amp;", "\\&" },{ "&lt;", "\\<" },{ "&gt;", "\\>" },{ "&quot;", "\"" },};                
					 result3 = replace(result3, pairs3);
					 Pattern p3=Pattern.compile("id=\"messages\">(.+?)id=\"footer\">");
				     Matcher m3=p3.matcher(result3);
				     StringBuffer sb4 = new StringBuffer();
					 while (m3.find()) {
						sb4.append(m3.group(1));
						sb4.append("\n");
						linshi2.setText(sb4.toString());
					 }
				 
		     }else {
		    	 runOnUiThread(mFail);
		     }
		 }catch (ClientProtocolException e) {
			 runOnUiThread(mFail);
		 }catch (IOException e) {
			 runOnUiThread(mFail);
		 }catch (Exception e) {
			 runOnUiThread(mFail);
		 }
	 }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	 
	    // Touches outside the lists go to the same detector, so swiping anywhere switches tabs.
	    return detector.onTouchEvent(event);  
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	/**
	 * Adds the three tabs, showing the liebiao1 to liebiao3 layouts, and selects the one named by
	 * the "biaoqian" extra (default 0). getExtras() returns null when the starting intent carries
	 * no extras, so every launch of this activity must attach a Bundle.
	 */
	private void tabView() {
		tabHost = getTabHost();
		firstTabSpec = tabHost.newTabSpec("tid1");
		secondTabSpec = tabHost.newTabSpec("tid2");
		threeTabSpec = tabHost.newTabSpec("tid3");
		firstTabSpec.setIndicator("短消息",getResources().getDrawable(R.drawable.tab_dxx));
		secondTabSpec.setIndicator("评论",getResources().getDrawable(R.drawable.tab_wdpl));
		threeTabSpec.setIndicator("系统消息",getResources().getDrawable(R.drawable.tab_xtxx));
		firstTabSpec.setContent(R.id.liebiao1); 
		secondTabSpec.setContent(R.id.liebiao2);
		threeTabSpec.setContent(R.id.liebiao3);
			
			
		tabHost.addTab(firstTabSpec);
		tabHost.addTab(secondTabSpec);
		tabHost.addTab(threeTabSpec);
		int tag = getIntent().getExtras().getInt("biaoqian", 0);
		tabHost.setCurrentTab(tag);
			setTabColors(tabHost);
			// Restyles every tab on each switch, whether the switch came from a tap or a fling.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String arg0) {
					setTabColors(tabHost);	
				}
			});
			gengxin = (ImageButton)findViewById(R.id.gengxin);
			gengxin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloading means starting a fresh instance on the current tab and finishing
					// this one; the new instance refetches both pages from scratch.
					int t = tabHost.getCurrentTab();
					Bundle bd = new Bundle();
					bd.putInt("biaoqian", t);
					Intent it = new Intent();
					it.putExtras(bd);//传递Bundle
					it.setClass(Xiaoxi.this, Xiaoxi.class);
					startActivity(it);
					finish();
				} 
			});
			fanhui = (ImageButton)findViewById(R.id.fanhui);
			fanhui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				} 
			});
	}
	/**
	 * Each element must be a String[] of {regex, replacement}, and they are applied one after
	 * another to the running result. Replacements go through Matcher.replaceAll, so a backslash
	 * escapes the next character and $ refers to a group.
	 */
	private String replace(String sourceString, Object[] replacements) {
        String temp = sourceString;
        for (int i = 0; i < replacements.length; ++i) {
            String[] pair = (String[]) replacements[i];
            Pattern p = Pattern.compile(pair[0]);
            Matcher m = p.matcher(temp);
            temp = m.replaceAll(pair[1]);
        }
        return temp;
      }
	//设置TAB背景
	private void setTabColors(TabHost tabHost) {
		// Resets every tab to the off background with gray 14-size text, then restyles only the
		// current tab. The title field is reused as scratch here.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			view.setBackgroundResource(R.drawable.taboff);
			title = (TextView) view.findViewById(android.R.id.title);
			title.setTextSize(14);
			title.setTextColor(Color.GRAY);
		}
		// Marks the current tab with the on background and white text; its size stays at 14, as
		// set in the loop.
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundResource(R.drawable.tabon);
		View view = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());
		title = (TextView) view.findViewById(android.R.id.title);
		title.setTextColor(Color.WHITE);
	}
}
