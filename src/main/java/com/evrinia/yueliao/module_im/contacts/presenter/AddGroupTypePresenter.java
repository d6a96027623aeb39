/*
 * Presenter that keeps the AddGroupTypeContract view passed to its constructor in mUiView, the
 * only place it is stored.
 */
package com.evrinia.yueliao.module_im.contacts.presenter;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_im.contacts.contract.AddGroupTypeContract;

public class AddGroupTypePresenter {

    private AddGroupTypeContract mUiView;
    public AddGroupTypePresenter(AddGroupTypeContract mUiView) {
        this.mUiView = mUiView;
    }

    @SuppressLint("CheckResult")
    public void loadNearestList() {

}

}
