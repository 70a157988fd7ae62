/*
 * Holds the upload destination configuration: a list of Destination objects, ordered slot ids,
 * themes, a version, a URL base and pattern and a roaming flag. writeTo and readFrom save and load
 * these fields in one fixed order. parseConfig reads a configuration XML with a pull parser. It
 * keeps target elements in the platform language (English or French, defaulting to English) and
 * reads the attributes of the country element whose id matches. finishTransaction2 then replaces
 * the destination list, keeping details of destinations already known under the same id, and
 * rebuilds the slots through mergeSlots. urlBase and urlPattern are static, so every instance
 * shares them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DestinationConfig implements Persistable
{
    private Logger log = Logger.getLogger("DestinationConfiguration");
    private static final Destination POSTCARD_DESTINATION = new Destination("PC",
            "Postcards", "Postcards", "Example Postcard Service",
            "/ugc-upload", 10, null, null, new ConfigRecord(),
            new Credentials(), new Credentials(), false);

    /**
     * Replaced by readFrom or by the text of a version element during parsing.
     */
    private String version = "0.0";
    /**
     * Static and shared by all instances; set from the text of a urlPattern element during parsing
     * and from readFrom.
     */
    private static String urlBase = "";
    /**
     * Static; set from a matching country's urlPattern attribute, and getFullUrlPattern appends it
     * to urlBase.
     */
    private static String urlPattern = "";
    /**
     * Set to the country id passed to the last parse that reached the end of the document.
     */
    private String transactionId = "";

    /** deserialized */
    private Destination[] destinations = new Destination[0];

    /** last known fixed index position */
    private int fixedIndex = 3;

    /** serialized info on the last known slots */
    private String[] slots = new String[0];

    /**
     * specifies new destinations contained within newest
     * Destination Configuration XML for a country.
     */
    private String[] newDestinationIds = new String[0];

    /**
     * Starts true; a country's roamingForbidden attribute sets it true only for the exact value
     * "true", and false for anything else.
     */
    private boolean roamingForbidden = true;

    /**
     * Filled from a country's comma-separated themes attribute by parseArrayElementsString2.
     */
    private String[] themes = new String[0];

    /**
     * True if the configuration has already been updated on first start
     */
    private boolean updatedOnFirstStart = false;
    /**
     * True if the device is doing update
     */
    private boolean updateInProgress = false;
    /**
     * This is not serialized
     */
    private String countryId = "";
    
    /**
     * When true, no new destination ids are reported; reset after each parse
     */
    private boolean doNotConsiderNewDestinations = false; 
    
    /** used to hold destinations while parsing */
    private Destination _currentTarget = null;
    /**
     * Collects the targets kept during one parse; finishTransaction2 turns them into the
     * destination array and then replaces this with a new empty vector.
     */
    private Vector _tempDestinations = new Vector(5);
    /**
     * Ids from a matching country's targets attribute, in order and including "" and "__" entries,
     * so positions line up with fixedIndex for moveSlot.
     */
    private String[] _targetDestinationIds = new String[0];

    public DestinationConfig()
    {
        log.setLevel(LogLevel.INFO);
    }

    /**
     * The field order must stay identical to readFrom: version, urlBase, urlPattern,
     * transactionId, destination count and records, fixedIndex, slot count and ids, the two flags,
     * then theme count and names. countryId, newDestinationIds and the parse buffers are not
     * written.
     */
    public void writeTo(DataOutputStream dos) throws IOException
    {
        writeString(dos, version);
        writeString(dos, urlBase);
        writeString(dos, getUrlPattern());
        writeString(dos, transactionId);

        dos.writeInt(destinations.length);

        for (int i = 0; i < destinations.length; i++)
        {
            destinations[i].writeTo(dos);
        }

        dos.writeInt(fixedIndex);

        dos.writeInt(slots.length);

        for (int i = 0; i < slots.length; i++)
        {
            writeString(dos, slots[i]);
        }

        dos.writeBoolean(isRoamingForbidden());
        dos.writeBoolean(isUpdatedOnFirstStart());

        dos.writeInt(themes.length);

        for (int i = 0; i < themes.length; i++)
        {
            writeString(dos, themes[i]);
        }
    }

    /**
     * Reads the fields in the order writeTo wrote them, so a change to one must be matched in the
     * other. Because urlBase and urlPattern are static, loading any instance changes them for all
     * instances.
     */
    public void readFrom(DataInputStream dis) throws IOException
    {
        version = dis.readUTF();
        urlBase = dis.readUTF();
        setUrlPattern(dis.readUTF());
        transactionId = dis.readUTF();

        int size = dis.readInt();
        destinations = new Destination[size];

        for (int i = 0; i < size; i++)
        {
            destinations[i] = new Destination();
            destinations[i].readFrom(dis);
        }

        fixedIndex = dis.readInt();

        size = dis.readInt();
        slots = new String[size];

        for (int i = 0; i < size; i++)
        {
            slots[i] = dis.readUTF();
        }

        roamingForbidden = dis.readBoolean();
        setUpdatedOnFirstStart(dis.readBoolean());

        size = dis.readInt();
        themes = new String[size];

        for (int i = 0; i < size; i++)
        {
            themes[i] = dis.readUTF();
        }
    }

    /**
     * Sets the slot ids.
     * 
     * @param ids
     */
    public void setSlots(String[] ids)
    {
        this.slots = ids;
    }

    /**
     * writeUTF needs a non-null string, so null is stored as an empty string and readFrom later
     * returns "" in its place.
     */
    private void writeString(DataOutputStream dos, String string)
            throws IOException
    {
        if (string != null)
        {
            dos.writeUTF(string);
        }
        else
        {
            dos.writeUTF("");
        }
    }

    /**
     * Returns the ids in list order, one per destination, in a new array.
     */
    public String[] getDestinationIds()
    {
        String[] ids = new String[destinations.length];

        for (int i = 0; i < destinations.length; i++)
        {
            ids[i] = destinations[i].getId();
        }

        return ids;
    }

    /**
     * Linear search that returns the first destination with an equal id, or null. Every stored
     * destination needs a non-null id, because equals is called on it.
     */
    public Destination findDestination(String destinationId)
    {
        Destination result = null;

        for (int i = 0; i < destinations.length; i++)
        {
            String id = destinations[i].getId();

            if (id.equals(destinationId))
            {
                result = destinations[i];
                break;
            }
        }

        return result;
    }

    /**
     * Sets version attribute based on uploaded config XML
     * @param versionId
     */
    public void setVersion(String versionId)
    {
        version = versionId;
    }

    public String getVersion()
    {
        return version;
    }

    public String getUrlBase()
    {
        return urlBase;
    }

    /**
     * Static concatenation of the shared base and pattern; for example, base "/a" and pattern "/b"
     * give "/a/b".
     */
    public static String getFullUrlPattern()
    {
        return new StringBuffer().append(DestinationConfig.urlBase).append(
                urlPattern).toString();
    }

    public String[] getSlots()
    {
        return slots;
    }

    public int getFixedIndex()
    {
        return fixedIndex;
    }

    /**
     * Returns the internal array itself, not a copy, when the ignore flag is false, and a new
     * empty array while doNotConsiderNewDestinations is true.
     */
    public String[] getNewDestinationIds2()
    {
        log.debug("getNewDestinationIds() _doNotConsiderNewDestinations="+doNotConsiderNewDestinations);
        log.debug("getNewDestinationIds() _newDestinationIds.length="+newDestinationIds.length);
        if (doNotConsiderNewDestinations)
        {
            return new String[0];
        }
        else
        {
            return newDestinationIds;
        }
    }
    
    /**
     * Parses the configuration for a particular country in XML format.
     * @param is
     * @param countryId
     * @throws IOException
     */
    public void parseConfig(InputStream is, String countryId)
        throws IOException
    {

      // Walks the parser events in a loop. Start tags read attributes and update state, end tags
      // commit collected text and built records, text events keep the latest text, and the end of
      // the document stops the loop so finishTransaction2 can apply the results. An XmlException
      // is logged and not rethrown; fields already set during the pass keep their new values.
      try
      {
        XmlParser xmlParser = new XmlParser();
        
        xmlParser.parse(is, "UTF-8");

        boolean doParse = true;
        String currentTagName = "";
        String text = "";
        String lang = "";
        Hashtable attributes = new Hashtable();
        // One record per target. The title, description, visibilities and tags elements fill it,
        // and the target end tag attaches it and starts a fresh one.
        ConfigRecord metaData = new ConfigRecord();

        Vector tagMetaDatas = new Vector();
        Vector visMetaDatas = new Vector();
        // Reset first, so a document without a matching country reports no new ids.
        newDestinationIds = new String[0];
        // True only between a targets start tag with a matching lang and its end tag; targets
        // outside such a block are built but not kept.
        boolean isDoParsingForThisLanguage = false;
        
        String platformLang = System.getProperty("microedition.locale");
        // Only an exact "en" or "fr" is recognised. A missing property, or a locale with a region
        // such as "en-US", falls back to "en".
        if (platformLang == null || !(platformLang.equals("en") || platformLang.equals("fr"))) {
        	platformLang = "en"; // default
        }
        log.debug("parseDestinationConfigXML() platformLang=" + platformLang);
        
        log.debug("parseDestinationConfigXML() available to read=" + is.available());
        while (doParse)
        {
          // Event codes other than the four handled below are ignored and the loop goes on.
          switch (xmlParser.next())
          {
            case 2: // start tag
              currentTagName = xmlParser.getName();
              log.debug("parseDestinationConfigXML() currentTagName=" + currentTagName);
              int attributeCount = xmlParser.getAttributeCount();
              log.debug("parseDestinationConfigXML() attributeCount=" + attributeCount);
              // A new table for each tag, so attributes never carry over from one element to the
              // next; a repeated attribute name keeps the last value.
              attributes = new Hashtable(attributeCount);

              for (int i = 0; i < attributeCount; i++)
              {
                log.debug("parseDestinationConfigXML() attribute["
                    + i
                    + "] "
                    + xmlParser.getAttributeName(i)
                    + "="
                    + xmlParser.getAttributeValue(i));
                attributes.put(xmlParser.getAttributeName(i), xmlParser
                    .getAttributeValue(i));

              }

              // An empty configuration element returns before finishTransaction2, so destinations,
              // slots and transactionId keep their earlier values.
              if (currentTagName.equals("configuration")
                  && xmlParser.isEmpty())
              {
              	log.debug("parseDestinationConfigXML() EMPTY DOCUMENT");
                return;
              }
              else if (currentTagName.equals("country"))
              {
              	log.debug("parseDestinationConfigXML() countryId="+countryId);
              	// Country elements must carry an id attribute, because equals is called on it.
              	// Only the country matching countryId updates urlPattern, targets, fixedIndex,
              	// roaming and themes.
              	if (attributes.get("id").equals(countryId))
              	{
              		processCountryAttributes2(attributes);
              	}
              }
              else if (currentTagName.equals("targets"))
              {
            	  // Each targets element must carry a lang attribute, because equals is called on
            	  // it.
            	  lang = (String) attributes.get("lang");
                  if (lang.equals(platformLang))
                  {
                	  log.debug("parseDestinationConfigXML() DO PARSING FOR LANG="+lang);
                	  isDoParsingForThisLanguage = true;
                  }  
              }              
              else if (currentTagName.equals("target"))
              {
                // Each target element starts a fresh Destination that its attributes fill; the
                // target end tag decides whether it is kept.
                _currentTarget = new Destination();
                processTargetAttributes2(attributes);
              }
              else if (currentTagName.equals("title"))
              {
                
                // The record id is set to the literal "title", and the element's label becomes the
                // record title.
                metaData.setId("title");
                
                metaData.setTitle((String) attributes.get("label"));
                log.debug("parseDestinationConfigXML() metaData.getTitleId()="
                    + metaData.getId());
                log.debug("parseDestinationConfigXML() metaData.getTitleLabel()="
                    + metaData.getTitle());
              }
              else if (currentTagName.equals("description"))
              {
                // The literal "description" goes into the author field and the element's label
                // into the summary.
                metaData.setAuthor("description");
                metaData.setSummary((String) attributes.get("label"));
                log.debug("parseDestinationConfigXML() metaData.getTitleId()="
                    + metaData.getId());
                log.debug("parseDestinationConfigXML() metaData.getTitleLabel()="
                    + metaData.getTitle());
              }
              else if (currentTagName.equals("visibilities"))
              {
                // The group label of visibilities is stored as the record's footer.
                metaData.setFooter((String) attributes.get("label"));
              }
              else if (currentTagName.equals("tags"))
              {
                // The group label of tags is stored in the record's url field.
                metaData.setUrl((String) attributes.get("label"));
              }
              else if (currentTagName.equals("visibility"))
              {

                // Each visibility is gathered here and moved into the record at the visibilities
                // end tag.
                ConfigEntry visibility = new ConfigEntry();
                visibility.setId((String) attributes.get("id"));
                visibility.setLabel((String) attributes.get("label"));
                visMetaDatas.addElement(visibility);

              log.debug("parseDestinationConfigXML() visMetaDatas="
                  + visMetaDatas);
              }
              else if (currentTagName.equals("tag"))
              {
                ConfigItem tagItems = new ConfigItem();
                tagItems.setId((String) attributes.get("id"));
                tagItems.setLabel((String) attributes.get("label"));
                tagItems.setActionLabel((String) attributes
                    .get("actionLabel"));
                tagMetaDatas.addElement(tagItems);
                log.debug("parseDestinationConfigXML() tagMetaDatas="
                    + tagMetaDatas);
              }
              break;
            case 3: // end tag
              String endTag = xmlParser.getName();
              log.debug("parseDestinationConfigXML() endTag="
                  + endTag);
              // text holds the last text event seen, which for a urlPattern element is its
              // content; it sets urlBase, while urlPattern itself comes from the country
              // attribute.
              if (endTag.equals("urlPattern"))
              {
                urlBase = text;
              }
              else if (endTag.equals("version"))
              {
                // It's a version of the entire destination config XML
                version = text;
                log.debug("parseDestinationConfigXML() UPDATED TO VERSION="+text);
              }
              else if (endTag.equals("target"))
              {
                
                // _currentTarget must already exist from a target start tag. The record is
                // attached whether or not the target is kept, and a new record follows so the next
                // target's metadata starts empty.
                _currentTarget.setMetaData(metaData);
                if (isDoParsingForThisLanguage)
              	{
                	_tempDestinations.addElement(_currentTarget);
              	}
                metaData = new ConfigRecord();
              }
              else if(endTag.equals("targets"))
              {
            	  isDoParsingForThisLanguage = false;
              }
              else if (endTag.equals("visibilities"))
              {
                // The collected visibilities are copied into an array on the current record, and
                // the vector is replaced so the next target does not inherit them.
                ConfigEntry[] entries = new ConfigEntry[visMetaDatas
                    .size()];
                visMetaDatas.copyInto(entries);
                metaData.setEntries(entries);

                visMetaDatas = new Vector();
                log.debug("parseDestinationConfigXML() metaData="
                    + metaData);
              }
              else if (endTag.equals("tags"))
              {

                // The same copy-and-reset as for visibilities, applied to the tag items.
                ConfigItem[] endTags = new ConfigItem[tagMetaDatas.size()];
                tagMetaDatas.copyInto(endTags);
                metaData.setItems(endTags);
                tagMetaDatas = new Vector();
                log.debug("parseDestinationConfigXML() metaData="
                    + metaData);
              }
              else if (endTag.equals("configuration"))
              {
            	  log.debug("parseDestinationConfigXML() _tempDestinations="+_tempDestinations);
              }
              break;
            case 4: // text
              text = xmlParser.getText();
              break;
            case 1: // end of document
              doParse = false;
          }
        }
        
        log.debug("parseDestinationConfigXML() finish");
        // Reached only when the end-of-document event ends the loop.
        finishTransaction2(countryId);
        log.debug("parseDestinationConfigXML() finished");
          
      }
      catch (XmlException e)
      {
        log.error("parseSyncTransactionMessage() "+e);
      }

    }

    /**
     * Parses the received configuration.
     * @param isIgnoringNew tells whether the parser should ignore new destinations when parsing
     */
    public void parseConfigIgnoringNew(InputStream is, String countryId, boolean isIgnoringNew) throws IOException
    {
    	// finishTransaction2 clears this flag at the end of a completed parse.
    	doNotConsiderNewDestinations = isIgnoringNew;
    	parseConfig(is, countryId);
    }

    /**
     * Commits a finished parse. The country id becomes the transaction id and the kept targets
     * become the new destination array. For each id already present, display name, label,
     * description, enabled flag, auth type, name and metadata are copied from the old destination,
     * so the XML supplies only the attributes not copied, such as path, wap URL and price. The
     * slots are then rebuilt and the parse buffers reset.
     */
    private void finishTransaction2(String countryId)
    {
    	this.transactionId = countryId;

    	log.debug("finishTransaction() _tempDestinations.size()=" + _tempDestinations.size());
    	Destination[] destinations = new Destination[_tempDestinations.size()];
    	
    	for (int i = 0; i < _tempDestinations.size(); i++) {
    		
    		destinations[i] = (Destination) _tempDestinations.elementAt(i);
    		String tmpId = destinations[i].getId();
    		// findDestination still searches the previous list here, because the field is replaced
    		// only after this loop.
    		Destination existingDest = findDestination(tmpId);
    		if (existingDest != null) {
    			log.debug("finishTransaction() UPDATE DEST=" + tmpId);
    			destinations[i].setDisplayName(existingDest.getDisplayName());
    			destinations[i].setLabel(existingDest.getLabel());
    			destinations[i].setDescription(existingDest.getDescription());
    			destinations[i].setEnabled(existingDest.isEnabled());
    			destinations[i].setAuthType(existingDest.getAuthType());
    			destinations[i].setName(existingDest.getName());
    			destinations[i].setMetaData(existingDest.getMetaData());
    		}
    	}

        // Assigned after the copy loop so lookups above see the old list, and before mergeSlots so
        // clearRemovedSlots2 checks against the new list.
        this.destinations = destinations;

        Vector slotsVector = new Vector();
        // merge stuff from the XML config into this configuration
        mergeSlots(slotsVector);

            
            // now put them in the array again
        slots = new String[slotsVector.size()];
        slotsVector.copyInto(slots);

        // reset temp objects
        _tempDestinations = new Vector(5);
        _currentTarget = null;
        
        // reset flag so that we can reuse it
        doNotConsiderNewDestinations = false;

    }	
    
    /**
     * Rebuilds the slot order in steps: stored slots, then new target ids appended, then the id at
     * fixedIndex moved into place, then ids without a destination dropped, then padding to three.
     * Example with slots [A,B,__,C], targets [A,B,D,E], fixedIndex 3 and destinations A,B,D,E:
     * addSlots gives [A,B,__,C]; addNewSlots gives [A,B,__,C,D,E]; moveSlot puts E at 3, giving
     * [A,B,__,E,C,D]; clearing C leaves [A,B,__,E,D].
     */
    private void mergeSlots(Vector slotsVector)
    {
        addSlots(slotsVector, slots);
        
        printSlots2("#1", slotsVector);
        
        addNewSlots(slotsVector, _targetDestinationIds);

        printSlots2("#2", slotsVector);
        
        moveSlot(slotsVector, getFixedIndex(), _targetDestinationIds);

        printSlots2("#3", slotsVector);
        
        clearRemovedSlots2(slotsVector);

        printSlots2("#3", slotsVector);

        padSlots(slotsVector);
        
        printSlots2("merged", slotsVector);

    }

    /**
     * Copies stored ids into the vector, skipping empty strings and skipping "__" placeholders
     * past source position 2, so only the first three positions keep their placeholders. If
     * anything was copied, the vector is topped up with "__" to three entries; if nothing was, it
     * stays empty. For example, ["", "A"] gives [A,__,__].
     */
    public void addSlots(Vector _slots, String[] slotIdentifiers)
    {
        for (int i = 0; i < slotIdentifiers.length; i++)
        {
        	// Note "__" represents an empty slot
            if (!slotIdentifiers[i].equals("") && !(i > 2 && slotIdentifiers[i].equals("__")))
            {
                _slots.addElement(slotIdentifiers[i]);
            }
        }

        if (_slots.size() == 0)
        {
            return;
        }
        else
        {
            if (_slots.size() < 3)
            {
                // add empty slots up to 3
                for (int i = _slots.size(); i < 3; i++)
                {
                    _slots.addElement(("__"));
                }
            }
        }
    }
    
    /**
     * Tops the vector up to three entries with "__"; vectors of three or more are left as they
     * are.
     */
    private void padSlots(Vector slotsVector) {
        if (slotsVector.size() < 3)
        {
            // add empty slots up to 3
            for (int i = slotsVector.size(); i < 3; i++)
            {
                slotsVector.addElement(("__"));
            }
        }
    }
    
    /**
     * Add new ids, if any, to the slots vector
     * @param _slots
     * @param newSlotIdentifiers
     */
    public void addNewSlots(Vector _slots, String[] newSlotIdentifiers)
    {
        // An id is appended when it is not empty and not already present. Repeated "__" entries
        // are allowed, but only while the vector holds three or fewer entries. For example,
        // [A,__,__] with new ids [__,B,A] becomes [A,__,__,__,B]: "__" is appended at size 3, B is
        // appended and A is skipped.
        for (int i = 0; i < newSlotIdentifiers.length; i++)
        {
        	// allow __ while there are at most 3 slots
            if (    
                    (!newSlotIdentifiers[i].equals("__") || !(_slots.size() > 3)) 
                    		&& !(_slots.contains(newSlotIdentifiers[i]) && !newSlotIdentifiers[i].equals("__")) 
                    				&& !newSlotIdentifiers[i].equals(""))
            {
                _slots.addElement(newSlotIdentifiers[i]);
            }
        }

        padSlots(_slots);
    }

    
    /**
     * Moves the new id at the fixed index to that slot position
     * 
     * @param _slots
     * @param fixedIndex
     */
    public void moveSlot(Vector _slots, int fixedIndex, String[] newSlotIdentifiers)
    {
        // newSlotIdentifiers must have an entry at fixedIndex and the vector must reach
        // fixedIndex, or the element accesses throw. indexOf gives -1 for an absent id, which the
        // test below also skips.
        int index = _slots.indexOf(newSlotIdentifiers[fixedIndex]);
        if (index > 1) // <- ignore fixed item if found in the first two slots
        {
            String currentValue = ((String) _slots.elementAt(fixedIndex));
            // The placeholder is replaced in place, so the old copy is still at its original index
            // for the removal below.
            if (currentValue.equals("__"))
            {
                // If already empty, don't shift down.
                _slots.setElementAt(newSlotIdentifiers[fixedIndex], fixedIndex);
            }
            else
            {
                // Example: for [A,B,C,E] with E at fixedIndex 2, index is 3; the insert gives
                // [A,B,E,C,E], index becomes 4, and the removal leaves [A,B,E,C].
                _slots.insertElementAt(
                        newSlotIdentifiers[fixedIndex],
                        fixedIndex);
                // the old entry was shifted down by the insertion
                if (index >= fixedIndex)
                {
                    index++;
                }

            }
            _slots.removeElementAt(index);
        }
    }

    /**
     * Clear out old, removed slot numbers
     * 
     * @param _slots
     */
    public void clearRemovedSlots2(Vector _slots)
    {
        // Keeps "__" entries and ids that still have a destination in the current list.
        // removeElement drops the first equal entry.
        int vSize = _slots.size();
        for (int i = 0; i < vSize; i++)
        {
            String tempElement = (String) _slots.elementAt(i);
            log.debug("clearRemovedSlots() tempElement="
                        + tempElement);
            if (!tempElement.equals("__"))
            {
                if (findDestination(tempElement) == null)
                {
                    _slots.removeElement(tempElement);
                    // the following elements moved up by one
                    i--;
                    vSize--;
                }
            }
        }
    }

    /**
     * Applies the matching country's attributes. Hashtable key order is unspecified, so each key
     * is handled on its own, without depending on the others.
     */
    private void processCountryAttributes2(Hashtable attributes)
    {
      log.debug("processCountryAttributes() attributes="+attributes);
        Enumeration attributeEntries = attributes.keys();

        while (attributeEntries.hasMoreElements())
        {
            String attributeKey = (String) attributeEntries.nextElement();
            String value = (String) attributes.get(attributeKey);

            if (attributeKey.equals("urlPattern"))
            {
                urlPattern = value;
            }
            else if (attributeKey.equals("targets"))
            {
                // The new-id list below skips blanks and "__", and includes only ids without a
                // destination in the list held before this parse is committed.
                _targetDestinationIds = parseArrayElementsString2(value);
                Vector newIds = new Vector(10);
                for (int i = 0; i < _targetDestinationIds.length; i++) {
                	if (!_targetDestinationIds[i].trim().equals("") && !_targetDestinationIds[i].equals("__")) {
                		if (findDestination(_targetDestinationIds[i]) == null) newIds.addElement(_targetDestinationIds[i]);
                	}
                }
                newDestinationIds = new String[newIds.size()];
                newIds.copyInto(newDestinationIds);
            }
            else if (attributeKey.equals("fixedIndex"))
            {
                // The value must be an integer string; a NumberFormatException is not caught by
                // parseConfig and passes out of it.
                fixedIndex = Integer.parseInt(value);
            }
            else if (attributeKey.equals("roamingForbidden"))
            {
                roamingForbidden = value.equals("true") ? true : false;
            }
            else if (attributeKey.equals("themes"))
            {
                themes = parseArrayElementsString2(value);
            }
        }
    }      


    /**
     * Copies the known attributes onto the _currentTarget that parseConfig has just created,
     * ignoring other keys. The target's urlPattern attribute becomes the destination path.
     */
    private void processTargetAttributes2(Hashtable attributes)
    {
        Enumeration attributeEntries = attributes.keys();

        while (attributeEntries.hasMoreElements())
        {
            String attributeKey = (String) attributeEntries.nextElement();
            String value = (String) attributes.get(attributeKey);

            if (attributeKey.equals("id"))
            {
                    _currentTarget.setId(value);
            }
            else if (attributeKey.equals("name"))
            {
                _currentTarget.setName(value);

            }
            else if (attributeKey.equals("desc"))
            {
                _currentTarget.setDescription(value);
            }
            else if (attributeKey.equals("urlPattern"))
            {
                _currentTarget.setPath(value);
            }
            else if (attributeKey.equals("authType"))
            {
                // The value must be an integer string; a NumberFormatException is not caught by
                // parseConfig.
                _currentTarget.setAuthType(Integer.parseInt(value));
            }
            else if (attributeKey.equals("wapUrl"))
            {
                  _currentTarget.setWapUrl(value);
            }
            else if (attributeKey.equals("price"))
            {
      		log.debug("processTargetAttributes() set price to " + value);
      		_currentTarget.setPrice(value);
            }

        }
    }
    

    /**
     * Splits on commas and trims each entry, keeping empty ones: "A, ,B" gives [A,"",B], "A,"
     * gives [A,""], and "" gives one empty entry.
     */
    private String[] parseArrayElementsString2(String destStr)
    {
        // comma separated list of ids
        int currentPos = 0;
        int endPos = 0;
        Vector elements = new Vector();

        while (endPos != -1)
        {
            endPos = destStr.indexOf(",", currentPos);

            String destId = "";

            if (endPos == -1)
            {
                // last item in list
                destId = destStr.substring(currentPos, destStr.length()).trim();
                log.debug("parseArrayElementsString() END, destId="
                            + destId);

                elements.addElement(destId);

            }
            else
            {
                destId = destStr.substring(currentPos, endPos).trim();
                log.debug("parseArrayElementsString() MIDDLE, destId="
                            + destId);
                elements.addElement(destId);

            }
            currentPos = endPos + 1;
        }
        String[] destArray = new String[elements.size()];
        elements.copyInto(destArray);
        return destArray;
    }

    /**
     * Writes the static field, so the new pattern applies to every instance.
     */
    public void setUrlPattern(String urlPattern) {
    	DestinationConfig.urlPattern = urlPattern;
    }

    public String getUrlPattern() {
    	return urlPattern;
    }

    public String[] getThemes() {
        return themes;
    }
    
    public boolean isRoamingForbidden() {
        return roamingForbidden;
    }

    /**
     * Builds a line such as "#1=[A|__]" from the label and entries and logs it at debug level. It
     * looks up its own logger because the method is static.
     */
    public static void printSlots2(String preLabel, Vector _slots)
    {
      StringBuffer buf = new StringBuffer();
      buf.append(preLabel);
      buf.append("=[");
      for (int i=0; i<_slots.size(); i++) {
          buf.append(_slots.elementAt(i));
          if (i!=(_slots.size()-1)) {
              buf.append("|");
          }
      }
      buf.append("]");
      Logger log = Logger.getLogger("DestinationConfiguration");      
      log.debug("printSlots() "+buf.toString()); 
    }

	public void setUpdatedOnFirstStart(boolean isUpdatedOnFirstStart) {
		log.debug("setIsUpdatedOnFirstStart() isUpdatedOnFirstStart=" + isUpdatedOnFirstStart);
		this.updatedOnFirstStart = isUpdatedOnFirstStart;
	}

	public boolean isUpdatedOnFirstStart() {
		return updatedOnFirstStart;
	}
   
}
