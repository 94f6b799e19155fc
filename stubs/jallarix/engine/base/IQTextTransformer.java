// Stand-in for the native video engine's jallarix.engine.base.IQTextTransformer (the engine library is not available here): plain Java, called members only
package jallarix.engine.base;

public interface IQTextTransformer {
    /** The text the engine shows in place of a template's text. */
    String transform(String text);
}
