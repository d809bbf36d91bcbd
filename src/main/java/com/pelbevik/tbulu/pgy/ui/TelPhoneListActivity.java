/*
 * Lists the user's phone-contact friends. onCreate reads the "type" extra, sets up the title bar
 * and a pull-to-refresh list adapter, and chooses the empty-list text. A queue-pool thread reads
 * the device contacts into a name-to-first-number map and joins the numbers with ";" after
 * removing spaces. The joined string, or null on error, goes back to the UI thread and is passed
 * with type to the adapter's loadData. Clicks toggle a search panel against the start button.
 */
package com.pelbevik.tbulu.pgy.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.pelbevik.tbulu.pgy.R;
import com.pelbevik.tbulu.pgy.acount.AccountManager;
import com.pelbevik.tbulu.pgy.logic.entry.item.SocialItem;
import com.pelbevik.tbulu.pgy.logic.log.Logger;
import com.pelbevik.tbulu.pgy.ui.adapter.SearchUserAdapter;
import com.pelbevik.tbulu.pgy.ui.adapter.TelPhoneListAdapter;
import com.pelbevik.tbulu.pgy.ui.common.TemplateActivity;
import com.pelbevik.tbulu.pgy.ui.wedget.TitleBar;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshBase;
import com.pelbevik.tbulu.pgy.ui.wedget.pulltorefresh.PullToRefreshListView;
import com.pelbevik.tbulu.pgy.ui.wedget.titlebar.BackItem;
import com.pelbevik.tbulu.pgy.utils.Executable;
import com.pelbevik.tbulu.pgy.utils.ThreadHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 手机通讯录好友列表
 */
public class TelPhoneListActivity extends TemplateActivity implements View.OnClickListener {

