/*
 * Exposes a Hint widget to scripts as "Hint". play sets the application's good-or-bad hint flag to
 * true and passes the hint to the activity's disptachHint. findAttributeValueByName reads a field
 * of the hint's entity by reflection.
 */
package jp.co.cylano.ht.script;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import jp.co.cylano.entity.HintEntity;
import jp.co.cylano.ht.activity.logicactivity.BaseActivity;
import jp.co.cylano.ht.application.GlobeApplication;
import jp.co.cylano.ht.ui.Hint;

import org.mozilla.javascript.annotations.JSFunction;

public class JSHint extends JSEntity {
	public Hint hint;
	@Override
	public String getClassName() {
		return "Hint";
	}
	@JSFunction
	public void play(){
		if(hint==null) return ;
		BaseActivity baseActivity=(BaseActivity)hint.context;
		GlobeApplication ga=(GlobeApplication) baseActivity.getApplication();
		ga.setGoodOrBadHint(true);
		baseActivity.disptachHint(hint);
	}
	
	@JSFunction
	public String findAttributeValueByName(final String name){
		String value="";
		if(hint!=null&&hint.getHe()!=null){
			HintEntity he=hint.getHe();
			Field feild=null;
			Class clazz=he.getClass();
			try {
				// search the class hierarchy for the named field
				outer:while(clazz!=null){
					 try{
						 feild=clazz.getDeclaredField(name);
						 break outer;
					 }catch(NoSuchFieldException e){
						 clazz=clazz.getSuperclass();
					 }
				} 
				if(feild!=null){
					feild.setAccessible(true);
					if(feild.getType()==int.class||feild.getType()==byte.class||feild.getType()==String.class){
						Object object=feild.get(he);
						if(object!=null) value=object.toString();
					}else if(feild.getType()==byte[].class){
						GlobeApplication ga=(GlobeApplication) ((BaseActivity)hint.context).getApplication();
						Object object=feild.get(he);
						if(object!=null) value=new String((byte[])object, ga.getCode());
					}
					
				}else{
					System.out.println("The "+name+" property does not exist");
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return value;
		
	}

}
