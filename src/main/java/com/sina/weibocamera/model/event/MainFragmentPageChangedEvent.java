/*
 * Carries one flag telling whether the page now shown is the profile page.
 */
package com.sina.weibocamera.model.event;

public class MainFragmentPageChangedEvent {
	public boolean isProfilePage = false;

	public MainFragmentPageChangedEvent(boolean isProfile) {
		isProfilePage = isProfile;
	}
}
