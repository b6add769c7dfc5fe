// Stand-in for the Tapjoy SDK's TapjoyViewNotifier (an offer wall, an ad service; not served).
package com.tapjoy;

public interface TapjoyViewNotifier
{
	void viewWillOpen(int viewType);
	void viewWillClose(int viewType);
	void viewDidOpen(int viewType);
	void viewDidClose(int viewType);
}
