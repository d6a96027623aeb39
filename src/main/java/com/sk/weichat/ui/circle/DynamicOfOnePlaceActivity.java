/*
 * Shows the posts for one place name taken from the "location" extra, by placing
 * FollowerDynamicsFragment3 with that name in its arguments. The title shows the name with a
 * location icon, and a button opens PublishDynamicActivity with flag 5. Leaving through the back
 * arrow or the back key returns the fragment's current list under "DynamicBean_List" with
 * RESULT_OK.
 */
package com.sk.weichat.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtils;

import java.util.ArrayList;

/**
 * 单个地点的动态列表界面
 */
public class DynamicOfOnePlaceActivity extends BaseActivity {
    FollowerDynamicsFragment3 followerFragment;

    /**
     * Both launchers use startActivityForResult, so the list set on exit reaches the caller; this
     * one delivers it to the given activity's onActivityResult.
     */
    public static final void startFromActivity(Activity activity, String location, int requestCode) {
        Intent intent = new Intent(activity, DynamicOfOnePlaceActivity.class);
        intent.putExtra("location", location);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Delivers the result to the given fragment's onActivityResult.
     */
    public static final void startFromFragment(Fragment fragment, String location, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), DynamicOfOnePlaceActivity.class);
        intent.putExtra("location", location);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_of_place);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultWithList();
                finish();
            }
        });

        String loc = "";
        // A missing or empty extra leaves both the title and the fragment argument as an empty
        // string.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("location"))) {
            loc = getIntent().getStringExtra("location");
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(loc);

        Drawable drawable = getResources().getDrawable(R.drawable.icon_title_loaction);
        // setCompoundDrawables uses the drawable's existing bounds, so they are first set to its
        // intrinsic size.
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        tvTitle.setCompoundDrawablePadding(DensityUtils.dp2px(mContext, 3.0F));
        tvTitle.setCompoundDrawables(drawable, null, null, null);

        followerFragment = new FollowerDynamicsFragment3();
        Bundle bundle = new Bundle();
        bundle.putString("location", loc);
        followerFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, followerFragment).commit();

        findViewById(R.id.iv_add_dynamic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, so this screen gets no result back from the publish
                // screen.
                startActivity(new Intent(mContext, PublishDynamicActivity.class).putExtra("flag", 5));
            }
        });
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // When the screen re-enters through an activity transition, the reported index is passed
        // to the fragment; it defaults to 0 if absent.
        int index = data.getIntExtra("index", 0);
        followerFragment.setClickedImagePosition(index);

    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so it reaches the
        // caller.
        setResultWithList();
        super.onBackPressed();
    }

    private void setResultWithList() {
        Intent intent = new Intent();
        // Cast to the raw ArrayList to select the Serializable overload of putExtra; the
        // fragment's list must be an ArrayList at runtime.
        intent.putExtra("DynamicBean_List", (ArrayList) followerFragment.getDynamicList());
        setResult(RESULT_OK, intent);
    }
}
