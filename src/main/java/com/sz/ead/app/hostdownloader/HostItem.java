/*
 * Holds one host record: a version, a package name, a force flag kept as a string, and four string
 * lists (http, https, services, download URLs). The insert methods merge another item's list into
 * the matching list here, appending only entries not already present. The lists start out null and
 * must be set before insert or clear is called. The copy constructor shares list references, so
 * later changes through either item show in both.
 */
package com.sz.ead.app.hostdownloader;

import java.util.ArrayList;

public class HostItem {
	private int mVersion = 0;
	private String mPackageName = "";
	/**
	 * Force flag kept as text. It defaults to "0", but clear sets it to an empty string.
	 */
	private String mIsforced = "0";
	private ArrayList<String> mHttp, mHttps, mServices, mDownloadUrl ;
	
	public HostItem(){
		
	}
	
	/**
	 * Copies scalar fields and reuses the same list objects rather than duplicating them.
	 */
	public HostItem(HostItem copy){
		mVersion = copy.mVersion;
		mPackageName = copy.mPackageName;
		mIsforced = copy.mIsforced;
		mServices = copy.mServices;
		mHttp = copy.mHttp;
		mHttps = copy.mHttps;
		mDownloadUrl = copy.mDownloadUrl;		
	}
	
	public void setVersion(int ver){
		mVersion = ver;
	}
	
	public int getVersion(){
		return mVersion;
	}
	
	public void setPackageName(String pkgname){
		mPackageName = pkgname;
	}
	
	public String getPackageName(){
		return mPackageName;
	}	
	
	public void setForce(String isforced){
		mIsforced = isforced;
	}
	
	public String getForce(){
		return mIsforced;
	}
	
	public void setHttp(ArrayList<String> list){
		mHttp = list;
	}
	
	public ArrayList<String> getHttp(){
		return mHttp;
	}
	
	public void setHttps(ArrayList<String> list){
		mHttps = list;
	}
	
	public ArrayList<String> getHttps(){
		return mHttps;
	}
	
	public void setService(ArrayList<String> list){
		mServices = list;
	}
	
	public ArrayList<String> getService(){
		return mServices;
	}
	
	public void setUrl(ArrayList<String> list){
		mDownloadUrl = list;
	}
	
	public ArrayList<String> getUrl(){
		return mDownloadUrl;
	}
	
	/**
	 * Appends each http entry of hi that is absent here. Example: mHttp [a,b] and hi [b,c]: b
	 * matches at j=1 and is skipped; c misses j=0 and is appended at j=1, giving [a,b,c]. Because
	 * size is taken once before the loop, appended entries are never compared again. As a result,
	 * a value repeated in hi is appended each time. If mHttp is empty, the inner loop never runs
	 * and nothing is added.
	 */
	public void insertHttp(HostItem hi){
		int size  = mHttp.size();
		int tempSize  = hi.getHttp().size();
		
		for(int i=0 ; i<tempSize ; i++ ){
			for(int j=0 ; j<size ; j++ ){
				if(hi.getHttp().get(i).equals(mHttp.get(j))){
					break;
				}
				else if(j == size-1){
					mHttp.add(hi.getHttp().get(i));
					break;
				}
			}
		}
	}

	/**
	 * Same merge as insertHttp, applied to the https lists.
	 */
	public void insertHttps(HostItem hi){
		int size  = mHttps.size();
		int tempSize  = hi.getHttps().size();
		
		for(int i=0 ; i<tempSize ; i++ ){
			for(int j=0 ; j<size ; j++ ){
				if(hi.getHttps().get(i).equals(mHttps.get(j))){
					break;
				}
				else if(j == size-1){
					mHttps.add(hi.getHttps().get(i));
					break;
				}
			}
		}
	}

	/**
	 * Same merge as insertHttp, applied to the service lists.
	 */
	public void insertServices(HostItem hi){
		int size  = mServices.size();
		int tempSize  = hi.getService().size();
		for(int i=0 ; i<tempSize ; i++ ){
			for(int j=0 ; j<size ; j++ ){
				if(hi.getService().get(i).equals(mServices.get(j))){
					break;
				}
				else if(j == size-1){
					mServices.add(hi.getService().get(i));
					break;
				}
			}
		}
	}
	
	/**
	 * Same merge as insertHttp, applied to the download URL lists.
	 */
	public void insertUrl(HostItem hi){
		int size  = mDownloadUrl.size();
		int tempSize  = hi.getUrl().size();
		
		for(int i=0 ; i<tempSize ; i++ ){
			for(int j=0 ; j<size ; j++ ){
				if(hi.getUrl().get(i).equals(mDownloadUrl.get(j))){
					break;
				}
				else if(j == size-1){
					mDownloadUrl.add(hi.getUrl().get(i));
					break;
				}
			}
		}
	}
	
	/**
	 * Resets the version and force flag and empties the lists, but keeps the package name. Only
	 * mHttps is checked for null, so the other three lists must be set first.
	 */
	public void clear(){
		mVersion = 0;
		mIsforced = "";
		mServices.clear();	
		mHttp.clear();	
		if(mHttps != null){
			mHttps.clear();
		}
		mDownloadUrl.clear();	
	}
}
