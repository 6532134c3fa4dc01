// Stand-in for LitePal's org.litepal.tablemanager.Connector: opens the SQLite database named in
// assets/litepal.xml (dbname, version, mapping classes) and creates a table per mapped class.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Connector {
    private static SQLiteOpenHelper helper;

    /** Called by LitePal.initialize: the next getDatabase opens with the new context. */
    public static synchronized void reset() {
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = open(LitePal.getContext());
        }
        return helper.getWritableDatabase();
    }

    private static SQLiteOpenHelper open(Context context) {
        String name = null;
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Only the dbname, version and mapping tags are read. The cases and storage
                // settings that LitePal also takes from litepal.xml are ignored in this stub.
                if (e != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname": name = value; break;
                    case "version": version = Integer.parseInt(value.trim()); break;
                    case "mapping": classes.add(parser.getAttributeValue(null, "class")); break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (name == null) throw new IllegalStateException("litepal.xml has no dbname");
        if (!name.endsWith(".db")) name += ".db";
        return new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createOrUpgrade(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createOrUpgrade(db, classes);
            }
        };
    }

    /** Creates missing tables and adds the columns of fields that are new since the last version. */
    private static void createOrUpgrade(SQLiteDatabase db, List<String> classNames) {
        for (String className : classNames) {
            Class<?> type;
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
            String table = DataSupport.tableName(type);
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
                while (c.moveToNext()) existing.add(c.getString(1).toLowerCase());
            }
            List<Field> fields = DataSupport.columnFields(type);
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE \"" + table
                        + "\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f));
                db.execSQL(sql.append(")").toString());
            } else {
                // An upgrade here only creates new tables and adds missing columns. LitePal's
                // upgrade also drops the columns of removed fields and changes column types.
                for (Field f : fields) {
                    if (!existing.contains(f.getName().toLowerCase())) {
                        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + f.getName() + "\" " + sqlType(f));
                    }
                }
            }
        }
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class) return "REAL";
        return "INTEGER"; // int, long, boolean (0/1)
    }
}
