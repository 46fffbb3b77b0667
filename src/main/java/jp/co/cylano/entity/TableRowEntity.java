/*
 * A table row with a height, a list of TdEntity cells and its own bgcolor field. The overridden
 * getter and setter keep the colour in this class rather than going through the UIComponents
 * versions.
 */
package jp.co.cylano.entity;

import java.util.List;

public class TableRowEntity extends UIComponents
{
	private int height;
	private byte[] bgcolor;
	private List<TdEntity> tdList;
	
	public int getHeight()
	{
		return height;
	}
	public void setHeight(int height)
	{
		this.height = height;
	}
	@Override
	public byte[] getBgcolor()
	{
		return bgcolor;
	}
	@Override
	public void setBgcolor(byte[] bgcolor)
	{
		this.bgcolor = bgcolor;
	}
	public List<TdEntity> getTdList()
	{
		return tdList;
	}
	public void setTdList(List<TdEntity> tdList)
	{
		this.tdList = tdList;
	}
}
