/*
 * Typed getters and setters over the default SharedPreferences, with one key constant per setting.
 * Each call fetches the preferences again through LawnchairApp.sApplication, so nothing is cached
 * here and the class works only after the application object exists. Writes use apply(), which
 * updates memory at once and saves to disk in the background. String sets are copied both ways,
 * and the call wallpaper is kept as a JSON string with four fields.
 */
package ch.calteria.lawnchair.my.repository;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import ch.calteria.lawnchair.LawnchairApp;
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall;

/**
 * The app's settings, kept in the default shared preferences (the store lock_preference.xml
 * writes too).
 */
public class KeyStorage {

    private static final String KEY_LOCK = "key_lock";
    private static final String LOCK_APPS = "lock_apps";
    /**
     * No setter in this class; reads false until something writes the key.
     */
    private static final String BLOCK_AFTER_CLOSE = "pref_lock_settings_block";
    private static final String TIME_SET_LAUNCHER = "time_set_launcher_show";
    private static final String PREMIUM = "premium";
    private static final String COUNT_SET_WALLPAPER = "count_set_wallpaper";
    private static final String WALLPAPER_CALL_ENABLED = "wallpaper_call_enabled";
    private static final String CLEAR_NOTIF_ENABLED = "clear_notif_enabled";
    private static final String CLEAR_NOTIF_IGNORE = "clear_notif_ignore";
    private static final String WALLPAPER_CALL = "wallpaper_call";
    /**
     * Prefix for per-item flags: id 42 is stored under unlocked_42.
     */
    private static final String UNLOCKED = "unlocked_";
    private static final String WALLPAPERS_3D = "wallpapers_3d";
    private static final String LIVE_WALLPAPER = "live_wallpaper";
    private static final String WALLPAPER_DIALOG = "wallpaper_dialog";
    private static final String HIDDEN_APPS = "hidden_apps";

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(LawnchairApp.sApplication);
    }

    /**
     * Copies the stored set because SharedPreferences forbids changing the instance it returns, so
     * callers may modify the copy. A missing key gives an empty set.
     */
    private Set<String> getSet(String key) {
        return new HashSet<>(prefs().getStringSet(key, new HashSet<String>()));
    }

    public String getKeyLock() {
        return prefs().getString(KEY_LOCK, "");
    }

    public void setKeyLock(String keyLock) {
        prefs().edit().putString(KEY_LOCK, keyLock).apply();
    }

    public Set<String> getLockApps() {
        return getSet(LOCK_APPS);
    }

    public void setLockApps(Set<String> lockApps) {
        // Stores a copy, so later changes to the caller's set are not written.
        prefs().edit().putStringSet(LOCK_APPS, new HashSet<>(lockApps)).apply();
    }

    public boolean getBlockAfterCloseApp() {
        return prefs().getBoolean(BLOCK_AFTER_CLOSE, false);
    }

    public long getTimeSetLauncherShow() {
        // Returns 0 when never saved, which makes LawnchairLauncher's one-day check pass on first
        // launch.
        return prefs().getLong(TIME_SET_LAUNCHER, 0);
    }

    public void setTimeSetLauncherShow(long time) {
        prefs().edit().putLong(TIME_SET_LAUNCHER, time).apply();
    }

    /** Nothing in the app sets this flag: there is no billing. */
    public boolean isPremium() {
        return prefs().getBoolean(PREMIUM, false);
    }

    public int getCountSetWallpaper() {
        return prefs().getInt(COUNT_SET_WALLPAPER, 0);
    }

    public void setCountSetWallpaper(int count) {
        prefs().edit().putInt(COUNT_SET_WALLPAPER, count).apply();
    }

    public boolean isWallpaperCallEnabled() {
        // Defaults to enabled until set otherwise.
        return prefs().getBoolean(WALLPAPER_CALL_ENABLED, true);
    }

    public void setWallpaperCallEnabled(boolean enabled) {
        prefs().edit().putBoolean(WALLPAPER_CALL_ENABLED, enabled).apply();
    }

    public boolean isClearNotifAppsEnable() {
        return prefs().getBoolean(CLEAR_NOTIF_ENABLED, false);
    }

    public void setClearNotifAppsEnable(boolean enabled) {
        prefs().edit().putBoolean(CLEAR_NOTIF_ENABLED, enabled).apply();
    }

    public Set<String> getClearNotifIgnoreApps() {
        return getSet(CLEAR_NOTIF_IGNORE);
    }

    public void setClearNotifIgnoreApps(Set<String> apps) {
        prefs().edit().putStringSet(CLEAR_NOTIF_IGNORE, new HashSet<>(apps)).apply();
    }

    public WallpaperCall getWallpCall() {
        // Null when nothing was saved; a missing or malformed field also gives null rather than an
        // exception.
        String json = prefs().getString(WALLPAPER_CALL, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new WallpaperCall(o.getInt("id"), o.getString("thumbnail"), o.getString("url"),
                    o.getString("fileName"));
        } catch (JSONException e) {
            return null;
        }
    }

    public void setWallpCall(WallpaperCall wallpaper) {
        try {
            JSONObject o = new JSONObject().put("id", wallpaper.getId())
                    .put("thumbnail", wallpaper.getThumbnail()).put("url", wallpaper.getUrl())
                    .put("fileName", wallpaper.getFileName());
            prefs().edit().putString(WALLPAPER_CALL, o.toString()).apply();
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public boolean isUnlocked(int id) {
        return prefs().getBoolean(UNLOCKED + id, false);
    }

    /**
     * Only ever sets true; this class has no call that clears an unlock.
     */
    public void setUnlock(int id) {
        prefs().edit().putBoolean(UNLOCKED + id, true).apply();
    }

    public String[] getWallps3d() {
        // Names are saved as one string with line breaks between them, so a.png, b.png and c.png
        // come back as three names.
        return prefs().getString(WALLPAPERS_3D, "").split("\n");
    }

    public void setWallps3d(String[] fileNames) {
        prefs().edit().putString(WALLPAPERS_3D, TextUtils.join("\n", fileNames)).apply();
    }

    public String getLiveWallp() {
        return prefs().getString(LIVE_WALLPAPER, "");
    }

    public void setLiveWallp(String fileName) {
        prefs().edit().putString(LIVE_WALLPAPER, fileName).apply();
    }

    public boolean isWallpaperDialogNeedShow() {
        // Defaults to true, so the wallpaper dialog shows until this is set false.
        return prefs().getBoolean(WALLPAPER_DIALOG, true);
    }

    public void setWallpaperDialogNeedShow(boolean needShow) {
        prefs().edit().putBoolean(WALLPAPER_DIALOG, needShow).apply();
    }

    /**
     * Flattened component names that LawnchairLauncher.loadApps leaves out of the grid.
     */
    public Set<String> getHiddenApps() {
        return getSet(HIDDEN_APPS);
    }

    public void setHiddenApps(Set<String> apps) {
        prefs().edit().putStringSet(HIDDEN_APPS, new HashSet<>(apps)).apply();
    }
}
