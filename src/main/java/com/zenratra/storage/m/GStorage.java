/*
 * Serializable key-value store of string settings, identified by a type and an index, with typed
 * getters that parse on read. Each write through putArchive also sets a companion key_state entry
 * to "1", and getChangedArchives gathers the base keys whose flag is "1". The entry m holds a
 * storage time, while lastSynTime and timeSpaceIsAble decide whether enough minutes have passed
 * since the last sync.
 */
package com.zenratra.storage.m;

import app.core.storage.config.StorageConfig;

import android.text.TextUtils;

import com.zenratra.utils.DLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GStorage implements Serializable {

	private static final long serialVersionUID = -3641421188648426851L;

	// storage index
	private int index;
	// storage Type
	private String type;

	//所有属性集合，key-value
	private HashMap<String,String> archives;

	/**
	 * Epoch milliseconds of the last sync; 0 until updateLastSynTime runs.
	 */
	public long lastSynTime;

	public GStorage(String type, int index){
		this.type = type;
		this.index = index;
		this.archives = new HashMap<String,String>();
	}

	/**
	 * Copies the given map instead of keeping it, so later changes to archives do not reach this storage;
	 * a failing putAll (for example a null map) is logged and leaves the storage empty.
	 */
	public GStorage(String type, int index, Map<String,String> archives){
		this.type = type;
		this.index = index;
		this.archives = new HashMap<String,String>();

		try{
			this.archives.putAll(archives);
		}catch(Exception e){
			DLog.e(e);
		}


	}

	/**
	 * Concatenation turns a null key into the text "null", so null keys read and write that entry.
	 */
	private String resetKey(String publicKey){
		return "" + publicKey;
	}

	public boolean containsKey(String publicKey){
		if(archives!= null){
			return this.archives.containsKey(resetKey(publicKey));
		}else{
			return false;
		}
	}

	/**
	 * Returns the live map, not a copy: changes made through it reach this storage, _state entries
	 * included.
	 */
	public HashMap<String,String> getAllArchives(){
		return this.archives;
	}

	public boolean getBooleanValue(String publicKey){

		return getBooleanValue( publicKey,false);
	}

	/**
	 * parseBoolean gives true only for "true" in any letter case; any other non-empty text gives
	 * false, not the default.
	 */
	public boolean getBooleanValue(String publicKey,boolean defaultValue){

		boolean value = defaultValue;

		try{
			String v = this.archives.get(resetKey(publicKey));

			if(TextUtils.isEmpty(v)){
				value = defaultValue;
			}else{
				value = Boolean.parseBoolean(v);
			}

		}catch(NumberFormatException e){
			DLog.e(e);
		}

		return value;
	}

	/**
	 * 查找状态标记为已修改的属性
	 * */
	public  HashMap<String ,String> getChangedArchives(){

		HashMap<String ,String> changedArchives = null;

		HashMap<String ,String> allArchives = getAllArchives();

		// For example, score_state = "1" puts score with its current value into the result, which
		// stays null, not empty, when no flag is "1".
		for (HashMap.Entry<String, String> entry : allArchives.entrySet()) {

			String key = entry.getKey();
			if(key.endsWith("_state")){
				String value = entry.getValue();
				if("1".equals(value)){
					if(changedArchives == null){
						changedArchives = new HashMap<>();
					}
					String baseKey = key.replace("_state","");
					changedArchives.put(baseKey,allArchives.get(baseKey));
				}
			}

		}


		return changedArchives;
	}


	public double getDoubleValue(String publicKey){

		return getDoubleValue(publicKey,0);

	}

	public double getDoubleValue(String publicKey,double defaultValue){

		double value = defaultValue;

		try{
			String v = this.archives.get(resetKey(publicKey));

			if(TextUtils.isEmpty(v)){
				value = defaultValue;
			}else{
				value = Double.parseDouble(v);
			}

		}catch(NumberFormatException e){
			DLog.e(e);
		}

		return value;
	}


	public float getFloatValue(String publicKey){

		return getFloatValue(publicKey,0);
	}

	public float getFloatValue(String publicKey,float defaultValue){

		float value = defaultValue;

		try{
			String v = this.archives.get(resetKey(publicKey));

			if(TextUtils.isEmpty(v)){
				value = defaultValue;
			}else{
				value = Float.parseFloat(v);
			}

		}catch(NumberFormatException e){
			DLog.e(e);
		}

		return value;

	}

	public int getIndex(){
		return index;
	}


	public int getIntValue(String publicKey){

		return getIntValue(publicKey,0);
	}

	/**
	 * An empty or missing entry gives the default; text that does not parse, e.g. "12.5", is
	 * logged and also gives the default.
	 */
	public int getIntValue(String publicKey,int defaultValue){

		int value = defaultValue;

		try{
			String v = this.archives.get(resetKey(publicKey));

			if(TextUtils.isEmpty(v)){
				value = defaultValue;
			}else{
				value = Integer.parseInt(v);
			}

		}catch(NumberFormatException e){
			DLog.e(e);
		}

		return value;
	}


	public long getLongValue(String publicKey){

		return getLongValue(publicKey,0);
	}

	public long getLongValue(String publicKey,long defaultValue){

		long value = defaultValue;

		try{
			String v = this.archives.get(resetKey(publicKey));

			if(TextUtils.isEmpty(v)){
				value = defaultValue;
			}else{
				value = Long.parseLong(v);
			}

		}catch(NumberFormatException e){
			DLog.e(e);
		}

		return value;
	}


	public String getStringValue(String publicKey){

		return getStringValue(publicKey,"");
	}

	public String getStringValue(String publicKey,String defaultValue){
		String value = defaultValue;

		// Unlike the numeric getters, a key that is present returns its stored text even if that
		// text is empty; only an absent key yields the default.
		if(this.archives != null && this.archives.containsKey(resetKey(publicKey))){
			value = this.archives.get(resetKey(publicKey));
			DLog.d(resetKey(publicKey) + " YiFans_getStringValue return value: "  + value);
		}else{
			DLog.d(resetKey(publicKey) + " YiFans_getStringValue return defaultValue: "  + defaultValue);
		}

		return value;
	}

	public long getTime() {
		return getLongValue("m");

	}

	public String getType() {
		return type;
	}


	/**
	 * _state entries count too, so a storage holding only flags is not empty.
	 */
	public boolean isEmpty() {
		return this.archives == null || this.archives.size() == 0;
	}

	public void putArchive(String publicKey, String value){

		if(TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(value)){

			DLog.e("[YiFans_Storage] putArchive faile, key or value is null");
			return;

		}

		if(this.archives == null){
			this.archives = new HashMap<>();
		}

		// The cap counts _state entries too: 200 keys with their flags fill 400 slots, 400 < 401
		// still admits one more key, and the next is refused, even when it only overwrites an
		// existing key.
		if(this.archives.size() < 200 + 201){

			try{
				this.archives.put(resetKey(publicKey), value);
				// Marks the key as changed so getChangedArchives reports it.
				updateArchiveState(publicKey, "1");

			}catch(Exception e){
				DLog.e(e);
			}

		}else{

			DLog.e("[YiFans_Storage] putArchive faile, key's num no more than 200");
		}
	}

	public void removeAllArchives(){

		if(this.archives == null){
			return;
		}

		this.archives.clear();
	}

	public void removeArchive(String publicKey){

		if(this.archives == null){
			return;
		}

		try{

			this.archives.remove(resetKey(publicKey));
			// Drops the flag along with the value so the removed key is not reported as changed.
			this.archives.remove(resetKey(publicKey+"_state"));

		}catch(Exception e){
			DLog.e(e);
		}
	}

	public void reset() {
	}

	public boolean timeSpaceIsAble() {

		// With syncIntervalMinutes = 5, elapsed must reach 300000 ms; while lastSynTime is still 0
		// the check is true.
		long elapsed = System.currentTimeMillis() - lastSynTime;

		// sync interval is given in minutes
		return (elapsed >= StorageConfig.syncIntervalMinutes*60000L);
	}

	public void updateArchiveState(String publicKey, String value){

		if(this.archives == null){
			return;
		}

		this.archives.put(resetKey(publicKey + "_state") , value);
	}

	public synchronized void updateLastSynTime(){
		lastSynTime = System.currentTimeMillis();
	}

	/**
	 * getTime reads this entry back; no m_state flag is set here, so the time does not show up in
	 * getChangedArchives.
	 */
	public void updateStorageTime(long time) {
		archives.put("m", String.valueOf(time));
	}
}
