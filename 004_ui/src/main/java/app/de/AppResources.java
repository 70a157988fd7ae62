package app.de;

import com.lorvotro.de.Main;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Manages access to external resources (images, texts, strings) and
 * persistence. Singleton.
 */
public final class AppResources extends Broadcaster {

    // hashtable of appendable request keys
    private Hashtable headerKeys;
    
    // synchronization for thread-safe resource requests
    private final Object lock = new Object();
    private Object pending = null;
    
    private static AppResources instance = null;
    private String locale;
    private Hashtable strings;

    // hashtable with program images
    private Hashtable imageCache;

    // hashtables for various GUI elements
    private Hashtable bootStrings;
    private Hashtable skinStrings;
    
    
    /**
     * Returns hashtable of properties attached to every request to the server.
     *
     * @return properties map
     */
    public final Hashtable getHeaderKeys() {
    	if (headerKeys == null) {
        	headerKeys = Config.getProperties(new String[] {
        			"mwUA", "mwCid",
        			"mwAppVer", "mwScrW"
        	});
    	}
    	return headerKeys;
    }
    
    public static final String getString(String key) {
    	return Config.getProperty(key);
    }

    private AppResources() {
        headerKeys = null;
        locale = "def";
        strings = null;
        imageCache = new Hashtable();
        bootStrings = null;
        skinStrings = null;
    }

    
    /**
     * Returns singleton instance of <code>AppResources</code>
     *
     * @return singleton instance of <code>AppResources</code>
     */
    public static final AppResources getInstance() {
        if (instance == null) {
            instance = new AppResources();
        }

        return instance;
    }

	public final HttpResponse fetchResource(String resourceKey, byte[] body, ParserListener listener, int to) {
		return fetchResource(resourceKey, body, listener, false, to);
	}
	
	public final HttpResponse fetchResource(String resourceKey, byte[] body, ParserListener listener) {
		return fetchResource(resourceKey, body, listener, false, 0);
	}
	
	public final HttpResponse fetchResource(String resourceKey, byte[] body, ParserListener listener, boolean suppress, int to) {
		HttpResponse response = (HttpResponse) fetch(resourceKey, HttpUtil.BYTES, body, listener, to);
		if (Debug.isDebug()) {
			Debug.logLine(response.toString());
		}
		if (!suppress) {
			showNetworkError(response.statusCode);
		}
		return response;
	}

    /**
     * Reads jar resource to array of bytes.
     *
     * @param url filepath
     * @return string formed from bytes read
     */
    public final String readResource(String url) {
    	String res = null;
        InputStream stream = getClass().getResourceAsStream(url);
        if (stream != null) {
        	try {
        		byte[] buffer = ImageUtil.readBytes(stream, -1);
        		res = new String(buffer);
        	} catch (IOException e) {
        		e.printStackTrace();
				logError("getJarResource=" + url, e);
        	} finally {
        		ImageUtil.closeInputStream(stream);
        	}
        }
        return res;
    }
 
    private KeyedRecordStorage getInitStorage() {
        KeyedRecordStorage ds = (KeyedRecordStorage) Prefs.getInstance().get("InitStorage");

        if (ds == null) {
            StoreDescriptor sd = Prefs.getInstance().describe("InitStorage");
            ds = new KeyedRecordStorage(sd.store);
            Prefs.getInstance().put("InitStorage", ds);

            if (((InitDescriptor) sd).restoreInitStorage) {
                try {
                    ds.restoreStorage(((InitDescriptor) sd).initMask);
                } catch (Exception e) {
                    logError("ResourceManager.getInitStorage() ", e);
                	e.printStackTrace();
                }
            }
        }

        return ds;
    }

    /**
     * Stores the device locale in the settings and builds the string
     * hashtable for that locale.
     */
    public final void updateLocale() {
		Hashtable props = Prefs.getInstance().settings.values;
    	String loc = System.getProperty("microedition.locale");
    	if (loc == null) {
    		loc = "en";
    	}
    	Debug.logLine("microedition.locale = " + loc);
    	if (props.get("-localeKey-") == null) {
    		props.put("-localeKey-", loc);
    		Prefs.getInstance().settings.save();
    	} else if (!props.get("-localeKey-").equals(loc)) {
    		// device locale differs from the stored one
    		props.put("-localeKey-", loc);
    		Prefs.getInstance().settings.save();
    	}
    	if (headerKeys == null) {
    		getHeaderKeys();
    	}
    	String locKey = (String) props.get("-localeKey-"); 
		headerKeys.put("locale",locKey);
        strings = copyInto(loadLocale(locKey), props);
    }
      
