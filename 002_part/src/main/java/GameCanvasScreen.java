import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvasScreen extends GameCanvas implements GameCanvasHost, CommandListener {
    protected GameMIDlet midlet = null;
    private boolean ignoreShowNotify = false;
    private boolean ignoreHideNotify = false;
    /** the flag for the orientation landscape or not */
    private boolean landscape = false;
    /** the left softkey command */
    private Command leftCommand = null;
    /** the right softkey command */
    private Command rightCommand = null;
    /** the left softkey command image */
    private Image leftCommandImage = null;
    /** the right softkey command image */
    private Image rightCommandImage = null;
    private Command spareCommand = null;
    private Command unusedCommand = null;
    /** the offscreen buffer image */
    private Image backBuffer;
    /** the offscreen buffer graphics object */
    private Graphics backBufferGraphics;
    /** the softkey font */
    private Font softKeyFont;

    public GameCanvasScreen() {
        super(false);
        setFullScreenMode(true);
        // create the soft keys font
        softKeyFont = Font.getFont(Font.FACE_MONOSPACE,
                                   Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public void setGame(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void setVisible(boolean isVisible) {
        if (isVisible) {
            // switch to landscape mode
            landscape = true;
            // set logical sizes
            GameMIDlet.screenHeight = super.getWidth();
            GameMIDlet.screenWidth = super.getHeight();
            GameMIDlet.portrait = false;
            RecordStorage.setFlag(9, 1);

        } else {
            // switch to portrait mode
            landscape = false;
            // set logical sizes
            GameMIDlet.screenHeight = super.getHeight();
            GameMIDlet.screenWidth = super.getWidth();
            // set rotation flags
            GameMIDlet.portrait = true;
            RecordStorage.setFlag(9, 0);
        }
        backBuffer = null;
        Viewport.setDirty(true);
    }

    public void paint(Graphics g) {
        try {

            // offscreen rendering
            if (backBuffer == null) {
                backBuffer = Image.createImage(getLogicalWidth(), getLogicalHeight());
                backBufferGraphics = backBuffer.getGraphics();
            }
            midlet.paintScreen(backBufferGraphics);
            drawSoftKeys(backBufferGraphics);

            // blit the image to the screen
            if (landscape) {
                g.drawRegion(backBuffer, 0, 0, getLogicalWidth(), getLogicalHeight(),
                             Sprite.TRANS_ROT270, 0, 0,
                             Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawRegion(backBuffer, 0, 0, getLogicalWidth(), getLogicalHeight(),
                             Sprite.TRANS_NONE, 0, 0,
                             Graphics.TOP | Graphics.LEFT);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called by the system to indicate that a key has been pressed.
     * @param keyCode the key code
     */
    protected void keyPressed(int keyCode) {
        Log.debug("canvas::keypressed(): keyCode: " + keyCode);
        try {
            if (keyCode == -6 || ((keyCode == -13) && RecordStorage.getLevel() != 1)) {
                // left softkey
                if (leftCommand != null) {
                    midlet.onCommand(leftCommand);
                }
            } else if (keyCode == -7 || ((keyCode == -14) && RecordStorage.getLevel() != 1)) {
                // right softkey
                if (rightCommand != null) {
                    midlet.onCommand(rightCommand);
                }
            } else if (keyCode == -5) {
                // emulate "Ok" button
                if (leftCommand != null) {
                    midlet.onCommand(leftCommand);
                } else {
                    midlet.onCommand(new Command("Ok", Command.OK, 1));
                }
            } else if (keyCode == -11) {
                // pass on the type of the right command
                if (rightCommand != null) {
                    midlet.onCommandType(rightCommand.getCommandType());
                } else {
                    midlet.onCommandType(Command.EXIT);
                }
            } else if (keyCode == -32 || keyCode == -33) {
                // ignored
            } else {
                midlet.onKeyPressed(keyCode);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called by the system to indicate that a key is being held down.
     * @param keyCode the key code
     */
    protected void keyRepeated(int keyCode) {
        try {
            if (keyCode == -6 || keyCode == -7) return;
            midlet.onKeyRepeated(keyCode);
        } catch (Throwable e) {
        }
    }

    /**
     * Called by the system to indicate that a key has been released.
     * @param keyCode the key code
     */
    protected void keyReleased(int keyCode) {
        try {
            if (keyCode == -6 || keyCode == -7) return;
            midlet.onKeyReleased(keyCode);
        } catch (Throwable e) {
        }
    }

    /**
     * Called when Canvas has been hidden and cannot be interacted with.
     */
    protected void hideNotify() {
        try {
            if (ignoreHideNotify) {
                ignoreHideNotify = false;
            } else {
                midlet.pauseApp();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Called when Canvas has been made visible on the display.
     */
    protected void showNotify() {
        try {
            if (ignoreShowNotify) {
                ignoreShowNotify = false;
            } else {
                midlet.resumeApp();
            }
        } catch (Throwable e) {
        }
    }

    public void setPaused(boolean b) {
        if (b) {
            ignoreShowNotify = true;
            Display.getDisplay(midlet).setCurrent(this);
        } else {
            ignoreHideNotify = true;
        }
    }

    /**
     * Assigns a command to the left or right soft key depending on its type.
     * @param cmd The command to be added
     * @param cmdImage The image which can be displayed near the soft key.
     * Can be null.
     */
    public void addSoftKey(Command cmd, Image cmdImage) {
        int type = cmd.getCommandType();

        switch (type) {
        case Command.SCREEN:
        case Command.OK:
        case Command.HELP:
        case Command.ITEM:
            leftCommand = cmd;
            leftCommandImage = cmdImage;
            break;
        case Command.BACK:
        case Command.EXIT:
            rightCommand = cmd;
            rightCommandImage = ImageCache.getImage(-2147483645);
            break;
        case Command.CANCEL:
        case Command.STOP:
            rightCommand = cmd;
            rightCommandImage = cmdImage;
            break;
        default:
            break;
        }
    }

    /**
     * Removes a command from the Canvas
     * @param cmd The command to be removed
     */
    public void removeSoftKey(Command cmd) {
        switch (cmd.getCommandType()) {
        case Command.SCREEN:
        case Command.OK:
        case Command.HELP:
        case Command.ITEM:
            leftCommand = null;
            leftCommandImage = null;
            break;
        case Command.BACK:
        case Command.CANCEL:
        case Command.STOP:
        case Command.EXIT:
            rightCommand = null;
            rightCommandImage = null;
            break;
        default:
            break;
        }
    }

    public int getLogicalWidth() {
        if (landscape) {
            return super.getHeight();
        } else {
            return super.getWidth();
        }
    }

    public int getLogicalHeight() {
        if (landscape) {
            return super.getWidth();
        } else {
            return super.getHeight();
        }
    }

    /**
     * Draw softkeys in the proper places
     * @param g Graphics object to draw
     */
    private void drawSoftKeys(Graphics g) {
        int startIndex = GameMIDlet.screenHeight - 2;
        int startIndexRect = GameMIDlet.screenHeight - (softKeyFont.getHeight() + 2 + 4);
        g.setClip(0, startIndexRect, GameMIDlet.screenWidth, softKeyFont.getHeight() + 2 + 4);
        g.setFont(softKeyFont);

        // left softkey
        if (leftCommand != null)
            if (leftCommandImage != null) {
                g.drawImage(leftCommandImage, 2, startIndex, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                int x = 2 + 1;
                int y = startIndex - 1;
                g.setColor(0x000000);
                g.drawString(leftCommand.getLabel(), x - 1, y, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(leftCommand.getLabel(), x, y - 1, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(leftCommand.getLabel(), x + 1, y, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(leftCommand.getLabel(), x, y + 1, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString(leftCommand.getLabel(), x, y, Graphics.BOTTOM | Graphics.LEFT);
            }

        // right softkey
        if (rightCommand != null)
            if (rightCommandImage != null) {
                if (landscape) {
                    g.drawImage(rightCommandImage, 2, startIndex, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    g.drawImage(rightCommandImage, GameMIDlet.screenWidth - 2, startIndex, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else {
                int x = GameMIDlet.screenWidth - 2;
                int y = startIndex - 1;
                g.setColor(0x000000);
                g.drawString(rightCommand.getLabel(), x - 1, y, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(rightCommand.getLabel(), x, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(rightCommand.getLabel(), x + 1, y, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString(rightCommand.getLabel(), x, y + 1, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(0xFFFFFF);
                g.drawString(rightCommand.getLabel(), x, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
    }

    /**
     * The command event generated in this canvas
     * @param c The command to handle
     * @param s The screen which generated the command event
     */
    public void commandAction(Command c, Displayable s) {
        midlet.onCommand(c);
    }

    // widened to public access
    public int getKeyStates() {
        return super.getKeyStates();
    }
}
