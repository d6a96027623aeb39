/*
 * Checks that the report flow goes from the web page to the detail form and sends the report. The
 * test calls the page's JavaScript bridge with the details the page would pass, captures the form
 * the page starts, fills in its text, and waits for it to close with `RESULT_OK`.
 */
package com.evrinia.yueliao.module_mine.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M15: the report page's details go to the detail form, which sends the report. */
@RunWith(RobolectricTestRunner.class)
public class SubmitReportActivityTest {

    @Test
    public void reportPageOpensTheFormWhichSendsTheReport() throws Exception {
        MineTestKit.Other bad = MineTestKit.other("被举报的人");
        TestApp.signIn("举报的人");
        ReportWebActivity page = MineTestKit.open(ReportWebActivity.class, new Intent()
                .putExtra("reportType", "501").putExtra("toUserId", bad.userId).putExtra("pageType", 1));
        // The JSON repeats the report type and target of the page's extras, and adds a reason code
        // and its text.
        String details = "{\"reportType\":\"501\",\"toUserId\":\"" + bad.userId + "\",\"reason\":\"1\",\"reasons\":\"骚扰\"}";
        // The bridge method is called on a new instance of the page's inner interface class, so no
        // script runs in a web view.
        page.new webAppInterface().reportDetails(details);
        Intent form = MineTestKit.nextStarted(page);
        assertEquals(SubmitReportActivity.class.getName(), form.getComponent().getClassName());

        SubmitReportActivity screen = MineTestKit.open(SubmitReportActivity.class, form);
        ((EditText) screen.findViewById(R.id.edit_report)).setText("他一直发广告骚扰我");
        MineTestKit.click(screen, R.id.tv_title_right);
        TestApp.await(screen::isFinishing, "the report to be sent");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
