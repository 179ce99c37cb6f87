package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.navigation.CamConfig;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shows a help page parsed from a locally cached HTML file and refreshes that cache by downloading
 * it.
 */
public final class HelpActivity extends Activity 
{
	// index pointer for parsing
	int parsePos = 0;
	WebItem sites[];
	
	private IWXAPI wxApi;
	
	// handler for sync operation
	HelpHandler handler;
	// receiver for the route broadcast
	BroadcastReceiver updateReceiver;
	// list adapter
	WebItemAdapter listAdapter;
	boolean centered;
	// flag of whether the parsed item is an image
	boolean hasImage;
	
	// load file from the external sdcard path, check if
	// exists and parse file buf into the dataset
	WebItem[] loadSites()
	{
		WebItem[] pretendings = null;
		// clear 
		TextView tv = (TextView)findViewById(R.id.tv_title_name);
		tv.setText("");
		sites = null;
		// check source
		String[] fields = NaviHelper.splitString(CameraHub.helpUrl, "/");
		if(fields != null && fields.length > 1 )
		{
			// check file exists or not
			String naviname = fields[fields.length - 1];
			byte sitebuf[] = CameraHub.readFileBytesFromDir(NaviHelper.naviDir, naviname);
			if(sitebuf != null)
			{
				try
				{
					parsePos = 0;
					// parse first element as title
					String sitestr = new String(sitebuf, "utf-8");
					String object1 = parseNextItem(sitestr);
					if(object1 == null)
					{
						return null;
					}
					// An empty first paragraph is skipped, so the title is taken from the next
					// item.
					if(object1.length() < 1)
					{
						object1 = parseNextItem(sitestr);
						if(object1 == null)
						{
							return null;
						}
					}
					tv.setText(object1);
					// parse other elements
					pretendings = new WebItem[200];
					String object2;
					int objcount = 0;
					do
					{
						object2 = parseNextItem(sitestr);
						if(object2 != null)
						{
							pretendings[objcount] = new WebItem();
							pretendings[objcount].fileName = object2;
							pretendings[objcount].textOnly = centered;
							pretendings[objcount].imageReady = hasImage;
							objcount ++;
							if(objcount >= 200)
							{
								break;
							}
						}
					}while(object2 != null);
					if(objcount > 0)
					{
						sites = new WebItem[objcount];
						for(int cso = 0; cso < objcount; cso++)
						{
							sites[cso] = pretendings[cso];
						}
					}
				}
				catch (Exception e) 
				{
			    }
			}
		}
		return sites;
	}
	
	// parse the next item of the document
	String parseNextItem(String docstr)
	{
		String valstring = null;
		parsePos = docstr.indexOf("<", parsePos);
		if(parsePos >= 0 && parsePos + 1 < docstr.length())
		{
			parsePos ++;
			int tindex = parsePos;
			// The tag letter is read right after '<', so "<a" and "<p" are matched only when they
			// appear there with no space between.
			char schar = docstr.charAt(parsePos ++);
			if(schar == 'a')
			{
				parsePos = docstr.indexOf(">", parsePos);
				if(parsePos >= 0)
				{
					schar = docstr.charAt(parsePos - 1);
					if(schar != '/')
					{
						parsePos = docstr.indexOf("/a>", parsePos);
						if(parsePos < 0)
						{
							return null;
						}
						parsePos += 3;
					}
					valstring = parseNextItem(docstr);
				}
			}
			else if(schar == 'p')
			{
				parsePos = docstr.indexOf(">", parsePos);
				if(parsePos >= 0)
				{
					schar = docstr.charAt(parsePos - 1);
					if(schar == '/')
					{
						valstring = parseNextItem(docstr);
					}
					else
					{
						// get tag info
						valstring = docstr.substring(tindex, parsePos);
						// Checks for "center" anywhere in the opening <p ...> tag attributes, for
						// example align="center".
						centered = valstring.indexOf("center") > 0;
						// get truth string
						tindex = parsePos + 1;
						parsePos = docstr.indexOf("/p>", parsePos);
						if(parsePos >= 0)
						{
							parsePos += 3;
							// The -4 drops the "</p>" closing tag. tindex starts after the '>' of
							// the opening tag.
							valstring = docstr.substring(tindex, parsePos - 4);
							tindex = valstring.indexOf("<a");
							if(tindex >= 0)
							{
								valstring = parseNextItem(docstr);
							}
							else
							{
								tindex = valstring.indexOf("<img");
								if(tindex < 0)
								{
									// Replaces "&nbsp" with a space, together with its trailing ';'
									// when it has one.
									while(true)
									{
										tindex = valstring.indexOf("&nbsp");
										if(tindex < 0)
										{
											break;
										}
										valstring = valstring.substring(0, tindex) + " " + valstring.substring(valstring.startsWith("&nbsp;", tindex) ? tindex + 6 : tindex + 5);
									}
									while(true)
									{
										tindex = valstring.indexOf("<", 0);
										// A '<' with no '>' after it is text, and it ends the tag removal.
										if(tindex < 0 || valstring.indexOf(">", tindex) < 0)
										{
											break;
										}
										schar = valstring.charAt(tindex + 1);
										// A paragraph that contains a link is skipped entirely.
										if(schar == 'a')
										{
											return parseNextItem(docstr);
										}
										int endIndex = valstring.indexOf(">", tindex);
										if(endIndex > 0)
										{
											valstring = valstring.substring(0, tindex) + valstring.substring(endIndex + 1);
										}
									}
									hasImage = false;
									if(valstring.length() < 1)
									{
										valstring = parseNextItem(docstr);
									}
								}
								else
								{
									// show news image
									hasImage = true;
					        		centered = true;
					        		// get file name
					        		tindex = valstring.indexOf("\"");
					    			if(tindex > 0)
					    			{
					    				tindex ++;
					    				int quoteEnd = valstring.indexOf("\"", tindex);
					    				if(quoteEnd > 0)
					    				{
					    					valstring = valstring.substring(	tindex, quoteEnd);
					    					String[] tempstr = NaviHelper.splitString(valstring, "/");
					    					if(tempstr.length > 1)
											{
					    						valstring = tempstr[tempstr.length - 1];
											}
					    				}
					    			}
								}
							}
						}
						else
						{
							valstring = null;
						}
					}
				}
			}
			else
			{
				valstring = parseNextItem(docstr);
			}
		}
		return valstring;
	}
	
