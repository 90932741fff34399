/*
 * Keeps named lists of JSON records with a current position for each list, saved in one JSON file
 * under the app's base storage directory. CreateNew keeps a single instance per type key. Every
 * instance shares one root object, read from disk the first time an instance is built. Each type
 * stores its records under "ConfigList" and its position under "CurrIdx". Every save, move, add
 * and delete rewrites the whole file.
 */
package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.TreeMap;

public class LocalConfigMng {

    /**
     * Cache keyed by type string, so repeated CreateNew calls with the same key share state.
     */
    static private TreeMap<String, LocalConfigMng> s_ConfigList = new TreeMap<>();

    String ConfigType = "MyCar";
    public int CurrIdx = 0;


    /**
     * Root object shared by all types; ReadFile fills it only once.
     */
    static private JSONObject AllConfigData = null;

    JSONObject CurrConfigData;


    public static LocalConfigMng CreateNew(  String	szType )
    {
        LocalConfigMng config = s_ConfigList.get(szType);

        if (config == null) {
            config = new LocalConfigMng(szType);

            config.ConfigType = szType;

            s_ConfigList.put(szType, config);
        }

        return config;
    }


    /**
     * ReadFile has to run first because AllConfigData must be non-null before this type's object
     * is added to it.
     */
    LocalConfigMng(  String	szType  )
    {
        ReadFile();

        ConfigType = szType;

        CurrConfigData = Util.getJSONObjectNull(AllConfigData, ConfigType);

        if ( CurrConfigData == null) {
            CurrConfigData = new JSONObject();
            AllConfigData.put( ConfigType, CurrConfigData );
        }

        // A stored negative index is clamped to 0.
        CurrIdx = Util.getInt(CurrConfigData, "CurrIdx");
        if ( CurrIdx < 0 ) {
            CurrIdx = 0;
        }
    }

    // FILE FOR DATA LOCAL
    static File GetDir()
    {
        File		f = new File( CAutoApp.GetBaseStorageDir(), "LocalConfig");

        f.mkdirs();

        return f;
    }

    static File GetFile( )
    {
        File		f = new File( GetDir(), String.format("CarConfig.json" ) );

        return f;
    }

    static void WriteFile( )
    {
        File file = GetFile();

        CAutoApp.Str2File(JSONObject.toJSONString(AllConfigData), file);
    }


    static void ReadFile()
    {
        // Later calls reuse the data already in memory and do not read the file again.
        if ( AllConfigData != null ){
            return;
        }

        String szJ =  CAutoApp.File2Str( GetFile() );

        AllConfigData = JSONObject.parseObject(  szJ );

        // If parsing gives no object, for example when there is no file yet, start from an empty
        // root.
        if ( AllConfigData == null ) {
            AllConfigData = new JSONObject();
        }
    }

    /**
     * Creates the array the first time and attaches it to this type's data, so additions to it are
     * kept.
     */
    JSONArray  GetConfigList()
    {
        JSONArray	arr =  Util.getJSONArrayNull( CurrConfigData, "ConfigList");

        if ( arr == null ) {
            arr = new JSONArray();
            CurrConfigData.put( "ConfigList",arr);
        }

        return arr;
    }


    public int GetNum( )
    {
        return GetConfigList().size();
    }

    /**
     * An index past the end gives a new object that is not in the list, so changes to it are lost
     * unless saved.
     */
    private JSONObject GetData( int nIdx  )
    {
        if ( nIdx < 0 ){
            nIdx = 0;
        }

        if ( nIdx >= GetNum() ) {
            return new JSONObject();
        }

        JSONObject j = GetConfigList().getJSONObject( nIdx );

        return j;
    }

    public JSONObject GetCurrData()
    {
        return GetData( CurrIdx );
    }

    /**
     * Replaces the entry at CurrIdx and then writes the whole root object to the file.
     */
    public void SaveCarData( JSONObject data  )
    {
        GetConfigList().set( CurrIdx , data );

        WriteFile();
    }

    /**
     * A move that would leave the list is ignored; with 3 entries and CurrIdx 2, Next(1) gives 3
     * and nothing changes.
     */
    public void Next( int dir )
    {
        int nV = CurrIdx + dir;

        if ( nV < 0 || nV >= GetNum() ) {
            return;
        }

        CurrIdx = nV;

        CurrConfigData.put("CurrIdx", nV );

        WriteFile();
    }


    /**
     * Inserts the new entry at CurrIdx and leaves the index as it is, so the new entry becomes
     * current: for [A,B] with CurrIdx 1 the list becomes [A,new,B].
     */
    public void Add( )
    {
        JSONObject	obj = new JSONObject();

        if( GetConfigList().isEmpty() ) {
            GetConfigList().add(  obj );
        }
        else{
            GetConfigList().add( CurrIdx, obj);
        }

        WriteFile();
    }

    /**
     * Removes the current entry and clamps the index: for [A,B,C] with CurrIdx 2 the index becomes
     * 1, and deleting the last remaining entry gives -1, which is then raised to 0.
     */
    public void Del( )
    {
        if ( GetConfigList().size() <= 0 ) {
            return;
        }

        GetConfigList().remove( CurrIdx );

        if ( CurrIdx >= GetConfigList().size() ) {
            CurrIdx = GetConfigList().size() - 1;
        }

        if ( CurrIdx < 0 ) {
            CurrIdx  = 0;
        }

        CurrConfigData.put( "CurrIdx", CurrIdx );

        WriteFile();
    }
}
