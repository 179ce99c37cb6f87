/*
 * Shows a list of saved items and opens, returns or downloads the one the user taps. The list's
 * source depends on the launch mode: .nav files from the folder for navType, .tur files, .trk
 * files, or a browsable folder tree of .hxc files starting at currentDir. Launch parameters come
 * from the intent on first start or from the saved Bundle after recreation. loadItems fills
 * allItems and sorts it, and visibleItems holds the subset the adapter shows, which is allItems
 * itself or a search-filtered copy. A tap either opens a .nav file through NaviHelper, broadcasts
 * the chosen name back and finishes, starts a web download reported to FaviNavHandler, or moves
 * through the .hxc folder tree.
 */
package com.tortarix.hxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarix.evrF.BxHandler;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.vh.hxcamera.R;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FaviNavActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * External storage root from Environment; the .hxc browser adds no "..|1" entry while
	 * currentDir equals it.
	 */
	String rootDir;
	/**
	 * Folder listed in mode 110; it changes as the user moves up or down and is saved across
	 * recreation.
	 */
	String currentDir;
	BroadcastReceiver updateReceiver;
	FaviNavHandler handler;
	FavNavAdapter     listAdapter;
	
	/**
	 * While true the adapter is told the rows can be deleted; leaving this mode reloads the list
	 * from storage.
	 */
	boolean editMode = false;
	int     navType;
	String  pickPath;
	/**
	 * Selects the list source (5 tour, 100 and 101 track, 110 .hxc browser, 4 none, any other
	 * value .nav) and what a tap does.
	 */
	byte    mode;
	/**
	 * Full sorted list from storage; visibleItems is either this array or a filtered copy of it.
	 */
	String[] allItems;
	String[] visibleItems;
	
	String searchText = null;
	boolean webSearch = false;
	
	/**
	 * Set by findLocation from a non-negative area id and saved as recordId and serial so it can
	 * be looked up again.
	 */
	NavItem locationInfo;
	
	private void updateEditButton()
	{
		// The title-bar button switches between a finish-edit and a delete icon to match the
		// current mode.
		int res = editMode ? R.drawable.finishedit : R.drawable.del0;   
		((Button)findViewById(R.id.btn_title_makenav)).setBackgroundResource(res); 
	}
	
	private void openNavItem(String path)
	{
		// Modes 1 to 4, 6 and 7 open the path as a navigation file; every mode, including those,
		// then closes the activity.
		switch(mode)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
			NaviHelper.openNavFile(this, path, false, 0, navType);
			break;
		}
		finish();
	}
	
	private void sortItems()
	{
		// Arrays of fewer than two entries are left as they are; null stays null. Ordering uses
		// the Locale.CHINA collation rules rather than raw char order.
		if(allItems != null && allItems.length >= 2)
		{
			Collator collator = Collator.getInstance (Locale.CHINA);
		    Arrays.sort (allItems, collator); 
		}
	}
	
	// filter the items by a case-insensitive substring
	final String[] filterItems(String text)
	{
		// Reused: first as the scan index, then as the match count.
		int aindex;
		ArrayList<String> matches = new ArrayList<String>();
		if(allItems != null)
		{
			// Both sides are lowercased so "lake" matches "WestLake.nav". Returns null, not an
			// empty array, when allItems is null or nothing matches.
			String lowerText = text.toLowerCase();
			for(aindex = 0; aindex < allItems.length; aindex++)
			{
				String item = allItems[aindex];
				String lowerItem = item.toLowerCase();
				int found = lowerItem.indexOf(lowerText);
				if(found >= 0)
				{
					matches.add(item);
				}
			}
			aindex = matches.size();
			if(aindex > 0)
			{
				String result[] = new String[aindex];
				for(int i = 0; i < aindex; i++)
				{
					result[i] = matches.get(i);
				}
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Looks up the entry only when areaId is zero or more; a negative id hides the search button
	 * and returns the current locationInfo unchanged. onSaveInstanceState writes -1 when there is
	 * no entry, which leads here after recreation.
	 */
	NavItem findLocation(short areaId, int serialNo)
	{
		if(areaId < 0)
		{
			Button searchButton = (Button)FaviNavActivity.this.findViewById(R.id.btn_search);
			searchButton.setVisibility(View.GONE);
		}
		else
		{ // find and choose
			locationInfo = CameraHub.findFriend(areaId, serialNo);
		}
		return locationInfo;
	}
	
	/**
	 * Runs from onCreate and again from onRestoreInstanceState, so each step must tolerate a
	 * second call. mode and navType must already be set, and allItems loaded, because visibleItems
	 * is reset to allItems here, dropping any filter.
	 */
	void initViews()
	{
		initTitle();
		// setup the title bar
		Button btn = (Button)findViewById(R.id.btn_title_left);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.back);
		btn.setOnClickListener(this);
		//
		if(mode != 110)
		{
			btn = (Button)findViewById(R.id.btn_title_makenav);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this); 
			updateEditButton();
		}
		// register the broadcast receiver
		if(updateReceiver == null)
		{
			updateReceiver = new FaviNavReceiver(this);
        	IntentFilter filter = new IntentFilter();  
        	filter.addAction(CameraHub.routeAction);  
        	this.registerReceiver(updateReceiver, filter);  
		}
		// create sync handler
		Looper looper = Looper.myLooper();
		// A new handler bound to the current thread's looper is made on each call, replacing any
		// earlier one.
		handler = new FaviNavHandler(this, looper);  
		visibleItems = allItems;
		// setup list
		if(listAdapter == null)
		{
			ListView list = (ListView)findViewById(R.id.list_favinav);
			list.setOnItemClickListener(this);
			listAdapter = new FavNavAdapter(this);
			listAdapter.setData(visibleItems, mode, navType, webSearch);
			list.setAdapter(listAdapter);
		}
		else
		{
			listAdapter.setDeletable(editMode);
			listAdapter.setData(visibleItems, mode, navType, webSearch);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()) 
		{
		case R.id.btn_title_left: finish(); break; 
		case R.id.btn_title_makenav:
			{
				// Toggle edit mode and refresh the adapter; on leaving edit mode the list is
				// reread from storage and any search filter is dropped.
				editMode = !editMode;
				updateEditButton();
				
				if(listAdapter != null)
				{
					listAdapter.setDeletable(editMode);
					if(!editMode)
					{
					    loadItems();
						visibleItems = allItems;
						listAdapter.setData(visibleItems, mode, navType, webSearch);
					}
					listAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	/**
	 * Broadcasts the chosen name under CameraHub.nameKey with setNameAction to whoever started the
	 * pick, then closes.
	 */
	public void sendResult(String result)  
    {  
		Intent intent = new Intent(CameraHub.setNameAction);
		Bundle extras = new Bundle();  
	    extras.putString(CameraHub.nameKey, result);  
	    intent.putExtras(extras);
        FaviNavActivity.this.sendBroadcast(intent);   
        finish();  
    } 
	
	/**
	 * Scans only the top level of the folder for navType; subfolders are skipped and the ".nav"
	 * test ignores case, so "Route.NAV" is included.
	 */
	public String[] listNavFiles() 
	{  
		String[] result;
		// Returns null when storage is unmounted or no .nav file is found. Names keep their case so
		// they can be reopened.
		if(NaviHelper.isSdCardMounted())
		{
			File home = new File(CameraHub.folderForType(navType));  
			ArrayList<String> list = new ArrayList<String>();  
			if (home != null) 
			{
				String[] files = home.list();  
				int count = 0;
				if (files != null) 
				{
					for (count = 0; count < files.length; count ++) 
					{
						File file = new File(home.getPath()+"/"+files[count]);
						if(file.isFile())
						{
							String lowerName = files[count].toLowerCase();
							if(lowerName.endsWith(".nav"))
							{
								list.add(files[count]);
							}
						}
					}
				}  
				count = list.size();
				if(count > 0)
				{
					result = new String[count];
					for(int i = 0; i < count; i++)
					{
						result[i] = list.get(i);
					}
					return result;
				}
			}
		}
		return null;  
    } 
	

	/**
	 * Same scan for ".tur" files in NaviHelper.tourDir, but the names are stored lowercased.
	 */
	public String[] listTurFiles() 
	{  
		String[] result;
		if(NaviHelper.isSdCardMounted())
		{
			File home = new File(NaviHelper.tourDir);  
			ArrayList<String> list = new ArrayList<String>();  
			if (home != null) 
			{
				String[] files = home.list();  
				int count = 0;
				if (files != null) 
				{
					for (count = 0; count < files.length; count ++) 
					{
						File file = new File(home.getPath()+"/"+files[count]);
						if(file.isFile())
						{
							String lowerName = files[count].toLowerCase();
							if(lowerName.endsWith(".tur"))
							{
								list.add(lowerName);
							}
						}
					}
				}  
				count = list.size();
				if(count > 0)
				{
					result = new String[count];
					for(int i = 0; i < count; i++)
					{
						result[i] = list.get(i);
					}
					return result;
				}
			}
		}
		return null;  
    } 
	
	/**
	 * Files ending in ".hxc" are listed as their names, folders as "name|0", and outside the root
	 * a "..|1" entry is put first; openHxcItem reads these suffixes. Returns null only when
	 * storage is not mounted; an empty folder at the root gives an empty array.
	 */
	public String[] listHxcFiles() 
	{  
		String[] result = null;
		if(NaviHelper.isSdCardMounted())
		{
			File home = new File(currentDir);  
			ArrayList<String> list = new ArrayList<String>();  
			if (home != null) 
			{
				int count = 0;
				String[] files = home.list();  
				if (files != null) 
				{
					for (count = 0; count < files.length; count ++) 
					{
						File file = new File(home.getPath()+"/" + files[count]);
						if(file.isFile())
						{
							String lowerName = files[count].toLowerCase();
							if(lowerName.endsWith(".hxc"))
							{
								list.add(files[count]);
							}
						}
						else if(file.isDirectory())
						{
							list.add(files[count] + "|0");
						}
					}
				}  

				count = list.size();
				// Example: with rootDir "/storage/emulated/0" and currentDir
				// "/storage/emulated/0/DCIM", two entries yield an array of three with "..|1" at
				// index 0.
				boolean atRoot = currentDir.equals(rootDir);
				int aindex;
				if(!atRoot)
				{
					result = new String[count+1];
					aindex = 1;
					result[0] = "..|1";
				}
				else
				{
					result = new String[count];
					aindex = 0;
				}
				if(count > 0)
				{
					for(int i = 0; i < count; i++, aindex++)
					{
						result[aindex] = list.get(i);
					}
				}
			}
		}
		return result;  
    } 
	
	/**
	 * Same scan for ".trk" files in NaviHelper.dataDir, returning lowercased names, or null when
	 * none are found or storage is not mounted.
	 */
	public String[] listTrkFiles() 
	{  
		String[] result = null;
		if(NaviHelper.isSdCardMounted())
		{
			File home = new File(NaviHelper.dataDir);  
			ArrayList<String> list = new ArrayList<String>();  
			if (home != null) 
			{
				String[] files = home.list();  
				int count = 0;
				if (files != null) 
				{
					for (count = 0; count < files.length; count ++) 
					{
						File file = new File(home.getPath()+"/"+files[count]);
						if(file.isFile())
						{
							String lowerName = files[count].toLowerCase();
							if(lowerName.endsWith(".trk"))
							{
								list.add(lowerName);
							}
						}
					}
				}  
				count = list.size();
				if(count > 0)
				{
					result = new String[count];
					for(int i = 0; i < count; i++)
					{
						result[i] = list.get(i);
					}
				}
			}
		}
		return result;  
    } 
	
	/**
	 * Reads the list for the current mode from storage and sorts it; mode 4 leaves allItems as it
	 * is. Because onCreate calls this after restoreState, restored items are replaced by a fresh
	 * scan in every other mode.
	 */
	void loadItems()
	{
		switch(mode)
		{
		case 4:
			break;
		case 5:
			allItems = listTurFiles();break;
		case 100:
			allItems = listTrkFiles();break;
		case 101:
			allItems = listTrkFiles();break;
		case 110:
			allItems = listHxcFiles();break;
		default:
			allItems = listNavFiles();break;
		}
		sortItems();
	}
	
	@Override
	protected void onDestroy() 
    {  
        // Pairs with the registration in initViews, which runs during onCreate.
        this.unregisterReceiver(updateReceiver);    
        super.onDestroy();  
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is handed to BxHandler.handleBack with this activity and the value 2 instead of the
		// default behaviour.
		BxHandler.handleBack(FaviNavActivity.this, 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	void showHideKeyButton(boolean show)
	{
		// setup hide bar button
		Button btn = (Button)findViewById(R.id.btn_hide_key);
		btn.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The search button and the hide-keyboard button are shown or hidden together; the search
	 * button goes INVISIBLE and so keeps its layout space.
	 */
	void setSearchKeyVisible(boolean show)
	{
		// the search key goes with the hide bar button
		findViewById(R.id.btn_search).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		showHideKeyButton(show);
	}
	
	void hideSoftInput()
	{
		// hide the hide bar button
		showHideKeyButton(false);
		
		// The hidden state is set on the window, then the soft keyboard is also dismissed from the
		// search field's window token.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.getWindow().getAttributes().softInputMode = 
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		// hide input panel besides
		EditText searchEdit = (EditText) this.findViewById(R.id.ed_search);
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 
        				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Chooses the title from mode, and for other modes from navType and webSearch; navType 2 also
	 * hides the edit button.
	 */
	void initTitle()
	{
		TextView title = (TextView)findViewById(R.id.tv_title_name);
		switch(mode) 
		{
		case 5: title.setText("攻略收藏"); break; 
		case 4: title.setText("景区收藏"); break; 
		case 100: title.setText("选择足迹"); break; 
		case 101: title.setText("上传足迹"); break;
		default:
			String titleText = "普通导航收藏";
			switch(navType)
			{
			default:
				if(webSearch)
				{
					titleText = "网上查找普通导航结果";
				}
				break;
			case 2:
				if(webSearch)
				{
					titleText = "网上查找影集结果";
				}
				else
				{
					titleText = "";
				}
				((Button)findViewById(R.id.btn_title_makenav)).setVisibility(View.GONE);
				break;
			case 3:
				titleText = webSearch ? "网上查找导游结果" : "导游收藏";
				break;
			}
			title.setText(titleText);
		    break; 
		}
		sortItems();
	}
	 
	private void selectTrack(String file)
	{
	}  
	
	private void uploadTrack(String file)
	{
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favinavlist);
		
		// currentDir and rootDir are set before restoreState, which overrides currentDir only when
		// the Bundle holds one.
		currentDir = CameraHub.externalRootDir;
		rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		if(savedInstanceState != null)
		{
			restoreState(savedInstanceState);
		}
		else
	    {
			Intent intent = getIntent();
			// Defaults when the intent lacks extras: mode 1, navType 1, area id 0, serial 0.
			mode = intent.getByteExtra(CameraHub.typeKey, (byte)1);
			pickPath = intent.getStringExtra(CameraHub.actionKey);
			navType = intent.getIntExtra(CameraHub.dirTypeKey, 1);
			locationInfo = findLocation(intent.getShortExtra(CameraHub.areaIdKey, (short)0), 
					intent.getIntExtra(CameraHub.userIdKey, 0));
	    }
		
		Button btn = (Button)findViewById(R.id.btn_hide_key);
		btn.setOnClickListener(new FaviNavClickListener(this));
		
		// Must follow the restore or intent read, since the list source depends on mode, navType
		// and currentDir.
		loadItems();
        initViews();
        // setup input text
        EditText searchEdit = (EditText) findViewById(R.id.ed_search);
        searchEdit.clearFocus();
        searchEdit.setOnClickListener(new FaviNavButtonListener(this));
        searchEdit.setOnEditorActionListener(new FaviNavEditorActionListener(this));
        View searchBtn = findViewById(R.id.btn_search);
        searchBtn.setOnClickListener(new FaviNavSearchClickListener(this));
        // add textchanged listener
        searchEdit.addTextChangedListener(new FaviNavSearchTextWatcher(this));
    	// The search button stays hidden until the search field asks for it through
    	// setSearchKeyVisible.
    	searchBtn.setVisibility(View.INVISIBLE);
    	
        //hide edit panel
        hideSoftInput();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, 
    				View view, int position, long id) 
    {
		switch(mode)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
			// Web results are expected as "a|b/c"; the part after "/" in the field after "|" is
			// handed to downloadAsync, and the handler receives the outcome with what value 2. The
			// tap ends here, with no open or result.
			if(webSearch)
			{
				String[] webFields = NaviHelper.splitString(
						NaviHelper.splitString(visibleItems[position], "|")[1], "/");
				if(webFields != null && webFields.length > 1)
				{
					NaviHelper.downloadAsync(CameraHub.folderForType(navType), 
							CameraHub.spdFolder, 
							webFields[1],
							handler, 
							2, 
							null, 0, 0, 200, false,
							null, 0, null);
				}
				break;
			}
			else
			{
				// A non-empty pickPath means the caller wants the chosen name back rather than the
				// file opened.
				if(pickPath != null && pickPath.length() > 0)
				{
					sendResult(visibleItems[position]);
					break;
				}
			}
			// The tapped file is passed to navSettings.checkFile for the navType folder, then
			// opened, and the activity closes.
			NaviHelper.navSettings.checkFile(CameraHub.folderForType(navType), visibleItems[position], true);
			openNavItem(visibleItems[position]);
			break;
		case 100:
			selectTrack(visibleItems[position]);
			break;
		case 101:
			uploadTrack(visibleItems[position]);
			break;
		case 110:
			openHxcItem(visibleItems[position]);
			break;
		}
    }

	
	@Override
	protected void onSaveInstanceState(Bundle outstate)
	{
		// Saves everything restoreState reads back. The search text goes under passwordKey and
		// currentDir under fileNameKey.
		outstate.putBoolean(CameraHub.editKey, editMode);
		outstate.putInt(CameraHub.dirTypeKey, navType);
		outstate.putString(CameraHub.actionKey, pickPath);
		outstate.putByte(CameraHub.typeKey, mode);
		if(locationInfo != null)
		{
			outstate.putShort(CameraHub.areaIdKey, locationInfo.recordId);
			outstate.putInt(CameraHub.userIdKey, locationInfo.serial);
		}
		else
		{
			outstate.putShort(CameraHub.areaIdKey, (short)-1);
		}
		
		outstate.putStringArray(CameraHub.itemsKey, allItems);
		outstate.putStringArray(CameraHub.filterItemsKey, visibleItems);
		outstate.putBoolean(CameraHub.searchOnNetKey, webSearch);
		outstate.putString(CameraHub.passwordKey, searchText);
		outstate.putString(CameraHub.fileNameKey, currentDir);
		super.onSaveInstanceState(outstate);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);	
		restoreState(savedInstanceState);
		initViews();
	}
	
	/**
	 * Reads back what onSaveInstanceState wrote; navType and mode default to 1 and a missing area
	 * id to -1, which skips the lookup.
	 */
	void restoreState(Bundle state)
	{
		editMode = state.getBoolean(CameraHub.editKey);
		navType = state.getInt(CameraHub.dirTypeKey, 1);
		pickPath = state.getString(CameraHub.actionKey);
		mode = state.getByte(CameraHub.typeKey, (byte)1);
		
		allItems = state.getStringArray(CameraHub.itemsKey);
		visibleItems = state.getStringArray(CameraHub.filterItemsKey);
		locationInfo = findLocation(state.getShort(CameraHub.areaIdKey, (short)-1), 
				state.getInt(CameraHub.userIdKey, 0));
		
		searchText = state.getString(CameraHub.passwordKey);
		webSearch = state.getBoolean(CameraHub.searchOnNetKey);
		currentDir = state.getString(CameraHub.fileNameKey, currentDir);
	}
	
	/**
	 * Entries without "|" are files and are returned with their folder. "|1" moves up one level and "|0" descends
	 * into the named folder.
	 */
	void openHxcItem(String file)
	{
		String[] fields = NaviHelper.splitString(file, "|");
		if(fields == null || fields.length <= 1)
		{
			sendResult(currentDir+"/"+file);
		}
		else
		{
			// "|1" moves up: currentDir is cut at its last '/', so "/storage/emulated/0/DCIM"
			// becomes "/storage/emulated/0". When the only '/' is at index 0 it stays unchanged.
			int goUp = fields[1].equals("1") ? 1 : 0;
			if(goUp != 0)
			{
				int slash = currentDir.length() - 1;
				for(; slash >= 0; slash --)
				{
					if(currentDir.charAt(slash) == '/')
					{
						break;
					}
				}
				if(slash > 0)
				{
					currentDir = currentDir.substring(0, slash);
				}
			}
			else
			{
				// Descends by appending the folder name and normalising it to an absolute path.
				currentDir = new File(currentDir+"/"+fields[0]).getAbsolutePath();
			}
			loadItems();
			
			EditText searchEdit = (EditText) findViewById(R.id.ed_search);
			// After moving, the current search text is applied again to the new folder's list so
			// the filter survives navigation.
			String text = searchEdit.getText().toString();
			if(text.length() > 0)
			{
				visibleItems = filterItems(text);
			}
			else
			{
				visibleItems = allItems;
			}
			if(listAdapter != null)
			{
				listAdapter.setData(visibleItems, mode, navType, webSearch);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
