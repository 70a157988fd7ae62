package app.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Root container: owns the Canvas, paints the widget tree (and the overlay shown on top of it),
 * and hands key and pointer events to the event thread, which dispatches them to the widgets.
 * Every second it tells the registry's listeners to check their pause (-9999), and after
 * inactivityLimit ms without a key or pointer event that the user is inactive (-999).
 */
public final class Dispatcher extends Container {
    private static Dispatcher instance = null;
    private static Widget overlay = null;
    private static Widget screen = null;
    public Display display;
    public Canvas canvas;
    private WorkerThread eventThread;
    private int pending = 0;
    private Timer activity;
    private long lastActivity = System.currentTimeMillis();
    private final Runnable repainter = new Runnable() {
        public void run() {
            canvas.repaint();
        }
    };

    private Dispatcher() {
        canvas = new Canvas() {
            protected void paint(Graphics g) {
                paintAll(g);
            }

            protected void keyPressed(int keyCode) {
                submit(new KeyEvent(keyCode, (byte) 1));
            }

            protected void keyReleased(int keyCode) {
                submit(new KeyEvent(keyCode, (byte) 0));
            }

            protected void pointerPressed(int x, int y) {
                submit(new PointerEvent(x, y, (byte) 11));
            }

            protected void pointerReleased(int x, int y) {
                submit(new PointerEvent(x, y, (byte) 10));
            }

            protected void pointerDragged(int x, int y) {
                submit(new PointerEvent(x, y, (byte) 12));
            }
        };
        canvas.setFullScreenMode(true);
        setWidth(canvas.getWidth());
        setHeight(canvas.getHeight());
        eventThread = new WorkerThread();
        activity = new Timer();
        activity.schedule(new TimerTask() {
            public void run() {
                checkActivity();
            }
        }, 1000, 1000);
    }

    private void checkActivity() {
        try {
            ApplicationRegistry registry = ApplicationRegistry.getInstance();
            registry.notifyListeners(-9999);
            if (System.currentTimeMillis() - lastActivity > Integer.parseInt(AppConfig.getSetting("inactivityLimit"))) {
                lastActivity = System.currentTimeMillis();
                registry.notifyListeners(-999);
            }
        } catch (Exception e) {
            Log.logError("Dispatcher.checkActivity", e);
        }
    }

    public static final synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /**
     * Shows the widget on top of the screen, or none when given the dispatcher itself.
     */
    public static final void setCurrent(Widget widget) {
        overlay = widget == instance ? null : widget;
    }

    /**
     * The widget that gets the events before the screen's tree.
     */
    public static final Widget getScreen() {
        return screen;
    }

    public static final void setScreen(Widget widget) {
        screen = widget;
    }

    // the event thread holds one event: wait until it has taken the previous one
    private void submit(Event event) {
        synchronized (this) {
            long end = System.currentTimeMillis() + 1000;
            while (pending > 0 && System.currentTimeMillis() < end) {
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            pending++;
            lastActivity = System.currentTimeMillis();
        }
        eventThread.submit(event);
    }

    public final void dispatch(Event event) {
        synchronized (this) {
            pending = 0;
            notifyAll();
        }
        if (!enabled) {
            return;
        }
        if (overlay != null) {
            overlay.handleEvent(event);
        } else if (screen == null || !screen.handleEvent(event)) {
            handleEvent(event);
        }
    }

    private void paintAll(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        paint(g);
        Widget top = overlay;
        if (top != null) {
            g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            top.paint(g);
        }
    }

    public final void enqueue(Widget widget) {
        repaint();
    }

    public final void post(Runnable task) {
        if (display != null) {
            display.callSerially(task);
        }
    }

    // asked on the display's event thread: MicroEmulator 2.0.4 throws a NullPointerException at a thread
    // that asks for a repaint while its event thread takes the previous one
    public final void repaint() {
        post(repainter);
    }

    public final void setVisible(boolean visible) {
        enabled = visible;
        repaint();
    }

    public final void release() {
        activity.cancel();
        eventThread.shutdown();
        eventThread.submit(new KeyEvent(0, (byte) 0));
        overlay = null;
        screen = null;
        instance = null;
    }
}
