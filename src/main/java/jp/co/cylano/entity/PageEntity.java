/*
 * Holds one page's attributes and its list of Components, and answers three queries over that
 * list. getJSFiles, getBeforePageLoadSetting and getDataset each walk componentsList in order and
 * pick entries by type, and for SettingEntity also by name. Each returns null when the list was
 * never set and an empty list when nothing matches. Because the class is Serializable, every field
 * value, including whatever is put in cache, must itself be serializable for the page to be
 * written out.
 */
package jp.co.cylano.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cylano.ht.script.JSDataSet;

public class PageEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    private byte height;

    private byte dialog = 0x01;

    private byte width = 0x00;

    private String script;

    private Object cache;

    private byte bitmap;

    private String url;

    private byte[] fgcolor;

    private byte[] bgcolor;
    
    private CompareEntity compare;

    private List<Components> componentsList;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public byte getHeight()
    {
        return height;
    }

    public void setHeight(byte height)
    {
        this.height = height;
    }

    public byte getDialog()
    {
        return dialog;
    }

    public void setDialog(byte dialog)
    {
        this.dialog = dialog;
    }

    public byte getWidth()
    {
        return width;
    }

    public void setWidth(byte width)
    {
        this.width = width;
    }

    public String getScript()
    {
        return script;
    }

    public void setScript(String script)
    {
        this.script = script;
    }

    public Object getCache()
    {
        return cache;
    }

    public void setCache(Object cache)
    {
        this.cache = cache;
    }

    public byte getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(byte bitmap)
    {
        this.bitmap = bitmap;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public List<Components> getComponentsList()
    {
        return componentsList;
    }

    public void setComponentsList(List<Components> componentsList)
    {
        this.componentsList = componentsList;
    }

    public byte[] getFgcolor()
    {
        return fgcolor;
    }

    public void setFgcolor(byte[] fgcolor)
    {
        this.fgcolor = fgcolor;
    }

    public byte[] getBgcolor()
    {
        return bgcolor;
    }

    public void setBgcolor(byte[] bgcolor)
    {
        this.bgcolor = bgcolor;
    }

	public CompareEntity getCompare()
	{
		return compare;
	}

	public void setCompare(CompareEntity compare)
	{
		this.compare = compare;
	}
	
	/**
	 * Collects the value of each SettingEntity whose name is exactly ScriptFile. The match is
	 * case-sensitive, unlike in getBeforePageLoadSetting, and duplicate values are kept in list
	 * order.
	 */
	public List<String> getJSFiles(){
		if(this.componentsList == null ){
			return null;
		}
		List<String> jslist = new LinkedList<String>();
		for (Components components : componentsList)
		{
			if(components instanceof SettingEntity){
				SettingEntity se = (SettingEntity)components;
				if("ScriptFile".equals(se.getName())){
					jslist.add(se.getValue());
				}
			}
		}
		return jslist;
	}
	/**
	 * Names are compared ignoring case, so a setting named screen_act is returned too. The
	 * matching SettingEntity objects themselves go into the list, in componentsList order.
	 */
	public List<SettingEntity> getBeforePageLoadSetting(){
		if(this.componentsList == null ){
			return null;
		}
		List<SettingEntity> seList = new ArrayList<SettingEntity>();
		for (Components components : componentsList)
		{
			if(components instanceof SettingEntity){
				SettingEntity se = (SettingEntity)components;
				String name = se.getName();
				if("Screen_Act".equalsIgnoreCase(name) || 
						"Screen_Info".equalsIgnoreCase(name) ||
						"HalfRowMode".equalsIgnoreCase(name) ||
						"Keyboard_Control".equalsIgnoreCase(name) ||
						"DialogLocation".equalsIgnoreCase(name) ||
						"ButtonFocusDisable".equalsIgnoreCase(name)){
					seList.add(se);
				}
			}
		}
		return seList;
	}
	/**
	 * Each DatasetEntity becomes a new JSDataSet carrying its name, value and id. For example, a
	 * list of [SettingEntity, DatasetEntity A, DatasetEntity B] yields two JSDataSets, for A and
	 * then B, and the SettingEntity is skipped.
	 */
	public List<JSDataSet> getDataset(){
		if(this.componentsList == null ){
			return null;
		}
		List<JSDataSet> jslist = new LinkedList<JSDataSet>();
		for (Components components : componentsList)
		{
			if(components instanceof DatasetEntity){
				DatasetEntity de = (DatasetEntity)components;
				JSDataSet jsd = new JSDataSet();
				jsd.setName(de.getName());
				jsd.setValue(de.getValue());
				jsd.setId(de.getId());
				jslist.add(jsd);
			}
		}
		return jslist;
	}

}
