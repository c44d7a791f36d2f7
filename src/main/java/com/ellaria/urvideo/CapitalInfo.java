package com.ellaria.urvideo;

class CapitalInfo{
	/**名称数组*/
	private String[] nameArr=null;
	/**地址数组*/
	private String[] urlArr=null;
	/**数组长度*/
	private int length=0;
	
	/**
	 * 构造方法 首先要对数据进行拆分
	 */
	public CapitalInfo(String infoArr[][]){
		// Each row needs at least two entries, with the name at index 0 and the address at index 1. A
		// null argument throws here.
		length=infoArr.length;
		nameArr=new String[infoArr.length];
		urlArr=new String[infoArr.length];
		for (int i = 0; i < infoArr.length; i++) {
			nameArr[i]=infoArr[i][0];
			urlArr[i]=infoArr[i][1];
		}
	}
	
	/** 获取名称数组*/
	public String[] getNameArr(){
		return nameArr;
	}
	
	/** 获取地址数组*/
	public String[] getUrlArr(){
		return urlArr;
	}
	
	/** 通过索引获取名称和地址*/
	public String[] getInfo(int index){
		// Throws ArrayIndexOutOfBoundsException when index is outside 0..getLength()-1.
		String[] tempArr={nameArr[index],urlArr[index]};
		return tempArr;
	}
	
	/**获取数组长度*/
	public int getLength(){
		return length;
	}
}
