/**
 * Form that, on each append, adds the new item's measured height to a running total and moves the
 * form up so the stacked items sit a fixed distance above the footer, then lays it out again.
 */
public class OverlayForm extends Form
{
    private int _itemsHeight;

    public OverlayForm(String title, AttributeSet attr)
    {
        super(title, attr);
    }

    public int append(FormItem item)
    {
        System.out.println("[OverlayForm] append() start.");
        // FIXME: HACK
        int idx = super.append(item);

        // layout
        int w = getWidth() - attributes.owner.margin*2 - attributes.maxWidth*2;
        _itemsHeight += item.measure(w, w);

        System.out.println("[OverlayForm] append() _itemsHeight="+_itemsHeight);
        int distFromTopOfFooter = 28; // HACK: magic number
        // FIXME: magic number again
        attributes.posY = formHeight - titleHeight - bottomHeight -
            distFromTopOfFooter - _itemsHeight - attributes.owner.margin * 2 -
            attributes.minWidth * 2;
        attributes.offsetY = distFromTopOfFooter;
        layout(attributes);
        return idx;
    }
}
