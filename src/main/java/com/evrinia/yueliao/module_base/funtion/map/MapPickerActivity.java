/*
 * Lets the user pick a point on a map and returns it to the caller as an activity result. onCreate
 * builds the views, and initMap then attaches the map picker. When the map is ready, the panel
 * animations are measured, a marker is added and the device location is requested. Each point
 * reached, whether by the first fix or by the end of a camera move, goes through searchAround.
 * searchAround records selectedLocation and fills the info panel from the place list around that
 * point. The send button clips a snapshot around the map's centre and returns latitude, longitude,
 * address and the snapshot path.
 */
package com.evrinia.yueliao.module_base.funtion.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.photo.BitmapUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * 选择地址
 */
public class MapPickerActivity extends BaseActivity {
    /**
     * Hidden at first and shown by searchAround; tapping it returns the camera to currentLocation.
     */
    private ImageView locationImage;
    private RelativeLayout infoPanel;
    private TextView nameText;
    private TextView detailText;
    private Button sendButton;

    /**
     * The panel's natural height, measured once the map is ready; both animations slide the panel
     * by exactly this distance.
     */
    private int infoPanelHeight;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    /**
     * True while the panel is meant to end visible. searchAround's success sets it, the start of a
     * camera move clears it, and the animation listener reads it when an animation ends.
     */
    private boolean infoShown;
    private MapUtil mapUtil;
    private MapUtil.Picker picker;
    /**
     * Where the device was found: the requested fix, or the picker's own current location if that
     * request fails.
     */
    private MapUtil.LatLng currentLocation;
    /**
     * The point whose coordinates are sent back. Every searchAround call replaces it, and the
     * locate button resets it to currentLocation.
     */
    private MapUtil.LatLng selectedLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_picker);

        initTitleBar();
        // initViews ends by calling initMap, so every view field is assigned before any map
        // callback can touch it.
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(InternationalizationHelper.getString("JXUserInfoVC_Loation"));
    }

    public void initViews() {
        locationImage = findViewById(R.id.iv_location);
        locationImage.setVisibility(View.GONE);
        infoPanel = findViewById(R.id.map_picker_info);
        nameText = findViewById(R.id.map_name_tv);
        detailText = findViewById(R.id.map_dateils_tv);
        sendButton = findViewById(R.id.map_send_data);
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned here at once, so a send straight after this tap uses the device
                // location.
                selectedLocation = currentLocation;
                picker.moveTo(currentLocation);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View mapView = picker.getMapView();
                int viewW = mapView.getWidth();
                int viewH = mapView.getHeight();

                // 等比缩放
                int limitW = viewW / 2;
                // The height keeps the width in a 672:221 ratio. For a 1080x1920 view, limitW is
                // 540 and limitH is (int)(540 / 672 * 221) = 177.
                int limitH = (int) (1f * limitW / 672f * 221);
                // 不要放大
                float scaleRatio = Math.max(1f, Math.min(1f * limitW / viewW, 1f * limitH / viewH));
                int clipW = (int) (1f * limitW / scaleRatio);
                int clipH = (int) (1f * limitH / scaleRatio);

                // A rectangle centred in the view. For a 540x177 clip in a 1080x1920 view it is
                // (270, 871, 810, 1048), with integer division dropping the half pixel.
                Rect boundary = new Rect(
                        (viewW - clipW) / 2,
                        (viewH - clipH) / 2,
                        (viewW + clipW) / 2,
                        (viewH + clipH) / 2);
                picker.snapshot(boundary, new MapUtil.SnapshotCallback() {
                    @Override
                    public void onSnapshot(Bitmap bitmap) {
                        // A timestamp in the name gives each snapshot its own file in the app
                        // cache directory.
                        File snapshotFile = new File(getCacheDir(), "map_" + System.currentTimeMillis() + ".png");
                        // If the bitmap cannot be written, the snapshot extra is sent as null
                        // instead of a path.
                        String snapshot = BitmapUtil.saveBitmapToSDCard(bitmap, snapshotFile.getAbsolutePath()) ? snapshotFile.getAbsolutePath() : null;
                        String address = detailText.getText().toString();
                        // An empty address label, as when no place list has arrived, falls back to
                        // the current user's nickname.
                        String addressSense = TextUtils.isEmpty(address) ? CoreManager.requireSelf(ModuleBase.getContext()).getNickName() : address;
                        Intent intent = new Intent();
                        intent.putExtra("latitude", selectedLocation.getLatitude());
                        intent.putExtra("longitude", selectedLocation.getLongitude());
                        intent.putExtra("address", addressSense);
                        intent.putExtra("snapshot", snapshot);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });

        // Stays hidden until searchAround has set selectedLocation, which the send handler reads.
        sendButton.setVisibility(View.GONE);

        initMap();
    }

    private void initAnimations() {
        // Measuring with UNSPECIFIED gives the panel's natural height before it has been laid out.
        infoPanel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        infoPanelHeight = infoPanel.getMeasuredHeight();
        showAnimation = new TranslateAnimation(0, 0, infoPanelHeight, 0);
        // setFillAfter keeps the panel at its end position after each animation, so a hidden panel
        // stays below the bottom edge.
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(400);
        showAnimation.setAnimationListener(animationListener);
        hideAnimation = new TranslateAnimation(0, 0, 0, infoPanelHeight);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(animationListener);
    }

    /**
     * Shared by both animations. The panel is made visible when either one starts, so the
     * slide-out is drawn, and on end infoShown decides whether the panel stays or becomes GONE.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            infoPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (infoShown) {
                infoPanel.setVisibility(View.VISIBLE);
            } else {
                infoPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void initMap() {
        mapUtil = MapUtil.getInstance();
        picker = mapUtil.createPicker(this);
        // Registered as a lifecycle observer so the picker receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(picker);

        FrameLayout mapViewContainer = findViewById(R.id.map_view_container);
        picker.destroy();
        picker.attach(mapViewContainer, new MapUtil.MapReadyCallback() {
            @Override
            public void onReady() {
                // Built here, once the map is ready, ahead of the searchAround calls below that
                // start showAnimation.
                initAnimations();
                // 标注点
                picker.addMarker(R.drawable.ic_position, "pos");
                // 定位到当前位置，再转一下镜头
                mapUtil.requestLatLng(new MapUtil.OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The listener is untyped, so the result is cast to LatLng.
                        MapUtil.LatLng location = (MapUtil.LatLng) o;
                        currentLocation = location;

                        picker.moveTo(location);
                        searchAround(currentLocation);
                    }
                }, new MapUtil.OnErrorListener() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showToast(MapPickerActivity.this, getString(R.string.tip_auto_location_failed) + e.getMessage());
                        // On failure the toast shows the error message, and the flow goes on from
                        // the picker's own current location instead of stopping.
                        currentLocation = picker.getCurrentLocation();
                        picker.moveTo(currentLocation);
                        searchAround(currentLocation);
                    }
                });
            }
        });
        picker.setMarkerListener(new MapUtil.MarkerListener() {
            @Override
            public void onCameraMove(MapUtil.MarkerEvent event) {
            }

            @Override
            public void onCameraStart(MapUtil.MarkerEvent event) {
                // Only a shown panel is slid out, so further camera starts do not replay the hide
                // animation.
                if (infoShown) {
                    infoShown = false;
                    infoPanel.startAnimation(hideAnimation);
                }
            }

            @Override
            public void onCameraEnd(MapUtil.MarkerEvent event) {
                // Each finished camera move searches around the marker's new point, which makes it
                // the selected location.
                searchAround(event.marker);
            }
        });
    }

    private void searchAround(MapUtil.LatLng location) {
        // Set before the lookup, so the send button uses this point even if the place request
        // fails.
        selectedLocation = location;
        locationImage.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);

        mapUtil.requestPlaceList(location, new MapUtil.OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // Only the first place in the list is used, for both the name line and the address
                // line.
                List<MapUtil.Place> places = (List<MapUtil.Place>) o;
                MapUtil.Place mainPlace = places.get(0);
                nameText.setText(mainPlace.getName());
                detailText.setText(mainPlace.getAddress());
                // Set before the animation starts, so the listener's end callback keeps the panel
                // visible.
                infoShown = true;
                infoPanel.startAnimation(showAnimation);
            }
        }, new MapUtil.OnErrorListener() {
            @Override
            public void onError(Throwable e) {
                // On failure the panel and its labels keep their previous contents.
                ToastUtil.showToast(MapPickerActivity.this, getString(R.string.tip_places_around_failed) + e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded because picker is assigned only inside initMap.
        if (picker != null) {
            picker.destroy();
        }
    }

}
