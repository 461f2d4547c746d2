package com.ixvano.squareone.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvano.squareone.R;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

/**
 * One rich push message from the inbox: its title, sent date and body. Slid in by Notice as the
 * second page of DummyNoticeFragment.
 */
public class MessageFragment extends Fragment {

	public static MessageFragment newInstance(String messageId) {
		MessageFragment f = new MessageFragment();
		Bundle args = new Bundle();
		args.putString("messageId", messageId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.message, container, false);
		RichPushMessage message = RichPushManager.shared().getRichPushUser().getInbox().getMessage(getArguments().getString("messageId"));
		// A message deleted meanwhile leaves the page empty.
		if (message != null) {
			((TextView)v.findViewById(R.id.messageTitleTV)).setText(message.getTitle());
			((TextView)v.findViewById(R.id.messageDateTV)).setText(DateFormat.getDateFormat(getActivity()).format(message.getSentDate())
					+ " " + DateFormat.getTimeFormat(getActivity()).format(message.getSentDate()));
			if (message.getMessageBody() != null)
				((TextView)v.findViewById(R.id.messageBodyTV)).setText(Html.fromHtml(message.getMessageBody()));
		}
		return v;
	}
}
