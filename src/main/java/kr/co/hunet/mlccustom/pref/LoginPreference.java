/*
 * Reads the company sequence number from the private LoginPreference preferences file, or 0 when
 * it was never stored.
 */
package kr.co.hunet.mlccustom.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreference
{
	public SharedPreferences preferences;

	public LoginPreference(Context context)
	{
		preferences = context.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE);
	}

	public int getCompanySeq()
	{
		return preferences.getInt("company_seq", 0);
	}
}
