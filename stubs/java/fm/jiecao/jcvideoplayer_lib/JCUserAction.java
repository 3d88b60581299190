// Stand-in for JieCaoVideoPlayer 5.x (not served): the user-action callback of the player.
package fm.jiecao.jcvideoplayer_lib;

public interface JCUserAction {
    void onEvent(int type, String url, int screen, Object... objects);
}
