/*
 * Search panel shown over the contact tree. A SearchBar header passes each key to searchAndShow,
 * which asks ContactDataUpdate for the first page of matches, runs it through
 * ContactSelectTabActivity.setSelectCheck and shows it. Scrolling to the bottom appends the next
 * page, ten further on. Pressing Enter, seen through the host activity's key listener, hides the
 * keyboard and starts a server search with BigContactDataUpdate; when that succeeds, the local
 * search runs again for the same key. Subclasses change the behaviour by overriding initAdapter
 * and itemClick.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallevan.offcieautomation.adapter.ContactCommenAdapter;
import com.zallevan.offcieautomation.constants.PrefName;
import com.zallevan.offcieautomation.contact.BigContactDataUpdate;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.model.Contacts;
import com.zallevan.offcieautomation.util.Util;
import com.zallevan.offcieautomation.widget.SearchBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索fragment
 */
@SuppressLint("NewApi")
public class ContactSearchFragment extends Fragment {
    private View rootView;
    private ContactDataUpdate mContactDataUpdate;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * The list handed to the adapter; it is only cleared and refilled, never replaced, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<Contacts> mDatas = new ArrayList<Contacts>();
    private List<Contacts> searchDates = new ArrayList<Contacts>();
    /**
     * Offset passed to searchContactsOnPage: 0 for a new key, then 10, 20 and so on, one step per
     * bottom-of-list load.
     */
    private int counts;
    /**
     * Last key from the search bar, reused for page loads and for the server search started by
     * Enter.
     */
    private String theKey = "";
    private View.OnClickListener stopSearch;
    /**
     * Both stopSearch and clearResult just empty the result list; search stores the key before
     * running it, so later pages use the same key.
     */
    private  SearchBar.SearchBarCallBack searchBarCallBack =new SearchBar.SearchBarCallBack() {
        @Override
        public void stopSearch() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void search(String key) {
            theKey = key;
            searchAndShow(key);
        }

        @Override
        public void clearResult() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }
    };

    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContactDataUpdate = new ContactDataUpdate(getActivity());
        ((ContactBaseActivity)getActivity()).registerMyTouchListener(mTouchListener);
        rootView = inflater.inflate(R.layout.fragment_contact_search_list, null);
        initListView(inflater);
        rootView.setOnClickListener(stopSearch);
        return rootView;
    }

    private void addSearchHeader(LayoutInflater inflater) {
        listView.addHeaderView(new SearchBar().create(getActivity(), searchBarCallBack));
    }

    /**
     * Starts a fresh search at offset 0; a null result leaves the previous rows on screen,
     * otherwise the new page replaces them.
     */
    private void searchAndShow(String key) {
        counts = 0;
        searchDates = ContactSelectTabActivity.setSelectCheck(mContactDataUpdate.searchContactsOnPage(key, counts));
        if (searchDates != null) {
            mDatas.clear();
            mDatas.addAll(searchDates);
            adapter.notifyDataSetChanged();
        }
    }

    private void initListView(LayoutInflater inflater) {
        listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
        addSearchHeader(inflater);
        adapter = initAdapter(mDatas);
        listView.setAdapter(adapter);
        // Read after the search bar header is added, so with that one header a tap on list
        // position 1 maps to mDatas index 0.
        final int headerCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               itemClick(mDatas.get(position - headerCount));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change hides the soft keyboard.
                Util.hideKeyboard(null, getActivity());
                //滑动到底部自动加载
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastVisibleItem == adapter.getCount()) {
                    // lastVisibleItem counts header rows while adapter.getCount() counts only
                    // results, so with the one header and 10 results the last row has index 10 and
                    // equals the count; the next page then starts at offset 10.
                    counts += 10;
                    searchDates = ContactSelectTabActivity.setSelectCheck(mContactDataUpdate.searchContactsOnPage(theKey, counts));
                    mDatas.addAll(searchDates);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Index of the last visible row across the whole list, headers included; for
                // example, a first visible row of 5 with 7 rows visible gives 11.
                lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    protected ContactCommenAdapter initAdapter(List<Contacts> data) {
        return new ContactCommenAdapter(getActivity(), data);
    }

    /**
     * Hook for subclasses; tapping a result does nothing here.
     */
    protected void itemClick(Contacts contacts) {}

    /**
     * Called by the activity before each showing; the adapter check matters because on the first
     * tap the fragment has no view yet and adapter is still null.
     */
    public void reset() {
        if (mDatas != null) {
            mDatas.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for matches, using the stored token; the outcome arrives through
     * bigContactsUpdate rather than as a return value.
     */
    private void searchContactsFromNet(String key) {
        BigContactDataUpdate bigContactDataUpdate = new BigContactDataUpdate(getActivity());
        bigContactDataUpdate.searchBigContacts(PrefName.getToken(), "zh_CN", key, bigContactsUpdate);
    }

    private ContactBaseActivity.MyTouchListener mTouchListener = new ContactBaseActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(KeyEvent ke) {
            // Only Enter reacts: the keyboard is hidden if the input method is active, then the
            // server search runs for theKey, the last key passed to search(), rather than a fresh
            // read of the bar.
            if (ke.getKeyCode()==KeyEvent.KEYCODE_ENTER){

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                searchContactsFromNet(theKey);
            }
        }
    };
    /**
     * Success reruns the local search, so the list is rebuilt from ContactDataUpdate after the
     * server search; failure leaves the list as it is.
     */
    private BigContactDataUpdate.BigContactsUpdate bigContactsUpdate = new BigContactDataUpdate.BigContactsUpdate() {
        @Override
        public void updated() {
            searchAndShow(theKey);
        }

        @Override
        public void failure() {

        }

    };

}
