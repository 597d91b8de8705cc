package com.bravavel.pildoras.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tells its listener whether the soft keyboard shows: the window's content shrinks while it does.
 * Hiding the bottom bar changes only this layout's height, not the content's, so the answer does
 * not flip back.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	public interface Listener {
		public void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;
	private int fullHeight;
	private boolean keyboardShown = false;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int height = getRootView().findViewById(android.R.id.content).getHeight();
		fullHeight = Math.max(fullHeight, height);
		// A keyboard takes more than a quarter of the screen; only a change is told.
		boolean showing = fullHeight - height > fullHeight / 4;
		if (listener != null && showing != keyboardShown) {
			keyboardShown = showing;
			listener.onSoftKeyboardShown(showing);
		}
	}
}
