// Stands in for the JieCao fork's JVCideoPlayerStandardSecond: the standard player as a view of
// its own class.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

public class JVCideoPlayerStandardSecond extends JCVideoPlayerStandard {

    public JVCideoPlayerStandardSecond(Context context) {
        super(context);
    }

    public JVCideoPlayerStandardSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
