package com.evrinia.yueliao.module_im;

import static org.junit.Assert.assertTrue;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void smoke() throws Exception {
        TestApp.startProsody();
        User me = TestApp.signIn("甲");
        ActivityController<MainActivity> main = ImTestKit.openMain();
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("消息"), "the message tab");
        System.out.println("TEXTS " + ImTestKit.texts(main.get()));
        main.pause().stop().destroy();
    }
}
