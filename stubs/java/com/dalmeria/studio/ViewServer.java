package com.dalmeria.studio;

import android.app.Activity;

/**
 * Stand-in for the device tools' hierarchy-viewer server, which these machines lack.
 * DalmeriaActivity registers its windows with it at debug level 7; it serves nothing.
 */
public class ViewServer
{
	private static final ViewServer sServer = new ViewServer();

	public static ViewServer get(Activity activity)
	{
		return sServer;
	}

	public void addWindow(Activity activity)
	{
	}

	public void removeWindow(Activity activity)
	{
	}

	public void setFocusedWindow(Activity activity)
	{
	}
}
