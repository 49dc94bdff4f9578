/*
 * Builds a timestamp string of the current local time: year, month, day, hour (0–23), minute and
 * second. Each field after the year is padded to two digits, e.g. day 5 at 9:07:03 contributes
 * "05", "09", "07" and "03".
 */
package com.mitetia.mobile.gdds.util;

import java.util.Calendar;

public class SystemDateFormat {
    public static String systemDateFormat(){
    	// One Calendar snapshot feeds every field, so all parts come from the same moment.
    	Calendar rightNowTime = Calendar.getInstance(); 
    	
    	return getYear(rightNowTime)+getMonth(rightNowTime)+getDate(rightNowTime)+getHour(rightNowTime)+getMinute(rightNowTime)+getSecond(rightNowTime);
    }
    
    
    /***
     * get RightNowTime year
     */
    public static String getYear(Calendar rightNowTime){
    	return rightNowTime.get(Calendar.YEAR)+"";
    }
    /***
     * get RightNowTime Month
     */
    public static String getMonth(Calendar rightNowTime){
    	// Calendar.MONTH counts from 0, so 1 is added; index 0 becomes "01".
    	String month = String.valueOf(rightNowTime.get(Calendar.MONTH)+1);
    	if(month.length()<2){
    		month = "0"+month;
    	}
    	return month;
    }
    /***
     * get RightNowTime Date
     */
    public static String getDate(Calendar rightNowTime){
    	String date = String.valueOf(rightNowTime.get(Calendar.DATE));
    	if(date.length()<2){
    		date = "0"+date;
    	}
    	return date;
    }
    /***
     * get RightNowTime Hour
     */
    public static String getHour(Calendar rightNowTime){
    	// HOUR_OF_DAY runs 0–23, so 3 pm becomes "15" rather than "03".
    	String hour = String.valueOf(rightNowTime.get(Calendar.HOUR_OF_DAY));
    	if(hour.length()<2){
    		hour = "0"+hour;
    	}
    	return hour;
    }
    /***
     * get RightNowTime Minute
     */
    public static String getMinute(Calendar rightNowTime){
    	String minute = String.valueOf(rightNowTime.get(Calendar.MINUTE));
    	if(minute.length()<2){
    		minute = "0"+minute;
    	}
    	return minute;
    }
    /***
     * get RightNowTime Second
     */
    public static String getSecond(Calendar rightNowTime){
    	String second = String.valueOf(rightNowTime.get(Calendar.SECOND));
    	if(second.length()<2){
    		second = "0"+second;
    	}
    	return second;
    }
    
    public static void main(String[] args) {
	        
	        System.out.println(SystemDateFormat.systemDateFormat());
	}
}
