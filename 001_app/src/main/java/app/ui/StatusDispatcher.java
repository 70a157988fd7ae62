package app.ui;

import java.util.Hashtable;

public final class StatusDispatcher implements Refreshable
{
    private int              status        = 0;
    private int              updateCount   = 0;
    private Refreshable               listener;
    private Hashtable               states        = new Hashtable();
    public final int          taskQuantity;

    public StatusDispatcher(Refreshable graphicalListener, int taskQuantity)
    {
        listener            = graphicalListener;
        this.taskQuantity   =   taskQuantity;
    }

    public StatusDispatcher(int taskQuantity)
    {
        this(null, taskQuantity);
    }

    public final void update(Object changeListener, int newMaxValue, int newCurrent)
    {
        updateCount++;
        updateState(changeListener, newMaxValue, newCurrent);
    }

    private void updateState(Object changeListener, int newMaxValue, int newCurrent)
    {
        ListenerState    state;
        int                         percent;

        // remove the percentage value we computed last time for this
        // change listener, if there is one.
        if ((state = (ListenerState)states.get(changeListener)) == null) {
            // this change listener did not exist yet.  We are going to
            // create a new listener state for it
            state           =   new ListenerState(changeListener, newCurrent);
            state.maxValue  =   newMaxValue;

            // remember the new state
            states.put(changeListener, state);
        } else {
            // this listener already existed before, but we now are replacing its state with
            // newly incoming values.  We must remove the old percentage value for this listener.

            percent = (state.current * 100) / (state.maxValue * taskQuantity);

            if ((state.current * 100) % (state.maxValue * taskQuantity) != 0) {
                percent++;
            }

            status -= percent;

            // remember the new state (note that it is not necessary
            // to call put() here since the ListenerState is already
            // in the Hashtable)
            state.current  = newCurrent;
            state.maxValue = newMaxValue;
        }

        // we don't remember this listener if it has finished its work.
        if (newCurrent >= newMaxValue) {
            states.remove(changeListener);
        }

        //
        // Now, compute the percentage which corresponds to the changeListener which calls this
        // method, and advertise the information to our parent graphical listener
        //

        percent = (newCurrent * 100) / (newMaxValue * taskQuantity);

        if ((newCurrent * 100) % (newMaxValue * taskQuantity) != 0) {
            percent++;
        }

        status += percent;

        if (listener != null) {
            listener.update(changeListener, 100, status);
        }
    }

       public final String toString()
    {
        StringBuffer  buffer;

        buffer      =   new StringBuffer("StatusDispatcher[");

        buffer.append(" status=");
        buffer.append(status);
        buffer.append(" graphicalListener=");
        buffer.append(listener);
        buffer.append(" taskQuantity=");
        buffer.append(taskQuantity);
        buffer.append(']');
        return buffer.toString();
    }

    private static final class ListenerState
    {
        private final Object changeListener;
        public int            maxValue;
        public int            current;

        ListenerState(Object changeListener, int current)
        {
            this.changeListener	=	changeListener;
            this.current        =   current;
        }

        public final boolean equals(Object obj)
        {
            ListenerState item;

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof ListenerState)) {
                return false;
            }

            item    =   (ListenerState)obj;

            if (current != item.current) {
                return false;
            }
            if (maxValue != item.maxValue) {
                return false;
            }
            if (changeListener != null ?
                !changeListener.equals(item.changeListener) : item.changeListener != null) {
                return false;
            }
            return true;
        }

        public final int hashCode()
        {
            int result;
            result = (changeListener != null ? changeListener.hashCode() : 0);
            result = 29 * result + maxValue;
            result = 29 * result + current;
            return result;
        }

        public final String toString()
        {
            StringBuffer buffer;

            buffer  =   new StringBuffer("ListenersState[");

            buffer.append("ChangeListener=");
            buffer.append(changeListener);
            buffer.append(" maxValue=");
            buffer.append(maxValue);
            buffer.append(" current=");
            buffer.append(current);
            return buffer.toString();
        }
    }

    public final void refresh()
    {
        if (listener != null) {
            listener.refresh();
        }
    }
}
