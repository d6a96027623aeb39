/*
 * Shows read-only certificate details passed in as intent extras: the holder's name, the ID number
 * and a card type code. onCreate must read the extras before calling initView, because initView
 * writes them straight into the text views. The back arrow closes the screen.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;

/**
 * 证件信息界面
 */
public class IDInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tv_title_center, tv_id_type, tv_id_name, tv_id_code;
    /**
     * Filled once from the extras "name", "idCard" and "cardType" and never changed afterwards.
     */
    private String name, idCard,cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_information);
        getSupportActionBar().hide();
        name = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("idCard");
        cardType = getIntent().getStringExtra("cardType");
        initView();

    }

    private void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.id_info));
        ivBack.setOnClickListener(this);
        tv_id_type = findViewById(R.id.tv_id_type);
        tv_id_name = findViewById(R.id.tv_id_name);
        tv_id_code = findViewById(R.id.tv_id_code);
        // Only the code "1" sets the type label; any other value leaves whatever text the layout
        // gives that view.
        if (cardType.equals("1")){
            tv_id_type.setText(getString(R.string.ID_Card));
        }
        tv_id_name.setText(name);
        tv_id_code.setText(idCard);

    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        }
    }
}
