/*
 * Runs a data-update screen that blocks after login. onCreate clears the user's update flag and
 * starts a DownLoadDataPresenter, which reports back through the contract callbacks. Progress
 * callbacks fill the number bar. A failure swaps that bar for DataLoadView, whose retry event
 * restarts the same presenter. On success the flag is set again and control moves to one of two
 * share-login screens or, by default, to a login broadcast that also closes the login screen.
 * Pressing back asks for confirmation and then broadcasts that login was given up.
 */
package com.evrinia.yueliao.module_login.data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.mvp.contract.DownLoadDataContract;
import com.evrinia.yueliao.module_base.base.mvp.presenter.DownLoadDataPresenter;
import com.evrinia.yueliao.module_base.base.util.DestroyActivityUtil;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_login.R;
import com.evrinia.yueliao.module_login.login.AuthorShareLoginActivity;
import com.evrinia.yueliao.module_login.login.QuickLoginAuthority;

/**
 * 数据下载界面
 */
public class DataDownloadActivity extends BaseActivity implements DownLoadDataContract {

    private DownLoadDataPresenter mDownLoadDataPresenter;
    private DataLoadView mDataLoadView;
    private NumberProgressBar mNumberProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        // The flag is cleared before downloading so that it reads true only after
        // onDownLoadSuccess runs; a failed or abandoned download leaves it false.
        UserSP.getInstance(this).setUpdate(false);
        initActionBar();
        initView();

        // The presenter is created after initView, but the retry listener registered there reads
        // this field only when tapped, and by then it is set.
        mDownLoadDataPresenter = new DownLoadDataPresenter(this);
        mDownLoadDataPresenter.startDownload();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        // With the left title button hidden, the back key, routed through doBack, is the visible
        // way out of this screen.
        findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.data_update);
    }

    private void initView() {
        mDataLoadView = (DataLoadView) findViewById(R.id.data_load_view);
        mDataLoadView.setLoadingEvent(new DataLoadView.LoadingEvent() {
            @Override
            public void load() {
                mDownLoadDataPresenter.startDownload();
            }
        });
        mNumberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
    }

    @Override
    public void onBackPressed() {
        // The default finish is replaced by a confirmation dialog, so a single back press never
        // closes the screen.
        doBack();
    }

    private void doBack() {
        final TipDialog dialog = new TipDialog(this);
        dialog.setmConfirmOnClickListener(InternationalizationHelper.getString("UPDATE_YET"), new TipDialog.ConfirmOnClickListener()  {
            @Override
            public void confirm() {
                // The give-up broadcast is sent before finishing, so login is reported as
                // abandoned rather than the screen simply closing.
                LoginHelper.broadcastLoginGiveUp(DataDownloadActivity.this);
                finish();
             }
        });
        dialog.show();
    }

    @Override
    public void onDownLoading() {
        mNumberProgressBar.setVisibility(View.VISIBLE);
        mDataLoadView.setVisibility(View.GONE);
        mDataLoadView.showLoading();
    }

    @Override
    public void onDownLoadFailed() {
        mDataLoadView.showFailed();
        mDataLoadView.setVisibility(View.VISIBLE);
        mNumberProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDownLoadSuccess() {
        // Download results can arrive after the activity is destroyed; returning here avoids
        // setting the flag and starting screens from a dead activity.
        if(isDestroyed()){
            return;
        }

        UserSP.getInstance(mContext).setUpdate(true);

        // The share flags are checked in order, so if both are set the AuthorShareLoginActivity
        // path wins; normal login runs only when neither is set.
        if(AppConstant.IS_SHARE_L_COME ){
            startActivity(new Intent(mContext, AuthorShareLoginActivity.class));
            finish();
        }else if(AppConstant.IS_SHARE_Q_COME){
            startActivity(new Intent(mContext, QuickLoginAuthority.class));
            finish();
        }else{
            LoginHelper.broadcastLogin(mContext);
            DestroyActivityUtil.destroyLoginActivity(); // 登录界面销毁
            finish();
        }
    }

    @Override
    public void onProgressBarLoad(int progress) {
        mNumberProgressBar.setProgress(progress);
    }
}
