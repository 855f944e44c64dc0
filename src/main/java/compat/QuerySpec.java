/*
 * Runs one SQL query on the store's database and turns each distinct transport context that has
 * events into a TransportContext.
 */
package compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.util.ArrayList;

import eventstore.Callable;
import priority.PriorityMapper;
import transport.TransportContext;

/** A store query; kind 2 (the only one) lists the transport contexts that still have events. */
public final class QuerySpec implements Callable {
    public final int kind;

    public QuerySpec(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        ArrayList<TransportContext> contexts = new ArrayList<>();
        // The inner join keeps only contexts referenced by at least one event, and DISTINCT drops
        // the repeats that several events of one context would produce.
        Cursor cursor = ((SQLiteDatabase) input).rawQuery("SELECT DISTINCT t.backend_name, t.priority, t.extras"
                + " FROM transport_contexts t JOIN events e ON e.context_id = t._id", new String[0]);
        try {
            while (cursor.moveToNext()) {
                String extras = cursor.getString(2);
                // A null extras column stays null instead of being Base64-decoded; the cursor is
                // closed in finally even if a row throws.
                contexts.add(new TransportContext(cursor.getString(0), PriorityMapper.fromValue(cursor.getInt(1)),
                        extras == null ? null : Base64.decode(extras, 0)));
            }
        } finally {
            cursor.close();
        }
        return contexts;
    }
}
