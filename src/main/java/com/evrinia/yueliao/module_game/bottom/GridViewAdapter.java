/*
 * Supplies the cells for one page of the game grid. The constructor copies the slice of the full
 * list that falls on the given page, and getView binds each game's cover image and name into a
 * cell that is reused through a tag-held ViewHolder. getCount and getItem work only on that copied
 * slice, so positions run from 0 to 7 within the page.
 */
package com.evrinia.yueliao.module_game.bottom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.util.photo.GlideUtils;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_game.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

  Context mContext;

  private List<GameBean> dataList;

  public GridViewAdapter(Context context, List<GameBean> dataList, int page) {
    this.mContext = context;
    this.dataList=new ArrayList<>();
    // The slice runs from page * 8 up to 8 items, cut off at the end of the list. For page 2 of a
    // 19-game list, start is 16 and end is 24, so indexes 16 to 18 are copied, giving 3 cells. A
    // page past the end copies nothing.
    int start = (page * 8);
    int end = start + 8;

    for (int i = start; i < dataList.size(); i++) {
      if (i >= end)
        break;
      this.dataList.add(dataList.get(i));
    }
  }

  @Override
  public int getCount() {
    //用于返回GridView的项数，每一个页卡的GridView最多8个项

    return dataList.size();
  }

  @Override
  public Object getItem(int i) {
    //返回某一个GridView的某一项

    return dataList.get(i);
  }

  @Override
  public long getItemId(int i) {
    //获取项的id
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    //生成Item的View对象，此方法中尤其要注意ViewHolder的使用，以提升GridView运行的流畅性
    ViewHolder viewHolder = null;
    // A new cell is inflated only when no recycled view is offered. A recycled view brings its
    // holder back through the tag.
    if (view == null) {
      viewHolder = new ViewHolder();
      //将item.xml视图文件全部添加到当前的Item当中
      view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_game_grid_item, viewGroup, false);

      //将TextView 和ImageView中的内容填充到Item中
      viewHolder.iv_img = (ImageView) view.findViewById(R.id.iv_game);
      viewHolder.tv_text = (TextView) view.findViewById(R.id.tv_game_name);
      //为View视图设置tag，作为复用的依据
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    //对Item视图数据进行设置
    GameBean gameBean = dataList.get(i);
    if (gameBean != null) {
      // Loads the cover image with the img_game_de drawable as its fallback.
      GlideUtils.loadImage(mContext,viewHolder.iv_img,gameBean.getGameSurfacePlotUrl(),0,R.mipmap.img_game_de);
      viewHolder.tv_text.setText(gameBean.getGameName());
    }

    return view;
  }

  //定义ViewHolder类，以实现View复用的功能
  private class ViewHolder {
    private ImageView iv_img;
    private TextView tv_text;
  }
}
