/*
 * Lists the signed-in user's friends scraped from a WAP site, and lets the user message a friend
 * or search for one to add. On creation the stored account and password are read, and a background
 * thread logs in, fetches the page named by the "haoyou" intent extra, and leaves the extracted
 * friends section in the mTextView widget. A handler message then either shows the error layout
 * when that text holds the no-friends notice, or parses it through getDNA and chuli into Camera1
 * entries that getData turns into list rows. TextViews double as shared storage: temp carries one
 * parsed block, and id and user carry the tapped friend into the send dialog. Each network action
 * logs in again and hands the session cookies to a second client.
 */
package com.ellaria.urvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class Haoyou extends Activity {
	/**
	 * Account name and password read from the "zhanghao" preferences in onCreate, each defaulting
	 * to "123", and posted to the login form before every request.
	 */
	String zh;
	String mm;
	TextView id;
	ImageButton button;
	ImageButton add;
	TextView mTextView;
	/**
	 * Friends gathered by getDNA, one Camera1 per parsed block; entries are appended and never
	 * cleared here.
	 */
	public Vector<Camera1> vCamera5 = new Vector<Camera1>();
    /**
     * Scratch list for a single block; chuli empties and refills it before getDNA copies it into
     * vCamera5.
     */
    public Vector<Camera1> vTemp = new Vector<Camera1>();
    TextView temp;
	EditText texta;
	ImageButton img;
	TextView title;
	RelativeLayout layout;
	TextView user;
    ListView listview;
    ProgressBar bar;
    /**
     * Rows backing the list adapter, so a clicked position indexes straight into the matching map.
     */
    private Vector<HashMap<String, Object>> mData;
    private Runnable mRunnable = new Runnable() {
        public void run() {

            try {
            	
                // Brief pause before the network work, then haoyou() runs off the UI thread and a
                // message hands control back to mHandler.
                Thread.sleep(100);
                haoyou();
                mHandler.sendMessage(mHandler.obtainMessage());

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // haoyou() leaves this notice in mTextView when the site reports no friends, so the
            // error layout is shown instead of parsing.
            if(mTextView.getText().toString().contains("暂无好友信息！")){
            	layout.setVisibility(View.VISIBLE);
            }else{
            liebiao();
            }
            bar.setVisibility(View.GONE);
           
            
            // The add button is wired only after loading finishes, so it does nothing while the
            // progress bar is visible.
            add = (ImageButton)findViewById(R.id.Addhaoyou);
            add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(Haoyou.this, R.style.dialog);
			  		LayoutInflater inflater = LayoutInflater.from(Haoyou.this);
			  		final View v1 = inflater.inflate(R.layout.dialog, null);
			    	dialog.setContentView(v1);
			    	texta = (EditText)v1.findViewById(R.id.EditText01);
			    	texta.setHint("搜索阔友名称");
			    	img = (ImageButton)v1.findViewById(R.id.ImageButton01);
			    	img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// An empty search name shows a toast and keeps the dialog open;
							// otherwise the name goes to Shaoyou as the "addname" extra.
							if(texta.getText().length()==0){
								Toast.makeText(getApplicationContext(), "请输入好友名称!", Toast.LENGTH_LONG).show();
							}else{
								String name = texta.getText().toString();
								Bundle bd = new Bundle();
								bd.putString("addname", name);
								Intent  it = new Intent();
								it.putExtras(bd);
								it.setClass(Haoyou.this, Shaoyou.class);
								startActivity(it);
								dialog.cancel();
							}
						}
					});
			    	dialog.show();
				}
			});
        }
    };

   public void onConfigurationChanged(Configuration newConfig) {
   	super.onConfigurationChanged(newConfig);
   	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.haoyou);
		  mTextView=(TextView)findViewById(R.id.linshi);
		  title = (TextView)findViewById(R.id.title);
		  temp = (TextView)findViewById(R.id.temp);
		  user = (TextView)findViewById(R.id.user);
		  title.setText("我的好友");
		  id = (TextView)findViewById(R.id.id);
		listview = (ListView)findViewById(R.id.ListView01);
		 // Credentials must be read before the loader thread starts, because haoyou() posts zh and
		 // mm.
		 SharedPreferences prefs = Haoyou.this.getSharedPreferences("zhanghao", MODE_PRIVATE);
			zh = prefs.getString("zhanghao", "123");
			mm = prefs.getString("mima", "123");
        bar = (ProgressBar)findViewById(R.id.ProgressBar01);
        layout = (RelativeLayout)findViewById(R.id.error);

		button = (ImageButton)findViewById(R.id.fanhui);
		button.setOnClickListener(new ImageButton.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	      new Thread(mRunnable).start();
	}
   /**
    * Parses the scraped text into vCamera5, turns it into rows bound to the title and arrow views,
    * and opens a message dialog when a row is tapped.
    */
   private void liebiao() {
   		getDNA();
   		        mData = getData();

		SimpleAdapter listItemAdapter = new SimpleAdapter(this,
				mData,
				R.layout.liebiao_items,
				new String[]{"user","img"},
				new int[]{R.id.title,R.id.jiantou});
		listview.setAdapter(listItemAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				 // The tapped friend's id and display name are parked in hidden TextViews, and the
				 // send handler below reads them back.
				 id.setText(mData.get(arg2).get("url").toString());
				 user.setText(mData.get(arg2).get("user").toString());
				 final Dialog dialog = new Dialog(Haoyou.this, R.style.dialog);
			  		LayoutInflater inflater = LayoutInflater.from(Haoyou.this);
			  		final View v = inflater.inflate(R.layout.pinglun, null);
			    	dialog.setContentView(v);
			    	texta = (EditText)v.findViewById(R.id.EditText01);
			    	texta.setHint("发送信息");
			    	img = (ImageButton)v.findViewById(R.id.ImageButton01);
			    	img.setImageDrawable(getResources().getDrawable(R.drawable.button_fsxx));
			   	
			    	img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if(texta.getText().length()==0){
								Toast.makeText(getApplicationContext(), "请输人内容！", Toast.LENGTH_LONG).show();
							}else{
								String content = texta.getText().toString();
									String id1=id.getText().toString();
									String name = user.getText().toString();
								    // Sending takes two steps: log in with the stored credentials,
								    // then post the message form with the cookies from that login.
								    String httpUrl1 = "http://www.videosite.example/wap/member/login";
								    String httpUrl2 = "http://www.videosite.example/wap/friend/sendsms";
								 			    HttpPost Request1 = new HttpPost(httpUrl1);
								 			    HttpPost Request2 = new HttpPost(httpUrl2);
								 			    List <NameValuePair> params2 = new ArrayList <NameValuePair> ();
								 			    params2.add(new BasicNameValuePair("id", id1));
								 			    params2.add(new BasicNameValuePair("username",name));
								 			    params2.add(new BasicNameValuePair("sms_content",content));
								 			    params2.add(new BasicNameValuePair("submit","发送"));
								 			   List <NameValuePair> params1 = new ArrayList <NameValuePair> ();
								 			    params1.add(new BasicNameValuePair("username", zh));
								 			    params1.add(new BasicNameValuePair("password", mm));
								 			    params1.add(new BasicNameValuePair("button","登录"));
								 			   try {
								 					      HttpEntity httpentity = new UrlEncodedFormEntity(params1,HTTP.UTF_8);
								 					     
								 					      Request1.setEntity(httpentity);

								 					        HttpParams par1 = new BasicHttpParams();
								 					       DefaultHttpClient httpclient1 = new DefaultHttpClient(par1);
								 					      HttpResponse response1 = httpclient1.execute(Request1);

								 					     // The message is posted only after a 200 login; any
								 					     // other status or exception ends in the same failure
								 					     // toast.
								 					     if(response1.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								 					    	 CookieStore cookies = httpclient1.getCookieStore();
								 					    	 HttpEntity httpentity2 = new UrlEncodedFormEntity(params2,HTTP.UTF_8);
									 					      Request2.setEntity(httpentity2);
									 					      HttpParams par2 = new BasicHttpParams();
									 					       DefaultHttpClient httpclient2 = new DefaultHttpClient(par2);
									 					      httpclient2.setCookieStore(cookies);
									 					       HttpResponse response2 = httpclient2.execute(Request2);
									 					       
									 					       if(response2.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
									 					    	
									 					    	   Toast.makeText(getApplicationContext(), "发送成功！", Toast.LENGTH_LONG).show();
									 					       }else{
									 					    	  Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
									 					       }
								 					     }else{
								 					    	Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
								 					     }
								 					     } catch (ClientProtocolException e) {
								 					    	 Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
								 					     } catch (IOException e) {
								 					    	Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
								 					     } catch (Exception e) {
								 					    	Toast.makeText(getApplicationContext(), "发送失败！", Toast.LENGTH_LONG).show();
								 					     }

								// The dialog closes whether the send succeeded or failed.
								dialog.dismiss();
							}
						}
					});
					dialog.show();
			 }
		});
   }
   /**
    * Builds one map per friend: "user" and "img" feed the adapter, while "url" holds the id that
    * the row click reads.
    */
   private Vector<HashMap<String, Object>> getData() {
    	 Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
    	 int capcity=vCamera5.size();
    	 for (int i = 0; i < capcity; i++) {
    		 	HashMap<String,Object> map=new HashMap<String, Object> ();
    		 	Camera1 camera = vCamera5.elementAt(i);
                map.put("url",camera.media_url);
    		 	map.put("user",camera.user_name);
    		 	// Every row shows the same envelope drawable.
    		 	map.put("img", R.drawable.button_xinfeng);
                list.add(map);
                
        }

    	
        return list;
    }
   /**
    * Each lazy match captures text up to the first closing div after class="n2"; the page was
    * joined without line breaks, so one match covers one whole friend block.
    */
   private void getDNA() {
       String str2 = mTextView.getText().toString();
       Pattern p2 = Pattern.compile("class=\"n2\">(.+?)<\\/div>");
       Matcher m2= p2.matcher(str2);
       // Each block is placed in temp, parsed by chuli into vTemp, and appended to vCamera5, so
       // friends keep page order.
       while (m2.find()) {
    	   temp.setText(m2.group(1));
    	   chuli();
    	   vCamera5.addAll(vTemp);
       }
   }
   /**
    * Turns one friend block into Camera1 entries. Example: for "<p>Tom&nbsp;&nbsp;（Shanghai）…
    * sendsms/id/42">发送消息", cam_name is "Tom", user_name is "Tom\n（Shanghai）" and media_url is
    * "42".
    */
   private void chuli() {
      String str =temp.getText().toString();
      vTemp.removeAllElements();
       Pattern p = Pattern.compile("<p>(.+?)\\&nbsp\\;\\&nbsp\\;（");
       Matcher m = p.matcher(str);
       // A Camera1 is added for each name match; if none match, vTemp stays empty and the
       // elementAt(0) calls below throw.
       while (m.find()) {
    	   Camera1 camera = new Camera1();
    	   camera.cam_name = m.group(1);   
           vTemp.addElement(camera);
       }
       
       Pattern p1 = Pattern.compile("\\&nbsp\\;（(.+?)）");
 	    Matcher m1 = p1.matcher(str);
        // The bracketed-detail and id matches always write into the first entry, so when there are
        // several matches the last one wins.
        while (m1.find()) {								
     	   Camera1 camera = vTemp.elementAt(0);
    	   camera.user_name = camera.cam_name + "\n（" + m1.group(1)+"）";  
    	   vTemp.setElementAt(camera, 0);             
        }
        
        Pattern p2 = Pattern.compile("sendsms\\/id\\/(\\w+)\">发送消息");
 	    Matcher m2 = p2.matcher(str);
        while (m2.find()) {

        	Camera1 camera = vTemp.elementAt(0);
            camera.media_url = m2.group(1);
            vTemp.setElementAt(camera, 0);  
        }
   }
	   /**
	    * Logs in, fetches the friends page with the login cookies, and stores the section between
	    * id="friends"> and id="footer"> in mTextView; on a non-200 login or an exception,
	    * ErrorText gets the message instead.
	    */
	   private void haoyou() {
	    Bundle bundle = this.getIntent().getExtras();
		
	    String httpUrl2 =  bundle.getString("haoyou");
	    String httpUrl1 = "http://www.videosite.example/wap/member/login";
				    HttpPost httpRequest1 = new HttpPost(httpUrl1);
					HttpGet httpRequest2 = new HttpGet(httpUrl2);
					List <NameValuePair> params = new ArrayList <NameValuePair> ();
					 			   
					 			    params.add(new BasicNameValuePair("username", zh));
					 			    params.add(new BasicNameValuePair("password", mm));
					 			    params.add(new BasicNameValuePair("button","登录"));
				try{
					 HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
					 					     
					 					      httpRequest1.setEntity(httpentity);

					 					        HttpParams par1 = new BasicHttpParams();
					 					        DefaultHttpClient httpclient1  = new DefaultHttpClient(par1);
					 					      HttpResponse httpResponse1 = httpclient1.execute(httpRequest1);

					 					     if(httpResponse1.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					 					    	CookieStore cookies = httpclient1.getCookieStore();
					 					    	 DefaultHttpClient httpclient2 = new DefaultHttpClient(par1);
					 					      httpclient2.setCookieStore(cookies);
			
						    HttpResponse httpResponse = httpclient2.execute(httpRequest2);
				         StringBuffer sb = new StringBuffer();
		               String data = "";
		               InputStream is = httpResponse.getEntity().getContent();
		               BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		               // Lines are joined without separators, so the non-DOTALL patterns in this
		               // class can match across what were line breaks.
		               while ((data = br.readLine()) != null){
		                sb.append(data);
		               }
		                 String str = sb.toString();
		                 StringBuffer buffer = new StringBuffer();
		                    Pattern p2 = Pattern.compile("id=\"friends\">(.+?)id=\"footer\">");
		                   Matcher m2 = p2.matcher(str);
		                   // The buffer grows with each match, and mTextView is rewritten each
		                   // time, so it ends up holding every section joined by newlines.
		                   while (m2.find()) {
		                	   buffer.append(m2.group(1));
		                	   buffer.append("\n");
		                      mTextView.setText(buffer.toString());
		                      }
		
		          }else{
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
}
