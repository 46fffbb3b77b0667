/*
 * A table cell with a width, its own bgcolor and a list of the UIComponents it contains. Like
 * TableRowEntity, it overrides the colour getter and setter, so the colour lives in this class's
 * field.
 */
package jp.co.cylano.entity;

import java.util.List;

public class TdEntity extends UIComponents
{
	private int width;
	private byte[] bgcolor;
	private List<UIComponents> componentList;
	
	public int getWidth()
	{
		return width;
	}
	public void setWidth(int width)
	{
		this.width = width;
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
	public List<UIComponents> getComponentList()
	{
		return componentList;
	}
	public void setComponentList(List<UIComponents> componentList)
	{
		this.componentList = componentList;
	}
}
