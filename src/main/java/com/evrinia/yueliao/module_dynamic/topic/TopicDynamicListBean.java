/*
 * Plain holder for one page of posts together with the topic creator's avatar and nickname and a
 * total post count.
 */
package com.evrinia.yueliao.module_dynamic.topic;

import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;

import java.util.List;

/**
 * One page of a topic's (or a circle's) posts, with the topic's creator and its post count.
 */
public class TopicDynamicListBean {
    /**
     * Null when the page carries no list, so check before iterating or adding to an adapter.
     */
    private List<DynamicBean> list;
    private String headImg;
    private String creatorNickName;
    /**
     * A primitive int, so it reads 0 when absent, while the String fields read null.
     */
    private int msgSum;

    public List<DynamicBean> getList() {
        return list;
    }

    public void setList(List<DynamicBean> list) {
        this.list = list;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    public int getMsgSum() {
        return msgSum;
    }

    public void setMsgSum(int msgSum) {
        this.msgSum = msgSum;
    }
}
