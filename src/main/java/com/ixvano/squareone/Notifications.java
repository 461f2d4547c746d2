/*
 * Shows a list of stores, categories or subscribed favourites, each row with a switch that adds or
 * removes a push notification tag through Util. Three action bar tabs set mSortList. Each tab
 * change calls createListView, which copies the data manager's store and category maps, builds
 * mStoreIDList for the chosen tab and installs a fresh StoreListAdapter wrapped in an alpha
 * animation adapter. The adapter reads mStoreIDList, mSortList and the copied maps straight from
 * the activity, so these fields must be set before the list draws. In the favourites tab the list
 * mixes ids with the markers -1 and -2, which render as STORES and CATEGORIES headers.
 */
package com.ixvano.squareone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.squareone.view.GillisanBoldTextView;
import com.urbanairship.push.PushManager;

import de.ankri.views.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Notifications extends SherlockFragmentActivity {
    int[] mFavStoreList;
    /**
     * Row ids in display order. The adapter reads this field on every call, so replacing it in
     * createListView changes what the list shows. In FAVOURITE it also holds the header markers -1
     * and -2.
     */
    private ArrayList<Integer> mStoreIDList;
    IndexableListView mStoreListView;
    /**
     * Copies of the data manager's store and category maps, keyed by id; each value's "name" entry
     * labels a row.
     */
    private HashMap<Integer, HashMap<String, Object>> mStores;
    private HashMap<Integer, HashMap<String, Object>> mCategories;
    RelativeLayout storeHeaderRL;
    LinearLayout storeHeaderSearchRL;
    EditText et_search;
    ImageButton searchIB;
    ImageButton cancelSearchIB;
    ImageButton tabStoresIB;
    ImageButton tabFavsIB;
    ImageButton tabCategoryIB;
    int mLastlyChangedFavouriteStore = -1;
    public StoreListAdapter mStoreListAdapter;
    AppDelegate mSOAppDelegate;
    String mSearchString;
    /**
     * These strings serve as tab labels and as the values compared against mSortList. ALL_STORES
     * and CATEGORIES are also the type passed to Util's tag calls, so changing one changes all
     * these uses.
     */
    private String ALL_STORES = "STORE";
    private String FAVOURITES = "FAVOURITE";
    private String CATEGORIES = "CATEGORY";
    private String SEARCH = "search";
    /**
     * The current tab tag. It is null until a tab is selected, and createListView treats null like
     * ALL_STORES.
     */
    private String mSortList;
    private final int CATOGORIES = 0;
    ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tab text style depends on whether the action bar is split and is chosen before
        // super.onCreate; a split bar gets a further theme right after it.
        if (Util.isActionBarSplit(this))
            setTheme(R.style.BlueTabText);
        else
            setTheme(R.style.WhiteTabText);
        super.onCreate(savedInstanceState);

        if (Util.isActionBarSplit(this))
            setTheme(R.style.Theme_SQ_ActionBarTabBlueText);

        //Create the main action bar object for the entire context
        mActionBar = getSupportActionBar();
        // Hidden here, then shown with its tabs in initActionBar, which runs from onResume.
        mActionBar.hide();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);

        setContentView(R.layout.notifications);

        mSOAppDelegate = (AppDelegate) getApplicationContext();

        mStoreListView = (IndexableListView) findViewById(R.id.storeListView);
            
        // Built once here while mSortList is still null, so the first pass loads all stores;
        // selecting a tab later rebuilds it.
        createListView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initActionBar();
    }

    public void initActionBar() {
        //Set tab text and logo
        mActionBar.setLogo(R.drawable.menu_notice);
        mActionBar.show();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        setTitle("NOTIFICATIONS");
        // onResume runs on every return to the activity, so tabs are added only the first time,
        // which avoids duplicates. With the action bar API the first tab added becomes selected,
        // so FAVOURITE is shown first and its listener rebuilds the list.
        if (mActionBar.getTabCount() == 0) {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            ActionBar.Tab tab;
            tab = mActionBar.newTab().setText(FAVOURITES).setTabListener(new TabListener<>(FAVOURITES));
            mActionBar.addTab(tab);
            tab = mActionBar.newTab().setText(ALL_STORES).setTabListener(new TabListener<>(ALL_STORES));
            mActionBar.addTab(tab);
            tab = mActionBar.newTab().setText(CATEGORIES).setTabListener(new TabListener<>(CATEGORIES));
            mActionBar.addTab(tab);
        }
    }

    /**
     * Each listener carries its tab's tag; selecting the tab switches the sort mode and rebuilds
     * the adapter from scratch.
     */
    public class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private final String mTag;

        public TabListener(String tag) {
            mTag = tag;
        }

        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // This must be set before createListView, which branches on it.
            mSortList = mTag;
            createListView(true);
        }

        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * Returns ALL_STORES when the id is in the store manager's id list and CATEGORIES otherwise,
     * so an unknown id also counts as a category. The comparison unboxes each Integer, so it
     * compares values, not references.
     */
    public String getStoreType(int storeID) {
        ArrayList<Integer> storeIDList = new ArrayList(mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList);
        for (int i = 0; i < storeIDList.size(); i++) {
            if (storeIDList.get(i) == storeID) {
                return ALL_STORES;
            }
        }
        return CATEGORIES;
    }

    /**
     * Parses the number after the first underscore of each tag into al; for example "store_12"
     * gives 12, and tags without an underscore are skipped. It then hands the list and the lookup
     * map to Util.sortHashMapAfterFiltering. If the rest of a tag is not an integer, parsing
     * throws and the catch logs it; ids parsed so far stay in al, and the sort call is skipped.
     */
    public void addToArrayList(Set<String> tags, ArrayList al, HashMap sortHm) {
        try {
            for (String tagToFind : tags) {
                if (tagToFind.indexOf("_") != -1) {
                    al.add(Integer.valueOf(tagToFind.substring(tagToFind.indexOf("_") + 1)));
                }
            }

            Util.sortHashMapAfterFiltering(sortHm, al);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds mStoreIDList for the current tab from copies of the data manager's collections.
     * With the flag true it builds a new adapter; with false it only notifies the existing one.
     * That works because the adapter's getCount and getView read mStoreIDList from this activity,
     * not the array given to its constructor. Nothing happens while the store manager or its map
     * is null.
     */
    public void createListView(boolean createListView) {
        if (mSOAppDelegate.mDataManager.mStoreManager != null
                && mSOAppDelegate.mDataManager.mStoreManager.mStores != null) {
            // Shallow copies, so later changes in the data manager's maps don't reach the adapter
            // until the next rebuild.
            mStores = new HashMap(mSOAppDelegate.mDataManager.mStoreManager.mStores);
            mCategories = new HashMap(mSOAppDelegate.mDataManager.mCategoryManager.mCategories);

            if (mSortList == null || mSortList.equals(ALL_STORES)) {
                mStoreIDList = new ArrayList(mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList);
            } else if (mSortList.equals(FAVOURITES)) {
                mStoreIDList = new ArrayList();

                // A tag containing "store" goes to the store set even if it also contains "cat",
                // because that test comes first; tags matching neither are dropped.
                Set<String> tags = PushManager.shared().getTags();
                Set<String> storeSet = new HashSet();
                Set<String> catSet = new HashSet();
                for (String tagToFind : tags) {
                    if (tagToFind.contains("store")) {
                        storeSet.add(tagToFind);
                    } else if (tagToFind.contains("cat")) {
                        catSet.add(tagToFind);
                    }
                }

                ArrayList<Integer> catSetAl = new ArrayList();
                // Example: tags store_12, store_5 and cat_3 give mStoreIDList [12, 5] in whatever
                // order the sort leaves and catSetAl [3]. After the markers below are added, the
                // final list is [-1, 12, 5, -2, 3].
                addToArrayList(storeSet, mStoreIDList, mStores);
                addToArrayList(catSet, catSetAl, mCategories);

                if (storeSet.size() != 0) {
                    // -1 goes to the front, above the store rows, and renders as the STORES
                    // header; it is added only when at least one store tag exists.
                    mStoreIDList.add(0, -1);
                }

                if (catSet.size() != 0) {
                    // -2 is appended after the stores and before the categories; isCategoryRow
                    // treats every row after it as a category.
                    mStoreIDList.add(-2);
                }

                mStoreIDList.addAll(catSetAl);
            } else if (mSortList.equals(CATEGORIES)) {
                mStoreIDList = new ArrayList(mSOAppDelegate.mDataManager.mCategoryManager.mCategoryIDList);
            }

            // The list is made visible once it has rows; an empty result leaves its visibility as
            // it was.
            if (mStoreIDList.size() != 0) {
                mStoreListView.setVisibility(View.VISIBLE);
            }

            if (createListView) {
                //Create the Adapters
                try {
                    // The adapter's constructor copies mStoreIDList into an array now. The
                    // animation wrapper sits between the adapter and the list, and
                    // MySectionIndexerCallback passes its fast-scroll section queries on to the
                    // adapter.
                    mStoreListAdapter = new StoreListAdapter();
                    final AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mStoreListAdapter);
                    mAlphaInAnimationAdapter.setAbsListView(mStoreListView);

                    mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
                    mStoreListView.setAdapter(mAlphaInAnimationAdapter);

                    mStoreListView.setFastScrollEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (mStoreListAdapter != null) {
                    mStoreListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A linear scan that compares unboxed values; returns false for an empty list.
     */
    public boolean doesIDExist(ArrayList<Integer> al, int ID) {
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i) == ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the animation adapter's section queries to mStoreListAdapter, read at call time so it
     * follows each rebuild.
     */
    private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {

        @Override
        public int getPositionForSection(int section) {
            return mStoreListAdapter.getPositionForSection(section);
        }

        @Override
        public Object[] getSection() {
            return mStoreListAdapter.getSections();
        }
    }

    /**
     * Logs every current push tag joined with ", ", for example "store_12, cat_3"; the separator
     * goes only between items.
     */
    public void getSummary() {
        StringBuilder summary = new StringBuilder();

        Set<String> tags = PushManager.shared().getTags();
        Iterator<String> iterator = tags.iterator();
        while (iterator.hasNext()) {
            summary.append(iterator.next());
            if (iterator.hasNext()) {
                summary.append(", ");
            }
        }
        Log.d("push", summary.toString());
    }

    /**
     * Binds each mStoreIDList row either to a name and a subscription switch or, for the -1 and -2
     * markers, to a header. It also supplies the "#" and A to Z sections for the fast scroll
     * index.
     */
    public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
        private static final int ITEM_VIEW_TYPE_STORE_CAT = 0;
        private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
        /**
         * Two view types let the list recycle header and item views separately, so a convertView
         * always has the layout its type expects.
         */
        private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        /**
         * This one field is shared by all calls and reassigned in each getView, so it only ever
         * holds the holder of the row being bound.
         */
        private ViewHolder viewHolder = null;

        public StoreListAdapter() {
            super(Notifications.this, R.layout.notification_list_cell, mStoreIDList.toArray());
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Outside FAVOURITE every row is an item; inside it, -1 and -2 are headers.
            if (((mStoreIDList.get(position) != -1) && mStoreIDList.get(position) != -2) || !mSortList.equals(FAVOURITES)) {
                return ITEM_VIEW_TYPE_STORE_CAT;
            } else {
                return ITEM_VIEW_TYPE_SEPARATOR;
            }
        }

        public boolean isEnabled(int position) {
            return true;
        }

        class ViewHolder {
            GillisanBoldTextView storeName;
            GillisanBoldTextView header;
            Switch storePromoSwitch;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View v = convertView;
            final int storeId;
            int type = getItemViewType(position);

            // A new view gets a holder with only the fields its type uses; a recycled view brings
            // its holder back through its tag.
            if (v == null) {
                viewHolder = new ViewHolder();
                if (type == ITEM_VIEW_TYPE_STORE_CAT) {
                    v = inflater.inflate(R.layout.notification_list_cell, parent, false);
                    viewHolder.storeName = (GillisanBoldTextView) v.findViewById(R.id.store_name);
                    viewHolder.storePromoSwitch = (Switch) v.findViewById(R.id.promoSwitch);

                    v.setTag(viewHolder);
                } else {
                    v = inflater.inflate(R.layout.header, parent, false);
                    viewHolder.header = (GillisanBoldTextView) v.findViewById(R.id.header);

                    v.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            if (type == ITEM_VIEW_TYPE_STORE_CAT) {
                storeId = mStoreIDList.get(position);

                // The name comes from mStores or mCategories depending on the tab and, in
                // FAVOURITE, on isCategoryRow.
                if (mSortList.equals(ALL_STORES)) { //all stores list
                    viewHolder.storeName.setText((String) mStores.get(storeId).get("name"));
                } else if (mSortList.equals(CATEGORIES)) { //categories list
                    viewHolder.storeName.setText((String) mCategories.get(storeId).get("name"));
                } else if (!isCategoryRow(position)) { //favourites list store
                    viewHolder.storeName.setText((String) mStores.get(storeId).get("name"));
                } else { //favourites list category
                    viewHolder.storeName.setText((String) mCategories.get(storeId).get("name"));
                }

                // Clearing the listener before setChecked stops a recycled row's old listener,
                // which captured another id, from adding or removing a tag while the checked state
                // is restored.
                viewHolder.storePromoSwitch.setOnCheckedChangeListener(null);
                // The tag type is CATEGORIES for category rows and ALL_STORES otherwise; the same
                // value goes to Util.isTagSaved, addTag and removeTag.
                final String storeType = isCategoryRow(position) ? CATEGORIES : ALL_STORES;
                viewHolder.storePromoSwitch.setChecked(Util.isTagSaved(storeType, storeId));
                viewHolder.storePromoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            Log.d("push", "add - storeId: " + storeId);
                            Util.addTag(storeType, storeId);
                        } else {
                            Log.d("push", "remove - storeId: " + storeId);
                            Util.removeTag(storeType, storeId);
                        }
                        // Logs the whole tag set after each change.
                        getSummary();
                    }
                });
            } else {
                // Only -1 and -2 reach this branch, so any value other than -1 gets the categories
                // header.
                if (mStoreIDList.get(position) == -1) {
                    viewHolder.header.setText("STORES");
                } else {
                    viewHolder.header.setText("CATEGORIES");
                }
            }

            return v;
        }

        @Override
        public int getCount() {
            return mStoreIDList.size();
        }

        // Store and category ids can be equal, so a row's kind comes from the tab and, in
        // FAVOURITE, from being below the CATEGORIES header.
        boolean isCategoryRow(int position) {
            int catHeader = mStoreIDList.indexOf(-2);
            return CATEGORIES.equals(mSortList) || (FAVOURITES.equals(mSortList) && catHeader != -1 && position > catHeader);
        }

        private String getRowName(int position) {
            // When the map has no entry for the id, a single space is returned, so
            // getPositionForSection still has a first character to test.
            HashMap<String, Object> row = isCategoryRow(position) ? mCategories.get(mStoreIDList.get(position)) : mStores.get(mStoreIDList.get(position));
            return row == null ? " " : (String) row.get("name");
        }

        /**
         * Section 0 ("#") matches names starting with a digit 0-9. A letter section with no
         * matches falls back to earlier sections, down to "#". For example, no "C" names tries B,
         * then A, then digits. If nothing matches, it returns 0. Headers have no name.
         */
        @Override
        public int getPositionForSection(int section) {
            // Each step down scans every row, and the digit section tests all ten digits for each
            // row, so the cost grows with sections times rows.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    if (i == 0) {
                        // For numeric section
                        for (int k = 0; k <= 9; k++) {
                            if (Util.StringMatcher.match(String.valueOf(getRowName(j).charAt(0)), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (Util.StringMatcher.match(String.valueOf(getRowName(j).charAt(0)), String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // One single-character string per character of mSections: "#" followed by A to Z, 27
            // sections in all.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++) {
                sections[i] = String.valueOf(mSections.charAt(i));
            }
            return sections;
        }
    }
}
