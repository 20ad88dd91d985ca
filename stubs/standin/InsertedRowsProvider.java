// Stand-in for content providers of other programs that the jobs read: the appstore's age data
// provider and the Sidekick library's provider. It keeps the rows inserted into it per URI (the
// query string included) and answers a query on a URI with the rows inserted under it. The host
// registers it under each authority; the app's manifest does not declare it.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InsertedRowsProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.computeIfAbsent(uri.toString(), k -> new ArrayList<>()).add(new ContentValues(values));
        return uri;
    }

    // The projection is not applied: the cursor holds the columns of the inserted rows.
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> inserted = rows.getOrDefault(uri.toString(), new ArrayList<>());
        Set<String> columns = new LinkedHashSet<>();
        for (ContentValues row : inserted) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : inserted) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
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
