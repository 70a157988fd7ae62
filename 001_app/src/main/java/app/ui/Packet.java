/*
 * Base for messages that carry a payload object, with subclasses defining how each reads from and
 * writes to data streams.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {
  public Object payload;
  
  public Packet(Object payload) {
    this.payload = payload;
  }
  
  public abstract void read(DataInputStream in) throws IOException;
  
  public abstract void write(DataOutputStream out) throws IOException;
}