    /**
     * Gets property from current resource bundle.
     */
    public final Object getString(Object key) {
        if (strings == null) {
        	updateLocale();
        }
        if (key != null) {
        	return strings.get(key);    		
        } else {
        	return null;
        }
    }
    
    public final Object getString(Object key, String defaultValue) {
    	Object res = getString(key);
    	return res != null ? res : (Object) defaultValue;
    }    
    
	/**
	 * Copies all entries from table2 to table1.
	 *
	 * @param table1 target
	 * @param table2 source
	 * @return filled <code>Hashtable</code>
	 */    
	private static Hashtable copyInto(Hashtable table1, Hashtable table2) {
		Enumeration e = table2.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			table1.put(key, table2.get(key));
		}
		return table1;
	}    
	
	public static final Hashtable merge(Hashtable table1, Hashtable table2) {
		return copyInto(table1, table2);
	}

    /**
     * Loads the property pool from the server unless it has already been loaded.
     * @return true if the pool has been loaded
     */
    public final boolean isPoolReady() {
        String prop = getString("de-pool-url");
        Hashtable props = Prefs.getInstance().settings.values;
        Object val = props.get(prop);
        if (val == null || !"TRUE".equals(val)) {
            HttpResponse response = fetchResource(prop, null, null, true, 0);
            final byte[] msg = (byte[]) response.body;
            if (msg != null && response.statusCode == 200) {
                ByteArrayInputStream str = new ByteArrayInputStream(msg);
                try {
                    Updatable dec = DecoderFactory.createDecoder(DecoderFactory.TEXT, str);
                    dec.setListener(new XmlCallback() {
                        private final Hashtable settings = props;
                        private final String key = prop;

                        public void onResult(Object r, String err) {
                            if (r != null) {
                                Hashtable ph = (Hashtable) r;
                                copyInto(settings, ph);
                                settings.put(key, "TRUE");
                                Prefs.getInstance().settings.save();
                                String locKey = (String) Prefs.getInstance().settings.values.get("-localeKey-"); 
                                copyInto(
                                        loadLocale(locKey), settings);
                            }
                        }
                    });
                    dec.update();
                } catch (Exception e) {
                	e.printStackTrace();
                } finally {
                    ImageUtil.closeInputStream(str);
                }
            }
        }
        val = props.get(prop);
        if (val != null && "TRUE".equals(val)) {
            return true;
        }
        return false;
    }

    private Hashtable loadLocale(String loc) {
        if (strings == null) {
            InputStream is = null;
            int sep = loc.indexOf('-');
            final String language = sep > -1 ? loc.substring(0, sep) : loc;
            is = getClass().getResourceAsStream("/res/lang/locale.xml");
            if (is != null && loc != null) {
                try {
                    Updatable dec = DecoderFactory.createDecoder(DecoderFactory.TEXT, is);
                    dec.setListener(new XmlCallback() {
                        private final String full = loc;
                        private final String lang = language;

                        public void onResult(Object r, String err) {
                            Hashtable props = (Hashtable) r;
                            String lc = (String) props.get(full);
                            String l = (String) props.get(lang);
                            if (lc != null) {
                                locale = lc;
                            } else {
                                if (lang != null && l != null) {
                                    locale = l;
                                } else {
                                    locale = "def";
                                }
                            }
                        }
                    });
                    dec.update();
                } finally {
                    ImageUtil.closeInputStream(is);
                }
            }
            Debug.logLine("/res/lang/" + locale + "/locale.xml");
            is = this.getClass().getResourceAsStream(
                    "/res/lang/" + locale.toLowerCase() + "/locale.xml");
            if (is != null) {
                try {
                    Updatable dec = DecoderFactory.createDecoder(DecoderFactory.TEXT, is);
                    dec.setListener(new XmlCallback() {
                        public void onResult(Object r, String err) {
                            strings = (Hashtable) r;
                        }
                    });
                    dec.update();
                } finally {
                    ImageUtil.closeInputStream(is);
                }
            }
        }
        return strings;
    }

    /**
     * Downloads item from Server.<br />
     * 
     * @param url
     *            file path
     * @param dataType
     *            response type
     * @return fetched instance
     */
    private Object fetch(String url, final NetworkType dataType,
            byte[] body, ParserListener listener, int timeout) {
        Object resp = null;
        synchronized (lock) {
            pending = null;
            if (pending == null) {
            	NetworkTask service = null; 
            	if (body == null) {
            		service = new HttpNetworkTask(url, 0, dataType, listener, timeout);
            	} else {
            		service = new PostRequest(url, 0, dataType, body, listener, timeout);
            	}
            	service.jadKeys = getHeaderKeys();

                // enqueue resource request
                ScreenStackManager.getInstance().enqueue(service, new LocalizerCallback() {
                    private final String resourceId = url;

                    public void onResult(Object resource, int status, String location, Object state) {
                        synchronized (lock) {
                            pending = new HttpResponse(resourceId,
                                    status != 404 ? resource : null,
                                    status != 404 ? location : null,
                                    		status);
                            lock.notifyAll();
                        }
                    }
                });

                // waiting for resource
                while (pending == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        logError("ResourceManager.getResource() ", e);
                    	e.printStackTrace();
                    }
                }
            }

            // return
            resp = pending;
            pending = null;
        }
        return resp;
    }

    /**
     * Loads the default skin description from the jar.
     * 
     * @return parsed skin description
     */
    public final Hashtable loadDefaultSkin() {
        if (skinStrings == null) {
            InputStream is = getClass().getResourceAsStream(
                    "/res/default_skin.xml");
            Updatable parser = DecoderFactory.createDecoder(
                    DecoderFactory.GUI, is);
            parser.setListener(new XmlCallback() {
                public void onResult(Object r, String err) {
                    skinStrings = (Hashtable) r;
                }
            });
            // provide properties if they are needed
            ((GuiParser) parser).properties = KeyMapping.getKeyMap(Main
                    .getInstance());
            parser.update();
        }
        return skinStrings;
    }

    /**
     * Loads the boot description from the jar.
     * 
     * @return parsed boot description
     */
    public final Hashtable loadBootConfig() {
        if (bootStrings == null) {
            InputStream is = getClass().getResourceAsStream("/res/boot.xml");
            Updatable parser = DecoderFactory.createDecoder(
                    DecoderFactory.GUI, is);
            parser.setListener(new XmlCallback() {
                public void onResult(Object r, String err) {
                    bootStrings = (Hashtable) r;
                }
            });
            ((GuiParser) parser).properties = KeyMapping
                    .getKeyMap(Main.getInstance());
            parser.update();
        }
        return bootStrings;
    }

    /**
     * Returns storage for temporary data.
     *
     * @return <code>TempStorage</code>
     */
    public final TempStorage getTempStorage() {
        TempStorage temp = (TempStorage) Prefs.getInstance().get("TempDataStorage");

        if (temp == null) {
            StoreDescriptor sd = (StoreDescriptor)Prefs.getInstance().describe("TempDataStorage");
            ChunkedRecordStorage chunkStorage = null;
            if (!Prefs.getInstance().settings.chunkingDisabled) {
        		chunkStorage = new ChunkedRecordStorage("TempDataStorage", sd.store, Prefs.getInstance().settings.chunkSize());
        	}
            temp = new TempStorage(sd.store, chunkStorage);
            Prefs.getInstance().put("TempDataStorage", temp);
        }

        return temp;
    }

    /**
     * Creates <code>Image</code>. If image is not in cache, requests it and
     * places it there.
     * 
     * @param id parameter string for get(image)/id
     * @param max horizontal resolution 
     * @param listener monitor loading progress
     * @return instance of cached <code>Image</code>
     */
    public final Image getImage(String id, int max, ParserListener listener) {
    	Image img = (Image) imageCache.get(id);
    	if (img != null) {
    		return img;
    	}
    	
		// get resource
        byte[] bytes = getInitStorage().getData(id);
        if (bytes == null) {
			// load from jar
			img = ImageUtil.createImageFromPath("/res/"+id);
			if (img != null) {
				imageCache.put(id, img);
				if (listener != null) {
					listener.onAction(Constants.LOADING, 100, 100);
				}
        	} else {
			    HttpResponse response = fetchResource(getAppendedString("de-url-skin-image", id)
        				+"&res=" + max, null, listener);

        		byte[] body;
        		if ((body = (byte[]) response.body) != null) {
					bytes = body;
					getInitStorage().putData(id, bytes);
        		} else { // image is neither in init storage, nor in the jar, nor loaded from network
        			showNetworkError(500);  
        		}
        	}
        }
        
        if (bytes != null) {
        	img = ImageUtil.createImage(bytes, 0, bytes.length);
        	imageCache.put(id, img);
        }
        return img;
    }
    
    public final boolean hasImage(String id) {
    	return getInitStorage().getData(id) != null;
    }
    
    public final boolean isImageCached(String id) {
    	return imageCache.get(id) != null;
    }
    
    public final Image getImage(String id, int max) {
    	return getImage(id, max, null);
    }
    
	/**
	 * Forms full URL path used for requests
	 * @param baseURL base URL
	 * @param append relative parameter
	 * @return full URL path in request with appended parameter
	 */
	public final String getAppendedString(String baseURL, String append) {
		String url;
		if ((url = (String) getString((Object) baseURL)) == null && Debug.isDebug())
			Debug.logLine(" key=" + baseURL + " is not found " + "\n " + strings);
		if (append != null)
			return url + append;
		else
			return url;
	}    
    

    /**
     * Returns <code>PlayingTrack</code> instance matching supplied item.
     * 
     * @param item
     * @return hit from tempStorage if track exists, else new track
     */
    public final PlayingTrack toTrack(MenuItem item) {
		PlayingTrack track = null;
		byte[] bytes;
    	if ((bytes = getTempStorage().getData(String.valueOf(item.getId()))) == null) {
    		track = new PlayingTrack(item.getId(), null, null, false, item.text, null);
    	} else {
    		track = new PlayingTrack();    		
    		track.fromBytes(bytes);
    	}
    	return track;
    }

    public final void clearInstance() {
        instance = null;
    }
    
	/**
	 * Removes stale files that were not received again.
	 * 
	 * @param oldBanners previously stored banners
	 * @param banners banners to keep
	 * @param ds storage to remove from
	 */
	private void removeStale(Vector oldBanners, Vector banners, KeyedRecordStorage ds) {
		if (oldBanners != null) {
			final Enumeration seen = oldBanners.elements();
			while (seen.hasMoreElements()) {
				String key = (String)seen.nextElement();
				if (banners == null || !banners.contains(key)) {
					Debug.logLine("removing " + key);
					ds.removeData(key);
				}
			}
		}
	}

    /**
     * Loads banners into init storage and remembers the received ones.
     * Old banners not received again are deleted when <code>firstRun</code> is set.
     * 
     * @param banners banner ids
     */
    public final boolean updateBanners(Vector banners, boolean firstRun) {
    	KeyedRecordStorage ds = getInitStorage();
    	HttpResponse response;
    	byte[] body;
    	boolean noErrors = true;
    	Vector addedBanners = new Vector();
    	for (Enumeration e = banners.elements(); e.hasMoreElements(); ) {
    		String banName = (String)e.nextElement();
    		
    		response = fetchResource(getAppendedString("de-url-banners", banName), null, null);
    		body = (byte[])response.body;
    		int statusCode = response.statusCode;
    		if (response != null && body != null 
    				&& statusCode  > 199 && statusCode < 299) {
    			ds.putData(banName, (byte[])body);
    			addedBanners.addElement(banName);
    		} else if (response != null && body != null 
    				&& statusCode  >= 199 && statusCode <= 299 ) {
    			continue;
    		} else {
    			noErrors = false;
    			ScreenStackManager.getInstance().reset();
    		}
    	}
    	Debug.logLine("No errors: "+noErrors);
    	Vector oldBanners = null;
    	if(ds.getData("-oldBanners-") != null) {
    		String str = new String((byte[])ds.getData("-oldBanners-"));
    		oldBanners = ArrayUtil.split(str,',',false,2);
    	}
    	Debug.logLine("oldB: "+oldBanners + " banners^ "+banners +  " added^ "+addedBanners);
    	if (oldBanners != null && firstRun) {
    		removeStale(oldBanners, addedBanners, ds);
    	}
    	StringBuffer buff = new StringBuffer();
    	for (Enumeration e = addedBanners.elements(); e.hasMoreElements(); ) {
    		String s = (String)e.nextElement();
    		buff.append(s).append(",");
    	}
    	int s = buff.length();
    	if(s>0)
    		buff.setLength(s-1);    	
		try {
			ds.putData("-oldBanners-", buff.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return noErrors;
    }

	public final void reset() {
		bootStrings = null;
		skinStrings = null;
		System.gc();
	}
	
    private void showNetworkError(int statusCode) {
    	String msg = null;
		if (statusCode == -2) {
			msg = (String) getString((Object) "error_no_network");
		} else if (statusCode > 0) {
			if ((statusCode  < 199 || statusCode > 299 )
					&& statusCode != 404) {					
				msg = (String) getString((Object) "error_no_server");
			}
		}
		if (msg != null) {
			Throwable t = new RuntimeException(msg);
			notifyError(msg, new ErrorInfo(this, t, describeError(t, "show")));
		}
	}
    
	public final String describeError(Throwable t, Object info) {
		if (info != null)
			return t.getMessage();
		else
			return super.describeError(t, info);
	}
}
