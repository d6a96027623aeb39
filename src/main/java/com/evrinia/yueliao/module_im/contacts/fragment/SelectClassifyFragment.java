/*
 * Shows group categories as a two-level list whose top-level entries the user can tick.
 * onActivityCreated calls initView first, so the RecyclerView and adapter exist, then initDate,
 * whose asynchronous response builds classifyList and hands it to that adapter. Each GroupClassify
 * pairs one top-level category with its direct children. classifyList is shared by the data load,
 * which fills it, and the click handler, which indexes into it by row position.
 */
package com.evrinia.yueliao.module_im.contacts.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.module_base.base.db.bean.GroupCategroy;
import com.evrinia.yueliao.module_base.base.db.bean.GroupClassify;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.EasyFragment;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.adapter.GroupClassifyAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectClassifyFragment extends EasyFragment {

    RecyclerView rv_select_classify;
    private GroupClassifyAdapter classifyAdapter;
    /**
     * One entry per top-level category, in server order; it is also the list given to the adapter,
     * so a row position indexes it directly.
     */
    private  List<GroupClassify> classifyList=new ArrayList<>();
    /**
     * Top-level categories only, those whose parentId is "-1", each with its check flag cleared.
     */
    private List<GroupCategroy> categroyList=new ArrayList<>();
    private List<GroupCategroy> categroys=new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_select_classify;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isRestore) {
        initView();
        // Must follow initView, because the response handler writes into classifyAdapter.
        initDate();
    }

    public static SelectClassifyFragment getInstance() {
        SelectClassifyFragment sfFragment = new SelectClassifyFragment();
        return sfFragment;
    }

    private void initView() {
        rv_select_classify= (RecyclerView) findViewById(R.id.rv_select_classify);
        rv_select_classify.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_select_classify.setHasFixedSize(true);
        //创建Adapter
        classifyAdapter = new GroupClassifyAdapter(R.layout.group_classify_item,getActivity());
        rv_select_classify.setAdapter(classifyAdapter);
        classifyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Flips the check flag of the row's top-level category, then redraws every row so
                // the adapter shows the new state.
                if(classifyList.get(position).getGroupCategroy().getCheck()){
                    classifyList.get(position).getGroupCategroy().setCheck(false);
                }else {
                    classifyList.get(position).getGroupCategroy().setCheck(true);
                }
                classifyAdapter.notifyDataSetChanged();
            }
        });
    }
    @SuppressLint("CheckResult")
    private void initDate() {
        BaseHttpManager.GroupCategoryList()
                .subscribe((ArrayResult<GroupCategroy> result) -> {
                    // A success code with null data also falls to the else branch and shows the
                    // server message.
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null ) {
                        //生成一级群分类
                        for(int i=0;i<result.getData().size();i++){
                            // Example: with A (id 1, parent -1), B (parent 1) and C (parent 1),
                            // only A is kept here; the next loop gives A the children B and C.
                            if(result.getData().get(i).getParentId().equals("-1")){
                                result.getData().get(i).setCheck(false);
                                categroyList.add(result.getData().get(i));
                            }
                        }
                        //生成群分类
                        for (int a=0;a<categroyList.size();a++){
                            GroupClassify classify=new GroupClassify();
                            // A new list per parent, so each GroupClassify keeps its own children;
                            // reusing one list would give every parent the same combined children.
                            categroys=new ArrayList<>();
                            for (int b=0;b<result.getData().size();b++){
                                // Only direct children of a top-level category are collected; a
                                // category whose parent is itself a child lands in no list.
                                if(result.getData().get(b).getParentId().equals(categroyList.get(a).getId())){
                                    categroys.add(result.getData().get(b));
                                }
                            }
                            classify.setGroupCategroys(categroys);
                            classify.setGroupCategroy(categroyList.get(a));
                            classifyList.add(classify);
                        }
                        classifyAdapter.setNewData(classifyList);
                        classifyAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    }
                }, (Throwable e) -> {
                    // Skipped once the fragment is detached, when there is no activity to show the
                    // toast on.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
