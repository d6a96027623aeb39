/*
 * Lists the posts for one location: the location string from the intent becomes the title and the
 * argument of a ConcernFragment placed in the content container. On back or the title's left
 * arrow, the fragment's current list is returned to the caller as the result before the screen
 * closes. The add button opens a PublicPopWindow whose show and dismiss callbacks rotate the
 * button by 45 degrees and back, and whose two options start PublishActivity with public_type "0"
 * or "1". When a launched activity returns through onActivityReenter, its "index" extra is passed
 * to the fragment.
 */
package com.evrinia.yueliao.module_dynamic.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.pop.PublicPopWindow;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.ConcernFragment;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;

import java.util.ArrayList;

public class ShowLocationActivity extends BaseActivity {

    /**
     * Created in onCreate; setResult and onActivityReenter both read it, so they rely on onCreate
     * having run first.
     */
    ConcernFragment followerDynamicsFragment;
    private ImageView iv_add_dynamic;

    /**
     * Two launchers, one for an activity and one for a fragment; the result goes back to whichever
     * started this screen, and both pass the "location" extra read in onCreate.
     */
    public static final void startDynamicOfOnePlaceActivityForResult(Activity activity, String location, int requestCode) {
        Intent intent = new Intent(activity, ShowLocationActivity.class);
        intent.putExtra("location", location);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void startDynamicOfOnePlaceActivityForResult(Fragment fragment, String location, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShowLocationActivity.class);
        intent.putExtra("location", location);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dynamic_of_place);
        // Sets the result before finish so the caller gets the list, the same order as
        // onBackPressed.
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });

        // A missing intent or an empty extra leaves "", which is used for both the title and the
        // fragment argument.
        String location = "";
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("location"))) {
            location = getIntent().getStringExtra("location");
        }

        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(location);
        Drawable drawableLeft = getResources().getDrawable(
                R.drawable.icon_title_loaction);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
        // intrinsic size; without them the icon would draw at zero size.
        drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight()));
        // Puts 3dp, converted to pixels, between the icon and the title text.
        tv_title_center.setCompoundDrawablePadding(ScreenUtil.dp2px(mContext, 3.0f));
        tv_title_center.setCompoundDrawables(drawableLeft, null, null, null);

        followerDynamicsFragment = new ConcernFragment();
        Bundle bundle = new Bundle();
        bundle.putString("location", location);
        followerDynamicsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, followerDynamicsFragment).commit();


        iv_add_dynamic = (ImageView) findViewById(R.id.iv_add_dynamic);
        iv_add_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isTouristJumpLogin returns true, the popup is not shown.
                if (UserInfoUtil.isTouristJumpLogin(ShowLocationActivity.this)) {
                    return;
                }
                // show tilts the button by -45 degrees and dismiss turns it back, so the button
                // stays tilted while the popup is open.
                PublicPopWindow pw = new PublicPopWindow(ShowLocationActivity.this, iv_add_dynamic, new PublicPopWindow.OnPositionListener() {

                    @Override
                    public void show() {
                        rotateLeft();
                    }

                    @Override
                    public void dismiss() {
                        rotateRight();
                    }
                }, new PublicPopWindow.OnOpenVideoListener() {
                    @Override
                    public void openVideo() {
                        Intent intent = new Intent(mContext, PublishActivity.class);
                        // Both options send flag 5 and differ only in public_type: "0" for
                        // openVideo and "1" for openDy.
                        intent.putExtra("flag", 5);
                        intent.putExtra("public_type", "0");
                        startActivity(intent);
                    }

                    @Override
                    public void openDy() {
                        Intent intent = new Intent(mContext, PublishActivity.class);
                        intent.putExtra("flag", 5);
                        intent.putExtra("public_type", "1");
                        startActivity(intent);
                    }
                });
                pw.show();
            }
        });
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // A missing "index" extra defaults to 0; data itself is dereferenced, so it must be
        // non-null.
        followerDynamicsFragment.setActivityReenterIndex(data.getIntExtra("index", 0));
    }

    @Override
    public void onBackPressed() {
        // The result is set before super so it is in place when the activity finishes.
        setResult();
        super.onBackPressed();
    }

    private void setResult() {
        Intent intent = new Intent();
        // Sent under the key "DynamicBean_List" as a Serializable extra; getData must return an
        // ArrayList or the cast throws, and its elements must be serializable too.
        intent.putExtra("DynamicBean_List", (ArrayList) followerDynamicsFragment.getData());
        setResult(RESULT_OK, intent);
    }

    /**
     * 向左旋转45°
     */
    private void rotateLeft() {
        // Rotates about the view's centre (0.5 of its own width and height) from 0 to -45 degrees
        // over 200 ms; fillAfter keeps it tilted after the animation ends.
        RotateAnimation animation = new RotateAnimation(0, -45,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());// 不停顿
        animation.setDuration(200);
        animation.setFillAfter(true);// 停在动画结束时的位置
        iv_add_dynamic.startAnimation(animation);
    }

    /**
     * 向右旋转45°
     */
    private void rotateRight() {
        // Mirrors rotateLeft, from -45 back to 0; it always starts at -45 whatever angle the
        // button shows at that moment.
        RotateAnimation animation = new RotateAnimation(-45, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());// 不停顿
        animation.setDuration(200);
        animation.setFillAfter(true);// 停在动画结束时的位置
        iv_add_dynamic.startAnimation(animation);
    }
}
