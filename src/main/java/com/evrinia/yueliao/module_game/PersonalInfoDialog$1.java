package com.evrinia.yueliao.module_game;

import android.view.View;

import com.evrinia.yueliao.module_im.adapter.AddFriendPresenter;

/**
 * Add-friend callback that hides the button and reloads the profile on success, the same steps as
 * the lambda in onCreate.
 */
class PersonalInfoDialog$1 implements AddFriendPresenter.AddFriendCallback {
    final PersonalInfoDialog dialog;

    PersonalInfoDialog$1(PersonalInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void isSucessed(boolean isSucessed) {
        if (isSucessed) {
            dialog.addFriend.setVisibility(View.GONE);
            dialog.getUserInfo();
        }
    }
}
