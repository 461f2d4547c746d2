/*
 * Builds the map-legend side menu and turns a tap into a request for map pins. Labels come from
 * the mapMenuItems string array and icons from MapMenuDrawables, both indexed by the same list
 * position. A click maps the position to a pin-type name, closes the sliding menu through
 * MainActivity, and calls the shared map fragment's addLegendPins with that name.
 */
package com.ixvano.squareone.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.MainActivity;
import com.ixvano.squareone.R;

public class RightSlidingMenuFragment extends ListFragment {
	
	AppDelegate mSOAppDelegate;
	public Activity mActivity;
	
	public MenuListAdapter mMenuListAdapter;
	
	String[] mMenuLabel;
	int[] mMenuIcon;
	



	
	/**
	 * Parallel to the mapMenuItems labels and to the cases in onListItemClick. It must list at
	 * least as many icons as there are labels, in the same order, or getView indexes past its end.
	 */
	public int[] MapMenuDrawables = {R.drawable.map_legend_list_customers
			,R.drawable.map_legend_list_washrooms
			,R.drawable.map_legend_list_famwashrooms
			,R.drawable.map_legend_list_atm
			,R.drawable.map_legend_list_feeding
			,R.drawable.map_legend_list_elevator
			,R.drawable.map_legend_list_escalator
			,R.drawable.map_legend_list_bike
			,R.drawable.map_legend_list_stroller
			,R.drawable.map_legend_list_wifi };
	
	
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_slidemenu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The application object is the shared AppDelegate; its mMapFragment receives the pin
		// requests.
		mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		
		
		mMenuLabel = this.getResources().getStringArray(R.array.mapMenuItems);
		
        // Built only after mMenuLabel is loaded, because the constructor hands that array to
        // ArrayAdapter as its items.
        mMenuListAdapter = new MenuListAdapter();
        setListAdapter(mMenuListAdapter);
		
	}
	

	
	
	
	
	/**
	 * Valid only after onActivityCreated has created the adapter.
	 */
	public void refreshListAdapter(){
		mMenuListAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		String pinType = null;
		
		// Positions outside 0 to 9 leave pinType null, and null is still passed to addLegendPins.
		switch (position) {

		case 0:
			pinType = "Customer Service";
			break;
			
		case 1:
			pinType = "Washroom";
			break;
			
		case 2:
			pinType = "Family Washroom";
			break;
			
		case 3:
			pinType = "ATM";
			break;
			
		case 4:
			pinType = "Baby";
			break;
			
		case 5:
			pinType = "Elevator";
			break;
			
		case 6:
			pinType = "Escalator";
			break;
			
		case 7:
			pinType = "Bike";
			break;
			
		case 8:
			pinType = "Stroller";
			break;
			
		case 9:
			pinType = "Wifi";
			break;
		
		default:
			break;
		}
		
		mActivity = getActivity();		
		
        ((MainActivity) mActivity).getSlidingMenu().showContent();
        mSOAppDelegate.mMapFragment.addLegendPins(pinType);
		

	}
	
	class MenuListAdapter extends ArrayAdapter<Object>{

	    private ViewHolder viewHolder = null;
		

		public MenuListAdapter() {
			super(getActivity(), R.layout.map_slidemenu_listitem, mMenuLabel);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent ) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = convertView;
			
            // A new row looks up its views once and stores them as its tag. A recycled row reuses
            // that holder, so findViewById is not repeated while scrolling.
            if(row == null){
            	
                viewHolder = new ViewHolder();
            	row = inflater.inflate(R.layout.map_slidemenu_listitem, parent, false);

            	viewHolder.label = (TextView)row.findViewById(R.id.menu_label);
            	viewHolder.icon = (ImageView)row.findViewById(R.id.menu_icon);
                row.setTag(viewHolder);

            }
            else {
                viewHolder = (ViewHolder) row.getTag();
            }
			
			viewHolder.label.setText(mMenuLabel[position]);
			// The same position indexes both the labels and the icons.
			viewHolder.icon.setImageResource(MapMenuDrawables[position]);
			
			return row;
		}
		
        class ViewHolder {
        	ImageView icon;
        	TextView label;
        }
	}
	
	
	
	
	
	
	
}
