package app;

/**
 *占位 Java 类
 */
public final class EngineMarker {
}
