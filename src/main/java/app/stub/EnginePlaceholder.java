package app.stub;

/**
 *占位 Java 类
 */
public final class EnginePlaceholder {
}
