/*
 * Identifies one record in a named record store by store name and record id, together with a size
 * and a base name. write and read serialize name, record id and size in that fixed order, while
 * baseName comes only from the constructor. RmsCleaner uses name and recordId to delete the
 * record.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RmsItem
{
  public String name;
  public int size;
  public int recordId;
  /**
   * Part of equals and hashCode but not of the stream form, so an item read back compares equal
   * only if it was built with the same base name.
   */
  private String baseName;

  public RmsItem(String baseName)
  {
    this.baseName = baseName;
  }

  /**
   * The argument order is recordId before size, the same order write puts them on the stream.
   */
  public RmsItem(String baseName, String name, int recordId, int size)
  {
    this(baseName);
    this.name = name;
    this.size = size;
    this.recordId = recordId;
  }

  public final void write(DataOutputStream out)
      throws IOException
  {
    out.writeUTF(this.name);
    out.writeInt(this.recordId);
    out.writeInt(this.size);
  }

    /**
     * Must read in the order write wrote: the UTF name, then recordId, then size.
     */
    public final void read(DataInputStream in)
      throws IOException
  {
    this.name = in.readUTF();
    this.recordId = in.readInt();
    this.size = in.readInt();
  }

  public final String toString()
  {
    StringBuffer b = new StringBuffer("RMSItem[");
    b.append(" BaseRMS=");
    b.append(baseName);
    b.append(" RMS=");
    b.append(name);
    b.append(" size=");
    b.append(size);
    b.append(" recId=");
    b.append(recordId);
    b.append(']');
    return b.toString();
  }

  public final boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof RmsItem)) return false;

    RmsItem rmsItem = (RmsItem)o;

    if (recordId != rmsItem.recordId) return false;
    if (size != rmsItem.size) return false;
    if (baseName != null ? !baseName.equals(rmsItem.baseName) : rmsItem.baseName != null) return false;
    if (name != null ? !name.equals(rmsItem.name) : rmsItem.name != null) return false;

    return true;
  }

  public final int hashCode()
  {
    // Combines the four fields equals compares, with multiplier 29, so equal items hash alike; a
    // null string counts as 0.
    int result = baseName != null ? baseName.hashCode() : 0;
    result = 29 * result + (name != null ? name.hashCode() : 0);
    result = 29 * result + size;
    result = 29 * result + recordId;
    return result;
  }
}
