// Stands in for the JieCao fork's JVCideoPlayerStandardforchat: the standard player used in chat
// rows, as a view of its own class.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

public class JVCideoPlayerStandardforchat extends JCVideoPlayerStandard {

    public JVCideoPlayerStandardforchat(Context context) {
        super(context);
    }

    public JVCideoPlayerStandardforchat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
