/*
 * Renders a list of CheckType options, each row a title, a check icon and two optional input
 * areas, and turns a tap on a row into a callback carrying that row's typed text. convert picks
 * the icon from isCheck and the visible input block from getShow_type. The click handler reads the
 * EditText contents at tap time and passes them, with the row's layout position, to the listener
 * registered through setOnItemSelectListener. The handler calls that listener directly, so it has
 * to be set before any row can be tapped.
 */
package com.evrinia.yueliao.module_im.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.bean.CheckType;

public class CheckTypeAdapter extends BaseQuickAdapter<CheckType, BaseViewHolder> {
    private Context context;
    private CircleImageView user_image;
    private OnItemSelectListener mSelectListener;
    /**
     * Written by a row's click handler just before the callback, so it holds the position of the
     * last tapped row and is shared by all rows.
     */
    private int currentPosition;

    public CheckTypeAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CheckType item) {
        helper.setText(R.id.title, item.getName());
        final ImageView view = helper.getView(R.id.choose_item);
        final EditText et_add_group = helper.getView(R.id.et_add_group);
        final EditText et_add_group_qustion = helper.getView(R.id.et_add_group_qustion);
        final EditText et_add_group_asnwer = helper.getView(R.id.et_add_group_asnwer);
        final RelativeLayout choose_type = helper.getView(R.id.choose_type);
        LinearLayout layout1 = helper.getView(R.id.answer_audit);
        LinearLayout layout2 = helper.getView(R.id.answer_question);
        if (item.isCheck()) {
            view.setBackground(context.getResources().getDrawable(R.drawable.ic_checked));
        } else {
            view.setBackground(context.getResources().getDrawable(R.drawable.checkable_collection));
        }
        // Show type "1" shows the answer_audit block and "2" shows the answer_question block; any
        // other value hides both, so at most one block is visible in a row.
        if (item.getShow_type().equals("1")) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        } else if(item.getShow_type().equals("2")) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
        }else {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }
        choose_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than at bind time, so the position still matches the row
                // after items move; position 0 sends two empty strings, and positions above 2 fire
                // no callback.
                currentPosition = helper.getLayoutPosition();
                // Position 1 passes the entered message, position 2 the question and its answer
                if(currentPosition==0){
                    mSelectListener.onItemSelect(choose_type, currentPosition,"","");
                }else if(currentPosition==1){
                    mSelectListener.onItemSelect(choose_type, currentPosition,et_add_group.getText().toString(),"");
                }else if(currentPosition==2){
                    mSelectListener.onItemSelect(choose_type, currentPosition,et_add_group_qustion.getText().toString(),et_add_group_asnwer.getText().toString());
                }
            }
        });
    }
    /**
     * content and answer carry the EditText text as typed, and answer is filled only for position
     * 2.
     */
    public interface OnItemSelectListener {

        void onItemSelect(View view, int position,String content,String answer);
    }
}
