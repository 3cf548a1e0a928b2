/*
 * Writes one entry to the device log under the LogSendManager tag. The entry joins the title, the
 * message and the extra map's toString with spaces.
 */
package hunet.log;

// Stand-in for the log server, which is outside this project: entries go to the device log.

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LogSendManager
{
	public static final String TAG = "LogSendManager";

	public static void sendLog(Context context, String level, String title, String msg, Map<String, String> extra)
	{
		String entry = title + " " + msg + " " + extra;

		// Only the exact level _WARN_ logs as a warning. Any other level, null included, logs at
		// debug, and the course tests count these by level.
		if ("_WARN_".equals(level)) {
			Log.w(TAG, entry);
		} else {
			Log.d(TAG, entry);
		}
	}
}
