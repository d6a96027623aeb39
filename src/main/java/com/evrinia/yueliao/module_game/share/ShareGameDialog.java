/*
 * Bottom sheet of game actions. onCreate sets the content, then stretches the window across the
 * bottom of the screen, then calls initViews. initViews hides the options the game does not
 * support and routes every click to onClick. onClick maps the tapped view to a type string for the
 * listener and always dismisses.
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
 * "More" menu of a game in portrait, at the bottom of the screen. Each option hands its type to
 * the listener: "1" join the game's group, "2" follow the game's circle, "3" share the game to a
 * friend, "4" restart the game.
 */
public class ShareGameDialog extends Dialog implements View.OnClickListener {
    /**
     * Called without a null check, so it must be non-null before any option is tapped.
     */
    private onItemClick listener;
    private String circleId;
    private GameBean game;

    private TextView groupView;
    private TextView circleView;
    private TextView shareView;
    private TextView restartView;
    private TextView cancelView;

    /**
     * The group, circle, share and restart options show only when the game has a group, a
     * circle, allows sharing and allows restarting.
     */
    public ShareGameDialog(Activity context, String circleId, GameBean game, onItemClick listener) {
        // The BottomDialog theme is applied here, before onCreate runs.
        super(context, R.style.BottomDialog);
        this.circleId = circleId;
        this.game = game;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_game);

        // The window settings run in onCreate, after setContentView. They take effect the first
        // time the dialog is shown.
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        // Full width, with height taken from the layout's content.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        initViews();
    }

    private void initViews() {
        groupView = (TextView) findViewById(R.id.tv_game_group);
        circleView = (TextView) findViewById(R.id.tv_focus_circle);
        shareView = (TextView) findViewById(R.id.tv_share_game);
        restartView = (TextView) findViewById(R.id.tv_restart_game);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // An empty or null room id hides the group option. isShare and isRestart must equal
        // exactly 1; any other value, such as 0, hides their option.
        groupView.setVisibility(TextUtils.isEmpty(game.getShikuRoomId()) ? View.GONE : View.VISIBLE);
        circleView.setVisibility(TextUtils.isEmpty(circleId) ? View.GONE : View.VISIBLE);
        shareView.setVisibility(game.getIsShare() == 1 ? View.VISIBLE : View.GONE);
        restartView.setVisibility(game.getIsRestart() == 1 ? View.VISIBLE : View.GONE);

        groupView.setOnClickListener(this);
        circleView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel matches no branch, so tapping it only dismisses without calling the listener.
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
        // Runs after the listener returns, so the listener is called while the dialog is still
        // showing.
        dismiss();
    }

    /**
     * A separate interface from ShareGameRightDialog's, though the type strings match. A caller
     * using both dialogs implements each one.
     */
    public interface onItemClick {
        void onDynamicClick(String type);
    }
}
