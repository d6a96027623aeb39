/*
 * A real post is fetched back from the server as a DynamicBean, given a link card in memory, and
 * bound through MultiItemAdapter in a bare RecyclerView. The tap on the card is then followed to
 * WebActivity. ARouter is pointed at this test's Application before the tap, and the tall screen
 * lets the single row lay out in full.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.PublicMessageBean;
import com.evrinia.yueliao.module_dynamic.adapter.MultiItemAdapter;
import com.evrinia.yueliao.module_dynamic.detail.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A post carrying a link card (D22): the feed row shows the card, and a tap opens the linked page.
 * The program itself publishes no link card, so the post from the server gets the card that a
 * shared web page gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LinkTest {

    @Test
    public void linkCardInAFeedOpensItsWebPage() {
        DynamicTestKit.Other author = DynamicTestKit.other("分享链接者");
        String post = author.post("推荐一篇文章");
        TestApp.signIn("看链接者");
        // This must come before the tap on the card, so navigation runs against this test's
        // Application.
        DynamicTestKit.routerOnThisApp();
        DynamicBean bean = DynamicTestKit.bean(post);
        // The card is set only on the local bean. The server's copy of the post stays without it.
        PublicMessageBean.Body.FiveLinkBody link = new PublicMessageBean.Body.FiveLinkBody();
        link.setTitle("一篇好文章");
        link.setUri("https://example.org/article");
        link.setIconUri("");
        bean.setFiveLink(link);

        FragmentActivity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(feed);
        list.setLayoutManager(new LinearLayoutManager(feed));
        List<DynamicBean> data = new ArrayList<>();
        data.add(bean);
        // The adapter gets the one-item list and null as its second argument.
        list.setAdapter(new MultiItemAdapter(data, null));
        feed.setContentView(list);
        // Running the main looper lets the RecyclerView lay out and bind its row before views are
        // searched.
        ShadowLooper.idleMainLooper();

        // The card is searched for in the bound row, so a null result means the adapter drew no
        // card for fiveLink.
        View card = DynamicTestKit.find(list, R.id.ll_five, null);
        assertNotNull("the link card in the post", card);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("一篇好文章", ((TextView) DynamicTestKit.find(card, R.id.five_title, null)).getText().toString());
        // The tap goes through the kit, so the click guards and the fast-click window cannot block
        // it.
        DynamicTestKit.tap(card);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        // The recorded intent starts WebActivity. It must load the card's uri and show the card's
        // title.
        WebActivity page = DynamicTestKit.open(WebActivity.class, open);
        WebView web = page.findViewById(com.evrinia.yueliao.module_base.R.id.wv_service);
        assertEquals("https://example.org/article", shadowOf(web).getLastLoadedUrl());
        assertEquals("一篇好文章", ((TextView) page.findViewById(com.evrinia.yueliao.module_base.R.id.tv_title_center)).getText().toString());
    }
}
