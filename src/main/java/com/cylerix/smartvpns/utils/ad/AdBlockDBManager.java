package com.cylerix.smartvpns.utils.ad;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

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

    public List<AdBlockModel> createDefaoultAbBlocsData() {
        List<AdBlockModel> adBlocks = new ArrayList(3);
        List<ProviderModel> controlAdMbProviderList = new ArrayList<ProviderModel>(2);
        controlAdMbProviderList.add(new ProviderModel("AdMob", "", true, 1));
        controlAdMbProviderList.add(new ProviderModel("Appodeal", "", true, 1));
        adBlocks.add(new AdBlockModel("", 1, true, controlAdMbProviderList, 0, 0));
        return adBlocks;
    }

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
        getLoaderManager().restartLoader(LoadersIDs.GET_BLOCKS_LOADER, new CommonBundleBuilder().build(), this).forceLoad();
    }

    public void putBlocksToDB() {
        if(mBlocks != null) {
            getLoaderManager().restartLoader(AdBlockDBManager.LoadersIDs.INSERT_BLOCKS_LOADER, null, this).forceLoad();
            Log.e("onServersFromDB", " loadedServerList = full");
        } else {
            Log.e("onServersFromDB", " loadedServerList = empty");
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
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
                    if(!cursor.moveToFirst()){
                        callback.onBlocksFromDB(createDefaoultAbBlocsData());
                    } else {
                        List<AdBlockModel> list = new ArrayList<>(cursor.getCount());
                        cursor.isClosed();
                        cursor.moveToFirst();
                        int temp = cursor.getCount();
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
