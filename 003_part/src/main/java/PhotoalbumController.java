import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The photo album: the gallery of the media folders (0), the picture viewer (1), the upload
 * metadata form of the marked pictures (2), a postcard of a picture (3) and the gallery order (4).
 */
public class PhotoalbumController implements AppController, ModelListener
{
	public static final Command MARK = new Command(Strings.get(265), Command.ITEM, 2);
	public static final Command UNMARK = new Command(Strings.get(266), Command.ITEM, 3);
	public static final Command UNMARK_ALL = new Command(Strings.get(267), Command.SCREEN, 4);
	public static final Command DELETE = new Command(Strings.get(268), Command.ITEM, 7);
	public static final Command SORT = new Command(Strings.get(269), Command.SCREEN, 5);
	public static final Command GRID = new Command(Strings.get(270), Command.SCREEN, 6);
	public static final Command POSTCARD = new Command(Strings.get(271), Command.ITEM, 8);
	public static final Command PAUSE = new Command(Strings.get(272), Command.SCREEN, 9);
	public static final Command RESUME = new Command(Strings.get(273), Command.SCREEN, 9);
	public static final Command CANCEL_UPLOADS = new Command(Strings.get(274), Command.SCREEN, 10);

	private static final byte[] KEY = "PixOTA-password!".getBytes();
	private static final byte[] IV = { 0x50, 0x69, 0x78, 0x4f, 0x54, 0x41, 0x21, 0x3f };

	private PixotaMIDlet midlet;
	private ModelFacade model;
	private MediaGalleryList gallery;
	private AlbumListView sortList;
	private int state = -1;

	public PhotoalbumController(PixotaMIDlet midlet, ModelFacade model)
	{
		this.midlet = midlet;
		this.model = model;
		model.addListener(this);
	}

	public void start()
	{
		setState(0);
	}

	public void stop()
	{
		state = -1;
		if (gallery != null)
		{
			gallery.stopLoading();
			gallery = null;
		}
	}

	public void pause()
	{
	}

	public void setState(int newState)
	{
		state = newState;
		String name = gallery == null ? null : gallery.getSelectedName();
		if (newState == 0)
		{
			if (gallery == null)
			{
				gallery = new MediaGalleryList(this, Layout.MEDIA_LIST);
				new Thread(gallery).start();
			}
			midlet.setScreen(gallery);
		}
		else if (newState == 1 && name != null)
		{
			showPicture(name);
		}
		else if (newState == 2)
		{
			Vector marked = model.getMarkedMediaEntries();
			if (marked.size() > 0)
			{
				midlet.setScreen(new MetaDataForm(Strings.get(281), this, marked));
			}
		}
		else if (newState == 3 && name != null)
		{
			new PostcardController(midlet, model, name, this).start();
		}
		else if (newState == 4)
		{
			sortList = new AlbumListView(Strings.get(275), Choice.IMPLICIT);
			for (int i = 0; i < 5; i++)
			{
				sortList.append(Strings.get(276 + i), null);
			}
			sortList.setSelectedIndex(model.getSyncCode() - 500, true);
			sortList.addCommand(Commands.BACK);
			sortList.setCommandListener(this);
			midlet.setScreen(sortList);
		}
	}

	private void showPicture(final String name)
	{
		PictureViewCanvas viewer = new PictureViewCanvas(this)
		{
			protected void keyPressed(int keyCode)
			{
				int action = getGameAction(keyCode);
				if (action == Canvas.LEFT || action == Canvas.RIGHT)
				{
					Vector names = model.getMediaNames();
					int index = names.indexOf(name) + (action == Canvas.RIGHT ? 1 : -1);
					showPicture((String) names.elementAt((index + names.size()) % names.size()));
				}
			}
		};
		gallery.setPendingFocus(name);
		viewer.load(name);
	}

	public int getState()
	{
		return state;
	}

	/** The viewer shows pictures (mode 2). */
	public int getMode()
	{
		return 2;
	}

	public ModelFacade getModel()
	{
		return model;
	}

	public PixotaMIDlet getMidlet()
	{
		return midlet;
	}

	public Display getDisplay()
	{
		return Display.getDisplay(midlet);
	}

	public String getCaption()
	{
		return Strings.get(45);
	}

	public MediaGalleryList getMediaGallery()
	{
		return gallery;
	}

