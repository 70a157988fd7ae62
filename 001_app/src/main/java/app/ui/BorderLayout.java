/*
 * Places up to five widgets by region name inside a container. North and south span the available
 * width at their content height, west and east fill the height left between them, and center takes
 * whatever remains. addComponent records one widget per region, and onItem places the regions in a
 * fixed order: north, south, west, east, then center. Each placement shrinks availW or availH and
 * may move the x/y origin, so later regions only see the space earlier ones left.
 */
package app.ui;

import java.util.Hashtable;

/**
 * AWT-like border layout
 */
public final class BorderLayout implements LayoutManager {

    /**
     * The gap is applied on both outer edges and once between neighbouring regions.
     */
    private int gapX, gapY;

    /**
     * Maps region name to widget; adding to a region that already has one replaces the earlier
     * widget.
     */
    private Hashtable components = new Hashtable();

    public BorderLayout() {
        this(0, 0);
    }

    public BorderLayout(int gapX, int gapY) {
        this.gapX = gapX;
        this.gapY = gapY;
    }

    public final void addComponent(String name, Widget component) {

        // A null region name is treated as the center region.
        if (name == null) {
            name = "CENTER";
        }

        if (!"CENTER".equals(name)
                && !"WEST".equals(name)
                && !"EAST".equals(name)
                && !"NORTH".equals(name)
                && !"SOUTH".equals(name)
                ) {
            throw new RuntimeException("Unknown layout name.");
        }

        components.put(name, component);
    }

    public final void onItem(Container container) {
        // Inner area minus a gap on each side, for example container width 100 and gapX 5 give
        // availW 90.
        int availW = container.width - 2 * gapX;
        int availH = container.getHeight2() - 2 * gapY;

        int x = container.posX + gapX, y = container.posY + gapY;

        Widget ref;

        ref = (Widget) components.get("NORTH");

        if (ref != null) {
            // A nested container's layout() runs before its height is read below.
            if (ref instanceof Container) {
                ((Container) ref).layout();
            }
            ref.setX(x);
            ref.setY(y);

            ref.setWidth(availW);
            ref.setHeight(ref.contentHeight);

            // Example: posY 0, gapY 5, container height 200, north height 20 gives y 30 and availH
            // 190 - 25 = 165.
            y += ref.getHeight2() + gapY;
            availH -= ref.getHeight2() + gapY;
        }

        ref = (Widget) components.get("SOUTH");
        if (ref != null) {

            if (ref instanceof Container) {
                ((Container) ref).layout();
            }
            ref.setX(x);

            ref.setHeight(ref.contentHeight);
            // South is anchored to the bottom of the remaining area, for example y 30, availH 165,
            // height 15 puts it at 180, then availH becomes 145.
            ref.setY(y + availH - ref.getHeight2());
            ref.setWidth(availW);


            availH -= ref.getHeight2() + gapY;
        }

        ref = (Widget) components.get("WEST");
        if (ref != null) {

            if (ref instanceof Container) {
                ((Container) ref).layout();
            }
            ref.setX(x);
            ref.setHeight(availH);
            ref.setY(y);
            ref.setWidth(ref.contentHeight);

            // Regions placed after this start to the right of west and are narrower by its width
            // plus one gap.
            availW -= ref.width + gapX;
            x += ref.width + gapX;
        }

        ref = (Widget) components.get("EAST");
        if (ref != null) {

            if (ref instanceof Container) {
                ((Container) ref).layout();
            }
            ref.setX(availW - ref.contentWidth);
            ref.setHeight(availH);
            ref.setY(y);
            ref.setWidth(ref.contentHeight);

            availW -= ref.width + gapX;
        }

        // Center gets the leftover rectangle; a nested container is laid out only after these
        // bounds are set.
        ref = (Widget) components.get("CENTER");
        if (ref != null) {
            ref.setX(x);
            ref.setY(y);
            ref.setWidth(availW);
            ref.setHeight(availH);

            if (ref instanceof Container) {
                ((Container) ref).layout();
            }
        }
    }

}
