/*
 * Shows the "followed by me" video list for the logged-in account and opens Detail with the media
 * URL of a tapped row. onCreate binds the views, sets the heading and starts a worker thread; its
 * runnable calls wbgz, which logs in with the saved credentials, fetches the page named by the
 * "wbgz" extra in the same cookie session, and puts the matched video-block text into mTextView.
 * The handler shows the error layout when that text holds the marker phrase, and otherwise calls
 * liebiao. There, getDNA splits the text into paragraph blocks, passes each through temp to chuli,
 * and gathers the entries in vCamera5 for getData to turn into rows.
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

public class Guanzhu extends Activity{
    private ListView listview;
    private Vector<HashMap<String, Object>> mData;
    TextView title,temp,mTextView;
    ProgressBar bar;
    ImageButton button;
    RelativeLayout layout;
    /**
     * Grows with each block's entries as getDNA copies them in, and is the only vector getData
     * reads.
     */
    public Vector<Camera1> vCamera5 = new Vector<Camera1>();//整理后数据
    /**
     * Scratch storage for a single block, cleared by chuli at the start of each call.
     */
    public Vector<Camera1> vTemp = new Vector<Camera1>();//初始数据
    /**
     * Executes on the thread started in onCreate; an exception from sleep or wbgz skips the
     * message, so the list is never built and the bar is never hidden.
     */
    private Runnable mRunnable = new Runnable() 
    {
    	public void run() 
    	{
    		try 
    		{    	
    			Thread.sleep(100);
    			wbgz();
    	        mHandler.sendMessage(mHandler.obtainMessage());						
    		} 
    		
    		catch (Exception e) 
    		{ 			
    		   e.printStackTrace();
    		}
    	}        
    };
    /**
     * Bound to the main thread because it is created with the activity, so it may update views; it
     * decides using the text wbgz stored in mTextView.
     */
    private Handler mHandler = new Handler()
    {
    	public void handleMessage (Message msg)
    	{ 					
    		super.handleMessage(msg); 
    		// The marker phrase in the fetched text selects the error layout instead of building a
    		// list.
    		if(mTextView.getText().toString().contains("暂无视频信息！"))
    		{   			
    			layout.setVisibility(View.VISIBLE);
    		}
    		else     		
    		{
    			liebiao();
    		}
    		// Hidden after either branch, so loading always ends with the bar gone.
    		bar.setVisibility(View.GONE);
    	}   	 
    };
    @Override
    public void onConfigurationChanged(Configuration config) 
    {
    	super.onConfigurationChanged(config);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
	 	super.onCreate(savedInstanceState);
	 	// Must precede setContentView, since window features cannot be requested once the content
	 	// is set.
	 	this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
	 	this.setContentView(R.layout.sousuo);
	 	mTextView=(TextView) this.findViewById(R.id.linshi);
	 	title=(TextView) findViewById(R.id.title);
	 	temp=(TextView) findViewById(R.id.temp);
	 	// Replaces whatever text the layout gives the heading view.
	 	title.setText("我被关注");
	 	listview = (ListView) findViewById(R.id.ListView01);
	 	bar=(ProgressBar) findViewById(R.id.ProgressBar01);//登录时等待
	 	layout=(RelativeLayout) findViewById(R.id.error);
	 	button=(ImageButton) findViewById(R.id.fanhui);
	 	button.setOnClickListener(new View.OnClickListener() 
	 	{		
		public void onClick(View v) 
		{
			Guanzhu.this.finish();			
	}});    
        // Keeps the login and fetch off the main thread; mHandler receives the result.
        new Thread(mRunnable).start();//后台线程载入数据        
	}
	private void liebiao()
	{
		// Must come before getData, which only reads the vCamera5 entries that getDNA collects.
		getDNA();
	    mData=getData();
        // Binds the "user" text (the entry name plus the parenthesised line), the "img" drawable
        // id and the "url" string to the item layout's three views.
        SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.liebiao_items,//此处map
	    new String[] {"user","img","url"},            	
               new int[] {R.id.title,R.id.img,R.id.url}           
            	);
            	listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener()//单击列表
  			{
  			public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) 
  			{//arg0列表控件,arg1单击项视图,arg2位置,arg3行id				
  			Bundle bd=new Bundle();
  			// mData and the adapter share order, so the row position picks the matching entry's
  			// url for Detail under "dizhi".
  			bd.putString("dizhi", (String)mData.get(arg2).get("url"));////传递变量
  			Intent it=new Intent();//转向
  			it.putExtras(bd);
  			it.setClass(Guanzhu.this,Detail.class);
  			Guanzhu.this.startActivity(it);  
  			}}); 
             
	}
	private Vector<HashMap<String, Object>> getData() 
    {//定义函数,HashMap是键值对的数据类型
    	Vector<HashMap<String, Object>> list = new Vector<HashMap<String, Object>>();
    	// One row is made per collected entry, keeping vector order.
    	int capcity=vCamera5.size();
    	for (int i=0;i<capcity;i++)
    	{
	   	 HashMap<String, Object> map = new HashMap<String, Object>();
	   		 Camera1 camera=vCamera5.elementAt(i);//取摄像头
	   		map.put("title", camera.cam_name);
	   		map.put("url", camera.media_url);
	   		// Status 1 gives the lit icon; every other value gives the grey one.
	   		if(camera.cam_status==1)
	     		{	   		
	     			map.put("img", R.drawable.liang);
	     		}
	     		else
	     		{
	     			map.put("img", R.drawable.hui);
	     		}  	
	   		map.put("user",camera.user_name);
	    list.add(map);
    	}    	
    	return list;
    }
	private void getDNA()//定义函数,获取自定义html代码从文本框
    {
    	 // Every lazily matched <p>...</p> span in the fetched text is treated as one block of
    	 // entries.
    	 String html = mTextView.getText().toString();
    	 Pattern pattern = Pattern.compile("<p>(.+?)<\\/p>");
    	 Matcher matcher = pattern.matcher(html);
        while (matcher.find())
	    {
    	
    	// chuli takes its input from temp, so temp must hold the block before each call.
    	temp.setText(matcher.group(1));//temp文本为群组内容
    	chuli();
    	// Must happen before the next chuli call empties vTemp; the same Camera1 objects end up
    	// referenced from both vectors.
    	vCamera5.addAll(vTemp);
	    }  
    		
    }
	private void chuli()
	{
		
		int i=0;
		// Four independent passes over the block fill names, statuses, links and the extra line,
		// matched by position, so the n-th hit of each pass belongs to the n-th entry.
		String html = temp.getText().toString();  		
		vTemp.removeAllElements();//清空vector vTemp
		int capacity;
		// A quote must come directly before the >, so the name starts after an attribute's closing
		// quote; for example href="/x">Cam</a gives "Cam".
		Pattern pattern = Pattern.compile("\">(.+?)<\\/a");         
		Matcher matcher = pattern.matcher(html);		
		while (matcher.find())
		{   
			Camera1 camera=new Camera1();// 每次储存群组中的摄像头
			camera.cam_name=matcher.group(1);
			vTemp.addElement(camera);//把摄像头放在接收器vTemp中
		} 
		i=0;
		Pattern pattern2 = Pattern.compile("\\[(.+?)\\]");//在线状态
		Matcher matcher2 = pattern2.matcher(html);
		// Caps the later passes at the number of names, so extra matches are dropped and missing
		// ones leave the last entries unfilled.
		capacity=vTemp.size();
		while (matcher2.find()&&capacity>i)
		{
			
			Camera1 camera=vTemp.elementAt(i);//取摄像头
			// The whole bracket content must equal the fixed word to set status 1; any other text
			// sets 0.
			if(matcher2.group(1).matches("在线"))
	  		{
	  			camera.cam_status=1;
	  		}
	  		else
	  		{
	  			camera.cam_status=0;
	  		}
			vTemp.setElementAt(camera, i);
			i=i+1;	
		}
		i=0;
		Pattern pattern3 = Pattern.compile("href=\"(.+?)\">");//地址
		Matcher matcher3 = pattern3.matcher(html);
		while (matcher3.find()&&capacity>i)
		{
			
			Camera1 camera=vTemp.elementAt(i);
			// The site host is prefixed to the captured relative link to form the full URL used
			// for the row and for Detail.
			camera.media_url="http://www.videosite.example"+matcher3.group(1);                      
			vTemp.setElementAt(camera, i);
			i=i+1;			
		}
		i=0;
		// Any full-width parenthesised text matches, not only sharer labels, and each hit is
		// paired with the next entry in order.
		Pattern pattern4 = Pattern.compile("（(.+?)）");//分享者
		Matcher matcher4 = pattern4.matcher(html);
		while (matcher4.find()&&capacity>i)
		{
			
			Camera1 camera=vTemp.elementAt(i);
			
			// group() returns the entire match, so the brackets are kept in the second line of
			// user_name.
			camera.user_name=camera.cam_name+"\n"+matcher4.group();
			vTemp.setElementAt(camera, i);
			i=i+1;			
		}
	}	
    /**
     * Login and fetch run in sequence; the page URL must be present in the intent extras under
     * "wbgz", and this lookup sits outside the try block below.
     */
    private void wbgz()
    {
   	 Bundle bundle=getIntent().getExtras(); 
   	 String httpUrl2=bundle.getString("wbgz");//获取列表地址
   	 // The credentials come from the private "zhanghao" preferences, with the given defaults used
   	 // when none were saved.
   	 SharedPreferences pre =this.getSharedPreferences("zhanghao", MODE_PRIVATE);
     String zh=pre.getString("zhanghao", "123");//取出账号
     String mm=pre.getString("mima", "123");//取出密码
   	 String httpUrl1 ="http://www.videosite.example/wap/member/login";//网站的URL
   	 HttpPost httpRequest1 =new HttpPost(httpUrl1);//用POST方法提交到服务器
   	 HttpGet httpRequest2=new HttpGet(httpUrl2);//获取数据,用GET方式
        List <NameValuePair> params =new ArrayList<NameValuePair>();//NameValuePair姓名-值对,ArrayList动态数组
        params.add(new BasicNameValuePair("username",zh));//NameValuePair不可以传递int型的
        params.add(new BasicNameValuePair("password",mm));
        params.add(new BasicNameValuePair("button","登录"));  
       try
       {
       		 // UTF-8 form encoding keeps the non-ASCII button label and any non-ASCII credentials
       		 // intact.
       		 HttpEntity httpentity =new UrlEncodedFormEntity(params,"UTF-8");
                httpRequest1.setEntity(httpentity);
                //取得默认的HttpParams 
                 HttpParams params1 = new BasicHttpParams(); 
          		  //建立HTTP客户端 
                DefaultHttpClient httpclient = new DefaultHttpClient(params1); 
                //发出HTTP request 
                HttpResponse httpResponse = httpclient.execute(httpRequest1); 
                // The page is fetched only after a 200 login reply; any other status is passed to
                // ErrorText with mTextView as the target.
                if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)//如果状态码为200,就是正常返回
                {
   	     		 // A fresh client is given the login cookies, so the page request carries the
   	     		 // session.
   	     		 CookieStore cookies=httpclient.getCookieStore();//获取cookie
   	     		 /*在登陆后，以已获得的cookies获得其它需要访问的资源信息，从而实现自动登陆。*/
   	     		 DefaultHttpClient httpclient1 = new DefaultHttpClient(params1);
   	     		 httpclient1.setCookieStore(cookies);//设置cookies
   	     		 HttpResponse httpResponse2 =httpclient1.execute(httpRequest2); 
   	     		 StringBuffer sb = new StringBuffer();
   		         //取回Http的response,取回response中的内容
   		         InputStream is = httpResponse2.getEntity().getContent();          
   		         BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
   		         String data="";
   		         // Lines are joined without separators, turning the page into one line so the
   		         // dot-based patterns can match across the original line breaks.
   		         while((data=br.readLine())!=null)
   		         {
   		        	 sb.append(data);   //连在一起    	 
   		         }
   		          String content=sb.toString();//转换为字符串
   		  		 // The regex/replacement pairs run in order; for example "&amp;gt;" turns into
   		  		 // "&gt;" and then ">", and &nbsp; becomes a space.
   		  		 String rets [][]=new String[][]{{"\\&nbsp;"," "},{"\\&amp;","\\&"},{"&lt;","\\<"},{"&gt;","\\>"},{"&quot;","\""}};
   		  		 String content1=this.replace(content, rets);		//筛选content1是需要的字串	       
   		         // The lazy capture stops at the first closing div after each element whose id is
   		         // videos.
   		         Pattern pattern = Pattern.compile("id=\"videos\">(.+?)<\\/div>");
   	    		 Matcher matcher = pattern.matcher(content1);
   	    		 StringBuffer sBuffer = new StringBuffer();
   	    	         while (matcher.find())
   	    	        {
   	    	        	// Captures are joined with newlines, and mTextView is rewritten on each
   	    	        	// match, so it ends up holding all of them; it is left alone when nothing
   	    	        	// matches.
   	    	        	sBuffer.append(matcher.group(1));
   		                sBuffer.append("\n");
   		                mTextView.setText(sBuffer.toString());                     
   		         }   		                		
    	         }
    	    else
    	    {  		      
   		        ErrorText.show(this, mTextView, "请求错误!");	  		        
   	     			 }
    	}
    catch(ClientProtocolException e)
    {
    	ErrorText.show(this, mTextView, e.getMessage());
    }
    catch(IOException e)
    {
    	ErrorText.show(this, mTextView, e.getMessage());
    }
    catch(Exception e)
    {
    	ErrorText.show(this, mTextView, e.getMessage());
    }
    }
    /**
     * Chains each pattern's replaceAll output into the next pattern; each array element must be a
     * String array with at least a pattern and a replacement.
     */
    private String replace(String sourceString,Object[] object){//处理字符串中的特定字符
	  	  String temp=sourceString;
	  	  for(int i=0;i<object.length;i++){
	  		  String input[]=(String[]) object[i];		
	  			Pattern pattern = Pattern.compile(input[0]);
	  	    	Matcher matcher = pattern.matcher(temp);
	  	    	temp=matcher.replaceAll(input[1]);
	  	  }
	  	  return temp;
	    }
    }
