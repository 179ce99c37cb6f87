/*
 * Shows a help page built from a local copy of the document named by the last path segment of
 * CameraHub.helpUrl in NaviHelper.naviDir. loadSites reads that copy, takes its first non-empty
 * item as the title, and turns each later item into a WebItem marked as text or image and centered
 * or not. onCreate then starts an async download of helpUrl into the same file, reported to
 * HelpHandler, and gives the already parsed items to the list adapter. parseNextItem walks the
 * document through the shared parsePos cursor and reports each item's layout through the centered
 * and hasImage fields, which loadSites reads right after every call. The title button shares the
 * page to WeChat when the installed app supports it.
 */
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

public final class HelpActivity extends Activity 
{
	// index pointer for parsing
	int parsePos = 0;
	/**
	 * Parsed items shown in the list; null when no local copy exists, nothing was parsed or
	 * parsing threw.
	 */
	WebItem sites[];
	
	private IWXAPI wxApi;
	
	// handler for sync operation
	HelpHandler handler;
	// receiver for the route broadcast
	BroadcastReceiver updateReceiver;
	// list adapter
	WebItemAdapter listAdapter;
	/**
	 * Set as a side effect of each parseNextItem call and copied into the item loadSites builds
	 * next.
	 */
	boolean centered;
	// flag of whether the parsed item is an image
	boolean hasImage;
	