    private AccountManager mAm;
    private TelPhoneListAdapter mAdapter;
    private SearchUserAdapter mSearchUserAdapter;
    /**
     * Set from the intent extra, -1 when absent. Only 1 and 2 choose an empty-list style in
     * initView.
     */
    private int type;
    private TextView nobody_txt;
    private long uid;
    /**
     * Contact display name to first phone number, filled on the worker thread.
     */
    private Map<String, String> telphonenum;
    /**
     * What the adapter loads with: the joined numbers on success, null on error.
     */
    private String telphonenumstr = null;
    /**
     * Built on the worker thread and read by the callbacks after it ends. It is not reset between
     * runs.
     */
    private String strtemp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telphonelist);
        mAm = getManager(AccountManager.class);
        type = getIntent().getIntExtra("type", -1);
        initBar();
        initView(type);
    }

    @Override
    protected String getPageTag() {
        return "通讯录界面";
    }

    /**
     * Hidden tip view that fills view_root; it is handed to the adapter only for type 2.
     */
    private View initTips() {
        View view_tips = getLayoutInflater().inflate(R.layout.view_tips, null);
        view_tips.setVisibility(View.GONE);
        view_root.addView(view_tips, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return view_tips;
    }

    private void initView(int type) {
        showLoading("加载中");
        // 初始化通讯录数据应空提示
        nobody_txt = (TextView) getViewById(R.id.nobody_txt);
        // 加载所有有手机通讯录的用户
        mAdapter = new TelPhoneListAdapter(this);
        mAdapter.setLoadSet(false);
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH allows pulling from either end of the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter.setListView(listView);

        // The result reaches the adapter through runOnUiThread from a worker thread, which posts
        // it. So loadData runs after onCreate returns, once setNobodyText below has been called.
        getTelPhoneNum();
        // 加载所有有手机通讯录查找用户
        mSearchUserAdapter = new SearchUserAdapter(this);
        mSearchUserAdapter.setLoadSet(false);
        if (type == 2) {
            // Type 2 shows a text message plus the tip view. Type 1 clears the text and shows a
            // background image instead.
            nobody_txt.setText("你还没有任何手机通讯录好友哦");
            mAdapter.setNobodyText(nobody_txt, initTips());
        } else if (type == 1) {
            nobody_txt.setText("");
            nobody_txt.setBackgroundResource(R.drawable.ic_none_fans_tip);
            mAdapter.setNobodyText(nobody_txt);
        }

    }

    private void initBar() {
        mTitleBar.addItem(new BackItem(this), TitleBar.SIDE_TYPE.LEFT);
        mTitleBar.setTitle("通讯录好友");
    }

    @Override
    public void onClick(View v) {
        // btn_start swaps itself for the search panel. cancel swaps back, clears the query and
        // re-attaches the adapter to the list.
        switch (v.getId()) {
        case R.id.btn_start:
            findViewById(R.id.btn_start).setVisibility(View.GONE);
            findViewById(R.id.search_panel).setVisibility(View.VISIBLE);
            break;
        case R.id.cancel:
            findViewById(R.id.btn_start).setVisibility(View.VISIBLE);
            findViewById(R.id.search_panel).setVisibility(View.GONE);
            ((EditText) findViewById(R.id.search_text)).setText("");
            mAdapter.setListView((PullToRefreshListView) findViewById(R.id.list));
            break;

        default:
            break;
        }
    }

    public class TelPhoneListEntry implements Serializable {

        @Expose
        public ArrayList<SocialItem> telitems;
    }

    private void getTelPhoneNum() {
        ThreadHelper.executeInQThreadPool(new Executable<Object>() {

            @Override
            public Object execute() throws Exception {
                // Runs off the UI thread, since it queries the contacts provider once per contact.
                telphonenum = getAllCallRecords(TelPhoneListActivity.this);
                Logger.i("why_telphonenum = " + String.valueOf(telphonenum));
                Collection<String> connection = telphonenum.values();
                Logger.i("connection = " + connection);
                Iterator<String> iterator = connection.iterator();
                Logger.i("iterator = " + iterator);
                // 以分号拼接所有号码并去掉空格
                while (iterator.hasNext()) {
                    // Values "123 45" and "678" build "12345;678;". A contact without a number
                    // adds "null;". Map order, not name order, sets the sequence.
                    String tempstr = iterator.next() + ";";
                    if (strtemp != null) {
                        // Only space characters are removed, and the whole growing string is
                        // rescanned on each pass.
                        strtemp = (strtemp + tempstr).replaceAll(" ", "");
                    } else {
                        strtemp = tempstr.replaceAll(" ", "");
                    }
                }

                return null;
            }

        }, new com.pelbevik.tbulu.pgy.utils.Callback<Object>() {

            @Override
            protected void onError(Object errorData) {
                // On failure the adapter still loads, with a null number string.
                telphonenumstr = null;
                Logger.i("telphonenumstr_error = " + strtemp);

                loadOnUiThread();
            }

            @Override
            protected void onSucceed(Object t) {
                telphonenumstr = strtemp;
                Logger.i("telphonenumstr = " + strtemp);

                loadOnUiThread();
            }

        });
    }

    /** The callbacks run on the pool's thread; the list is loaded on the UI thread. */
    private void loadOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads type and telphonenumstr on the UI thread after the callback has set them.
                mAdapter.loadData(type, telphonenumstr);
            }
        });
    }

    /**
     * Walks all contacts sorted by localized display name. For each contact flagged as having a
     * number, it queries that contact's phone rows and keeps the first number. Contacts with no
     * number map to null.
     */
    public static Map<String, String> getAllCallRecords(Context context) {
        Map<String, String> temp = new HashMap<String, String>();
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                "display_name COLLATE LOCALIZED ASC");
        if (c.moveToFirst()) {
            do {
                // 获得用户id
                String userId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                // 获得用户名
                String userName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is 0 or 1, so the inner query runs only for contacts that have
                // a phone row.
                int phoneCount = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // 如果有多条电话号码，也只取第一条
                String userNumber = null;
                if (phoneCount > 0) {
                    Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { userId }, null);
                    if (phones.moveToFirst()) {
                        userNumber = phones.getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    }
                    // The per-contact cursor is closed on each pass, so cursors do not pile up
                    // across contacts.
                    phones.close();
                }
                // Keyed by display name, so a later contact with the same name overwrites the
                // earlier one. The HashMap also drops the sorted order.
                temp.put(userName, userNumber);
            } while (c.moveToNext());
        }

        // The outer cursor is closed only after every row has been read.
        c.close();
        return temp;
    }

}
