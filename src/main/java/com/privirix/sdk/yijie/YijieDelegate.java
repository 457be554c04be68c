/*
 * Connects the app to the SFOnline channel SDK for login, payment, role reporting and exit, and
 * passes each result to AdditionManager as an "auth" or "purchase" event. onCreate initialises the
 * SDK, reads the payment notify URL from manifest data and registers a login listener, and the
 * lifecycle overrides forward each activity event to SFOnlineHelper. A purchase has two steps:
 * purchase looks up the item and runs PurchaseUtil.PrePurchase, and only on a SUCCESS code does
 * charge call SFOnlineHelper.pay. Static state links the steps: loginInfo from the "login"
 * recordEvent supplies the role name, and userid holds the first channel user, so a login as a
 * different user leads to logout and an app restart.
 */
package com.privirix.sdk.yijie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAuthSupport;
import com.privirix.sdk.addition.IDataAnalyzeSupport;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class YijieDelegate extends QCAddition implements IAuthSupport,
		IPurchaseSupport, IDataAnalyzeSupport {
	public static final String TAG = "yijie";
	/**
	 * Set by recordEvent for "login"; until then it is null and purchases pass a null role name.
	 */
	private static Map<String, String> loginInfo;
	/**
	 * Set when a different user logs in; onLogout only logs it and reloads whatever its value.
	 */
	private boolean bReStartActivity = false;
	/**
	 * Static, so the first channel user id seen stays for the life of the process.
	 */
	private static String userid = "";
	/**
	 * Read from manifest data in onCreate and passed to every pay call.
	 */
	private static String NotifyURL;
	
	private void initSDK()
	{
		SFOnlineHelper.onCreate(ToolUtil.currentActivity);
	}

	@Override
	public void auth(Map<String, String> otherParams) {
		// The result arrives through the listener registered in onCreate, which therefore has to
		// run first.
		SFOnlineHelper.login(ToolUtil.currentActivity, "Login");
	}

	@Override
	public void cancelAuth(Map<String, String> otherParams) {
		SFOnlineHelper.logout(ToolUtil.currentActivity, "LoginOut");
	}
	
	@Override
	public void purchase(Map<String, String> params) {
		String userId = "";
		if(params.containsKey("account"))
			userId = params.get("account");

		String role = "";
		if(params.containsKey("role"))
			role = params.get("role");

		String server = "";
		if(params.containsKey("server"))
			server = params.get("server");
		
		String type = "";
		if(params.containsKey("type"))
			type = params.get("type");
		
		String count = "";
		if(params.containsKey("count"))
			count = params.get("count");
		
		// The local order id is a random UUID with its hyphens removed, giving 32 hex characters.
		String order = UUID.randomUUID().toString().replace("-", "");
		
		final String platform = params.get("platform");
		// type and count must hold integers, because the empty default makes parseInt throw before
		// any event is sent.
		PurchaseItem pItem = PurchaseUtil.findPurchase(Integer.parseInt(type), Integer.parseInt(count));
		// An unknown type and count combination is reported as SYSTEM_ERROR.
		if (pItem == null) {
			AdditionManager.handleEvent("purchase", QCErrorCode.SYSTEM_ERROR.ordinal());
			return;
		}

		final PurchaseTransaction trans = new PurchaseTransaction(userId, role, server, order, pItem);
		
		PurchaseUtil.PrePurchase(platform, "yijie", trans, new PrePurchaseHandler(){
			@Override
			public void handle(int code, PurchaseTransaction trans) 
			{				
				try{
					QCLogger.d("Precharge code = " + code);
					// Any non-SUCCESS pre-purchase code is forwarded unchanged as the purchase
					// result.
					if(code != QCErrorCode.SUCCESS.ordinal()) { // Precharge failed
						AdditionManager.handleEvent("purchase", code);
					}
					else // Precharge success
					{
						String roleName = loginInfo == null ? null : loginInfo.get("role_name");
						charge(trans.role, roleName, trans);					
					}
				}catch(Exception ex) {
					// Exceptions from charge are logged and swallowed, so no purchase event
					// follows them.
					QCLogger.w(ex);
				}
			}
		});
	}
	
	public void charge(String role,String roleName, final PurchaseTransaction trans)
	{
		// Account, pre-order, sku and order travel as the pay call's extra data so the channel's
		// notification can be matched to this transaction.
		JSONObject exjson = new JSONObject(); 
		try 
		{
			exjson.put("account", trans.account);
			exjson.put("preOrder", trans.preOrder);
			exjson.put("sku", trans.item.sku);
			exjson.put("order", trans.order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.v(TAG,exjson.toString()+" notifyurl:"+NotifyURL);
		// The price string is converted to hundredths and the cast drops any fraction, so "6.00"
		// gives 600, paid as one unit of a fixed item name.
		SFOnlineHelper.pay(ToolUtil.currentActivity, (int)(Float.parseFloat(trans.item.price)*100), "钻石", 1, exjson.toString(), NotifyURL,new SFOnlinePayResultListener() {
			@Override
			public void onSuccess(String orderNo) {
				Log.v(TAG,"onSuccess");
				// On success the local order, item type, amount and price are reported together
				// with the channel name.
				AdditionManager.handleEvent("purchase", QCErrorCode.SUCCESS.ordinal(),
						"order", trans.order,
						"type", String.valueOf(trans.item.type),
						"amount", String.valueOf(trans.item.amount),
						"price", trans.item.price,
						"channel", "yijie");
			}	
			@Override
			public void onFailed(String message) {
				Log.v(TAG,"onFailed:"+message);
				// Every failure is reported as CanelOperation, whatever the message says.
				AdditionManager.handleEvent("purchase", QCErrorCode.CanelOperation.ordinal());
			}
			
			@Override
			public void onOderNo(String orderNo) {
				Log.v(TAG,"onOderNo:"+orderNo);
				// ParamsNotify carries the channel's order number and is not a final purchase
				// result.
				AdditionManager.handleEvent("purchase", QCErrorCode.ParamsNotify.ordinal(), "orderno", orderNo);
			}
		});
	}
	
	@Override
	public void recordEvent(Map<String, String> eventInfo) {
		String eventID = "";
		if(eventInfo.containsKey("eventID"))
			eventID = eventInfo.get("eventID");
		// Only the "login" event is acted on, and every other eventID is ignored.
		if("login".equalsIgnoreCase(eventID))
		{
			loginInfo = eventInfo;
			String role 			= eventInfo.get("role");  
			String role_name 		= eventInfo.get("role_name");  
			String server_id 		= eventInfo.get("server");  
			String server_name      = eventInfo.get("server_name");  
			String grade 		    = eventInfo.get("grade"); 
			// setRoleData takes grade before the server id and name.
			SFOnlineHelper.setRoleData(ToolUtil.currentActivity, role, role_name, grade, server_id, server_name);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initSDK();
		NotifyURL = ToolUtil.FindManifestData("YIJIE_NOTIFYURL");
		PurchaseUtil.init();
		
		SFOnlineLoginListener loginlistener = new SFOnlineLoginListener() {

			@Override
			public void onLoginFailed(String message, Object user) {
				Log.v(TAG,"onLoginFailed");
				AdditionManager.handleEvent("auth", QCErrorCode.SYSTEM_ERROR
						.ordinal(), "3rdplatform", "yijie");

			}

			@Override
			public void onLoginSuccess(SFOnlineUser user, Object userobject) {
				Log.v(TAG,"onLoginSuccess");
			
				AdditionManager.handleEvent("auth", QCErrorCode.SUCCESS
						.ordinal(),
						"appId", user.getProductCode(),
						"channelId", user.getChannelId(),
						"id", String.valueOf(user.getId()),
						"userId", user.getChannelUserId(),
						"username", user.getUserName(),
						"token", user.getToken(),
						"3rdplatform", "yijie");
				
				// The first login stores the id and the same user again does nothing; a different
				// user still gets the success event, then a logout three seconds later that fires
				// onLogout.
				if(userid.isEmpty()) {
					userid = user.getChannelUserId();
				}
				else if(!userid.equals(user.getChannelUserId())) {
					bReStartActivity = true;
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							SFOnlineHelper.logout(ToolUtil.currentActivity, "LoginOut");
						}
					}, 3000);
				}
			}

			@Override
			public void onLogout(Object userobject) {
				Log.v(TAG,"onLogout "+bReStartActivity);
				// Every logout, including one from cancelAuth, restarts the app.
				reloadActivity();
			}

		};
		SFOnlineHelper.setLoginListener(ToolUtil.currentActivity, loginlistener);
	}

	/**
	 * Starts SplashActivity in a new task, finishes the current activity and then ends the process
	 * with System.exit.
	 */
	public void reloadActivity() {
		Log.v(TAG,"reloadActivity");
        Intent intent = new Intent(ToolUtil.currentActivity.getBaseContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        ToolUtil.currentActivity.startActivity(intent);
		ToolUtil.currentActivity.finish();
        System.exit(0);
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		SFOnlineHelper.onDestroy(ToolUtil.currentActivity);
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		SFOnlineHelper.onPause(ToolUtil.currentActivity);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(ToolUtil.currentActivity);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		SFOnlineHelper.onResume(ToolUtil.currentActivity);
	}
	
	@Override
	public void onStop() {		
		super.onStop();
		SFOnlineHelper.onStop(ToolUtil.currentActivity);
	}
	
	/**
	 * Sends the user to the home screen and then kills the process, so System.exit is normally not
	 * reached.
	 */
	public void exitGame(Map<String, String> params) {
		Log.v(TAG,"exitGame");
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ToolUtil.currentActivity.startActivity(home);
		android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
	}
	/**
	 * Asks the channel SDK to run its exit flow; with no exit UI provided, NoExiterProvide is
	 * reported under "auth", a confirmed exit ends the process and a declined one does nothing.
	 */
	public void requestQuitGame(Map<String, String> params) {		
		SFOnlineHelper.exit(ToolUtil.currentActivity,new SFOnlineExitListener() 
		{
			@Override
			public void onNoExiterProvide()
			{
				AdditionManager.handleEvent("auth",
						QCErrorCode.NoExiterProvide.ordinal());
			}
			
			@Override
			public void onSDKExit(boolean isOK)
			{
				if(isOK) {
					System.exit(0);														
				}
			}
		});
	}
}
