/*
 * Reads the need_show_mobile_data_warn_popup flag from the app's boolean resources, so each
 * resource set can choose its own value.
 */
package hunet.custom;

import android.content.Context;

import kr.co.CysaZo.R;

public class CompanyCustomAction
{
	public static boolean isNeedShowMobileDataWarnPopup(Context context)
	{
		return context.getResources().getBoolean(R.bool.need_show_mobile_data_warn_popup);
	}
}
