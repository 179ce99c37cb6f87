/*
 * Relays broadcasts to the map activity it was built with: a location action moves the map's
 * location marker to the activity's own position, other CameraHub actions reinitialise the
 * activity, close it or draw one guide stop, and two plain error actions show toasts.
 */
package com.tortarix.hxcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.map.MyLocationData;
import com.tortarix.navigation.NaviHelper;

class MapBroadcastReceiver extends BroadcastReceiver
{
	final BDMapActivity mapActivity;

	MapBroadcastReceiver(BDMapActivity activity)
	{
		mapActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
        // CameraHub actions match ignoring case, while the two error strings further down must
        // match exactly.
        if (action.equalsIgnoreCase(CameraHub.locAction))
        {
        	if (mapActivity.ownPosition != null)
        	{
        		// Positions are integers scaled by 100000, with latitude stored negated: y =
        		// -3990000 and x = 11640000 give latitude 39.9 and longitude 116.4. Direction
        		// doubles the low byte of heading, so heading 45 gives 90.
        		MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mapActivity.ownPosition.accuracy)
                .direction(2*(mapActivity.ownPosition.heading & 0xFF))
                .latitude(-mapActivity.ownPosition.y / 100000.0)
                .longitude(mapActivity.ownPosition.x / 100000.0)
                .build();
        		mapActivity.map.setMyLocationData(locData);
        		// started makes only the first fix after it is set recentre the map; clearing it
        		// first means later fixes just move the marker.
        		if (mapActivity.started)
        		{
        			mapActivity.started = false;
            		mapActivity.animateToPoint(mapActivity.ownPosition.y, mapActivity.ownPosition.x);
        		}
        	}
        }
        else if (action.equalsIgnoreCase(CameraHub.routeAction))
        {
        	// nothing to do for this action
        }

        else if (action.equalsIgnoreCase(CameraHub.bdmiAction))
        {
        	mapActivity.initFromIntent(intent);
        }
        else if (action.equalsIgnoreCase(CameraHub.clbdAction)) 
        {
			mapActivity.closeScreen();
		}
        else if (action.equalsIgnoreCase(CameraHub.drawPoiAction)) 
        {
			short index = intent.getShortExtra("index", (short) 0);
			short pngIndex = intent.getShortExtra("pngindex", (short) 0);
        	// index is checked against count before guideManager.stops is read.
        	if (index< NaviHelper.navSettings.guideManager.count)
        		NaviHelper.navSettings.guideManager.stops[index].draw(mapActivity, mapActivity.map, NaviHelper.labelEntry, mapActivity.mapBounds, NaviHelper.naviDir, index, mapActivity.handler, false, mapActivity.needsRefresh, pngIndex, mapActivity.scaleX, mapActivity.scaleY);
		}

        else if (action.equals("permission check error"))
        {
        	// A value of -1 from getNetworkType picks the network-off toast; any other value
        	// reports a map key check error.
        	if (NetworkUtil.getNetworkType(context) == -1)
        		NaviHelper.showToast("没有打开网络", (byte) 120, 1);
        	else
        		NaviHelper.showToast("地图密钥验证出错!", (byte) 95, 1);
        }
        else if (action.equals("network error"))
    	{
			NaviHelper.showToast("网络出错", (byte) 95, 1);
    	}
	}

}
