/*
 * Abstract gallery screen that fills itself with media items and loads their images in the
 * background. run() builds the list: it asks the model for media names, makes each item through
 * the subclass's createItem, starts one MediaLoader thread, applies any pending focus, then
 * registers listeners and commands. onEvent links the two sides: container events ask the loader
 * for an image or free one, and loader events put the loaded or error image on the item found by
 * name.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class MediaGalleryScreen extends BaseScreen implements Runnable, CommandListener, EventHandler
{
  public Logger log;
  public final Command backCommand = new Command(Strings.get(83), 
      Command.SCREEN, 20);
  public Command selectCommand = new Command(Strings.get(168), Command.ITEM, 6);
	
  public AppController app;
  public int focusIndex = 0;
  public int columns = 9;
  public int scrollOffset = 0;
  public Image defaultImage;
  public Image errorImage;
  public Image waitImage;
  public volatile String statusText = "";
  public ModelFacade mediaStore;
  /**
   * Name to focus once the list is built; it is cleared only in showNotify.
   */
  private String pendingFocus;
  /**
   * Created on the first createMediaList call; until then, load requests from the container are
   * dropped.
   */
  private MediaLoader loader;

  public MediaGalleryScreen(String title, AppController app)
  {
    super(title);
    this.app = app;
    this.log = Logger.getLogger("AbstractMediaGallery");
    this.log.setLevel(LogLevel.DEBUG);
    this.mediaStore = this.app.getModel();
    // A missing resource leaves that image field null and the screen is still built.
    try
    {
      this.defaultImage = Image.createImage("/default_image.png");
    } catch (IOException localIOException1) {
    }
    try {
      this.waitImage = Image.createImage("/wait_icon.png");
    }
    catch (Exception localException) {
    }
    try {
      this.errorImage = Image.createImage("/imgerror.png");
    }
    catch (IOException localIOException2)
    {
    }
  }

  /**
   * Same setup as the other constructor, but passes attributes to the base screen and logs under a
   * different logger name.
   */
  public MediaGalleryScreen(String title, AppController app, AttributeSet attributes)
  {
    super(title, attributes);
    this.app = app;
    this.log = Logger.getLogger("MediaGallery");
    this.log.setLevel(LogLevel.DEBUG);
    this.mediaStore = this.app.getModel();
    try
    {
      this.defaultImage = Image.createImage("/default_image.png");
    } catch (IOException localIOException1) {
    }
    try {
      this.waitImage = Image.createImage("/wait_icon.png");
    }
    catch (Exception localException) {
    }
    try {
      this.errorImage = Image.createImage("/imgerror.png");
    }
    catch (IOException localIOException2)
    {
    }
  }

  public abstract void updateCommands();

  public abstract void addCommands();

  public void commandAction(Command c, Displayable disp)
  {
    this.app.commandAction(c, disp);
  }

  public void onEvent(Object obj, int type, Object data)
  {
    // The event's source decides the meaning of type: either the item container or list, or the
    // loader.
    if (((obj instanceof ItemContainer)) || ((obj instanceof ListContainer)))
    {
      if ((data instanceof MediaItem)) {
        MediaItem mi = (MediaItem)data;
        // 200 means an item needs its image, which is requested from the loader by name.
        if (type == 200)
        {
          if (this.loader != null) {
            this.loader.load(new String[] { mi.getName() });
          }
        }
        else if (type == 300) {
          mi.releaseImage();
          mi.setSelected(false);
        }
      }
    }
    else if (obj.equals(this.loader)) {
      if (type == 200) {
        // A loaded image arrives as {name, image}, and the item leaves its loading state.
        Object[] data2 = (Object[])data;
        String objectName = (String)data2[0];
        Image img = (Image)data2[1];
        // Expects the named item to still be in the list.
        MediaItem item = findItemByName(objectName);
        item.setImage(img);
        item.setLoading(false);
      } else if (type == 400) {
        Object[] data2 = (Object[])data;
        String objectName = (String)data2[0];

        MediaItem item = findItemByName(objectName);
        item.setImage(this.errorImage);
      }
    }
  }

  /**
   * Meant as a thread body; an exception while building the list is logged and printed, not
   * rethrown.
   */
  public void run()
  {
    try {
      createMediaList();
    } catch (Exception e) {
      this.log.info(new StringBuffer().append("run(), Exception: ").append(e).toString());
      e.printStackTrace();
    }
  }

  /**
   * Linear scan that returns the first item with that name, or null; each item must be a MediaItem
   * for the cast.
   */
  public MediaItem findItemByName(String name)
  {
    int count = size();
    for (int i = 0; i < count; i++) {
      MediaItem item = (MediaItem)getItem(i);
      if (item.getName().equals(name)) {
        return item;
      }
    }
    return null;
  }

  public abstract MediaItem createItem(MediaDescriptor paramMediaDescriptor);

  public abstract LoadSource createLoadSource();

  /**
   * Items are appended in the model's name order, and each call appends a fresh set.
   */
  public void createMediaList() {
    int size;

    Vector names = this.mediaStore.getMediaNames();
    size = names.size();

    this.log.info(new StringBuffer().append("createMediaList() size=").append(size).toString());
    for (int i = 0; i < size; i++) {
      String name = (String)names.elementAt(i);
      MediaDescriptor media = this.mediaStore.getOrCreateMedia(name);
      MediaItem item = createItem(media);
      append((FormItem) item);
    }
    // Only the first call starts a loader thread; later calls reuse it.
    if (this.loader == null) {
      this.loader = new MediaLoader(createLoadSource());
      this.loader.setListener(this);
      new Thread(this.loader)
        .start();
    }

    this.log.info("createMediaList() focus");
    // Focus is set here but the name is kept, so showNotify can still scroll for it.
    if (this.pendingFocus != null) {
      MediaItem item = findItemByName(this.pendingFocus);
      setFocusedItem(item);
    }

    this.log.info("createMediaList() show media list");
    showMediaList();
  }

  /**
   * Commands are added before updateCommands runs, so the subclass can adjust them right after.
   */
  public void showMediaList()
  {
    this.app.getMidlet().addListener(this);
    this.log.info("showMediaList() set listeners");
    setCommandListener(this);

    this.log.info("showMediaList() set container listener");
    this.container.setListener(this);
    ListContainer listView = this.container.getListContainer();
    this.log.info(new StringBuffer().append("showMediaList() view=").append(listView).toString());

    this.log.info("showMediaList() set commands");
    addCommands();

    this.log.info("showMediaList() update commands");
    updateCommands();
  }

  /**
   * Если экран показан после сворачивания приложения (текущего экрана нет),
   * то приложение инициализируется заново.
   * Если задан фокус, список прокручивается и фокус сбрасывается.
   */
  public void showNotify() {
  	super.showNotify();
  	
    // No current displayable means the app came back from being minimized, so its state is reset
    // to 0.
    if (Display.getDisplay(this.app.getMidlet()).getCurrent() == null) {
      this.log.info("showNotify() REINIT FROM MINIMIZE.");
      this.app.setState(0);
    }

    // With fewer than 5 items, the method returns and any pending focus is kept.
    if (this.container.size() < 5) {
      return;
    }

    if (this.pendingFocus != null) {
      // Only list galleries scroll and drop the pending focus; other subclasses keep it.
      if ((this instanceof MediaGalleryList)) {
        scrollBy(-30);
        this.pendingFocus = null;
      }
    }
  }
  
  /**
   * @return текущее имя или null
   */
  public String getSelectedName() {
    // An empty list gives null; with no current index (-1), the first item's name is returned.
    if (size() == 0) {
      return null;
    }
    int index = getCurrentIndex();
    if (index == -1) {
      index = 0;
    }
    MediaItem item = (MediaItem)getItem(index);
    
    return item.getName();
  }

  public Image getErrorImage()
  {
    return this.errorImage;
  }

  /**
   * Does nothing if the list was never built.
   */
  public void stopLoading() {
    if (this.loader != null)
      this.loader.stop();
  }

  public void setItemData(String name, MediaDescriptor data)
  {
    // Expects the named item to be in the list.
    MediaItem item = findItemByName(name);
    item.setData(data);
  }

  public void setPendingFocus(String pendingFocus) {
    this.pendingFocus = pendingFocus;
  }
}
