/*
 * Exposes a file entity to scripts as "File". src and name read and write the attached FileEntity,
 * giving null or doing nothing when there is none. Scripts register callback function names.
 * uploadCallback calls its function with no arguments on the calling thread, and downloadCallback
 * posts to the activity's handler and passes the result code. Both look the function up in the
 * global scope and report errors through showJSError.
 */
package jp.co.cylano.ht.script;

import jp.co.cylano.entity.FileEntity;
import jp.co.cylano.ht.activity.logicactivity.HTActivity;
import jp.co.cylano.ht.ui.FileUI;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class JSFile extends JSEntity {
	public FileEntity entity;
	public FileUI fileUI;
	@JSGetter
	public String getSrc(){
		return entity==null?null:entity.getFileSrc();
	}
	@JSSetter
	public void setSrc(String src){
		
		// For example, "a.jpg;b.jpg" becomes "a.jpg" for any entity type other than 2. A src
		// without ';' is kept whole.
		String[] vs=src.split(";");
		// only type 2 keeps the full ";"-separated list
		if(vs.length>1&&entity!=null&&entity.getType()!=2) src=vs[0];
		if(entity!=null) {
			entity.setFileSrc(src);
		}
		
	}
	@JSGetter
	public String getName(){
		return entity==null?null:entity.getFileName();
	}
	@JSSetter
	public void setName(String name){
		if(entity!=null) entity.setFileName(name);
	}
	public String onUploadFinished,onDownloadFinished;
	@JSFunction
	public void setOnUploadFinished(String value){
		onUploadFinished=value;
	}
	@JSFunction
	public void setOnDownloadFinished(String value){
		onDownloadFinished=value;
	}
	public void uploadCallback(){
		// Both a name and a FileUI are required, because the activity and global scope come from
		// the FileUI's context.
		if(onUploadFinished==null||"".equals(onUploadFinished)) return ;
		if(fileUI==null) return ;
		final HTActivity activity=(HTActivity) fileUI.getContext();
		boolean entered = false;
		try {
			Context ctx = Context.getCurrentContext();
			if (ctx == null) {
				ctx = Context.enter();
				entered = true;
			}

			Scriptable globe = activity.jsExecution.getGlobe();
			Function function = (Function) globe.get(onUploadFinished, globe);
			if (function != null) {
				function.call(ctx, globe, globe, new Object[] {});
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.jsExecution.showJSError(e.getMessage());
		} finally {
			if (entered) Context.exit();
		}
		
	}
	@JSFunction
	public void downloadCallback(final int result){
		if(onDownloadFinished==null||"".equals(onDownloadFinished)) return ;
		if(fileUI==null) return ;
		final HTActivity activity=(HTActivity) fileUI.getContext();
		// The script runs later on the handler's thread, so this method returns before the
		// callback does.
		activity.hander.post(new Runnable() {
			
			@Override
			public void run() {
				boolean entered = false;
				try {
					Context ctx = Context.getCurrentContext();
					if (ctx == null) {
						ctx = Context.enter();
						entered = true;
					}

					Scriptable globe = activity.jsExecution.getGlobe();
					Function function = (Function) globe.get(onDownloadFinished, globe);
					if (function != null) {
						function.call(ctx, globe, globe, new Object[] {result});
					}
				} catch (Exception e) {
					e.printStackTrace();
					activity.jsExecution.showJSError(e.getMessage());
				} finally {
					if (entered) Context.exit();
				}

			}
		});
		
	}
	@Override
	public String getClassName() {
		return "File";
	}
	

}
