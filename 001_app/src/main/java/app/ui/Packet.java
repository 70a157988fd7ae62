package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {
  public Object payload;
  
  public Packet(Object payload) {
    this.payload = payload;
  }
  
  public abstract void readFrom(DataInputStream in) throws IOException;
  
  public abstract void writeTo(DataOutputStream out) throws IOException;
}
