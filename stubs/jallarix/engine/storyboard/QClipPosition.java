// Stand-in for the native video engine's jallarix.engine.storyboard.QClipPosition (the engine library is not available here): a clip index and the time inside it
package jallarix.engine.storyboard;

public class QClipPosition {
    public long clipID;
    public boolean isTransition;
    public int position;
}
