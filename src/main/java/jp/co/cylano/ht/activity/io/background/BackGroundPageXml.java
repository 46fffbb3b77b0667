/*
 * Scans the components of an already parsed page and reports the outcome of a background request
 * to the BackGroundManager singleton. The first MessageEntity ends the scan and reports failure,
 * and its text is shown through the context activity. A ButtonEntity of type 17 ends the scan and
 * reports success with "func". A SettingEntity named _SN (trimmed, any case) passes its value to
 * SocketClient.set_sn. If neither a message nor such a button appears, success is reported with
 * "nothing".
 */
package jp.co.cylano.ht.activity.io.background;

import android.content.Context;

import java.util.List;

import jp.co.cylano.entity.ButtonEntity;
import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.MessageEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.SettingEntity;
import jp.co.cylano.ht.activity.imp.ActivityDataMethodImpl;
import jp.co.cylano.ht.activity.io.SocketClient;

public class BackGroundPageXml {
	
	PageEntity entity;
	
	Context context;
	
	public BackGroundPageXml(PageEntity entity,Context context) {
		super();
		this.entity = entity;
		this.context = context;
	}

	public void parsePage(){
		List<Components> componentsList = entity.getComponentsList();
		// -1 means neither a message nor a function button was met, which selects the final
		// "nothing" branch.
		int type = -1;
		MessageEntity messageEntity = null;
		for(Components components:componentsList){
			if(components instanceof MessageEntity){
				type = 1;
				messageEntity = (MessageEntity) components;
				// Components after the first message are not examined, so an _SN setting placed
				// after it is not stored.
				break;
			}else if(components instanceof SettingEntity){
				SettingEntity setting_entity = (SettingEntity)components;
				String setting_name = setting_entity.getName();
				String value = setting_entity.getValue();
				if("_SN".equalsIgnoreCase(setting_name.trim())){
					SocketClient.getInstall().set_sn(value);
				}
				continue;
			}else if(components instanceof ButtonEntity){
				ButtonEntity button = (ButtonEntity) components;
				// type 17 marks a function button
				if(button.getType() == 17){
					type = 2;
					break;
				}
			}
		}
		if(type == 1){
			BackGroundManager.getInstall().doResult(false,null);
			// The context given to the constructor must implement ActivityDataMethodImpl, or this
			// cast throws.
			ActivityDataMethodImpl activity = (ActivityDataMethodImpl) context;
			if(activity != null){
				activity.showMessageByActivity("", 0, messageEntity.getValue());
			}
		}else if(type == 2){
			BackGroundManager.getInstall().doResult(true, "func");
		}else{
			BackGroundManager.getInstall().doResult(true, "nothing");
		}
	}
}
