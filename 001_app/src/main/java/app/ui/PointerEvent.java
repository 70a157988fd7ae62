/*
 * Event that carries a pointer position and an action byte; here these values are used only by
 * toString.
 */
package app.ui;

public final class PointerEvent extends Event {
    private byte action;
    private int pointerX;
    private int pointerY;
    
    public PointerEvent(final int x, final int y, final byte action) {
        this.pointerX = x;
        this.pointerY = y;
        this.action = action;
		
    }
    
    public final String toString() {
        final StringBuffer sbf = new StringBuffer(super.toString());
        sbf.append(" x=");
        sbf.append(this.pointerX);
        sbf.append(" y=");
        sbf.append(this.pointerY);
		
        // Action 11 prints PRESSED and 10 prints RELEASED; every other value prints DRAGGED.
        final String s = (this.action == 11) ? " PRESSED " : ((this.action == 10) ? " RELEASED " : " DRAGGED ");
        sbf.append(s);
        return sbf.toString();
		
    }
}
