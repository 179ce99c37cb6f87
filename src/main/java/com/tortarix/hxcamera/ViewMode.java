/*
 * Eight view modes, including login and logout variants for view and camera.
 */
package com.tortarix.hxcamera;

public enum ViewMode {
	editpic, operpic, camera, login_view, login_camera, logout_view, logout_camera, share
}