	// share to wechat
	void shareLogo()
	{
		Bitmap logoIcon = ((BitmapDrawable)getResources().
				      getDrawable(R.drawable.ic_launcher)).getBitmap();
		CameraHub.shareWebpageToWeChat(wxApi, CameraHub.promptMessage, logoIcon, false, CameraHub.helpUrl, true);
	}
	
	// set up the help page
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        // create sync handler
   		Looper looper = Looper.myLooper();
   		handler = new HelpHandler(this, looper);  
   		// setup the close button 
   		Button btn = (Button)findViewById(R.id.btn_title_left);
   		btn.setVisibility(View.VISIBLE);
   		btn.setBackgroundResource(R.drawable.back);
   		btn.setOnClickListener(new HelpCloseClickListener(this));
   		
   		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
   		// setup the wechat share button 
   		btn = (Button)findViewById(R.id.btn_title_makenav);
   		btn.setBackgroundResource(R.drawable.wxfriends);
   		// The share button is shown only when the installed WeChat reports at least this API
   		// level.
   		if(wxApi.getWXAppSupportAPI() < 0x21020001)
   		{
   			btn.setVisibility(View.GONE);
   		}
   		btn.setOnClickListener(new HelpClickListener(this));  
   		

		this.updateReceiver = new HelpReceiver(this);
    	IntentFilter filter = new IntentFilter();  
    	filter.addAction(CameraHub.routeAction);  
    	this.registerReceiver(updateReceiver, filter); 
    	// load file
    	loadSites();
    	// load url
    	String[] fields = NaviHelper.splitString(CameraHub.helpUrl, "/");
		if(fields != null && fields.length > 1 )
		{
			// check file exists or not
			String naviname = fields[fields.length - 1];
			File target = new File(NaviHelper.naviDir, naviname);
			if(target != null)
			{
				NaviHelper.downloadAsync(null, null, CameraHub.helpUrl, 
								handler, 1, 
								target, 0, CamConfig.downloadFlags, 20, true,
								null, 0, null);
			}
		}
   		// setup list view
   		ListView list = (ListView) this.findViewById(R.id.list_viewsite);
   		list.setDivider(null);
   		listAdapter = new WebItemAdapter(this);
   		listAdapter.setItems(sites);
   		list.setAdapter(listAdapter);
    }
    
    @Override
    protected void onDestroy() 
    {  
        this.unregisterReceiver(updateReceiver);    
        super.onDestroy();  
	}
    
    @Override
    public void onBackPressed()
	{
		super.onBackPressed();
	    finish();
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean rvalue = super.dispatchKeyEvent(event);
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
    		if(event.getRepeatCount() == 0)
    		{
    			finish();
    		}
	    }
    	return rvalue;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		return super.onKeyDown(keyCode, event);
    }
}
