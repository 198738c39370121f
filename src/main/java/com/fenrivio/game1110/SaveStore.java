/*
 * Keeps the game's save as the first record of the "Xumilunjian" record store, with Storage doing
 * the conversion to and from bytes. initSaveData runs its work only once. It loads the record, and
 * if there is none or parsing fails, it resets Storage to its defaults. writeSave writes only when
 * Storage reports changes, adding the record the first time and overwriting it afterwards. The
 * lifecycle hooks are empty.
 */
package com.fenrivio.game1110;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

	
    private static boolean initialized = false;
    private static boolean saveExists = false;
    
    public static boolean initSaveData(){
    	 if (!initialized) {
    		 saveExists = tryLoadSave();
    		 System.out.println("isExist   "+saveExists);
    		 // Both paths leave saveExists true, so every call returns true.
    		 if(!saveExists){//不存在初始化
    			 Storage.resetAll();
    			 Storage.flushUpdates();
    			 initialized=true;
    			 saveExists=true;
    		 }
         }
    	 return saveExists;
    	
    }
    
    private static boolean tryLoadSave() {
        boolean loaded = false;
        byte[] savedata=readRecord("Xumilunjian");
        if (savedata != null) {
            try {
                // If the stored bytes make fromBytes throw, this counts as having no save, and
                // initSaveData then resets the data.
                Storage.fromBytes(savedata);
                Storage.flushUpdates();
                initialized=true;
                loaded=true;
            } catch (Exception e) {
            	loaded=false;
            } 
        }
        return loaded;
    }
    
    /* 读取记录仓库中的第一条记录，没有则返回 null。*/
    private static byte[] readRecord(String name){
    	RecordStore rs;
    	byte [] ret = null;
    	try {
    		// Passing true creates the store if it is missing, so on a first run the store is
    		// empty and null is returned.
    		rs = RecordStore.openRecordStore(name,true);
    		if(rs!=null){
    			if (rs.getNumRecords()>0)
    				ret = rs.getRecord(1);
    			rs.closeRecordStore();            
    		}
    	} catch (Exception e) {
    		// Any record-store error is printed and treated the same as having no save.
    		e.printStackTrace();            
    	} 
    	return ret;

    }

    public static boolean needsSave() {        
            return Storage.modified;        
    }
    
    public static boolean writeSave()
    {       
    	// Nothing is written unless Storage.modified is true.
    	if(Storage.modified==false){
            return true;
    	}
        boolean ret = false;
        Storage.isAvailable();
        byte[] data = Storage.toBytes();
        RecordStore rs = null;
        try{            
            rs = RecordStore.openRecordStore("Xumilunjian", true);
            if(rs!=null){
                // The first addRecord into a new store creates record 1, which is the record that
                // readRecord reads and later writes replace.
                if(rs.getNumRecords()==0)
                {
                    /*没有记录 新增一条*/
                    rs.addRecord(data, 0, data.length);
                }
                else
                {
                    /* 有记录 覆盖第一条*/
                    rs.setRecord(1, data, 0, data.length);
                }                
                rs.closeRecordStore();
                Storage.modified=true;
                ret=true;
            }
        }catch(Exception e)
        {
        	System.out.println("存档"+" "+"存档到本地发生异常!");
            e.printStackTrace();
            // A failed write still closes the store it opened.
            try{
                if(rs!=null)
                    rs.closeRecordStore();
            }catch(Exception ex){
            }
        }     
        // The result is false when opening or writing throws, or when no store was returned.
        return ret;
    }

    public static void onPause() {
    }

    public static void onStart() {
    }

    public static void onExit() {
    }

    public static void onDestroy() {
    }
}
