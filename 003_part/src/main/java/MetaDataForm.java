/*
 * Lets the user edit metadata for a list of media descriptors (title, description, a visibility
 * choice and repeatable tag lists), then saves the edits into the model and starts an upload on a
 * background thread. The first constructor builds the screen: a details view that pages through
 * the entities and loads a preview, followed by fields defined by the current destination's
 * ConfigRecord. metaDataMap links each field id to the field's position in the form, and
 * createUploadMediaValueSet later reads the fields back through it. The second constructor builds
 * no fields: it applies prefilled values to every entity and uploads at once.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class MetaDataForm extends BaseScreen implements EventHandler, ItemListener
{
  /**
   * Shared by all instances; each constructor replaces it with a logger of its own name.
   */
  public static Logger logger;

  /**
   * MediaDescriptor elements being edited; the details view pages through them.
   */
  private Vector mediaEntities;
  /**
   * Position in mediaEntities of the entity whose details and title are shown; only navigate
   * changes it.
   */
  private int _currentMediaEntityIndex = 0;

  private MediaLoader metaDataLoader;
  private DetailsView detailsView;

  // titled containers for the repeated tag fields
  private ItemContainer[] tagContainers;

  private int elementUnderEdit = -1;

  /**
   * Visibility ids in the same order as the choice items, so a selected index maps straight to its
   * id.
   */
  private Vector visibilityValues = new Vector(10);

  /**
   * Prefilled values from getPrefilledData; supplies the default title, description, visibilities
   * and tags.
   */
  private Credentials valueSet;
  /**
   * Current destination's field definitions; buildFields sets it before any field is added.
   */
  private ConfigRecord metaDataDefinition;
  /**
   * Created once by getHelpScreen and reused; commandAction tells its commands apart by comparing
   * against it.
   */
  private Form helpScreen;

  public MetaDataForm(String title, AppController controller, Vector media)
  {

    super(controller, title);
    logger = Logger.getLogger("MetaDataForm");
    logger.setLevel(LogLevel.DEBUG);
    logger.debug("MetaDataForm(" + title + "," + controller + "," + media + ")");

    this.mediaEntities = media;

    try
    {
      // If the image fails to load, the exception is ignored and separator keeps whatever value it
      // already had.
      separator = new SeparatorItem(null, Image.createImage("/separator.png"), 2048, null, Layout.SEPARATOR);
    }
    catch (Exception ex)
    {
    }

    // The items must exist before updateCommands runs, because it falls back to the form's first
    // item.
    initScreen();
    logger.debug("MetaDataForm() initScreen() done");
    updateCommands(getCurrentItem());
    logger.debug("MetaDataForm() initMenuBar() done");
  }

  public MetaDataForm(AppController controller, Vector mediaEntities)
  {
    super(controller, null);
    this.mediaEntities = mediaEntities;

    logger = Logger.getLogger("MetaDataForm [DSD]");
    logger.setLevel(LogLevel.DEBUG);

    // Used for every entity, so all of them are stored under the same destination.
    String currentDestinationId = ModelFacade.getInstance().getCurrentDestination().getId();
    logger.debug("MetaDataForm() destinationId=" + currentDestinationId);
    // The same Credentials object is applied to every entity in the loop below.
    valueSet = getPrefilledData();
    logger.debug("MetaDataForm() [default] _umvs=" + valueSet);
    int ne = mediaEntities.size();
    logger.debug("MetaDataForm() there are " + this.mediaEntities.size() + " media entities");
    for (int i = 0; i < ne; i++)
    {
      MediaDescriptor me = (MediaDescriptor) this.mediaEntities.elementAt(i);
      logger.debug("MetaDataForm() " + "MediaEntity " + me);

      try
      {
        // A priority of 2 is replaced with value 1, the same step saveChanges takes.
        if (controller.getModel().getMediaPriority(me.getLocator()) == 2)
        {
          controller.getModel().setMediaValue(me.getLocator(), 1);
        }

        // Because valueSet is shared, only the first entity with an empty prefilled title supplies
        // one: with "a.jpg" and "b.jpg" and no sticky title, both entities get "a.jpg".
        if (valueSet.getTitle().equals(""))
        {
          valueSet.setTitle(me.getFileName());
        }
        logger.debug("MetaDataForm() _umvs.getTitle() " + valueSet.getTitle());
        controller.getModel().setDestinationAccount(valueSet, currentDestinationId);

        logger.debug("MetaDataForm() controller.getModel()");
        MediaValueSet ue = me.getValueSet();
        ue.setValues(valueSet);
        logger.debug("MetaDataForm() ue=" + ue + ", umvs=" + valueSet);
        ModelFacade.getInstance().putMedia(me);
      }
      catch (Exception ex)
      {
        logger.error("MetaDataForm() error " + ex.toString());
      }

    }
    // Runs after every entity has been stored, so the upload sees all of them.
    startUpload();
  }


  /**
   * Fills the form top to bottom: separator, details view, separator, then the metadata fields.
   */
  private void initScreen()
  {
    // set/update the title bar
    updateTitleBar();

    append(separator);

    // the media details fields + navigation area
    showMediaEntity(_currentMediaEntityIndex);
    append(detailsView);

    append(separator);
    // the meta data fields
    buildFields();
  }

  /**
   * Called for any change to a visibility choice: ends selecting mode and marks the form as
   * changed.
   */
  public void handleChoiceChange(DestinationChoice dc)
  {
    logger.debug("handleChoiceChange(" + dc + ")");
    selectingMode = false;
    changed = true;
  }


  // Clean up temporary data to NULL
  private void reset()
  {
    // Drops the references so a later screen starts from a fresh entity list, preview loader and
    // details view.
    mediaEntities = null;
    _currentMediaEntityIndex = 0;
    metaDataLoader = null;
    detailsView = null;
    selectingMode = false;
  }

  /**
   * Picks the command set for the focused item; a null item falls back to the first item, and an
   * empty form changes nothing.
   */
  public void updateCommands(FormItem item)
  {

    if (item == null)
    {
      if (size() < 1)
      {
        return;
      }
      item = getItem(0);
    }

    // Navigation and separator items get only OK and BACK, so UPLOAD, HELP and EXIT are removed
    // first.
    if (isSelectable(item))
    {
      removeCommand(Commands.SELECT);
      removeCommand(Commands.UPLOAD);
      removeCommand(Commands.CANCEL);
      removeCommand(Commands.HELP);
      removeCommand(Commands.EXIT);

      addCommand(Commands.OK);
      addCommand(Commands.BACK);
    }
    else if (isChoice(item))
    {
      removeCommand(Commands.OK);

      // While a choice is open for selection only SELECT_ITEM and CANCEL remain; otherwise the
      // choice shows the full set.
      if (selectingMode)
      {
        removeCommand(Commands.UPLOAD);
        removeCommand(Commands.SELECT);
        removeCommand(Commands.BACK);
        removeCommand(Commands.HELP);
        removeCommand(Commands.EXIT);
        addCommand(Commands.SELECT_ITEM);
        addCommand(Commands.CANCEL);
      }
      else
      {
        removeCommand(Commands.CANCEL);
        removeCommand(Commands.SELECT_ITEM);
        addCommand(Commands.UPLOAD);
        addCommand(Commands.SELECT);
        addCommand(Commands.BACK);
        addCommand(Commands.HELP);
        addCommand(Commands.EXIT);
      }
    }
    else if (isEditable(item))
    {
      removeCommand(Commands.OK);
      removeCommand(Commands.SELECT);

      addCommand(Commands.UPLOAD);
      addCommand(Commands.BACK);
      addCommand(Commands.HELP);
      addCommand(Commands.EXIT);
    }
    else
    {
      removeCommand(Commands.CANCEL);
      removeCommand(Commands.SELECT);
      removeCommand(Commands.OK);
      addCommand(Commands.UPLOAD);

      addCommand(Commands.BACK);
      addCommand(Commands.HELP);
      addCommand(Commands.EXIT);
    }
  }

  /**
   * Only visibility choices react to state changes; text and tag edits are read back when saving.
   */
  public void itemStateChanged(FormItem item)
  {
    logger.debug("itemStateChanged(" + item + ")" + " item instanceof ChoiceGroup? " + (item instanceof DestinationChoice));
    if (item instanceof DestinationChoice)
    {
      handleChoiceChange((DestinationChoice) item);
    }
  }

  public void handleItemCommand(Command c, FormItem item)
  {
    logger.debug("Item commandAction(" + c + "," + item + ")");
    // The title and the other fields are written into every entity before the upload thread
    // starts.
    if (c == Commands.UPLOAD)
    {
      saveCurrentTitle();

      // Before starting the upload, save the edits
      saveChanges();

      startUpload();
    }
    else if (c == Commands.EDIT)
    {
      logger.debug("Item commandAction() EDIT  ... FIRE");
      // Passes key code -5 to the base screen's key handler so the focused field acts on it.
      super.handleKey(-5, 8);
    }
    else if (c == Commands.SELECT_ITEM)
    {
      logger.debug("Item commandAction() SELECT ITEM ... FIRE");
      super.handleKey(-6, 8);
    }
    else if (c == Commands.SELECT)
    {
      logger.debug("Item commandAction() SELECT ... FIRE");
      super.handleKey(-6, 8);
    }
    else if (c == Commands.DELETE_TEXT)
    {
      logger.debug("Item commandAction() DELETE ... clear the content of the text field");
      clearTextField();
    }
    else if (c == Commands.ADD_TAG)
    {
      logger.debug("Item commandAction() ADD_TAG ... GROW");

      logger.debug("Item commandAction() (Container)this.getCurrentItem() = " + ((ItemContainer) getCurrentItem()));
      // Moves focus to the container's last item, which createTagContainer makes the hint, before
      // the key is sent. For example, label + two tags + hint gives size 4 and focus index 3.
      ItemContainer focusedTagContainer = (ItemContainer) getCurrentItem();
      focusedTagContainer.setFocusIndex(focusedTagContainer.size() - 1);

      super.handleKey(-5, 8);
    }
    else if (c == Commands.EDIT_TAG)
    {
      logger.debug("Item commandAction() EDIT_TAG ... FOCUS ... FIRE");
      // The key is sent only when a tag field could be focused.
      if (focusOnNearestTagField())
      {
        super.handleKey(-5, 8);
      }
    }
    else if (c == Commands.DELETE_TAG)
    {
      logger.debug("Item commandAction() DELETE_TAG");
      deleteTag();
    }
    else if (c == Commands.DELETE_ALL_TAGS)
    {
      logger.debug("Item commandAction() DELETE_ALL_TAG");
      deleteAllTags();
      logger.debug("Item commandAction() tags deleted?");
    }
  }

  public void commandAction(Command c, Displayable d)
  {

    logger.debug("commandAction() " + c + "," + d + ")");
    try
    {


      // The help form uses this same listener, so its commands are handled in their own branch
      // first.
      if (d == helpScreen)
      {
        if (c == Commands.OK)
        {
          logger.debug("commandAction() _fHelp this.getCurrentItem()=" + getCurrentItem());
          logger.debug("commandAction() _fHelp this.getCurrentItem()=" + getCurrentItem());

          updateCommands(getCurrentItem());
          controller.getMidlet().setScreen(this);
        }
        else
        {
          try
          {
            // In MIDP a true result means the request can only be handled after the MIDlet exits,
            // which is why the app shuts down.
            if (controller.getMidlet().platformRequest("http://help.example/r/photoalbum/?p=Help&amp;t=Main"))
            {
              controller.getMidlet().shutdown();
            }
          }
          catch (ConnectionNotFoundException e)
          {
            logger.error("CommandAction _fHelp " + e.toString());
          }
          catch (SecurityException see)
          {
            logger.error("CommandAction _fHelp " + see.toString());
          }
        }
      }
      else
      {
        logger.debug("Displayable commandAction(" + c + "," + d + ")");
        if (c == Commands.BACK)
        {
          logger.debug("Displayable commandAction() BACK");
          reset();
          controller.setState(0);
        }
        else if (c == Commands.YES)
        {
          logger.debug("Displayable commandAction() YES");

          // Starts the upload on its own thread so the UI thread returns at once.
          new Thread()
          {
            public void run()
            {
              ModelFacade.getInstance().startUploadPhotoalbumEntities();
            }
          }.start();

          // previousScreen is used here without the null check that the CANCEL branch makes.
          previousScreen.commandAction(SelectScreen.RETURN, null);

          controller.setState(0);
          reset();
        }
        else if (c == Commands.NO)
        {
          logger.debug("Displayable commandAction() NO");
          previousScreen.commandAction(SelectScreen.RETURN, null);
        }
        else if (c == Commands.SELECT_ITEM)
        {
          logger.debug("Item commandAction() SELECT ITEM ... FIRE");
          super.handleKey(-6, 8);
        }
        else if (c == Commands.SELECT)
        {
          logger.debug("Item commandAction() SELECT ... FIRE");
          super.handleKey(-6, 8);
        }
        else if (c == Commands.UPLOAD || c == Commands.OK)
        {
          logger.debug("Displayable commandAction() UPLOAD | OK");

          // The title goes into the current entity before saveChanges builds each entity's value
          // set.
          saveCurrentTitle();
          // Before starting the upload, save the edits
          saveChanges();
          logger.debug("Displayable commandAction() media entity updated");
          startUpload();
        }
        else if (c == Commands.HELP)
        {
          logger.debug("commandAction() HELP");
          controller.getMidlet().setScreen(getHelpScreen());
        }
        else if (c == Commands.CANCEL)
        {
          logger.debug("commandAction() CANCEL");
          if (previousScreen != null)
          {
            previousScreen.commandAction(SelectScreen.RETURN, null);
          }
        }
        else if (c == Commands.EXIT)
        {
          logger.debug("commandAction() EXIT");
          controller.getMidlet().shutdown();
        }
      }
    }
    catch (Exception ex)
    {
      logger.error("Displayable commandAction exception " + ex.toString());
      ex.printStackTrace();
    }
  }

  /**
   * Empties the focused text field; does nothing if the focused item is not an EditField.
   */
  private void clearTextField()
  {
    int pos = getCurrentIndex();
    FormItem current = getCurrentItem();
    if (current instanceof EditField)
    {
      EditField field = (EditField) current;
      // updateItem redraws the field at the same position, so the cleared text appears.
      field.setText((String) null);
      // refresh the field at its position
      updateItem(pos, field);
    }
  }


  /**
   * Removes only the tag field focused inside the focused container; labels and hints are never
   * removed.
   */
  private void deleteTag()
  {
    logger.debug("deleteTag()");
    if (tagContainers == null)
    {
      return;
    }

    FormItem focusedItem = getCurrentItem();
    logger.debug("deleteTag() focused item=" + focusedItem);

    if (focusedItem instanceof ItemContainer)
    {
      ItemContainer tagContainer = (ItemContainer) focusedItem;


      FormItem focusedTagItem = tagContainer.getFocusedField();
      logger.debug("deleteTag() subitem=" + focusedTagItem + ", textxfield? " + (focusedTagItem instanceof EditField));
      if (focusedTagItem instanceof EditField)
      {
        tagContainer.deleteField((EditField) focusedTagItem);
      }
    }
  }

  private void deleteAllTags()
  {
    logger.debug("deleteAllTags()");
    if (tagContainers == null)
    {
      return;
    }

    FormItem focusedItem = getCurrentItem();
    if (focusedItem instanceof ItemContainer)
    {
      // The loop finds the tag container that is the focused item; other containers are left
      // unchanged.
      for (int i = 0; i < tagContainers.length; i++)
      {

        ItemContainer tagContainer = tagContainers[i];

        if (tagContainer == (ItemContainer) focusedItem)
        {
          logger.debug("deleteAllTags() container[" + i + "] is focused and has " + tagContainer.size() + " items");
          // Walks backwards so that deleting a field does not shift the positions of fields not
          // yet visited.
          for (int j = tagContainer.size() - 1; j >= 0; j--)
          {
            FormItem tagItem = tagContainer.getItem(j);
            if (tagItem instanceof EditField)
            {
              tagContainer.deleteField((EditField) tagItem);
            }
          }
        }
      }
    }

  }


  /**
   * Receives two kinds of events. From the details view, 0/1 page through the entities. From the
   * preview loader, 200 delivers an image and 400 a failure.
   */
  public void onEvent(Object source, int code, Object value)
  {
    if (source == detailsView)
    {
      if (metaDataLoader != null)
      {
        // Stops the preview load for the entity being left, since a new load starts in
        // showMediaEntity.
        metaDataLoader.stop();
      }
      logger.debug("onEvent() metaDataMap=" + metaDataMap);
      // NAVIGATE IN THE LIST OF MEDIA ENTITIES
      // store current
      saveCurrentTitle(); // Save info from the view into media entity in the model
      navigate(code);
      if (metaDataIndex("title") > 0)
      {
        MediaDescriptor me = (MediaDescriptor) mediaEntities.elementAt(_currentMediaEntityIndex);
        logger.debug("onEvent() me = " + me);

        // Uses the same precedence as getTitleText, applied to the entity now shown.
        String title = getCurrentTitle();

        int pos = metaDataIndex("title");
        logger.debug("onEvent() title index = " + pos + ", title=" + title);

        EditField oldTitleTextField = (EditField) getItem(pos);
        oldTitleTextField.setText(title);

        logger.debug("onEvent() getMetaDataIndex(TITLE_ELEMENT)=" + metaDataIndex("title"));

        int currentPos = metaDataIndex("title");
        // Updates the field only if the title position is inside the form.
        if (currentPos >= 0 && currentPos < size())
        {
          updateItem(currentPos, oldTitleTextField);
        }

        me.setTitle(title);
        ModelFacade.getInstance().putMedia(me); // store into the model
        logger.debug("onEvent() me=" + me + ", me.getTitle()=" + me.getTitle());
      }

      showMediaEntity(_currentMediaEntityIndex);
    }
    else if (source == metaDataLoader)
    {
      // Preview media: 200 = loaded, 400 = failed
      if (code == 200)
      {
        // The loaded value is an Object[] whose second element is the preview image.
        Object[] tmp = (Object[]) value;
        Image img = (Image) tmp[1];

        detailsView.setPreviewImage(img);
      }
      else if (code == 400)
      {
        // On failure, shows the gallery's error image in place of a preview.
        detailsView.setPreviewImage(((PhotoalbumController) controller).getMediaGallery().getErrorImage());
      }
    }
  }


  // Save the Media Entity contents from the view into the Model
  private void saveCurrentTitle()
  {
    logger.debug("saveCurrentTitle() CALLED");
    if (metaDataIndex("title") > 0)
    {
      MediaDescriptor me = (MediaDescriptor) mediaEntities.elementAt(_currentMediaEntityIndex);
      logger.debug("onEvent() me = " + me);

      EditField titleTextField = (EditField) getItem(metaDataIndex("title"));
      logger.debug("onEvent() title = " + title + ", title text field =" + titleTextField);
      logger.debug("onEvent() title = " + title + ", title text field value =" + titleTextField.getText());
      me.setTitle(titleTextField.getText());
      ModelFacade.getInstance().putMedia(me); // store into the model
    }
  }

  /**
   * The settings mode chooses the source: 200 keeps only the destination's visibilities, 201 takes
   * the destination credentials, 202 takes the values last saved by saveChanges, and any other
   * mode gives empty Credentials.
   */
  private Credentials getPrefilledData()
  {
    logger.debug("getPrefilledData()");
    int stickyMode = controller.getModel().getSettings().mode;

    String currentDestinationId = controller.getModel().getCurrentDestination().getId();
    logger.debug("getPrefilledData() destinationId=" + currentDestinationId);

    Credentials result = new Credentials();
    // sticky modes: 200 disabled, 201 default values, 202 previous values
    switch (stickyMode)
    {
      case 200:
        logger.debug("getPrefilledData() sticky mode is \"disabled\"");

        // This local array hides the field of the same name; the field is not changed here.
        String[] visibilityValues = getPrefilledValues(currentDestinationId);
        result.setVisibilities(visibilityValues);
      break;
      case 201:
        logger.debug("getPrefilledData() sticky mode is \"get default values\"");
        result = controller.getModel().getDestinationCredentials(currentDestinationId);

       // Replaces the visibilities in the result with those from getPrefilledValues, which reads
       // the destination credentials again.
       visibilityValues = getPrefilledValues(currentDestinationId);
        result.setVisibilities(visibilityValues);
        break;
      case 202:
        logger.debug("getPrefilledData() sticky mode is \"get previous values\"");
        // Reads what saveChanges stored with setDestinationAccount, so edits carry over to the
        // next form.
        result = controller.getModel().getDestinationAccount(currentDestinationId);
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Returns an empty array instead of null when the destination has no credentials, so callers can
   * loop over it.
   */
  private String[] getPrefilledValues(String destinationId)
  {
      Credentials destinationstate = controller.getModel().getDestinationCredentials(destinationId);
      if (destinationstate == null)
      {
        return new String[0];
      }
      return destinationstate.getVisibilities();
  }


  /**
   * Reloads the prefilled values and the definition, then appends title, description, visibility
   * and tag fields in that order; each add method returns early if its definition is missing.
   */
  public void buildFields()
  {
    valueSet = getPrefilledData();

    //Get the current destination's meta data for fill the screen
    metaDataDefinition = controller.getModel().getCurrentDestination().getMetaData();

    addTitleTextField();
    addDescriptionTextField();
    addVisibilityChoiceGroup();
    addTagContainers();
  }


  /**
   * Appends a label and an edit field of up to 50 characters, and records the field's position
   * under the definition id.
   */
  private void addTitleTextField()
  {
    logger.debug("addTitleTextField() titleID=" + metaDataDefinition.getId() + ", titleLabel=" + metaDataDefinition.getTitle() + ", titleDefault=" + metaDataDefinition.getSubtitle());

    if (metaDataDefinition == null ||
            valueSet == null || metaDataDefinition.getTitle() == null ||
            metaDataDefinition.getTitle().equals(""))
    {
      return;
    }

    TextItem lblc = new TextItem(null, metaDataDefinition.getTitle(), 0, Layout.LABEL);

    append(lblc);
    // title or subject

    EditField etf =
            new EditField(null, metaDataDefinition.getSubtitle(), 50, 0,
                          Layout.TEXT_FIELD);
    etf.addCommand(Commands.EDIT);
    etf.addCommand(Commands.DELETE_TEXT);
    etf.setItemListener(this);

    etf.setText(getCurrentTitle());


    // The position returned by append is what metaDataIndex later uses to find this field.
    int idx = append(etf);

    metaDataMap.put(metaDataDefinition.getId(), new Integer(idx));

    logger.debug("addTitleTextField() done");
  }



  /**
   * The title shown for the current entity, computed by getTitleText.
   */
  private String getCurrentTitle()
  {
    return getTitleText((MediaDescriptor) mediaEntities.elementAt(_currentMediaEntityIndex));
  }

  /**
   * Picks a title in order of precedence: the last non-blank source wins. For example, file
   * "img.jpg", default "Photo" and an empty entity title with no sticky title give "Photo"; a
   * sticky title "Trip" would win over all of them.
   */
  private String getTitleText(MediaDescriptor me)
  {
    // later sources override earlier ones: file name, meta data default,
    // existing entity title, sticky value set
    String ftitle = me.getFileName();
    logger.debug("getTitleText() title from filename: \"" + ftitle + "\"");

    String metadataTitle = metaDataDefinition.getSubtitle();
    logger.debug("getTitleText() title from MediaMetaData default: \"" + metadataTitle + "\"");
    if (metadataTitle != null && !metadataTitle.trim().equals(""))
    {
      ftitle = metadataTitle;
    }

    String meTitle = me.getTitle();
    logger.debug("getTitleText() title existing from MediaEntity: \"" + meTitle + "\"");
    if (meTitle != null && !meTitle.trim().equals(""))
    {
      ftitle = meTitle;
    }

    if (valueSet != null)
    {
      String usTitle = valueSet.getTitle();
      logger.debug("getTitleText() STICKY_MODE_DEFAULT title from UploadMediaValueSet: \"" + usTitle + "\"");
      if (usTitle != null && !usTitle.trim().equals(""))
      {
        ftitle = usTitle;
      }
    }

    logger.debug("getTitleText() set title to \"" + ftitle + "\"");

    return ftitle;
  }

  /**
   * Appends a label and an edit field of up to 200 characters, prefilled with the sticky
   * description and recorded under the definition's getAuthor() key.
   */
  private void addDescriptionTextField()
  {
    logger.debug("addDescriptionTextField() descID=" + metaDataDefinition.getAuthor() + ", descLabel=" + metaDataDefinition.getSummary() + ", descDefault=" + metaDataDefinition.getUrl());

    if (metaDataDefinition == null || valueSet == null ||
            metaDataDefinition.getSummary() == null ||
            metaDataDefinition.getSummary().equals(""))
    {
      return;
    }

    TextItem lblc = new TextItem(null, metaDataDefinition.getSummary(), 0, Layout.LABEL);

    append(lblc);

    EditField descriptionTextField =
            new EditField(null, metaDataDefinition.getUrl(), 200,
                          0, Layout.TEXT_FIELD);
    descriptionTextField.addCommand(Commands.EDIT);
    descriptionTextField.addCommand(Commands.DELETE_TEXT);
    descriptionTextField.setItemListener(this);
    descriptionTextField.setText(valueSet.getDescription());

    int idx = append(descriptionTextField);

    metaDataMap.put(metaDataDefinition.getAuthor(), new Integer(idx));
  }

  /**
   * Builds a choice from the definition's entries and preselects those whose ids are among the
   * prefilled visibilities.
   */
  private void addVisibilityChoiceGroup()
  {


    if (metaDataDefinition == null || valueSet == null)
    {
      return;
    }

    ConfigEntry[] vmd = metaDataDefinition.getEntries();
    logger.debug("addVisibilityChoiceGroup() vmd=" + vmd + " has " + ((vmd == null) ? "null" : vmd.length + "") + " elements");
    // With no entries or no footer label, no visibility field is added, so its id is never put in
    // metaDataMap.
    if (vmd == null || vmd.length == 0 || metaDataDefinition.getFooter() == null)
    {
      return;
    }


    TextItem lblc = new TextItem(null, metaDataDefinition.getFooter(), 0, Layout.LABEL);
    append(lblc);

    String[] selectedValues = valueSet.getVisibilities();

    boolean[] selections = new boolean[vmd.length];

    DestinationChoice visibilitySet = new DestinationChoice(null, 4, Layout.CHOICE_GROUP);

    for (int i = 0; i < vmd.length; i++)
    {
      visibilitySet.insert(i, new CheckableItem(vmd[i].getLabel(), null, 4, Layout.CHOICE_ITEM));
      String id = vmd[i].getId();
      // For example, ids [a, b, c] with prefilled ["b"] give flags [false, true, false].
      if (containsValue(id, selectedValues))
      {
        selections[i] = true;
      }
      // The ids are added in the same order as the choice items so getVisibilityValue can map
      // index to id.
      visibilityValues.addElement(id);
    }
    visibilitySet.setItemListener((ItemListener) this);
    visibilitySet.setSelectedFlags(selections);

    int idx = append(visibilitySet);

    metaDataMap.put("visibilities", new Integer(idx));

    append(separator);
  }

  /**
   * Adds one tag container per definition item, with a label on top and a hint below, prefilled
   * from the sticky tags with the same id.
   */
  private void addTagContainers()
  {
    if (metaDataDefinition == null || valueSet == null)
    {
      return;
    }
    ConfigItem[] vmd = metaDataDefinition.getItems();
    if (vmd == null || vmd.length == 0)
    {
      logger.debug("addTagContainers() _tagContainers=" + tagContainers);
      return;
    }

    // Set only when there are tag items; deleteTag, deleteAllTags and getHelpScreen check it for
    // null.
    tagContainers = new ItemContainer[vmd.length];

    for (int i = 0; i < vmd.length; i++)
    {
      TextItem high = new TextItem(null, vmd[i].getLabel(), 0, Layout.LABEL);
      TextItem low = new TextItem(null, vmd[i].getActionLabel(), 2, Layout.HINT);

      tagContainers[i] = createTagContainer(high, low, getTagSetValues(vmd[i].getId()));
      int tagContainerIndex = append(tagContainers[i]);

      // Each container's position is recorded under its item id, which createUploadMediaValueSet
      // then reads as a tag name.
      metaDataMap.put(vmd[i].getId(), new Integer(tagContainerIndex));
      append(separator);
    }
  }

  /**
   * Returns the values of the first sticky tag whose name matches, or null; createTagContainer
   * treats null as no values.
   */
  private String[] getTagSetValues(String tagName)
  {
    TagEntry tags[] = valueSet.getTags();
    for (int j = 0; j < tags.length; j++)
    {
      if (tags[j].getName().equals(tagName))
      {
        return tags[j].getValues();
      }
    }
    return null;
  }


  /**
   * Builds the items in the order label, one field per value, hint. For example, values ["x", "y"]
   * give label, x at 1, y at 2 and hint at 3.
   */
  private ItemContainer createTagContainer(TextItem tagLabel, TextItem tagHint, String[] tagValueSets)
  {
    logger.debug("createTagContainer()");
    if (tagValueSets == null)
    {
      tagValueSets = new String[0];
    }
    ItemContainer cont = new ItemContainer(false, Layout.TAG_CONTAINER);
    cont.add(tagLabel);

    for (int k = 0; k < tagValueSets.length; k++)
    {
      setTagValue(cont, k + 1, tagValueSets[k]);
    }
    cont.add(tagHint);

    cont.addCommand(Commands.ADD_TAG);
    cont.addCommand(Commands.EDIT_TAG);
    cont.addCommand(Commands.DELETE_TAG);
    cont.addCommand(Commands.DELETE_ALL_TAGS);

    // Tag container commands are sent to this form's listener.
    cont.setItemListener((ItemListener) this);

    return cont;
  }


  // Stores the form's values into every media entity and into the model
  public void saveChanges()
  {

    logger.debug("saveChanges()");

    int ne = mediaEntities.size();
    logger.debug("saveChanges() there are " + mediaEntities.size() + " media entities");
    for (int i = 0; i < ne; i++)
    {
      MediaDescriptor me = (MediaDescriptor) mediaEntities.elementAt(i);
      logger.debug("saveChanges() me[" + i + "]=" + me + ", title=" + me.getTitle());

      try
      {
        logger.debug("saveChanges() _controller.getModel().getCurrentEntityType(me.getLocator())=" + controller.getModel().getMediaPriority(me.getLocator()));
        if (controller.getModel().getMediaPriority(me.getLocator()) == 2)
        {
          controller.getModel().setMediaValue(me.getLocator(), 1);
        }

        Credentials umvs = createUploadMediaValueSet(me);

        String currentDestinationId = ModelFacade.getInstance().getCurrentDestination().getId();
        // Also saved as the destination's account data, which sticky mode 202 reads back in
        // getPrefilledData.
        controller.getModel().setDestinationAccount(umvs, currentDestinationId);

        MediaValueSet ue = me.getValueSet();
        ue.setValues(umvs);
        ModelFacade.getInstance().putMedia(me); // store into the model
      }
      catch (Exception ex)
      {
        logger.error("saveChanges() error " + ex.toString());
      }
    }
    // Empties the id-to-position map only after every entity is done, because
    // createUploadMediaValueSet depends on it for each entity.
    metaDataMap.clear();
  }

  /**
   * Runs the model upload, the controller upload and the state change one after another on a new
   * thread, so the caller does not wait.
   */
  private void startUpload()
  {
    logger.debug("startUpload()");
    new Thread()
    {
      public void run()
      {
        ModelFacade.getInstance().startUploadPhotoalbumEntities();
        logger.debug("startUpload() upload thread started");
        ((PhotoalbumController) controller).startUpload(true);
        controller.setState(0);
      }
    }.start();
    logger.debug("startUpload upload started?");
  }

  /**
   * Fills the Credentials from the entity's value set with the form's values and returns it.
   */
  private Credentials createUploadMediaValueSet(MediaDescriptor me)
  {

    logger.debug("createUploadMediaValueSet() ENTITY TO BE FILLED=" + me.getValueSet());
    Credentials tmp_umvs = (Credentials) me.getValueSet().getValues();
    logger.debug("createUploadMediaValueSet() _currentMediaEntityIndex=" + _currentMediaEntityIndex);

    // this me is the currently edited one?
    if (me.equals(mediaEntities.elementAt(_currentMediaEntityIndex)))
    {

      logger.debug("createUploadMediaValueSet() update title for " + _currentMediaEntityIndex);

      if (metaDataIndex("title") != -1)
      {

        EditField titleTextField = (EditField) getItem(metaDataIndex("title"));

        logger.debug("createUploadMediaValueSet() titleTextField.getText()=" +
                     titleTextField.getText());
        tmp_umvs.setTitle(titleTextField.getText().trim().equals("") ? getTitleText(me)
                          : titleTextField.getText());

        logger.debug("createUploadMediaValueSet() title done");
      }
    }
    else
    {
      logger.error("createUploadMediaValueSet() me=" + me);
      logger.error("createUploadMediaValueSet() me.getTitle()=" + me.getTitle());

      // Entities not shown get their title from the same precedence rules, without the field.
      tmp_umvs.setTitle(getTitleText(me));

      logger.error("createUploadMediaValueSet()after me.getTitle()=" + me.getTitle());
    }

    if (metaDataIndex("description") != -1)
    {
      tmp_umvs.setDescription(((EditField) getItem(metaDataIndex("description")))
                              .getText());
      logger.debug("createUploadMediaValueSet()description done");
    }

    if (metaDataIndex("visibilities") != -1)
    {
      int selectedIndex2 =
              ((DestinationChoice) getItem(metaDataIndex("visibilities"))).
              getSelectedIndex();
      // Only the single selected choice is stored, as a one-element array of its id.
      tmp_umvs.setVisibilities(new String[] {getVisibilityValue(selectedIndex2)});

      logger.debug("createUploadMediaValueSet()visibilities done");
    }

    logger.debug("createUploadMediaValueSet() there are " + metaDataMap.size() + " elements");
    Enumeration keys = metaDataMap.keys();
    Vector tmpVector = new Vector(metaDataMap.size());
    while (keys.hasMoreElements())
    {
      String tagName = (String) keys.nextElement();
      logger.debug("createUploadMediaValueSet() tag=" + tagName);

      // These keys name plain fields; every other key names a tag container.
      if (("title").equals(tagName)
          || ("description").equals(tagName)
          || ("visibilities").equals(tagName))
      {

        continue;
      }

      TagEntry ts = new TagEntry();
      ts.setName(tagName);

      // A key whose item is not an ItemContainer gets an empty array from getTagsInContainer.
      ts.setValues(getTagsInContainer(getItem(metaDataIndex(tagName))));

      tmpVector.addElement(ts);

    }
    // With no tags the result is an empty array, never null.
    TagEntry tags[] = new TagEntry[tmpVector.size()];
    if (tmpVector.size() > 0)
    {
      tmpVector.copyInto(tags);
    }
    tmp_umvs.setTags(tags);
    logger.debug("createUploadMediaValueSet() tmp_umvs=" + tmp_umvs);
    return tmp_umvs;
  }


  /**
   * Collects non-blank text from the container's edit fields and skips labels, hints and blanks.
   * For example, fields "sun", " " and null give ["sun"].
   */
  private String[] getTagsInContainer(FormItem container)
  {

    if (container == null || !(container instanceof ItemContainer))
    {
      return new String[0];
    }

    ItemContainer cont = (ItemContainer) container;

    Vector tagValueSets = new Vector();

    int size = cont.size();
    for (int i = 0; i < size; i++)
    {
      FormItem item = cont.getItem(i);
      if (!(item instanceof EditField))
      {
        continue;
      }
      String tagValue = ((EditField) item).getText();
      if (tagValue == null || tagValue.trim().equals(""))
      {
        continue;
      }
      tagValueSets.addElement(tagValue);
    }
    logger.debug("getTagsInContainer() tagValueSets = " + tagValueSets);
    String[] result = new String[tagValueSets.size()];
    tagValueSets.copyInto(result);
    return result;
  }


  /**
   * Shows the given entity: numbering, size, description, and a preview request.
   */
  private void showMediaEntity(int entityIndex)
  {
    System.out.println("[MetaDataForm] initScreen() startUpdateMediaDetailsView() _currentMarkedMediaEntities=" + mediaEntities);

    MediaDescriptor me = (MediaDescriptor) mediaEntities.elementAt(entityIndex);

    // The details view is made once and kept; later calls only update it.
    if (detailsView == null)
    {
      detailsView = new DetailsView();
      detailsView.setListener((EventHandler) this);
      detailsView.setTotal(mediaEntities.size());
    }

    // The display counts from 1: index 0 out of 3 entities shows as 1.
    detailsView.setCurrent(entityIndex + 1);
    // Whole kilobytes by integer division, so 5000 bytes shows as 4.
    detailsView.setText( ( me.getSize() / 1024) + " " + Strings.get(176) +
                         ",\n" + me.getDescription());

    // The loader and its thread start only once; later entities reuse them through load.
    if (metaDataLoader == null)
    {
      PreviewSize previewSize = new PreviewSize(detailsView.getPreviewWidth(), detailsView.getPreviewHeight());
      metaDataLoader = new MediaLoader(previewSize);
      metaDataLoader.setListener(this);
      (new Thread(metaDataLoader)).start();
    }
    metaDataLoader.load(new String[] {me.getLocator()});
  }


  // event code 0 moves forward, 1 moves back; both wrap around
  public void navigate(int eventCode)
  {
    int ne = mediaEntities.size();
    if (eventCode == 0)
    {
      if (_currentMediaEntityIndex < ne - 1)
      {
        _currentMediaEntityIndex++;
      }
      else
      {
        _currentMediaEntityIndex = 0;
      }
    }
    else if (eventCode == 1)
    {
      if (_currentMediaEntityIndex > 0)
      {
        _currentMediaEntityIndex--;
      }
      else
      {
        _currentMediaEntityIndex = ne - 1;
      }
    }
  }


  /**
   * Assumes the focused item is a tag container. Returns true if a tag field inside it is already
   * focused or could be focused.
   */
  private boolean focusOnNearestTagField()
  {
    ItemContainer focusedTagContainer = (ItemContainer) getCurrentItem();

    logger.debug("focusOnNearestTagField() focusedTagContainer=" + focusedTagContainer);
    if (focusInside(focusedTagContainer))
    {
      return true;
    }

    if (canAddTag(focusedTagContainer))
    {
      // Focus on the hint sits after the last tag, so the item before it is the nearest tag field.
      // For example, focus index 3 selects item 2.
      int focusIndex = focusedTagContainer.getFocusIndex();
      FormItem focusedTagItem = focusedTagContainer.getItem(focusIndex - 1);
      if (focusedTagItem instanceof EditField)
      {
        focusedTagContainer.focusItem(focusIndex - 1, focusedTagItem, 1);
        return true;
      }
    }
    return false;
  }

  /**
   * True for navigation and separator items; for a container, the test applies to its focused
   * item, or to its first item when nothing inside is focused.
   */
  private boolean isSelectable(Object item)
  {
    if (item == null)
      return false;
    if (item instanceof DetailsView)
    {
      return true;
    }
    if (item instanceof SeparatorItem)
    {
      return true;
    }

    if (item instanceof ItemContainer)
    {
      if (((ItemContainer) item).getFocusIndex() < 0)
      {
        return isSelectable(((ItemContainer) item).getItem(0));
      }
      return isSelectable(((ItemContainer) item).getFocusedField());
    }
    if (item instanceof ItemGroup)
    {
      return isSelectable( (ItemGroup) item);
    }
    return false;
  }


  /**
   * Looks up the id stored by addVisibilityChoiceGroup at the same index as the choice item.
   */
  private String getVisibilityValue(int index)
  {
    return (String) (visibilityValues.elementAt(index));
  }

  private Form getHelpScreen()
  {
    logger.debug("_fHelp() _fHelp=" + helpScreen);
    if (helpScreen == null)
    {
      // The help text used depends on whether tag containers were built.
      String text = Strings.get(148);
      if (tagContainers != null)
      {
        text = Strings.get(85);
      }
      logger.debug("_fHelp() text=" + text);
      helpScreen = new AlertForm(null, Layout.HELP_FORM);

      helpScreen.append(new TextItem(null, text, 0, null),
                        Layout.HELP_TEXT);
      helpScreen.addCommand(Commands.OK);
      helpScreen.setCommandListener(this);
    }

    return helpScreen;
  }

  /**
   * Returns false when either argument is null; otherwise checks equality against each element.
   */
  private boolean containsValue(String value, String[] array)
  {
    if (value == null || array == null)
    {
      return false;
    }
    for (int i = 0; i < array.length; i++)
    {
      if (value.equals(array[i]))
      {
        return true;
      }
    }
    return false;
  }

}
