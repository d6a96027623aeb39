/*
 * Walks an area tree read through AreasDao one level at a time. It keeps a stack of parent ids,
 * and the top of the stack decides which areas the list shows. Tapping an area either pushes its
 * id and reloads the list or, at the target depth or at a leaf, climbs the parent chain to fill
 * the result. Back pops one level before it closes the screen.
 */
package com.evrinia.yueliao.module_mine.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.dao.AreasDao;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：从 area_parent_id 下类型为 area_type 的地区开始逐级选择，
 * 选到 area_deep 级（或没有下级的地区）为止。
 * 结果（RESULT_OK）：country_id、province_id、city_id、county_id，以及 province_name、city_name；
 * 没有选到的级别不放入结果
 */
@Route(path = "/user/SelectAreaActivity")
public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Type value at which descent stops. Types are compared numerically with it, so deeper levels
     * are expected to carry larger type values.
     */
    private int mDeep;
    /**
     * 各级列表的上级地区 id，最后一个是当前显示的这一级
     */
    private final List<Integer> mParentIds = new ArrayList<>();
    private final List<Area> mAreas = new ArrayList<>();
    /**
     * Filter for the first level only; deeper lists show every child.
     */
    private int mFirstType;
    private AreaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area);
        getSupportActionBar().hide();

        // Defaults: parent id 1, first level provinces, stop at cities.
        int parentId = getIntent().getIntExtra("area_parent_id", 1);
        mFirstType = getIntent().getIntExtra("area_type", Area.TYPE_PROVINCE);
        mDeep = getIntent().getIntExtra("area_deep", Area.TYPE_CITY);

        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.select_area);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_area);
        mAdapter = new AreaAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mParentIds.add(parentId);
        showLevel();
    }

    private void showLevel() {
        mAreas.clear();
        // The stack holds a single entry only while the first level is shown.
        boolean first = mParentIds.size() == 1;
        for (Area area : AreasDao.getInstance().getAreas(mParentIds.get(mParentIds.size() - 1))) {
            if (!first || area.getType() == mFirstType) {
                mAreas.add(area);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Area area = mAreas.get(position);
        // Descends only when the area's type is below mDeep and the area has children. For
        // example, with mDeep set to city, a province opens its cities, while a city or a
        // childless province is returned at once.
        if (area.getType() < mDeep && !AreasDao.getInstance().getAreas(area.getId()).isEmpty()) {
            // 进入下一级
            mParentIds.add(area.getId());
            showLevel();
        } else {
            sendResult(area);
        }
    }

    @Override
    public void onBackPressed() {
        // 先回到上一级，第一级时关闭
        if (mParentIds.size() > 1) {
            // Drops the top parent, so the list shows the level above again.
            mParentIds.remove(mParentIds.size() - 1);
            showLevel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 从选中的地区向上逐级取出各级的 id 和名称
     */
    private void sendResult(Area selected) {
        Intent data = new Intent();
        // The loop ends only when getArea returns null for a parent id, so the chain is followed
        // to the top with no bound on its length.
        for (Area area = selected; area != null; area = AreasDao.getInstance().getArea(area.getParent_id())) {
            switch (area.getType()) {
                case Area.TYPE_COUNTRY:
                    data.putExtra("country_id", area.getId());
                    break;
                case Area.TYPE_PROVINCE:
                    data.putExtra("province_id", area.getId());
                    data.putExtra("province_name", area.getName());
                    break;
                case Area.TYPE_CITY:
                    data.putExtra("city_id", area.getId());
                    data.putExtra("city_name", area.getName());
                    break;
                // Any type other than country, province or city is stored as county_id. If two
                // areas on the chain share a type, the one nearer the top is written last and
                // wins.
                default:
                    data.putExtra("county_id", area.getId());
                    break;
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return mAreas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the click handler reads mAreas by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused; the name is set on every call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_select_area, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_area_name)).setText(mAreas.get(position).getName());
            return convertView;
        }
    }
}
