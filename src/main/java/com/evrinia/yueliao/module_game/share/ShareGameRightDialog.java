/*
 * Side-panel version of the game action menu. onCreate sets the content, enables closing by an
 * outside touch, pins the window to the end edge at full height, then calls initViews. initViews
 * hides unsupported options. onClick maps the tapped view to a type string for the listener and
 * always dismisses.
 */
package com.evrinia.yueliao.module_game.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_game.R;

/**
 * The same "more" menu as ShareGameDialog for a landscape game: a full-height column at the right
 * edge. Touching outside closes it. Types: "1" group, "2" circle, "3" share, "4" restart.
 */
public class ShareGameRightDialog extends Dialog implements View.OnClickListener {
    private onItemClick listener;
    private String circleId;
    private GameBean game;

    private TextView groupView;
    private TextView circleView;
    private TextView shareView;
    private TextView restartView;

    /**
     * The same visibility rules as ShareGameDialog apply: a room id for the group, a non-empty
     * circleId, and isShare or isRestart equal to 1.
     */
    public ShareGameRightDialog(Activity context, String circleId, GameBean game, onItemClick listener) {
        super(context, R.style.BottomDialog);
        this.circleId = circleId;
        this.game = game;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_game_right);
        // With no cancel option wired in this layout, an outside touch is the way to close the
        // panel without picking anything.
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        // END is the right edge in left-to-right layouts and the left edge in right-to-left ones.
        win.setGravity(Gravity.END);
        WindowManager.LayoutParams params = win.getAttributes();
        // Width wraps the option column and height fills the screen.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        initViews();
    }

    private void initViews() {
        groupView = (TextView) findViewById(R.id.tv_game_group);
        circleView = (TextView) findViewById(R.id.tv_focus_circle);
        shareView = (TextView) findViewById(R.id.tv_share_game);
        restartView = (TextView) findViewById(R.id.tv_restart_game);

        // An empty or null room id hides the group option, and an empty circleId hides the circle
        // option.
        groupView.setVisibility(TextUtils.isEmpty(game.getShikuRoomId()) ? View.GONE : View.VISIBLE);
        circleView.setVisibility(TextUtils.isEmpty(circleId) ? View.GONE : View.VISIBLE);
        // Only the value 1 shows these options; 0 or any other value hides them.
        shareView.setVisibility(game.getIsShare() == 1 ? View.VISIBLE : View.GONE);
        restartView.setVisibility(game.getIsRestart() == 1 ? View.VISIBLE : View.GONE);

        groupView.setOnClickListener(this);
        circleView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        restartView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the four options call no listener but still dismiss.
        int id = v.getId();
        if (id == R.id.tv_game_group) {
            listener.onDynamicClick("1");
        } else if (id == R.id.tv_focus_circle) {
            listener.onDynamicClick("2");
        } else if (id == R.id.tv_share_game) {
            listener.onDynamicClick("3");
        } else if (id == R.id.tv_restart_game) {
            listener.onDynamicClick("4");
        }
        // Runs after the listener returns, so the listener is called while the panel is still
        // showing.
        dismiss();
    }

    /**
     * A separate interface from ShareGameDialog.onItemClick, even though the methods match.
     */
    public interface onItemClick {
        void onDynamicClick(String type);
    }
}
