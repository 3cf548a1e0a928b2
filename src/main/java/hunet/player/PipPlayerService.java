/*
 * Service with no binding and no behaviour of its own; the course screen only stops it when it
 * opens.
 */
package hunet.player;

// Stand-in for the picture-in-picture player, which is outside this project: the course screen only stops it.

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PipPlayerService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
