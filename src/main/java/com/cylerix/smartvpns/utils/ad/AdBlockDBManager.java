/*
 * Keeps the ad block list in a local SQLite table, writing and reading it on background loaders.
 * insertAddBlockData stores the list in mBlocks and starts the insert loader, which replaces every
 * row in one transaction. getBlocksFromDB starts the read loader, and onLoadFinished turns its
 * cursor back into AdBlockModel objects for the ServersBlockAccessors callback. An empty table
 * yields one default block instead, and each provider list is saved as Gson JSON text.
 */
package com.cylerix.smartvpns.utils.ad;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylerix.core.CommonBundleBuilder;
import com.cylerix.smartvpns.utils.firebase.AdBlockModel;
import com.cylerix.smartvpns.utils.firebase.ProviderModel;

import java.util.ArrayList;
import java.util.List;

public class AdBlockDBManager implements LoaderManager.LoaderCallbacks {

    private Context context;
    private ServersBlockAccessors callback;
    private LoaderManager loaderManager;
    private List<AdBlockModel> mBlocks;

    /**
     * Going by the constructor order used in onLoadFinished, the default is one enabled block with
     * an empty name, frequency 1, two providers, type 0 and a delay of 0.
     */
    public List<AdBlockModel> createDefaultAdBlocksData() {
        List<AdBlockModel> adBlocks = new ArrayList(3);
        List<ProviderModel> controlAdMobProviderList = new ArrayList<ProviderModel>(2);
        controlAdMobProviderList.add(new ProviderModel("AdMob", "", true, 1));
        controlAdMobProviderList.add(new ProviderModel("Appodeal", "", true, 1));
        adBlocks.add(new AdBlockModel("", 1, true, controlAdMobProviderList, 0, 0));
        return adBlocks;
    }

    /**
     * These IDs also tell onLoadFinished which loader has finished.
     */
    public interface LoadersIDs {
        int INSERT_BLOCKS_LOADER = 1;
        int GET_BLOCKS_LOADER    = 2;
    }

    public AdBlockDBManager(Context context, LoaderManager loaderManager, ServersBlockAccessors callback){
        this.context = context;
        this.loaderManager = loaderManager;
        this.callback = callback;
    }

    public Context getContext(){
        return context;
    }

    /**
     * The insert loader reads mBlocks later on its background thread, so the list given here
     * should not be changed until that loader is done.
     */
    public void insertAddBlockData(List<AdBlockModel> blocks){
        mBlocks = blocks;
        putBlocksToDB();
    }

    public interface ServersBlockAccessors{
        void onBlocksFromDB(List<AdBlockModel> blocks);
    }

    public List<AdBlockModel> getBlocks() {
        return mBlocks;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }

    public void getBlocksFromDB(){
        // restartLoader replaces any earlier loader with this ID so a new query runs, and
        // forceLoad is needed because a plain AsyncTaskLoader does not start loading on its own.
        getLoaderManager().restartLoader(LoadersIDs.GET_BLOCKS_LOADER, new CommonBundleBuilder().build(), this).forceLoad();
    }

    public void putBlocksToDB() {
        // A null list writes nothing and is only logged.
        if(mBlocks != null) {
            getLoaderManager().restartLoader(AdBlockDBManager.LoadersIDs.INSERT_BLOCKS_LOADER, null, this).forceLoad();
            Log.e("onServersFromDB", " loadedServerList = full");
        } else {
            Log.e("onServersFromDB", " loadedServerList = empty");
        }
    }

    /**
     * The ad blocks table: one row a block, its providers as JSON text.
     */
    private static class AdBlockDBHelper extends SQLiteOpenHelper {
        AdBlockDBHelper(Context context) {
            // Opens the file ad_blocks.db at schema version 1; onUpgrade does nothing, so the
            // table exists only in the form onCreate builds.
            super(context, "ad_blocks.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ad_blocks (name TEXT, enabled INTEGER, frequency INTEGER, percent_frequency INTEGER, providers TEXT, time_delay_hour INTEGER, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case LoadersIDs.INSERT_BLOCKS_LOADER:
                // The stored blocks are replaced by mBlocks.
                loader = new AsyncTaskLoader<Object>(context) {
                    @Override
                    public Object loadInBackground() {
                        SQLiteDatabase db = new AdBlockDBHelper(getContext()).getWritableDatabase();
                        // The delete and all inserts commit together only if
                        // setTransactionSuccessful runs before endTransaction, so a failure
                        // partway leaves the old rows in place.
                        db.beginTransaction();
                        db.delete("ad_blocks", null, null);
                        for (AdBlockModel block : mBlocks) {
                            // Values are bound as arguments, enabled is stored as 1 or 0, and
                            // providers is stored as JSON text.
                            db.execSQL("INSERT INTO ad_blocks (name, enabled, frequency, percent_frequency, providers, time_delay_hour, type) VALUES (?, ?, ?, ?, ?, ?, ?)",
                                    new Object[]{block.name, block.enabled ? 1 : 0, block.frequency, block.percentFrequency,
                                            new Gson().toJson(block.providers), block.timeDelayHour, block.type});
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.close();
                        return null;
                    }
                };
                break;
            case LoadersIDs.GET_BLOCKS_LOADER:
                loader = new AsyncTaskLoader<Object>(context) {
                    @Override
                    public Object loadInBackground() {
                        // The cursor is returned open; onLoadFinished reads it and closes it.
                        return new AdBlockDBHelper(getContext()).getReadableDatabase().rawQuery("SELECT * FROM ad_blocks", null);
                    }
                };
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final int id = loader.getId();

        switch(id){
            case LoadersIDs.INSERT_BLOCKS_LOADER:{
                Log.e("INSERT_BLOCK", "INSERT_BLOCKS_LOADER");
                break;
            }
            case LoadersIDs.GET_BLOCKS_LOADER:{
                Cursor cursor = (Cursor)data;
                if (cursor != null && !cursor.isClosed()) {
                    // An empty table delivers the default blocks instead of an empty list.
                    if(!cursor.moveToFirst()){
                        callback.onBlocksFromDB(createDefaultAdBlocksData());
                    } else {
                        List<AdBlockModel> list = new ArrayList<>(cursor.getCount());
                        cursor.moveToFirst();
                        do {
                            // The constructor takes name, frequency, enabled, providers, type and
                            // delay, not the table's column order; percentFrequency is not a
                            // constructor argument and is set afterwards.
                            AdBlockModel block = new AdBlockModel(
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getInt(cursor.getColumnIndex("frequency")),
                                    cursor.getInt(cursor.getColumnIndex("enabled")) == 1,
                                    new Gson().fromJson(cursor.getString(cursor.getColumnIndex("providers")),
                                            new TypeToken<List<ProviderModel>>() {}.getType()),
                                    cursor.getInt(cursor.getColumnIndex("type")),
                                    cursor.getInt(cursor.getColumnIndex("time_delay_hour")));
                            block.percentFrequency = cursor.getInt(cursor.getColumnIndex("percent_frequency"));
                            list.add(block);
                        } while (cursor.moveToNext());
                        // The cursor is closed only after the last row has been read.
                        cursor.close();
                        callback.onBlocksFromDB(list);
                    }
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
