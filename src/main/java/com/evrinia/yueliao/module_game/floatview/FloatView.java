/*
 * Shows a draggable ball in a window added over one activity. The ball snaps to the nearer side
 * edge on release, and a tap toggles a row of two menu buttons beside it. initFloatBall must run
 * first, because it builds the views, adds the window and creates the Timer and Handler that the
 * rest relies on. Timer tasks run off the main thread and only post messages, and handleMessage
 * does the view work: it stops the spinner and, after a quiet spell, tucks the ball partly past
 * the edge at lower opacity. A touch cancels that countdown and a release restarts it; menu button
 * clicks reach the select or cancel listener through onClick.
 */
package com.evrinia.yueliao.module_game.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_game.ModuleGame;
import com.evrinia.yueliao.module_game.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局显示的一个悬浮加速球
 * 点击后展开两个菜单按钮
 *
 */

public class FloatView implements Handler.Callback, View.OnClickListener, View.OnTouchListener{

	private static final String TAG = FloatView.class.getSimpleName();
	/**
	 * Created on the first call to getInstance and returned by every later call.
	 */
	static FloatView sInstance;
	WindowManager mWM;
	WindowManager.LayoutParams mWMParams;
	/**
	 * Display size in pixels, read once in initFloatBall; the drag release compares x with half
	 * the width, and the starting y is taken from the height.
	 */
	int mWidthPixels,mHeightPixels;
	Activity mActivity;
	/**
	 * 定时隐藏logo
	 */
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	/**
	 * Message code for stopping the spinner; handleMessage branches on this and
	 * HANDLER_TYPE_HIDE_LOGO.
	 */
	private final int HANDLER_TYPE_CANCEL_ANIM = 101;
	//当前是否靠右，默认为false
	private boolean mIsRight;
	//加速球是否处于加载状态
	private boolean isInitingLoader;
	//dialog
	private AlertDialog isShowDialog = null;
	//整个悬浮窗的view
	private FrameLayout rootFloatView;
	/**
	 * Fifty-dp frame that stacks the ball image and the spinner; handleMessage changes its margins
	 * and padding to tuck it past the edge, and resetLogoSize restores them.
	 */
	private FrameLayout mFloatLogoFra;
	//加速球
	private ImageView mFloatball;
	/**
	 * Spinner drawn over the ball. It stays invisible until the entry animation ends and becomes
	 * GONE once the cancel message arrives.
	 */
	private ImageView mFloatLoaderImv;
	/**
	 * Press point relative to the touched view, not the screen; ACTION_MOVE compares view-relative
	 * positions against it to tell a drag from a tap.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Cleared on each press and set by a move past the threshold; the value onTouch returns on
	 * release depends on it.
	 */
	private boolean mIsDragged;
	private float xDownInScreen,yDownInScreen;
	/**
	 * 定时隐藏的计时器和任务
	 */
	private Timer mTimer;
	/**
	 * The single pending hide task: timerForHide replaces it and removeTimerTask cancels it. The
	 * spinner's cancel task runs on the same Timer but is not kept here.
	 */
	private TimerTask mTimerTask;
	/**
	 * Created in initFloatBall on the calling thread, so messages sent from the Timer thread are
	 * handled on the looper of the thread that built the views.
	 */
	private Handler mHander;
	/**
	 * 菜单布局
	 */
	private LinearLayout mFloatMenuLine;
	/**
	 * Buttons in their on-screen order, left to right; refreshFloatMenu gives the first and last
	 * different margins.
	 */
	private ArrayList<MenuItemView> mMenuItemViews;
	private ArrayList<MenuItem> mMenuItems = new ArrayList<>();
	/**
	 * Both items take this FloatView as their click listener, so their clicks end up in onClick
	 * below.
	 */
	private MenuItem item1 = new MenuItem(MenuItem.TYPE.MORE,this);
	private MenuItem item2 = new MenuItem(MenuItem.TYPE.BACK,this);


	private OnItemSelectListener mSelectListener;

	private OnItemCancelListener mCancelListener;

	CloseActivityCallback callback;


	public static FloatView getInstance(){
		if(sInstance == null)
			sInstance = new FloatView();
		return sInstance;
	}

	/**
	 * Only registers the two items; no view exists and nothing is shown until initFloatBall runs.
	 */
	public FloatView(){
		mMenuItems.add(item1);
		mMenuItems.add(item2);
	}

