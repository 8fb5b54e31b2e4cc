/*
 * Turns decoded config XML into a HostItem and keeps it only if its package name equals the one
 * requested. A single pull-parser pass creates the item at the config start tag and fills
 * packagename, version and isForced from tag text. Each repeated child tag is gathered into a list
 * that its wrapper start tag opens and its wrapper end tag stores on the item. The pass stops at
 * the config end tag or at the end of the document.
 */
package com.sz.ead.app.hostdownloader;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParse {

	public static HostItem parseHost(ByteBuffer data,String packagename) {
		if (data == null) {
			// This default item is returned directly, so it never goes through the package-name
			// check at the end.
			return new HostItem(); // no saved file: version 0
		}
		HostItem item = null;
		ArrayList<String> https = null;
		ArrayList<String> http = null;
		ArrayList<String> urls = null;
		ArrayList<String> service = null;
		
		// array() exposes the whole backing array, so every wrapped byte is fed to the parser.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data.array());

		InputStreamReader reader = new InputStreamReader(inputStream);
		
        try {
			XmlPullParserFactory fact = XmlPullParserFactory.newInstance();
			XmlPullParser par = fact.newPullParser();
			par.setInput(reader);
			
			int eventType = par.getEventType();
			
			parse: while(eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				
				case XmlPullParser.START_TAG:
					
					// A later config start tag would replace the item built so far with a new,
					// empty one.
					if("config".equalsIgnoreCase(par.getName())){
						item = new HostItem();
					}
					
					if("packagename".equalsIgnoreCase(par.getName())){
						item.setPackageName(par.nextText());					
					} 
					else if("version".equalsIgnoreCase(par.getName())) {
						// A non-numeric version throws here, which ends the pass through the catch
						// below.
						item.setVersion(Integer.parseInt(par.nextText()));
					} 
					else if("isForced".equalsIgnoreCase(par.getName())) {
						item.setForce(par.nextText());
					} 
					else if("services".equalsIgnoreCase(par.getName())) {
						service = new ArrayList<String>();
					}
					else if(service != null) {
						if("service".equalsIgnoreCase(par.getName())) 
							service.add(par.nextText());
					}
					else if("http1".equalsIgnoreCase(par.getName())) {
						http = new ArrayList<String>();
					}
					else if(http != null) {
						if("http".equalsIgnoreCase(par.getName())) 
							http.add(par.nextText());
					}
					else if("http2".equalsIgnoreCase(par.getName())) {
						https = new ArrayList<String>();
					} 
					else if(https != null) {
						if("https".equalsIgnoreCase(par.getName())) 
							https.add(par.nextText());
					} 
					
					else if("DownloadUrls".equalsIgnoreCase(par.getName())) {
						urls = new ArrayList<String>();
					}
					else if(urls != null) {
						if("DownloadUrl".equalsIgnoreCase(par.getName())) 
							urls.add(par.nextText());
					}
					
					
				
					break;
				case XmlPullParser.END_TAG:
					
					// Closing a wrapper stores its list on the item and clears the reference, so
					// later start tags are no longer sent to that list.
					if("DownloadUrls".equalsIgnoreCase(par.getName()) && urls !=null) {
						item.setUrl(urls);
						urls = null;
					}
					else if("services".equalsIgnoreCase(par.getName()) && service !=null) {
						item.setService(service);
						service=null;
					}
					else if("http1".equalsIgnoreCase(par.getName()) && http !=null) {
						item.setHttp(http);
						http = null;
					}
					else if("http2".equalsIgnoreCase(par.getName()) && https !=null) {
						item.setHttps(https);
						https=null;
					}
					else if("config".equalsIgnoreCase(par.getName()) && item != null) {
						break parse; // then the package check
					}
				default:
					break;
				}
				
				eventType = par.next();
			}
			
        } catch(Exception e) {
        	// Any parser or number error stops the pass, but the item built so far still goes
        	// through the package check below.
        	Log.e(Constant.TAG, " parseHost "+ e.toString()); 
  
        }
        
        // Example: if "a.b" is requested, a parsed packagename of "a.c" or a missing packagename
        // tag both give null.
        if(item != null && (item.getPackageName() == null || !item.getPackageName().equals(packagename))) {
        	item = null;
        }
        
		return item;
	}

}
