/*
 * Parses an XML catalog stream into a tree of DataStorage nodes that hold MenuItem entries. It
 * reports progress to a listener and hands the finished tree on through dispatch. update() walks
 * the parser events: "updated" and "billing" tags copy their attributes into metaValues, and each
 * "item" tag is turned into a MenuItem by parseItem and attached under currentItem. Items of type
 * 1 become nested DataStorage nodes; update() descends into each one and climbs back out at its
 * end tag. Image ids met along the way collect in the shared static imageIds vector, which callers
 * read and clear after parsing.
 */
package app.de;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class CatalogParserCommand extends StreamScreen {
  /**
   * Marker pushed on stack for the root and for every type 1 item, so an item end tag can tell
   * whether it closes a nested level (marker) or a leaf (null).
   */
  private final Object lock = Constants.SENTINEL;
  private Hashtable metaValues = new Hashtable();
  public DataStorage currentItem = null;
  private int itemCount = 0;
  /**
   * Progress denominator, replaced by the "items" attribute of an "updated" tag.
   */
  private int totalItems = 1000;
  /**
   * Position of the next item within its parent; static, so it is shared by all instances and by
   * the static parseItem.
   */
  private static int itemIndex;
  /**
   * Distinct img_id and simg_id values seen by any parse, in first-seen order.
   */
  public static Vector imageIds = new Vector();
  private ParserListener observer = null;

  public CatalogParserCommand(InputStream stream) {
    super(stream);
    // Seeds "items" so that an "updated" tag without that attribute still parses to the current
    // total, e.g. "1000" gives totalItems 1000.
    metaValues.put("items", String.valueOf(totalItems));
  }

  /**
   * Builds a MenuItem from the current start tag's attributes and attaches it to parentStorage;
   * unknown attributes are ignored and a missing id stays 0.
   */
  private static MenuItem parseItem(XmlParser parser,
                                    DataStorage parentStorage) {
    byte itemType = -1;
    int id = 0;
    String text = null;
    String imageId = null;
    String soundId = null;
    String select = null;
    for (int n = parser.attributeCount, i = 0;
         i < n;
         i++) {
      String name = parser.getAttributeName(i);
      if ("id".equals(name)) {
        id = MenuItem.parseInt(parser.getAttributeValue(i));
      } else if ("img_id".equals(name)) {
        imageId = parser.getAttributeValue(i);
        if (!imageIds.contains(imageId)) {
          imageIds.addElement(imageId);
        }
      } else if ("simg_id".equals(name)) {
        soundId = parser.getAttributeValue(i);
        if (!imageIds.contains(soundId)) {
          imageIds.addElement(soundId);
        }
      } else if ("text".equals(name)) {
        text = parser.getAttributeValue(i);
      } else if ("sel".equals(name)) {
        select = parser.getAttributeValue(i);
      } else if ("type".equals(name)) {
        itemType = MenuItem.parseByte(parser.getAttributeValue(i));
      }
    }
    int imageIdValue = 0;
    int soundIdValue = 0;
    if (imageId != null) {
      // A non-numeric img_id or simg_id throws NumberFormatException here, which update() catches
      // as a failed parse.
      imageIdValue = Integer.parseInt(imageId);
    }
    if (soundId != null) {
      soundIdValue = Integer.parseInt(soundId);
    }
    boolean selectable = true;
    // Only sel="0" turns selection off; an absent sel or any other value keeps the item
    // selectable.
    if (select != null && select.equals("0")) {
      selectable = false;
    }
    MenuItem obj = new MenuItem(id, text, itemType, imageId != null,
                                imageIdValue, soundId != null,
                                soundIdValue, selectable, itemIndex);
    // type 1 items hold children of their own
    if (itemType == 1) {
      // The child node shares the parent's record store and is keyed by the Integer id, which is
      // how update() finds it again with getEntry.
      DataStorage item = new DataStorage(parentStorage.recordStore, obj);
      parentStorage.putChild(new Integer(id), item);
    } else {
      parentStorage.addChild(obj);
    }
    return obj;
  }

  private static void readPairs(XmlParser parser,
                                Hashtable metaValues) {
    for (int i = 0, n = parser.attributeCount;
         i < n;
         i++) {
      metaValues.put(parser.getAttributeName(i), parser.getAttributeValue(i));
    }
  }

  /**
   * Does nothing when no root node was set. Otherwise parses the stream into currentItem; after
   * the try, also after a failure, it stores metaValues on the node, reports full progress and
   * dispatches "END" with the node, or with null if parsing threw.
   */
  public void update() {
    if (currentItem == null) {
      return;
    }
    boolean success = true;
    try {
      XmlParser parser = new XmlParser();
      parser.setInput(stream, "UTF-8");
      Stack names = new Stack();
      // history mirrors the path from the root to the node being filled; its bottom is the root.
      Stack history = new Stack();
      history.push(currentItem);
      Stack stack = new Stack();
      Object currentActive = null;
      parser.next();
      // Bottom marker for the root level; each item start tag pushes one entry onto stack and its
      // end tag pops one.
      stack.push(lock);
      int prevIndex = 0;
      itemIndex = 0;
      // event types: 0 document start, 1 document end, 2 start tag, 3 end tag
      while (parser.eventType != 1) {
        switch (parser.eventType) {
          case 0:
            parser.next();
            break;
          case 2: {
            names.push(parser.name);
            if ("updated".equals(parser.name)) {
              readPairs(parser, metaValues);
              totalItems = Integer.parseInt((String) metaValues.get("items"));
            } else if ("billing".equals(parser.name)) {
              readPairs(parser, metaValues);
            } else if ("item".equals(parser.name)) {
              itemCount++;
              MenuItem item = parseItem(parser, currentItem);
              itemIndex++;
              notifyObserver();
              if (item.itemType == 1) {
                // Descends into the node parseItem just created, so the following items become its
                // children; prevIndex saves the parent's position count and itemIndex restarts at
                // 0.
                currentItem = (DataStorage) currentItem.getEntry(item.getId());
                history.push(currentItem);
                stack.push(lock);
                prevIndex = itemIndex;
                itemIndex = 0;
              } else {
                stack.push(null);
              }
            }
            parser.next();
          }
          break;
          case 3: {
            if (!names.isEmpty()) {
              names.pop();
              if (!names.isEmpty()) {
                names.push(names.pop());
              }
            }
            if ("item".equals(parser.name)) {
              // A marker means a type 1 item is closing: its child count is recorded on the
              // parent's entry and parsing moves back up one level.
              if (stack.pop() == lock) {
                int currentItemCount = currentItem.size();
                Integer prevId = currentItem.item.getId();
                itemIndex = prevIndex;
                // The first pop removes the node being closed and the second fetches its parent,
                // which is pushed back after its entry for prevId gets childCount; e.g. a folder
                // holding 3 items sets childCount 3.
                currentItem = (DataStorage) history.pop();
                if (!history.isEmpty()) {
                  currentItem = (DataStorage) history.pop();
                  DataStorage item =
                      (DataStorage) currentItem.getEntry(prevId);
                  item.childCount = currentItemCount;
                  history.push(currentItem);
                }
              }
            }
            if (names.isEmpty()) {
              parser.skip();
            } else {
              parser.next();
            }
          }
          break;
        }
      }
      // The bottom of history is the root pushed before the loop, so the whole tree is what gets
      // dispatched.
      currentItem = (DataStorage) history.pop();
    } catch (Exception e) {
      success = false;
      notifyError("CatalogParserCommand.execute ",
                    new ErrorInfo(this, e,
                                  describeError(e, null)));
      e.printStackTrace();
    } finally {
      System.gc();
    }
    currentItem.values = metaValues;
    // Reports complete progress even if fewer items than announced were read.
    itemCount = totalItems;
    notifyObserver();
    dispatch(success ? (Object) currentItem : null, "END");
  }

  /**
   * A non-null listener must also implement ParserListener, otherwise the cast throws
   * ClassCastException; it then receives progress counts as well as the result.
   */
  public void setListener(ResultListener listener) {
    if (listener != null) {
      observer = (ParserListener) listener;
    }
    super.setListener(listener);
  }

  /**
   * Sends the total and the count so far, e.g. 250 of 1000 after the 250th item tag.
   */
  private void notifyObserver() {
    if (observer != null) {
      observer.onAction(this, totalItems, itemCount);
    }
  }
}