	/**
	 * 悬浮球初始化
	 * @param activity
	 */
	public void initFloatBall(Activity activity){
		mActivity = activity;
		mWM = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// Screen size must be read before initParams, which places the window at 3/7 of the
		// height; for example, 1920 px gives y = 822.
		DisplayMetrics dm = new DisplayMetrics();
		mWM.getDefaultDisplay().getMetrics(dm);
		mWidthPixels = dm.widthPixels;
		mHeightPixels = dm.heightPixels;
		// The Handler must exist before the entry animation ends, because that callback schedules
		// tasks that post to it.
		mHander = new Handler(this);
		// The window is added through the activity's own window manager, which replaces the one
		// looked up above.
		mWM = mActivity.getWindowManager();
		initParams();
		createView();
		if(mWM != null)
			mWM.addView(rootFloatView, mWMParams);
		// The Timer is created after the window is added, before the entry animation can finish;
		// cancleAnim and timerForHide first use it at that point.
		mTimer = new Timer();
		refreshFloatMenu(mIsRight);
		// A new LinearLayout starts visible, so the row is hidden here and begins collapsed;
		// showLinear only expands from GONE.
		hideLiner();
	}

	/**
	 * 控件绘制
	 * @return
	 */
	private View createView(){
		// The root FrameLayout stacks the menu row and the ball frame on top of each other;
		// refreshFloatMenu later uses margins to push the buttons beside the ball.
		rootFloatView = new FrameLayout(mActivity);
		FrameLayout.LayoutParams layoutParams = createLayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				ScreenUtil.dp2px(mActivity, 50));
		layoutParams.gravity = Gravity.CENTER;
		rootFloatView.setLayoutParams(layoutParams);

		//菜单 linearLayout 布局
		mFloatMenuLine = new LinearLayout(mActivity);