	public void commandAction(Command c, Displayable d)
	{
		if (d == sortList)
		{
			if (c == AlbumListView.SELECT_COMMAND)
			{
				try
				{
					model.setDisplayMode(500 + sortList.getSelectedIndex());
				}
				catch (Exception e)
				{
					System.out.println("[PhotoalbumController] sort: " + e);
				}
				stop();
			}
			setState(0);
			return;
		}
		String name = gallery.getSelectedName();
		if (c == gallery.selectCommand)
		{
			setState(1);
		}
		else if (c == gallery.backCommand)
		{
			midlet.returnToMenu();
		}
		else if (c == Commands.UPLOAD)
		{
			setState(2);
		}
		else if (c == POSTCARD)
		{
			setState(3);
		}
		else if (c == SORT)
		{
			setState(4);
		}
		else if (c == GRID)
		{
			ScreenHelper.setDimensions(gallery, gallery.container.cellWidth > 0 ? 0 : PixotaMIDlet.thumbWidth + 4);
			gallery.repaint();
		}
		else if (c == UNMARK_ALL)
		{
			model.unmarkAllMedia();
		}
		else if (c == PAUSE)
		{
			model.pauseSync();
		}
		else if (c == RESUME)
		{
			model.resumeSync();
		}
		else if (c == CANCEL_UPLOADS)
		{
			model.resetSync();
		}
		else if (name == null)
		{
			return;
		}
		else if (c == MARK)
		{
			model.markMedia(name);
		}
		else if (c == UNMARK)
		{
			model.unmarkMedia(name);
		}
		else if (c == DELETE)
		{
			model.removeMedia(name);
			stop();
			setState(0);
		}
	}

	public void onModelEvent(BaseFacade source, String type, Object data)
	{
		if (data instanceof MediaDescriptor && gallery != null)
		{
			MediaDescriptor md = (MediaDescriptor) data;
			if (gallery.findItemByName(md.getLocator()) != null)
			{
				gallery.setItemData(md.getLocator(), md);
			}
			gallery.updateCommands();
		}
		else if (type.equals("authentication") && state >= 0)
		{
			int code = Integer.parseInt((String) data);
			if (code == 60)
			{
				model.resumeSync();
			}
			else
			{
				midlet.showConfirmation(Strings.get(16), Strings.get(code == 62 ? 285 : code == 63 ? 284 : 283),
						gallery != null ? (Displayable) gallery : getDisplay().getCurrent());
			}
		}
	}

	/** Logs the user in to the current destination. */
	public void authenticateDestination()
	{
		Destination d = model.getCurrentDestination();
		model.startAuthentication(false, d.getId(), d.getUsername(), decryptPassword(d.getPassword()));
	}

	/** Runs the queued uploads; after a failure, resume says whether to try the failed one again. */
	public void startUpload(boolean resume)
	{
		if (resume)
		{
			model.resumeSync();
		}
		else
		{
			model.startSync();
		}
	}

	private static CbcBlockCipher cipher(boolean encrypting)
	{
		CbcBlockCipher cipher = new CbcBlockCipher(new XteaEngine());
		cipher.init(encrypting, new ParametersWithIV(new ByteSlice(KEY), IV));
		return cipher;
	}

	/** The password encrypted with the application's key, in Base64; "" for none. */
	public static String encryptPassword(String password)
	{
		if (password == null || password.length() == 0)
		{
			return "";
		}
		try
		{
			byte[] plain = password.getBytes("UTF-8");
			byte[] data = new byte[(plain.length / 8 + 1) * 8];
			System.arraycopy(plain, 0, data, 0, plain.length);
			RandomPadding padding = new RandomPadding();
			padding.seedRandom(new Random());
			padding.processBlock(data, plain.length);
			CbcBlockCipher cipher = cipher(true);
			for (int i = 0; i < data.length; i += 8)
			{
				cipher.processBlock(data, i, data, i);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new Codec().encodeTo(data, 0, data.length, out);
			return new String(out.toByteArray());
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** The password of encryptPassword's result; "" when there is none or it cannot be read. */
	public static String decryptPassword(String encrypted)
	{
		if (encrypted == null || encrypted.length() == 0)
		{
			return "";
		}
		try
		{
			byte[] data = Codec.decode(encrypted);
			if (data.length == 0 || data.length % 8 != 0)
			{
				return "";
			}
			CbcBlockCipher cipher = cipher(false);
			for (int i = 0; i < data.length; i += 8)
			{
				cipher.processBlock(data, i, data, i);
			}
			int padded = new RandomPadding().decodeBlock(data);
			return new String(data, 0, data.length - padded, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
