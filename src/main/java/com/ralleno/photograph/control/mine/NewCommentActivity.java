/*
 * Shows a paged list of either the comments on, or the likes of, the current user's images,
 * fetched as JSON from the app server. onCreate reads the list type from the launching intent and
 * fetches the first page on a worker thread. loadData sends the request, fills listDataMore and
 * reports back through mHandler by message code, and the handler then merges that page into
 * listData through loadAdadpter on the main thread. Pulling the scroll view runs LoadMore, which
 * resets or advances the start/limit window and calls loadData again. All these steps share start,
 * limit and totalCount, which decide whether a page replaces or extends the rows.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.AbScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.widgets.AbListView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.mine.adapter.NewCommentListAdapter;
import com.ralleno.photograph.control.model.NewCommentItemData;
import com.ralleno.photograph.xmpp.ChatDetailImageActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentActivity extends BaseActivity {

    private final String TAG = NewCommentActivity.class.getSimpleName();
    private LinearLayout mBackLayout;
    private NewCommentListAdapter mAdapter;
    private NewCommentItemData mItemData;
    private AbListView mListView;
    private PullToRefreshScrollView mPullMoreView = null;
    /**
     * Rows shown in the list, built up page by page; onDestroy sets it to null so that a page
     * arriving late is dropped.
     */
    private List<NewCommentItemData> listData = new ArrayList<NewCommentItemData>();
    /**
     * Holds only the most recently fetched page; loadData clears and refills it off the main
     * thread before loadAdadpter copies it into listData.
     */
    private List<NewCommentItemData> listDataMore = new ArrayList<NewCommentItemData>();
    /**
     * Page size sent to the server; calculate shrinks it for the last page, and a pull from the
     * top restores it to 10.
     */
    private int limit = 10;
    /**
     * Offset sent with each request; 0 means the page replaces the list rather than extending it.
     */
    private int start = 0;
    /**
     * Total reported by the server on the last successful fetch, compared with the adapter count
     * to tell whether more pages remain.
     */
    private int totalCount;
    private TextView noText;
    /**
     * List type from the commentType extra, or -1 if absent; 7 selects the likes title and 5 the
     * comments list. loadData also sends it as the handler message code on success.
     */
    private int Type;
    private TextView title;

    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_comment);
        Type = getIntent().getIntExtra("commentType",-1);
        mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
        noText = (TextView) findViewById(R.id.order_list_none_text);
        mPullMoreView = (PullToRefreshScrollView) findViewById(R.id.pull_torefresh_scrollview);
        mListView = (AbListView) findViewById(R.id.mine_collect_listview);
        title = (TextView) findViewById(R.id.title);

        // Codes 5 and 7 arrive from loadData after a successful fetch and carry the list type on
        // to loadAdadpter; 4098 means a failed or unparsable response, and 4100 is sent at the
        // start of each fetch to show the loading dialog. Dialog calls are wrapped so that a
        // failure there does not stop the list update.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5:
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        loadAdadpter(5);
                        break;
                    case 7:
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        loadAdadpter(7);
                        break;
                    case 4098:
                        try {
                            CommonUtils.hideLoadingDialog();
                        } catch (Exception e) {
                        }
                        CommonUtils.showToast(NewCommentActivity.this, "服务器连接异常，请检查网络后重试");
                        break;
                    case 4100:
                        try {
                            CommonUtils.showloadingDialog(NewCommentActivity.this, "正在加载中...");
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (Type==7){
            title.setText("谁赞了我");
        }else {
            title.setText("谁评论了我");
        }


        // The network call must stay off the main thread; its results come back only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData(listDataMore,Type);
            }
        }).start();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped row's image in the image viewer starting at index 0; position
                // indexes listData, the same list the adapter is built on.
                startActivity(new Intent(NewCommentActivity.this, ChatDetailImageActivity.class).putExtra("position", 0).putExtra("oldImage", 1).putExtra("images", listData.get(position).getImage()));
            }
        });
    }

    private void loadAdadpter(int adapterType) {
        // The screen was left while the page loaded.
        if (listData == null) {
            return;
        }
        // The page came in listDataMore. A first page (start 0) replaces the rows, a later one is
        // appended.
        if (start == 0) {
            listData.clear();
        }
        listData.addAll(listDataMore);
        if (listData.size() == 0) {
            noText.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            noText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // A new adapter over listData is built for each page that arrives, and the later mode
            // checks read its count.
            mAdapter = new NewCommentListAdapter(listData, NewCommentActivity.this, adapterType);
            if (mAdapter.getCount() < totalCount) {
                mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            mListView.setAdapter(mAdapter);
            mPullMoreView.setScrollingWhileRefreshingEnabled(true);
            mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);

            // The listener is set again for each page; it keeps adapterType, so every later pull
            // reloads the same kind of list.
            mPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<AbScrollView> refreshView) {
                    String label = DateUtils.formatDateTime(NewCommentActivity.this,
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    new LoadMore().execute(adapterType);

                }
            });
        }
    }

    private void loadData(List<NewCommentItemData> DataList, int type) {
        // Shows the loading dialog before the request; the handler cases 5, 7 and 4098 hide it
        // again.
        mHandler.sendEmptyMessage(4100);
        try {
            DataList.clear();
            String URL;
            // Type 5 fetches comments; any other value, including 7 and the -1 default, fetches
            // likes.
            if (type == 5) {
                URL = "https://app-server.example/website/usercommend/list"; //新评论
            } else {
                URL = "https://app-server.example/website/useragree/list"; //谁赞了我
            }
            JSONObject paramObj = new JSONObject();
            paramObj.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
            paramObj.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
            paramObj.put("limit", limit);
            paramObj.put("start", start);

            // log the request without the secret token
            JSONObject logObj = new JSONObject(paramObj.toString());
            logObj.remove("secrettoken");
            CommonUtils.L(TAG, logObj.toString());

            String result = HttpUtils.getHttpString(URL, paramObj.toString());
            CommonUtils.L(TAG, result);
            Gson gson = new Gson();

            JSONObject responseObj = new JSONObject(result);
            boolean success = responseObj.getBoolean("success");
            if (success) {
                // totalCount changes only on success, so a failed fetch keeps the previous total.
                totalCount = responseObj.getInt("totalCount");
                String records = responseObj.getString("records");
                Type listType = new TypeToken<List<NewCommentItemData>>() {
                }.getType();
                // A null or empty result leaves DataList empty but is still reported as success,
                // which loadAdadpter shows as the empty-list text on a first page.
                List<NewCommentItemData> listVo = gson.fromJson(records, listType);
                if (listVo != null && listVo.size() != 0) {
                    for (int i = 0; i < listVo.size(); i++) {
                        NewCommentItemData n = listVo.get(i);
                        // Each row is copied field by field into a fresh item; mItemData only
                        // holds the item currently being built.
                        mItemData = new NewCommentItemData();
                        mItemData.setId(n.getId());
                        mItemData.setComment(n.getComment());
                        mItemData.setCreateTime(n.getCreateTime());
                        mItemData.setIcon(n.getIcon());
                        mItemData.setImage(n.getImage());
                        mItemData.setImageId(n.getImageId());
                        mItemData.setName(n.getName());
                        mItemData.setIsRead(n.getIsRead());
                        DataList.add(mItemData);
                    }
                }
                // The message code is the list type, which picks both the handler case and the
                // adapter type.
                mHandler.sendEmptyMessage(type);
            } else {
                mHandler.sendEmptyMessage(4098);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(4098);
        }

    }


    /**
     * Moves the request window past the rows already shown. With totalCount 25, limit 10 and 10
     * rows loaded, 20 < 25, so start becomes 10 and limit stays 10. With 20 rows loaded, 30 >= 25,
     * so start becomes 20 and limit 5, asking only for the remainder.
     */
    private void calculate() {
        int current = mAdapter.getCount();
        if (limit + current < totalCount) {
            start = current;
        } else {
            start = current;
            limit = totalCount - current;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to the analytics agent under the class name; onPause ends the same
        // page.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Hides the loading dialog on leaving so that it does not outlive the screen; a failure
        // here is ignored.
        try {
            CommonUtils.hideLoadingDialog();
        } catch (Exception e) {
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Nulling the lists makes loadAdadpter ignore any page that arrives after the screen is
        // gone.
        listData = null;
        listDataMore = null;
    }


    /**
     * Runs one pull-to-refresh load in the background; its parameter is the list type, which is
     * returned unchanged as the result.
     */
    private class LoadMore extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... params) {
            // Pulling from the top resets paging and reloads the first page, which replaces listData.
            if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                listDataMore.clear();
                start = 0;
                limit = 10;
                loadData(listDataMore, params[0]);

            } else if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                listDataMore.clear();
                calculate();
                loadData(listDataMore, params[0]);
            }
            return params[0];
        }

        /**
         * Runs on the main thread after loadData returns; the rows themselves are merged by the
         * handler message that loadData posted.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mAdapter.notifyDataSetChanged();

            // Scrolls to the row just past the new offset, for example row 11 after start becomes
            // 10.
            mListView.setSelection(start+1);
            mListView.invalidate();
            // Once every row is loaded, only a pull from the top is allowed; otherwise both
            // directions stay enabled.
            if (totalCount <= mAdapter.getCount()) {
                if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    CommonUtils.showToast(NewCommentActivity.this, "数据全部加载完毕");
                    mPullMoreView.onRefreshComplete();
                }
                mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            mPullMoreView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

}
