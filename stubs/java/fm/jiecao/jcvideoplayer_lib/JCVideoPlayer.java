// Stand-in for JieCaoVideoPlayer 5.x (not served; a media engine): holds the url set up for it and
// the global user-action callback; no playback happens here.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class JCVideoPlayer extends FrameLayout {
    public static JCUserAction JC_USER_EVENT;

    public String url;
    public int currentScreen;
    public Object[] objects;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setJcUserAction(JCUserAction jcUserEvent) {
        JC_USER_EVENT = jcUserEvent;
    }

    /**
     * Empty here; the library releases whatever video is playing.
     */
    public static void releaseAllVideos() {
    }

    public boolean setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        return true;
    }
}
