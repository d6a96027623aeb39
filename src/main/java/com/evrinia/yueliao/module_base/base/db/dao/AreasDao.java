/*
 * Loads the area list from a raw resource once, when the singleton is first built, and keeps it as
 * an in-memory list; no database is used. Each lookup scans the whole list, so results follow file
 * order. The list does not change after loading.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Area;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区表，读自raw/area_list，与登录用户无关
 */
public class AreasDao {
    private static AreasDao instance;
    private final List<Area> mAreas = new ArrayList<>();

    private AreasDao() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ModuleBase.getContext().getResources().openRawResource(R.raw.area_list), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // 每行：id,上级id,类型,名称；#开头的是注释
                if (TextUtils.isEmpty(line.trim()) || line.startsWith("#")) {
                    continue;
                }
                // split drops trailing empty strings, so "5,1,2," gives three fields and a name
                // containing a comma gives five; the length check skips both. "5,1,2,Foo" becomes
                // id 5, parent 1, type 2, name Foo.
                String[] fields = line.split(",");
                if (fields.length != 4) {
                    continue;
                }
                Area area = new Area();
                area.setId(Integer.parseInt(fields[0].trim()));
                area.setParent_id(Integer.parseInt(fields[1].trim()));
                area.setType(Integer.parseInt(fields[2].trim()));
                area.setName(fields[3].trim());
                mAreas.add(area);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static AreasDao getInstance() {
        if (instance == null) {
            synchronized (AreasDao.class) {
                if (instance == null) {
                    instance = new AreasDao();
                }
            }
        }
        return instance;
    }

    public Area getArea(int id) {
        for (Area area : mAreas) {
            if (area.getId() == id) {
                return area;
            }
        }
        return null;
    }

    /**
     * 按名称查找，有同名的地区时（如直辖市和它的市）返回最下一级的那个
     */
    public Area searchByName(String name) {
        Area result = null;
        for (Area area : mAreas) {
            // The highest type wins, and a tie keeps the earlier line. For two entries named X
            // with types 1 and 2, the type 2 entry is returned. A null name matches nothing and
            // gives null.
            if (area.getName().equals(name) && (result == null || area.getType() > result.getType())) {
                result = area;
            }
        }
        return result;
    }

    /**
     * 某个地区的下级地区
     */
    public List<Area> getAreas(int parentId) {
        // Returns a new list, which is empty when no area has this parent.
        List<Area> areas = new ArrayList<>();
        for (Area area : mAreas) {
            if (area.getParent_id() == parentId) {
                areas.add(area);
            }
        }
        return areas;
    }
}
