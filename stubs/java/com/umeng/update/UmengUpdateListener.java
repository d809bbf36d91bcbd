// Stand-in for the Umeng update SDK interface com.umeng.update.UmengUpdateListener: the answer of an
// update check (an UpdateStatus code; the response only for UpdateStatus.Yes).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse response);
}
