/*
 * Searches a remote site for members matching a name passed in the launching Intent, scrapes the
 * HTML reply with regular expressions into a list, and lets the user send a friend request for a
 * row. onCreate starts a background thread that runs sousuo, which stores the matched result
 * fragments in mTextView. It then posts a message to mHandler, which was created along with the
 * activity, so the handler runs on the main thread. The handler either shows the error layout or
 * calls liebiao, which runs getDNA and chuli to fill vCamera4 and then binds it through getData.
 * The TextViews mTextView, temp and id carry text between these steps. Confirming a row logs in
 * with the stored account and reuses that session's cookies for the add-friend post.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class Shaoyou extends Activity{
	
	private ListView listview;
	ProgressBar bar;
	TextView mTextView,temp,id;
	RelativeLayout layout;
	ImageButton button;
	/**
	 * vCamera4 collects the entries from every block in order, so list position i maps to element
	 * i; vTemp holds only the current block's entries and is emptied by each chuli call.
	 */
	public Vector<Camera1> vCamera4 = new Vector<Camera1>();
	public Vector<Camera1> vTemp = new Vector<Camera1>();
	/**
	 * Kept as a field so the item-click listener can look up the clicked row's url by position.
	 */
	private Vector<HashMap<String, Object>> mData;
	/**
	 * Read from the "zhanghao" preferences in onCreate and sent as the username and password of
	 * the login post.
	 */
	String zh,mm;
	/**
	 * The sleep and the search run off the main thread; if anything before sendMessage throws, no
	 * message is posted and the handler never runs.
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
	        private Handler mHandler = new Handler() {
	                public void handleMessage(Message msg) {
	                        super.handleMessage(msg);
	                        // The empty-result text is checked in the captured content, which
	                        // shows the error layout; anything else is parsed into the list. The
	                        // progress bar is hidden in both cases.
	                        if (mTextView.getText().toString().contains("搜索结果为空！"))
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
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);    
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sousuo);
        mTextView = (TextView) findViewById(R.id.linshi);
        temp = (TextView) findViewById(R.id.temp);
        id = (TextView) findViewById(R.id.id);
        listview = (ListView) findViewById(R.id.ListView01);
        SharedPreferences sp = getSharedPreferences("zhanghao", MODE_PRIVATE);
        // When nothing has been saved yet, both values fall back to "123".
        zh = sp.getString("zhanghao", "123");
        mm = sp.getString("mima", "123");
        bar = (ProgressBar)findViewById(R.id.ProgressBar01);
        layout = (RelativeLayout)findViewById(R.id.error);
        button = (ImageButton)findViewById(R.id.fanhui);
        button.setOnClickListener(new OnClickListener(){
	    	@Override
	    	public void onClick(View view) {
	    		 finish();
	    	}
	    }); 
        // Started last, after every view field is assigned, because the runnable and handler use
        // mTextView, layout and bar.
        new Thread(mRunnable).start();
	}
	private void liebiao()
	{
		// getDNA must run first because getData only reads vCamera4, which getDNA fills.
		getDNA();
        mData = getData();
        // Each row map's "title", "url" and "img" values go into the title, url and jiantou views
        // of liebiao_items.
        SimpleAdapter adapter = new SimpleAdapter(this, mData,  
                R.layout.liebiao_items, new String[]{"title","url","img"},  
                new int[]{R.id.title,R.id.url, R.id.jiantou} );
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long rowId)
            {
                // The clicked row's id is parked in the id TextView, and the confirm handler reads
                // it back as fid.
                id.setText(mData.get(position).get("url").toString()); 
                AlertDialog.Builder builder = new AlertDialog.Builder(Shaoyou.this);
			    builder.setMessage("确定要添加此好友吗?");
				builder.setTitle("提示");
			    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) 
			        {
			        	String fid = id.getText().toString();
						String httpUrl1 = "http://www.videosite.example/wap/member/login";
						String httpUrl2 = "http://www.videosite.example/wap/friend/addfriend";
						HttpPost Request1 = new HttpPost(httpUrl1);
						HttpPost Request2 = new HttpPost(httpUrl2);
						List<NameValuePair> params2 = new ArrayList<NameValuePair>();
						params2.add(new BasicNameValuePair("fid", fid));
						params2.add(new BasicNameValuePair("button", "确定"));
						List<NameValuePair> params1 = new ArrayList<NameValuePair>();
						params1.add(new BasicNameValuePair("username", zh));
						params1.add(new BasicNameValuePair("password", mm));
						params1.add(new BasicNameValuePair("button", "登录"));
				        try
				        {
					        // log in first, then send the friend request with the session cookies
					        HttpEntity httpentity = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
					        Request1.setEntity(httpentity);
					        HttpParams par1 = new BasicHttpParams();
					        // The login and the add-friend request use separate clients. Copying
					        // the first client's cookie store into the second lets the add request
					        // carry the login session.
					        DefaultHttpClient httpclient1 = new DefaultHttpClient(par1);
					        HttpResponse httpResponse = httpclient1.execute(Request1);
					        // Only a 200 login reply leads to the add request. Any other status,
					        // or any exception, ends in the same failure toast.
					        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					        {
					        	CookieStore cookies = httpclient1.getCookieStore();
								HttpEntity httpentity2 = new UrlEncodedFormEntity(params2,HTTP.UTF_8);
						        Request2.setEntity(httpentity2);
						        HttpParams par2 = new BasicHttpParams();
						        DefaultHttpClient httpclient2 = new DefaultHttpClient(par2);
						        httpclient2.setCookieStore(cookies);
						        if (httpclient2.execute(Request2).getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						        {
						        	Toast.makeText(getApplicationContext(), "添加成功，需等对方验证！", Toast.LENGTH_LONG).show();
						        }
						        else
						        {
						        	Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_LONG).show();
						        }
					        }
					        else
					        {
					        	Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_LONG).show();
					        }
				        }
				        catch (ClientProtocolException e)
				        {
				            Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_LONG).show();
				        }
				        catch (IOException e)
				        {
				        	Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_LONG).show();
				        }
				        catch (Exception e)
				        {
				        	Toast.makeText(getApplicationContext(), "添加失败！", Toast.LENGTH_LONG).show();
				        }
			            // Reached after success, failure or any caught exception, so the dialog
			            // always closes.
			            dialog.dismiss();
			        }
			    });
			 
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) 
			        {
			            dialog.dismiss();
			        }
			    });
			    builder.create().show();
            }  
        });  
	}
	 /**
	  * Builds one row per vCamera4 entry; for example, three entries give three maps, each with
	  * the same add-button drawable. An entry that got no matching link keeps whatever media_url
	  * Camera1 starts with.
	  */
	 private Vector<HashMap<String, Object>> getData()
	    {	       
	        Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
	        int x = vCamera4.size();
	        for(int i = 0;i<x;i++)
	        {
	            HashMap<String, Object> map = new HashMap<String, Object>();
	            Camera1 mCamera = vCamera4.elementAt(i);
	            map.put("title", mCamera.cam_name);
	            map.put("url", mCamera.media_url);
	            map.put("img", R.drawable.button_add);
	            list.add(map);
	        }
	        return list;
	 }
	 /**
	  * Each reluctant match runs from a class="n2" marker to the nearest following add-friend link
	  * and counts as one block. Without DOTALL, a block cannot span the "\n" that sousuo puts
	  * between fragments.
	  */
	 private void getDNA ()
		{
			String html = mTextView.getText().toString();
			Pattern dna = Pattern.compile("class=\"n2\"(.+?)加为好友<\\/a>");
			Matcher matcher = dna.matcher(html);
		    while (matcher.find())
		    {
		    	// The text is set before chuli because chuli reads its input from temp.
		    	temp.setText(matcher.group());
		    	chuli();
		    	vCamera4.addAll(vTemp);
		    }
	     } 
		 /**
		  * Takes every <p>…</p> text in the block as a name, then hands out ids from the
		  * addfriend/id/… links in order, first id to first name. With two names and one link, the
		  * second name gets no id. With one name and three links, only the first id is used.
		  */
		 private void chuli()
			{
				String html = temp.getText().toString();
				vTemp.removeAllElements();
				Pattern dna1 = Pattern.compile("<p>(.+?)<\\/p>");
			    Matcher matcher1 = dna1.matcher(html);
			    while (matcher1.find())
			    {
			    	Camera1 mCamera3 = new Camera1();
			    	mCamera3.cam_name = matcher1.group(1);
			    	vTemp.addElement(mCamera3);
			    }
			    int cnt = 0;
				Pattern dna2 = Pattern.compile("addfriend\\/id\\/(.+?)\">加为好友<\\/a");
				Matcher matcher2 = dna2.matcher(html);
				int x = vTemp.size();
				while (matcher2.find() && x >cnt)
				{
					Camera1 mCamera4 = vTemp.elementAt(cnt);
			    	mCamera4.media_url = matcher2.group(1);
			    	// cnt++ moves the pairing to the next name after each id is stored.
			    	vTemp.setElementAt(mCamera4, cnt++);
				}
		 }
		 private void sousuo()
		 {
			 // Expects an "addname" extra; the keyword goes to the search form without any login
			 // cookies.
			 Bundle b=getIntent().getExtras();
			 String mc=b.getString("addname");
				String httpUrl1 = "http://www.videosite.example/wap/friend/search";
				HttpPost httpRequest1 = new HttpPost(httpUrl1);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("keyword", mc));
				params.add(new BasicNameValuePair("condition", "1"));
				params.add(new BasicNameValuePair("button", "搜 索"));
		        try
		        {
			        HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			        httpRequest1.setEntity(httpentity);
			        HttpParams params1 = new BasicHttpParams();
			        DefaultHttpClient httpclient = new DefaultHttpClient(params1);
			        HttpResponse httpResponse = httpclient.execute(httpRequest1);
			        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			        {
						StringBuffer sb = new StringBuffer();
						InputStream is = httpResponse.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						String data = "";
						// readLine drops line breaks, so the body becomes one line. The non-DOTALL
						// pattern below can then match across the reply's original lines.
						while((data = reader.readLine())!=null)
						{
							sb.append(data);
						}

                        String linShi = sb.toString(); 
						StringBuffer mBuffer = new StringBuffer();  
                	    Pattern dna1 = Pattern.compile("搜索结果<\\/div>(.+?)重新搜索<\\/a><\\/p>");   
	                    Matcher matcher1 = dna1.matcher(linShi);  
	                    // Each fragment between the results heading and the re-search link is
	                    // appended with a newline. mTextView ends up holding all of them, and it
	                    // stays unchanged when nothing matches.
	                    while (matcher1.find())
	                    {
	                 	   mBuffer.append(matcher1.group(1));	    
	                 	   mBuffer.append("\n");
	                 	   mTextView.setText(mBuffer.toString());
	                    }
			        	
						return;
						
			        }
			        else
			        {
			        	// A non-200 status and every caught exception are passed to ErrorText.show
			        	// along with mTextView.
			        	ErrorText.show(this, mTextView, "请求错误!");
			        }
		        }
		        catch (ClientProtocolException e)
		        {
		        	ErrorText.show(this, mTextView, e.getMessage());
		        }
		        catch (IOException e)
		        {
		        	ErrorText.show(this, mTextView, e.getMessage());
		        }
		        catch (Exception e)
		        {
		        	ErrorText.show(this, mTextView, e.getMessage());
		        }
		 }
	}
