// Stand-in for SQLiteStudio Remote (pl.com.salsoft.sqlitestudioremote), which no registry serves:
// the debug-only link to the SQLiteStudio desktop tool is not available in this build, so start
// only logs that.
package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

public class SQLiteStudioService {

    private static final SQLiteStudioService instance = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return instance;
    }

    public void start(Context context) {
        Log.i("SQLiteStudioService", "SQLiteStudio remote link is not available in this build");
    }
}
