/*
 * Keeps campaign ids and their expiry times, in epoch seconds, in the "campaigns" table reached
 * through DatabaseRegistry's DatabaseAdapter. insert first removes expired rows, then adds or
 * refreshes one campaign. getValidCampaigns returns the ids whose expiry is now or later. Both
 * methods lock on the adapter, so their database work never interleaves, and both stop early when
 * no adapter is registered.
 */
package ai.solsavia.analyse.core.db;

import ai.solsavia.code.DatabaseAdapter;
import ai.solsavia.code.DatabaseRegistry;
import ai.solsavia.common.log.DevLogKt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores campaign ids together with their expiry time in the local database.
 */
public class CampaignManager {

    private CampaignManager() {
    }

    public static CampaignManager getInstance() {
        return CampaignManagerHolder.INSTANCE;
    }

    /**
     * Retrieves a list of valid campaign IDs based on the current system time.
     *
     * @return A list of valid campaign IDs, or null if the database is unavailable or the query fails.
     */
    public List<Long> getValidCampaigns() {
        // Without an adapter the method returns null rather than an empty list, so callers must
        // tell "no database" apart from "no campaigns".
        DatabaseAdapter adapter = DatabaseRegistry.Holder.INSTANCE.databaseAdapter;
        if (adapter == null) {
            return null;
        }
        // Converted to seconds to match campaign_expire; for example, 12345678 ms becomes 12345.
        long currentTime = System.currentTimeMillis() / 1000L;
        synchronized (adapter) {
            Cursor cursor = null;
            try {
                // The >= filter keeps a campaign that expires in the current second.
                cursor = adapter.dbHelper.getReadableDatabase()
                        .query("campaigns", null, "campaign_expire >= ?",
                                new String[]{String.valueOf(currentTime)}, null, null, null);
                if (cursor == null) {
                    return null;
                }
                List<Long> campaignIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    campaignIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("campaign_id")));
                }
                return campaignIds;
            } catch (Throwable e) {
                DevLogKt.logW("DatabaseAdapter Error checking campaign existence", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Inserts a new campaign record into the database.
     *
     * @param campaignId     The unique identifier of the campaign.
     * @param campaignExpire The expiration time of the campaign (in seconds).
     */
    public void insert(Long campaignId, long campaignExpire) {
        // Null, zero and negative ids are rejected before the database is touched.
        if (campaignId == null || campaignId <= 0L) {
            DevLogKt.logW("CampaignManager Error inserting campaign: invalid campaignId: " + campaignId);
            return;
        }
        long currentTime = System.currentTimeMillis() / 1000L;
        // An expiry equal to the current second is accepted, matching the >= filter in
        // getValidCampaigns.
        if (campaignExpire < currentTime) {
            DevLogKt.logW("CampaignManager Error inserting campaign: campaign expired: " + campaignId + ", expire time: " + campaignExpire + ", curr time: " + currentTime);
            return;
        }
        DatabaseAdapter adapter = DatabaseRegistry.Holder.INSTANCE.databaseAdapter;
        if (adapter == null) {
            return;
        }
        synchronized (adapter) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // One millisecond timestamp serves both the expiry sweep, after conversion to
                // seconds, and create_time, kept in milliseconds.
                adapter.deleteExpiredCampaigns(currentTimeMillis / 1000L);
                SQLiteDatabase database = adapter.dbHelper.getReadableDatabase();
                ContentValues values = new ContentValues();
                values.put("campaign_id", campaignId);
                values.put("campaign_expire", campaignExpire);
                values.put("create_time", currentTimeMillis);
                // With CONFLICT_IGNORE, a constraint conflict returns -1 instead of throwing, and
                // the next branch treats that as an existing campaign_id.
                long rowId = database.insertWithOnConflict("campaigns", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                int affected;
                if (rowId == -1L) {
                    // the campaign already exists, refresh its values
                    affected = database.update("campaigns", values, "campaign_id = ?",
                            new String[]{String.valueOf(campaignId)});
                } else {
                    // affected stays 0 for a new row; after an update it is the number of rows
                    // that matched the campaign_id.
                    affected = 0;
                }
                DevLogKt.logW("DatabaseAdapter insert campaign success: " + campaignId + ", row id: " + rowId + ", affectedNum: " + affected);
                Bundle params = new Bundle(2);
                params.putLong("id", rowId);
                params.putInt("affected", affected);
            } catch (Throwable e) {
                // Errors are logged and swallowed, so the caller gets no sign that the insert
                // failed.
                DevLogKt.logW("DatabaseAdapter Error inserting campaign", e);
            }
        }
    }

    public static final class CampaignManagerHolder {
        public static final CampaignManager INSTANCE = new CampaignManager();
    }
}
