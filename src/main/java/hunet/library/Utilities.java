/*
 * Builds the device suffix "(MODEL; Android RELEASE)" from Build, which the course screen appends
 * to its user agent.
 */
package hunet.library;

import android.os.Build;

public class Utilities
{
	public static String getAgentString()
	{
		return "(" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
	}
}
