/*
 * Static entry points through which the host feeds the navigator and controls its view.
 * updateLocation copies each fix into one shared Style record, ticks NaviHelper timers for the
 * seconds elapsed, records the track, recenters on a countdown, passes accurate fixes to onGpsFix,
 * informs navSettings, stores the fix as gpsPrevious and redraws. The other methods forward to
 * NaviHelper.
 */
package com.tortarix.navigation;

import android.graphics.Point;

public class NavController {
    /**
     * Reused for every fix; a time of 0 means no earlier fix, so the first call ticks no timers.
     */
    private static Style state = new Style();

    /**
     * Last index of the "^"-separated road names, or -1 when there are none; AudioPlayer.next uses
     * it as its wrap bound.
     */
    public static int getLastTrackIndex() {
        String[] names = NaviHelper.splitString(NaviHelper.navSettings.roadNames, "^");
        if (names != null && names.length > 0) {
            return names.length - 1;
        }
        return -1;
    }

    public static void updateLocation(int posX, int posY, int time, float speed, byte heading, float accuracy) {
        // the hint cooldowns count down once for each second since the last fix
        for (int seconds = NavController.state.time > 0 ? Math.min(time - NavController.state.time, 600) : 0; seconds > 0; seconds--) {
            NaviHelper.decrementTimers();
        }
        NavController.state.y = posY;
        NavController.state.x = posX;
        NavController.state.time = time;
        NavController.state.speed = speed;
        NavController.state.heading = heading;
        NavController.state.level = 8;
        NavController.state.accuracy = accuracy;
        if (NaviHelper.trackRecording) {
            NaviHelper.writeTrackRecord(state);
        }
        // The countdown restarts at 6, so the anchor is recentered on the first fix and then on
        // every 7th call.
        if (NaviHelper.centerCountdown <= 0) {
            NaviHelper.centerCountdown = 6;
            if (NaviHelper.mapScaleRatio < 0.25) {
                NaviHelper.mapScaleRatio = 0.25;
            }
            NaviHelper.anchorPoint.x = NavController.state.x;
            NaviHelper.anchorPoint.y = NavController.state.y;
            // Treats y in units where 1.8E7 is half a turn: y = 9,000,000 gives cos(π/2), about 0.
            NaviHelper.cosLatitude = Math.cos(NavController.state.y / 1.8E7 * 3.1415926);
        } else {
            --NaviHelper.centerCountdown;
            int x = NaviHelper.anchorPoint.x;
            int y = NaviHelper.anchorPoint.y;
            NaviHelper.anchorPoint.x = NavController.state.x;
            NaviHelper.anchorPoint.y = NavController.state.y;
            NaviHelper.anchorPoint.x = x;
            NaviHelper.anchorPoint.y = y;
        }
        // Cleared first so only a fix accepted by onGpsFix on this call sets the hold time.
        NaviHelper.fixAccepted = false;
        // Fixes with accuracy of 20 or more skip onGpsFix.
        if (accuracy < 20.0f) {
            NaviHelper.onGpsFix(state);
        }
        if (NaviHelper.fixAccepted) {
            NaviHelper.fixHoldTime = 3000;
        }
        Point point = new Point();
        point.x = NavController.state.x;
        point.y = NavController.state.y;
        NaviHelper.navSettings.onViewAttached(NaviHelper.appContext, point);
        // Copied after all consumers ran, so they still see the earlier fix in gpsPrevious.
        NaviHelper.copyGpsInfo(NaviHelper.gpsPrevious, state);
        if (NaviHelper.surfaceView != null) {
            NaviHelper.surfaceView.invalidate();
        }
    }

    /**
     * Stores screen size and density for later drawing.
     */
    public static void setViewport(int x, int y, int width, int height, float density) {
        NaviHelper.screenHeight = height;
        NaviHelper.screenWidth = width;
        NaviHelper.density = density;
    }

    public static void speak(String text) {
        NaviHelper.initDirectories(text);
    }

    public static boolean isReady() {
        return true;
    }

    public static void refresh() {
        NaviHelper.resetCenter();
    }

    public static void showMessage(String message) {
        NaviHelper.showToast(message, (byte)120, 1);
    }
}
