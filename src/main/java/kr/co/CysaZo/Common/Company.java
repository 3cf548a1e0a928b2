/*
 * Returns a new UrlAction on every call, so each caller must run Init on its own copy.
 */
package kr.co.CysaZo.Common;

public class Company
{
	public UrlAction getUrlAction()
	{
		return new UrlAction();
	}
}
