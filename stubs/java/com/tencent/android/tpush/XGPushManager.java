// Stand-in for XGPushManager of the Tencent XG push SDK, written for this project.
// The SDK is not part of this build, so this does nothing: the app only reports to it
// that an activity stopped, which affects XG's statistics, not the app.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	/** Does nothing (see above). */
	public static void onActivityStoped(Context context) {
	}
}
