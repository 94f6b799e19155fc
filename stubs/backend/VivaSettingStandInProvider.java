// Stand-in for the settings tool that serves the app's test settings (authority
// com.dordeno.jallarix.vivasetting, read by app.setting.VivaSettingLoader). It answers the QA
// server type and, as the server ip, the backend stand-in on this machine, so that every request
// of the HTTP core goes to localhost; it starts the backend stand-in on first query.
package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class VivaSettingStandInProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"cfgname", "cfgcontent"});
        cursor.addRow(new Object[]{"viva_server_type", "QA"});
        cursor.addRow(new Object[]{"viva_ip", BackendStandIn.shared().url()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