	// load file from the external sdcard path, check if
	// exists and parse file buf into the dataset
	WebItem[] loadSites()
	{
		// Clears the title and sites first so a failed read leaves an empty page instead of stale
		// content.
		WebItem[] parsed = null;
		// clear 
		TextView tv = (TextView)findViewById(R.id.tv_title_name);
		tv.setText("");
		sites = null;
		// check source
		String[] fields = NaviHelper.splitString(CameraHub.helpUrl, "/");
		if(fields != null && fields.length > 1 )
		{
			// check file exists or not
			String fileName = fields[fields.length - 1];
			// Reads only the local copy; the download in onCreate writes to the same naviDir file
			// name.
			byte fileBytes[] = CameraHub.readFileBytesFromDir(NaviHelper.naviDir, fileName);
			if(fileBytes != null)
			{
				try
				{
					parsePos = 0;
					// parse first element as title
					String document = new String(fileBytes, "utf-8");
					String title = parseNextItem(document);
					if(title == null)
					{
						return null;
					}
					// An empty first item is skipped once; the next one becomes the title.
					if(title.length() < 1)
					{
						title = parseNextItem(document);
						if(title == null)
						{
							return null;
						}
					}
					tv.setText(title);
					// parse other elements
					parsed = new WebItem[200];
					String text;
					int count = 0;
					do
					{
						text = parseNextItem(document);
						if(text != null)
						{
							parsed[count] = new WebItem();
							parsed[count].content = text;
							parsed[count].centered = centered;
							parsed[count].isImage = hasImage;
							count ++;
							if(count >= 200)
							{
								break;
							}
						}
					}while(text != null);
					// sites is replaced only after the loop ends, so an exception midway leaves it
					// null.
					if(count > 0)
					{
						sites = new WebItem[count];
						for(int n = 0; n < count; n++)
						{
							sites[n] = parsed[n];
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
	String parseNextItem(String document)
	{
		String text = null;
		parsePos = document.indexOf("<", parsePos);
		if(parsePos >= 0 && parsePos + 1 < document.length())
		{
			parsePos ++;
			int index = parsePos;
			// parsePos now sits just past the tag letter, and index at the letter itself.
			char ch = document.charAt(parsePos ++);
			if(ch == 'a')
			{
				parsePos = document.indexOf(">", parsePos);
				if(parsePos >= 0)
				{
					ch = document.charAt(parsePos - 1);
					// A non-self-closing anchor is skipped through its closing "/a>" as well;
					// without one, parsing ends.
					if(ch != '/')
					{
						parsePos = document.indexOf("/a>", parsePos);
						if(parsePos < 0)
						{
							return null;
						}
						parsePos += 3;
					}
					text = parseNextItem(document);
				}
			}
			else if(ch == 'p')
			{
				parsePos = document.indexOf(">", parsePos);
				if(parsePos >= 0)
				{
					ch = document.charAt(parsePos - 1);
					if(ch == '/')
					{
						text = parseNextItem(document);
					}
					else
					{
						// get tag info
						text = document.substring(index, parsePos);
						// The tag text starts with 'p' at index 0, so any "center" found in its
						// attributes is above 0.
						centered = text.indexOf("center") > 0;
						// get truth string
						index = parsePos + 1;
						// A paragraph with no closing tag ends parsing with null.
						parsePos = document.indexOf("/p>", parsePos);
						if(parsePos >= 0)
						{
							parsePos += 3;
							// The -4 drops the "</p>" closing tag. index starts after the '>' of
							// the opening tag.
							text = document.substring(index, parsePos - 4);
							index = text.indexOf("<a");
							// Paragraphs holding a link are dropped entirely.
							if(index >= 0)
							{
								text = parseNextItem(document);
							}
							else
							{
								index = text.indexOf("<img");
								if(index < 0)
								{
									// Replaces "&nbsp" with a space, together with its trailing ';'
									// when it has one.
									while(true)
									{
										index = text.indexOf("&nbsp");
										if(index < 0)
										{
											break;
										}
										text = text.substring(0, index) + " " + text.substring(text.startsWith("&nbsp;", index) ? index + 6 : index + 5);
									}
									while(true)
									{
										index = text.indexOf("<", 0);
										// A '<' with no '>' after it is text, and it ends the tag removal.
										if(index < 0 || text.indexOf(">", index) < 0)
										{
											break;
										}
										// Any markup inside a text paragraph is removed; an inner
										// anchor drops the whole paragraph instead.
										ch = text.charAt(index + 1);
										if(ch == 'a')
										{
											return parseNextItem(document);
										}
										int endIndex = text.indexOf(">", index);
										if(endIndex > 0)
										{
											text = text.substring(0, index) + text.substring(endIndex + 1);
										}
									}
									hasImage = false;
									if(text.length() < 1)
									{
										text = parseNextItem(document);
									}
								}
								else
								{
									// show news image
									hasImage = true;
					        		centered = true;
					        		// get file name
					        		index = text.indexOf("\"");
					    			if(index > 0)
					    			{
					    				index ++;
					    				int quoteEnd = text.indexOf("\"", index);
					    				if(quoteEnd > 0)
					    				{
					    					text = text.substring(	index, quoteEnd);
					    					String[] parts = NaviHelper.splitString(text, "/");
					    					if(parts.length > 1)
											{
					    						text = parts[parts.length - 1];
											}
					    				}
					    			}
								}
							}
						}
						else
						{
							text = null;
						}
					}
				}
			}
			else
			{
				text = parseNextItem(document);
			}
		}
		return text;
	}
	
	// share to wechat
	void shareLogo()
	{
		// Shares helpUrl to WeChat using the launcher icon's bitmap as the thumbnail.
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
   		handler = new HelpHandler(this, Looper.myLooper());  
   		// setup the close button 
   		Button btn = (Button)findViewById(R.id.btn_title_left);
   		btn.setVisibility(View.VISIBLE);
   		btn.setBackgroundResource(R.drawable.back);
   		btn.setOnClickListener(new HelpCloseClickListener(this));
   		
   		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
   		// setup the wechat share button 
   		btn = (Button)findViewById(R.id.btn_title_makenav);
   		btn.setBackgroundResource(R.drawable.wxfriends);
   		// The share button is hidden when the reported WeChat API level is below this value; a
   		// listener is set either way.
   		if(wxApi.getWXAppSupportAPI() < 0x21020001)
   		{
   			btn.setVisibility(View.GONE);
   		}
   		btn.setOnClickListener(new HelpClickListener(this));  
   		

		// Registered here and unregistered in onDestroy.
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
			String fileName = fields[fields.length - 1];
			File target = new File(NaviHelper.naviDir, fileName);
			if(target != null)
			{
				// Downloads helpUrl into the naviDir file named by its last segment, with
				// CamConfig.downloadFlags; HelpHandler receives the result with what value 1.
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
   		// sites may still be null here when no local copy existed.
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
    	boolean handled = super.dispatchKeyEvent(event);
    	// A back key with repeat count 0 closes the page after normal dispatch; held-key repeats
    	// do not.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
    		if(event.getRepeatCount() == 0)
    		{
    			finish();
    		}
	    }
    	return handled;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		return super.onKeyDown(keyCode, event);
    }
}
