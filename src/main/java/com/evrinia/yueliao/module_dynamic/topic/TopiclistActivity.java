/*
 * Lists the system topics on a full-screen page. onCreate sets up the back button and title, binds
 * a RecyclerView to an adapter that reads the shared topics list, and then calls loadTopics once.
 * The request posts the user's access token to the configured topic query URL. On a success code
 * the returned items are appended to topics and the adapter is refreshed; otherwise the server
 * message or the exception message is shown as a toast.
 */
package com.evrinia.yueliao.module_dynamic.topic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_dynamic.R;
import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TopiclistActivity extends BaseActivity {
    /**
     * Owned by the activity and handed to the adapter by reference, so new rows appear by changing
     * this list and then notifying the adapter.
     */
    List<SubjectItemBean> topics = new ArrayList<>();
    BaseQuickAdapter<SubjectItemBean, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.dynamic_square_system_topic));

        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(mContext));

        adapter = new BaseQuickAdapter<SubjectItemBean, BaseViewHolder>(R.layout.item_topics, topics) {
            @Override
            protected void convert(BaseViewHolder helper, SubjectItemBean item) {
                convertTopic(helper, item);
            }

            protected void convertTopic(BaseViewHolder helper, SubjectItemBean item) {
                // Each row shows the post count followed by the "条动态" suffix, so a MsgSum of 12
                // renders "12条动态", plus the topic name.
                helper.setText(R.id.tv_count, item.getMsgSum() + "条动态");
                ((TextView) helper.getView(R.id.tv_name)).setText(item.getTopicName());
            }
        };

        recyclerview.setAdapter(adapter);
        loadTopics();
    }

    private void loadTopics() {

        Map<String, String> params = new HashMap<>();
        // The logged-in user's access token is the only request parameter.
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        HttpUtil.post()
                .url(CoreManager.getConfig(mContext).QUERY_SYS_TOPIC)
                .params(params)
                .build()
                .execute(new ListCallback<SubjectItemBean>(SubjectItemBean.class) {
                    @Override
                    public void onResponse(ArrayResult<SubjectItemBean> data) {
                        if (data.getResultCode() == Result.CODE_SUCCESS) {
                            List<SubjectItemBean> topicItems = data.getData();
                            // Items are appended without clearing the list first; this holds up
                            // because loadTopics runs only from onCreate, so the list is filled
                            // once.
                            topics.addAll(topicItems);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any result code other than success leaves the list untouched and
                            // shows the server's message instead.
                            ToastUtil.showToast(mContext, data.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });

    }
}
