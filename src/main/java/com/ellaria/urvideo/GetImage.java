/*
 * Reads the whole response body of a URL into a byte array and returns it, throwing on any
 * connection or read failure.
 */
package com.ellaria.urvideo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetImage {
 
	// 根据URL，获取URL所代表中资源的全部字节
	public static byte[] getStream(String urlpath)throws Exception{
		URL url = new URL(urlpath);//声明资源对象 
		HttpURLConnection conn =(HttpURLConnection) url.openConnection();//打开连接
		InputStream inputsteam = conn.getInputStream();//获取输入流 
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();//声明内存输出对象,把网络输入流的内容暂存到内存中
		byte[] buffer = new byte[1024];//声明缓存容器,缓存容器即byte数组
		int len = 0;//长度不固定，所以int len 
		// Reads in 1024-byte chunks until read returns -1, and writes only len bytes because the
		// last chunk may be partial.
		while((len=inputsteam.read(buffer))!=-1){ //读入到缓存中
		outputstream.write(buffer, 0, len);//内存输出流中输出buffer节  
		} 
		inputsteam.close();
		outputstream.close(); 
		return outputstream.toByteArray(); 
		} 	
}
