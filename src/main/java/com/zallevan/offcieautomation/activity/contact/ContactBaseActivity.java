/*
 * Base screen for the contact tree. It inflates the shared contact layout and starts a server sync
 * of the contacts through BigContactDataUpdate. It reloads the tree on a background thread when
 * the screen opens, when the sync succeeds and after each pull-to-refresh. Subclasses call
 * super.onCreate, add their header rows with addSearchBar, addHeader or addGroupHeader, and only
 * then pass their TreeAdapter to initContactList, because a splitter row is added only if a header
 * already exists. Every key event that reaches the activity is also passed to the registered
 * MyTouchListener objects, which is how the search fragment learns of the Enter key.
 */
package com.zallevan.offcieautomation.activity.contact;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallevan.offcieautomation.adapter.TreeAdapter;
import com.zallevan.offcieautomation.base.BaseActivity;
import com.zallevan.offcieautomation.contact.BigContactDataUpdate;
import com.zallevan.offcieautomation.contact.ContactDataUpdate;
import com.zallevan.offcieautomation.contact.Node;
import com.zallevan.offcieautomation.widget.PullRefreshListView;
import com.zallevan.offcieautomation.widget.ToolBar;
import com.zallevan.officeautomation.R;

import java.util.ArrayList;

public class ContactBaseActivity extends BaseActivity {
    protected ToolBar toolBar;
    protected PullRefreshListView contactListView;
    protected ContactDataUpdate contactDataUpdate;
    protected BigContactDataUpdate bigContactDataUpdate;
    protected Node contactNode;
    /**
     * Static, so all instances share it; it is bound to the looper of the thread that first loads
     * this class and receives the refresh posted by the loader thread in updateContactList.
     */
    private static Handler handler = new Handler(Looper.myLooper());
    private TreeAdapter mAdapter;
    /**
     * Set to true by each of addSearchBar, addHeader and addGroupHeader, and read only in
     * initContactList to decide whether a splitter row goes under the headers.
     */
    private boolean hasHeaderView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        toolBar = new ToolBar(this);
        contactDataUpdate = new ContactDataUpdate(this);
        bigContactDataUpdate = new BigContactDataUpdate(this);
        contactListView = (PullRefreshListView) findViewById(R.id.enterprise_contact_lv);
        contactListView.setOnRefreshListener(onPullRefresh);
        // The sync is started and the tree is loaded from ContactDataUpdate right away, so the
        // list is filled without waiting for the network; a successful sync triggers a second load
        // through bigContactsUpdate.
        bigContactDataUpdate.updateBigContacts(token, "zh_CN", "0", bigContactsUpdate);
        updateContactList();
        initToolBar();
    }

    /**
     * Makes the toolbar's left_btn2 close the screen with finish().
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Pull-to-refresh runs the same sync as onCreate; the spinner is stopped later by
     * refreshContactList after a successful sync, or by failure().
     */
    private PullRefreshListView.OnRefreshListener onPullRefresh = new PullRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            bigContactDataUpdate.updateBigContacts(token, "zh_CN", "0", bigContactsUpdate);
        }
    };

    /**
     * Callback for the sync: success reloads the tree, and the spinner ends once the list is
     * rebuilt; failure only stops the spinner and keeps the current rows.
     */
    private BigContactDataUpdate.BigContactsUpdate bigContactsUpdate = new BigContactDataUpdate.BigContactsUpdate() {
        @Override
        public void updated() {
            updateContactList();
        }

        @Override
        public void failure() {
            contactListView.onRefreshComplete();
        }

    };

    private void updateContactList() {
        // Load the contact tree off the UI thread, then refresh the list on the handler
        contactListView.setRefreshing();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // contactNode is written on this worker thread and read when the handler runs
                // refreshContactList; if initContactList reads it before this call returns, the
                // adapter gets the previous tree until the posted refresh arrives.
                contactNode = contactDataUpdate.getNodesById("");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContactList();
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing, not even stopping the spinner, until initContactList has set mAdapter;
     * subclasses override it to add their own steps after the reload.
     */
    protected void refreshContactList() {
        if (mAdapter != null) {
            mAdapter.setNodes(contactNode);
            mAdapter.notifyDataSetChanged();
            contactListView.onRefreshComplete();
        }
    }

    private ContactDataUpdate.ContactsUpdated contactsUpdated = new ContactDataUpdate.ContactsUpdated() {
        @Override
        public void updated() {
            updateContactList();
        }
    };

    /**
     * Must follow every header call: a splitter row goes under the headers only when hasHeaderView
     * is already true, and on older Android versions ListView headers must be added before
     * setAdapter.
     */
    protected void initContactList(TreeAdapter adapter) {
        if (hasHeaderView) {
            contactListView.addHeaderView(getHeaderSpliteView());
        }
        mAdapter = adapter;
        mAdapter.setNodes(contactNode);
        contactListView.setAdapter(mAdapter);
    }

    private View getSearchView() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.search_header_bt, null);
    }

    /**
     * Adds a search row as a list header. Tapping it clears the fragment's earlier results with
     * reset(), places the fragment over R.id.contact_rl and puts it on the back stack under
     * "search", so Back removes it. The argument must be a ContactSearchFragment because of the
     * cast in onClick.
     */
    protected void addSearchBar(final Fragment searchFragment) {
        hasHeaderView = true;
        View view = getSearchView();
        view.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ((ContactSearchFragment) searchFragment).reset();
                ft.add(R.id.contact_rl, searchFragment);
                ft.addToBackStack("search");
                ft.commit();
            }
        });
        contactListView.addHeaderView(view);
    }

    private View getHeaderView() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.contact_header_row, null);
        // The name TextView is stored as the tag so addHeader and addGroupHeader can set its text
        // without another findViewById.
        headerView.setTag(headerView.findViewById(R.id.contact_header_row_name_tv));
        return headerView;
    }

    private View getHeaderSpliteView() {
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.contact_splite_row, null);
    }

    /**
     * Adds a tappable header row labelled with the given text; like the other header methods, it
     * must run before initContactList.
     */
    protected void addHeader(String tag, View.OnClickListener onClick) {
        hasHeaderView = true;
        View view = getHeaderView();
        ((TextView) view.getTag()).setText(tag);
        view.setOnClickListener(onClick);
        contactListView.addHeaderView(view);
    }

    /**
     * Same as addHeader, but with the fixed contact_type_favorite label.
     */
    protected void addGroupHeader(View.OnClickListener groupClick) {
        hasHeaderView = true;
        View view = getHeaderView();
        ((TextView) view.getTag()).setText(R.string.contact_type_favorite);
        view.setOnClickListener(groupClick);
        contactListView.addHeaderView(view);
    }

    /**
     * Receives every KeyEvent dispatched to the activity, not touch events; a listener cannot
     * consume the event.
     */
    public interface MyTouchListener {
        public void onTouchEvent(KeyEvent ke);
    }

    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each listener sees the event before normal dispatch, for key down and key up alike, and
        // the return value comes from super alone.
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
