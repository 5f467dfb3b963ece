/*
 * Smoothly scrolls a ScrollableContainer to a stored vertical offset when run, clamping negative
 * offsets to the top.
 */
package cn.org.bjca.anysign.android.api.core.UI;

class ScrollToRunnable implements Runnable {
	final ScrollableContainer target;
	final int scrollY;

	ScrollToRunnable(ScrollableContainer target, int y) {
		this.target = target;
		this.scrollY = y;
	}

	@Override
	public void run() {
		if (scrollY < 0)
			target.smoothScrollTo(0, 0);
		else
			target.smoothScrollTo(0, scrollY);
	}
}
