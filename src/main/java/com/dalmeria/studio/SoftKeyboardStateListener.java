package com.dalmeria.studio;

/**
 * Told by DalmeriaActivity.setSoftKeyboardStateListener whether the soft keyboard is shown.
 */
public interface SoftKeyboardStateListener
{
	void onShow();

	void onHide();
}
