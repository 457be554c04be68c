/*
 * Sends the crash log collected by CrashHandler to a server and removes it once the server
 * answers. onCreate must run first, because it sets the shared static path that ReportCrashInfo
 * reads and the handler deletes; before that the path is empty. ReportCrashInfo reads the file
 * and, if it has text, posts it via ToWebService. ToWebService makes the request on a new thread
 * and hands the response body to mMsgHandler, which deletes the file. onNativeCrashed starts the
 * CrashHandler activity, which writes the file that a later report reads.
 */
package com.privirix.sdk.crashreport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.Toolkit.KeyValuePair;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CrashReportDelegate extends QCAddition{

	public static final String TAG = "CrashReportDelegate";
	/**
	 * Message code for the crash upload's response; mMsgHandler deletes the report only on this
	 * code.
	 */
	private final static int ReportCrash_Imm = 8888;
	/**
	 * Static, so every instance shares the path set by the last onCreate.
	 */
	private static String filename = "";
	
	/**
	 * Returns the file's text with every line ending in "\n". It returns an empty string for a
	 * directory or a missing file, and what was read so far after an IOException.
	 */
	public String ReadTxtFile(String strFilePath)  
    {
		 String content = "";                             
		 File file = new File(strFilePath);       
       //目录不能读取      
		 if (file.isDirectory())                           
		 {        
			 Log.d("TestFile", "The File doesn't not exist.");       
		 }
		 else                                             
		 {      
			 try                                          
			 {        
				 InputStream instream = new FileInputStream(file);
			 	if (instream != null)                    
			 	{         
			 		InputStreamReader inputreader = new InputStreamReader(instream);        
			 		BufferedReader buffreader = new BufferedReader(inputreader);           
			 		String line = "";                       
			 		//分行读取           
			 		while (( line = buffreader.readLine()) != null) 
			 		{                
			 			content += line +"\n";            
			 		}               
			 		instream.close();                                 
			 	}            
			 }        
			 catch (FileNotFoundException e)         
			 {        
				 Log.d("TestFile", "The File doesn't not exist.");     
			 }      
			 catch (IOException e)           
			 {        
				 Log.d("TestFile", e.getMessage());     
			 }       
		 }
		 return content;              
    }
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so
	 * responses from the worker thread are handled there.
	 */
	@SuppressLint("HandlerLeak")  
	private Handler mMsgHandler = new Handler()
	{  
		public void handleMessage(Message msg)
    	{         
			switch(msg.what)
			{    			
			    case ReportCrash_Imm:
			    	File report = new File(filename);
			        // The file is deleted only once a response arrives. If the request throws, no
			        // message is sent and the log stays for the next report.
			        if (report.exists())
			        {
			        	report.delete();
			        }
				    break;
			}
		};
	};
	
	/**
	 * Expects the keys "userid" and "server_url". The endpoint is appended directly, so a base
	 * such as "base/" becomes "base/sendInfo.php".
	 */
	public void ReportCrashInfo(Map<String,String> params)
	{
		String userId = params.get("userid");
		String url = params.get("server_url");
		String memo = ReadTxtFile(filename);
		
		// An empty or unreadable file yields "", so nothing is sent.
		if (!memo.equals(""))
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new KeyValuePair("infotype", "A99"));
			nameValuePairs.add(new KeyValuePair("userid", userId));
			nameValuePairs.add(new KeyValuePair("memo", memo));
			
			ToWebService(url+"sendInfo.php","post", nameValuePairs, ReportCrash_Imm, mMsgHandler);
		}
	}
	
	/**
	 * For "get" the encoded params go on the query string, joined with "&" if the URL already has
	 * "?", otherwise with "?". For "post" they form a URL-encoded UTF-8 body. The HTTP status is
	 * not checked, so any response body reaches the handler as msg.obj with what set to msgNo.
	 */
	public void ToWebService(final String url,final String method, final List<NameValuePair> params, final int msgNo, final Handler objHandler)
    {
    	new Thread(new Runnable() {
    		public void run() {
    			try {
	    			String baseUrl = url;
	    			Log.w(TAG, "toWebService: url = " + baseUrl);
	    				
	        		HttpUriRequest request = null;
	            	StringBuilder sb = new StringBuilder();
	        		if ("get".equalsIgnoreCase(method)){
	        			if (baseUrl.contains("?")) {
	        				baseUrl = baseUrl + "&" + URLEncodedUtils.format(params, "UTF-8");
	        			} else {
	        				baseUrl = baseUrl + "?" + URLEncodedUtils.format(params, "UTF-8");
	        			}
	        			Log.w(TAG, baseUrl);
	        			request = new HttpGet(baseUrl);
	        		}else if ("post".equalsIgnoreCase(method)){
	        			request = new HttpPost(url);
	        			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
	        			request.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
	        			((HttpPost) request).setEntity(entity);
	        		}
	            	// Both the connect and the read timeout are 20 seconds.
	            	HttpParams httpParameters = new BasicHttpParams();
	            	int timeoutConnection = 20000;
	            	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            	int timeoutSocket = 20000;
	            	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
	        		HttpResponse response = httpClient.execute(request);
	        		sb.append(EntityUtils.toString(response.getEntity(), "UTF-8"));
	        		Log.w(TAG, "toWebServiceRes: " + sb.toString());
	        		
	        		Message msg = new Message();
	      			msg.what = msgNo;
	      			msg.obj = sb.toString();
	      			objHandler.sendMessage(msg);
    			} catch(Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    }
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Same directory and name that CrashHandler writes to, so both classes refer to one file.
		filename = ToolUtil.currentActivity.getCacheDir()+"/carshReport.txt";
		
	}
	
	public void onNativeCrashed(Map<String,String> params)
	{
		Log.i("onNativeCrashed", "NativeCrashed success!");
		  
	    // Only printed to the log for context; it is never thrown.
	    RuntimeException e = new RuntimeException(
	      "crashed here (native trace should follow after the Java trace)");

	    e.printStackTrace();

	    // Hands over to CrashHandler and closes the current activity.
	    Intent intent = new Intent(ToolUtil.currentActivity, CrashHandler.class);

	    ToolUtil.currentActivity.startActivity(intent); //执行intent
	    ToolUtil.currentActivity.finish();
	}
	
}
