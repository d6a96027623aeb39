/*
 * Reads the location extras, fills the title bar and the address line, then attaches a
 * MapUtil.Picker to the container. The picker is registered on this activity's lifecycle so it is
 * torn down on destroy. The marker and the position are set only once the picker reports the map
 * ready.
 */
package com.evrinia.yueliao.module_base.funtion.map;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.helper.InternationalizationHelper;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

/**
 * Shows a location sent in a chat: the map at the extras "latitude" and "longitude" with its
 * marker, and the "address" text below.
 */
public class MapActivity extends BaseActivity {

    private MapUtil.Picker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The layout's own title bar replaces the action bar.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(InternationalizationHelper.getString("JXUserInfoVC_Loation"));

        // A missing extra defaults to 0, so a missing location shows as 0,0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        // A missing address is null, and setText shows nothing for it.
        String address = getIntent().getStringExtra("address");
        ((TextView) findViewById(R.id.tv_address)).setText(address);

        picker = MapUtil.getInstance().createPicker(this);
        // As an observer, the picker's destroy runs on ON_DESTROY and removes its view.
        getLifecycle().addObserver(picker);
        FrameLayout container = findViewById(R.id.map_view_container);
        // The marker is added in onReady because addMarker needs the map view that attach creates.
        picker.attach(container, new MapUtil.MapReadyCallback() {
            @Override
            public void onReady() {
                picker.addMarker(R.drawable.ic_position, "pos");
                // moveTo only records the position in the picker, while the marker stays at the
                // view's centre.
                picker.moveTo(new MapUtil.LatLng(latitude, longitude));
            }
        });
    }
}
