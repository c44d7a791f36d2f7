package com.ellaria.urvideo;

/**
 * Comments stores commenter and comment text in these fields instead of video data.
 */
public class Camera1 {
	public String cam_name;					//视频名称
	public String user_name;				//视频信息
	public String media_url;				//视频播放地址
	public String groupname;				//所属分组
	public int cam_status;					//状态 1在线 0离线
}
