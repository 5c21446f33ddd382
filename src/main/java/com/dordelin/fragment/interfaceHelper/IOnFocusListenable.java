package com.dordelin.fragment.interfaceHelper;

/**
 * Lets a fragment or helper receive window focus changes passed on by its host activity.
 */
public interface IOnFocusListenable {
	public void onWindowFocusChanged(boolean hasFocus);
}
