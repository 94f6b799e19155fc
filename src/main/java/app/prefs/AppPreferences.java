package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * AppPreferences provides a preference storage 
 * which stores and retrieves preferences.
 */
@Deprecated 
public class AppPreferences {
	
	public static final String PREFERENCES_NAME = "AppPreferencesSetting";	
	public SharedPreferences preferences;
	public static AppPreferences instance;
    /**
     * Provides a singleton instance of the AppPreferences class.
     *
     * @return The instance of the AppPreferences class.
     */
    public static synchronized AppPreferences getInstance() {
        if(instance == null) {
        	instance = new AppPreferences();
        }
        return instance;
    }

    public AppPreferences() {
    }
    
    public boolean initialized = false;
    
    public static final String KEY_NETWORK_MOBILE = "pref_network_mobile";
    
    public static final String KEY_MEDIA_STORAGE = "pref_media_storage";
    
    public final static int MODE_ON = 1;
    public final static int MODE_OFF = 0;
    
    /**
     * Retrieves a string preference setting.
     *
     * @param itemKey The key of the string preference setting.
     * @param defaultValue The default return value of this function.
     * @return The string preference setting specified by "itemKey"
     *         or defaultValue if the setting is not available.
     */
    public synchronized String getString(String itemKey, String defaultValue) {
    	 // Before init, or after reset, every key yields defaultValue.
    	 if(preferences == null)
    		 return defaultValue;
        return preferences.getString(itemKey, defaultValue);
    }
    
    public synchronized boolean init(Context context){
    	initPreferences(context);
    	// Returns true even when no preferences were loaded; isInitialized reflects the actual
    	// load.
    	return true;
    }
    
    /**
     * Helper function to initialize preferences data.
     *
     * @param context The application context.
     */
    public final void initPreferences(Context context) {
    	// Loads only once. Later init calls, whatever context they pass, keep the first
    	// preferences until reset.
    	if(preferences == null){
    		preferences = PreferenceManager.getDefaultSharedPreferences(context);
    		
    		if(preferences != null){
    			initialized = true;
    		}
    	}
    }
    
    /**
     * Remove a component Preference from SharedPreferences
     *
     * @param itemKey Preference key 
     */
    public synchronized void remove(String itemKey){
    	if(preferences == null)
    		return;
    	
    	SharedPreferences.Editor editor = preferences.edit();
    	
    	editor.remove(itemKey);
    	// apply writes to disk asynchronously and reports no failure.
    	editor.apply();
    }
    
    public boolean isInitialized(){
    	return initialized;
    }
    
    /**
     * Drops the loaded preferences; the initialized flag is left as is.
     */
    public void reset() {
    	// Later getString calls return their default and remove does nothing until init runs
    	// again, while isInitialized still reports true.
    	preferences = null;
    }
}
