package app.adapter;

/**
 * Handed to the engine as its cache adapter (engine property 33).
 */
public class CacheAdapter {
}
