/*
 * Opens QRcodeActivity for the signed-in user's own code and checks the nickname shown. It then
 * decodes the code image with QRCodeParser and expects the same site link, with action=user and
 * the user's id, that MineFragment opens as a scanned user code. Native graphics mode is set so
 * the bitmap holds drawn pixels the parser can read.
 */
package com.evrinia.yueliao.module_mine.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.example.qrcode.utils.QRCodeParser;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** M12: my QR code holds the link that names me, which a scan turns back into my profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeActivityTest {

    @Test
    public void myCodeReadsAsTheLinkToMe() {
        User self = TestApp.signIn("二维码主人");
        QRcodeActivity screen = MineTestKit.open(QRcodeActivity.class, new Intent()
                .putExtra("isgroup", false).putExtra("userid", self.getUserId()));
        assertEquals("二维码主人", ((TextView) screen.findViewById(R.id.tv_qrcode_nickname)).getText().toString());

        ImageView code = screen.findViewById(R.id.qrcode);
        // The code is drawn as the ImageView's background, not as its image, so the bitmap is
        // taken from the background drawable.
        Bitmap bitmap = ((BitmapDrawable) code.getBackground()).getBitmap();
        Result read = QRCodeParser.parseQRCode(bitmap);
        assertNotNull("the code should be readable", read);
        assertEquals(CoreManager.getConfig().website + "?action=user&shikuId=" + self.getUserId(), read.getText());
    }
}
