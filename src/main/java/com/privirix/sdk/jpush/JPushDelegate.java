/*
 * Manages JPush for the game's activity: it initialises JPush on create, forwards resume and
 * pause, clears local notifications on start, and on stop schedules four return reminders. The
 * reminders are due 10 hours, 1 day, 3 days and 7 days later. daytimePushTime moves each time out
 * of night hours before it is set.
 */
package com.privirix.sdk.jpush;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class JPushDelegate extends QCAddition{
	
	/**
	 * Uses the default time zone. After 21:00 it moves to 10:00 the next day, and before 09:00 to
	 * 10:00 the same day; seconds are kept. At 22:30, (24-22+10)*3600-30*60 = 41400 s, which is
	 * 11.5 h, so the result is 10:00. At 06:15, 14400-900 = 13500 s gives 10:00. Exactly 21:00 is
	 * left unchanged.
	 */
	public long daytimePushTime(long cur_time)
	{
		Date date = new Date(cur_time);
		String dateTime = new SimpleDateFormat("yyyyMMddHHmm").format(date);
		int hourMinute = Integer.parseInt(dateTime.substring(8, 12));
		int h = Integer.parseInt(dateTime.substring(8, 10));
		int m = Integer.parseInt(dateTime.substring(10, 12));
		
		if(hourMinute > 2100){
			cur_time = cur_time + (((24-h+10)*3600-m*60)*1000);
		}else if(hourMinute < 900){
			cur_time = cur_time + (((10-h)*3600-m*60)*1000);
		}
		
		return cur_time;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		JPushInterface.init(ToolUtil.currentActivity);
	}
	
	@Override
	public void onStop()
	{
		//消息推送
		JPushLocalNotification ln = new JPushLocalNotification(); 
        ln.setBuilderId(0); 
        ln.setContent("尊敬的酋长大人，您离线时间已经满了哟，快上线领取离线奖励吧！"); 
        ln.setTitle("新石器英雄"); 
        // Each reminder has its own fixed ID.
        ln.setNotificationId(11111111); 
        ln.setBroadcastTime(daytimePushTime(System.currentTimeMillis() + 10*3600*1000));

        JPushInterface.addLocalNotification(ToolUtil.currentActivity, ln); 
        
        
        JPushLocalNotification ln1 = new JPushLocalNotification(); 
        ln1.setBuilderId(0); 
        ln1.setContent("尊敬的酋长大人，您已经1天没有来了，赶快上线登录吧，可能有意外惊喜等着你哦～"); 
        ln1.setTitle("新石器英雄"); 
        ln1.setNotificationId(2222222); 
        ln1.setBroadcastTime(daytimePushTime(System.currentTimeMillis() + 24*3600*1000));

        JPushInterface.addLocalNotification(ToolUtil.currentActivity, ln1);
         
        JPushLocalNotification ln2 = new JPushLocalNotification(); 
        ln2.setBuilderId(0); 
        ln2.setContent("尊敬的酋长大人，您已经3天没有来了，赶快上线登录吧，可能有意外惊喜等着你哦～"); 
        ln2.setTitle("新石器英雄"); 
        ln2.setNotificationId(3333333); 
        ln2.setBroadcastTime(daytimePushTime(System.currentTimeMillis() + 3*24*3600*1000));

        JPushInterface.addLocalNotification(ToolUtil.currentActivity, ln2);
        
        JPushLocalNotification ln3 = new JPushLocalNotification();
        ln3.setBuilderId(0); 
        ln3.setContent("尊敬的酋长大人，您已经7天没有来了，赶快上线登录吧，可能有意外惊喜等着你哦～"); 
        ln3.setTitle("新石器英雄"); 
        ln3.setNotificationId(44444444); 
        // The offset is computed in int: 7*24*3600*1000 = 604,800,000, still below the int
        // maximum.
        ln3.setBroadcastTime(daytimePushTime(System.currentTimeMillis() + 7*24*3600*1000));

        JPushInterface.addLocalNotification(ToolUtil.currentActivity, ln3);
	}
	
	@Override
	public void onStart()
	{
		//消息推送
		JPushInterface.clearLocalNotifications(ToolUtil.currentActivity);
	}
	
	@Override
	public void onResume()
	{
		JPushInterface.onResume(ToolUtil.currentActivity);
	}
	
	@Override
	public void onPause()
	{
		JPushInterface.onPause(ToolUtil.currentActivity);
	}
}
