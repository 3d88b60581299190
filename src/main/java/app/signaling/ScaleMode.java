/*
 * Video scale modes whose string form is the lowercase name, for example CROP gives "crop".
 */
package app.signaling;

public enum ScaleMode {
    LETTERBOX,
    CROP,
    STRETCH,
    AUTO;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
