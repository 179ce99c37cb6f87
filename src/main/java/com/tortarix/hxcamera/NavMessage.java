/*
 * One chat message, rebuilt by parse from the text form that NavItem.saveMessages writes.
 */
package com.tortarix.hxcamera;

import com.tortarix.navigation.NaviHelper;

public class NavMessage {
	boolean outgoing, read;
	byte kind;
	int senderId;
	String body = "";

	/**
	 * Input with three or fewer ':' tokens leaves kind at -1 and body empty, and outgoing and read
	 * keep their earlier values. Non-numeric flag fields throw NumberFormatException.
	 */
	void parse(final String msgText) {
		int index;
		final String[] tokens = NaviHelper.splitString(msgText, ":");

		body = "";
		senderId = 0;
		kind = -1;
		if ((tokens == null) || (tokens.length <= 3))
			return;

		outgoing = (Integer.parseInt(tokens[0]) != 0);

		read = (Integer.parseInt(tokens[1]) != 0);

		kind = (byte) Integer.parseInt(tokens[2]);

		// The last field runs to the end of the line, so a body may hold ':'.
		final String last = msgText.substring(tokens[0].length() + tokens[1].length() + tokens[2].length() + 3);
		index = last.indexOf("|");
		// At least one character must come before '|'; otherwise senderId stays 0 and body stays
		// empty.
		if (index > 0) {
			senderId = Integer.parseInt(last.substring(0, index));
			body = last.substring(index + 1);
		}
	}
}
