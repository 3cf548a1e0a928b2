/*
 * Turns the active network into a small state code, then maps that code to the text to show before
 * playback. Only the no-connection and mobile-data states get a message.
 */
package hunet.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PlayerMessageUtility
{
	// -1: no connection, 0: Wi-Fi, 2: another connected network, 4: mobile data
	public static int getNetworkSettings(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// A null active network and one that is not connected both count as -1.
		if (info == null || info.isConnected() == false) return -1;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return 0;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 4;
		// Any other connected type lands on 2, which getPlayMessage treats like Wi-Fi.
		return 2;
	}

	public static String getPlayMessage(Context context, int netState)
	{
		switch (netState) {
			case -1:
				return "네트워크에 연결되어 있지 않습니다. 연결 상태를 확인해 주세요.";
			case 4:
				return "모바일 데이터로 재생하면 요금이 부과될 수 있습니다. 재생하시겠습니까?";
			// For 0, 2 or any other code the result is the empty string, never null.
			default:
				return "";
		}
	}
}
