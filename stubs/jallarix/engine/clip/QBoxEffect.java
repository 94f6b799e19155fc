// Stand-in for the native video engine's jallarix.engine.clip.QBoxEffect (the engine library is not available here): plain Java, called members only
package jallarix.engine.clip;

public class QBoxEffect extends QEffect {
}
