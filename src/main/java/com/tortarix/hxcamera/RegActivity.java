/*
 * Registration screen that checks an account and a repeated password typed into three fields, then
 * sends a registration query through CameraHub with its RegMessageHandler as the reply target.
 * onCreate wires the title buttons, creates that handler, registers a RegReceiver for
 * CameraHub.routeAction and starts a RepeatTask with a RegCountdownTask. onDestroy undoes the
 * receiver and timer and clears CameraHub.loginBlocked. showRegResult turns a result code into a
 * toast and closes the screen on success or on an already registered account.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.evrF.BxHandler;
import com.tortarix.vh.hxcamera.R;

public class RegActivity extends Activity implements
		View.OnClickListener {
	
	boolean enabled=true;
	int countdown=0;
	Time time = new Time();
    RegMessageHandler handler;
    BroadcastReceiver receiver;
    RepeatTask timer;
	
	public Handler uiHandler=new RegHandler(this);
	
	private void submitRegister() {
        EditText editText =(EditText)this.findViewById(R.id.login_username);
        String username=editText.getText().toString();
        editText=(EditText)this.findViewById(R.id.login_pwd);
        String pwd=editText.getText().toString();
        editText=(EditText)this.findViewById(R.id.login_pwd1);
        String pwd1=editText.getText().toString();
        // Only result 1 from classifyLoginInput passes; any other value stops here with a toast
        // and nothing is sent.
        int result=CameraHub.classifyLoginInput(username);
        if(result!=1) { 	//非邮箱
        	Toast.makeText(getBaseContext(), "不是邮箱，请重输！", Toast.LENGTH_SHORT).show();
        	return;
        }
        if(!this.isValidPassword(pwd)) {
           	Toast.makeText(getBaseContext(), "请输入8至12数字与字母的密码！", Toast.LENGTH_SHORT).show();
        	return;
        }
        if(!pwd.equals(pwd1)) {
           	Toast.makeText(getBaseContext(), "两次输入的密码不一致，请重输！", Toast.LENGTH_SHORT).show();
        	return;
        }
        // The reply handler is published even when no network is found below; closeRegister clears
        // it again.
        CameraHub.accountHandler=this.handler;
        result=NetworkUtil.getNetworkType(this);  
        // With network type -1 the method ends without a message, leaving CameraHub's account
        // fields and loginBlocked untouched.
        if(result!=-1) {
	        CameraHub.selfUser.account=username;		//临时用来存放注册账号
	        CameraHub.lastLoginAccount=pwd;		//临时用来存放注册密码
	        // loginBlocked stays true until onDestroy resets it.
	        CameraHub.loginBlocked=true;
            CameraHub.sendUserQuery(this.handler,(byte)17,
            		(byte)1,(short)100,0, username,null);
            countdown=30;
        }        
	}
	
	private void closeRegister() {
		CameraHub.accountHandler=null;
		this.finish();		
	}
    void hideKeyboard() {
    	// Hides the title button that calls this, then asks the input manager to drop the soft
    	// keyboard for the window holding the username field.
    	this.setTitleButtonVisible(false);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText edit=(EditText)this.findViewById(R.id.login_username);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        edit=(EditText)this.findViewById(R.id.login_username);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        edit=(EditText)this.findViewById(R.id.login_username);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    void showRegResult(int result) {
    	
    	// Codes 1 and 5 close the screen after the toast, while 3 and every other code only show a
    	// message, so the user can correct the input and send again. The toast uses
    	// NaviHelper.appContext rather than this activity, which may finish right after.
    	String message="注册失败，请重试!";
    	if(result==1) {
    		message="注册成功";
    	} else if(result==5) {
    		message="该手机号已注册，请登陆！";
    	} else if(result==3) {
    		message="服务器忙！稍后再试。";
    	}
		Toast.makeText(NaviHelper.appContext, message,Toast.LENGTH_LONG).show();
		if(result==1||result==5) {
    		this.closeRegister();
        	return;
    	}
    }
    void setTitleButtonVisible(boolean visible) {
		View btn=this.findViewById(R.id.btn_title_makenav);
		if(visible) {
			btn.setVisibility(View.VISIBLE);
			
		} else {
			btn.setVisibility(View.GONE);
		}
    }
    /**
     * Returns true only for 8 to 12 chars holding both a letter and a digit, in either order.
     */
    boolean isValidPassword(String pwd) {
    	boolean valid=false;
    	int length=pwd.length();
    	if(length<8||length>12) {
    		return valid;
    	}
    	
    	// Both flags start true, and the first letter-digit pair returns at once, in either order:
    	// "abcd1234" returns true at index 4, while "12345678" or "abcdefgh" run to the end and
    	// return false. Characters that are neither, such as '_', are skipped but still count
    	// toward the length.
    	boolean noLetterYet=true;
    	boolean noDigitYet=true;
    	char ch=0;
    	for(int i=0;i<length;i++) {
    		ch=pwd.charAt(i);
    		// Until a letter is seen, a digit is remembered.
    		if(noLetterYet) {		//要求数字与字母差放
	    		if((ch<='Z'&&ch>='A')||(ch<='z'&&ch>='a')) {
	    			if(!noDigitYet)
	    				return true;
	    			noLetterYet=false;
	    		} else if(ch<='9'&&ch>='0') {
	    			noDigitYet=false;
	    		}
    		} else {
	    		if((ch<='9'&&ch>='0')) {
	    			if(!noLetterYet)
	    				return true;
	    			noDigitYet=false;
	    		}
	    	}
    	}
    	return valid;
    }
    @Override
    public void onBackPressed() {
    	BxHandler.handleBack(this,2);
    }
