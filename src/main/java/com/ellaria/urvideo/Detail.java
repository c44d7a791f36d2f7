/*
 * Loads and shows one video's detail page from a mobile site, and lets a logged-in user comment on
 * it and favorite or unfavorite it. On start, a background thread runs refresh: it logs in with
 * the stored account, fetches the address passed in the "dizhi" extra, and cuts raw HTML fragments
 * into TextViews and fields (linshi, text2, linshifabuzhe, biaoshi, temp, spms, bm, badview,
 * online). mHandler then takes over on the main thread and either shows the error layout or calls
 * chuli, which parses those fragments into the visible texts and wires the buttons. Each comment
 * or favorite action logs in again, reuses that login's cookies for a second POST, and on success
 * relaunches this activity with the same address to reload it. Without a stored login, the buttons
 * open a login dialog whose check runs on a second thread and saves the account to shared
 * preferences.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Detail extends Activity{
	/**
	 * Views are looked up in onCreate. linshi, text2, linshifabuzhe, temp, biaoshi, mid, page and
	 * url1 also carry text from the loader thread to chuli and to the click handlers.
	 */
	TextView linshi,text1,pinglun,text2,tishi,wait,url1,url2,title,shoucang,temp,mid,page,biaoshi,miaoshu,comments,fbzxx,linshifabuzhe,fenxi;
	ImageButton button3,button4,button5,fanhui,fabu;
	ProgressBar bar;
	ImageView img1,img2;
	RelativeLayout layout;
	EditText m_EditText1,m_EditText2,texta;
	Button m_button1;
	TextView shipindizhi;
	Bitmap bm;
	CheckBox m_checkbox1,m_checkbox2;
	/**
	 * remeber and auto follow the two checkboxes in the login dialog and decide what mRunnable2
	 * saves after a successful login.
	 */
	boolean remeber=false;
	/**
	 * zh and mm are the stored credentials that every background login sends. typedAccount and
	 * typedPassword come from the login dialog. spms holds the raw description block that refresh
	 * extracts.
	 */
	String dqzhanghao,dqmima,zh,mm,typedAccount,typedPassword,spms;
	boolean auto=false;
	/**
	 * check is true only when the "ydenglu" preference was set by an earlier successful login. It
	 * gates commenting and favoriting.
	 */
	boolean duigou,check;
	/**
	 * online comes from the page's status paragraph. badview is set when the last thumbnail
	 * download or decode throws.
	 */
	boolean online,badview;
	Dialog dlg,dlz;
	/**
	 * Runs refresh off the main thread and then posts an empty message so mHandler continues on
	 * the main thread. If sleep or refresh throws, no message is sent, chuli never runs and the
	 * progress bar stays visible.
	 */
	private Runnable mRunnable= new Runnable()
    {
		public void run()
		{
	    	try 
	        {
	    		Thread.sleep(100);
	    		refresh();
	    		mHandler.sendMessage(mHandler.obtainMessage());
	    	} 
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}	
    };
    
    /**
     * Created during construction on the main thread, so handleMessage runs there. temp holds
     * "shenma" only when refresh found the site's not-found sentence; in that case the error
     * layout replaces parsing.
     */
    private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(temp.getText().toString().contains("shenma"))
				{
					layout.setVisibility(View.VISIBLE);
					bar.setVisibility(View.GONE);
				}
				else
				{
					chuli();                                  
				}
		}
	};
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		}
	
	public void onCreate(Bundle savedInstanceState)
	{   
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.detail);
    	
    	shipindizhi = (TextView) findViewById(R.id.shipindizhi);
    	linshi = (TextView) findViewById(R.id.linshi);
    	text1 = (TextView) findViewById(R.id.TextView03);
    	pinglun = (TextView) findViewById(R.id.TextView05);
    	comments = (TextView) findViewById(R.id.comments);
    	miaoshu = (TextView) findViewById(R.id.miaoshu);
    	text2 = (TextView) findViewById(R.id.pinglun);
    	tishi = (TextView) findViewById(R.id.tishi);
    	wait = (TextView) findViewById(R.id.wait);
    	url1 = (TextView) findViewById(R.id.url1);
    	url2 = (TextView) findViewById(R.id.url2);
    	fenxi = (TextView) findViewById(R.id.TextView02);
    	title = (TextView) findViewById(R.id.TextView01);
    	temp = (TextView) findViewById(R.id.temp);
    	biaoshi = (TextView) findViewById(R.id.biaoshi);
    	shoucang = (TextView) findViewById(R.id.shoucang);
    	mid = (TextView) findViewById(R.id.mid);
    	page = (TextView) findViewById(R.id.page);
   
    	button3 = (ImageButton) findViewById(R.id.Button03);
    	button4 = (ImageButton) findViewById(R.id.Button04);
    	button5 = (ImageButton) findViewById(R.id.Button05);
    	bar = (ProgressBar) findViewById(R.id.ProgressBar01);
    	img1 = (ImageView) findViewById(R.id.ImageView01);
    	img2 = (ImageView) findViewById(R.id.ImageView02);
    	layout = (RelativeLayout) findViewById(R.id.error);
    	linshifabuzhe = (TextView) findViewById(R.id.linshifabuzhe);
    	fbzxx = (TextView) findViewById(R.id.fbzxx);
    	fanhui = (ImageButton) findViewById(R.id.fanhui);
    	
    	fanhui.setOnClickListener(new OnClickListener()
    	   
        {
			public void onClick(View v)
			{
			    finish();
			}
        });
    	
    	// The "ydenglu" flag decides whether the stored credentials are loaded at all. Without it,
    	// zh and mm stay null. With it but no saved entries, both default to "123".
    	SharedPreferences zhanghao1=getSharedPreferences("bczhanghao",MODE_PRIVATE);
    	check = zhanghao1.getBoolean("ydenglu", false);
    	if(check)
    	{
    		SharedPreferences zhanghao=getSharedPreferences("zhanghao", MODE_PRIVATE);
    		zh=zhanghao.getString("zhanghao", "123");
    		mm=zhanghao.getString("mima", "123");
    	}
    	
    	// Callers must pass the page address under "dizhi". getExtras returns null when the intent
    	// has no extras, so this line would then throw.
    	Bundle bd=this.getIntent().getExtras();
    	String data=bd.getString("dizhi");
    	shipindizhi.setText(data);
    	// The load starts only after shipindizhi holds the address, because refresh reads the URL
    	// from that view.
    	new Thread(mRunnable).start();
    	}
	/**
	 * Runs on the main thread after refresh. Each view is rewritten inside its match loop, so it
	 * ends with every match joined by newlines. A view whose pattern never matches keeps its
	 * layout text.
	 */
	private void chuli()
 	{	
		String linshiText=linshi.getText().toString();
		String commentsText=text2.getText().toString();
		String publisherText=linshifabuzhe.getText().toString();
		
	    // Non-greedy paragraph extraction: for example, "<p>a</p><p>b</p>" yields "a\nb\n" in
	    // fbzxx.
	    Pattern fbpattern = Pattern.compile("<p>(.+?)<\\/p>");
	    Matcher fbmatcher = fbpattern.matcher(publisherText);
	    StringBuffer fbbuffer = new StringBuffer();
	    while (fbmatcher.find())
	    {
	    	fbbuffer.append(fbmatcher.group(1));
        	fbbuffer.append("\n");
        	fbzxx.setText(fbbuffer.toString());
        }
	    
	    Pattern pattern6 = Pattern.compile("<p>(.+?)<\\/p>");
	    // spms stays null when refresh found no description block. The empty-string substitute
	    // simply yields no matches.
	    Matcher matcher6 = pattern6.matcher(spms == null ? "" : spms);
	    StringBuffer buffer6 = new StringBuffer();
	    while (matcher6.find())
	    {
	    	   buffer6.append(matcher6.group(1));
	    	   buffer6.append("\n");
	    	   miaoshu.setText(buffer6.toString());
	    }
	    
		Pattern pattern1 = Pattern.compile("<p>(.+?)<\\/p>");
		Matcher matcher1 = pattern1.matcher(linshiText);
        StringBuffer buffer1 = new StringBuffer();
		while (matcher1.find())	
		{		 
			// A paragraph containing "color" marks the video as already favorited: shoucang
			// becomes "1", and button4 reads that to choose unfavorite. All other paragraphs build
			// the info text in text1.
			if(matcher1.group(1).contains("color"))
				{  
				shoucang.setText("1");
				tishi.setVisibility(View.VISIBLE);
				button4.setImageDrawable(getResources().getDrawable(R.drawable.button_ysc));
			    }
			else
			{
		     buffer1.append(matcher1.group(1));
			 buffer1.append("\n");
			 text1.setText(buffer1.toString());
			}
		}
		
       	// url1 ends up with the last rtsp…cam.sdp address in the block. If it stays empty, the
       	// image clicks show dlg instead of opening the player.
       	Pattern pattern2 = Pattern.compile("rtsp(.+?)cam\\.sdp");
		Matcher matcher2 = pattern2.matcher(linshiText);
		while (matcher2.find())	
		{
        	url1.setText(matcher2.group());
		}
		
		
		// The title is the text after the fixed label up to the paragraph end, from the last such
		// paragraph.
		Pattern pattern4 = Pattern.compile("名称：(.+?)<\\/p>");
		Matcher matcher4 = pattern4.matcher(linshiText);
		while (matcher4.find())	
		{
        	title.setText(matcher4.group(1));
		}
		
		// When no thumbnail path matched, bm is null and badview false. setImageBitmap(null) then
		// shows no image.
		if(badview)
		{
			img1.setBackgroundResource(R.drawable.badview);
		}
		else
		{
		 img1.setImageBitmap(bm);
		}
	    
		// Both image views behave the same: they open Player with the URL under "shipin" only when
		// an address was found and the page said the video is online.
		img1.setOnClickListener(new OnClickListener()
		    {
				public void onClick(View v)
				{
				 String str=url1.getText().toString();
				 if(str.length()!=0&&online)
				 {
					Bundle bd=new Bundle(); 
					bd.putString("shipin",str);
					Intent it=new Intent(); 
					it.putExtras(bd);
					it.setClass(Detail.this, Player.class); 
					startActivity(it); 
				 }
				 else
					 dlg();
				}
		    });
		
		img2.setOnClickListener(new OnClickListener()
	    {
			public void onClick(View v)
			{
			 String str=url1.getText().toString();
			 if(str.length()!=0&&online)
			 {
				Bundle bd=new Bundle(); 
				bd.putString("shipin",str);
				Intent it=new Intent(); 
				it.putExtras(bd);
				it.setClass(Detail.this, Player.class); 
				startActivity(it); 
			 }
			 else
				 dlg();
			}
	    });
			
		// The comment button. Logged in, it opens the input dialog. Otherwise it offers the login
		// dialog through denglu.
		button3.setOnClickListener(new OnClickListener()
    	   
        {
			public void onClick(View v)
			{
			   if(check)
			   {
			   final Dialog dialog = new Dialog(Detail.this,R.style.dialog);
			   LayoutInflater inflater = LayoutInflater.from(Detail.this);
			   final View view = inflater.inflate(R.layout.pinglun,null);
			   dialog.setContentView(view);
			   
			   texta = (EditText)view.findViewById(R.id.EditText01);
			   fabu = (ImageButton)view.findViewById(R.id.ImageButton01);
			   
			   fabu.setOnClickListener(new OnClickListener()
		    	   
		        {
					public void onClick(View v)
					{
					// An empty comment only shows a toast and sends nothing.
					if(texta.getText().length()==0)
					 {
						Toast.makeText(getApplicationContext(), "请输人内容！!",Toast.LENGTH_LONG).show();
					 }
					else
					{
					 String comment=texta.getText().toString();
					 // biaoshi holds the form value that refresh took from the comment form, and
					 // it is posted as "mid". The comment is posted only after a fresh login with
					 // zh and mm, because each request uses a new client.
					 String videoId=biaoshi.getText().toString();
					 String httpUrl1 = "http://www.videosite.example/wap/member/login";
					 String httpUrl2 = "http://www.videosite.example/wap/video/comment";
					 HttpPost httpRequest1 =new HttpPost(httpUrl1); 
					 HttpPost Request2 =new HttpPost(httpUrl2); 
					 List <NameValuePair> params2 = new ArrayList<NameValuePair>(); 
					 params2.add(new BasicNameValuePair("mid", videoId)); 
					 params2.add(new BasicNameValuePair("content", comment)); 
					 params2.add(new BasicNameValuePair("submit", "发表")); 
		      		 List <NameValuePair> params1 = new ArrayList<NameValuePair>(); 
		      		 params1.add(new BasicNameValuePair("username", zh)); 
		      		 params1.add(new BasicNameValuePair("password", mm)); 
		      		 params1.add(new BasicNameValuePair("button", "登录")); 
		      		 try
		      		 {
		      		 HttpEntity httpentity = new UrlEncodedFormEntity(params1, "UTF-8"); 
		      		 httpRequest1.setEntity(httpentity);
		      		 HttpParams params3 = new BasicHttpParams(); 
		      		 DefaultHttpClient httpclient1 = new DefaultHttpClient(params3); 
		      		 HttpResponse httpResponse1 = httpclient1.execute(httpRequest1); 
		             if(httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		             {
		            	 // post the comment with the cookies of the login session
		            	 CookieStore cookies =httpclient1.getCookieStore();
		            	 HttpEntity httpentity2 = new UrlEncodedFormEntity(params2, "UTF-8"); 
		            	 Request2.setEntity(httpentity2);
		            	 HttpParams params4 = new BasicHttpParams(); 
		   		         DefaultHttpClient httpclient2 = new DefaultHttpClient(params4); 
		   		         // The second client gets the first client's cookie store, so the comment
		   		         // POST carries the session created by the login.
		   		         httpclient2.setCookieStore(cookies);
		   		         HttpResponse httpResponse2 = httpclient2.execute(Request2); 
		   		         // Only a 200 from both requests reloads the page. The new Detail gets the
		   		         // same "dizhi", and finish removes this instance.
		   		         if(httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		   		         {
		   		        	 Toast.makeText(getApplicationContext(), "评论成功！",Toast.LENGTH_LONG).show();
		       				 Bundle bd=new Bundle(); 
		    				 bd.putString("dizhi",shipindizhi.getText().toString());
		    				 Intent it=new Intent(); 
		    				 it.putExtras(bd);
		    				 it.setClass(Detail.this, Detail.class); 
		    				 startActivity(it); 
		    				 finish();
		   		         }
		             }
		             else
		             {
		            	 Toast.makeText(getApplicationContext(), "评论失败！",Toast.LENGTH_LONG).show();
		             }
		      		 }catch (ClientProtocolException e){
		      			Toast.makeText(getApplicationContext(), "评论失败！",Toast.LENGTH_LONG).show();
		     		}catch (IOException e) {
		     			Toast.makeText(getApplicationContext(), "评论失败！",Toast.LENGTH_LONG).show();
		     		}catch (Exception e)
		     		{
		     			Toast.makeText(getApplicationContext(), "评论失败！",Toast.LENGTH_LONG).show();
		        	}
		      		}
					}		
			   });
			   dialog.show();
			   }
			   else
			   {
				Dialog dialog =new AlertDialog.Builder(Detail.this)
				 .setTitle("提示")
				 .setMessage("请先登录！")
				 .setPositiveButton("确定", new DialogInterface.OnClickListener()
				 {
					  public void onClick(DialogInterface dialog, int whichButton)
					  {
						  denglu();
					  }
				 })
				 .setNeutralButton("取消", new DialogInterface.OnClickListener()
				 {
                     public void onClick(DialogInterface dialog, int which)
                     {
						dialog.dismiss();
                     }
				 }).create();
				 dialog.show();
			   }
			}
			});
		

		// Three cases: logged in with shoucang containing "1" asks to unfavorite; logged in
		// otherwise asks to favorite; not logged in offers the login dialog.
		button4.setOnClickListener(new OnClickListener()
    	   
        {
			public void onClick(View v)
			{
				if(check&&shoucang.getText().toString().contains("1"))
				{
					  AlertDialog.Builder builder=new AlertDialog.Builder(Detail.this);
					  builder.setMessage("是否要取消收藏该视频?");
					  builder.setTitle("提示");
					  builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
					  {
		                  public void onClick(DialogInterface dialog,int which)
		                  {
		                	     // Same two-step flow as the comment: log in, then POST the video
		                	     // id to the unfavorite form with the login's cookies, and reload
		                	     // on success.
		                	     String videoId=biaoshi.getText().toString();
		                		 String httpUrl1 = "http://www.videosite.example/wap/member/login";
		   		      			 String httpUrl2 = "http://www.videosite.example/wap/video/unfavorite";
		   		      			 HttpPost httpRequest1 =new HttpPost(httpUrl1); 
		   		      			 HttpPost Request2 =new HttpPost(httpUrl2); 
		   		      			 List <NameValuePair> params2 = new ArrayList<NameValuePair>(); 
		   		      			 params2.add(new BasicNameValuePair("id", videoId));
		   		      			 params2.add(new BasicNameValuePair("submit", "确定"));
		   		      			 List <NameValuePair> params1 = new ArrayList<NameValuePair>(); 
		   		      			 params1.add(new BasicNameValuePair("username", zh)); 
		   		      			 params1.add(new BasicNameValuePair("password", mm)); 
		   		      			 params1.add(new BasicNameValuePair("button", "登录")); 
		   		      			 try
		   		      			 {
		   		      			 HttpEntity httpentity = new UrlEncodedFormEntity(params1, "UTF-8"); 
		   		      			 httpRequest1.setEntity(httpentity);
		   		      			 HttpParams params3 = new BasicHttpParams(); 
		   		      			 DefaultHttpClient httpclient1 = new DefaultHttpClient(params3); 
		   		      			 HttpResponse httpResponse1 = httpclient1.execute(httpRequest1); 
		   			             if(httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		   			             {
		   			            	 CookieStore cookies =httpclient1.getCookieStore();
		   			            	 HttpEntity httpentity2 = new UrlEncodedFormEntity(params2, "UTF-8"); 
		   			            	 Request2.setEntity(httpentity2);
		   			            	 HttpParams params4 = new BasicHttpParams(); 
		   			   		         DefaultHttpClient httpclient2 = new DefaultHttpClient(params4); 
		   			   		         httpclient2.setCookieStore(cookies);
		   			   		         HttpResponse httpResponse2 = httpclient2.execute(Request2); 
		   			   		         if(httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		   			   		         {
		   			   		        	 Toast.makeText(getApplicationContext(), "已取消收藏该视频！",Toast.LENGTH_LONG).show();
		   			       				 	 Bundle bd=new Bundle(); 
		   			    					 bd.putString("dizhi",shipindizhi.getText().toString());
		   			    					 Intent it=new Intent(); 
		   			    					 it.putExtras(bd);
		   			    					 it.setClass(Detail.this, Detail.class); 
		   			    					 startActivity(it); 
		   			    					 finish();
		   			   		         }
		   			             }
		   			             else
		   			             {
		   			            	 Toast.makeText(getApplicationContext(), "取消收藏失败！",Toast.LENGTH_LONG).show();
		   			             }
		   			      		 }catch (ClientProtocolException e)
		   			      		 {
		   			      	          Toast.makeText(getApplicationContext(), "取消收藏失败！",Toast.LENGTH_LONG).show();
		   			      	     }catch (IOException e)
		   			      	     {
		   			      	         Toast.makeText(getApplicationContext(), "取消收藏失败！",Toast.LENGTH_LONG).show();
		   			      	     }catch (Exception e)
		   			      	     {
		   			      	    	 Toast.makeText(getApplicationContext(), "取消收藏失败！",Toast.LENGTH_LONG).show();
		   			          
		   			      	} 
		                      dialog.dismiss();
		                  }
			          });
					  builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					  {
		                  public void onClick(DialogInterface dialog,int which)
		                  {
		                      dialog.dismiss();
		                  }
		             });
				   AlertDialog alertDialog = builder.create();
				   alertDialog.show();
				}
			    else if(check&&!shoucang.getText().toString().contains("1"))
			    {
					   AlertDialog.Builder builder=new AlertDialog.Builder(Detail.this);
					   builder.setMessage("确定收藏该视频吗?");
					   builder.setTitle("提示");
					   builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
					   {
			                  public void onClick(DialogInterface dialog,int which)
			                  {
			                	 String videoId=biaoshi.getText().toString();
			                	 String httpUrl1 = "http://www.videosite.example/wap/member/login";
			      		      	 String httpUrl2 = "http://www.videosite.example/wap/video/favorite";
			      		      	 HttpPost httpRequest1 =new HttpPost(httpUrl1); 
			      		      	 HttpPost Request2 =new HttpPost(httpUrl2); 
			      		      	 List <NameValuePair> params2 = new ArrayList<NameValuePair>(); 
			      		      	 params2.add(new BasicNameValuePair("id", videoId)); 
			      		      	 // The url field carries the play path already percent-encoded.
			      		      	 // With videoId 42 the value is %2Fwap%2Fvideo%2Fplay%2Fid%2F42
			      		      	 // before the form entity encodes it.
			      		      	 params2.add(new BasicNameValuePair("url", "%2Fwap%2Fvideo%2Fplay%2Fid%2F"+videoId));
			      		      	 params2.add(new BasicNameValuePair("submit", "确定"));
			      		      	 List <NameValuePair> params1 = new ArrayList<NameValuePair>(); 
			      		      	 params1.add(new BasicNameValuePair("username", zh)); 
			      		      	 params1.add(new BasicNameValuePair("password", mm)); 
			      		      	 params1.add(new BasicNameValuePair("button", "登录")); 
			      		      	 try
			      		      	 {
			      		      	 HttpEntity httpentity = new UrlEncodedFormEntity(params1, "UTF-8"); 
			      		      	 httpRequest1.setEntity(httpentity);
			      		      	 HttpParams params3 = new BasicHttpParams(); 
			      		      	 DefaultHttpClient httpclient1 = new DefaultHttpClient(params3); 
			      		      	 HttpResponse httpResponse1 = httpclient1.execute(httpRequest1); 
			      	             if(httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			      	             {
			      	            	 CookieStore cookies =httpclient1.getCookieStore();
			      	            	 HttpEntity httpentity2 = new UrlEncodedFormEntity(params2, "UTF-8"); 
			      	            	 Request2.setEntity(httpentity2);
			      	            	 HttpParams params4 = new BasicHttpParams(); 
			      	   		         DefaultHttpClient httpclient2 = new DefaultHttpClient(params4); 
			      	   		         httpclient2.setCookieStore(cookies);
			      	   		         HttpResponse httpResponse2 = httpclient2.execute(Request2); 
			      	   		         if(httpResponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			      	   		         {     
			      	   		        	 Toast.makeText(getApplicationContext(), "收藏成功！",Toast.LENGTH_LONG).show();
			      	   		        	 Bundle bd=new Bundle(); 
			      	   		        	 bd.putString("dizhi",shipindizhi.getText().toString());
			      	   		        	 Intent it=new Intent(); 
			      	   		        	 it.putExtras(bd);
			      	   		        	 it.setClass(Detail.this, Detail.class); 
			      	   		        	 startActivity(it); 
			      	   		        	 finish();
			      	   		         }
			      	             }
			      	             else
			      	             {
			      	            	 Toast.makeText(getApplicationContext(), "收藏失败！",Toast.LENGTH_LONG).show();
			      	             }
			      		      	 }catch (ClientProtocolException e)
			      		      	 {
			      		      		 Toast.makeText(getApplicationContext(), "收藏失败！",Toast.LENGTH_LONG).show();
			      		      	 }catch (IOException e)
			      		      	 {
			      		      		 Toast.makeText(getApplicationContext(), "收藏失败！",Toast.LENGTH_LONG).show();
			      		      	 }catch (Exception e)
			      		      	 {
			      		      		 Toast.makeText(getApplicationContext(), "收藏失败！",Toast.LENGTH_LONG).show();
			      		      	 }
			                     dialog.dismiss();	                      
			                  }
				          });
						  builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
						  {
			                  public void onClick(DialogInterface dialog,int which)
			                  {
			                      dialog.dismiss();
			                  }
			             });
					   AlertDialog alertDialog = builder.create();
					   alertDialog.show();
				}
			    else
			    {
					Dialog dialog =new AlertDialog.Builder(Detail.this)
					 .setTitle("提示")
					 .setMessage("请先登录！")
					 .setPositiveButton("确定", new DialogInterface.OnClickListener()
					 {
						  public void onClick(DialogInterface dialog, int whichButton)
						  {
							  denglu();
						  }
					 })
					 .setNeutralButton("取消", new DialogInterface.OnClickListener()
					 {
	                     public void onClick(DialogInterface dialog, int which)
	                     {
							dialog.dismiss();
	                     }
					 }).create();
					 dialog.show();
				   }
			    }
			});
		
		// Opens Comments with the id and page count parsed in chuli. parseInt throws if page does
		// not hold digits. The button is made visible only when the view-all link was found.
		button5.setOnClickListener(new OnClickListener()
    	   
        {
			public void onClick(View v)
			{	
				int pageNum=Integer.parseInt(page.getText().toString());
				String str=mid.getText().toString();
				Bundle bd=new Bundle(); 
				bd.putString("mid",str);
				bd.putInt("page",pageNum);
				Intent it=new Intent(); 
				it.putExtras(bd);
				it.setClass(Detail.this, Comments.class); 
				startActivity(it); 
			}
        }); 

		// The fixed no-comments sentence in the block replaces all comment parsing with a single
		// line.
		if(commentsText.contains("暂无相关评论信息"))
     	  {
			  comments.setText("暂无相关评论信息！"+"\n");
     	  }
		else
		{
			Pattern pat = Pattern.compile("<p>(.+?)<\\/p>");
		    Matcher match = pat.matcher(commentsText);
		    StringBuffer buff = new StringBuffer();
		    while (match.find())
	      	{
		  	   // The view-all paragraph reveals button5 and supplies the ids. For example, a link
		  	   // ending "mid/77\">" sets mid to "77", and the number inside the count phrase sets
		  	   // page.
		  	   if(match.group(1).contains(">查看所有评论"))
		  	   {
              	button5.setVisibility(View.VISIBLE);
              	Pattern pattern11 = Pattern.compile("mid\\/(.+?)\">");
        		Matcher matcher11 = pattern11.matcher(match.group(1));
              	   while (matcher11.find())	
           			{
        	        	mid.setText(matcher11.group(1));
           		  	}
              	   Pattern pattern12 = Pattern.compile("所有评论（(.+?)条）");
           		   Matcher matcher12 = pattern12.matcher(match.group(1));
           		   while (matcher12.find())	
           			{
        	        	page.setText(matcher12.group(1));
           		  	}
              	}			  	   
		  	   else if(match.group(1).contains("说："))
		  		{
		  		  buff.append(match.group(1));
                  buff.append("\n");
              	}
              	   else
              	   {
              	   buff.append(match.group(1));
              	   buff.append("\n--------------------------------------------------------"+"\n");
              	   }
		  	   // Rewritten after every paragraph, including the view-all one, which adds nothing
		  	   // to buff.
		  	   comments.setText(buff.toString());
		    }
    	 
	    }	       
        // The wait text and the bar are hidden last, so they stay until all parsing and wiring are
        // done.
        wait.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
	}
	
	/**
	 * The dialog is kept in the field dlg so its own button listener can dismiss it.
	 */
	private void dlg()
	{		
		LayoutInflater inflater_chucuo = LayoutInflater.from(this);
		final View DialogView = inflater_chucuo.inflate(R.layout.badvideo, null);
	
		dlg = new AlertDialog.Builder(this)
		.setIcon(R.drawable.tishi)
		.setTitle("当前视频不在线！")
		.setView(DialogView)
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
		{
		  public void onClick(DialogInterface dialog, int whichButton)
		  {		  
			  dlg.dismiss();
		  }
		 })
		.create();	
		dlg.show();	
	}
	
	/**
	 * Prefills the form from the "bczhanghao" preferences. The saved password is cleared from the
	 * field unless the "check" flag was stored, so only a remembered login keeps it.
	 */
	private void denglu()
	{
        Dialog dialog =new Dialog(this,R.style.dialog);    
        LayoutInflater inflater = LayoutInflater.from(this);
    	View view = inflater.inflate(R.layout.dialog_dl,null);
        dialog.setContentView(view);
        
        m_EditText1 = (EditText)view.findViewById(R.id.EditText01);
        m_EditText2 = (EditText)view.findViewById(R.id.EditText02);
		SharedPreferences zhanghao1=getSharedPreferences("bczhanghao",MODE_PRIVATE);
		dqzhanghao=zhanghao1.getString("bczhanghao","");
	    dqmima=zhanghao1.getString("bcmima","");
	    m_EditText1.setText(dqzhanghao);
        m_EditText2.setText(dqmima);
        
        m_button1 = (Button)view.findViewById(R.id.denglu);
        m_checkbox1 = (CheckBox)view.findViewById(R.id.CheckBox01);
        m_checkbox2 = (CheckBox)view.findViewById(R.id.CheckBox02);
        duigou=zhanghao1.getBoolean("check", false);
        if(duigou)
        {
          m_checkbox1.setChecked(true);
        }
        else
        {
          m_checkbox1.setChecked(false);
          m_EditText2.setText("");
        }
        
        // Unchecking remember also unchecks auto, and checking auto also checks remember, so auto
        // login always implies remembered credentials.
        m_checkbox1.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{			
        	    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        	    {         	    	
                      if(m_checkbox1.isChecked())
                      {
                    	  remeber=true;
                      }
                      else
                      {
                    	remeber=false;
                    	m_checkbox2.setChecked(false);
                      }	
        	    }
    	 });
        
        m_checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{			
        	    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        	    {
                      if(m_checkbox2.isChecked())
                      {
                    	auto=true;
                      	m_checkbox1.setChecked(true);
                      }
                      else
                      {
                     	auto=false;
                      }	
        	    }
    	 });
        
        // Hides the keyboard, rejects an empty account or password, then copies both into fields
        // before yanzheng, because mRunnable2 reads those fields.
        m_button1.setOnClickListener(new OnClickListener()
    	   
        {
			public void onClick(View v)
			{
	            InputMethodManager inputMethodManager =(InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
	            inputMethodManager.hideSoftInputFromWindow(m_EditText1.getWindowToken(),0);
	            inputMethodManager.hideSoftInputFromWindow(m_EditText2.getWindowToken(),0);
					          
				if(m_EditText1.getText().length()==0)
				{
					Toast.makeText(getApplicationContext(), "请重新输入账号！",Toast.LENGTH_LONG).show();
				}
				else if(m_EditText2.getText().length()==0)
				{
					Toast.makeText(getApplicationContext(), "请输入密码！",Toast.LENGTH_LONG).show();
				}
				else
				{
				  typedAccount=m_EditText1.getText().toString();
				  typedPassword=m_EditText2.getText().toString();
				  yanzheng();
				}	
 		    }
				        
	    });
        dialog.show();
	}
	
	/**
	 * The progress dialog is kept in dlz so DisplayToast and mHandler2 can close it. Back only
	 * dismisses the dialog; the login thread keeps running.
	 */
	private void yanzheng()
	{
		dlz = ProgressDialog.show(this,"提示：","正在登录，请稍后！"); 
    	dlz.setOnKeyListener(new OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
    	    {
    	    if (keyCode == KeyEvent.KEYCODE_BACK)
    	    {
    	    	dlz.dismiss();
    	    }
    	    return false;
    	    }
    	});
    	new Thread(mRunnable2).start();	
	}
	
	/**
	 * Posts the typed credentials. A 200 status alone is not success: the response body must
	 * contain the name element that the pattern below looks for.
	 */
	private Runnable mRunnable2= new Runnable()
    {
		public void run()
		{
	    	try 
	        {
	    		Thread.sleep(100);
	    		String httpUrl1= "http://www.videosite.example/wap/member/login";
	            HttpPost  httpRequest1 =new HttpPost (httpUrl1); 
	            List <NameValuePair> params=new ArrayList<NameValuePair>(); 
	            params.add(new BasicNameValuePair("username", typedAccount)); 
	            params.add(new BasicNameValuePair("password", typedPassword)); 
	            params.add(new BasicNameValuePair("button", "登录"));
	  	        
	            try
	  	        {
	  	        HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); 
	  	        httpRequest1.setEntity(httpentity); 
	  	        HttpParams httpParams1 = new BasicHttpParams();
	            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams1);
	            HttpResponse httpResponse1 = httpclient.execute(httpRequest1);
	            if(httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	  	        { 
		  	    StringBuffer sb=new StringBuffer();                      
 		        InputStream is1=httpResponse1.getEntity().getContent();
 		        BufferedReader br1=new BufferedReader(new InputStreamReader(is1,"UTF-8")); 
			    String data1 = null; 
			      while((data1 = br1.readLine()) != null)
			      { 
			        sb.append(data1); 
			      }
			    String result1 = sb.toString();
			    
			    // a logged-in page shows the user name
			  	Pattern pattern1 = Pattern.compile("name\">(.+?)<");
			    Matcher matcher1 = pattern1.matcher(result1);
			    if(matcher1.find())
			    {
			    	SharedPreferences zhanghao1=getSharedPreferences("bczhanghao", MODE_PRIVATE);
			   	    Editor editor1=zhanghao1.edit();
			   	    // remember saves account, password and the "check" flag, and auto adds
			   	    // "zidongdl". Every success sets "ydenglu" and copies the credentials into
			   	    // "zhanghao", which onCreate reads, so the relaunched page starts logged in.
			   	    if(remeber)
					{
					   editor1.putString("bczhanghao", typedAccount);
					   editor1.putString("bcmima", typedPassword);
					   editor1.putBoolean("check", true);
					   editor1.commit();
					}
					if(auto)
					{
				 	   editor1.putBoolean("zidongdl", true);
					   editor1.commit();
					}
					   editor1.putBoolean("ydenglu", true);
					   editor1.commit();
					   
					   SharedPreferences zhanghao=getSharedPreferences("zhanghao",MODE_PRIVATE);
					   Editor editor3=zhanghao.edit();
					   editor3.putString("zhanghao",typedAccount);
					   editor3.putString("mima",typedPassword);
					   editor3.commit();
					
					   Bundle bd=new Bundle(); 
					   bd.putString("dizhi",shipindizhi.getText().toString());
					   Intent it=new Intent(); 
					   it.putExtras(bd);
					   it.setClass(Detail.this, Detail.class); 
					   startActivity(it); 
					   finish();

			     }
			    else
			    {
			    	// A 200 response without the name element goes to mHandler2, which shows the
			    	// wrong-password dialog on the main thread.
			    	mHandler2.sendMessage(mHandler2.obtainMessage());
			    } 
	  	        }
	            else
	            {
	                DisplayToast("请求错误!");
	            }
	            }catch (ClientProtocolException e)
			    {
			        DisplayToast(e.getMessage());
			    }catch (IOException e)
			    {
			        DisplayToast(e.getMessage());
			    }catch (Exception e)
			    {
			        DisplayToast(e.getMessage());
			    }
	    	} 
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}	
    };
    
    // 登录线程出错时调用：提示和关闭进度框都交给主线程
    private void DisplayToast(final String string)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(Detail.this, string, Toast.LENGTH_SHORT).show();
                dlz.dismiss();
            }
        });
    }
    
    /**
     * Created on the main thread. Its dialog clears the password field and closes the progress
     * dialog that yanzheng opened.
     */
    Handler mHandler2 = new Handler() 
    {  
        public void handleMessage(Message msg) 
        {  
        	super.handleMessage(msg); 
        	Dialog dialog =new AlertDialog.Builder(Detail.this)
			.setTitle("登陆提示")
			.setIcon(R.drawable.cuowu)
			.setMessage("密码错误，请重新登录！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
	            public void onClick(DialogInterface dialog,int whichButton)
	            {
  	              m_EditText2.setText("");
  	              dlz.dismiss();
  	       	    }
			}).create();
        	dialog.show();
    	}
    };
    
    /**
     * Runs on the loader thread. It logs in with zh and mm (null when no login is stored) using
     * the field names url, username, password and submit, and fetches the video page only when
     * that login returns 200.
     */
    private void refresh() 
    {
    	 String httpUrl1= "http://www.videosite.example/wap/member/login";
 	     String httpUrl2= shipindizhi.getText().toString();
         HttpPost  httpRequest1 =new HttpPost (httpUrl1); 
 	     HttpGet  httpRequest2 =new HttpGet (httpUrl2); 
 	     List <NameValuePair> params=new ArrayList<NameValuePair>(); 
 		 params.add(new BasicNameValuePair("url","")); 
 		 params.add(new BasicNameValuePair("username",zh)); 
 		 params.add(new BasicNameValuePair("password",mm)); 
 		 params.add(new BasicNameValuePair("submit","登 录")); 
 		
 		 try
 		 {
 		  HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8"); 
 		  httpRequest1.setEntity(httpentity); 
 		  HttpParams httpParams1 = new BasicHttpParams();
          DefaultHttpClient httpclient1 = new DefaultHttpClient(httpParams1);
          HttpResponse httpResponse1 = httpclient1.execute(httpRequest1);    
          if(httpResponse1.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
          {
        	 // fetch the video page with the cookies of the login session
        	 CookieStore cookies =httpclient1.getCookieStore();
    	     // The page request reuses the login's parameters and cookie store, so it is made as
    	     // the logged-in user.
    	     DefaultHttpClient httpclient2 = new DefaultHttpClient(httpParams1);
    	     httpclient2.setCookieStore(cookies);
    	     HttpResponse httpResponse2 = httpclient2.execute(httpRequest2); 
    	
    	     StringBuffer sb=new StringBuffer();                      
	         InputStream is2=httpResponse2.getEntity().getContent();
	         BufferedReader br2=new BufferedReader(new InputStreamReader(is2,"UTF-8")); 
		     String data2 = null; 
		     while((data2 = br2.readLine()) != null)
		     { 
		       sb.append(data2); 
		     }
		     String result = sb.toString();
		     // HTML entities and their replacements
		     Object[] object = {
		                            new String[]{ "\\&nbsp;", " "},
		                            new String[]	{ "\\&amp;", "\\&"},
		                            new String[]	{ "&lt;", "\\<"},
		                            new String[]	{ "&gt;", "\\>"},
		                            new String[]	{ "&quot;", "\""},
		                         };
		      // Entities are replaced in array order, which matters: "&amp;lt;" becomes "&lt;" at
		      // the second pair and "<" at the third.
		      String result2 = this.replace(result, object);	
		      
		     // result1 additionally turns every img tag into the fixed placeholder text. Only the
		     // comments block is read from it.
		     Pattern p = Pattern.compile("<img.+?>", Pattern.DOTALL);
	     	 Matcher m = p.matcher(result2);
	     	 String result1 = m.replaceAll("[表情]");
		     
		     // The info block, from the image area up to the publisher heading, is read from the
		     // raw page, so entities are still encoded when chuli parses it.
		     Pattern pattern1 = Pattern.compile("id=\"pic\">(.+?)发布者信息<\\/div>");
		     Matcher matcher1 = pattern1.matcher(result);
		     StringBuffer buffer1 = new StringBuffer();
		     while (matcher1.find())	
		          {		        	     
		        	buffer1.append(matcher1.group(1));
        	        buffer1.append("\n");
        	        linshi.setText(buffer1.toString());
		          }
		     
		     // Comments are read from result1, so emoticon images inside them appear as
		     // placeholders.
		     Pattern pattern2 = Pattern.compile("id=\"comments\">(.+?)发表评论<\\/div>");
		     Matcher matcher2 = pattern2.matcher(result1);
		     StringBuffer buffer2 = new StringBuffer();
		     while (matcher2.find())	
		          {
		     	   buffer2.append(matcher2.group(1));
             	   buffer2.append("\n");
             	   text2.setText(buffer2.toString());
		          }			
		     
		     // The publisher block is taken from the raw page. chuli later splits it into
		     // paragraphs for fbzxx.
		     Pattern pattern3 = Pattern.compile("id=\"users\">(.+?)<\\/div>");
		     Matcher matcher3 = pattern3.matcher(result);
		     StringBuffer buffer3 = new StringBuffer();
		     while (matcher3.find())	
		          {
		     	   buffer3.append(matcher3.group(1));
             	   buffer3.append("\n");
             	   linshifabuzhe.setText(buffer3.toString());
		          }
		     
		     // The last value attribute between the comment heading and its textarea becomes
		     // biaoshi, the id sent by the comment and favorite posts.
		     Pattern pattern4 = Pattern.compile("发表评论<\\/div>(.+?)<textarea");
		     Matcher matcher4 = pattern4.matcher(result);
		     while(matcher4.find())
		     {
		    	Pattern pattern5 = Pattern.compile("value=\"(.+?)\"");
		        Matcher matcher5 = pattern5.matcher(matcher4.group(1));
		        while(matcher5.find())
		        {
		          biaoshi.setText(matcher5.group(1));
		        }
		     }
		     
		     // The description comes from the entity-decoded page. spms is built up across matches
		     // and read later by chuli.
		     Pattern pattern5 = Pattern.compile("id=\"desc\">(.+?)<\\/div>");
		     Matcher matcher5 = pattern5.matcher(result2);
		     StringBuffer buffer5 = new StringBuffer();
		     while (matcher5.find())	
		          {
		     	   buffer5.append(matcher5.group(1));
             	   buffer5.append("\n");
             	   spms=buffer5.toString();
		          }
		     
		     // Each thumbnail path found is downloaded with the site prefix. The last successful
		     // decode wins: a failure sets badview, and a later success clears it again.
		     Pattern pattern6 = Pattern.compile("\\/data\\/media\\/auto\\_images(.+?)jpg\\_mobile\\.jpg");
		     Matcher matcher6 = pattern6.matcher(result2);
		  		while (matcher6.find())	
		  		{
		  			 try
		             {
		                byte[]  bis= GetImage.getStream("http://www.videosite.example"+matcher6.group());
		            	bm = BitmapFactory.decodeByteArray(bis, 0, bis.length);
		            	badview=false;
		            }
		  	        catch(Exception e)
		  	        {
		        	badview=true;
		  	        }
		         }
		  		
                // The not-found sentence sets temp so mHandler shows the error layout. Otherwise
                // online is true only if the exact online-status paragraph is present.
                if(result.contains("我们非常抱歉，阔视网未能找到您所访问的地址。"))
                {
                	temp.setText("shenma");
                }
                else if(result.contains("<p>状态：在线</p>"))
       		    {
                	online=true;
       		    }
 		        else
 		        {
 		        	online=false;
 		        }
         }
          else
          {
         	  // When the login does not return 200, the page is not fetched. mRunnable still sends
         	  // its message afterwards, so chuli runs with the views as they are.
         	  ErrorText.show(this, linshi, "请求错误!");
          }
    } catch (ClientProtocolException e) {
    	ErrorText.show(this, linshi, e.getMessage());
    }catch (IOException e) {
    	ErrorText.show(this, linshi, e.getMessage());
    }catch (Exception e) {
    	ErrorText.show(this, linshi, e.getMessage());
    }
	}
    
    /**
     * Each element must be a String[] pair of regex and replacement, or the cast throws
     * ClassCastException. Pairs apply in array order on the running result, and replacements
     * follow replaceAll syntax, so "\\&" inserts a literal "&".
     */
    private String replace(String source, Object[] replace) 
    {
        for (int i = 0; i < replace.length; i ++)
        {
            String[] regex = (String[])replace[i];
            Pattern p = Pattern.compile(regex[0]);
            Matcher m = p.matcher(source);
            source = m.replaceAll(regex[1]);
        }	
        return source;
    }
}
