/*
 * Lists the rich push inbox messages from Urban Airship in a ListView wrapped by a
 * ContextualUndoAdapter. Its left row button toggles a message's read state, and its right button
 * asks before deleting. The first open saves a preference flag and launches a two-page tutorial.
 * onResume registers this fragment as a manager and inbox listener and opens any pending message,
 * while onStop removes both listeners. createNoticeHash reloads the shared messages field that the
 * adapter, callbacks and readAll all index by position, and onUpdateInbox calls it to rebuild the
 * list.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.R;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.push.RichPushMessageAdapter;
import com.ixvano.squareone.slidingmenu.MessageFragment;
import com.ixvano.squareone.view.ButtonWithGillisanTextView;
import com.ixvano.squareone.view.GillisanTextView;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/*
This Class is managing Notices which is received from Urbanairship push 
*/

public class Notice extends SherlockFragment implements RichPushManager.Listener, RichPushInbox.Listener {
	/**
	 * 86,400,000 ms; getMessageDate shows a date instead of a time for messages older than this.
	 */
	private static final long ONE_DAY_MS = TimeUnit.DAYS.toMillis(1);
	/**
	 * A list of the inbox messages.
	 */

	private List<RichPushMessage> messages;

	/**
	 * Adapter to display the list of messages.
	 */
	private RichPushMessageAdapter adapter;
	/**
	 * The inbox.
	 */
	private RichPushInbox richPushInbox;
	public static Fragment newInstance() {
		return new Notice();
	}
	ImageButton tabMenu;
	ButtonWithGillisanTextView readAllIB;
	ListView mNoticeListView;
	View mNoticeView;
	NoticeListAdapter mNoticeListAdapter;
	AppDelegate mSOAppDelegate;
	/**
	 * True between onResume and onStop, the span in which the listeners are registered.
	 */
	public boolean mIsRunning	= false;
	ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSOAppDelegate	= (AppDelegate)getActivity().getApplicationContext();

