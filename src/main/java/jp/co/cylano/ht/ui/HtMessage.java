/*
 * A LinearLayout that carries a MessageEntity for the HtView contract, reporting zero for every
 * adjustment and coordinate.
 */
package jp.co.cylano.ht.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.cylano.entity.MessageEntity;

public class HtMessage extends LinearLayout implements HtView {
	private MessageEntity me;

	public HtMessage(Context context, MessageEntity messageEntity) {
		super(context);
		me = messageEntity;
	}

	public MessageEntity getMe() {
		return me;
	}

	public void setMe(MessageEntity me) {
		this.me = me;
	}

	@Override
	public int getAdjustX() {
		return 0;
	}

	@Override
	public int getAdjustY() {
		return 0;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getXcorrd() {
		return 0;
	}

	@Override
	public int getYcorrd() {
		return 0;
	}

}
