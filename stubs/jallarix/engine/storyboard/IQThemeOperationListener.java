// Stand-in for the native video engine's jallarix.engine.storyboard.IQThemeOperationListener (the engine library is not available here): plain Java, called members only
package jallarix.engine.storyboard;

public interface IQThemeOperationListener {
    int onThemeOperation(QThemeOperation operation);
}
