/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Chinese relative-age label. It formats the
 * current time in the same pattern and takes the whole-minute difference from getCompareDate.
 * gettime buckets up to years, while getReplytime stops at days and returns the input unchanged
 * from one week on.
 */
package com.welrozo.voice.utile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtile {
	public static String gettime(String timea){
		String gtime="";
        Date date=new Date(); 
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        String timeb=formatter.format(date);
		try {
			long times= getCompareDate(timea,timeb);
			if(times<=0)  gtime= "1分钟前"; 
			if(times>0&&times<60) gtime=String.valueOf(times)+"分钟前";
			// Buckets use integer division of the minutes, so 150 minutes falls in the hour range
			// and gives 150/60 = 2 hours; a parse failure leaves the empty string.
			if(times<1440&&times>=60) gtime=String.valueOf(times/60)+"小时前";
			if(times>=1440&&times<10080) gtime=String.valueOf(times/1440)+"天前";
			if(times>=10080&&times<43200) gtime=String.valueOf(times/10080)+"周前";
			if(times>=43200&&times<525600) gtime=String.valueOf(times/43200)+"个月前";
			if(times>=525600) gtime=String.valueOf(times/525600)+"年前";
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		
		return gtime;
	}
	public static String getReplytime(String timea){
		String gtime="";
        Date date=new Date(); 
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        String timeb=formatter.format(date);
		try {
			long times= getCompareDate(timea,timeb);
			if(times<=0)  gtime= "1分钟前"; 
			if(times>0&&times<60) gtime=String.valueOf(times)+"分钟前";
			if(times<1440&&times>=60) gtime=String.valueOf(times/60)+"小时前";
			if(times>=1440&&times<10080) gtime=String.valueOf(times/1440)+"天前";
			if(times>=10080) gtime=timea;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return gtime;
	}
	//比较时间，输出分钟
	public static long getCompareDate(String firstDate,String lastDate) throws ParseException{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date first= sdf.parse(firstDate);
		Date second=sdf.parse(lastDate);
		
		// Whole minutes, truncated toward zero, so 119 seconds gives 1; the result is negative
		// when lastDate is earlier.
		long time=(second.getTime()-first.getTime())/(1000*60);
		return time;
	}
}
