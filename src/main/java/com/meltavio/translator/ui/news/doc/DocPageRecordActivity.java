/*
 * Shows the user's translation orders from the server in a list with pull-to-refresh and
 * load-more. GetOrders posts the current page number with a page size of 20, turns each returned
 * order into an OrderBean, appends it to the list the adapter shows and sorts the whole list again
 * by add_time. Refresh clears the list and starts again at page 1, while load-more asks for the
 * next page. Every outcome finishes both the refresh and the load-more indicators, because the
 * same request serves both gestures.
 */
package com.meltavio.translator.ui.news.doc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.http.DataBack;
import com.meltavio.translator.http.DataBase;
import com.meltavio.translator.http.MyHttpUtils;
import com.meltavio.translator.ui.news.adapter.doc_page_record_adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocPageRecordActivity extends BaseActivity {
    private RecyclerView rv_list;
    private doc_page_record_adapter doc_page_record_adapter;
    private RefreshLayout refreshLayout;
    /**
     * The adapter shares this list by reference; it grows page by page until a refresh clears it.
     */
    private ArrayList<OrderBean> list = new ArrayList<>();
    /**
     * The page number is 1-based and is sent as page_no. Refresh resets it to 1 and load-more
     * increments it; a failed load-more steps it back, so the same page is asked for again.
     */
    private int page_on = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_page_record);
        setSystemTitleColor();
        initView();
        // The first page loads when the screen is created, without a refresh gesture.
        GetOrders();
    }

    private void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page_on = 1;
                // Clearing the list and notifying the adapter before the request empties the
                // screen at once, so old rows do not stay above the reloaded page.
                list.clear();
                doc_page_record_adapter.notifyDataSetChanged();
                GetOrders();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request and lowered again by the failure callbacks; from page
                // 2, a load-more sends page_no 3, and an error puts page_on back to 2.
                page_on++;
                GetOrders();
            }
        });
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        doc_page_record_adapter = new doc_page_record_adapter(this, list);
        doc_page_record_adapter.setOnItemClickListener(new doc_page_record_adapter.ItemClickListener() {
            // Item clicks are received and then ignored.
            @Override
            public void Click(String title, String order_type) {

            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(doc_page_record_adapter);
    }

    /**
     * 查询订单
     */
    private void GetOrders() {

        Map<String, String> maps = new HashMap<>();
        maps.put("page_size", "20");
        maps.put("page_no", String.valueOf(page_on));
        MyHttpUtils.post3("https://server.example:5000/alifanyi/GetOrders", maps, new DataBack(-1010) {
            @Override
            public boolean onBefore() {
                return true;
            }

            @Override
            public void onBase() {

            }

            @Override
            public void onSuccess(DataBase response) {
                JSONObject jsonObject;
                try {
                    // The payload is parsed again from its string form; it must be an object that
                    // holds a data array, otherwise the JSONException branch runs.
                    jsonObject = new JSONObject(response.getData().toString());
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data != null){
                        for (int i = 0; i<data.length(); i++){
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            OrderBean orderBean = new OrderBean();
                            // The opt getters give 0 or an empty string for absent fields instead
                            // of throwing, so one missing field does not drop the entry.
                            orderBean.setAdd_time(jsonObject1.optInt("add_time"));
                            orderBean.setOver_time(jsonObject1.optInt("over_time"));
                            orderBean.setOrder_type(jsonObject1.optString("order_type"));
                            orderBean.setPage(jsonObject1.optInt("page"));
                            orderBean.setType(jsonObject1.optInt("type"));
                            orderBean.setTitle(jsonObject1.optString("title"));
                            // Entries are appended, so later pages are added to the rows already
                            // shown.
                            list.add(orderBean);
                        }
                        // The whole list is sorted again each time, not only the new page, so rows
                        // from earlier pages can move.
                        Collections.sort(list, new Comparator<OrderBean>() {
                            @Override
                            public int compare(OrderBean o1, OrderBean o2) {
                                // Compares the times as decimal text with o2 first, which gives
                                // descending order; 1700000200 sorts above 1700000100.
                                String time1 = String.valueOf(o1.getAdd_time());
                                String time2 = String.valueOf(o2.getAdd_time());
                                return time2.compareTo(time1);
                            }
                        });

                        doc_page_record_adapter.notifyDataSetChanged();
                        // Both finish calls are made because this success path serves both a
                        // refresh and a load-more.
                        refreshLayout.finishLoadMore(true);
                        refreshLayout.finishRefresh(true);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure counts as a failed request: the page step is undone and both
                    // indicators finish with failure.
                    if (page_on > 1) page_on--;
                    refreshLayout.finishLoadMore(false);
                    refreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onFile(DataBase response) {
                // page_on never drops below 1, so a failed first load or refresh stays on page 1.
                if (page_on > 1) page_on--;
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onErrors(Call call, Exception e, int id) {
                // Request errors roll back the page in the same way as onFile.
                if (page_on > 1) page_on--;
                refreshLayout.finishLoadMore(false);
                refreshLayout.finishRefresh(false);
            }
        });
    }
}
