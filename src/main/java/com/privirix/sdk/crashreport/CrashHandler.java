/*
 * An Activity that, once created, waits four seconds on a background thread, then captures recent
 * logcat output and appends it to carshReport.txt in the app cache directory before finishing and
 * ending the process. getLogStr produces the text, saveToFile opens the file for appending, and
 * write pushes the string through a buffered writer that it closes afterwards.
 */
package com.privirix.sdk.crashreport;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";
	/**
	 * Closing the writer also closes the stream passed in; it returns true whenever it returns,
	 * and write errors propagate to saveToFile.
	 */
	private boolean write(String str,FileOutputStream putstream) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(putstream));		
        writer.write(str);
        writer.flush();
        writer.close();
        return true;
	}
	
	/**
	 * Runs logcat with -d so it dumps the last 500 lines and exits instead of streaming. Any
	 * failure is printed, and whatever was read before it is still returned.
	 */
	public String getLogStr()
    {
		String logs = "";
        try {
            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");// 显示全部log
            commandLine.add("-d");// 输出log到终端上
            commandLine.add("-t");// 获取的行数
            commandLine.add("500");
            commandLine.add("-v");// 输出格式
            commandLine.add("threadtime");// 显示日期

            Process process = Runtime.getRuntime().exec(
                    commandLine.toArray(new String[commandLine
                            .size()]));
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                logs += line+"\n";
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (logs.length()>5000)
        {
        	// Keeps roughly the last 5000 characters: for 7000 characters this is substring(2000,
        	// 6999), 4999 characters without the final trailing newline.
        	logs = logs.substring(logs.length()-5000, logs.length()-1);
        }
        return logs;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		
		new Thread(new Runnable() {  
            public void run() {  
                try {  
                    // The capture runs off the main thread, after this delay.
                    Thread.sleep(4000);
                } catch (InterruptedException e) {  
                    e.printStackTrace();  
                }
                saveToFile("carshReport.txt", getLogStr());
                finish();
                // finish alone would leave the process alive; exit ends it once the log is saved.
                System.exit(0);
            } 
		}).start(); 
    }
	
	public void saveToFile(String fileName,String content)
	{
		try
    	{
    		// Append mode means several crashes accumulate in one file until it is deleted.
    		write(content,new FileOutputStream(getCacheDir()+"/"+fileName,true));
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
	}
}
