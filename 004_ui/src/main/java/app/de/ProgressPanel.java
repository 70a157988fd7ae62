/*
 * Shows a text label, a status image and a percentage gauge that is fed by progress callbacks. The
 * panel removes itself from its parent once the gauge reaches 100.
 */
package app.de;

public final class ProgressPanel extends Container
    implements ParserListener
{

    private ProgressBar gauge;
    private WrappedLabel textLabel;
    private WrappedLabel positionLabel;

    public ProgressPanel(Callback callback, String text)
    {
        name = "progress";
        this.layoutManager = callback;
        textLabel = new WrappedLabel("text", text != null ? text : "");
        textLabel.alignX(2);
        add(textLabel);
        add(new ImagePanel("status"));
        positionLabel = new WrappedLabel("position", "0%");
        positionLabel.alignX(16);
        gauge = new ProgressBar("gauge", false, (byte)3);
        gauge.maxValue = 100;
        add(gauge);
    }

    /**
     * Scales the value to a percentage: 30 of 60 gives 50, and a maxValue of 0 gives 100. It
     * repaints only if the gauge value changed and the parent is visible.
     */
    public final void onAction(Object eventSource, int maxValue, int value)
    {
        int oldValue = gauge.value;
        if(maxValue != 0)
            gauge.setValue(value * 100 / maxValue);
        else
            gauge.setValue(100);
        if(oldValue != gauge.value && parent != null && parent.isVisible())
            repaint();
    }

    public final void onClose()
    {
        Container container;
        if((container = parent) != null)
            container.remove(this);
    }

    /**
     * Once the gauge is full, the next layout removes the panel instead of laying it out.
     */
    public final void layout()
    {
        if(gauge.value == 100)
        {
            onClose();
            return;
        } else
        {
            super.layout();
            return;
        }
    }
}
