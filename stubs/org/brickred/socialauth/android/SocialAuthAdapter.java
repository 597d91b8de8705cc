// Stand-in for SocialAuth's adapter: no sign-in service here, so nothing is posted.
package org.brickred.socialauth.android;

public class SocialAuthAdapter {
	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAll) {
	}
}
