/*
 * Holds a template's descriptive text, thumbnail path, aspect scale, pixel size and duration in
 * milliseconds.
 */
package app.clip;

public class TemplateMeta {
    public String title = null;
    public String subtitle;
    public String thumbPath = null;
    public String author = null;
    public String category;
    public float aspectScale;
    public int width;
    public int height;
    public int durationMs;
}
