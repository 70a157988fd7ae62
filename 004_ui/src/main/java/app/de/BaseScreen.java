package app.de;

import javax.microedition.lcdui.Canvas;

public abstract class BaseScreen extends Container implements ActionListener, Refreshable
{

    public int[]              leftKeys      = new int[]{((Canvas)AppState.getInstance().canvas)
                                             .getKeyCode(8)};
    public int[]              rightKeys     = new int[]{((Canvas)AppState.getInstance().canvas)
                                             .getKeyCode(2)};
    public int[]              upKeys        = new int[]{((Canvas)AppState.getInstance().canvas)
                                             .getKeyCode(5)};
    public int[]              downKeys      = new int[]{((Canvas)AppState.getInstance().canvas)
                                             .getKeyCode(1)};
    public int[]              fireKeys      = new int[]{((Canvas)AppState.getInstance().canvas)
                                             .getKeyCode(6)};
    public static final boolean ergonomicMode =
        "on".equals(Config.getProperty("mw-se-ergonomie"));
    private Widget            savedState;
    public AlertScreen        dialog;
    public Container          waitingBox     = new Container();
    public TimeoutWatcher     menuState      = new TimeoutWatcher(null);

    public abstract void onResourcesLoaded(ThemeChild resources);

    public String getScreenName()
    {
        return this.name;
    }

    public final void setTwoSoftKeys(CommandButton menuButton, CommandButton backButton)
    {
        if (!ergonomicMode)
        {
            if (menuButton != null)
            {
                menuButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft2"))};
                menuButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
            }

            if (backButton != null)
            {
                backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_back"));
                backButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft1"))};
            }

        }
        else
        {
            if (menuButton != null)
            {
                menuButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("return"))};
            }

            if (backButton != null)
            {
                backButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft2"))};
                backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
            }
        }
    }

    public final void setThreeSoftKeys(CommandButton menuButton, CommandButton backButton, CommandButton buyButton)
    {
        if (!ergonomicMode)
        {
            if (menuButton != null)
            {
                menuButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft2"))};
                menuButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
            }

            if (backButton != null)
            {
                backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_back"));
                backButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft1"))};
            }

        }
        else
        {
            if (menuButton != null)
            {
                menuButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("return"))};
            }

            if (backButton != null)
            {
                backButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft2"))};
                backButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_menu"));
            }

            if (buyButton != null)
            {
                buyButton.keyCodes = new int[]{Integer.parseInt(AppResources.getString("soft1"))};
                buyButton.setText2((String)AppResources.getInstance().getString((Object)"lbl_buy"));
            }
        }
    }

    public final void applyKeyCodes(Widget widget, int[] keyCodes)
    {
        if (widget instanceof KeyBinding)
        {
            KeyBinding binding;
            if ((binding = (KeyBinding)widget).getKeyCodes() == null)
            {
                binding.setKeyCodes(keyCodes);
            }

        }
    }

    public void onHide()
    {
        AppState.setCurrentWidget(this.savedState);
    }

    public void onShow()
    {
        this.savedState = AppState.getCurrentWidget();
        AppState.setCurrentWidget((Widget)null);
    }

    public final boolean showDialog(String title, String text)
    {
        return this.showDialogWithType(title, text, "Default");
    }

    public final boolean showDialogWithType(String title, String text, String type)
    {
        boolean shown = false;

        if (this.dialog == null)
        {
            this.dialog = new AlertScreen(this, title, text, type);
            this.dialog.show();
            shown = true;
        }

        return shown;
    }

    public void handleKey(Layoutable source, int action)
    {
        if (source.getAlignment() == 1 && this.dialog != null)
        {
            switch (action)
            {
                case 1000104:
                    this.closeDialog();
                    return;

                case 1000109:
                    this.dialog.scrollPane.scrollBy(0, -this.dialog.scrollPane.getFont().getHeight());
                    return;

                case 1000110:
                    this.dialog.scrollPane.scrollBy(0, this.dialog.scrollPane.getFont().getHeight());
                    return;

                default:
            }
        }
    }

    public final void closeDialog()
    {
        if (this.dialog != null)
        {
            this.dialog.hide();
            this.dialog = null;
        }

    }

    public final void showWaitingBox()
    {
        this.waitingBox = new Container("waitingBox");
        this.waitingBox.layoutManager = this.layoutManager;
        ProgressPanel progress = new ProgressPanel(this.layoutManager, "");
        this.menuState = new TimeoutWatcher(this);
        this.menuState.progressBar.item = progress;
        this.waitingBox.add(progress);
        this.add(this.waitingBox);
        this.layout();
        this.waitingBox.repaint();
    }

    public abstract void refresh();
}
