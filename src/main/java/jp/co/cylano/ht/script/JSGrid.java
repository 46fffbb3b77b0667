/*
 * Exposes a Grid widget to scripts as "Grid". Cells are EditTexts in grid.getGrid_et(), keyed
 * "row,column" and counting from 1. The x argument is the column, y is the row, and 0 means every
 * row or column. Colour strings are parsed on the calling thread, so a bad one throws before
 * anything changes, while widget updates go through runOnUiThread.
 */
package jp.co.cylano.ht.script;

import android.graphics.Color;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;

import jp.co.cylano.ht.ui.Grid;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSGrid extends JSEntity {



	public Grid grid;

	private String bgcolor,fgcolor;

	@JSConstructor
	public JSGrid() {
		super();
	}

	@JSGetter
	public String getBgcolor() {
		// Reads the bytes stored on the grid entity rather than the bgcolor field; setBgcolor
		// keeps both in step.
		return new String((grid.getGe().getBgcolor()));
	}
	@JSSetter
	public void setBgcolor(final String bgcolor) {
		final int color = Color.parseColor(bgcolor);
		this.bgcolor=bgcolor;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The colour is kept as bytes on the entity and applied to every cell.
				grid.getGe().setBgcolor(bgcolor.getBytes());
				Iterator<String> evalue=grid.getGrid_et().keySet().iterator();
				while(evalue.hasNext()){
					String x=evalue.next();
					grid.getGrid_et().get(x).setBackgroundColor(color);
				}
			}
		});
		
	}
	@JSGetter
	public String getFgcolor() {
		return new String(grid.getGe().getFgcolor());
	}
	@JSSetter
	public void setFgcolor(final String fgcolor) {
		final int color = Color.parseColor(fgcolor);
		this.fgcolor=fgcolor;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				grid.getGe().setFgcolor(fgcolor.getBytes());
				Iterator<String> evalue=grid.getGrid_et().keySet().iterator();
				while(evalue.hasNext()){
					String x=evalue.next();
					grid.getGrid_et().get(x).setTextColor(color);
				}

			}
		});
		
	}
	@JSFunction
	public void setCellBgcolor(final int x, final int y, final String bgcolor) {
		// (0,0) recolours the whole grid. y 0 matches keys ending ",x", which is column x in every
		// row, and x 0 matches keys starting "y,", which is row y. For x=3 and y=0, "1,3" and
		// "2,3" match, but "1,13" does not.
		if(y==0&&x==0) {setBgcolor(bgcolor);return;}
		final int color = Color.parseColor(bgcolor);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Set<String> keysSet=grid.getGrid_et().keySet();
				if(y==0){
					for(String key:keysSet){
						if(key.endsWith(","+x)){
							EditText editText=grid.getGrid_et().get(key);
							if (editText != null) {
								editText.setBackgroundColor(color);
							}
						}
					}
				}else if(x==0){
					for(String key:keysSet){
						if(key.startsWith(y+",")){
							EditText editText=grid.getGrid_et().get(key);
							if (editText != null) {
								editText.setBackgroundColor(color);
							}
						}
					}
				}else{
				
					String key=y + "," + x;
					EditText editText= grid.getGrid_et().get(key);
					if(editText!=null){
						editText.setBackgroundColor(color);
					}
				}
					
			}
		});

	}
	@JSFunction
	public void setCellFgcolor(final int x, final int y, final String fgcolor) {
		// Selects cells the same way as setCellBgcolor but changes the text colour.
		if(y==0&&x==0) {setFgcolor(fgcolor);return;}
		final int color = Color.parseColor(fgcolor);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Set<String> keysSet=grid.getGrid_et().keySet();
				if(y==0){
					for(String key:keysSet){
						if(key.endsWith(","+x)){
							EditText editText=grid.getGrid_et().get(key);
							if (editText != null) {
								editText.setTextColor(color);
							}
						}
					}
				}else if(x==0){
					for(String key:keysSet){
						if(key.startsWith(y+",")){
							EditText editText=grid.getGrid_et().get(key);
							if (editText != null) {
								editText.setTextColor(color);
							}
						}
					}
				}else{
				
					String key=y + "," + x;
					EditText editText= grid.getGrid_et().get(key);
					if(editText!=null){
						editText.setTextColor(color);
					}
				}
			}
		});
		
	}
	@JSFunction
	public void setCellValue(final int x, final int y, final String value) {
		// With y 0 the value is split on ';' down column x, and with x 0 it is split on ':' across
		// row y. For example, (2,0,"a;b") sets "1,2" to a and "2,2" to b. Parts beyond existing
		// cells are skipped.
		if(y==0&&x==0) {setValue(value);return;}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(y==0){
					String[] vs=value.split(";");
					for(int i=1;i<=vs.length;i++){
						EditText editText=grid.getGrid_et().get(i + "," + x);
						if(editText!=null) {
							editText.setText(vs[i-1]);
						}
					}
				}else if(x==0){
					String[] vs=value.split(":");
					for(int i=1;i<=vs.length;i++){
						EditText editText=grid.getGrid_et().get(y + "," + i);
						if(editText!=null) {
							editText.setText(vs[i-1]);
						}
					}
				}else {
					EditText editText=grid.getGrid_et().get(y + "," + x);
					if(editText!=null) {
						editText.setText(value);
					}
				}
			}
		});
		
	}
	@JSGetter
	public String getValue(){
		// Joins every cell's text row by row with no separator, reading on the calling thread, and
		// missing cells add nothing.
		String value="";
		for(int j=1;j<=grid.getGe().getRows();j++){
			for(int k=1;k<=grid.getGe().getCols();k++){
				EditText et=grid.getGrid_et().get(j + "," + k);
				if(et!=null) value+=et.getText().toString();
			}
		}
		return value;
	}
	@JSSetter
	public void setValue(final String value){
		runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// ';' separates rows and ':' separates columns, so "a:b;c" sets 1,1=a,
						// 1,2=b and 2,1=c, and cells not named keep their text.
						String vs[] = value.split(";");
						for (int j = 1; j <= vs.length; j++) {
							String vs2[] = vs[j - 1].split(":");
							for (int k = 1; k <= vs2.length; k++) {
								EditText et = grid.getGrid_et().get(j + "," + k);
								if (et != null)
									et.setText(vs2[k - 1]);
							}
						}
							
					}
				});
			}
		

	
	@Override
	public String getClassName() {
		return "Grid";
	}

}