		// Show tutorial if this is first open of this section
		if (Util.loadFromSharedPrefernces(getActivity(), "tutorial_notice_read", 0) == 0) {
			Util.saveToSharedPrefernces(getActivity(), "tutorial_notice_read", 1);

			Intent cateogiresIntent	= new Intent(getActivity(), TutorialPager.class);

			// The two tutorial page drawables go to TutorialPager as an integer ArrayList extra
			// named "tutorialPages".
			ArrayList<Integer> tutorialPages	= new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_notice_1);
			tutorialPages.add(R.drawable.tutorial_notice_2);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
			startActivity(cateogiresIntent);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mNoticeView	=  inflater.inflate(R.layout.notice, container,false);
		mNoticeListView 	= (ListView)mNoticeView.findViewById(R.id.noticeListView);
		mNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,long id) {
				// Opening a row marks its message read and asks mDummyNoticeFragment to show a
				// MessageFragment built from the message id.
				RichPushMessage message = mNoticeListAdapter.getItem(position);
				message.markRead();
				mSOAppDelegate.mDummyNoticeFragment.addMessageFragment(MessageFragment.newInstance(message.getMessageId()));
			}
		});
		// Passing true builds the adapters before the view is returned, which also sets
		// richPushInbox for onResume.
		createNoticeHash(true);
		return mNoticeView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registers this instance with the app delegate as mNotice while the screen is showing.
		mSOAppDelegate.mNotice	= this;
		mIsRunning	= true;

		mSOAppDelegate.mDataManager.recordScreen("Notification List");


		RichPushManager.shared().addListener(this);
		RichPushManager.shared().getRichPushUser().getInbox().addListener(this);

		// A pending id is opened once and then cleared, so the next resume does not open it again;
		// richPushInbox was set by createNoticeHash in onCreateView.
		if (mSOAppDelegate.mMainActivity.pendingRichMessageId != null) {
			RichPushMessage message = richPushInbox.getMessage(mSOAppDelegate.mMainActivity.pendingRichMessageId);
			if (message != null) {
				message.markRead();
				mSOAppDelegate.mDummyNoticeFragment.addMessageFragment(MessageFragment.newInstance(message.getMessageId()));
			}
			mSOAppDelegate.mMainActivity.pendingRichMessageId = null;
		}
	}


	ContextualUndoAdapter mContextualUndoAdapter;

	public void createNoticeHash(boolean createListView) {
		// When offline, the list is hidden and messageTV shows a connection hint, but the inbox is
		// still read below.
		if(!mSOAppDelegate.isInternetOn()){
			mNoticeListView.setVisibility(View.GONE);
			GillisanTextView messageTV = (GillisanTextView)mNoticeView.findViewById(R.id.messageTV);
			messageTV.setText("Please check your Internet connection \nto view the latest Notice");
		}
		try {
			// messages is replaced on every call; getCount and getView read this field, so the
			// list follows the newest inbox contents.
			richPushInbox = RichPushManager.shared().getRichPushUser().getInbox();
			messages = richPushInbox.getMessages();

			// An empty inbox hides the list; messages arriving later show it again (online).
			if(messages.size() == 0)
				mNoticeListView.setVisibility(View.GONE);
			else if(mSOAppDelegate.isInternetOn())
				mNoticeListView.setVisibility(View.VISIBLE);
			// True builds a new adapter and undo wrapper and attaches them; false only tells an
			// existing adapter to redraw.
			if(createListView){
				mNoticeListAdapter	= new NoticeListAdapter();
				// The wrapper gets the flinged row layout, the delete and mark-read button ids,
				// and a row height of FLINGED_ROW_HEIGHT converted from dp to pixels.
				mContextualUndoAdapter = new ContextualUndoAdapter(mNoticeListAdapter, R.layout.flinged_row_notice, R.id.delete_notice, R.id.mark_read_notice, Util.dpInPx(getActivity(), Constants.FLINGED_ROW_HEIGHT));
				mContextualUndoAdapter.setAbsListView(mNoticeListView);
				mContextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
				mContextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());
				mNoticeListView.setAdapter(mContextualUndoAdapter);
			} else {
				if(mNoticeListAdapter != null && mNoticeListView != null){
					mNoticeListAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {
		public void leftButtonClicked(int position) {
			// The position indexes the current messages list; each click flips read to unread or
			// unread to read, then redraws.
			RichPushMessage message = messages.get(position);
			if (message.isRead())
				message.markUnread();
			else
				message.markRead();

			Log.d("push","message.messageId: "+message.getMessageId() +" message.isRead(): "+message.isRead());
			mNoticeListAdapter.notifyDataSetChanged();
		}
	}
	
	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {
		public void rightButtonClicked(final int position) {

			// Deletion happens only if the user confirms with OK; Cancel closes the dialog without
			// changing anything.
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Delete");
			builder.setMessage("Do you want to delete a notice?");

			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The message is looked up by the captured position when OK is pressed, not
					// when the row button was pressed.
					RichPushMessage message = messages.get(position);
					message.delete();
					mNoticeListAdapter.notifyDataSetChanged();
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	public class NoticeListAdapter extends ArrayAdapter<RichPushMessage> {
		int layout;
		private ViewHolder viewHolder	= null;
		/**
		 * The base class gets the messages list held at construction, while the overrides below
		 * read the field directly.
		 */
		public NoticeListAdapter() { 
			super(getActivity(), R.layout.notice_list_cell, messages);
		}

		@Override
		public int getCount() {
			// The count comes from the current messages field, so an empty inbox gives 0 rows.
			return messages.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v	= convertView;

			// A new row is inflated and its holder stored as the tag; a recycled row reuses the
			// tagged holder, skipping findViewById.
			if(v == null){
				viewHolder = new ViewHolder();
				v 	= inflater.inflate(R.layout.notice_list_cell, parent, false);
				viewHolder.noticeDateTV	= (GillisanTextView)v.findViewById(R.id.noticeDateTV);
				viewHolder.noticeDetailTV	= (GillisanTextView)v.findViewById(R.id.noticeDetailTV);
				viewHolder.noticeReadStateIV	= (ImageView)v.findViewById(R.id.noticeReadStateIV);
				viewHolder.noticeDeleteIV	= (ImageView)v.findViewById(R.id.noticeDeleteIV);
				v.setTag(viewHolder);
			}else{
				viewHolder	= (ViewHolder)v.getTag();
			}

			RichPushMessage message = messages.get(position);
			viewHolder.noticeDateTV.setText(getMessageDate(message.getSentDate()));
			viewHolder.noticeDetailTV.setText(message.getTitle());
			Log.d("push","position : "+position +" message.messageId: "+message.getMessageId() +" message.isRead(): "+message.isRead());
			// The icon reflects the message's current read state, so a redraw after markRead or
			// markUnread updates it.
			if(message.isRead())
				viewHolder.noticeReadStateIV.setImageResource(R.drawable.notice_icon_read);
			else
				viewHolder.noticeReadStateIV.setImageResource(R.drawable.notice_icon_new);

			return v;
		}

		class ViewHolder {
			GillisanTextView noticeDateTV, noticeDetailTV;
			ImageView noticeReadStateIV, noticeDeleteIV;
		}
	}




	/**
	 * Formats the message timestamp.
	 *
	 * @param date The date.
	 * @return The formatted date.
	 */
	private String getMessageDate(Date date) {
		// Example: a message sent 25 hours ago is older than ONE_DAY_MS and shows its date; one
		// sent 3 hours ago shows its time. An age of exactly one day, or a future date, also shows
		// the time, since the test is strict.
		long now = System.currentTimeMillis();

		long messageAge = now - date.getTime();

		// Show the date and the time
		if (messageAge > ONE_DAY_MS) {
			return DateFormat.getDateFormat(getActivity()).format(date);
		}

		// Show just the time
		return DateFormat.getTimeFormat(getActivity()).format(date);
	}

	/**
	 * Depends on createNoticeHash having set messages and mNoticeListAdapter; it marks every
	 * listed message read and redraws once.
	 */
	public void readAll(){
		for(int i = 0 ; i < messages.size() ; i++){
			messages.get(i).markRead();
		}
		mNoticeListAdapter.notifyDataSetChanged();
	}

	//---------------- UA Functions : Starts-------------------- 
	/**
	 * Callback when a message is retrieved from the service.
	 *
	 * @param success {@code true} if the message was retrieved, {@code false} otherwise.
	 * @param messageId The message ID of the retrieved message.
	 */
	@Override
	public void onRetrieveMessage(boolean success, String messageId) {
		int count = 0;
		count++;
	}
	/**
	 * Callback when messages for the inbox are updated.
	 *
	 * @param success {@code true} if the messages were updated successfully, {@code false} otherwise.
	 */
	@Override
	public void onUpdateMessages(boolean success) {
		int count = 0;
		count++;
	}
	/**
	 * Callback when the user is updated.
	 *
	 * @param success {@code true} if the user was updated successfully, {@code false} otherwise.
	 */
	@Override
	public void onUpdateUser(boolean success) {
	}
	@Override
	public void onUpdateInbox() {
		// Each inbox change rebuilds the whole adapter through createNoticeHash(true).
		updateRichPushMessages();
	}

	/**
	 * Updates the messages in the inbox.
	 */
	private void updateRichPushMessages() {
		// Update the message display
		createNoticeHash(true);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Clears the running flag and removes the listeners added in onResume.
		mIsRunning	= false;
		RichPushManager.shared().removeListener(this);
		RichPushManager.shared().getRichPushUser().getInbox().removeListener(this);
	}

	//---------------- UA Functions : Ends--------------------
}
