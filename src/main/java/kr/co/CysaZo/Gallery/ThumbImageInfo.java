/*
 * One gallery entry. id holds the media row's _id as text, data holds its file path, and
 * checkedState holds whether the user picked it.
 */
package kr.co.CysaZo.Gallery;

public class ThumbImageInfo
{
	public String id;
	public String data;
	public boolean checkedState;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getData() { return data; }
	public void setData(String data) { this.data = data; }

	public boolean getCheckedState() { return checkedState; }
	public void setCheckedState(boolean checkedState) { this.checkedState = checkedState; }
}
