/*
 * Shows the chat "more tools" panel as a paged grid of icon-and-label buttons, 8 per page (4
 * columns × 2 rows), with a dot indicator under the pager. loadData builds the item list,
 * GridPagerAdapter splits it into pages, and PagerGridAdapter binds each page's items to a
 * GridView. Configuration setters remove or relabel items by icon resource, and each change
 * refreshes the pager. setIsFriend reloads the full list, so it undoes any removals or relabels
 * done by earlier setter calls.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChatToolsView extends RelativeLayout {
    private Context mContext;

    /**
     * Builds the tool items in display order, skipping the img_cuo entry when the context is a
     * MucChatActivity. Each action lambda reads the listener field only when tapped, so
     * setBottomListener may run after construction.
     */
    private List<Item> loadData(Context context) {
        List<Item> items = new ArrayList<>();
        List<Item> itemList = Arrays.asList(
                new Item(R.mipmap.alipay_normal, R.string.chat_redpaper, () -> listener.onBottomClickRedpacket()),
                new Item(R.mipmap.img_location, R.string.chat_loc, () -> listener.onBottomClickLocation()),
                new Item(R.mipmap.img_collection, R.string.chat_collection, () -> listener.onBottomClickCollection()),
                new Item(R.mipmap.img_cuo, R.string.chat_shake, () -> listener.onBottomClickShake()),
                new Item(R.mipmap.img_card, R.string.chat_card, () -> listener.onBottomClickCard()),
                new Item(R.mipmap.img_file, R.string.chat_file, () -> listener.onBottomClickFile())
        );
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        Activity ctx = (Activity) context;
        for (int i = 0; i < itemList.size(); i++) {
            if (ctx instanceof MucChatActivity && itemList.get(i).icon == R.mipmap.img_cuo) {
                continue;
            }
            items.add(itemList.get(i));
        }
        return items;
    }

    private ViewPager viewPagerTools;
    private GridPagerAdapter gridPagerAdapter;
    private ChatBottomView.ChatBottomListener listener;
    private boolean isGroup;
    private boolean isFriond;

    public ChatToolsView(Context context) {
        super(context);
        init(context);
    }

    public ChatToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.chat_tools_view_all, this);
        viewPagerTools = findViewById(R.id.view_pager_tools);
        final TabLayout tabDots = findViewById(R.id.tabDots);
        // With autoRefresh true, the dots are rebuilt whenever the adapter reports a data change,
        // so the dot count tracks the page count after removals.
        tabDots.setupWithViewPager(viewPagerTools, true);
        // 4 columns × 2 rows gives pageSize 8; the factory wraps each page's slice in a
        // PagerGridAdapter bound to this pager.
        gridPagerAdapter = new GridPagerAdapter(loadData(context),
                4, 2, list -> new PagerGridAdapter(list, viewPagerTools));
        viewPagerTools.setAdapter(gridPagerAdapter);
    }

    /**
     * Applies the listener and then the equipment, group and map-position rules in that order;
     * each rule only removes or relabels items.
     */
    public void init(ChatBottomView.ChatBottomListener listener, boolean isEquipmentId, boolean isGroup, boolean mIsGoToMap) {
        setBottomListener(listener);
        setEquipment(isEquipmentId);
        setGroup(isGroup);
        setPosition(mIsGoToMap);
    }


    public void setBottomListener(ChatBottomView.ChatBottomListener listener) {
        this.listener = listener;
    }

    /**
     * When true, drops every item whose icon is one of the three listed resources.
     */
    public void setEquipment(boolean isNotEmpty) {
        if (isNotEmpty) {
            gridPagerAdapter.removeAll(
                    R.drawable.im_tool_audio_button_bg,
                    R.mipmap.alipay_normal,
                    R.mipmap.img_cuo
            );
        }
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
        if (isGroup) {
            // In group mode, relabels the audio-icon item before the transfer and shake icons are
            // removed.
            gridPagerAdapter.doEach(item -> {
                if (item.icon == R.drawable.im_tool_audio_button_bg) {
                    item.text = R.string.chat_audio_conference;
                }
            });
            gridPagerAdapter.removeAll(
                    R.drawable.im_tool_transfer_button_bg,
                    R.drawable.im_tool_shake);
        }
    }

    /**
     * Replaces the adapter data with a freshly loaded list, then removes the red-packet item only
     * for a one-to-one chat with a non-friend.
     */
    public void setIsFriend(boolean isFriend) {
        isFriond = isFriend;
        gridPagerAdapter.UpdataView(loadData(mContext));
        if (!isFriend && !isGroup) {
            gridPagerAdapter.removeAll(R.mipmap.alipay_normal);
        }
    }

    public void setIsSystem(boolean isSystem){
        if(isSystem)
            gridPagerAdapter.removeAll(R.mipmap.alipay_normal);
    }

    public void setPosition(boolean isPosition) {
        if (isPosition) {
            gridPagerAdapter.removeAll(R.mipmap.img_location);
        }
    }

    /**
     * Pages a flat item list: page p shows items [p × pageSize, (p + 1) × pageSize), each page as
     * a new GridView.
     */
    static class GridPagerAdapter extends PagerAdapter {
        public interface Function<T> {
            void apply(T data);
        }

        private final int columnCount;
        private final int pageSize;
        private final PagerGridAdapterFactory<Item> factory;
        private List<Item> data;

        GridPagerAdapter(List<Item> data, int columnCount, int
                numRows, PagerGridAdapterFactory<Item> factory) {
            // Copying into an ArrayList lets removeAll use iterator.remove; the fixed-size list
            // from Arrays.asList would throw UnsupportedOperationException.
            this.data = new ArrayList<>(data);
            this.columnCount = columnCount;
            this.factory = factory;
            this.pageSize = columnCount * numRows;
        }

        /**
         * Clears and refills the existing list instead of replacing it, then notifies so every
         * page is rebuilt.
         */
        void UpdataView(List<Item> data) {
            if (this.data != null) {
                this.data.clear();
            }
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Matches items by icon id through a set and removes them via the iterator, which avoids
         * ConcurrentModificationException; an empty argument list removes nothing but still
         * notifies.
         */
        void removeAll(@DrawableRes Integer... drawables) {
            Set<Integer> drawableSet = new HashSet<>(drawables.length);
            drawableSet.addAll(Arrays.asList(drawables));
            for (Iterator<Item> iterator = data.iterator(); iterator.hasNext(); ) {
                if (drawableSet.contains(iterator.next().icon)) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }


        void doEach(Function<Item> function) {
            for (Item item : data) {
                function.apply(item);
            }
        }

        @Override
        public int getCount() {
            // Ceiling division: 6 items with pageSize 8 gives (6 + 7) / 8 = 1 page, and 9 items
            // give 2; an empty list gives 0 pages.
            int pageCount = (data.size() + (pageSize - 1)) / pageSize;
            return pageCount;
        }

        private List<Item> getPageData(int position) {
            // Returns a subList view, not a copy. Example: 9 items, position 1 → subList(8,
            // min(16, 9)) = one item.
            return data.subList(pageSize * position,
                    Math.min((position + 1) * pageSize, data.size()));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            GridView gv = new GridView(container.getContext());
            gv.setNumColumns(columnCount);
            gv.setAdapter(factory.createPagerGridAdapter(getPageData(position)));
            container.addView(gv, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return gv;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Always returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every
            // page, so no grid keeps a subList view of the list as it was before a change.
            return POSITION_NONE;
        }
    }

    /**
     * Binds one page's items to a GridView; each cell's click runs that item's action.
     */
    static class PagerGridAdapter extends BaseAdapter {
        private final List<Item> data;
        private final ViewPager viewPager;

        PagerGridAdapter(List<Item> data, ViewPager viewPager) {
            this.data = data;
            this.viewPager = viewPager;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Item getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and the fixed 100dp cell height happen only for a new view; recycled views
            // keep them.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_tools_item, parent, false);
                ViewGroup.LayoutParams lp = convertView.getLayoutParams();
                lp.height = DisplayUtil.dip2px(parent.getContext(), 100);
                convertView.setLayoutParams(lp);
            }
            // Text, icon and click action are rebound on every call because a recycled view may
            // hold another item's values.
            TextView tvItem = convertView.findViewById(R.id.tvItem);
            Item item = getItem(position);
            tvItem.setText(item.text);
            tvItem.setCompoundDrawablesWithIntrinsicBounds(null,
                    parent.getContext().getResources().getDrawable(item.icon), null, null);
            tvItem.setOnClickListener(v -> item.runnable.run());
            return convertView;
        }
    }
}
