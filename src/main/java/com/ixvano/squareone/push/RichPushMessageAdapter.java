package com.ixvano.squareone.push;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.urbanairship.richpush.RichPushMessage;

import java.util.List;

/**
 * Adapter over the rich push inbox messages (the type of Notice's adapter field).
 */
public class RichPushMessageAdapter extends ArrayAdapter<RichPushMessage> {

	public RichPushMessageAdapter(Context context, int layout, List<RichPushMessage> messages) {
		super(context, layout, messages);
	}
}