		// These are LinearLayout params, but the row is added to a FrameLayout, which converts
		// them to its own type on addView; refreshFloatMenu relies on that when it casts them to
		// FrameLayout.LayoutParams.
		LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				ScreenUtil.dp2px(mActivity, 40));
		lineLP.setMargins(2,0,2,0);
		mFloatMenuLine.setLayoutParams(lineLP);
		mFloatMenuLine.setOrientation(LinearLayout.HORIZONTAL);
		mFloatMenuLine.setBackgroundDrawable(ModuleGame.getContext().getResources().getDrawable(R.drawable.float_bg));

		// setSize gives each button the LinearLayout params that refreshFloatMenu later casts and
		// edits, so it must run before the buttons are positioned.
		MenuItemView menu1 = new MenuItemView(mActivity,item1);
		menu1.setSize(35,35);
		View.OnClickListener listener1 = item1.getOnClickListener();
		setMenuItemOnClickListener(menu1,listener1);

		MenuItemView menu2 = new MenuItemView(mActivity,item2);
		menu2.setSize(35,35);
		View.OnClickListener listener2 = item1.getOnClickListener();
		setMenuItemOnClickListener(menu2,listener2);

		mMenuItemViews = new ArrayList<>();
		mMenuItemViews.add(menu1);
		mMenuItemViews.add(menu2);

		addMenuItemViews();

		rootFloatView.addView(mFloatMenuLine);

		//球 FrameLayout 布局
		mFloatLogoFra = new FrameLayout(mActivity);
		FrameLayout.LayoutParams floatLogoLp = createLayoutParams(
				ScreenUtil.dp2px(mActivity, 50),
				ScreenUtil.dp2px(mActivity, 50));
		mFloatLogoFra.setLayoutParams(floatLogoLp);
		floatLogoLp.gravity = Gravity.CENTER;
		//加速球imageView
		mFloatball = new ImageView(mActivity);
		FrameLayout.LayoutParams floatLp = getImageViewLayoutParams();
		mFloatball.setLayoutParams(floatLp);
		mFloatball.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Drawable drawable_logo = ModuleGame.getContext().getResources().getDrawable(R.drawable.float_logo);
		mFloatball.setImageDrawable(drawable_logo);

		//加载动画
		FrameLayout.LayoutParams floatLoadingLp = getImageViewLayoutParams();
		mFloatLoaderImv = new ImageView(mActivity);
		mFloatLoaderImv.setLayoutParams(floatLoadingLp);
		mFloatLoaderImv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mFloatLoaderImv.setVisibility(View.INVISIBLE);

		//缩放 + 透明度的入场动画，结束后开始旋转加载动画，3s后取消加载动画，并开始定时隐藏
		AnimationSet loaderAnimset = new AnimationSet(true);
		// The ball grows from half size with its pivot at the frame's left edge and bottom, while
		// fading in from half opacity over 500 ms.
		Animation anim_scale = new ScaleAnimation(0.5f,1f,0.5f,1f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
		loaderAnimset.addAnimation(anim_scale);
		Animation anim_alpha = new AlphaAnimation(0.5f,1f);
		loaderAnimset.addAnimation(anim_alpha);
		loaderAnimset.setDuration(500);
		loaderAnimset.setInterpolator(new AccelerateInterpolator());
		loaderAnimset.setFillAfter(false);

		loaderAnimset.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the entry, the spinner turns once every 800 ms without end; cancleAnim
				// stops it about 3 s later, and timerForHide starts the countdown to tuck the ball
				// away.
				mFloatLoaderImv.setVisibility(View.VISIBLE);
				Animation loadingAnim = new RotateAnimation(0.0f, 360.0f,
						Animation.RELATIVE_TO_PARENT, 0.5f,
						Animation.RELATIVE_TO_PARENT, 0.5f);
				LinearInterpolator lir = new LinearInterpolator();
				loadingAnim.setInterpolator(lir);
				loadingAnim.setRepeatCount(Animation.INFINITE);
				loadingAnim.setDuration(800);
				loadingAnim.setRepeatMode(Animation.RESTART);
				mFloatLoaderImv.startAnimation(loadingAnim);
				cancleAnim();
				timerForHide();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mFloatLogoFra.startAnimation(loaderAnimset);

		// With clipping off, the ball frame can draw outside its parents, as it does when
		// handleMessage shifts it with a negative margin.
		mFloatLogoFra.setClipChildren(false);
		mFloatLogoFra.setClipToPadding(false);
		rootFloatView.setClipChildren(false);
		rootFloatView.setClipToPadding(false);
		mFloatMenuLine.setClipChildren(false);
		mFloatMenuLine.setClipToPadding(false);

		mFloatLogoFra.addView(mFloatball);
		mFloatLogoFra.addView(mFloatLoaderImv);

		rootFloatView.addView(mFloatLogoFra);
		//创建悬浮球点击事件
		rootFloatView.setOnTouchListener(this);
		// Drags are handled in onTouch, so this listener only sees taps and toggles the row
		// between shown and collapsed.
		rootFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFloatMenuLine.getVisibility() == View.GONE) {
					showLinear();
				} else {
					hideLiner();
				}
			}
		});
		// Measures the root at its natural size, with no limit on either side.
		int squreMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		rootFloatView.measure(squreMeasureSpec,squreMeasureSpec);
		return rootFloatView;
	}

	/**
	 * 悬浮窗口布局参数
	 */
	private void initParams(){
		//定义悬浮窗的参数
		mWMParams = new WindowManager.LayoutParams();
		//应用窗口层级
		mWMParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		mWMParams.format = PixelFormat.TRANSLUCENT;// 半透明
		// Not focusable, so key input stays with the activity underneath; the window is positioned
		// relative to the whole screen.
		mWMParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// Top-left gravity makes x and y plain pixel offsets from the screen's top-left corner,
		// the same frame as the raw touch coordinates used while dragging.
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;


		// Starts at the left edge, which matches mIsRight's default of false.
		mWMParams.x = 0;
		//初始位置在屏幕高度的3/7处
		mWMParams.y = mHeightPixels * 3 / 7;
		mWMParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWMParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	private void addMenuItemViews(){
		for(MenuItemView view_menu: mMenuItemViews){
			view_menu.setVisibility(View.VISIBLE);
			mFloatMenuLine.addView(view_menu);
		}
	}


	/**
	 * 拖动、点击、缩小放大处理
	 * @param v
	 * @param event
	 * @return
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		removeTimerTask();
		// Every event first cancels the hide countdown, so the ball does not tuck away while held,
		// and ACTION_UP restarts it; while dragging, the window's top-left corner follows these
		// raw screen coordinates.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//记录按下时的位置，用于判断是否拖动
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				mIsDragged = false;

				//恢复加速球尺寸
				resetLogoSize();
				// A press restores full size and full opacity, undoing any tuck-away before a drag
				// starts.
				mWMParams.alpha = 1.0f;
				mWM.updateViewLayout(v, mWMParams);
				break;
			case MotionEvent.ACTION_UP:
				// Snaps to whichever half holds the window's left edge. With a width of 1080, x =
				// 600 is at least 540 and goes to 1080 on the right, while x = 300 goes to 0.
				if (mWMParams.x >= mWidthPixels / 2) {
					mWMParams.x = mWidthPixels;
					mIsRight = true;
				} else if (mWMParams.x < mWidthPixels / 2) {
					mIsRight = false;
					mWMParams.x = 0;
				}
				// Re-aligns the ball and row for the chosen side and starts a new hide countdown.
				refreshFloatMenu(mIsRight);
				timerForHide();
				mWM.updateViewLayout(v, mWMParams); // 刷新
				yDownInScreen = 0;
				xDownInScreen = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float xInScreen = event.getX();
				float yInScreen = event.getY();
				// A move counts as a drag only when it exceeds 3 px on both axes at once, in view
				// coordinates; a purely horizontal or vertical slide leaves the window where it
				// is.
				if(Math.abs(mTouchStartX - xInScreen) > 3 && Math.abs(mTouchStartY - yInScreen) > 3){
					// The window stays put while the row is open.
					if(mFloatMenuLine.getVisibility() == View.VISIBLE) {
						break;
					}

					// 更新浮动窗口位置参数
					mWMParams.x = x;
					mWMParams.y = y;
					mIsDragged = true;
					hideLiner();

					mWM.updateViewLayout(v, mWMParams); // 刷新
					break;
				}
				break;
			default:
				break;
		}
		// Returning false hands the event on to the view's own handling, except for the release
		// that ends a drag. That is what lets the root click listener toggle the menu on a tap.
		return event.getAction() == MotionEvent.ACTION_UP && mIsDragged;
	}

	/**
	 * 两个按钮设置点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// setMenuItemOnClickListener forwards clicks here with the button itself as the view, and
		// the type of its MenuItem picks the listener. Each listener must be set through its
		// setter before the buttons are used.
		if(v instanceof MenuItemView){
			if(isShowDialog != null && isShowDialog.isShowing()){
				return;
			}
			MenuItem.TYPE type = ((MenuItemView) v).getMenuItem().getType();
			switch (type){
				case MORE:
					mSelectListener.onItemSelect();
					break;
				case BACK:
					mCancelListener.onItemCancel();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 设置点击事件
	 * @param mSelectListener
	 */
	public void setOnItemSelectListener(OnItemSelectListener mSelectListener) {
		this.mSelectListener = mSelectListener;
	}

	public void setOnItemCancelListener(OnItemCancelListener mCancelListener) {
		this.mCancelListener = mCancelListener;
	}

	public void setCloseActivityCallback(CloseActivityCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean handleMessage(Message message) {
		// The hide message repeats every 3 s, but only the first one after timerForHide finds
		// isInitingLoader set and acts; later ones do nothing.
		if (message.what == HANDLER_TYPE_HIDE_LOGO) {
			if(isInitingLoader) {
				isInitingLoader = false;
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFloatLogoFra
						.getLayoutParams();
				// Moves two fifths of the ball frame outside the root on the edge side; a 150 px
				// frame gives loa = 60, so the margin on that side becomes -60.
				int loa = lp.width * 2 / 5;
				if (mIsRight) {
					if (lp.rightMargin <= 0) {
						mFloatLogoFra.setPadding(7, 7, 0, 7);
						lp.setMargins(0, 0, -loa, 0);
						mFloatLogoFra.setLayoutParams(lp);
					}
				} else if (lp.leftMargin >= 0) {
					lp.setMargins(-loa, 0, 0, 0);
					mFloatLogoFra.setLayoutParams(lp);
					mFloatLogoFra.setPadding(0, 7, 7, 7);
				}
				// The window drops to 60% opacity; a press in onTouch restores full opacity.
				mWMParams.alpha = 0.6f;

				// The window is only updated while the activity is alive, and an
				// IllegalArgumentException from updateViewLayout, such as when the view is no
				// longer attached, is ignored.
				if (!mActivity.isDestroyed() && !mActivity.isFinishing())
					try {
						mWM.updateViewLayout(rootFloatView, mWMParams);
					} catch (IllegalArgumentException e) {

					}
				refreshFloatMenu(mIsRight);
				hideLiner();
			}
		}else if(message.what == HANDLER_TYPE_CANCEL_ANIM){
			// Arrives about 3 s after the spinner started; clearAnimation ends the endless
			// rotation, and GONE takes the spinner out of layout.
			mFloatLoaderImv.clearAnimation();
			mFloatLoaderImv.setVisibility(View.GONE);
		}
		// Returning true marks every message as handled, including unknown codes.
		return true;
	}

	/**
	 * 生成相应的fram布局参数
	 * @return
	 */
	private FrameLayout.LayoutParams getImageViewLayoutParams(){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	/**
	 * 菜单点击事件设置
	 * @param v
	 * @param listener
	 */
	private void setMenuItemOnClickListener(final MenuItemView v, final View.OnClickListener listener){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v_all) {
				// Collapses the row first, whichever button was chosen.
				if(mFloatMenuLine.getVisibility() == View.VISIBLE){
					hideLiner();
				}
				// runOnUiThread runs at once when already on the UI thread and posts otherwise; it
				// passes the button v, which onClick needs for its MenuItemView check.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onClick(v);
					}
				});
			}
		});
	}

	private void showLinear(){
		if(mFloatMenuLine.getVisibility() == View.GONE) {
			mFloatMenuLine.setVisibility(View.VISIBLE);
		}
	}

	private void hideLiner(){
		if(mFloatMenuLine.getVisibility() == View.VISIBLE){
			mFloatMenuLine.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据当前屏幕的位置区域预设展开菜单的位置
	 * @param isRight
	 */
	private void refreshFloatMenu(boolean isRight){
		// margin_ is 1 dp, and marginForShow equals the 50 dp ball frame, so on the left side the
		// first button starts just past the ball.
		int margin_ = ScreenUtil.dp2px(mActivity, 1);
		int marginForShow = ScreenUtil.dp2px(mActivity,50);
		int lineSize = mMenuItemViews.size();
		FrameLayout.LayoutParams lineLP_all = (FrameLayout.LayoutParams)mFloatMenuLine.getLayoutParams();
		// The row is centred vertically and keeps the default left alignment in the root; only the
		// ball's side and the button margins change with isRight.
		lineLP_all.gravity = Gravity.CENTER_VERTICAL;
		mFloatMenuLine.setLayoutParams(lineLP_all);
		if(isRight){
			// On the right side, the ball, the spinner and their frame all align to the right of
			// the root.
			FrameLayout.LayoutParams lp_floatbal = (FrameLayout.LayoutParams)mFloatball.getLayoutParams();
			lp_floatbal.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mFloatball.setLayoutParams(lp_floatbal);
			FrameLayout.LayoutParams lp_floatballAnim = (FrameLayout.LayoutParams)mFloatLoaderImv.getLayoutParams();
			lp_floatballAnim.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mFloatLoaderImv.setLayoutParams(lp_floatballAnim);
			FrameLayout.LayoutParams lp_floatlogofar = (FrameLayout.LayoutParams)mFloatLogoFra.getLayoutParams();
			lp_floatlogofar.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mFloatLogoFra.setLayoutParams(lp_floatlogofar);

			for(int i = 0 ; i < lineSize ; i++){
				MenuItemView view_menu = mMenuItemViews.get(i);
				if(i == lineSize - 1) {//最后一个设要设置的麻烦点
					LinearLayout.LayoutParams linnerview1 = (LinearLayout.LayoutParams) view_menu.getLayoutParams();
					linnerview1.rightMargin = 0;
					linnerview1.leftMargin = margin_;
					view_menu.setLayoutParams(linnerview1);
				}else{
					LinearLayout.LayoutParams linnerview1 = (LinearLayout.LayoutParams) view_menu.getLayoutParams();
					linnerview1.rightMargin = margin_;
					// Earlier buttons get a raw 24 px on their left, not dp, while the last button
					// sits 1 dp from its neighbour with no right margin.
					linnerview1.leftMargin = 24;
					view_menu.setLayoutParams(linnerview1);
				}
			}

		}else {//左边依次展开的麻烦点
				// On the left side, the ball parts align left and the first button's 50 dp margin
				// keeps it clear of the ball; the other buttons are 1 dp apart.
				FrameLayout.LayoutParams lp_flatball = (FrameLayout.LayoutParams)mFloatball.getLayoutParams();
				lp_flatball.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				mFloatball.setLayoutParams(lp_flatball);
			FrameLayout.LayoutParams lp_floatballAnim = (FrameLayout.LayoutParams)mFloatLoaderImv.getLayoutParams();
			lp_floatballAnim.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			mFloatLoaderImv.setLayoutParams(lp_floatballAnim);
			FrameLayout.LayoutParams lp_floatlogofar = (FrameLayout.LayoutParams)mFloatLogoFra.getLayoutParams();
			lp_floatlogofar.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			mFloatLogoFra.setLayoutParams(lp_floatlogofar);

			for(int i = 0 ; i< lineSize ; i++ ){
				MenuItemView view_menu1 = mMenuItemViews.get(i);
				if(i ==0){
					LinearLayout.LayoutParams linnerview1 = (LinearLayout.LayoutParams)view_menu1.getLayoutParams();
					linnerview1.rightMargin = margin_;
					linnerview1.leftMargin = marginForShow;
					view_menu1.setLayoutParams(linnerview1);
				}else{
					LinearLayout.LayoutParams linnerview1 = (LinearLayout.LayoutParams)view_menu1.getLayoutParams();
					linnerview1.rightMargin = margin_;
					linnerview1.leftMargin = margin_;
					view_menu1.setLayoutParams(linnerview1);
				}
			}
		}
	}
	/**
	 * 取消加载动画定时器
	 */
	public void cancleAnim(){
		// One-shot task 3 s ahead; it posts a message instead of touching views because Timer
		// tasks run on the Timer's own thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHander.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
			}
		}, 3000);
	}

	/**
	 * 定时传递消息到主线程Runable中去
	 */
	private void timerForHide(){
		// Sets the flag that lets the next hide message act, then swaps in a fresh task.
		isInitingLoader = true;
		// Cancelling the old task ends its repeats, so only one hide schedule is active.
		if(mTimerTask != null){
			try {
				mTimerTask.cancel();
				mTimerTask = null;
			}catch (Exception e){

			}
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = mHander.obtainMessage();
				message.what = HANDLER_TYPE_HIDE_LOGO;
				mHander.sendMessage(message);
			}
		};
		// The first hide comes 6 s after this call, then it repeats every 3 s until cancelled; a
		// TimerTask cannot be scheduled twice, so each call builds a new one.
		if(isInitingLoader && mTimer != null)
			mTimer.schedule(mTimerTask, 6000, 3000);
	}

	/**
	 * Runs at the start of every touch event; isInitingLoader stays set, and ACTION_UP schedules a
	 * new task.
	 */
	public void removeTimerTask(){
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 向外部提供的移除悬浮加速球的方法
	 * @param activity
	 */
	public void removeFloatball(Activity activity){
		// A cancelled Timer cannot be reused, and pending messages are dropped so no hide or
		// cancel step runs after removal. Any exception is ignored, including the one thrown when
		// this is called before initFloatBall.
		try {
			mTimer.cancel();
			mHander.removeMessages(HANDLER_TYPE_HIDE_LOGO);
			mHander.removeMessages(HANDLER_TYPE_CANCEL_ANIM);
			mWM.removeViewImmediate(rootFloatView);
		}catch (Exception e){

		}
	}

	/**
	 * 恢复加速球尺寸大小
	 */
	private void resetLogoSize(){
		// New params drop the negative margin from a tuck-away, and zero padding undoes the
		// padding it added; the gravity keeps the ball on its current side.
		FrameLayout.LayoutParams lp1 = createLayoutParams(
				ScreenUtil.dp2px(mActivity, 50),
				ScreenUtil.dp2px(mActivity, 50));
		if (mIsRight) {
			lp1.gravity = Gravity.RIGHT;
		}else{
			lp1.gravity = Gravity.LEFT;
		}
		mFloatLogoFra.setLayoutParams(lp1);
		mFloatLogoFra.setPadding(0, 0, 0, 0);
	}

	/**
	 *  @Summary 创建LayoutParams布局参数
	 * @param width
	 * @param height
	 * @return   FrameLayout.LayoutParams
	 */
	public FrameLayout.LayoutParams createLayoutParams(int width, int height){
		FrameLayout.LayoutParams lp = null;
		lp = new FrameLayout.LayoutParams(width,height);
		return lp;
	}

	public interface CloseActivityCallback{
		public void back();
	}

	/**
	 * Receives clicks on the MORE button.
	 */
	public interface OnItemSelectListener{
		void onItemSelect();
	}

	/**
	 * Receives clicks on the BACK button.
	 */
	public interface OnItemCancelListener{
		void onItemCancel();
	}
}
