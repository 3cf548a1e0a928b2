/*
 * Base activity for subclasses. It gives them a Company, a null-tolerant bundle lookup, one
 * progress dialog at a time, and a hook that runs once after the first resume.
 */
package kr.co.CysaZo.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import kr.co.CysaZo.Common.Company;

public class BaseActivity extends Activity
{
	public Company company = new Company();
	public ProgressDialog progressDialog;
	public boolean firstResumed = false;

	@Override
	public void onResume()
	{
		super.onResume();

		// The flag belongs to the instance, so a recreated activity runs onFirstResume again,
		// while later resumes of the same instance skip it.
		if (firstResumed == false) {
			firstResumed = true;
			onFirstResume();
		}
	}

	public void onFirstResume()
	{
	}

	public Company getCompany()
	{
		return company;
	}

	public String getBundleValue(Bundle bundle, String key, String defaultValue)
	{
		if (bundle == null) return defaultValue;
		return bundle.getString(key, defaultValue);
	}

	public void ShowDialog(Context context, String message, boolean cancelable)
	{
		// Dismisses any dialog still showing first, so at most one is visible and the field always
		// points at the newest.
		HideDialog();
		progressDialog = ProgressDialog.show(context, "", message, true, cancelable);
	}

	public void HideDialog()
	{
		// Does nothing when no dialog was ever shown or it is already closed. The field keeps its
		// old reference either way.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
