/*
 * Adapts PopupDialog to this app's popup resources: both constructors forward their arguments with
 * false as the fourth, and the overrides supply the template, content, message and button layout
 * ids. Title, cancel and footer ids return 0, the value Android uses for no resource
 * (Resources.ID_NULL).
 */
package com.dalmeria.bantrafficking;

import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.PopupDialog;

public class AppDialog extends PopupDialog
{
	public AppDialog(DalmeriaActivity pActivity, int pContent, Object pPositiveData, OnReadyListener pListener)
	{
		super(pActivity, pContent, pPositiveData, false, pListener);
	}
	
	public AppDialog(DalmeriaActivity pActivity, String pMessage, Object pPositiveData, OnReadyListener pListener)
	{
		super(pActivity, pMessage, pPositiveData, false, pListener);
	}
	
	@Override
	protected int getTemplateLayout()
	{
		return R.layout.z__popup;
	}
	
	@Override
	protected int getContentId()
	{
		return R.id.popup_content;
	}
	
	@Override
	protected int getTitleId()
	{
		return 0;
	}
	
	@Override
	protected int getMessageLayout()
	{
		return R.layout.z__popup_message;
	}
	
	@Override
	protected int getMessageId()
	{
		return R.id.popup_message;
	}
	
	@Override
	protected int getButtonLayout()
	{
		return R.layout.z__popup_button;
	}
	
	@Override
	protected int getCancelId()
	{
		return 0;
	}
	
	@Override
	protected int getFooterId()
	{
		return 0;
	}
}