/**
 * 处理按钮事件
	 */
    @Override
    public void onClick(View v) {
        // Taps on any of the three input fields show the hide-keyboard title button; that button
        // hides itself again through hideKeyboard.
        switch (v.getId()) {
        case R.id.btn_title_left:
        	this.finish();
            break;
        case R.id.btn_title_makenav:        	
        	this.hideKeyboard();
            break;
        case R.id.login_reg:        	
            this.submitRegister();
            break;
        case R.id.login_username:
        case R.id.login_pwd:
        case R.id.login_pwd1:
        	this.setTitleButtonVisible(true);
        	break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);
        // This only informs the user; submitRegister makes its own network check before sending.
        CameraHub.checkNetworkOrToast(this);
		TextView tv=(TextView)this.findViewById(R.id.tv_title_name);
    	tv.setText("用户注册");
		Button btn=(Button)this.findViewById(R.id.btn_title_makenav);
		btn.setText("隐藏键盘");
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(this);
        
        btn=(Button)this.findViewById(R.id.btn_title_left);
        btn.setBackgroundResource(R.drawable.back);
        btn.setOnClickListener(this);
        btn=(Button)this.findViewById(R.id.login_reg);
        btn.setOnClickListener(this);        
        
        // Bound to the looper of the thread running onCreate, the main thread, so replies are
        // handled on the UI thread.
        handler =new RegMessageHandler(this,Looper.myLooper());
        receiver=new RegReceiver(this);
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(CameraHub.routeAction);
        this.registerReceiver(receiver, intentFilter); 
        // Started here and stopped only in onDestroy, so it runs for the whole life of the screen.
        timer=new RepeatTask(1000,new RegCountdownTask(this));
    	timer.start();
    }
    @Override
    protected void onDestroy() {
    	// Pairs with the registration and start in onCreate; clearing loginBlocked keeps it from
    	// staying set after this screen closes.
    	this.unregisterReceiver(receiver);
    	timer.stop();
    	CameraHub.loginBlocked=false;
        super.onDestroy(); 
    }
    @Override
    public void onPause() {
        super.onPause(); 
    }
    
    @Override
    public void onResume() {
        super.onResume(); 
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
