package com.evrinia.yueliao.module_base.base.util.photo.circularImageView;

/**
 * 拼图头像的排列：最多 5 张圆形小图沿一个圆环排开，每张图朝下一张的方向被咬去一块，
 * 与下一张图的边缘相接。Tile i sits at angle -90° + i * 360° / count around the centre
 * (two tiles lie on the diagonal). A tile's bite is centred (1 - 0.15) tile widths away from its
 * own centre, the distance chosen here between neighbouring tile centres, which matches the bite
 * ratio 0.15 that JoinBitmaps uses.
 */
public class JoinLayout {

    private static final int MAX = 5;
    /**
     * 相邻两张图圆心距离与图宽的比例
     */
    private static final float NEIGHBOUR_DISTANCE = 0.85f;

    public static int max() {
        return MAX;
    }

    /**
     * 每张图相对整张图的缩放比例，所有图相同
     */
    public static float[] size(int count) {
        float scale = 2 * tileRadius(count);
        return new float[]{scale};
    }

    /**
     * 每张图被咬去部分的方向（度），360 表示不咬
     */
    public static float[] rotation(int count) {
        float[] rotation = new float[count];
        if (count <= 1) {
            for (int i = 0; i < count; i++) {
                rotation[i] = 360;
            }
            return rotation;
        }
        for (int i = 0; i < count; i++) {
            double from = angle(count, i);
            double to = angle(count, (i + 1) % count);
            double ring = ringRadius(count);
            double dx = ring * (Math.cos(to) - Math.cos(from));
            double dy = ring * (Math.sin(to) - Math.sin(from));
            float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
            rotation[i] = degrees < 0 ? degrees + 360 : degrees;
            // 360 means "no bite" to JoinBitmaps, so an exact 0 must stay 0.
            if (rotation[i] == 360) {
                rotation[i] = 0;
            }
        }
        return rotation;
    }

    /**
     * 第 index 张图左上角在整张图（边长 dimension）中的位置 {x, y}
     */
    public static float[] offset(int count, int index, float dimension, float[] scale) {
        float tile = dimension * scale[0];
        float centre = dimension / 2;
        if (count <= 1) {
            return new float[]{centre - tile / 2, centre - tile / 2};
        }
        double a = angle(count, index);
        double ring = ringRadius(count) * dimension;
        float x = (float) (centre + ring * Math.cos(a)) - tile / 2;
        float y = (float) (centre + ring * Math.sin(a)) - tile / 2;
        return new float[]{x, y};
    }

    /**
     * 小图半径与整张图边长之比
     */
    private static float tileRadius(int count) {
        if (count <= 1) {
            return 0.5f;
        }
        // ring + r = 1/2 and the neighbour distance 2 * ring * sin(pi / n) = 0.85 * 2r.
        double s = Math.sin(Math.PI / count);
        return (float) (0.5 / (1 + NEIGHBOUR_DISTANCE / s));
    }

    /**
     * 圆环半径与整张图边长之比
     */
    private static double ringRadius(int count) {
        return 0.5 - tileRadius(count);
    }

    private static double angle(int count, int index) {
        double start = count == 2 ? -3 * Math.PI / 4 : -Math.PI / 2;
        return start + index * 2 * Math.PI / count;
    }
}
