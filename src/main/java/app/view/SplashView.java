/*
 * Marker contract that declares nothing beyond what Releasable already requires.
 */
package app.view;

import com.example.mvp.base.Releasable;

public interface SplashView extends Releasable {
}
