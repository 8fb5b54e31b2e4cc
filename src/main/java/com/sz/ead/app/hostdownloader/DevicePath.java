/*
 * Detects mounted removable storage by matching the volumes reported by StorageManager against
 * fixed lists of known mount points. Each of the four methods does the same nested scan: it walks
 * the volume list in order and tests each volume path against every listed entry. A volume counts
 * only if its path matches exactly and its state is MEDIA_MOUNTED. The boolean methods report
 * whether such a volume exists, and the getters return its path. No state is kept between calls
 * beyond the static path arrays.
 */
package com.sz.ead.app.hostdownloader;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class DevicePath {

	/**
	 * USB mount points. Matching is exact string equality, so a listed path with an added trailing
	 * slash or a different suffix is not recognized.
	 */
	public final static String USB_PATH[] = { 

		"/storage/external_storage/sda",
		"/storage/external_storage/sdb",
		"/storage/external_storage/sda1",
		"/storage/external_storage/sdb1",
		"/mnt/usbhost0",
		"/mnt/usbhost1",
		"/mnt/usbhost2",
		"/storage/usb0",
		"/storage/usb1",
	};
	
	/**
	 * SD card mount points, matched the same exact way as USB_PATH.
	 */
	public final static String SD_PATH[] = { 
		
		"/mnt/extsd", 
		"/storage/sdcard1",               
		"/storage/external_storage/sdcard1",
	};
	
	public final static String TELECHIP_PLATFORM_EXTERNAL_SDCARD_PATH = "/mnt/extsd";
	
	/**
	 * Returns true at the first volume that matches an SD_PATH entry and is mounted. It returns
	 * false when nothing matches, including when the volume list is empty.
	 */
	public static boolean isExternalSdcardMounted(Context context) {
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		
	    StorageVolume[] storageVolumes = storageManager.getVolumeList();		

	    int length = storageVolumes.length;
	    for (int i = 0; i < length; i++) {
		    for(int j = 0; j < DevicePath.SD_PATH.length; j++){
		    	// The path comparison runs first, so getVolumeState is only queried for volumes
		    	// whose path is listed.
		    	if (DevicePath.SD_PATH[j].equals(storageVolumes[i].getPath())
			    	&& storageManager.getVolumeState(storageVolumes[i].getPath()).equals(Environment.MEDIA_MOUNTED)) {
			        return true;
		    	}				
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan as isExternalSdcardMounted, but it returns the matched path. Volumes are tried in
	 * getVolumeList order, so if two listed SD volumes are mounted, the one listed first wins. It
	 * returns null when nothing matches, so callers must check before use.
	 */
	public static String getExternalSdcardPath(Context context) {	

		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);
		
	    StorageVolume[] storageVolumes = storageManager.getVolumeList();		

	    int length = storageVolumes.length;
	    for (int i = 0; i < length; i++) {
		    for(int j = 0; j < DevicePath.SD_PATH.length; j++){
		    	if (DevicePath.SD_PATH[j].equals(storageVolumes[i].getPath())
			    	&& storageManager.getVolumeState(storageVolumes[i].getPath()).equals(Environment.MEDIA_MOUNTED)) {
			        return storageVolumes[i].getPath();
		    	}				
			}
		}
		
		return null;
	}

	/**
	 * USB counterpart of isExternalSdcardMounted, scanning USB_PATH instead of SD_PATH.
	 */
	public static boolean isUSBMounted(Context context) {
		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		StorageVolume[] storageVolumes = storageManager.getVolumeList();

		int length = storageVolumes.length;
		for (int i = 0; i < length; i++) {
		      for(int j = 0 ; j < DevicePath.USB_PATH.length; j++){
		          if(DevicePath.USB_PATH[j].equals(storageVolumes[i].getPath())
		             && storageManager.getVolumeState(storageVolumes[i].getPath()).equals(Environment.MEDIA_MOUNTED)){                   
					return true;
		          }				
			}
		}

		return false;
	}
	
	/**
	 * USB counterpart of getExternalSdcardPath. It returns the first mounted volume whose path is
	 * in USB_PATH, or null.
	 */
	public static String getUSBPath(Context context) {

		StorageManager storageManager = (StorageManager) context
				.getSystemService(Context.STORAGE_SERVICE);

		StorageVolume[] storageVolumes = storageManager.getVolumeList();

		int length = storageVolumes.length;
		for (int i = 0; i < length; i++) {
		      for(int j = 0 ; j < DevicePath.USB_PATH.length; j++){
		          if(DevicePath.USB_PATH[j].equals(storageVolumes[i].getPath())
		             && storageManager.getVolumeState(storageVolumes[i].getPath()).equals(Environment.MEDIA_MOUNTED)){                   
					return storageVolumes[i].getPath();
		          }				
			}
		}

		return null;
	}	
}
