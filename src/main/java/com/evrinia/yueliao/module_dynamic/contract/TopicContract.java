/*
 * Declares a small contract for fetching the topic list: one request with no arguments, plus
 * success, failed and error callbacks, with results as SubjectItemBean items.
 */
package com.evrinia.yueliao.module_dynamic.contract;

import com.evrinia.yueliao.module_dynamic.bean.SubjectItemBean;

import java.util.List;

public class TopicContract {

    public interface ITopicView {
        void onGetTopicListSuccess(List<SubjectItemBean> subjectList);
        void onGetTopicListFailed(String reason);
        void onGetTopicListError();
    }

    public interface ITopicPresenter {
        void getTopicList();
    }
}
