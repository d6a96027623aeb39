/*
 * Inserts locally recorded video entries into the VideoFile table of the current user's database
 * through a lazily built singleton, which SQLiteHelper clears through resetDao when it switches
 * databases.
 */
package com.evrinia.yueliao.module_base.base.db.dao;

import com.evrinia.yueliao.module_base.base.db.bean.VideoFile;
import com.evrinia.yueliao.module_base.base.db.helper.SQLiteHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 本地录制的视频
 */
public class VideoFileDao {
    private static volatile VideoFileDao instance;
    private Dao<VideoFile, Integer> dao;

    private VideoFileDao() {
        try {
            dao = SQLiteHelper.getDatabaseHelper().getDao(VideoFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static VideoFileDao getInstance() {
        VideoFileDao result = instance;
        if (result == null) {
            synchronized (VideoFileDao.class) {
                result = instance;
                if (result == null) {
                    result = new VideoFileDao();
                    instance = result;
                }
            }
        }
        return result;
    }

    public static final void resetDao() {
        instance = null;
    }

    public void addVideoFile(VideoFile videoFile) {
        try {
            // create always inserts a new row; SQL errors are only printed, not passed to the
            // caller.
            dao.create(videoFile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
