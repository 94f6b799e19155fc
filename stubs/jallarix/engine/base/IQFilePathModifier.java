// Stand-in for the native video engine's jallarix.engine.base.IQFilePathModifier (the engine library is not available here): plain Java, called members only
package jallarix.engine.base;

public interface IQFilePathModifier {
}
