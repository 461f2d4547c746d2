package com.ixvano.squareone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvano.mallmanager.CategoryManager;

import java.util.ArrayList;

/**
 * The category filter of the store directories. Lists the categories in name order (for sort
 * "DINING" or "FC" only the dining or Food Central ones, else all), ticks those passed in
 * "selectedCategories", and on Done returns RESULT_OK with the ticked category ids in
 * "selectedCategories" (none ticked means no filter).
 */
public class Categories extends Activity {
	public String[] mDineSortString = { "Restaurants", "Specialty Food" }, mFoodCentralSortString = { "Food Central" };

	AppDelegate mSOAppDelegate;
	ListView mCategoryListView;
	private ArrayList<Integer> mCategoryIDList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSOAppDelegate = (AppDelegate) getApplicationContext();
		setContentView(R.layout.categories);
		setTitle("CATEGORIES");

		String sort = getIntent().getStringExtra("sort");
		ArrayList<Integer> selectedCategories = getIntent().getIntegerArrayListExtra("selectedCategories");

		ArrayList<String> categoryNames = new ArrayList<String>();
		CategoryManager categoryManager = mSOAppDelegate.mDataManager.mCategoryManager;
		if (categoryManager != null && categoryManager.mCategoryIDList != null) {
			ArrayList<Integer> sortCategoryIDs = null;
			if ("DINING".equals(sort)) {
				sortCategoryIDs = categoryManager.getCategoriesIDUnderThisCategory(mDineSortString);
			} else if ("FC".equals(sort)) {
				sortCategoryIDs = categoryManager.getCategoriesIDUnderThisCategory(mFoodCentralSortString);
			}
			for (int categoryID : categoryManager.mCategoryIDList) {
				if (sortCategoryIDs == null || sortCategoryIDs.contains(categoryID)) {
					mCategoryIDList.add(categoryID);
					categoryNames.add(categoryManager.getString(categoryID, "name"));
				}
			}
		}

		mCategoryListView = (ListView) findViewById(R.id.categoryListView);
		mCategoryListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mCategoryListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, categoryNames));
		for (int i = 0; i < mCategoryIDList.size(); i++) {
			if (selectedCategories != null && selectedCategories.contains(mCategoryIDList.get(i))) {
				mCategoryListView.setItemChecked(i, true);
			}
		}

		findViewById(R.id.categoryDoneButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> selected = new ArrayList<Integer>();
				for (int i = 0; i < mCategoryIDList.size(); i++) {
					if (mCategoryListView.isItemChecked(i)) {
						selected.add(mCategoryIDList.get(i));
					}
				}
				Intent data = new Intent();
				data.putIntegerArrayListExtra("selectedCategories", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
