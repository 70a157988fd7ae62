/*
 * Lays out a container's children in a single row or column and shrinks the container's preferred
 * size to fit them. Direction 0 stacks children top to bottom at full inner width. Any other
 * direction places them left to right at full inner height. Padding is the horizontal gap and
 * spacing the vertical gap.
 */
package app.de;

import java.util.Enumeration;

public final class LinearLayout
    implements Callback
{
    private int padding;
    private int spacing;
    private byte direction;

    public LinearLayout()
    {
        this(0, 0, (byte) 0);
    }

    public LinearLayout(int padding, int spacing, byte direction)
    {
        this.padding = padding;
        this.spacing = spacing;
        this.direction = direction;
    }

    public final void onCallback(Container target)
    {
        int cwidth    = target.width - 2 * padding;
        int cheight   = target.getHeight2() - 2 * spacing;
        int x         = target.x + padding;
        int y         = target.y + spacing;
        // Only the running total across the stacking axis starts at one gap. The other axis is set
        // on the next line to the full inner size, and a larger child preference can raise it.
        int maxWidth  = spacing; 
        int maxHeight = spacing;
        if (direction == 0) maxWidth  = target.width - 2*padding;
        else                maxHeight = target.getHeight2() - 2*spacing;

        Enumeration enumeration = target.getChildren();
        while( enumeration.hasMoreElements() )
        {
            Widget widget = (Widget)enumeration.nextElement();
            if (direction == 0)
            {
                widget.setX(x);
                widget.setY(y);
                widget.setWidth(cwidth);
                if(widget instanceof Container)
                    (( Container )widget).layout();
                // The child keeps the width it was given, but its height comes from its own
                // preference. Example with spacing 4 and child heights 10 and 20: maxHeight = 4 +
                // 14 + 24 = 42.
                widget.setHeight(widget.preferredHeight);
                y += widget.getHeight2() + spacing;
                maxHeight += widget.getHeight2() + spacing;
                if (maxWidth < widget.preferredWidth) maxWidth = widget.preferredWidth;
            } else
            {
                widget.setX(x);
                widget.setY(y);
                widget.setHeight(cheight);
                if(widget instanceof Container)
                    (( Container )widget).layout();
                widget.setWidth(widget.preferredWidth);
                x += widget.width + padding;
                maxWidth += widget.width + padding;
                if (maxHeight < widget.preferredHeight) maxHeight = widget.preferredHeight;
            }
            // A nested container is laid out again here because its final size is only known after
            // the preceding setHeight or setWidth call.
            if(widget instanceof Container)
                (( Container )widget).layout();
        }
        // The target's preferred size can only shrink here, never grow.
        if (maxWidth < target.preferredWidth) target.setPreferredWidth(maxWidth);
        if (maxHeight < target.preferredHeight) target.setPreferredHeight(maxHeight);

    }
}
