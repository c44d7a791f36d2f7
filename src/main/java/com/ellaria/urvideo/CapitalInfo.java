package com.ellaria.urvideo;

class CapitalInfo{
	/**ID数组*/
	private String[] cityIDArr=null;
	/**名称数组*/
	private String[] cityNaArr=null;
	/**数组长度*/
	private int lengh=0;
	
	/**
	 * 构造方法 首先要对数据进行拆分
	 */
	public CapitalInfo(String cityInfoArr[][]){
		// Each row needs at least two entries, with the ID at index 0 and the name at index 1. A
		// null argument throws here.
		lengh=cityInfoArr.length;
		cityIDArr=new String[cityInfoArr.length];
		cityNaArr=new String[cityInfoArr.length];
		for (int i = 0; i < cityInfoArr.length; i++) {
			cityIDArr[i]=cityInfoArr[i][0];
			cityNaArr[i]=cityInfoArr[i][1];
		}
	}
	
	/** 获取ID数组*/
	public String[] getIDArr(){
		return cityIDArr;
	}
	
	/** 获取名称数组*/
	public String[] getNaArr(){
		return cityNaArr;
	}
	
	/** 通过索引获取 ID和名称*/
	public String[] getCityInfo(int cityNum){
		// Throws ArrayIndexOutOfBoundsException when cityNum is outside 0..getLengh()-1.
		String[] tempArr={cityIDArr[cityNum],cityNaArr[cityNum]};
		return tempArr;
	}
	
	/**获取数组长度*/
	public int getLengh(){
		return lengh;
	}
}
