// Stand-in for the native video engine's jallarix.engine.base.pcm.QPCMEListener (the engine library is not available here): plain Java, called members only
package jallarix.engine.base.pcm;

public interface QPCMEListener {
    void onCallback(QPCMECallbackData data);
}
